/*
 * Binds WhitelistDto entries to rows showing the user name, the merchant name and the merchant
 * logo. Logos are looked up by their string in a BitmapCache before being fetched through
 * Common.getImage. When the adapter is built with flgDelete, each row shows a delete control.
 * Deleting sets the user's status to 0 by MAC address, removes the entry from the shared list and,
 * once the list is empty, swaps the given layout for the given no-items text. The list is held by
 * reference and can be replaced with setArr_items.
 */
package vn.soldarix.womma.gui.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import vn.soldarix.womma.common.BitmapCache;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.WhitelistDto;

public class WhiteListAdapter extends BaseAdapter{
	private DatabaseService mDatabaseService = null;
    private List<WhitelistDto> arr_items;
    private Context mContext;
    private boolean mFlgDelete;
    private Display mdisplay;
    private ImageView mLogo;
	private BitmapCache mCache;
	private TextView mNoNews;
    private LinearLayout mlnLayout;
     
    public WhiteListAdapter(Context context, int textViewResourceId, List<WhitelistDto> items, boolean flgDelete, Display display, TextView noNews, LinearLayout lnLayoutParam) {
        mContext = context;
        arr_items = items;
        mFlgDelete = flgDelete;
        mdisplay = display;
        mNoNews = noNews;
        mlnLayout = lnLayoutParam;
        mDatabaseService = ((GlobalInformation) context.getApplicationContext()).getmDatabaseService();
        // The cache is bounded by a common constant, so only that many logos stay in memory at
        // once.
        mCache = new BitmapCache(Common.MAXIMUM_CACHE_ITEMS_OF_LISTVIEW_K);
	}

	
	@Override
	public int getCount() {
		return arr_items.size();
	}

	@Override
	public Object getItem(int pos) {
		return arr_items.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	
	
	public List<WhitelistDto> getArr_items() {
		return arr_items;
	}

	/**
	 * This swaps the backing list without calling notifyDataSetChanged, so the view refreshes only
	 * once the caller notifies it.
	 */
	public void setArr_items(List<WhitelistDto> arr_items) {
		this.arr_items = arr_items;
	}

	public View getView(final int pos, View v, ViewGroup parent) {		
		
		View view = v;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.white_list_item, null);
		}
		// set width and height for frameLayout and linearLayoutWhiteList
		int width = mdisplay.getWidth();
		int height = mdisplay.getHeight();
		
		final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
		// For a 480x800 display the frame is 480/5 - 14 = 82 pixels wide and 800/9 - 3 = 85 pixels
		// high.
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams((width / 5) - 14, (height / 9) - 3)); 
				
		final LinearLayout lnLayout = (LinearLayout) view.findViewById(R.id.linearLayoutWhiteList);
		// For a 480-wide screen the text block is 480 - 160 + 15 = 335 pixels wide.
		lnLayout.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 3) + 15, (height / 9) - 3)); 
		
		final WhitelistDto entry = arr_items.get(pos);
		RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.RL_delete);
		// Visibility is set in both branches because recycled rows must not keep the previous
		// row's state.
		if(mFlgDelete) {
			ivDelete.setVisibility(View.VISIBLE);
		} else {
			ivDelete.setVisibility(View.GONE);
		}
		
		// The listener captures pos and entry as of this bind. notifyDataSetChanged rebinds the
		// rows after a removal, so the positions stay current.
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The status is written to the database before the entry leaves the list. Because
				// the list is shared, the caller's list shrinks as well.
				mDatabaseService.updateUserStatus(entry.getmMacAddress(), 0);
				arr_items.remove(pos);
				notifyDataSetChanged();
				// The empty-state swap happens only when both views were given to the constructor;
				// otherwise an empty list just shows no rows.
				if(arr_items.size() == 0 && mNoNews != null &&
					mlnLayout != null) {
					mNoNews.setVisibility(View.VISIBLE);
					mNoNews.setText(mContext.getString(R.string.NO_ITEMS));
					mNoNews.refreshDrawableState();
					mlnLayout.setVisibility(View.GONE);
					mlnLayout.refreshDrawableState();
				}
			}
		});
        TextView tvUserName = (TextView) view.findViewById(R.id.user_name);        	
        tvUserName.setText(entry.getmUserName());
        
		TextView tvMacAndress = (TextView) view.findViewById(R.id.merchant_name);
		tvMacAndress.setText(entry.getmMerchantName());
		
		mLogo = (ImageView) view.findViewById(R.id.img);
		// Rows with an empty logo string skip the lookup and show the default info icon.
		if (!entry.getmMerchantLogo().equals(""))
		{
			// A cache hit avoids fetching again. A fetch that returns null is not cached, so it is
			// tried again the next time the row binds.
			Bitmap bmp = mCache.get(entry.getmMerchantLogo());
			if (bmp != null) {
				mLogo.setImageBitmap(bmp);
			} else {
				Bitmap mBitmap = Common.getImage(entry.getmMerchantLogo(), true);
				if (mBitmap != null) {
					mLogo.setImageBitmap(mBitmap);
					mCache.put(entry.getmMerchantLogo(), mBitmap);
				} else {
					mLogo.setImageResource(R.drawable.ic_dlg_white_info);
				}
			}
		} else {
			mLogo.setImageResource(R.drawable.ic_dlg_white_info);
		}
		
		return view;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(mCache != null) {
			if(mCache.size() > 0) {
				mCache.evictAll();
			}
			mCache = null;
		}
	}
}
