/*
 * Shows a swipeable gallery of news items taken from one of several shared lists and lets the user
 * act on the selected item. onCreate picks the data source from the category key, sets up the
 * gallery and its adapter, and wires the map, more-info and menu handlers. Gallery selection sets
 * mCurrentNewsDto, which every later action (menu, check-in, share, map, point updates) reads, so
 * nothing there works until an item has been selected. Three AsyncTasks share one progress dialog
 * field, and cancelling that dialog closes the whole screen. On back, the current ratings are
 * returned to the caller and other list screens are flagged for reload.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GaTracker;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.common.ScrollViewGallery;
import vn.soldarix.womma.gui.detail.map.MapScreen;
import vn.soldarix.womma.gui.list.FavoriteScreen;
import vn.soldarix.womma.gui.list.HomeScreen;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.SearchScreen;
import vn.soldarix.womma.gui.setting.Popup;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.BranchDto;
import vn.soldarix.womma.service.db.dto.CheckInDto;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.MerchantDto;
import vn.soldarix.womma.service.db.dto.NewsDto;
import vn.soldarix.womma.service.db.dto.UserDto;

/**
 * Activity that acts as the listener for its own CustomMenu; menu choices arrive in
 * MenuItemSelectedEvent by item id.
 */
public class NewsDetailScreen extends Activity implements CustomMenu.OnMenuItemSelectedListener {

	/**
	 * When true, the next gallery click is used up by resetting this flag instead of opening the
	 * menu; this class only ever clears it.
	 */
	public static boolean rateFlag = false;

	/**
	 * Ids given to the five menu items in loadMenuItems, in display order, and switched on in
	 * MenuItemSelectedEvent.
	 */
	private static final int MENU_ITEM_1 = 1;
	private static final int MENU_ITEM_2 = 2;
	private static final int MENU_ITEM_3 = 3;
	private static final int MENU_ITEM_4 = 4;
	private static final int MENU_ITEM_5 = 5;

	/**
	 * Parses the date-only created date of a news item before it is reformatted for the more-info
	 * screen.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The same list object owned by the source screen, not a copy, so read flags and points set
	 * here are also seen by that screen.
	 */
	private List<NewsDto> mNewsDtos;
	private String mCategoryList;
	private Toast mToast;
	private int mLength;
	/**
	 * Gallery position to open on, taken from the launching intent.
	 */
	private int mIndex;
	/**
	 * One rating per news item, index-aligned with mNewsDtos, filled just before being returned to
	 * the caller on back.
	 */
	private float[] mRating;
	private NewsDetailAdapter mNewsDetailAdapter;
	private CustomMenu mMenu;
	private BroadcastReceiver m_brSDcardEvent = null;
	/**
	 * Set to false when the list has only a single notified item or is already the more-news list;
	 * passed to the more-info screen.
	 */
	private boolean allowMoreNews = true;
	/**
	 * Records which list screen started this one so onBackPressed knows which other screens to
	 * mark as changed.
	 */
	private int mStartScreen = 0;
	private DatabaseService mDatabaseService = null;
	private ScrollViewGallery mNewsDetailGallery;
	private ProgressDialog mProgressDialog;
	private BroadcastReceiver mBackgroundPointNotification = null;
	private DecimalFormat mCommaFormatter;
	/**
	 * The item at the gallery's current selection; null until the first onItemSelected call.
	 */
	private NewsDto mCurrentNewsDto;
	private ArrayList<CustomMenuItem> mMenuItems = null;

	/**
	 * The five menu items are created once and refilled on every menu open, so their captions and
	 * icons always reflect the current item.
	 */
	private CustomMenuItem mBlackListItem = new CustomMenuItem();
	private CustomMenuItem mCheckInItem = new CustomMenuItem();
	private CustomMenuItem mFavoritesItem = new CustomMenuItem();
	private CustomMenuItem mShareItem = new CustomMenuItem();
	private CustomMenuItem mCommentItem = new CustomMenuItem();

	private GoogleAnalytics mGaInstance;
	private GaTracker mGaTracker;

	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// The database service is held by the application object, so all screens share one
		// instance.
		mDatabaseService = ((GlobalInformation) getApplicationContext()).getmDatabaseService();
		mStartScreen = 0;
		mMenuItems = new ArrayList<CustomMenuItem>();

		// Analytics hits are sent in batches every 60 seconds; onDestroy forces a final dispatch.
		GAServiceManager.getInstance().setDispatchPeriod(60);
		mGaInstance = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(this);
		mGaTracker = new GaTracker(getApplicationContext(), mGaInstance, mDatabaseService);

		// Receive data from the bundle
		Bundle bun = getIntent().getExtras();
		mIndex = bun.getInt("POSITION_NEWS_KEY");
		mCategoryList = bun.getString("CATEGORY_NAME_KEY");
		allowMoreNews = true;
		// Groups digits with commas, for example 12345 becomes "12,345", for the check-in and
		// comment counts in the menu.
		mCommaFormatter = new DecimalFormat("#,###");

		// Set different data source based on different category key
		if (mCategoryList.equals(getString(R.string.CATEGORY_MORE_NEWS_ID))) {
			// Each branch points mNewsDtos at a static list held by another screen, chosen by
			// comparing the category name with string resources.
			mNewsDtos = MoreNewsScreen.moreNewsList;
			allowMoreNews = false;
		} else if (mCategoryList.equals(getString(R.string.FAVORITES_SCREEN_ID))) {
			mNewsDtos = FavoriteScreen.newsLists;
			mStartScreen = Common.START_FROM_FAVORITES_SCREEN_K;
		} else if (mCategoryList.equals(getString(R.string.SEARCH_SCREEN_ID))) {
			mNewsDtos = SearchScreen.listNews;
			mStartScreen = Common.START_FROM_SEARCH_SCREEN_K;
		} else if (mCategoryList.equals(getString(R.string.app_name))) {
			// Opened for one item by id; when the database has no row for it, finish is called and
			// mNewsDtos stays null, so the setup below is skipped.
			String iDNews = bun.getString("ID_NEWS_KEY");
			NewsDto dto = mDatabaseService.getNews(iDNews);
			if (dto != null) {
				mNewsDtos = new ArrayList<NewsDto>();
				mNewsDtos.add(dto);
				allowMoreNews = false;
			} else {
				finish();
			}
		} else {
			// Any other category name falls back to the home screen list.
			mNewsDtos = HomeScreen.listNews;
			mStartScreen = Common.START_FROM_HOME_SCREEN_K;
		}

		// Close the screen when there is no data source
		if(mNewsDtos == null) {
			finish();
		} else {
			// A one-item list uses a separate gallery layout; the custom title feature must be
			// requested before setContentView and its layout set after.
			mLength = mNewsDtos.size();
			// Handle with R layout
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			if (mLength == 1) {
				setContentView(R.layout.news_detail_gallery1);
			} else {
				setContentView(R.layout.news_detail_gallery);
			}
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.news_detail_title_bar);
			((TextView) findViewById(R.id.id_news_detail_title)).setText(mCategoryList);
			((TextView) findViewById(R.id.id_news_detail_title)).setShadowLayer(2, 2, 2,getResources().getColor(R.color.Black));
			// Sized once here; setNewsGalleryRating assumes mNewsDtos has not grown since.
			mRating = new float[mNewsDtos.size()];
			// A single reused toast shows the position counter so fast swiping replaces the text
			// instead of queuing many toasts.
			mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

			// Get two button as map and more click listener
			View mMapButton = findViewById(R.id.btnMapNewsDetail);
			View mMoreInfoButton = findViewById(R.id.btnMoreNewsDetail);
			// Daily items are mapped straight from their media coordinates; other categories load
			// branch locations in ViewMapAsynctask. Both need the network.
			mMapButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (mMenu.isShowing()) {
						mMenu.hide();
					}

					if (NetworkConnection.isNetworkAvailable(getApplicationContext())) {
						if (mCurrentNewsDto.getmCategory() == Common.GET_DAILY) {
							callMapActivity();
						} else {
							ViewMapAsynctask mapTask = new ViewMapAsynctask();
							mapTask.execute();
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.no_network_msg), Toast.LENGTH_SHORT).show();
					}

				}
			});

			mMoreInfoButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (mMenu.isShowing()) {
						mMenu.hide();
					}

					Intent intent = new Intent(getApplicationContext(), MoreInfoScreen.class);
					// If the stored date cannot be parsed, the stack trace is printed and an empty
					// published date is sent.
					String createdDate = mCurrentNewsDto.getmCreatedDate();
					String createdDateConvert = "";
					try {
						createdDateConvert = DateFormat.format("MMM dd, yyyy", format.parse(createdDate)).toString();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Put data onto intent
					intent.putExtra("PUBLISHED_DATE_KEY", createdDateConvert);
					// All details come from the currently selected item, so the extras always
					// describe what is on screen.
					intent.putExtra("PUBLISHER_KEY", mCurrentNewsDto.getmUserName());
					intent.putExtra("MAC_ADDRESS_KEY", mCurrentNewsDto.getmMacAddress());
					intent.putExtra("CATEGORY_NAME_KEY", mCurrentNewsDto.getmCategory());
					intent.putExtra("PASSED_NODES_KEY", mCurrentNewsDto.getmPassedNodeNumber());
					intent.putExtra("SENT_TIME_KEY", mCurrentNewsDto.getmSentTime());
					intent.putExtra("ID_NEWS_KEY", mCurrentNewsDto.getmIdNews());
					intent.putExtra("CHECKIN_KEY", mCurrentNewsDto.getmCheckIn());
					intent.putExtra("COMMENT_NUMBER", mCurrentNewsDto.getmCommentTotal());
					intent.putExtra("Do not allow More News", allowMoreNews);

					startActivity(intent);
				}
			});

			onCreateCustomMenu();

			mNewsDetailGallery = (ScrollViewGallery) findViewById(R.id.newsDetailGallery);
			setGalleryApdapter();
			// Setting the selection makes the gallery report onItemSelected, which is what first
			// sets mCurrentNewsDto.
			mNewsDetailGallery.setSelection(mIndex);

			mNewsDetailGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
					// The item is read through the gallery rather than the list, and each
					// selection sends an analytics view hit.
					mCurrentNewsDto = (NewsDto) mNewsDetailGallery.getItemAtPosition(position);
					mGaTracker.sendView(mCurrentNewsDto);
					mToast.cancel();
					// Counter text is one-based, for example position 2 in a list of 10 shows
					// "3/10".
					mToast.setText(new StringBuilder(String.valueOf(position + 1)).append("/").append(mLength).toString());
					mToast.show();

					// Update the news read or not
					if (!mNewsDtos.get(position).ismIsRead()) {
						// Runs only the first time an unread item is shown: the read flag is saved
						// twice through the database service and the sender's cumulative points
						// are raised by 1.
						mNewsDtos.get(position).setmIsRead(true);
						mDatabaseService.updateNews(mNewsDtos.get(position));
						mDatabaseService.updateIsRead(mNewsDtos.get(position));
						mDatabaseService.increaseMerCumPoints(mNewsDtos.get(position).getmMacAddress(), 1);
					}

					if (mMenu.isShowing()) {
						mMenu.hide();
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			mNewsDetailGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// A click on the gallery opens the menu unless rateFlag was set, in which case
					// the click only clears the flag.
					if (!rateFlag) {
						showMenu();
					} else {
						rateFlag = false;
					}
				}
			});

			// Ads are requested only when the voucher flag is off.
			if (!vn.soldarix.womma.common.Common.FLG_VOUCHER) {
				AdView adView = (AdView) findViewById(R.id.adView);
				adView.loadAd(new AdRequest());
			}
		}

	}

	@Override
	protected void onPause() {
		// The SD card receiver lives only while the screen is in the foreground; onResume
		// registers it again.
		super.onPause();
		// -----------------------------------------
		// Unregister sdcard Broadcast
		if (m_brSDcardEvent != null) {
			unregisterReceiver(m_brSDcardEvent);
			m_brSDcardEvent = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SD card receiver is registered only if the card check reports it present; otherwise
		// m_brSDcardEvent stays null and the check repeats on the next resume.
		if (m_brSDcardEvent == null) {
			// -----------------------------------------
			// Checking sdcard.
			boolean isSDCardMissing = Common.checkSDcard(this, this);
			if (!isSDCardMissing) {
				m_brSDcardEvent = Common.broadcastSDcard(this, this);
			}
		}

		// Registered once and kept through pauses until onDestroy, so point updates still reach
		// this screen while it is in the background.
		if (mBackgroundPointNotification == null) {
			mBackgroundPointNotification = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Missing extras default to -1 for type and points and 0 for result; a null id
					// or negative point count makes the broadcast do nothing.
					int msgType = intent.getIntExtra("ShareMsgType", -1);
					String userName = intent.getStringExtra("ShareUserName");
					String idNews = intent.getStringExtra("Id_News");
					int newsPoint = intent.getIntExtra("SharePoint", -1);
					int shareResult = intent.getIntExtra("ShareResult", 0);

					// Read before any update so it still holds the old point count when the
					// current item is the one being changed.
					int thePoint = mCurrentNewsDto.getmUserPoint();

					if (idNews != null && newsPoint > -1) {
						// A result of 0 is treated as success; any other value only shows the
						// failure toast.
						if (shareResult == 0) {
							boolean isUpdate = false;

							if (mCurrentNewsDto.getmIdNews().equals(idNews)) {
								mCurrentNewsDto.setmUserPoint(newsPoint);
								isUpdate = true;
							}

							// Updates the first matching list entry; when that entry is not the
							// current item, its own old points replace thePoint before being
							// overwritten.
							for (NewsDto dto : mNewsDtos) {
								if (dto.getmIdNews().equals(idNews)) {
									if (dto != mCurrentNewsDto)
										thePoint = dto.getmUserPoint();
									dto.setmUserPoint(newsPoint);
									isUpdate = true;
									if (msgType == 1) {
										// Points sent equal new minus old, for example 50 before
										// and 70 now gives 20, which is logged as a Share Point
										// event.
										int sentPoint = newsPoint - thePoint;
										mGaTracker.sendEvent(dto, "Share Point", sentPoint);
									}

									break;
								}
							}

							if (isUpdate) {
								// The adapter update flag is set before notifying so the gallery
								// redraws the changed point totals.
								mNewsDetailAdapter.setUpdateFlag();
								mNewsDetailAdapter.notifyDataSetChanged();

								String language = getString(R.string.LANGUAGE);
								String msg = "";
								if (msgType == 1) {
									// Type 1 messages report the points sent to userName; the
									// Japanese resource builds the sentence in a different word
									// order.
									thePoint = newsPoint - thePoint;
									if (language.equals("JP")) {
										msg = new StringBuilder(String.valueOf(userName)).append("に").append(String.valueOf(thePoint)).append(getString(R.string.SHARE_SUCCESS)).toString();
									} else {
										msg = new StringBuilder(String.valueOf(thePoint)).append(" ").append(getString(R.string.SHARE_SUCCESS)).append(" ").append(userName)
												.append("!").toString();
									}

									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								} else {
									// Other types report points received as old minus new, for
									// example 50 before and 30 now gives 20.
									thePoint = thePoint - newsPoint;

									if (language.equals("JP")) {
										msg = new StringBuilder(String.valueOf(userName)).append("から").append(String.valueOf(thePoint)).append(getString(R.string.SHARE_RECEIVED_POINT_2))
												.toString();

									} else {
										msg = new StringBuilder(getString(R.string.SHARE_RECEIVED_POINT_1)).append(" ").append(String.valueOf(thePoint)).append(" ")
												.append(getString(R.string.SHARE_RECEIVED_POINT_2)).append(" ").append(getString(R.string.SHARE_RECEIVED_POINT_3)).append(" ")
												.append(userName).append("!").toString();
									}

									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.SHARE_FAILED_MSG), Toast.LENGTH_SHORT).show();
						}
					}
				}
			};

			// Listens only for the broadcast action defined in
			// Common.NOTIFICATION_HAS_UPDATE_VOUCHER.
			registerReceiver(mBackgroundPointNotification, new IntentFilter(Common.NOTIFICATION_HAS_UPDATE_VOUCHER));
		}
	}

	@Override
	protected void onDestroy() {
		// The adapter is detached from the gallery before its finalize is called, and any
		// Throwable from that is printed rather than stopping the teardown.
		super.onDestroy();
		try {
			if (mNewsDetailGallery != null) {
				mNewsDetailGallery.setAdapter(null);
				mNewsDetailAdapter.finalize();
				mNewsDetailAdapter = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Matches the registration done once in onResume.
		if (mBackgroundPointNotification != null) {
			unregisterReceiver(mBackgroundPointNotification);
			mBackgroundPointNotification = null;
		}

		// When quit the news detail screen, trigger the GA dispatch
		GAServiceManager.getInstance().dispatch();

		// Free allocated memory
		mNewsDtos = null;
		// Fields are nulled so the large lists and views can be collected once the activity is
		// gone.
		mCategoryList = null;
		mRating = null;
		mMenu = null;
		format = null;
		mCurrentNewsDto = null;
		mToast = null;
		System.gc();
	}

	private void setGalleryApdapter() {
		// Adapter: Adapter managed the data source for the Gallery widget
		Display display = getWindowManager().getDefaultDisplay();
		// The adapter receives the display, presumably for sizing, and the tracker so it can send
		// its own analytics events.
		mNewsDetailAdapter = new NewsDetailAdapter(this, mNewsDtos, display, mGaTracker);
		mNewsDetailGallery.setAdapter(mNewsDetailAdapter);
	}

	public void setNewsGalleryRating() {
		// Copies each item's current rate into mRating at the same index, so the caller can match
		// ratings by position.
		for (int i = 0; i < mNewsDtos.size(); i++) {
			mRating[i] = mNewsDtos.get(i).getmRate();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; only a second back leaves the screen.
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			if (!allowMoreNews) {
				// For the more-news or single-item views, a rating change marks both the home and
				// favorites screens as stale.
				if (mNewsDetailAdapter.rateHasChanged) {
					DatabaseService.setFlagHomeScreenDataChanged(true);
					DatabaseService.setFlagFavoriteScreenDataChanged(true);
				}
			} else {
				if (mNewsDetailAdapter.rateHasChanged) {
					// Otherwise only the screens other than the starting one are marked, since the
					// starting screen receives the ratings through the result; search marks both.
					if (mStartScreen == Common.START_FROM_FAVORITES_SCREEN_K) {
						DatabaseService.setFlagHomeScreenDataChanged(true);
					} else if (mStartScreen == Common.START_FROM_HOME_SCREEN_K) {
						DatabaseService.setFlagFavoriteScreenDataChanged(true);
					} else if (mStartScreen == Common.START_FROM_SEARCH_SCREEN_K) {
						DatabaseService.setFlagHomeScreenDataChanged(true);
						DatabaseService.setFlagFavoriteScreenDataChanged(true);
					}
				}
			}

			Intent intent = new Intent();
			// Ratings are refreshed just before being packed, so they include changes made in the
			// adapter.
			setNewsGalleryRating();
			intent.putExtra("RATE_KEY", mRating);
			setResult(RESULT_OK, intent);
			super.onBackPressed();
		}
	}

	private void onCreateCustomMenu() {
		// The menu hides after any selection and lays out 5 items per row in portrait and 8 in
		// landscape.
		mMenu = new CustomMenu(this, this, getLayoutInflater());
		mMenu.setHideOnSelect(true);
		mMenu.setItemsPerLineInPortraitOrientation(5);
		mMenu.setItemsPerLineInLandscapeOrientation(8);
	}

	private void loadMenuItems() {
		long remainCheckInTime = 0;
		// The list is rebuilt in the same order each time so menu positions stay fixed.
		mMenuItems.clear();

		mBlackListItem.setCaption("");
		// The black list icon changes when the sender is already on the black list.
		if (isBlackList()) {
			mBlackListItem.setImageResourceId(R.drawable.ic_dlg_black_list_add);
		} else {
			mBlackListItem.setImageResourceId(R.drawable.ic_dlg_black_list);
		}

		mBlackListItem.setId(MENU_ITEM_1);
		mMenuItems.add(mBlackListItem);

		// Check to decide check-in and caption of check-in
		remainCheckInTime = this.calculateRemainTime(mCurrentNewsDto.getmCheckInDate());
		// With no check-ins yet, or no cooldown left, the caption shows the check-in count;
		// otherwise it shows the time left.
		if (mCurrentNewsDto.getmCheckIn() == 0 || remainCheckInTime == 0) {
			String commaNumber = mCommaFormatter.format(mCurrentNewsDto.getmCheckIn());
			mCheckInItem.setCaption(commaNumber);
			// Check-in is enabled only with a network and a known distance greater than 0 and no
			// more than Common.CHECK_IN_DISTANCE_K.
			if (NetworkConnection.isNetworkAvailable(getApplicationContext()) && mCurrentNewsDto.getmDistance() > 0
					&& mCurrentNewsDto.getmDistance() <= Common.CHECK_IN_DISTANCE_K) {
				mCheckInItem.setImageResourceId(R.drawable.ic_checkin);
			} else {
				mCheckInItem.setImageResourceId(R.drawable.ic_checkin_disable);
			}
		} else {
			// Time left in seconds becomes minutes and seconds without zero padding, for example
			// 605 seconds shows "(10:5)".
			long minutes = remainCheckInTime / 60;
			long seconds = remainCheckInTime % 60;
			mCheckInItem.setCaption("(" + Long.toString(minutes) + ":" + Long.toString(seconds) + ")");
			// The disabled icon is also what MenuItemSelectedEvent checks to block a check-in
			// during cooldown.
			mCheckInItem.setImageResourceId(R.drawable.ic_checkin_disable);
		}
		mCheckInItem.setId(MENU_ITEM_2);
		mMenuItems.add(mCheckInItem);

		mFavoritesItem.setCaption("");
		if (isFavorite()) {
			mFavoritesItem.setImageResourceId(R.drawable.ic_dlg_favorited);
		} else {
			mFavoritesItem.setImageResourceId(R.drawable.ic_dlg_unfavorited);
		}
		mFavoritesItem.setId(MENU_ITEM_3);
		mMenuItems.add(mFavoritesItem);

		mShareItem.setCaption("");
		mShareItem.setImageResourceId(R.drawable.ic_dlg_share);
		mShareItem.setId(MENU_ITEM_4);
		mMenuItems.add(mShareItem);

		String commaCommentNumber = mCommaFormatter.format(mCurrentNewsDto.getmCommentTotal());
		mCommentItem.setCaption("(" + commaCommentNumber + ")");
		mCommentItem.setImageResourceId(R.drawable.ic_dlg_comment);
		mCommentItem.setId(MENU_ITEM_5);
		mMenuItems.add(mCommentItem);

		// Items are pushed to the menu only while it is closed; any exception from setMenuItems is
		// ignored.
		if (!mMenu.isShowing()) {
			try {
				mMenu.setMenuItems(mMenuItems);
			} catch (Exception ex) {

			}

		}
	}

	/**
	 * Toggles the menu, anchored to the gallery view.
	 */
	private void doMenu() {
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			mMenu.show(findViewById(R.id.newsDetailGallery));
		}
	}

	private void showMenu() {
		// Does nothing before an item has been selected, because every menu caption is read from
		// mCurrentNewsDto.
		if (mDatabaseService != null && mCurrentNewsDto != null) {
			loadMenuItems();
			doMenu();
		}
	}

	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		try {
			switch (selection.getId()) {
			case MENU_ITEM_1:
				// Already blacklisted senders get no popup; nothing else happens for this item.
				if (!isBlackList()) {
					Popup blackListPopup = new Popup(NewsDetailScreen.this, Common.POPUP_ADD_TO_BLACKLIST);
					blackListPopup.setmPopupListener(new OnPopupItemSelectedListener() {

						public void PopupItemSelectedEvent(String aItem) {
							// The plain OK choice removes only this item from favorites and calls
							// addBlacklist with mode 1.
							if (aItem == getApplicationContext().getString(R.string.OK)) {

								mGaTracker.sendEvent(mCurrentNewsDto, "Add to Blacklist", 0L);

								if (isFavorite()) {
									mDatabaseService.updateNewsFavoriteIndex(mCurrentNewsDto.getmIdNews(), 0);
								}
								Common.addBlacklist(mDatabaseService, mCurrentNewsDto, 1);
								finish();
							} else if (aItem == getApplicationContext().getString(R.string.OKandChecked)) {

								mGaTracker.sendEvent(mCurrentNewsDto, "Add to Blacklist", 0L);

								if (isFavorite()) {
									removeAllFavorite();
								}
								Common.addBlacklist(mDatabaseService, mCurrentNewsDto, 2);
								finish();
							}
						}
					});
					blackListPopup.showPopup();
				}

				break;
			case MENU_ITEM_2:
				// The icon set in loadMenuItems decides whether check-in is allowed; the popup's
				// comment is passed to CheckInAsynctask.
				if (selection.getImageResourceId() != R.drawable.ic_checkin_disable) {
					Popup checkIn = new Popup(NewsDetailScreen.this, Common.POPUP_CHECK_IN_K);
					checkIn.setmPopupListener(new OnPopupItemSelectedListener() {

						public void PopupItemSelectedEvent(String aComment) {
							new CheckInAsynctask(aComment).execute();
						}
					});
					checkIn.showPopup();
				}
				break;

			case MENU_ITEM_3:
				// A favorite index of 0 means not a favorite; removing it marks the favorites
				// screen for reload.
				if (isFavorite()) {
					mDatabaseService.updateNewsFavoriteIndex(mCurrentNewsDto.getmIdNews(), 0);
					Toast.makeText(getApplicationContext(), getString(R.string.remove_favorites), Toast.LENGTH_SHORT).show();

					DatabaseService.setFlagFavoriteScreenDataChanged(true);
				} else {

					mGaTracker.sendEvent(mCurrentNewsDto, "Favorites", 0L);

					// Favoriting from the unreliable category also clears the unreliable flag,
					// saves the item and closes the screen.
					if (mCategoryList.equals(getString(R.string.CATEGORY_UNRELIABLE_ID))) {
						mCurrentNewsDto.setmIsUnreliable(false);
						mDatabaseService.updateNews(mCurrentNewsDto);
						mDatabaseService.updateNewsFavoriteIndex(mCurrentNewsDto.getmIdNews(), 1);
						finish();
					} else {
						mDatabaseService.updateNewsFavoriteIndex(mCurrentNewsDto.getmIdNews(), 1);
						Toast.makeText(getApplicationContext(), getString(R.string.add_favorites), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case MENU_ITEM_4:

				// Sharing first renders the selected item to a file in ReportAsynctask, then posts
				// it.
				mGaTracker.sendEvent(mCurrentNewsDto, "Shared", 0L);

				ReportAsynctask rpa = new ReportAsynctask();
				rpa.execute();
				break;

			case MENU_ITEM_5:
				// Comment
				Intent intent = new Intent(getApplicationContext(), CommentScreen.class);
				// Opened for a result so onActivityResult can refresh the comment count.
				intent.putExtra("ID_NEWS_KEY", mCurrentNewsDto.getmIdNews());
				startActivityForResult(intent, Common.FROM_INFO_TO_COMMENT_ACTIVITY_K);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the sender's status is 1 or 3; any exception from the lookup counts as not
	 * blacklisted.
	 */
	private boolean isBlackList() {
		boolean result = false;

		try {
			// Check status of news
			int status = mDatabaseService.getUserStatus(mCurrentNewsDto.getmMacAddress());
			if (status == 1 || status == 3) {
				result = true;
			}
		} catch (Exception ex) {
			result = false;
		}

		return result;
	}

	/**
	 * True for any non-zero favorite index; errors count as not a favorite.
	 */
	private boolean isFavorite() {
		boolean result = false;
		try {
			if (mDatabaseService.checkFavoriteIndex(mCurrentNewsDto.getmIdNews()) != 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	private void removeAllFavorite() {
		// Clears the favorite index on every item from the same sender that the database returns,
		// then on the current item itself.
		ArrayList<NewsDto> mNewsList = mDatabaseService.getNewsListSortByMacAddress(mCurrentNewsDto.getmMacAddress(), mCurrentNewsDto.getmIdNews());
		for (NewsDto dto : mNewsList) {
			mDatabaseService.updateNewsFavoriteIndex(dto.getmIdNews(), 0);
		}

		mDatabaseService.updateNewsFavoriteIndex(mCurrentNewsDto.getmIdNews(), 0);
	}

	/**
	 * Reads the item fresh from the database and counts its stored comments; returns 0 without a
	 * service or a current item.
	 */
	private int getNumberComment() {
		int numOfComment = 0;
		if (mDatabaseService != null && mCurrentNewsDto != null) {
			numOfComment = mDatabaseService.getNews(mCurrentNewsDto.getmIdNews()).getmArrayListComment().size();
		}
		return numOfComment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case Common.FROM_INFO_TO_COMMENT_ACTIVITY_K:
			if (resultCode == RESULT_OK) {
				// The comment screen's count is used when present; otherwise the current total is
				// kept.
				mCurrentNewsDto.setmCommentTotal(data.getIntExtra(Common.COMMENT_NUMBER_K, mCurrentNewsDto.getmCommentTotal()));
			}
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Show menu when click phone's menu button
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the menu and the back key runs onBackPressed; false is returned
			// for every key.
			showMenu();
		}

		// Check to on back pressed when click phone's back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}

		return false;
	}

	/**
	 * Sends a check-in with the user's comment, then updates the item's counts, points and next
	 * allowed time from the server reply.
	 */
	public class CheckInAsynctask extends AsyncTask<Void, Void, Integer> {

		private String mComment;

		public CheckInAsynctask(String aComment) {
			this.mComment = aComment;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			// The reward starts at the next-time value and stays there unless the reply shows this
			// was a first check-in.
			String userName = Common.getUsername(getApplicationContext());
			Integer rewardPoint = Common.CHECK_IN_REWARD_POINT_NEXT_TIME_K;	// Default score
			CheckInDto checkinDto = new CheckInDto();
			checkinDto.setmIDNews(mCurrentNewsDto.getmIdNews());
			checkinDto.setmMacAddress(Common.getMacAddress(getApplicationContext()));
			checkinDto.setmUserName(userName);
			checkinDto.setmComment(mComment);

			// Check-in news
			CheckInDto resultDto = NetworkConnection.insertCheckIn(checkinDto);

			// A null reply means the check-in failed; 0 is returned and onPostExecute shows the
			// failure toast.
			if (resultDto != null) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The count is saved before being replaced by the server count so a first check-in
				// by this user can be detected.
				int checkInCounter = mCurrentNewsDto.getmCheckIn();

				mCurrentNewsDto.setmCheckIn(resultDto.getmCheckInNumber());
				mCurrentNewsDto.setmCommentTotal(resultDto.getmCommentNumber());

				// A server count of 1 means the first check-in of anyone; otherwise a previous
				// local count of 0 means the first by this user.
				if (resultDto.getmCheckInNumber() == 1) {
					rewardPoint = Common.CHECK_IN_REWARD_POINT_FIRST_PERSON_K;
				} else if (checkInCounter == 0) {
					rewardPoint = Common.CHECK_IN_REWARD_POINT_FIRST_TIME_K;
				}

				// The reward is taken off the item's point pool, floored at 0, for example 10
				// points and a reward of 6 leaves 4; with no points the reward falls back to the
				// next-time value.
				if (mCurrentNewsDto.getmUserPoint() > 0) {
					int userPoint = mCurrentNewsDto.getmUserPoint();
					if (userPoint > rewardPoint) {
						userPoint = userPoint - rewardPoint;
					} else {
						userPoint = 0;
					}
					mCurrentNewsDto.setmUserPoint(userPoint);
				} else {
					rewardPoint = Common.CHECK_IN_REWARD_POINT_NEXT_TIME_K;
				}

				// Next check-in is allowed 15 minutes later
				Calendar cal = Calendar.getInstance();
				// The stored date uses the same pattern that calculateRemainTime parses to compute
				// the cooldown.
				cal.setTime(new Date());
				cal.add(Calendar.MINUTE, Common.CHECK_IN_RESET_TIME_K);
				Date nextCheckInDate = cal.getTime();
				mCurrentNewsDto.setmCheckInDate(format.format(nextCheckInDate));

				// Counts, points and the next check-in time are saved together.
				mDatabaseService.updateNews(mCurrentNewsDto);
			} else {
				rewardPoint = 0;
			}
			return rewardPoint;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The shared dialog is closed first; results are ignored if the task was cancelled.
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (!isCancelled()) {
				if (result > 0) {
					mNewsDetailAdapter.setUpdateFlag();
					mNewsDetailAdapter.notifyDataSetChanged();

					// A result of 6 or 3 chooses a different ending string for the points message;
					// any other positive value shows the plain success text.
					if (result == 6) {
						StringBuffer toastStr = new StringBuffer(getString(R.string.CHECK_IN_GET_POINT_1)).append(" ").append(Integer.toString(result)).append(" ")
								.append(getString(R.string.CHECK_IN_GET_POINT_2));
						Toast.makeText(getApplicationContext(), toastStr, Toast.LENGTH_SHORT).show();
					} else if (result == 3) {
						StringBuffer toastStr = new StringBuffer(getString(R.string.CHECK_IN_GET_POINT_1)).append(" ").append(Integer.toString(result)).append(" ")
								.append(getString(R.string.CHECK_IN_GET_POINT_3));
						Toast.makeText(getApplicationContext(), toastStr, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.CHECK_IN_SUCCESS), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.CHECK_IN_FAIL), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog cancels the task and closes the screen.
			super.onPreExecute();
			DialogInterface.OnCancelListener dialogInterface = new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					CheckInAsynctask.this.cancel(true);
					finish();
				}
			};
			mProgressDialog = ProgressDialog.show(NewsDetailScreen.this, "", getApplicationContext().getString(R.string.Loading), true, true, dialogInterface);
		}

	}

	/**
	 * Prepares an image of the selected item in the background and then passes it to
	 * Common.shareFacebook.
	 */
	public class ReportAsynctask extends AsyncTask<Void, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> listOfAttachment = new ArrayList<String>();
			// The gallery's selected position picks which item view the adapter renders to a file
			// path.
			int curPos = mNewsDetailGallery.getSelectedItemPosition();
			String path = mNewsDetailAdapter.getBitmapFromView(curPos);
			listOfAttachment.add(path);

			return listOfAttachment;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (!isCancelled()) {
				try {
					// The first and only entry in the result is the rendered image path.
					Common.shareFacebook(NewsDetailScreen.this, mCurrentNewsDto, result.get(0));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogInterface.OnCancelListener dialogInterface = new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					ReportAsynctask.this.cancel(true);
					finish();
				}
			};
			mProgressDialog = ProgressDialog.show(NewsDetailScreen.this, "", getApplicationContext().getString(R.string.Loading), true, true, dialogInterface);
		}

	}

	/**
	 * Builds the list of locations for the current item, from the database cache or the network,
	 * plus one point from its media.
	 */
	public class ViewMapAsynctask extends AsyncTask<Void, Void, ArrayList<BranchDto>> {

		@Override
		protected ArrayList<BranchDto> doInBackground(Void... arg0) {
			// The single media location entry is reused for at most one item since the loop stops
			// at the first match.
			ArrayList<BranchDto> branchList = null;
			BranchDto dto = new BranchDto();
			String idNews = mCurrentNewsDto.getmIdNews();
			boolean isBranchExist = mDatabaseService.checkExistedBranch(idNews);

			// Get branch list (locations)
			if (isBranchExist) {
				// Branches are fetched from the network only when none are stored; a fetched list
				// is then stored for next time.
				branchList = mDatabaseService.getBranch(idNews);
			} else {
				branchList = NetworkConnection.getBranchList(idNews);
				if (branchList != null) {
					mDatabaseService.insertBranch(branchList, idNews);
				} else {
					// A failed fetch yields an empty list so media coordinates can still be added.
					branchList = new ArrayList<BranchDto>();
				}
			}

			// Add the location of the first media with coordinates into the list
			for (MediaDto mediadto : mCurrentNewsDto.getmArrayListMedia()) {
				// The first media with a non-zero latitude supplies the point; its name and logo
				// come from the merchant profile, else from user info.
				if (mediadto.getmLatitude() != 0) {
					MerchantDto merDto = mDatabaseService.getProfile(mCurrentNewsDto.getmMacAddress());
					if (merDto != null) {
						dto.setmBranchName(merDto.getMerchantName());
						dto.setmLogoPath(merDto.getMerchantLogo());
						dto.setmPhone(merDto.getMerchantPhone());
						dto.setmAddress(merDto.getMerchantAddr());
					} else {
						UserDto userDto = mDatabaseService.getUserInfo(mCurrentNewsDto.getmMacAddress());
						if (userDto != null) {
							dto.setmBranchName(userDto.getMerchantName());
							dto.setmLogoPath(userDto.getMerchantLogo());
						}
					}

					dto.setmLatitude(mediadto.getmLatitude());
					dto.setmLongitude(mediadto.getmLongitude());
					branchList.add(dto);
					break;
				}
			}

			return branchList;
		}

		@Override
		protected void onPostExecute(ArrayList<BranchDto> result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (!isCancelled()) {
				// An empty list means no location is known, so the no-GPS toast is shown; the
				// Direction event is logged either way.
				if (result != null && result.size() > 0) {
					callMapActivity(result, mCurrentNewsDto.getmMacAddress());
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.NO_GPS), Toast.LENGTH_SHORT).show();
				}

				mGaTracker.sendEvent(mCurrentNewsDto, "Direction", 0L);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogInterface.OnCancelListener dialogInterface = new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					ViewMapAsynctask.this.cancel(true);
					finish();
				}
			};
			mProgressDialog = ProgressDialog.show(NewsDetailScreen.this, "", getApplicationContext().getString(R.string.Loading), true, true, dialogInterface);
		}

	}

	/**
	 * Turns the branch list into parallel arrays for the map screen, one entry per branch in list
	 * order.
	 */
	private void callMapActivity(ArrayList<BranchDto> aBranchList, String aMacAddress) {
		Intent intent = new Intent();
		intent.setClass(this, MapScreen.class);

		int i = 0;
		int size = aBranchList.size();
		// The logo of the last entry, which is the media point when one was added, is used for
		// every marker.
		String logoPath = aBranchList.get(size - 1).getmLogoPath();

		String[] tittles = new String[size];
		double[] latitudes = new double[size];
		double[] longitudes = new double[size];
		String[] imgArr = new String[size];
		String[] macAddress = new String[size];

		// Titles join the name, address and phone on separate lines, for example name, then
		// address, then "Tel: " and the number; null parts are left out.
		for (BranchDto dto : aBranchList) {
			String tittle = "";
			if (dto.getmBranchName() != null) {
				tittle = dto.getmBranchName();
			}

			if (dto.getmAddress() != null) {
				tittle = new StringBuilder(tittle).append("\n").append(dto.getmAddress()).toString();
			}

			if (dto.getmPhone() != null) {
				tittle = new StringBuilder(tittle).append("\nTel: ").append(dto.getmPhone()).toString();
			}

			tittles[i] = tittle;
			latitudes[i] = dto.getmLatitude();
			longitudes[i] = dto.getmLongitude();
			imgArr[i] = logoPath;
			macAddress[i] = aMacAddress;
			i++;
		}

		intent.putExtra("LATITUDE_KEY", latitudes);
		intent.putExtra("LONGTITUDE_KEY", longitudes);
		intent.putExtra("TITLE_NEWS_KEY", tittles);
		intent.putExtra("IMAGE_BALLON_NEWS_KEY", imgArr);
		intent.putExtra("MAC_ADDRESS_KEY", macAddress);
		intent.putExtra("CATEGORY_NAME_KEY", Common.getAbsoluteCategoryName(mCurrentNewsDto.getmCategory(), getApplicationContext()));
		startActivity(intent);
	}

	/**
	 * Maps a daily item at the first media coordinate with a non-zero latitude, titled with the
	 * news title.
	 */
	private void callMapActivity() {
		// Open MapScreen
		Intent intent = new Intent(getApplicationContext(), MapScreen.class);
		double[] latitudes = new double[1];
		double[] longitudes = new double[1];
		String[] titles = new String[1];
		titles[0] = mCurrentNewsDto.getmTitle();
		intent.putExtra("TITLE_NEWS_KEY", titles);

		for (MediaDto dto : mCurrentNewsDto.getmArrayListMedia()) {
			if (dto.getmLatitude() != 0) {
				latitudes[0] = dto.getmLatitude();
				longitudes[0] = dto.getmLongitude();
				break;
			}
		}

		// A latitude still at 0 means no media had coordinates, so the no-GPS toast is shown
		// instead.
		if (latitudes[0] != 0) {
			intent.putExtra("LATITUDE_KEY", latitudes);
			
			intent.putExtra("LONGTITUDE_KEY", longitudes);
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.NO_GPS), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns the seconds left until the stored next check-in time, or 0 when the value is empty,
	 * unparseable or already passed.
	 */
	private long calculateRemainTime(String aCheckedInDate) {
		long result = 0;
		if(aCheckedInDate != null && !aCheckedInDate.equals("")) {
			Calendar currentCalendar = Calendar.getInstance();
			Date currentDate = currentCalendar.getTime();
			Date checkedInDate = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			try {
				checkedInDate = df.parse(aCheckedInDate);
			} catch (ParseException e) {				
				return result;
			}

			// Only a time still in the future gives a positive difference; a time now or past
			// leaves 0.
			if(!currentDate.after(checkedInDate)) {
				result = (checkedInDate.getTime() - currentDate.getTime()) / 1000;
			}
			
			// Remaining time above 15 minutes is ignored
			if(result > 900) {
				result = 0;
			}
		}
		
		return result;
	}
	
}
