/*
 * Lists nearby accounts as rows of name and IP, both taken from parallel arrays at the row's
 * position.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import vn.soldarix.womma.gui.list.R;

/**
 * The nearby users a voucher's points can go to: one row each with the user's name and IP, the
 * two arrays indexed alike.
 */
public class AccountListAdapter extends ArrayAdapter<String> {

	private int mLayout;
	private String[] mNames;
	private String[] mIps;

	public AccountListAdapter(Context aContext, int aLayout, String[] aNames, String[] aIps) {
		// The base adapter counts the names, so mIps must be at least as long as mNames.
		super(aContext, aLayout, aNames);
		mLayout = aLayout;
		mNames = aNames;
		mIps = aIps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row already has the layout, so only its texts are refilled.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
		}
		((TextView) row.findViewById(R.id.account_name)).setText(mNames[position]);
		((TextView) row.findViewById(R.id.account_ip)).setText(mIps[position]);
		return row;
	}
}
