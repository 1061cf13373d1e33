/*
 * Builds each spinner row by hand from two arrays at the same position, and reuses that row for
 * the drop-down list so both look alike.
 */
package vn.soldarix.womma.gui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import vn.soldarix.womma.gui.list.R;

/**
 * Rows of the currency spinner: a country's name with its currency ISO code beside it. The two
 * arrays are parallel.
 */
public class CountryAdapter extends ArrayAdapter<String> {
	private int mLayout;
	private String[] mNames;
	private String[] mIsos;

	public CountryAdapter(Context context, int layout, String[] names, String[] isos) {
		// Only the names array is handed to ArrayAdapter, which answers getCount and getItem from
		// it, so mIsos must be at least as long as mNames.
		super(context, layout, names);
		mLayout = layout;
		mNames = names;
		mIsos = isos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
		}
		((TextView) row.findViewById(R.id.country_name)).setText(mNames[position]);
		((TextView) row.findViewById(R.id.country_iso)).setText(mIsos[position]);
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
