/*
 * Builds one page per news item for a gallery-style detail screen, filling an item view with
 * price, discount, dates, address, voucher state, rating, media and content. getView rebuilds a
 * page only when the requested position differs from the last one it built, keeps each built page
 * in a view cache, and keeps each media adapter in a picture cache keyed by news id. For non-daily
 * items, getWidgetVoucher points shared widget fields at the new page and setValueVoucher fills
 * them, after which getView attaches the voucher click handlers to those same fields. Ratings and
 * voucher exchanges are saved through the application's database service and reported to the
 * tracker, and tapping a voucher that still has points opens ShowShareDialog, which broadcasts a
 * share request.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GaTracker;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.ItemView;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.common.OneStepGallery;
import vn.soldarix.womma.common.PictureAdapterCache;
import vn.soldarix.womma.common.ViewCache;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.setting.Popup;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.NewsDto;

public class NewsDetailAdapter extends BaseAdapter {

	/**
	 * Backing list for the gallery; a page's position is its index here, and getItemId returns
	 * that position as the id.
	 */
	private List<NewsDto> mNewsDto = null;
	private Context mNewsDetailAdpContent;
	private Display mDisplay;
	private NumberFormat numFormat = null;
	/**
	 * Holds the rating most recently shown by getView or computed by a rating popup; all pages
	 * share it, so it follows the last page built or rated.
	 */
	private float mRatingNews = 0;
	private PictureAdapterCache mCache;
	private ViewCache mViewCache;
	private ViewGroup.LayoutParams mLayoutParams;
	private MyItemSelectedListener mAdapterClickListener;
	/**
	 * Position of the page most recently built by getView; -1 never matches a real position, so it
	 * forces the next call to rebuild.
	 */
	private int mUsedPosition = -1;

	/**
	 * Public flag set to true only after a user rating has been saved to the database.
	 */
	public boolean rateHasChanged = false;

	private DatabaseService mDatabaseService = null;
	
	private GaTracker mGaTracker;
	
	/**
	 * Resource id read from the first attribute of the NewsDetailGalleryTheme styleable, or 0 when
	 * the theme does not set it.
	 */
	int mGalItemBg;

	/**
	 * Constructor for news adapter
	 * 
	 * @param aContent
	 * @param aNewsDtos
	 * @param aDisplay
	 * @param aGaTracker
	 */
	public NewsDetailAdapter(Context aContent, List<NewsDto> aNewsDtos, Display aDisplay,GaTracker aGaTracker) {
		mNewsDetailAdpContent = aContent;
		mGaTracker = aGaTracker;
		
		// A TypedArray must be recycled once read, which is why recycle follows immediately after
		// the single getResourceId call.
		TypedArray attr = mNewsDetailAdpContent.obtainStyledAttributes(R.styleable.NewsDetailGalleryTheme);
		mGalItemBg = attr.getResourceId(0, 0);
		attr.recycle();
		
		mNewsDto = aNewsDtos;
		numFormat = NumberFormat.getInstance();
		// Every page returned by getView gets these fill-parent gallery layout params, whether it
		// was rebuilt or taken from the cache.
		mLayoutParams = new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mAdapterClickListener = new MyItemSelectedListener();
		// Maximum cache sizes come from constants in Common; the picture cache holds one
		// PictureAdapter per news id.
		mCache = new PictureAdapterCache(Common.MAXIMUM_CACHE_ITEMS_OF_DETAIL_K);
		mViewCache = new ViewCache(Common.MAXIMUM_CACHE_VIEW_OF_DETAIL_K);
		mUsedPosition = -1;
		rateHasChanged = false;
		mDisplay = aDisplay;
		// The application context is cast to GlobalInformation, so the adapter depends on the
		// application class being that type.
		mDatabaseService = ((GlobalInformation) aContent.getApplicationContext()).getmDatabaseService();
	}

	/**
	 * Save path media according to mType
	 * 
	 * @param aPathMedia
	 * @return
	 */
	public ArrayList<String> getPathMedia(ArrayList<MediaDto> aPathMedia) {
		
		// Keeps a path only when the stored size equals the size of the file at that path and the
		// type is below 3, in list order; for example, a stored size of 2048 with a 2048-byte file
		// is kept, while a 1024-byte file is skipped.
		ArrayList<String> tmp = new ArrayList<String>();
		for (MediaDto mediaDto : aPathMedia) {
			if (mediaDto.getmSize() == Common.getFileSize(mediaDto.getmMediaPath()) && mediaDto.getmType() < 3)
				tmp.add(mediaDto.getmMediaPath());
		}
		
		return tmp;
	}
	
	/**
	 * Set update flag
	 */
	public void setUpdateFlag() {
		// Resets the one-entry memo so that the next getView call rebuilds the page instead of
		// returning the cached view.
		this.mUsedPosition = -1;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mNewsDto.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int aPosition) {
		return mNewsDto.get(aPosition);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	/**
	 * @return
	 */
	public float getRatingNews() {
		// Returns the shared rating, so the value belongs to whichever page was built or rated
		// last.
		return mRatingNews;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@SuppressWarnings("unused")
	@Override
	public View getView(final int aPosition, View aConvertView,ViewGroup aParent) {
		
		// This is a one-entry memo and aConvertView is ignored. For calls at positions 3, 3, 4, 3,
		// the page for 3 is built, reused, the page for 4 is built, and the page for 3 is built
		// again.
		if (mUsedPosition != aPosition) {

			mUsedPosition = aPosition;

			// build view
			newsDetailLayout = new ItemView(mNewsDetailAdpContent,
					mNewsDto.get(aPosition).getmCategory());

			// get category
			boolean dailyNews = mNewsDto.get(aPosition).getmCategory() == Common.GET_DAILY;

			// Only non-daily items get the voucher block, price, discount, dates, phone, link and
			// voucher handlers; daily items skip all of these.
			if (dailyNews == false) {
				// ----------------------- make undaily
				// view----------------------------------
				if (newsDetailLayout != null)
					// load Voucher
					getWidgetVoucher(newsDetailLayout, mNewsDto.get(aPosition));
				
				// A price of 0 hides the price row. Otherwise the price is formatted with
				// default-locale grouping and prefixed with the currency symbol, and the currency
				// code goes in its own view.
				if (mNewsDto.get(aPosition).getmPrice() == 0)
					newsDetailLayout.findViewById(R.id.price).setVisibility(View.GONE);
				else {
					// get price
					String price = numFormat.format(mNewsDto.get(aPosition).getmPrice());

					((TextView) newsDetailLayout.findViewById(R.id.priceValue)).setText(getSimbol(mNewsDto.get(aPosition).getmCurrency()) + price);
					((TextView) newsDetailLayout.findViewById(R.id.priceValue)).setShadowLayer(2,
							2, 2, mNewsDetailAdpContent.getResources().getColor(R.color.White));
					((TextView) newsDetailLayout.findViewById(R.id.priceCurrency)).setText(mNewsDto.get(aPosition).getmCurrency());
				}

				// A discount of 0 hides both the discount block and the date block, so start and
				// expiration dates appear only alongside a discount; a discount of 30 shows as
				// "30%\nOFF".
				if  (mNewsDto.get(aPosition).getmDiscount() == 0) {
					newsDetailLayout.findViewById(R.id.discount).setVisibility(View.GONE);
					newsDetailLayout.findViewById(R.id.date).setVisibility(View.GONE);
				} else {
					((TextView) newsDetailLayout.findViewById(R.id.discountValue)).setText(String.valueOf(mNewsDto.get(aPosition).getmDiscount())+ "%" + "\n" + "OFF");
					((TextView) newsDetailLayout.findViewById(R.id.discountValue)).setShadowLayer(2, 2, 2, mNewsDetailAdpContent.getResources().getColor(R.color.White));

					// Get start date
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					// Dates are stored as yyyy-MM-dd and redisplayed in the device's medium date
					// format; if parsing fails, the stack trace is printed and an empty date is
					// shown.
					String startedDate = mNewsDto.get(aPosition).getmStartedDate();
					String startedDateConvert = "";
					try {
						Date dateParse = df.parse(startedDate);
						startedDateConvert = String.valueOf(DateFormat.getMediumDateFormat(mNewsDetailAdpContent).format(dateParse));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					((TextView) newsDetailLayout.findViewById(R.id.startDateValue)).setText(" " + startedDateConvert + " ");
					// Get expiration date
					String expirationDate = mNewsDto.get(aPosition).getmExpirationDate();
					String expirationDateConvert = "";
					try {						
						Date dateParse = df.parse(expirationDate);
						expirationDateConvert = String.valueOf(DateFormat.getMediumDateFormat(mNewsDetailAdpContent).format(dateParse));
					} catch (ParseException e) {						
						e.printStackTrace();
					}
					((TextView) newsDetailLayout.findViewById(R.id.expirationDateValue)).setText(" " + expirationDateConvert);
				}

				((TextView) newsDetailLayout.findViewById(R.id.phoneValue)).setText(mNewsDto.get(aPosition).getmPhone());

				// A null or empty link hides the whole link row.
				if (mNewsDto.get(aPosition).getmLink() == null || mNewsDto.get(aPosition).getmLink().equals(""))
					newsDetailLayout.findViewById(R.id.link).setVisibility(View.GONE);
				else {
					((TextView) newsDetailLayout.findViewById(R.id.linkValue)).setText(mNewsDto.get(aPosition).getmLink());
				}
				
				// handle event long click and click voucher FL_Voucher
				mFL_Voucher.setOnLongClickListener(new View.OnLongClickListener() {
					
					// The handler fetches the item again through getItem(aPosition) when it runs,
					// so it sees any state changed after the page was built.
					@Override
					public boolean onLongClick(View view) {
						
						final NewsDto dto = (NewsDto) getItem(aPosition);
						// Exchange is offered only when the user's remaining points are 0 and the
						// voucher state is 2.
						if(dto.getmUserPoint() ==  0 && 2 == dto.getmIsVoucher())
						{
							// check expirationDate
							String endDate = dto.getmExpirationDateVoucher();
							// Today is formatted with the same yyyy-MM-dd pattern, so comparing
							// the strings orders them by date. Because the comparison is strictly
							// greater, exchange is unavailable on the expiration day itself.
							String today = String.valueOf(DateFormat.format("yyyy-MM-dd", new Date()));
							if (endDate != null && !endDate.equalsIgnoreCase("") && endDate.compareTo(today) > 0)
							{								
								Popup popup = new Popup(mNewsDetailAdpContent, Common.POPUP_EXCHANGE_POINT_K);
								popup.setmPopupListener(new OnPopupItemSelectedListener() {
											
											@Override
											public void PopupItemSelectedEvent(String aItem) {
												
												// Only the OK label counts as confirmation; any
												// other item from the popup does nothing.
												if(aItem.equals(mNewsDetailAdpContent.getString(R.string.YesNoOkButton)))
												{
													// The view here is the long-clicked voucher frame,
													// so the gift box and the used icon are switched
													// inside that page only.
													view.findViewById(R.id.gift_box).setVisibility(View.INVISIBLE);
													view.findViewById(R.id.used).setVisibility(View.VISIBLE);
													// State 3 marks the voucher as used, and
													// setValueVoucher shows the used icon whenever the
													// state is 3.
													dto.setmIsVoucher(3);
													mDatabaseService.updateIsVoucher(dto);	
													notifyDataSetChanged();
													//sendGA
													mGaTracker.sendEvent(dto, "Exchange Point", dto.getmVoucherPoint());
												}
											}
										});
								
								popup.showPopup();											
							}
						}								
						// Returning true consumes the long click, so the click handler below does
						// not also fire.
						return true;
						
					}
				});
				
				mFL_Voucher.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final NewsDto dto = (NewsDto) getItem(aPosition);
						int userPoint = dto.getmUserPoint();
						int voucherPoint = dto.getmVoucherPoint();
						// For example, a voucherPoint of 10 and a userPoint of 4 give 6, which
						// becomes the most that can be shared in ShowShareDialog.
						int receivedPoint = voucherPoint - userPoint;
						// Sharing needs a voucher state of 0 or 2 and at least one point left to
						// share.
						if (( dto.getmIsVoucher() == 0 || 2 == dto.getmIsVoucher()) && receivedPoint > 0)
						{
							// check expirationDate
							String endDate = dto.getmExpirationDateVoucher();
							String today = String.valueOf(DateFormat.format("yyyy-MM-dd", new Date()));
							// The same strict string comparison as the long-click handler applies,
							// so nothing happens on or after the expiration day.
							if (endDate != null && !endDate.equalsIgnoreCase("") && endDate.compareTo(today) > 0)
							{			
								ShowShareDialog(receivedPoint, dto.getmIdNews());
							}
						}								
						
					}
				});

			}

			// An empty or null address hides the address row, and on daily pages it also hides the
			// spacer above it.
			if (mNewsDto.get(aPosition).getmAddress() == null || mNewsDto.get(aPosition).getmAddress().equals("")) {
				// set gone
				newsDetailLayout.findViewById(R.id.address).setVisibility(
						View.GONE);
				// if this is daily view, set more gone
				if (dailyNews)
					newsDetailLayout.findViewById(R.id.LocationLayoutSpace)
							.setVisibility(View.GONE);
			} else {
				((TextView) newsDetailLayout.findViewById(R.id.addressValue))
						.setText(mNewsDto.get(aPosition).getmAddress());
			}

			// get thumbnail to gallery
			OneStepGallery pictureGallery = (OneStepGallery) newsDetailLayout
					.findViewById(R.id.picGallery);

			// Built on every rebuild, even when a cached adapter is reused below, and captured by
			// the click handlers for the full-screen and video intents.
			final ArrayList<String> pathMediaArrayList = getPathMedia(mNewsDto.get(aPosition).getmArrayListMedia());
			
			// Reads get(0), so the media list must hold at least one entry; the first entry's type
			// decides how the whole gallery behaves.
			final int type = mNewsDto.get(aPosition).getmArrayListMedia().get(0).getmType();
	
			// On a cache hit, the adapter built earlier for this news id is reused together with
			// its original path list.
			PictureAdapter pictAdapter = mCache.get(mNewsDto.get(aPosition).getmIdNews());
			if (pictAdapter == null) {			
				// init new picture adapter
				pictAdapter = new PictureAdapter(mNewsDetailAdpContent, pathMediaArrayList, type, mDisplay);				
				// add to cache	
				mCache.put(mNewsDto.get(aPosition).getmIdNews(), pictAdapter);
			} 
			// set adapter
			pictureGallery.setAdapter(pictAdapter);
			
			/***
			 * Set index icon
			 ***/
			final ImageView indexIcon = (ImageView) newsDetailLayout.findViewById(R.id.index_picture);
			// The initial index icon shows the first of N: a count of 1 hides it, a count of 2
			// uses 1_2, and any other count, including 0 or more than 3, uses 1_3.
			if(pictureGallery.getCount() == 1)
				indexIcon.setVisibility(ImageView.INVISIBLE);
			else
				if(pictureGallery.getCount() == 2) // 2 picture
					indexIcon.setImageResource(R.drawable.ic_index_1_2);
				else // more than two
					indexIcon.setImageResource(R.drawable.ic_index_1_3);
			
			// Only the image, video and YouTube types get a click handler; a page with any other
			// type has none.
			if (type == Common.MEDIA_TYPE_IMAGE_K) { // photo media type
				pictureGallery
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {				
								
								// The full-screen gallery receives every kept path and the clicked
								// position, so it can open on the picture that was tapped.
								Intent pictureFullModeViewIntent = new Intent(
										mNewsDetailAdpContent,
										PictureFullModeGallery.class);
								Bundle bun = new Bundle();
								bun.putStringArrayList(
										"PATH_PICTURE_KEY",
										pathMediaArrayList);
								bun.putInt("POSITION_PICTURE_KEY", position);
								pictureFullModeViewIntent.putExtras(bun);
								mNewsDetailAdpContent.startActivity(pictureFullModeViewIntent);
								
								//sendGA
								NewsDto dto = mNewsDto.get(aPosition);
								mGaTracker.sendEvent(dto, "Play Media", 0);	
								
							}
	
						});
				// set index icon
				pictureGallery.setOnTouchListener(new View.OnTouchListener() {
					
					// One selection listener is shared by all pages, so each touch first points it
					// at this page's index icon and count before installing it. Returning false
					// lets the gallery still handle the touch.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// set adapter
						mAdapterClickListener.setIndexIcon(indexIcon);
						// With 4 or more pictures, the listener hides the index icon as soon as
						// the selection changes.
						mAdapterClickListener.setPhotoNum(pictureGallery.getCount());
						pictureGallery.setOnItemSelectedListener(mAdapterClickListener);
						return false;
					}
				});
			} else if (type == Common.MEDIA_TYPE_VIDEO_K) { // video media type
				indexIcon.setVisibility(ImageView.INVISIBLE);
				// Video pages hide the index icon and show the play overlay; tapping plays only
				// the first kept path.
				ImageView menuPlay = (ImageView) newsDetailLayout.findViewById(R.id.menuPlay);
				menuPlay.setVisibility(ImageView.VISIBLE);
				pictureGallery
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent playVideoIntent = new Intent(
										mNewsDetailAdpContent,
										VideoPlayer.class);
								playVideoIntent.putExtra(
										"PATH_PICTURE_KEY",
										pathMediaArrayList.get(0));
								mNewsDetailAdpContent
										.startActivity(playVideoIntent);
								//sendGA
								NewsDto dto = mNewsDto.get(aPosition);
								mGaTracker.sendEvent(dto, "Play Media", 0);	
								
							}
	
						});
			} else if (type == Common.MEDIA_TYPE_YOUTUBE_K) { // youtube media type
				indexIcon.setVisibility(ImageView.INVISIBLE);
				ImageView menuPlay = (ImageView) newsDetailLayout.findViewById(R.id.menuPlay);
				menuPlay.setVisibility(ImageView.VISIBLE);
				pictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {						
								
									// The YouTube path is read from the last entry of the
									// unfiltered media list, not from the size-checked path list.
									int size = mNewsDto.get(aPosition)
											.getmArrayListMedia().size();
									
									String url = mNewsDto.get(aPosition)
											.getmArrayListMedia().get(size - 1)
											.getmMediaPath().trim();
	
									if (!url.startsWith("http://")
											&& !url.startsWith("https://"))
										url = "http://" + url;
									
									Intent youtubeIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(url));
	
									mNewsDetailAdpContent
											.startActivity(youtubeIntent);
									
									//sendGA
									NewsDto dto = mNewsDto.get(aPosition);
									mGaTracker.sendEvent(dto, "Play Media", 0);	
							}
	
						});
			}

			((TextView) newsDetailLayout.findViewById(R.id.title)).setText(mNewsDto.get(aPosition).getmTitle().toUpperCase());

			// get rating 
			final RatingBar ratingBarShow = (RatingBar) newsDetailLayout.findViewById(R.id.ratingBarShow);
			
			// A positive GUI rate, written by the rating popup, takes precedence over the stored
			// average rate.
			NewsDto news = (NewsDto) getItem(aPosition);
			if(news.getmGUIRate() > 0)
				mRatingNews = news.getmGUIRate();
			else
				mRatingNews = news.getmRate();
			ratingBarShow.setRating(mRatingNews);

			// when user do tap event
			ratingBarShow.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View aV, MotionEvent aEvent) {
					// A tap is a down and an up: only the down opens the popup.
					if (aEvent.getAction() != MotionEvent.ACTION_DOWN)
						return false;
					// show rating dialog box
					Popup ratingPopup = new Popup(mNewsDetailAdpContent, Common.POPUP_RATING_BAR_K, mRatingNews);
					// set listener
					ratingPopup
							.setmPopupListener(new OnPopupItemSelectedListener() {

								// Runs when the user picks a value in the rating popup; aItem
								// holds the chosen rating as text.
								@Override
								public void PopupItemSelectedEvent(final String aItem) {
									// get current news
									NewsDto news = (NewsDto)getItem(aPosition);
									//get rate and rated number from news
									int ratedUserNumber = news.getmRatedUserNumber();
									float rate = news.getmRate();
									//calculate the new average rate
									Float newsRate  = Float.valueOf(aItem);
									// The new value is averaged into the stored rate. For example,
									// 4 raters at 3.0 plus a pick of 5 give (4*3+5)/5 = 3.4. A
									// stored rate of 0 counts as no prior ratings, so the pick is
									// used as is. The stored count and rate are not changed here,
									// so rating again replaces the earlier result rather than
									// compounding it.
									if(rate != 0 )
										mRatingNews = (ratedUserNumber * rate + newsRate) / (ratedUserNumber + 1);
									else
										mRatingNews = newsRate;
									
									ratingBarShow.setRating(mRatingNews);
									
									// Stored as the GUI rate so that the check at the top prefers
									// it when the page is rebuilt.
									news.setmGUIRate(mRatingNews);
									//save rate of current news to database
									mDatabaseService.updateRate(news);
									
									rateHasChanged = true;
									
									//sendGA
									mGaTracker.sendEvent(news, "Rating", 0);	
								}
							});

					// The static rateFlag on NewsDetailScreen is set as soon as the popup opens,
					// before any value is picked, and the touch is not consumed.
					ratingPopup.showPopup();
					// set flag rate
					NewsDetailScreen.rateFlag = true;
					return false;
				}
			});

			// ---------------------- Made content layout
			// ---------------------------------------
			if (mNewsDto.get(aPosition).getmContent() == null || mNewsDto.get(
							aPosition).getmContent().equals("")) {
				// set gone
				newsDetailLayout.findViewById(R.id.fr_content).setVisibility(
						View.GONE);
				// if this is daily view, set more gone
				if (dailyNews)
					newsDetailLayout.findViewById(R.id.contentLayoutSpace)
							.setVisibility(View.GONE);
			} else {
				// Content is shown as plain text; if it is empty, the content frame is hidden,
				// together with its spacer on daily pages.
				String content = mNewsDto.get(aPosition).getmContent();
				((TextView) newsDetailLayout.findViewById(R.id.content)).setText(content);
			}

			// Put view to the cache
			mViewCache.put(aPosition, newsDetailLayout);

		} else {
			// Reached only when the same position is requested twice in a row, so the page stored
			// by the previous call is returned.
			newsDetailLayout = (LinearLayout) mViewCache.get(aPosition);
		}

		// Layout params are reapplied on every return, so both cached and rebuilt pages fill the
		// gallery.
		newsDetailLayout.setLayoutParams(mLayoutParams);	
		return newsDetailLayout;	
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// Each cache is emptied only when it holds entries, then dropped, before the superclass
		// finalizer runs.
		if (mCache != null) {
			if (mCache.size() > 0) {
				mCache.evictAll();
			}
			mCache = null;
		}
		
		if (mViewCache != null) {
			if (mViewCache.size() > 0) {
				mViewCache.evictAll();
			}
			mViewCache = null;
		}
		super.finalize();
	}

	// --------------------- Get widget Voucher----------------------
	private LinearLayout lnLayoutVoucher;
	/**
	 * These voucher widget fields are shared by all pages and re-pointed by every getWidgetVoucher
	 * call, so they refer to the most recently built non-daily page.
	 */
	private FrameLayout mFL_Voucher;
	private ImageView imgGiftBox;
	private TextView mVoucherPoint;
	private TextView mVoucherQuantity;
	private TextView mCountDown;
	private TextView mVoucherFrom;
	private TextView mVoucherTo;
	private TextView mVoucherContent;
	private ImageView imgOutDate;
	private ImageView imgUsed;
	private FrameLayout quanityLayout;
	private TextView txtDateFromView;
	private TextView txtDateToView;
	
	/**
	 * Holds the page currently being built or returned; it is shared by getView and the voucher
	 * lookups.
	 */
	private LinearLayout newsDetailLayout;
	
	/**
	 * Method link to widget voucher auto gen
	 * @param lnLayout
	 * @param newDto
	 * 
	 * */
	private void getWidgetVoucher(LinearLayout lnLayout, NewsDto newDto) {

		// All lookups are made inside the given page, so the fields must be refreshed for each new
		// page before setValueVoucher uses them.
		lnLayoutVoucher = (LinearLayout) lnLayout.findViewById(R.id.layout_voucher);
		mFL_Voucher = (FrameLayout) lnLayout.findViewById(R.id.FL_Voucher);
		imgGiftBox = (ImageView) lnLayout.findViewById(R.id.gift_box);
		mVoucherPoint = (TextView) lnLayout.findViewById(R.id.txt_voucher_point);
		mVoucherQuantity = (TextView) lnLayout.findViewById(R.id.txt_quantity_voucher);
		mCountDown = (TextView) lnLayout.findViewById(R.id.txt_count_down);
		mVoucherFrom = (TextView) lnLayout.findViewById(R.id.txt_date_from);
		mVoucherTo = (TextView) lnLayout.findViewById(R.id.txt_date_to);
		mVoucherContent = (TextView) lnLayout.findViewById(R.id.txt_content_voucher);
		imgOutDate = (ImageView) lnLayout.findViewById(R.id.img_out_date);
		imgUsed = (ImageView) lnLayout.findViewById(R.id.used);
		quanityLayout = (FrameLayout) lnLayout.findViewById(R.id.voucher_quantity);
		txtDateFromView = (TextView) lnLayout.findViewById(R.id.txt_date_from_view);
		txtDateToView = (TextView) lnLayout.findViewById(R.id.txt_date_to_view);

		// A voucher state of 0 or a daily category hides the voucher block and leaves its widgets
		// as the layout defines them.
		if(newDto.getmIsVoucher() == 0 || newDto.getmCategory() == Common.GET_DAILY)
			lnLayoutVoucher.setVisibility(View.GONE);
		else{
			lnLayoutVoucher.setVisibility(View.VISIBLE);
			setValueVoucher(newDto);
		}
	}
	
	/**
	 * Set value voucher
	 * @param newDto
	 * 
	 * */
	private void setValueVoucher(NewsDto newDto) {
		if(newDto != null)
		{
			// Counts are prefixed with two spaces, for example "  10".
			mVoucherPoint.setText("  " + String.valueOf(newDto.getmVoucherPoint()));
			// A quantity of 0 hides the quantity frame.
			if(newDto.getmQuantity() == 0)
			{
				quanityLayout.setVisibility(View.GONE);
			}
			else
			{
				quanityLayout.setVisibility(View.VISIBLE);
				mVoucherQuantity.setText("  " + String.valueOf(newDto.getmQuantity()));
			}
			
			// Get date voucher
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			
				String startedDate = newDto.getmStartedDateVoucher();
				String endDate = newDto.getmExpirationDateVoucher();
				String startedDateConvert = "";
				String endDateConvert = "";
				// Both voucher dates must be present; otherwise both converted strings stay empty.
				if (startedDate != null && endDate != null && !startedDate.equalsIgnoreCase("") && !endDate.equalsIgnoreCase("")) {
					try {
						Date dateParse = df.parse(startedDate);
						startedDateConvert = String.valueOf(DateFormat.getMediumDateFormat(mNewsDetailAdpContent).format(dateParse));
						dateParse = df.parse(endDate);
						endDateConvert = String.valueOf(DateFormat.getMediumDateFormat(mNewsDetailAdpContent).format(dateParse));						
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				// The start string is still the initial literal when dates are missing or the
				// start date failed to parse. In that case all date views and both status icons
				// are hidden, while the gift box and countdown keep their layout visibility.
				if(startedDateConvert == "")
				{
					txtDateFromView.setVisibility(View.GONE);
					txtDateToView.setVisibility(View.GONE);
					mVoucherFrom.setVisibility(View.GONE);
					mVoucherTo.setVisibility(View.GONE);	
					
					imgOutDate.setVisibility(View.INVISIBLE);
					imgUsed.setVisibility(View.INVISIBLE);
				}				
				else
				{
					// A used voucher (state 3) shows only the used icon, whatever its date.
					if(newDto.getmIsVoucher() == 3)
					{
						imgOutDate.setVisibility(View.INVISIBLE);
						mCountDown.setVisibility(View.INVISIBLE);
						imgGiftBox.setVisibility(View.INVISIBLE);
						imgUsed.setVisibility(View.VISIBLE);
					}else
					{
						imgUsed.setVisibility(View.INVISIBLE);
						
						// check expirationDate
						String today = String.valueOf(DateFormat.format("yyyy-MM-dd", new Date()));
						// Because the comparison is strictly less, a voucher expires the day after
						// its end date; on the end date itself the countdown or gift box is still
						// shown.
						if (endDate != null && !endDate.equalsIgnoreCase("") && endDate.compareTo(today) < 0)
						{
							imgOutDate.setVisibility(View.VISIBLE);
							mCountDown.setVisibility(View.INVISIBLE);
							imgGiftBox.setVisibility(View.INVISIBLE);
						}
						else
						{
							imgOutDate.setVisibility(View.INVISIBLE);	
							String strPoint;
							
							if(newDto.getmUserPoint() > 0)
							{								
								// Remaining points: UserPoint counts down from VoucherPoint to 0. Values
								// of 1 or less use the singular label.
								int point =  newDto.getmUserPoint();
								if(point <= 1)
									strPoint = mNewsDetailAdpContent.getString(R.string.POINT);
								else
									strPoint = mNewsDetailAdpContent.getString(R.string.POINTS);
								
								// For example, 5 remaining points show "5\nPOINTS" and 1 shows
								// "1\nPOINT".
								mCountDown.setText(String.valueOf(point) + "\n" + strPoint);
								mCountDown.setVisibility(View.VISIBLE);					
								imgGiftBox.setVisibility(View.GONE);
							}
							else
							{
								// With 0 points left the gift box replaces the countdown; a
								// negative value changes neither view.
								if(newDto.getmUserPoint() == 0)
								{
									imgGiftBox.setVisibility(View.VISIBLE);
									mCountDown.setVisibility(View.GONE);
								}
							}
						}
					}
					
					txtDateFromView.setVisibility(View.VISIBLE);
					txtDateToView.setVisibility(View.VISIBLE);
					mVoucherFrom.setVisibility(View.VISIBLE);
					mVoucherTo.setVisibility(View.VISIBLE);	
					mVoucherFrom.setText(" " + startedDateConvert + " ");
					mVoucherTo.setText(" " + endDateConvert);					
				}																	
			// The voucher text is set in every branch, including when the dates are missing.
			mVoucherContent.setText(newDto.getmContentVoucher());
		}
	}
	
	
	 /**
	 * Get path bitmap of view
	 * @param aCurrentPos
	 * @return
	 */
	public String getBitmapFromView(final int aCurrentPos) {

		// Renders the page cached for this position into a bitmap and writes it to a file through
		// Common, returning the path that Common gives back.
		View viewScr = mViewCache.get(aCurrentPos);
		Bitmap bmp = Common.getBitmapFromView(viewScr);
		return Common.createFileFromBitmap(mNewsDetailAdpContent, bmp);
	}
	
	/**
	 * Get simbol currency
	 * @param currency
	 * @return
	 */
	private String getSimbol(String currency) {
		// Returns the symbol that java.util.Currency gives for the code, which depends on the
		// default locale.
		String symbol = "";
        Currency c = Currency.getInstance(currency);

        if (c != null)
            symbol = c.getSymbol();
        
        return symbol;
    }
	
	/**
	 * The raw listener of gallery in 'News Detail' screen
	 * 
	 */
	class MyItemSelectedListener implements AdapterView.OnItemSelectedListener {
		
		/**
		 * The icon and count are set from a page's touch listener just before this listener is
		 * installed on that page's gallery.
		 */
		private ImageView indexIcon;
		private int photoNum = 0;
		
		/**
		 * @param indexIcon the indexIcon to set
		 */
		public void setIndexIcon(final ImageView indexIcon) {
			this.indexIcon = indexIcon;
		}

		/**
		 * @return the indexIcon
		 */
		public ImageView getIndexIcon() {
			return indexIcon;
		}
		
		/**
		 * @param photoNum the photoNum to set
		 */
		public void setPhotoNum(final int photoNum) {
			this.photoNum = photoNum;
		}

		public void onItemSelected(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			// Maps the selected position onto index icons: for 2 pictures, position 1 gives 2_2;
			// for 3 pictures, position 2 gives 3_3; position 0 gives the first icon. Any other
			// count hides the icon.
			if (this.photoNum == 2) { // 2 picture
				if (position == 1)
					indexIcon.setImageResource(R.drawable.ic_index_2_2);
				else 
					indexIcon.setImageResource(R.drawable.ic_index_1_2);
			} else if (this.photoNum == 3) { // 3 picture 				
				if (position == 1)
					indexIcon.setImageResource(R.drawable.ic_index_2_3);
				else if (position == 2)
					indexIcon.setImageResource(R.drawable.ic_index_3_3);
				else 
					indexIcon.setImageResource(R.drawable.ic_index_1_3);
			} else // any other picture count
				indexIcon.setVisibility(ImageView.INVISIBLE);
		}

		public void onNothingSelected(final AdapterView<?> parent) {
			
		}
	}
	
	
	/**
	 * Show share dialog
	 * @param aUserPoint
	 * @param aIDNews
	 */
	private void ShowShareDialog(final int aUserPoint, final String aIDNews)
	{
		// Names and addresses come from static lists in BackgroundService; the length is taken
		// from the name list, and the adapter receives both lists.
		final String[] arrAccountName = BackgroundService.getAccountNameList();
		final String[] arrAccountIP = BackgroundService.getAccountIPList();
		int lengthOfArr = 0;
		if(arrAccountName != null && arrAccountIP != null)
			lengthOfArr = arrAccountName.length;
		// With no one around, a toast explains why, choosing its text by whether a network is
		// available.
		if (lengthOfArr > 0)
		{
			// Init dialog show friend around
			AlertDialog.Builder builder = new AlertDialog.Builder(mNewsDetailAdpContent);
	        builder.setTitle(mNewsDetailAdpContent.getString(R.string.SHARE_POINT));        
	        // Init list
	        ListView accountList = new ListView(mNewsDetailAdpContent);
	        AccountListAdapter accountAdapter = new AccountListAdapter(mNewsDetailAdpContent, R.layout.account_item, arrAccountName, arrAccountIP);
	        accountList.setAdapter(accountAdapter);
	        builder.setView(accountList);
	        // The dialog is created before the item listener is set so that the listener can
	        // cancel it.
	        final Dialog dialog = builder.create();	 
	        
	        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View aView, int position, long id) {					 
	        			
		           // The friend list closes before the amount dialog opens; the clicked row's
		           // address and name are read from its views.
		           dialog.cancel();
		           final TextView tvIP = ((TextView) aView.findViewById(R.id.account_ip));
		           final TextView tvName = ((TextView) aView.findViewById(R.id.account_name));
		           
		           final EditText input = new EditText(mNewsDetailAdpContent);
		           input.setInputType(InputType.TYPE_CLASS_NUMBER);
		           input.setHint(String.valueOf(aUserPoint));	 
		           // Input is numeric and at most 5 digits, so any value typed fits in an int when
		           // parsed.
		           input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
		           
		          final Button btn = new AlertDialog.Builder(mNewsDetailAdpContent)
					    .setTitle(mNewsDetailAdpContent.getString(R.string.SHARE_TO) + " " + tvName.getText())
					    .setMessage(mNewsDetailAdpContent.getString(R.string.SHARE_MSG))
					    .setView(input)
					    .setPositiveButton(mNewsDetailAdpContent.getString(R.string.YesNoOkButton), new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        	 Editable value = input.getText();
					        	 // Runs only while the button is enabled, which the watcher below
					        	 // allows only for a non-zero value within the shareable points.
					        	 int sharePoint = Integer.valueOf(value.toString());
					        	 String shareIP = ((String)tvIP.getText());
					        	 // broadcast share request
					        	 Intent intent = new Intent(Common.NOTIFICATION_SHARE_POINT_MESSAGES);
					     		 intent.putExtra("Id_News", aIDNews);
					     		 intent.putExtra("ShareIP", shareIP);
					     		 intent.putExtra("SharePoint", sharePoint);

					     		 mNewsDetailAdpContent.sendBroadcast(intent);					        	 
					        }
					    })
					    .setNegativeButton(mNewsDetailAdpContent.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        // Do nothing.
					        }
					    }).show().getButton(DialogInterface.BUTTON_POSITIVE);
				          // The OK button starts disabled, so an empty entry cannot be submitted.
				          btn.setEnabled(false);
				          
				          input.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							
							// With a limit of 6, typing 7 shows the warning and disables OK, 0 or
							// empty text disables it, and any value from 1 to 6 enables it.
							if(s.toString().length() > 0)
							{								
								int sharePoint = Integer.valueOf(s.toString());			
								if(sharePoint > aUserPoint)
								{
									input.setError(mNewsDetailAdpContent.getString(R.string.SHARE_POINT_WARNING));
									btn.setEnabled(false);		
								}
								else
								{		
									if(sharePoint != 0)
										btn.setEnabled(true);
									else
										btn.setEnabled(false);
								}																	
							}
							else
								btn.setEnabled(false);
						}
					});						
				}	       
	        	});					
	          // Shows the friend list; picking a row opens the amount dialog described above.
	          dialog.show();			
		    }	// END IF
			else
			{
			if (NetworkConnection.isNetworkAvailable(mNewsDetailAdpContent))
				Toast.makeText(mNewsDetailAdpContent,mNewsDetailAdpContent.getString(R.string.SHARE_NO_FRIEND_AROUND),Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mNewsDetailAdpContent,mNewsDetailAdpContent.getString(R.string.no_network_msg),Toast.LENGTH_SHORT).show();
			}
	}
	
	
}
