/*
 * Binds a list of news entries to reusable row views, sizing the thumbnail and text columns from
 * the display width and filling each row with a cached thumbnail, title, date or distance,
 * discount, check-ins, rating and voucher badges. getView inflates a row once, keeps its child
 * views in a ViewHolder stored as the view tag, and rebinds that holder for each position. Each
 * row's delete button either deletes the entry in the database or clears its favorite index, then
 * removes it from the list held by reference and refreshes this adapter. It also refreshes an
 * optional second adapter after recomputing category ratings. When the list empties, it shows the
 * supplied empty-state text and switches toolbar buttons through Common.
 */
package vn.soldarix.womma.gui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import vn.soldarix.womma.common.BitmapCache;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.NewsDto;

public class NewsArrayAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing list, held by reference from the constructor; getCount, getItem and getView read it,
	 * and the delete handler removes from it in place, so the list's owner sees the removal.
	 */
	private List<NewsDto> arr_items;
	private Display mdisplay;
	/**
	 * When set and mAdapter is null, a first element of "flgFavorite" makes delete clear the
	 * favorite index instead of deleting the row. When mAdapter is also set, it is recomputed
	 * after every delete.
	 */
	private String[] mArrayRateNews;
	/**
	 * Second adapter refreshed after a delete; whether it is null also picks which delete path
	 * runs.
	 */
	private BaseAdapter mAdapter;
	/**
	 * Empty-state label; may be null, in which case emptying the list changes no other views.
	 */
	private TextView mNoNews;
	private DatabaseService mDatabaseService = null;
	private LinearLayout.LayoutParams mLayoutParams;
	private LinearLayout.LayoutParams mTextParams;
	private BitmapCache mCache;
	private DecimalFormat aFormatter;
	private Animation mAnimation;
    
	/** true if the delete buttons are shown */
	private boolean mFlgDelete;

	/** flag animation, true if this list is playing animation */
	private boolean mAnimationFlg = false;

	/**
	 * Pixel sizes derived once from the display width in the constructor and shared by every row.
	 */
	private int width, iconWidth, iconHeight, textWidth;
	/**
	 * Parses receive dates in the "yyyy-MM-dd H:mm" form; dateParse is overwritten on each
	 * successful parse.
	 */
	private SimpleDateFormat df;
	private java.util.Date dateParse;

	public NewsArrayAdapter(Context context, int textViewResourceId,
			List<NewsDto> objects, boolean flgDelete,
			Display display, String[] array, BaseAdapter adapter, TextView noNews) {

		mContext = context;
		arr_items = objects;
		mAdapter = adapter;
		mArrayRateNews = array;
		mFlgDelete = flgDelete;
		mdisplay = display;
		mNoNews = noNews;
		df = new SimpleDateFormat("yyyy-MM-dd H:mm");
		dateParse = new java.util.Date();
		aFormatter = new DecimalFormat("#,###");

		// init value for layout
		width = mdisplay.getWidth();
		// Integer math: a width of 720 gives iconWidth 273, iconHeight 204 and textWidth 447, so
		// the two columns always add up to the full width.
		iconWidth = width * 38 / 100;
		iconHeight = iconWidth * 3 / 4;
		textWidth = width - iconWidth;

		// These two LayoutParams objects are shared by all inflated rows, not created per row.
		mLayoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
		mTextParams = new LinearLayout.LayoutParams(textWidth, iconHeight);
		
		/// bitmap cache
		mCache = new BitmapCache(Common.MAXIMUM_CACHE_ITEMS_OF_LISTVIEW_K);
		/// get database
		mDatabaseService = ((GlobalInformation) context
				.getApplicationContext()).getmDatabaseService();
		
		// Fade-out animation, played on a row only while mAnimationFlg is true.
		mAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(),
				R.anim.splashfadeout);
	}

	/**
	 * @return the arr_items
	 */
	public List<NewsDto> getArr_items() {
		return arr_items;
	}

	/**
	 * @param arr_items
	 *            the arr_items to set
	 */
	public void setArr_items(List<NewsDto> arr_items) {
		this.arr_items = arr_items;
	}

	/**
	 * @return the mArrayRateNews
	 */
	public String[] getmArrayRateNews() {
		return mArrayRateNews;
	}

	/**
	 * @param mArrayRateNews
	 *            the mArrayRateNews to set
	 */
	public void setmArrayRateNews(String[] mArrayRateNews) {
		this.mArrayRateNews = mArrayRateNews;
	}

	/**
	 * @return the mAdapter
	 */
	public BaseAdapter getmAdapter() {
		return mAdapter;
	}

	/**
	 * @param mAdapter
	 *            the mAdapter to set
	 */
	public void setmAdapter(BaseAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	/**
	 * Stores a ViewHolder when built and forwards each click to the two-argument onClick, so
	 * subclasses get the row's views with the clicked view.
	 */
	public static abstract class OnClickListener implements
			View.OnClickListener {
		private ViewHolder mViewHolder;

		public OnClickListener(ViewHolder viewHolder) {
			mViewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			onClick(v, mViewHolder);
		}

		public abstract void onClick(View v, ViewHolder h);
	}

	/**
	 * Reuses convertView when given; otherwise inflates the row and caches its children in a new
	 * ViewHolder. Every visibility and text below is set on each bind, because a recycled holder
	 * still carries the previous entry's state.
	 */
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row's size comes from the shared LayoutParams
			// set just below.
			convertView = View.inflate(mContext, R.layout.item_list, null);

			holder = new ViewHolder();
			holder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.frameLayout);
			holder.lnLayout = (FrameLayout) convertView
					.findViewById(R.id.FrameNewsText);
			holder.frameLayout.setLayoutParams(mLayoutParams);
			holder.lnLayout.setLayoutParams(mTextParams);
			holder.ivDelete = (ImageView) convertView
					.findViewById(R.id.menuDelete);
			holder.LL_ivDelete = (LinearLayout) convertView
					.findViewById(R.id.LL_menuDelete);
			holder.ivMenuPlay = (ImageView) convertView
					.findViewById(R.id.menuPlay);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.img);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			// The title takes half the icon height minus 15 px, for example 204 / 2 - 15 = 87.
			holder.tvTitle.setHeight(iconHeight / 2 - 15);
			holder.tvDetail = (TextView) convertView.findViewById(R.id.detail);
			holder.tvDiscount = (TextView) convertView
					.findViewById(R.id.discount);
			holder.tvUser = (TextView) convertView.findViewById(R.id.user);
			holder.tvRating = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			holder.imgVerifyed = (ImageView) convertView
					.findViewById(R.id.merchant_verification);
			holder.ivMultiImage = (ImageView) convertView
					.findViewById(R.id.multiImage);
			holder.ivYoutubeImage = (ImageView) convertView
					.findViewById(R.id.youtube);
			holder.ivVoucher = (ImageView) convertView
					.findViewById(R.id.ic_gift_voucher);
			// count - down and gift - box
			holder.ivCoundown = (ImageView) convertView
					.findViewById(R.id.ic_count_down);
			holder.ivGiftBox = (ImageView) convertView
					.findViewById(R.id.ic_gift_box);
			holder.frLayCounDown = (FrameLayout) convertView
					.findViewById(R.id.frame_count_down);
			holder.txtCountDown = (TextView) convertView
					.findViewById(R.id.txt_count_down);
			// out of date
			holder.imgOutDate = (ImageView) convertView
					.findViewById(R.id.img_out_date);
			// used voucher
			holder.imgUsed = (ImageView) convertView
					.findViewById(R.id.used);
			// save to tag
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//set animation
		if (mAnimationFlg) {
			// Restarted on every bind while the flag is set, so each row that scrolls in plays it
			// again.
			convertView.startAnimation(mAnimation);
		}

		// set data
		NewsDto entry = null;
		// With an empty list, entry stays null and the view is returned without being rebound.
		if(arr_items.size() != 0){
			entry = arr_items.get(pos);
		}

		if (entry != null) {
			// show/hide manager button
			if (mFlgDelete) {
				holder.LL_ivDelete.setVisibility(View.VISIBLE);
			} else {
				holder.LL_ivDelete.setVisibility(View.GONE);
			}
			
			// delete
			final ViewHolder deleteHolder = holder;
			
			// A new listener is attached on each bind and captures pos, the position at bind time.
			// The notifyDataSetChanged call inside it rebinds the rows, so later rows get their
			// shifted positions.
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Disabled at once to block repeat taps; the next bind of this row re-enables
					// it at the end of getView.
					deleteHolder.ivDelete.setEnabled(false);
					
					String createDate = "";
					boolean isDraft = false;

					// get date created of each item
					if (arr_items.size() != 0) {
						// The created date is reformatted to "yyyy-MM-dd" before it is passed to
						// deleteNews.
						createDate = Common.convertFormatDate("yyyy-MM-dd", arr_items.get(pos).getmCreatedDate());
						// Draft or unreliable entries set isDraft, which later keeps the Add
						// button hidden when the list empties.
						if(arr_items.get(pos).ismIsDraft() || arr_items.get(pos).ismIsUnreliable()) {
							isDraft = true;
						}
					}

					// update database and list
					if (mArrayRateNews != null && mArrayRateNews.length > 0
							&& mAdapter == null) {

						// The favorites list only clears the favorite index, so the news row stays
						// in the database; isDraft is forced so the Add button stays hidden.
						if (mArrayRateNews[0].equals("flgFavorite")) {
							isDraft = true;
							
							// update favorite index (0: removed)
							mDatabaseService.updateNewsFavoriteIndex(
									arr_items.get(pos).getmIdNews(), 0);
						} else {
							// delete
							if (arr_items.size() != 0) {
								mDatabaseService.deleteNews(
										arr_items.get(pos).getmIdNews(),
										arr_items.get(pos).getmMacAddress(),
										createDate,
										arr_items.get(pos).getmCategory());
							}
						}
					} else {
						// delete
						if (arr_items.size() != 0) {
							mDatabaseService.deleteNews(
									arr_items.get(pos).getmIdNews(),
									arr_items.get(pos).getmMacAddress(),
									createDate,
									arr_items.get(pos).getmCategory());
						}
					}

					// delete from list
					if (arr_items.size() != 0) {
						// Removes by index through List.remove(int); positions after it shift down
						// by one.
						arr_items.remove(pos);
					}
					notifyDataSetChanged();

					//if news is empty
					if(arr_items.size() == 0) {
						if(mNoNews!=null) {
							mNoNews.setVisibility(View.VISIBLE);
							mNoNews.setText(mContext.getString(R.string.NO_NEWS));
							mNoNews.refreshDrawableState();
							
							// Both branches hide the Done button; only non-draft lists also show
							// Add.
							if (isDraft) {
								
								Common.setVisibleButtonStatusView(false,R.id.id_ctbDone,R.id.btnDone);
							} else {
								Common.setVisibleButtonStatusView(false,R.id.id_ctbDone,R.id.btnDone);
								Common.setVisibleButtonStatusView(true,R.id.id_ctbAdd,R.id.btnAdd);
							}
						}
					}
					
					// update category rating
					if (mArrayRateNews != null && mAdapter != null) {
						// Ratings are recomputed from the current array and context, then the
						// second adapter redraws with them.
						mArrayRateNews = Common
								.getRateNewsCategory(mArrayRateNews, mContext);

						mAdapter.notifyDataSetChanged();
					}
				}
			});

			// icon display

			holder.ivMenuPlay.setVisibility(View.INVISIBLE);
			// All three media badges are reset first, because only one case below may turn one on.
			holder.ivMultiImage.setVisibility(View.INVISIBLE);
			holder.ivYoutubeImage.setVisibility(View.INVISIBLE);
			

			// Only the first media item sets the badges: an image shows the multi-image badge only
			// when two or more media exist, a video shows play, and a YouTube item shows play plus
			// its logo.
			if (entry.getmArrayListMedia().size() != 0) {
				switch (entry.getmArrayListMedia().get(0).getmType()) {
				case Common.MEDIA_TYPE_IMAGE_K:
					// have at least 2 images
					if (entry.getmArrayListMedia().size() > 1) {
						holder.ivMultiImage.setVisibility(View.VISIBLE);
					}
					break;
				case Common.MEDIA_TYPE_VIDEO_K:
					// visible play button in the view
					holder.ivMenuPlay.setVisibility(View.VISIBLE);
					break;
				case Common.MEDIA_TYPE_YOUTUBE_K:
					// visible play button in the view
					holder.ivMenuPlay.setVisibility(View.VISIBLE);
					// youtube image - item
					holder.ivYoutubeImage.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			// get icon in thumnail path
			if (entry.getmArrayListMedia().size() != 0
					&& !"".equals(entry.getmArrayListMedia().get(0).getmMediaPath())) {
				// Video thumbnails come from a video frame and other types from Common.getImage.
				// Both are cached by media path. A failed load shows the placeholder and is not
				// cached, so it is tried again on the next bind.
				if (entry.getmArrayListMedia().get(0).getmType() == Common.MEDIA_TYPE_VIDEO_K) {
					Bitmap bmp = mCache.get(entry.getmArrayListMedia().get(0)
							.getmMediaPath());
					if (bmp == null) {
						bmp = Common.getFrameVideo(entry.getmArrayListMedia()
								.get(0).getmMediaPath(), mContext);
						if (bmp != null) {
							mCache.put(entry.getmArrayListMedia().get(0)
									.getmMediaPath(), bmp);
						}
					}
					
					if(bmp!=null) {
						holder.ivIcon.setImageBitmap(bmp);
					}
					else {
						holder.ivIcon
							.setImageResource(R.drawable.ic_lst_icon_boundary);
					}
				} else {
					Bitmap bmp = mCache.get(entry.getmArrayListMedia().get(0)
							.getmMediaPath());
					if (bmp == null) {
						bmp = Common.getImage(entry.getmArrayListMedia()
								.get(0).getmMediaPath(), true);
						if (bmp != null) {
							mCache.put(entry.getmArrayListMedia().get(0)
									.getmMediaPath(), bmp);
						}
					}
					if(bmp!=null) {
						holder.ivIcon.setImageBitmap(bmp);
					}
					else {
						holder.ivIcon
							.setImageResource(R.drawable.ic_lst_icon_boundary);
					}

				}
			} else {
				holder.ivIcon
						.setImageResource(R.drawable.ic_lst_icon_boundary);
			}
			
			// Unread entries get a bold title.
			if (entry.ismIsRead()){
		        holder.tvTitle.setTypeface(null, Typeface.NORMAL);
			} else {
		        holder.tvTitle.setTypeface(null, Typeface.BOLD);
			}
			
			holder.tvTitle.setMaxLines(2);
			holder.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.tvTitle.setText(entry.getmTitle());
			String receivedDate;
			try {
				// On a parse failure, the raw receive-date string is shown unchanged and the stack
				// trace is printed.
				dateParse = df.parse(entry.getmReceiveDate());
				receivedDate = String.valueOf(DateFormat.getMediumDateFormat(
						mContext).format(dateParse));

			} catch (ParseException e) {
				receivedDate = entry.getmReceiveDate();
				e.printStackTrace();
			}
			
			// get distance
			if (entry.getmDistance() > 0) {
				// A positive distance replaces the date text completely.
				receivedDate = mContext.getString(R.string.DISTANCE) +
						Common.distance2String(aFormatter, entry.getmDistance());
			} 

			holder.tvDetail.setText(receivedDate);

			// A discount of 20 shows "   20% OFF"; zero clears the text so a recycled row shows
			// nothing.
			if (entry.getmDiscount() != 0) {

				holder.tvDiscount.setText("   " + entry.getmDiscount()
						+ "% OFF");
			} else {
				holder.tvDiscount.setText("");
			}
			// get number of checkins
			String commaCheckInNumber = aFormatter.format(entry.getmCheckIn());
			holder.tvUser.setText("  " + commaCheckInNumber + " " + mContext.getString(R.string.CHECK_INS));

			// merchant verification
			if (entry.getmMerchantName() == null || entry.getmMerchantName().equals("")) {
				holder.imgVerifyed.setVisibility(View.INVISIBLE);
			} else {
				holder.imgVerifyed.setVisibility(View.VISIBLE);
			}

			// get local rating from GUI
			if (entry.getmGUIRate() > 0) {
				holder.tvRating.setRating(entry.getmGUIRate());
			}
			// get remote rating
			else {
				holder.tvRating.setRating(entry.getmRate());
			}
			
			// loading voucher
			if(entry.getmIsVoucher() == 0) {
				holder.ivVoucher.setVisibility(View.INVISIBLE);
				holder.ivGiftBox.setVisibility(View.INVISIBLE);
				holder.frLayCounDown.setVisibility(View.INVISIBLE);
				holder.imgOutDate.setVisibility(View.INVISIBLE);
				holder.imgUsed.setVisibility(View.INVISIBLE);
				
			} else {
				holder.ivVoucher.setVisibility(View.VISIBLE);
				holder.frLayCounDown.setVisibility(View.VISIBLE);
				// A negative point count leaves the text from the row's previous bind.
				if(entry.getmUserPoint() >= 0) {
					holder.txtCountDown.setText(String.valueOf(entry.getmUserPoint()));
				}
				if(entry.ismIsDraft()) {
					holder.ivGiftBox.setVisibility(View.INVISIBLE);
				} else {
					// The gift box shows only for a non-draft voucher whose point count is exactly
					// 0.
					if(entry.getmUserPoint() == 0) {
						holder.ivGiftBox.setVisibility(View.VISIBLE);
					} else {
						holder.ivGiftBox.setVisibility(View.INVISIBLE);
					}
				}

				// out of date voucher
				String today = String.valueOf(DateFormat.format("yyyy-MM-dd", new java.util.Date()));
				String endDate = entry.getmExpirationDateVoucher();

				// used voucher
				if(entry.getmIsVoucher() == 3) {
					holder.imgUsed.setVisibility(View.VISIBLE);
					holder.ivGiftBox.setVisibility(View.INVISIBLE);
					holder.imgOutDate.setVisibility(View.INVISIBLE);
					holder.txtCountDown.setVisibility(View.INVISIBLE);
				} else {
					holder.imgUsed.setVisibility(View.INVISIBLE);
					if(endDate != null && !endDate.equalsIgnoreCase("") && endDate.compareTo(today) < 0 ) {
						holder.imgOutDate.setVisibility(View.VISIBLE);
						holder.txtCountDown.setVisibility(View.INVISIBLE);
						holder.ivGiftBox.setVisibility(View.INVISIBLE);
					} else {
						holder.imgOutDate.setVisibility(View.INVISIBLE);
						holder.txtCountDown.setVisibility(View.VISIBLE);
					}
				}
			}

			// Re-enables the delete button disabled by a previous tap on this recycled row.
			holder.ivDelete.setEnabled(true);
		}

		return convertView;
	}
	
	/**
	 * Evicts any cached bitmaps and drops all references before the superclass finalizer runs.
	 */
	@Override
	public void finalize() throws Throwable {		
		if(mCache!=null) {
			if(mCache.size()>0) {
				mCache.evictAll();
			}			
			mCache = null;
		}
		mContext = null;
		arr_items = null;
		mdisplay = null;
		mArrayRateNews = null;
		mAdapter = null;
		mNoNews = null;
		df = null;
		dateParse = null;
		mLayoutParams = null;
		mTextParams = null;
		
		super.finalize();
	}

	public int getCount() {
		// Reads the live list, so removals done by the delete handler show up on the next refresh.
		return arr_items.size();
	}

	public Object getItem(int pos) {
		
		return arr_items.get(pos);
		
	}

	public long getItemId(int position) {
		// The id is the position itself, so an entry's id changes when an entry above it is
		// removed.
		return position;
	}

	/**
	 * Holds a row's child views after one findViewById pass; it is kept as the row view's tag.
	 */
	static class ViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvDetail, tvDiscount, tvUser;
		RatingBar tvRating;
		FrameLayout frameLayout;
		ImageView ivMenuPlay;
		ImageView ivDelete;
		LinearLayout LL_ivDelete;
		FrameLayout lnLayout;
		ImageView imgVerifyed;
		ImageView ivMultiImage;
		ImageView ivYoutubeImage;
		ImageView ivVoucher;
		ImageView ivCoundown;
		ImageView ivGiftBox;
		FrameLayout frLayCounDown;
		TextView txtCountDown;
		ImageView imgOutDate;
		ImageView imgUsed;
	}

	public void setmNoNews(TextView mNoNews) {
		this.mNoNews = mNoNews;
	}
	
	// show/hide the delete buttons
	public void setmFlgDelete(boolean mFlgDelete) {
		this.mFlgDelete = mFlgDelete;
	}

	/**
	 * Synchronized so that a flag changed on one thread is seen by getView on another.
	 */
	public synchronized boolean ismAnimationFlg() {
		return mAnimationFlg;
	}

	public synchronized void setmAnimationFlg(boolean mAnimationFlg) {
		this.mAnimationFlg = mAnimationFlg;
	}

}
