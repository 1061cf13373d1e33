/*
 * Feeds a two-column grid of merchants to a list view, with each list row holding one merchant
 * from each column. The constructor splits the given list into a first half and a second half.
 * getView binds row n to item n of each column and blanks the right cell when the second column
 * runs out. Each cell carries the merchant's MAC address as its tag, and a click on either cell
 * opens MerchantInfoScreen with that address. The columns can grow through the append methods, and
 * each is sorted at most once per change; sort and append are synchronized on the adapter.
 */
package vn.soldarix.womma.gui.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import vn.soldarix.womma.common.BitmapCache;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.MerchantComparator;
import vn.soldarix.womma.gui.detail.newsdetail.MerchantInfoScreen;
import vn.soldarix.womma.service.db.dto.UserDto;

public class MerchantFragmantAdapter extends BaseAdapter implements View.OnClickListener {

	private UserDto entity;
	private LayoutInflater inflater = null;
	/**
	 * After a split, the first column holds at least as many items as the second, and the row
	 * count is taken from the first.
	 */
	private ArrayList<UserDto> arrColumnOne = null, arrColumnTwo = null;
	public BitmapCache mCache = null;
	/**
	 * Written by getMiddleIndex; onSplitArray works with its own local copy.
	 */
	private int mIndex;
	/**
	 * Set once a column has been sorted, and cleared by an append, so the next sort call runs
	 * again only after new data arrives.
	 */
	private boolean mSortOneFlg = false, mSortTwoFlg = false;
	private Activity mActivity = null;
	private DecimalFormat aFormatter;
	/**
	 * Once set, every cell bound by getView plays the fade animation; nothing in this adapter sets
	 * it back to false.
	 */
	private boolean mAnimationFlg = false;

	private Display display;
	private Animation mAnimation;

	public MerchantFragmantAdapter(ArrayList<UserDto> list, LayoutInflater pInflater, 
			MerchantFragment mFragment, BitmapCache mCache) {
		this.mCache = mCache;
		this.inflater = pInflater;
		aFormatter = new DecimalFormat("#,###");
		// initialize
		arrColumnOne = new ArrayList<UserDto>();
		arrColumnTwo = new ArrayList<UserDto>();
		// Split Arrays
		onSplitArray(list);
		// get Activity
		mActivity = (Activity)this.inflater.getContext();
		display = mActivity.getWindowManager().getDefaultDisplay();
		mAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.splashfadeout);
	}

	// Get midle index
	private int getMiddleIndex(ArrayList<UserDto> pList) {
		// Rounds half up so the first column gets any extra item: 4 items give 2, and 5 items give
		// 2 and then 3.
		mIndex = pList.size() / 2;
		if (!isEvenNumber(pList.size())) {
			++mIndex;
		}
		return mIndex;
	}

	// set Animation flag
	public synchronized void setAnimationFlg(boolean aFlg){
		mAnimationFlg = aFlg;
	}

	// sort the first list(Column One)
	public synchronized boolean sortListOne() {
		boolean result = false;
		// The animation flag is raised even when no sort happens. The method returns true only
		// when this call actually sorted, so a caller can tell whether the data changed.
		setAnimationFlg(true);
		if(arrColumnOne.size()>0 && !mSortOneFlg){
			Collections.sort(arrColumnOne, new MerchantComparator());
			mSortOneFlg = true;
			result = true;
		}
		return result;
	}

	// sort the second list(Column Two)
	public synchronized boolean sortListTwo() {
		boolean result = false;
		setAnimationFlg(true);
		if(arrColumnTwo.size()>0 && !mSortTwoFlg){
			Collections.sort(arrColumnTwo, new MerchantComparator());
			mSortTwoFlg = true;
			result = true;
		}
		return result;
	}

	// append item to Column One
	public synchronized void appendListOne(UserDto aDto) {
		arrColumnOne.add(aDto);
		mSortOneFlg = false;
	}

	// append item to Column Two
	public synchronized void appendListTwo(UserDto aDto) {
		arrColumnTwo.add(aDto);
		mSortTwoFlg = false;
	}

	// check whether the main list size is even.
	public Boolean checkMainListIsEven(){
		// Checks the parity of the first column only, not of the whole merchant list.
		return isEvenNumber(arrColumnOne.size());
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are not selectable as list items; taps are handled by the cell click listeners set
		// in getView.
		return false;
	}

	// Split Array
	public void onSplitArray(ArrayList<UserDto> arrItems) {
		arrColumnOne.clear();
		arrColumnTwo.clear();
		if(arrItems!=null){
			// Trace with 5 items: the middle index is 3, and the loop runs i = 0 to 2. It adds
			// items 0, 1 and 2 to column one and items 3 and 4 to column two. On the third pass
			// the index has reached 5, so column two gets nothing.
			if(arrItems.size() > 1){
				int mIndex = getMiddleIndex(arrItems);
				for (int i = 0, iSize1 = mIndex; i < iSize1; ++i) {
					entity = arrItems.get(i);
					arrColumnOne.add(entity);
					if (mIndex < arrItems.size()) {
						entity = arrItems.get(mIndex);
						arrColumnTwo.add(entity);
						++mIndex;
					}
				}
			}else if(arrItems.size() ==1){
					entity = arrItems.get(0);
					arrColumnOne.add(entity);
			}
			// The caller's list is emptied after the split, so it no longer holds the merchants
			// once the adapter is built.
			arrItems.clear();
		}
	}

	// check if number is even or not
	private Boolean isEvenNumber(int number){
		return number % 2 == 0;
	}

	public int getCount() {
		// One row per first-column item; getView reads the second column only after a bounds
		// check.
		return arrColumnOne.size();
	}

	// Get total item count.
	public int getTotalCountItem() {
		return (arrColumnOne.size() + arrColumnTwo.size());
	}

	public Object getItem(int position) {
		return arrColumnOne.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.merchantfragment_row_item_listview, null);
		}
		TextView left_tvPoint = (TextView) convertView.findViewById(R.id.row_left_tv_point);
		ImageView left_imgIcon = (ImageView) convertView.findViewById(R.id.row_left_img_icon_1);
		ImageView left_imgLogo = (ImageView) convertView.findViewById(R.id.row_left_img_logo);
		TextView left_tvLike = (TextView) convertView.findViewById(R.id.row_left_tv_likes);
		TextView left_tvDisLike = (TextView) convertView.findViewById(R.id.row_left_tv_dislikes);
		TextView left_tvKm = (TextView) convertView.findViewById(R.id.row_left_tv_km);
		ImageView left_imgAnn = (ImageView) convertView.findViewById(R.id.announcement_left);
		TextView left_tvNOC = (TextView) convertView.findViewById(R.id.num_of_campaign_left);

		TextView right_tvPoint = (TextView) convertView.findViewById(R.id.row_right_tv_point);
		ImageView right_imgIcon = (ImageView) convertView.findViewById(R.id.row_right_img_icon_1);
		ImageView right_imgLogo = (ImageView) convertView.findViewById(R.id.row_right_img_logo);
		TextView right_tvLike = (TextView) convertView.findViewById(R.id.row_right_tv_likes);
		TextView right_tvDisLike = (TextView) convertView.findViewById(R.id.row_right_tv_dislikes);
		TextView right_tvKm = (TextView) convertView.findViewById(R.id.row_right_tv_km);
		ImageView right_imgAnn = (ImageView) convertView.findViewById(R.id.announcement_right);
		TextView right_tvNOC = (TextView) convertView.findViewById(R.id.num_of_campaign_right);

		View lnLeft = convertView.findViewById(R.id.ln_left);
		View lnRight = convertView.findViewById(R.id.ln_right);
		// square cells: height is half the screen width
		lnLeft.getLayoutParams().height = (display.getWidth()/2);
		lnRight.getLayoutParams().height = (display.getWidth()/2);

		lnLeft.requestLayout();
		lnRight.requestLayout();
		lnLeft.setOnClickListener(this);
		lnRight.setOnClickListener(this);
		if(mAnimationFlg){
			lnLeft.startAnimation(mAnimation);
			lnRight.startAnimation(mAnimation);
		}
		// The entity field is reused as a scratch slot for whichever merchant is being bound,
		// first the left one and then the right one.
		entity = arrColumnOne.get(position);
		lnLeft.setTag(entity.getMacAddress());

		// Show points only when a card is achieved, otherwise INVISIBLE
		if (entity.getAchivedCard() > 0) {
			left_tvPoint.setVisibility(View.VISIBLE);
			left_tvPoint.setText(entity.getUserCumPoints() + " "
					+ inflater.getContext().getString(R.string.MERCHANT_PONT));
		} else {
			left_tvPoint.setVisibility(View.INVISIBLE);
		}
		
		left_tvDisLike.setText(entity.getDislikes() + " DISLIKES");
		left_tvLike.setText(entity.getLikes() + " LIKES");
		left_tvKm.setText(Common.distance2String(aFormatter, entity.getDistance()));

		// set announcement status, if it is same (1) set text
		if (entity.getAnnouncementStatus() == 1) {
			left_imgAnn.setVisibility(View.VISIBLE);
			int campaignNum_left = entity.getCampaignNumber();
			if (campaignNum_left > 0) {
				left_tvNOC.setVisibility(View.VISIBLE);
				left_tvNOC.setText(Integer.toString(campaignNum_left));
			} else {
				left_tvNOC.setVisibility(View.INVISIBLE);
			}
		} else {
			left_imgAnn.setVisibility(View.INVISIBLE);
			left_tvNOC.setVisibility(View.INVISIBLE);
		}
		// implements Achivedcard data
		onSetAchivedCard(entity.getAchivedCard(), left_imgIcon);
		// get Logo with cache
		Bitmap bmp = mCache.get(entity.getMerchantLogo());
		// A cached logo is used as is. Otherwise the logo is fetched through Common.getImage and
		// cached only when a bitmap comes back. A null result shows the default drawable and is
		// not cached, so it is fetched again on the next bind.
		if(bmp==null){
			bmp = Common.getImage(entity.getMerchantLogo(), false);
			if(bmp!=null){
				mCache.put(entity.getMerchantLogo(), bmp);
			}
		}
		if (bmp != null) {
			left_imgLogo.setImageBitmap(bmp);
		} else {
			left_imgLogo.setImageResource(R.drawable.merchant_default);
		}
		// Check if array two has an record
		if (position < arrColumnTwo.size()) {
			entity = arrColumnTwo.get(position);
			lnRight.setTag(entity.getMacAddress());
			if (entity.getAchivedCard() > 0) {
				right_tvPoint.setVisibility(View.VISIBLE);
				right_tvPoint.setText(entity.getUserCumPoints() + " "
						+ inflater.getContext().getString(R.string.MERCHANT_PONT));
			} else {
				right_tvPoint.setVisibility(View.INVISIBLE);
			}
			
			right_tvDisLike.setText(entity.getDislikes() + " DISLIKES");
			right_tvLike.setText(entity.getLikes() + " LIKES");
			right_tvKm.setText(Common.distance2String(aFormatter, entity.getDistance()));

			// set announcement status, if it is same (1) set text
			if (entity.getAnnouncementStatus() == 1) {
				right_imgAnn.setVisibility(View.VISIBLE);
				int campaignNum_right = entity.getCampaignNumber();
				if (campaignNum_right > 0) {
					right_tvNOC.setVisibility(View.VISIBLE);
					right_tvNOC.setText(Integer.toString(campaignNum_right));
				} else {
					right_tvNOC.setVisibility(View.INVISIBLE);
				}
			} else {
				right_imgAnn.setVisibility(View.INVISIBLE);
				right_tvNOC.setVisibility(View.INVISIBLE);
			}
			// implements Achivedcard data
			onSetAchivedCard(entity.getAchivedCard(), right_imgIcon);
			// get Logo with cache
			Bitmap bmp1 = mCache.get(entity.getMerchantLogo());
			if(bmp1==null){
				bmp1 = Common.getImage(entity.getMerchantLogo(), false);
				if(bmp1!=null){
					mCache.put(entity.getMerchantLogo(), bmp1);
				}
			}
			if (bmp1 != null) {
				right_imgLogo.setImageBitmap(bmp1);
			} else {
				right_imgLogo.setImageResource(R.drawable.merchant_default);
			}
		} else {
			// A null tag makes a click on the empty cell do nothing; the images, badge and text are
			// cleared because the row view may be recycled.
			lnRight.setTag(null);
			right_imgIcon.setImageDrawable(null);
			right_imgLogo.setImageDrawable(null);
			right_imgAnn.setVisibility(View.INVISIBLE);
			right_tvNOC.setVisibility(View.INVISIBLE);
			right_tvLike.setText("");
			right_tvDisLike.setText("");
			right_tvPoint.setText("");
			right_tvKm.setText("");
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Both cells go to the same handler with the tag set in getView. A blank right cell
		// carries a null tag, which startMerchantScreen ignores.
		switch (v.getId()) {
			case R.id.ln_left :
				// start Merchant Screen
				startMerchantScreen((String)v.getTag());
				break;
			case R.id.ln_right :
				// start Merchant Screen
				startMerchantScreen((String)v.getTag());
				break;
			default :
				break;
		}
	}

	// SET ACHIVED CARD DATA
	private void onSetAchivedCard(int achivedCard, ImageView img) {
		// Bronze, silver and gold map to their frame drawables; any other value, zero included,
		// hides the frame.
		if (achivedCard == Common.BRONZE_CARD_K) {
			
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.ic_bronze_frame);
			
		} else if (achivedCard == Common.SILVER_CARD_K) {
			
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.ic_silver_frame);
			
		} else if (achivedCard == Common.GOLD_CARD_K) {
			
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.ic_gold_frame);
			
		} else {
			
			img.setVisibility(View.INVISIBLE);
			
		}
	}

	// start merchant info screen
	private void startMerchantScreen(String aMacAddr){
		if(aMacAddr!=null){
			// This extra tells MerchantInfoScreen that it was opened from this merchant grid.
			final boolean startFlg = true;
			Intent intent = new Intent(inflater.getContext(), MerchantInfoScreen.class);
			intent.putExtra("MAC_ADDRESS_KEY", aMacAddr);
			intent.putExtra("START_FROM_MERCHANT_SCREEN", startFlg);
			inflater.getContext().startActivity(intent);
		}
	}

	// deinit objects
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Clears and drops both columns when the adapter is finalized.
		if (arrColumnOne != null) {
			arrColumnOne.clear();
			arrColumnOne = null;
		}
		if (arrColumnTwo != null) {
			arrColumnTwo.clear();
			arrColumnTwo = null;
		}
	}

}
