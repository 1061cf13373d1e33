/*
 * Fills each row of a check-in list from a list of CheckInDto. Each row has a framed icon and a
 * text block, and both are sized from the screen's width and height. The icon depends on the row's
 * position and its check-in count. The count is shown with digit grouping. The adapter keeps the
 * caller's list by reference, so getCount and getView always read its current contents.
 */
package vn.soldarix.womma.gui.detail;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.dto.CheckInDto;

public class CheckInAdapter extends BaseAdapter {

	private ArrayList<CheckInDto> arr_items;
	private Context mContext;
	private Display mdisplay;
	private DecimalFormat mFormatter;
	
	public CheckInAdapter(Context context, ArrayList<CheckInDto> arr_items, Display display) {
		mContext = context;
		this.arr_items = arr_items;
		this.mdisplay = display;
		// Groups digits with the default locale's separator, so 12345 is shown as "12,345".
		mFormatter = new DecimalFormat("#,###");
	}
		
	public int getCount() {
		return arr_items.size();
	}	
	
	public Object getItem(int pos) {
		return arr_items.get(pos);
	}	
	
	public long getItemId(int position) {
		// The row id is simply its position, so ids follow the list order rather than any DTO
		// field.
		return position;
	}
	public View getView(final int pos, View v, ViewGroup parent) {		
		
		View view = v;
		// A recycled row is reused as is, so every view below is rebound on each call and nothing
		// from a previous row can carry over.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.checkin_list_item, null);
		}
		
		// set width and height for frameLayout and linearLayoutCheckinList
		int width = mdisplay.getWidth();
		int height = mdisplay.getHeight();
		
		final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
		// The frame gets a fifth of the screen width less 14 and a ninth of the height less 3. For
		// a 480x800 display that gives 82 by 85 pixels.
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams((width / 5) - 14, (height / 9) - 3)); 
				
		 // LinearLayout width = (screen's full width) - (FrameLayout's width) 
		final LinearLayout lnLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCheckinList);
		// The text block takes the width the frame leaves. For a 480-wide screen that is 480 - 82
		// = 398, so together they span the full width.
		lnLayout.setLayoutParams(new LinearLayout.LayoutParams(width - ((width / 5) - 14), (height / 9) - 3)); 
		
		final CheckInDto entry = arr_items.get(pos);
		
		// first item gets thumb up, single check-ins get thumb down, the others the plain icon
		if (pos == 0) {
			ImageView imgIcon = (ImageView) view.findViewById(R.id.img);
	        imgIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_good_checkin)); 
		} else if(entry.getmCheckInNumber() == 1) {
			ImageView imgIcon = (ImageView) view.findViewById(R.id.img);
			imgIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_bad_checkin)); 
		} else {
			ImageView imgIcon = (ImageView) view.findViewById(R.id.img);
			imgIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_nomal_checkin)); 
		}
				
        TextView tvUserName = (TextView) view.findViewById(R.id.user_name);        	
        tvUserName.setText(entry.getmUserName());
        
		TextView tvCheckInDate = (TextView) view.findViewById(R.id.checkinDate);
		tvCheckInDate.setText(Common.convertViewDate(mContext, entry.getmDate()));
			
		TextView tvCheckInNumber = (TextView) view.findViewById(R.id.checkedInNumber);
		tvCheckInNumber.setText(mFormatter.format(entry.getmCheckInNumber()));
		
		return view;
	}
	

}
