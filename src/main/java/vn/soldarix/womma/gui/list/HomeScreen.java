/*
 * Shows the news list for one category at a time. The list is loaded on a worker thread through
 * Common.getNewsList into the static listNews, and the same list object is handed to the row
 * adapter. Choosing a category, sorting, receiving a broadcast, resuming and leaving delete mode
 * all go through setListView. That method compares the stored mTotalOfNews with the database count
 * to decide between redrawing the rows and starting a new load. A long press opens one of eight
 * QuickAction menus, chosen by category, ownership, favourite state and the sender's white/black
 * list status, and its handlers act on the row index kept in currPost. The title bar buttons
 * belong to the tab bar activity's window: their listeners are attached in onResume and removed in
 * onDestroy.
 */
package vn.soldarix.womma.gui.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.soldarix.womma.common.BranchComparator;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GaTracker;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.NewsComparator;
import vn.soldarix.womma.common.ShakeEventListener;
import vn.soldarix.womma.gui.detail.EditNewsScreen;
import vn.soldarix.womma.gui.detail.map.MapScreen;
import vn.soldarix.womma.gui.detail.newsdetail.NewsDetailScreen;
import vn.soldarix.womma.gui.setting.Popup;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.BranchDto;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.NewsDto;

public class HomeScreen extends Activity implements OnClickListener {
	/**
	 * Filled in place by onPostExecute with clear and addAll, so the adapter built in onCreate
	 * keeps pointing at the same instance. onDestroy empties it and sets it to null.
	 */
	public static List<NewsDto> listNews = null;
	/**
	 * Created in onPreExecute, and dismissed in onPostExecute or in onDestroy.
	 */
	public ProgressDialog				mProgressDialog;

	private Display						mDisplay;
	private boolean						mFlagDelete;
	/**
	 * Stays true until the category strip first draws position 0, which is then marked selected
	 * once.
	 */
	private boolean						mFlagAllFirst;
	/**
	 * Index into mArrCategoryName, sortList and mArrRateNews. By the array order, 0 is all, 1 to 6
	 * are news categories, 7 is unreliable and 8 is draft.
	 */
	private int mCategorySelected;

	private String[] 					mArrCategoryName = null;
	/**
	 * Holds one saved sort order per category index, so its nine slots line up with
	 * mArrCategoryName. The sort popup writes the slot of the current category, and selecting a
	 * category reads it back.
	 */
	private Integer[]					sortList		= { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	private int							mOrderBySelected;
	private RelativeLayout 				mTitleBarLayout;
	private TextView 					mTitle;
	/**
	 * Per-category text shown under each name in the horizontal strip, refreshed through
	 * Common.getRateNewsCategory after loads and deletes.
	 */
	private String[] mArrRateNews = new String[9];
	private ListView 					mListView;
	private ImageButton 				mMapButton, mAddButton, mSortButton, mMinusButton, mDoneButton;
	private NewsArrayAdapter 			adapter	= null;
	private String 						categoryName	= "";
	
	/**
	 * Only one of these is shown per long press. The choice is made in the long-click listener,
	 * and setListView dismisses all of them when asked to.
	 */
	private QuickAction	mQuickActionAll, actionWhiteNotBlack,
						actionNotWhiteBlack, actionWhiteBlack, quickActDelete, quickActUnreliable, 
						quickActFavoriteIsWhite, quickActFavoriteNoWhite;

	private BroadcastReceiver mBackgroundServiceNotification = null;
	/**
	 * The load that is running or last started. A new setListView load and onDestroy both cancel
	 * it.
	 */
	private BackgoundAsynctask mBg = null;

	/**
	 * Database count recorded when the last load was started. It is set to -1 after a news item is
	 * added, so the next setListView comparison fails and a reload runs.
	 */
	public int mTotalOfNews = 0;
	/**
	 * Position of the last tapped or long-pressed row. The QuickAction handlers read listNews at
	 * this index.
	 */
	private int					currPost;

	private Intent mUiIntent;
	private TextView noNews;
	private TextView mCategoryName;
    private DatabaseService mDatabaseService = null;

	private PopupWindow.OnDismissListener mDisListener;
	// Add listener for sensor manager
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	private BroadcastReceiver mBackgroundVoucherNotification = null;
	private BroadcastReceiver mBackgroundWiFiNotification = null;
	private GoogleAnalytics				mGaInstance;
	private GaTracker					mGaTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched first because GaTracker below and every list-status check use it.
		mDatabaseService = ((GlobalInformation) getApplicationContext()).getmDatabaseService();
		
		// Init Google Analytics
		GAServiceManager.getInstance().setDispatchPeriod(60);
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = new GaTracker(getApplicationContext(), mGaInstance, mDatabaseService);
		mOrderBySelected = Common.ORDER_BY_VOUCHER;
		categoryName = getString(R.string.CATEGORY_ALL_ID);

		mArrCategoryName = new String[] { getString(R.string.CATEGORY_ALL_ID), getString(R.string.CATEGORY_RESTAURANT_ID),
										  getString(R.string.CATEGORY_ENTERTAINMENT_ID), getString(R.string.CATEGORY_SHOPPING_ID),
										  getString(R.string.CATEGORY_HOUSING_ID), getString(R.string.CATEGORY_SERVICES_ID),
										  getString(R.string.CATEGORY_DAILY_ID), getString(R.string.CATEGORY_UNRELIABLE_ID),
										  getString(R.string.CATEGORY_DRAFT_ID)};

		mDisplay = getWindowManager().getDefaultDisplay();
		// Window features have to be requested before setContentView, which is why this comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		mFlagDelete = false;
		mFlagAllFirst = true;
		mCategorySelected = 0;
		// Created before the adapter at the bottom of onCreate so that both share this instance.
		listNews = new ArrayList<NewsDto>();
		// The custom title is set on the tab bar activity's window, so every title bar button
		// below is looked up there and not in this activity's layout.
		TabBarActivity.mMainTabBarActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		this.setContentView(R.layout.home_screen);

		mListView = (ListView) this.findViewById(R.id.list_view_news);
		mListView.setFocusableInTouchMode(false);
		noNews = (TextView) findViewById(R.id.noNews_home);
		final HorizontialListView mHorizontalListView = (HorizontialListView) findViewById(R.id.horizontal_listview);

		// mAdapter is a field initializer, so it already exists when onCreate runs.
		mHorizontalListView.setAdapter(mAdapter);
		mHorizontalListView.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The selected position picks the category. categoryName is later passed to the
				// detail screen, the map and the editor.
				mCategorySelected = arg2;
				categoryName = mArrCategoryName[arg2];

				// Clears the selection on every visible strip item, so that only the tapped one is
				// marked below.
				for(int i = 0; i < arg0.getChildCount(); i++)
				{
					View vSet = arg0.getChildAt(i);
					vSet.setSelected(false);
				}
				
				// Restores this category's saved order and the matching sort icon, using the same
				// order-to-icon mapping as the sort popup handler.
				mOrderBySelected = sortList[mCategorySelected];
				ImageButton mSortButton = (ImageButton) TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnSort);
				
				if (mOrderBySelected == Common.ORDER_BY_NEWCOME) {
					mSortButton.setImageResource(R.drawable.ic_stat_newest);
				}
				else if (mOrderBySelected == Common.ORDER_BY_NEWEST) {
					mSortButton.setImageResource(R.drawable.ic_stat_kind);
				}
				else if (mOrderBySelected == Common.ORDER_BY_VOUCHER) {
					mSortButton.setImageResource(R.drawable.ic_stat_newcome);
				}
				
				arg1.setSelected(true);
				mFlagDelete = false;
				// Forced, because the category changed even when the count happens to match.
				setListView(true, false);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		mArrRateNews = Common.getRateNewsCategory(mArrRateNews, this);
		// The same four item objects are passed to every createAction call, and each call sets
		// their title and icon again before adding them.
		final ActionItem delItem = new ActionItem();
		final ActionItem shareItem = new ActionItem();
		final ActionItem whilelistItem = new ActionItem();
		final ActionItem blacklistItem = new ActionItem();

		//**********Create quick action**************	
		mQuickActionAll = new QuickAction(this);
		// The two booleans pick the icons: isBlack picks the blacklist-add icon and isWhite the
		// whitelist-add icon. For example, actionWhiteNotBlack is built with isBlack false and
		// isWhite true.
		createAction(mQuickActionAll, delItem, shareItem, whilelistItem, blacklistItem, true, true, false);
		actionWhiteNotBlack = new QuickAction(this);
		createAction(actionWhiteNotBlack, delItem, shareItem, whilelistItem, blacklistItem, false, true, false);
		actionNotWhiteBlack = new QuickAction(this);
		createAction(actionNotWhiteBlack, delItem, shareItem, whilelistItem, blacklistItem, true, false, false);
		actionWhiteBlack = new QuickAction(this);
		createAction(actionWhiteBlack, delItem, shareItem, whilelistItem, blacklistItem, false, false, false);
		quickActDelete = new QuickAction(this);
		// quickActDelete holds only the delete item and quickActUnreliable holds delete and share.
		// The two favourite menus leave out the blacklist item.
		createAction(quickActDelete, delItem, null, null, null, true, true, false);
		quickActUnreliable = new QuickAction(this);
		createAction(quickActUnreliable, delItem, shareItem, null, null, true, true, false);
		quickActFavoriteIsWhite = new QuickAction(this);
		createAction(quickActFavoriteIsWhite, delItem, shareItem, whilelistItem, null, true, true, false);
		quickActFavoriteNoWhite = new QuickAction(this);
		createAction(quickActFavoriteNoWhite, delItem, shareItem, whilelistItem, null, false, false, false);
		
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Stored so the menu's click handler knows which row it acts on after the menu
				// closes.
				currPost = position;
				String macAddress = listNews.get(position).getmMacAddress();
				NewsDto dto = listNews.get(position);
				
				// Checks run in order: draft category, unreliable category, own news, favourite,
				// then list status. For example, a favourite from a whitelisted sender gets
				// quickActFavoriteIsWhite even if that sender is also blacklisted.
				if (mCategorySelected == 8) {
					quickActDelete.show(view);
				} else if (mCategorySelected == 7) {
					quickActUnreliable.show(view);
				} else if (Common.getMacAddress(getApplicationContext()).equalsIgnoreCase(dto.getmMacAddress())) {
					quickActUnreliable.show(view);
				} else if(isFavorite(listNews.get(position).getmIdNews())) {
					if(isWhiteList(macAddress)) {
						quickActFavoriteIsWhite.show(view);
					} else {
						quickActFavoriteNoWhite.show(view);
					}
				} else if(isWhiteList(macAddress) && isBlackList(macAddress)) {
					mQuickActionAll.show(view);
				} else if(isWhiteList(macAddress) && !isBlackList(macAddress)) {
					actionWhiteNotBlack.show(view);
				} else if(!isWhiteList(macAddress) && isBlackList(macAddress)) {
					actionNotWhiteBlack.show(view);
				} else {
					actionWhiteBlack.show(view);
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		
		mUiIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		adapter = new NewsArrayAdapter(this, R.layout.item_list, listNews, mFlagDelete, mDisplay, mArrRateNews, mAdapter, noNews);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A widget update with the UNREAD_NEWS_WIDGET extra is broadcast on every tap,
				// before the screen changes.
				Intent uiIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				uiIntent.putExtra(getString(R.string.UNREAD_NEWS_WIDGET), "lastConnect");
				sendBroadcast(uiIntent);
				currPost = position;
				NewsDto dto = listNews.get(position);
				// Drafts reopen in the editor, which needs location providers enabled; otherwise
				// the settings prompt is shown. Other news opens the detail screen with its row
				// position.
				if (dto.ismIsDraft()) {
					if (Common.isLocationProvidersAllowed(getContentResolver())) {
						editDraftNews(Common.getAbsoluteCategoryName(dto.getmCategory(), getApplicationContext()), dto.getmIdNews());
					} else {
						checkLocationService();
					}
				} else {
					Intent i = new Intent(getApplicationContext(), NewsDetailScreen.class);
					i.putExtra("POSITION_NEWS_KEY", position);
					i.putExtra("CATEGORY_NAME_KEY", categoryName);
					// onActivityResult has no case for this request code, so coming back only runs
					// the setListView check that onResume does.
					startActivityForResult(i, Common.BACK_FROM_NEWSDETAIL_ACTIVITY_K);
				}	
			}
		});
		
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change turns off the row animation that a shake turns on.
				adapter.setmAnimationFlg(false);
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		mTitleBarLayout = (RelativeLayout) TabBarActivity.mMainTabBarActivity.findViewById(R.id.title_bar_layout);
		mTitle = (TextView) TabBarActivity.mMainTabBarActivity.findViewById(R.id.id_ctb_title);
		
		// Sort Button
		mSortButton = (ImageButton) TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnSort);
		mSortButtonView = new OnClickListener() {
			public void onClick(View v) {
				// Kept disabled while the popup is open. It is enabled again either by a choice in
				// the popup or by cancelling it.
				mSortButton.setEnabled(false);
				
				Popup popup = null;
				// The popup key matches the current order, so the popup can show which order is
				// active.
				if (mOrderBySelected == Common.ORDER_BY_NEWCOME) {
					popup = new Popup(HomeScreen.this, Common.POPUP_SORT_BY_NEWCOME_K);

				}
				if (mOrderBySelected == Common.ORDER_BY_NEWEST) {
					popup = new Popup(HomeScreen.this, Common.POPUP_SORT_BY_NEWEST_K);
				}
				if (mOrderBySelected == Common.ORDER_BY_VOUCHER) {
					popup = new Popup(HomeScreen.this, Common.POPUP_SORT_BY_VOUCHER_K);
				}
				
				popup.setmPopupListener(new OnPopupItemSelectedListener() {
					public void PopupItemSelectedEvent(String aItem) {
						// Each choice stores the order for the current category in sortList and
						// forces a reload with it.
						if (aItem.equals(getResources().getString(R.string.sort_popup_item_newcome))) {
							mSortButton.setImageResource(R.drawable.ic_stat_newest);
							mOrderBySelected = Common.ORDER_BY_NEWCOME;
							sortList[mCategorySelected] = Common.ORDER_BY_NEWCOME;
							mFlagDelete = false;
							setListView(true, false);
						} else if (aItem.equals(getResources().getString(R.string.sort_popup_item_newest))) {
							mSortButton.setImageResource(R.drawable.ic_stat_kind);
							mOrderBySelected = Common.ORDER_BY_NEWEST;
							sortList[mCategorySelected] = Common.ORDER_BY_NEWEST;
							mFlagDelete = false;
							setListView(true, false);
						}
						else if (aItem.equals(getResources().getString(R.string.sort_popup_item_voucher))) {
							mSortButton.setImageResource(R.drawable.ic_stat_newcome);
							mOrderBySelected = Common.ORDER_BY_VOUCHER;
							sortList[mCategorySelected] = Common.ORDER_BY_VOUCHER;
							mFlagDelete = false;
							setListView(true, false);
						}
						mSortButton.setEnabled(true);
					}

				});
				popup.showPopup();
				popup.getmAlertDialog().setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mSortButton.setEnabled(true);
					}
				});
			}
		};

		//Map Button
		mMapButton = (ImageButton) TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnMap);
		mMapButtonView = new OnClickListener() {
			public void onClick(View v) {
				callMapActivity();
			}
		};
		
		// Add Button
		mAddButton = (ImageButton) TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnAdd);
		mAddButtonView = new OnClickListener() {
			public void onClick(View v) {
				// checkMaximumNews shows its own dialog when the limit is reached, so nothing else
				// happens in that case.
				if (!checkMaximumNews()) {
					if (Common.isLocationProvidersAllowed(getContentResolver())) {
						addAdvNewsItem(categoryName);
					} 
					else {
						checkLocationService();
					}
				}
			}
		};
		
		// Done Button
		mDoneButton = (ImageButton) TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnDone);
		mDoneButtonView = new OnClickListener() {
			public void onClick(View v) {
				mFlagDelete = false;
				// The count is refreshed before setListView, so the comparison there matches. For
				// example, with 5 stored and 5 in the database the list is only redrawn, unless
				// the rate flag is set.
				mTotalOfNews = DatabaseService.getCountNewsList(mCategorySelected);
				setListView(false, true);
			}
		};
		
		// Minus Button
		mMinusButton = (ImageButton) TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnMinus);
		mMinusButtonView = new OnClickListener() {
			public void onClick(View v) {
				// If the count is unchanged, setListView only switches the buttons and the adapter
				// into delete mode. Otherwise the new load also carries the delete flag.
				mFlagDelete = true;
				setListView(false, true);
			}
		};
		
		// Init OnDismissListener for PopupMenu
		mDisListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {}
		};
		// Starts from an empty state: the no-news text and the add button, until the first load
		// finishes.
		displayButton(0, mCategorySelected);
		
		// Init Sensor Manager
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// Registered in onResume and removed in onPause. A shake re-sorts the rows in memory with
		// NewsComparator and turns on the row animation.
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			@Override
			public void onShake() {
				if (listNews != null && listNews.size() > 0) {
					Collections.sort(listNews, new NewsComparator());
					adapter.setmAnimationFlg(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (Common.isLocationProvidersAllowed(getContentResolver())) {
			// Any item id not matched here falls through to the daily category.
			if (item.getItemId() == R.id.menu_restaurant) {
				return addAdvNewsItem(getString(R.string.CATEGORY_RESTAURANT_ID));

			} else if (item.getItemId() == R.id.menu_entertainment) {
				return addAdvNewsItem(getString(R.string.CATEGORY_ENTERTAINMENT_ID));
			} else if (item.getItemId() == R.id.menu_shopping) {
				return addAdvNewsItem(getString(R.string.CATEGORY_SHOPPING_ID));
			} else if (item.getItemId() == R.id.menu_housing) {
				return addAdvNewsItem(getString(R.string.CATEGORY_HOUSING_ID));
			} else if (item.getItemId() == R.id.menu_services) {
				return addAdvNewsItem(getString(R.string.CATEGORY_SERVICES_ID));
			}
			return addAdvNewsItem(getString(R.string.CATEGORY_DAILY_ID));
		} 
		else {
			// Only the literal "Setting" choice opens the location settings; its result comes back
			// under FROM_HOME_TO_SETTING_ACTIVITY_K.
			Popup mPopup = new Popup(HomeScreen.this, Common.POPUP_LOCATION_SERVICE_SETTING_K);
			mPopup.setmPopupListener(new OnPopupItemSelectedListener() {
				public void PopupItemSelectedEvent(String aItem) {
					if ("Setting".equals(aItem)) {
						Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, Common.FROM_HOME_TO_SETTING_ACTIVITY_K);
					}
				}
			});
			mPopup.showPopup();
		}
		return true;	
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Always returns false. The editor's result arrives in onActivityResult under REQ_HOME_ADV.
	 */
	private boolean addAdvNewsItem(String aTitle) {
		Intent intent = new Intent(getApplicationContext(), EditNewsScreen.class);
		String value = getString(R.string.CATEGORY_DAILY_ID);
		// A title that names no news category (All) opens the daily editor.
		if (Common.getCategoryId(aTitle, getApplicationContext()) != null) {
			value = aTitle;
		}
		intent.putExtra("titleName", value);
		startActivityForResult(intent, Common.REQ_HOME_ADV);
		return false;	
	}
	
	/**
	 * Opens the same editor as addAdvNewsItem, but passes the draft's id so the existing news item
	 * is edited; the category name is passed as it stands.
	 */
	private boolean editDraftNews(String aTitle, String idNews) {
		Intent intent = new Intent(getApplicationContext(), EditNewsScreen.class);
		intent.putExtra("titleName", aTitle);
		intent.putExtra("idNews", idNews);
		startActivityForResult(intent, Common.REQ_HOME_ADV);
		return false;	
	}
	
	/**
	 * Refreshes the widget, then either redraws the current rows or starts a new load. For
	 * example, with mTotalOfNews at 5, a database count of 5, no force and no rate change, only
	 * the adapter is notified. A count of 6 cancels any running load and starts a new one. In
	 * delete mode only the Done button is left visible.
	 */
	private void setListView(boolean aForceToReload, boolean aQuickActionFlg) {
		mUiIntent.putExtra(getString(R.string.UNREAD_NEWS_WIDGET), "lastConnect");
		sendBroadcast(mUiIntent);

		int totalNews = DatabaseService.getCountNewsList(mCategorySelected);
		boolean rateHasChanged = DatabaseService.isFlagHomeScreenDataChanged();
		// The flag is cleared right after it is read, so each rate change causes at most one
		// reload.
		DatabaseService.setFlagHomeScreenDataChanged(false);
		
		// Reload the list only when the news count or rates changed, or a reload is forced
		if (((mTotalOfNews == totalNews) && !((aForceToReload) || (rateHasChanged)))) {
				// The button layout below is also set in the reload branch. Delete mode hides
				// everything except Done.
				if (mFlagDelete) {
				Common.setInvisibleButtonStatusBar();
				Common.setVisibleButtonStatusView(false, R.id.id_ctbAdd, R.id.btnAdd);
				Common.setVisibleButtonStatusView(false, R.id.id_ctbMinus, R.id.btnMinus);
				Common.setVisibleButtonStatusView(true, R.id.id_ctbDone, R.id.btnDone);

			} else {
				// In normal mode the buttons depend on the count and the category; see
				// displayButton.
				displayButton(mTotalOfNews, mCategorySelected);
			}
			adapter.setmAnimationFlg(false);
			adapter.setmFlgDelete(mFlagDelete);
			adapter.notifyDataSetChanged();
		} else {
			if (mBg != null) {
				mBg.cancel(true);
				mBg = null;
			}
			
			// The category, order and delete flag are copied into the task now, so later changes
			// to the fields do not affect this load.
			mBg = new BackgoundAsynctask(mCategorySelected, mOrderBySelected,  mFlagDelete);
			mBg.execute();

			// mBg is kept, so a later setListView or onDestroy cancels this load before it reaches
			// onPostExecute.
			// The count is stored before the load finishes. A call that arrives in the meantime
			// sees no count change and only starts another load if forced or if the rate flag is
			// set.
			mTotalOfNews = totalNews;
			if (mFlagDelete) {
				Common.setInvisibleButtonStatusBar();
				Common.setVisibleButtonStatusView(false, R.id.id_ctbAdd, R.id.btnAdd);
				Common.setVisibleButtonStatusView(false, R.id.id_ctbMinus, R.id.btnMinus);
				Common.setVisibleButtonStatusView(true, R.id.id_ctbDone, R.id.btnDone);
			} else {
				displayButton(mTotalOfNews, mCategorySelected);
			}
		}
		
		// Category rates are recomputed and the strip redrawn on both branches.
		mArrRateNews = Common.getRateNewsCategory(mArrRateNews, this);
		mAdapter.notifyDataSetChanged();
		// With the dismiss flag set, createAction adds nothing and only closes each of the eight
		// menus.
		if (aQuickActionFlg) {
			createAction(mQuickActionAll, null, null, null, null, true, true, true);
			createAction(actionWhiteNotBlack, null, null, null, null, false, true, true);
			createAction(actionNotWhiteBlack, null, null, null, null, true, false, true);
			createAction(actionWhiteBlack, null, null, null, null, false, false, true);
			createAction(quickActDelete, null, null, null, null, true, true, true);
			createAction(quickActUnreliable, null, null, null, null, true, true, true);
			createAction(quickActFavoriteIsWhite, null, null, null, null, true, true, true);
			createAction(quickActFavoriteNoWhite, null, null, null, null, false, false, true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Receivers are unregistered and set to null here, so onResume creates and registers new
		// ones.
		if (mBackgroundServiceNotification != null) {
			unregisterReceiver(mBackgroundServiceNotification);
			mBackgroundServiceNotification = null;
		}
		if (mBackgroundVoucherNotification != null) {
			unregisterReceiver(mBackgroundVoucherNotification);
			mBackgroundVoucherNotification = null;
		}
		if (mBackgroundWiFiNotification != null) {
			unregisterReceiver(mBackgroundWiFiNotification);
			mBackgroundWiFiNotification = null;
		}
		// Stops shake detection while the screen is not in front.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);			
		}
        System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both news receivers leave delete mode and run the count check, so new messages or
		// updated vouchers reload the list only when the count or the rates changed.
		if (mBackgroundServiceNotification == null) {
			mBackgroundServiceNotification = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					mFlagDelete = false;
					setListView(false, true);
				}
			};
		}
		registerReceiver(mBackgroundServiceNotification, new IntentFilter(
                Common.NOTIFICATION_HAS_NEW_MESSAGES));
		if (mBackgroundVoucherNotification == null) {
			mBackgroundVoucherNotification = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					mFlagDelete = false;
					setListView(false, true);
				}
			};
		}
		registerReceiver(mBackgroundVoucherNotification, new IntentFilter(
                Common.NOTIFICATION_HAS_UPDATE_VOUCHER));
		if (mBackgroundWiFiNotification == null) {
			// When the WiFi broadcast arrives, only the distances of the items already loaded are
			// recomputed; nothing is reloaded.
			mBackgroundWiFiNotification = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					calculateDistance();
				}
			};
		}
		registerReceiver(mBackgroundWiFiNotification, new IntentFilter(
                Common.NOTIFICATION_WIFI_ON));
		// Register Sensor Manager
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),		
				SensorManager.SENSOR_DELAY_UI);
		mTitleBarLayout.setVisibility(View.VISIBLE);
		int numOfiSpreader = BackgroundService.getmNumberOfiSpreader();

		// Appends the count when it is above zero. For example, 3 gives the home title followed by
		// " (3)".
		if(numOfiSpreader > 0){
			mTitle.setText(getString(R.string.HOME_TITLE)+ " (" + Integer.toString(numOfiSpreader) + ")");
		}
		else{
			mTitle.setText(getString(R.string.HOME_TITLE));
		}

		mTitle.setShadowLayer(2, 2, 2, getResources().getColor(R.color.Black));

		mFlagDelete = false;
		
		// Every resume runs the count check. Android delivers onActivityResult before onResume, so
		// a -1 set there forces a reload here.
		setListView(false, true);

		// Button listeners are attached on each resume because the buttons belong to the shared
		// tab bar window; onDestroy removes them.
		mMinusButton.setOnClickListener(mMinusButtonView);
		mAddButton.setOnClickListener(mAddButtonView);
		mSortButton.setOnClickListener(mSortButtonView);
		mDoneButton.setOnClickListener(mDoneButtonView);
		mMapButton.setOnClickListener(mMapButtonView);
		
		Common.pointForDrawLine = null;
	}
	
	/**
	 * Offers the location settings, which are opened only when the OK choice is made.
	 */
	private void checkLocationService() {
		Popup popup = new Popup(HomeScreen.this, Common.POPUP_LOCATION_SERVICE_SETTING_K);

		popup.setmPopupListener(new OnPopupItemSelectedListener() {
			public void PopupItemSelectedEvent(String aItem) {
				if(aItem.equals(getApplicationContext().getString(R.string.location_setting_OK))){
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 80);
				}
				//Do Nothing at Cancel case
			}
		});
		popup.showPopup();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// A successful save from the editor sets the count to -1, so the setListView run in
			// onResume reloads.
			case Common.REQ_HOME_ADV: {
				if (resultCode == Common.RES_ADV_HOME) {
					mTotalOfNews = -1;// Force to refresh
				}
				break;
			}
			case Common.FROM_HOME_TO_SETTING_ACTIVITY_K: {
				// If location is enabled on return from settings, the editor opens for the current
				// category.
				if (Common.isLocationProvidersAllowed(getContentResolver())) {
					addAdvNewsItem(categoryName);
				}
			}
		}
	}
	
	//********************Create Map********
	private void callMapActivity() {//Handle for map button click
		// Builds parallel arrays for the map. Index i moves forward once per news item, so items
		// without coordinates leave null or 0.0 at their index.
		Intent intent = new Intent();
		intent.setClass(this, MapScreen.class);
		boolean hasGPS = false;
		int size = listNews.size();
		String[] tittles = new String[size];
		double[] latitudes = new double[size];
		double[] longitudes = new double[size];
		String[] imgArr = new String[size];
		int i = 0;
		
		for (NewsDto dto : listNews) {
			// Within one item, the first media entry with coordinates wins. Coordinates stored in
			// the database are used first, then the image's EXIF GPS tags.
			if (dto.getmArrayListMedia().size() != 0) {
				for (MediaDto mediaDto : dto.getmArrayListMedia()) {
					// Check Latitude and Longitude of Media in DB first
					if (mediaDto.getmLatitude() != 0) {
						tittles[i] = dto.getmTitle();
						imgArr[i] = dto.getmArrayListMedia().get(0).getmMediaPath();
						latitudes[i] = mediaDto.getmLatitude();
						longitudes[i] = mediaDto.getmLongitude();
						hasGPS = true;
						break;
					}
					
					// Check and get Latitude and Longitude in media file (.jpeg, .png, ...) if not (= 0)
					ExifInterface exif = getGpsFromJPEG(mediaDto.getmMediaPath());
					// A null result means the file could not be read, so this media entry is
					// skipped.
					if (exif != null) {
						String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
						String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
						
						if ((longitude != null) && (latitude != null)) {
							tittles[i] = dto.getmTitle();
							imgArr[i] = dto.getmArrayListMedia().get(0).getmMediaPath();
							// The EXIF values are strings and are converted to degrees by
							// Common.convertToDegree. For example, with three items where only the
							// second has coordinates, the arrays have length 3 and index 1 is
							// filled.
							latitudes[i] = Common.convertToDegree(latitude).floatValue();
							longitudes[i] = Common.convertToDegree(longitude).floatValue();						
							hasGPS = true;
							break;
						}						
					}
				}
			}			
			i++;
		}

		// A single located item is enough to open the map. Otherwise the user only sees the toast.
		if (hasGPS) {
            intent.putExtra("LATITUDE_KEY", latitudes);
            intent.putExtra("LONGTITUDE_KEY", longitudes);
            intent.putExtra("TITLE_NEWS_KEY", tittles);
            intent.putExtra("IMAGE_BALLON_NEWS_KEY", imgArr);
            intent.putExtra("CATEGORY_NAME_KEY", categoryName);   
            startActivity(intent);   
		}
		else{	
			Toast.makeText(getApplicationContext(),getString(R.string.NO_GPS_CATEGORY), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns null when the file cannot be read; callers treat null as having no GPS data.
	 */
	private ExifInterface getGpsFromJPEG(String path) 
	{
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return exif;
	}
	
	@SuppressWarnings("deprecation")
	private void displayButton(int aSize, int categorySelected){
		Common.setInvisibleButtonStatusBar();

		if (aSize == 0) {
			if ((categorySelected == 0) || ((categorySelected >= 1) && (categorySelected <= 6))) {
				TextView mHasNesScreen = (TextView) findViewById(R.id.noNews_home);
				mHasNesScreen.setText(getString(R.string.NO_NEWS));
				mHasNesScreen.setVisibility(View.VISIBLE);
				mHasNesScreen.refreshDrawableState();
				Common.setVisibleButtonStatusView(true, R.id.id_ctbAdd, R.id.btnAdd);
			}
		} else {
			TextView mNoNewsScreen = (TextView) findViewById(R.id.noNews_home);
			mNoNewsScreen.setText("");
			mNoNewsScreen.setVisibility(View.INVISIBLE);
			mNoNewsScreen.refreshDrawableState();
			
			// With news present, all shows sort, minus and add; categories 1 to 6 also show map;
			// unreliable has no add; draft has only map and minus.
			if (categorySelected == 0) { // all
				Common.setVisibleButtonStatusView(true, R.id.id_ctbSort, R.id.btnSort);
				Common.setVisibleButtonStatusView(true, R.id.id_ctbMinus, R.id.btnMinus);
				Common.setVisibleButtonStatusView(true, R.id.id_ctbAdd, R.id.btnAdd);
			} else if ((categorySelected >= 1 && categorySelected <= 6)) {
				Common.setVisibleButtonStatusView(true, R.id.id_ctbMap, R.id.btnMap);
				Common.setVisibleButtonStatusView(true, R.id.id_ctbSort, R.id.btnSort);
				Common.setVisibleButtonStatusView(true, R.id.id_ctbMinus, R.id.btnMinus);
				Common.setVisibleButtonStatusView(true, R.id.id_ctbAdd, R.id.btnAdd);
			} else if (categorySelected == 7) {// unreliable
				Common.setVisibleButtonStatusView(true, R.id.id_ctbMap, R.id.btnMap);
				Common.setVisibleButtonStatusView(true, R.id.id_ctbSort, R.id.btnSort);
				Common.setVisibleButtonStatusView(true, R.id.id_ctbMinus, R.id.btnMinus);			
			} else if (categorySelected == 8) {// draft
				Common.setVisibleButtonStatusView(true, R.id.id_ctbMap, R.id.btnMap);
				Common.setVisibleButtonStatusView(true, R.id.id_ctbMinus, R.id.btnMinus);			
			} 
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ImageButton mDoneButton = (ImageButton) TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnDone);
			// A visible Done button means delete mode, so Back leaves that mode instead of closing
			// the screen.
			if (mDoneButton.getVisibility() == View.VISIBLE) {
				mFlagDelete = false;
				setListView(false, true);
			} else {
				returnValue = super.onKeyDown(keyCode, event);
			}
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// This result only triggers the full-box dialog. The return value is then overwritten
			// by the location check below.
			if (checkMaximumNews()) {
				returnValue = true;
			}

			if (Common.isLocationProvidersAllowed(getContentResolver()))
			{
				returnValue = false;
			}
			else {
				checkLocationService();
			}
		}
		
		// Keys other than Back and Menu are reported as handled.
		return returnValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Sends any queued analytics hits before the listeners and references below are dropped.
		GAServiceManager.getInstance().dispatch();
		if (mMapButton != null) {
			mMapButton.setOnClickListener(null);
			mMapButton = null;
			mMapButtonView = null;
		}
		
		if (mSortButton != null) {
			mSortButton.setOnClickListener(null);
			mSortButton = null;
			mSortButtonView = null;
		}
				
		if (mAddButton != null) {
			mAddButton.setOnClickListener(null);
			mAddButton = null;
		}

		if (mDoneButton != null) {
			mDoneButton.setOnClickListener(null);
			mDoneButton = null;
			mDoneButtonView = null;
		}

		if (mMinusButton != null) {
			mMinusButton.setOnClickListener(null);
			mMinusButton = null;
			mMinusButtonView = null;
		}
		
		if (mListView != null) {
			mListView.setAdapter(null);
			mListView = null;
		}

		// Cancels a load still running so that it does not finish after the list is gone.
		if(mBg != null){
			mBg.cancel(true);
			mBg = null;
		}
		
		// listNews is static, so it is emptied and set to null here.
		if(listNews  != null){
			listNews.clear();
			listNews = null;
		}
		// Drop references to views and data
		mTitle = null;
		mUiIntent = null;
		mTitleBarLayout = null;
		mDisListener = null;
		mDisplay = null;
		mArrCategoryName = null;
		sortList = null;
		
		mArrRateNews = null;
		adapter = null;
		categoryName = null;
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		noNews = null;
		mCategoryName = null;
		mQuickActionAll = null;
		actionWhiteNotBlack = null;
		actionNotWhiteBlack = null;		
		actionWhiteBlack = null;
		quickActDelete = null;
		quickActUnreliable = null;
		quickActFavoriteIsWhite = null;
		quickActFavoriteNoWhite = null;
		
		System.gc();
	}
	
	/**
	 * Loads one category in one order on a worker thread and installs the result in the UI thread
	 * callbacks. A progress dialog covers the load.
	 */
	public class BackgoundAsynctask extends AsyncTask<Void, Void, List<NewsDto>> {
		int aCategory = 0;
		int orderBy = 0;
		boolean flagDelete = false;
		
		public BackgoundAsynctask(int aCategorySelected, int aOrderBy, boolean aFlagDelete) {
			aCategory = aCategorySelected;
			orderBy = aOrderBy;
			flagDelete = aFlagDelete;
		}

		@Override
		protected List<NewsDto> doInBackground(Void... params) {
			// Runs off the UI thread, using only the values copied in the constructor.
			return Common.getNewsList(
					aCategory, orderBy, HomeScreen.this);
		}

		@Override
		protected void onPostExecute(List<NewsDto> result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// The result is copied into the existing list, so the adapter and other holders keep
			// the same instance.
			listNews.clear();
			listNews.addAll(result);

			// Shows the no-news text when the result is empty, and hides it otherwise.
			if (listNews.size() == 0) {
				noNews.setVisibility(View.VISIBLE);
				noNews.setText(getString(R.string.NO_NEWS));
			} else {
				noNews.setText("");
				noNews.setVisibility(View.INVISIBLE);
			}

			adapter.setmAnimationFlg(false);
			adapter.setArr_items(listNews);
			adapter.setmFlgDelete(flagDelete);
			adapter.setmNoNews(noNews);
			adapter.notifyDataSetChanged();
			
			if (!isCancelled()) {
				this.cancel(true);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Replaces any dialog left by an earlier load before showing a new one.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			mProgressDialog = ProgressDialog.show(HomeScreen.this, "", getApplicationContext().getString(R.string.Loading), true);
		}
	}
	
	// Check if the ID is in the blacklist
	private boolean isBlackList(String macAddress){
		// Both checks query the database each time. The combined status counts as both blacklisted
		// and whitelisted.
		int result = mDatabaseService.getUserStatus(macAddress);
		
		return (result == Common.USER_STATUS_BLACKLIST_K || result == Common.USER_STATUS_BLACKWHITELIST_K) ? true : false;
	}
	
	// Check if the ID is in the whitelist
	private boolean isWhiteList(String macAddress){
		int result = mDatabaseService.getUserStatus(macAddress);
		
		return (result == Common.USER_STATUS_WHITELIST_K || result == Common.USER_STATUS_BLACKWHITELIST_K) ? true : false;
	}
	
	// Check if this article is favourite
	private boolean isFavorite(String idNews){
		// Any nonzero index from the database counts as a favourite.
		int result = mDatabaseService.checkFavoriteIndex(idNews);
		
		return (result == 0) ? false : true;
	}

	@Override
	public void onClick(View v) {
	}
	
	// Create action group
	private void createAction(final QuickAction mQuickAction, final ActionItem delItem, final ActionItem shareItem, final ActionItem whiteListItem, final ActionItem blackListItem, boolean isBlack, boolean isWhite, boolean flgDimiss){
		// When the dismiss flag is false, the given items are added in the order delete, share,
		// whitelist, blacklist, skipping nulls, and the click handler is installed. When it is
		// true, the menu is only closed.
		if(flgDimiss == false){
			if(delItem != null){
				delItem.setTitle(getString(R.string.multiselect_delete));
				delItem.setIcon(getResources().getDrawable(R.drawable.ic_delete));
				mQuickAction.addActionItem(delItem);
			}
			if(shareItem != null){
				shareItem.setTitle(getString(R.string.news_detail_popup_function_share));
				shareItem.setIcon(getResources().getDrawable(R.drawable.ic_dlg_share));
				mQuickAction.addActionItem(shareItem);
			}
			if(whiteListItem != null){
				whiteListItem.setTitle(getString(R.string.whitelist));
				if(isWhite){
					whiteListItem.setIcon(getResources().getDrawable(R.drawable.ic_dlg_white_list_add));
				} else {
					whiteListItem.setIcon(getResources().getDrawable(R.drawable.ic_dlg_white_list));
				}
				mQuickAction.addActionItem(whiteListItem);
			}
			if(blackListItem != null){
				blackListItem.setTitle(getString(R.string.blacklist));
				if(isBlack){
					blackListItem.setIcon(getResources().getDrawable(R.drawable.ic_dlg_black_list_add));
				} else {
					blackListItem.setIcon(getResources().getDrawable(R.drawable.ic_dlg_black_list));
				}
				mQuickAction.addActionItem(blackListItem);
			}
			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				public void onItemClick(int pos) {
					// The row is read through currPost, which the long-click listener set before
					// showing this menu.
					NewsDto dto = listNews.get(currPost);
					// pos is compared with the order in which the items were added.
					// quickActDelete, which holds only delete, uses position 0.
					final int DELETE = 0;
					final int SHARE = 1;
					final int WHITELIST = 2;
					final int BLACKLIST = 3;					
					if (pos == DELETE) {
						mGaTracker.sendEvent(dto, "Deleted", 0L);
						String createDate = Common.convertFormatDate("yyyy-MM-dd", dto.getmCreatedDate());
						// The creation date is formatted as "yyyy-MM-dd" before the delete call.
						mDatabaseService.deleteNews(dto.getmIdNews(), dto.getmMacAddress(), createDate, dto.getmCategory());
						listNews.remove(currPost);
						// The row is removed and the stored count lowered together, so the next
						// setListView comparison still matches the database. For example, 5
						// becomes 4 with no reload.
						mTotalOfNews--;
						if (listNews.size() == 0) {
							noNews.setVisibility(View.VISIBLE);
							noNews.setText(getString(R.string.NO_NEWS));
							displayButton(0, mCategorySelected);
						}
						else {
							noNews.setText("");
							noNews.setVisibility(View.INVISIBLE);
						}
						mArrRateNews = Common.getRateNewsCategory(mArrRateNews, HomeScreen.this);
						mAdapter.notifyDataSetChanged();
						adapter.setmAnimationFlg(false);
						adapter.setmNoNews(noNews);
						adapter.notifyDataSetChanged();			
					} else if(pos == SHARE) {//share
						try {
							mGaTracker.sendEvent(dto, "Shared", 0L);
							// Uses the parent activity, the tab bar, as the context for sharing.
							Common.shareFacebook(getParent(), listNews.get(currPost), null);
						} catch (IOException e) {
							e.printStackTrace();
						}	
					} else if (pos == WHITELIST) {
						// Adds the sender only if not already whitelisted, so a repeated choice
						// shows no toast.
						if(!isWhiteList(dto.getmMacAddress())){
							Common.addWhitelist(mDatabaseService, dto.getmMacAddress());
							Toast.makeText(getApplicationContext(), getString(R.string.add_whitelist), Toast.LENGTH_SHORT).show();
							mGaTracker.sendEvent(dto, "Add to Whitelist", 0L);
						}
					} else if (pos == BLACKLIST) {
						if (!isBlackList(dto.getmMacAddress())) 
						{
							// Asks first. OK blacklists for one unreliable item and OKandChecked
							// for all unreliable items. Either choice forces a reload, since the
							// sender's items may change category.
							Popup blackListPopup = new Popup(HomeScreen.this, Common.POPUP_ADD_TO_BLACKLIST);
							blackListPopup.setmPopupListener(new OnPopupItemSelectedListener() {
								@Override
								public void PopupItemSelectedEvent(String aItem) {
									NewsDto newsDto = listNews.get(currPost);
									if(aItem.equals(getApplicationContext().getString(R.string.OK))) {
										Common.addBlacklist(mDatabaseService, newsDto, Common.BLACK_LIST_ONE_UNRELIABLE);
										mFlagDelete = false;
										setListView(true, true);
										mGaTracker.sendEvent(newsDto, "Add to Blacklist", 0L);
									} else if(aItem.equals(getApplicationContext().getString(R.string.OKandChecked))) {
										Common.addBlacklist(mDatabaseService, newsDto, Common.BLACK_LIST_ALL_UNRELIABLE);
										mFlagDelete = false;
										setListView(true, true);
										mGaTracker.sendEvent(newsDto, "Add to Blacklist", 0L);
									}
								}
							});
							blackListPopup.showPopup();
						}// end if
					} 
				}
			});
			mQuickAction.setOnDismissListener(mDisListener);
		} else {
			mQuickAction.onDismiss();
			mQuickAction.dismiss();
		}
	}
	
	/**
	 * Returns true and shows a dialog that cannot be cancelled when the stored news count has
	 * reached the MaximumNewsNumber setting. For example, with a maximum of 50 and 50 stored, the
	 * box is full.
	 */
	public boolean checkMaximumNews() {
		boolean checkAlertDialog = false;
		int aMaximumNews = mDatabaseService.getSettings("MaximumNewsNumber");
		int aMyNews = mDatabaseService.getCountNewsInDatabase();

		if (aMyNews >= aMaximumNews) {
			final TextView myMsg = new TextView(this);
			myMsg.setText(getString(R.string.NEWS_BOX_IS_FULL));
			myMsg.setTextSize(15);
			myMsg.setTextColor(Color.WHITE);
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			AlertDialog.Builder adb = new AlertDialog.Builder(this).
			setTitle(getString(R.string.ADD_NEWS)).
			setView(myMsg).
			setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
				}
			}).setCancelable(false);
			adb.create().show();
			
			checkAlertDialog = true;
		}
		
		return checkAlertDialog;

	}
	
	/**
	 * Recomputes each loaded item's distance from its nearest branch and its head office location.
	 * The first branch after sorting with BranchComparator gives the branch distance.
	 */
	private void calculateDistance() {
		for (NewsDto dto : listNews)
		{
			//Branch
			float branchDistance = 0;			
			float headOfficeDistance = 0;			
			ArrayList<BranchDto> branchList = mDatabaseService.getBranch(dto.getmIdNews());
			if (branchList.size() > 0) {				
				Collections.sort(branchList, new BranchComparator());
				branchDistance = branchList.get(0).getmDistance();	
			}				
			
			if (dto.getmArrayListMedia().size() != 0) {
				// The first media entry with both coordinates nonzero gives the head office
				// location; entries with a zero value are skipped.
				for (MediaDto mediaDto : dto.getmArrayListMedia()) {
					
					// Get and check Location of Head Office
					float longitude = mediaDto.getmLongitude();
					float latitude = mediaDto.getmLatitude();					
					if ((longitude == 0) || (latitude == 0)) {
						continue;
					}
					
					//Init EndLocation if have valid Longitude and Latitude
					Location EndLocation = new Location("End");
					EndLocation.setLatitude(latitude);
					EndLocation.setLongitude(longitude);
					
					headOfficeDistance = Common.getDistance(EndLocation);
					break;
				}//End for child
			}//End if
			
			//Compare
			if (branchDistance > headOfficeDistance){
				if (headOfficeDistance > 0) {
					dto.setmDistance(headOfficeDistance);
				}
				else {
					dto.setmDistance(branchDistance); //Branch has distance only	
				}			
			}
			else{
				if (branchDistance > 0) {
					dto.setmDistance(branchDistance);
				}
				else {
					dto.setmDistance(headOfficeDistance); 	
				}				
			}
		}	
	}
	
	/**
	 * Created in onCreate and attached to the title bar buttons in onResume.
	 */
	private OnClickListener mSortButtonView;
	private OnClickListener mMapButtonView;
	private OnClickListener mAddButtonView;
	private OnClickListener mDoneButtonView;
	private OnClickListener mMinusButtonView;
	
	/**
	 * Adapter for the category strip, sized by mArrCategoryName. The selection listener works from
	 * the position, since getItem and getItemId return fixed values.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {			
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every call; convertView is not reused.
			View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_item, null);
			mCategoryName = (TextView) retval.findViewById(R.id.horizontal_category);
			mCategoryName.setText(mArrCategoryName[position]);

			TextView mRateNews = (TextView) retval.findViewById(R.id.horizontal_rate);
			mRateNews.setText(mArrRateNews[position]);
			
			// On the first draw, All is marked selected once. After that, the selection follows
			// mCategorySelected.
			if (mFlagAllFirst && position == 0) {
				retval.setSelected(true);
				mFlagAllFirst = false;
			}

			if (position == mCategorySelected) {
				retval.setSelected(true);
			}

			return retval;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return mArrCategoryName.length;
		}
	};
}//END CLASS
