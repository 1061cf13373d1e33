/*
 * Turns a Route into a directions list. The first row is a pushpin row with the start address,
 * each segment gets one numbered row with its instruction and distance text, and the final row
 * shows the end address. The route is read on every call rather than copied.
 */
package vn.soldarix.womma.gui.detail.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import vn.soldarix.womma.gui.list.R;

public class StreetAdapter extends BaseAdapter{

	private Context mContext;
	private Route mRoute;

	public StreetAdapter(Context aContext, Route aRoute){
		mContext = aContext;
		mRoute = aRoute;
	}

	@Override
	public int getCount() {
		// Adds two rows for the start and end addresses; e.g. 3 segments give 5 rows: 0 start, 1
		// to 3 for segments 0 to 2, and 4 end.
		return mRoute.getSegments().size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Position p maps to segment p - 1, matching the middle rows.
		return mRoute.getSegments().get(position - 1).getInstruction();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		if(position == 0){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.address_row, null);
			ImageView imgIcon = (ImageView) row.findViewById(R.id.addressIcon);
			imgIcon.setImageResource(R.drawable.ic_pushpin);
			TextView tv = (TextView) row.findViewById(R.id.AddressName);
			tv.setText(mRoute.getmStartAddr());
		}else if(position == getCount() - 1){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.address_row, null);
			TextView tv = (TextView) row.findViewById(R.id.AddressName);
			tv.setText(mRoute.getmEndAddr());
		}else{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.street_row, null);

			TextView orderNumber = (TextView) row.findViewById(R.id.orderNumber);
			// The number shown equals the position, so steps are numbered from 1.
			orderNumber.setText(String.valueOf(position) + ".");
			TextView streetName = (TextView) row.findViewById(R.id.StreetName);
			streetName.setText(mRoute.getSegments().get(position - 1).getInstruction());
			TextView streetLength = (TextView) row.findViewById(R.id.StreetLength);
			streetLength.setText(mRoute.getSegments().get(position - 1).getDistanceText());
		}
		return row;
	}

}
