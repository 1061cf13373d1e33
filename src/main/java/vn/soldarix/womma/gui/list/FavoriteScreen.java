/*
 * Shows the news items flagged as favorites in a list inside a tab of the main tab bar activity,
 * and lets the user open, remove, share or whitelist them. On each resume it compares the
 * database's favorite count and a shared changed flag with what it last loaded. It then either
 * refreshes the adapter or reloads the list on a background task behind a progress dialog. Every
 * redraw goes through setNewsListWidget, which pushes newsLists, the delete-mode flag and the
 * empty-text view into the adapter. Long-press popups act on the row saved in currPost, the tab
 * bar's Minus and Done buttons toggle delete mode, a shake re-sorts the list and a Wi-Fi broadcast
 * recomputes distances.
 */
package vn.soldarix.womma.gui.list;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import vn.soldarix.womma.gui.detail.newsdetail.NewsDetailScreen;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.BranchDto;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.NewsDto;

public class FavoriteScreen extends ActivityGroup {

	private ListView mListView;
	/**
	 * Public and static, so it outlives any one instance; onCreate replaces it with a fresh empty
	 * list, and the background task only clears and refills it.
	 */
	public static ArrayList<NewsDto> newsLists = null;
	/**
	 * Passed to the adapter both at construction and on every setNewsListWidget call.
	 */
	private String[] mArrayRateNews = { "flgFavorite" };
	/**
	 * Row index saved by the long-click listener and read by whichever popup handler then runs, so
	 * a popup must only be shown after this is set.
	 */
	private int currPost;

	private ImageView mMinusButton = null;
	private ImageView mDoneButton = null;

	/**
	 * Delete mode: set by the Minus button, cleared by Done, by onResume and after every reload.
	 */
	private boolean mFlagDelete;
	private View.OnClickListener mMinusButtonView = null;
	private View.OnClickListener mDoneButtonView = null;
	private Display mDisplay;

	/**
	 * Number of favorites the list held after the last load; getNewsList compares it with the
	 * database count to decide whether a reload is needed.
	 */
	private int mTotalOfNews = 0;

	private DatabaseService mDatabaseService = null;
	
	private BroadcastReceiver mBackgroundWiFiNotification = null; 

	private GoogleAnalytics	mGaInstance;
	private GaTracker		mGaTracker;

	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;

	private TextView noNews;
	private ProgressDialog mProgressDialog;
	private BackgoundAsynctask mBg = null;


	private NewsArrayAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get database instance
		mDatabaseService = ((GlobalInformation)getApplicationContext()).getmDatabaseService();		

		// Hits are queued and sent every 60 seconds; onDestroy forces a final dispatch.
		GAServiceManager.getInstance().setDispatchPeriod(60);
		mGaInstance		= GoogleAnalytics.getInstance(this);
		mGaTracker		= new GaTracker(getApplicationContext(), mGaInstance, mDatabaseService);

		// The title bar lives in the parent tab bar activity, not in this activity's own layout.
		RelativeLayout titleBar = (RelativeLayout) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.title_bar_layout);
		titleBar.setVisibility(View.VISIBLE);

		setContentView(R.layout.favorites_screen);

		newsLists = new ArrayList<NewsDto>();
		mTotalOfNews = 0;

		mDisplay = getWindowManager().getDefaultDisplay();
		
		// The same ActionItem objects are shared between the three popups; their order of addition
		// fixes the positions the click handlers test: 0 delete, 1 share, 2 whitelist.
		ActionItem deleteAction = new ActionItem();	
        deleteAction.setTitle(getString(R.string.multiselect_delete));
        Drawable icon = getResources().getDrawable(R.drawable.ic_delete);
        deleteAction.setIcon(icon);
        		
		ActionItem shareAction = new ActionItem();	
        shareAction.setTitle(getString(R.string.news_detail_popup_function_share));
        icon = getResources().getDrawable(R.drawable.ic_dlg_share);
        shareAction.setIcon(icon);
        
		ActionItem whiteListAction = new ActionItem();
        whiteListAction.setTitle(getString(R.string.whitelist));
        icon = getResources().getDrawable(R.drawable.ic_dlg_white_list_add);
        whiteListAction.setIcon(icon);
        
		ActionItem whiteListActionAdd = new ActionItem();
        whiteListActionAdd.setTitle(getString(R.string.whitelist));
        icon = getResources().getDrawable(R.drawable.ic_dlg_white_list);
        whiteListActionAdd.setIcon(icon);
        
        // Three popup variants: the full menu for whitelisted senders, the same menu with the
        // other whitelist icon for the rest, and delete/share only for the user's own posts.
        final QuickAction mQuickAction 	= new QuickAction(this);
        final QuickAction mQuickActionAdd 	= new QuickAction(this);
        final QuickAction mQuickActionDeleteShare 	= new QuickAction(this);
        
        mQuickAction.addActionItem(deleteAction);
        mQuickAction.addActionItem(shareAction);
        mQuickAction.addActionItem(whiteListAction);
        
        mQuickActionAdd.addActionItem(deleteAction);
        mQuickActionAdd.addActionItem(shareAction);
        mQuickActionAdd.addActionItem(whiteListActionAdd);
        
        mQuickActionDeleteShare.addActionItem(deleteAction);
        mQuickActionDeleteShare.addActionItem(shareAction);
        
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(int pos) {
				// currPost was set by the long click that opened this popup.
				NewsDto dto = newsLists.get(currPost);
				
				if (pos == 0) {
					//remove from favorite
					mDatabaseService.updateNewsFavoriteIndex(dto.getmIdNews(), 0);
					newsLists.remove(currPost);
					mTotalOfNews --;
					// Set alignment center and change text
					if (newsLists == null || newsLists.size() == 0) {
						noNews.setText(getString(R.string.NO_ITEMS));
						noNews.setVisibility(View.VISIBLE);
						
						// Set visible menu status bar
						Common.setVisibleButtonStatusView(false, R.id.id_ctbMinus, R.id.btnMinus);			
					} else {
						noNews.setText("");
						noNews.setVisibility(View.INVISIBLE);
					}
					setNewsListWidget();
					
				} else if (pos == 1) {
					try {
						Common.shareFacebook(getParent(), dto, null);
						mGaTracker.sendEvent(dto, "Shared", 0);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if(pos == 2) {
					//Whitelist
					if (!isWhiteList(dto.getmMacAddress())) {
						Common.addWhitelist(mDatabaseService, dto.getmMacAddress());
						Toast.makeText(getApplicationContext(),
								getString(R.string.add_whitelist),
								Toast.LENGTH_SHORT).show();
						
						mGaTracker.sendEvent(dto, "Add to Whitelist", 0);
					}			
				}
			}
		});
        
        mQuickActionAdd.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(int pos) {
				
				// Same handling as the first popup; only the whitelist icon shown to the user
				// differs.
				NewsDto dto = newsLists.get(currPost);
				if (pos == 0) {
					//remove from favorite
					mDatabaseService.updateNewsFavoriteIndex(dto.getmIdNews(), 0);
					newsLists.remove(currPost);
					mTotalOfNews --;

					// Set alignment center and change text
					if (newsLists == null || newsLists.size() == 0) {
						noNews.setText(getString(R.string.NO_ITEMS));
						noNews.setVisibility(View.VISIBLE);
						
						// Set visible menu status bar
						Common.setVisibleButtonStatusView(false, R.id.id_ctbMinus, R.id.btnMinus);			
					} else {
						noNews.setText("");
						noNews.setVisibility(View.INVISIBLE);
					}
					setNewsListWidget();

				} else if (pos == 1) {
					try {
						Common.shareFacebook(getParent(), dto, null);
						mGaTracker.sendEvent(dto, "Shared", 0);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if(pos == 2) {
					//Whitelist
					if (!isWhiteList(dto.getmMacAddress())) {
						Common.addWhitelist(mDatabaseService, dto.getmMacAddress());
						Toast.makeText(getApplicationContext(),
								getString(R.string.add_whitelist),
								Toast.LENGTH_SHORT).show();
						mGaTracker.sendEvent(dto, "Add to Whitelist", 0);
					}			
				}
			}
		});
        
        mQuickActionDeleteShare.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(int pos) {
				// This popup has no whitelist item, so only positions 0 and 1 are handled.
				NewsDto dto = newsLists.get(currPost);
				
				if (pos == 0) {
					//remove from favorite
					mDatabaseService.updateNewsFavoriteIndex(dto.getmIdNews(), 0);
					newsLists.remove(currPost);
					mTotalOfNews --;
					
					// Set alignment center and change text
					if (newsLists == null || newsLists.size() == 0) {
						noNews.setText(getString(R.string.NO_ITEMS));
						noNews.setVisibility(View.VISIBLE);
						// Set visible menu status bar
						Common.setVisibleButtonStatusView(false, R.id.id_ctbMinus, R.id.btnMinus);			
					} else {
						noNews.setText("");
						noNews.setVisibility(View.INVISIBLE);
					}
					setNewsListWidget();
	
				} else if (pos == 1) {
					try {
						Common.shareFacebook(getParent(), dto, null);
						mGaTracker.sendEvent(dto, "Shared", 0);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

        mQuickActionDeleteShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
        
        mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
        
        mQuickActionAdd.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
		
		mListView = (ListView) findViewById(R.id.list_favorite);
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				currPost = position;
				
				NewsDto dto = newsLists.get(position);
				String macAddress = dto.getmMacAddress();

				// Own posts can only be deleted or shared
				if (Common.getMacAddress(getApplicationContext()).equalsIgnoreCase(macAddress)) {
					mQuickActionDeleteShare.show(view);
				} else if (isWhiteList(macAddress)) {
					mQuickAction.show(view);
				} else {
					mQuickActionAdd.show(view);
				}
                
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		
			
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				Intent i = new Intent(getApplicationContext(),
						NewsDetailScreen.class);
				// The detail screen gets only the position and a screen name; the result comes
				// back under BACK_FROM_NEWSDETAIL_ACTIVITY_K.
				i.putExtra("POSITION_NEWS_KEY", position);
				i.putExtra("CATEGORY_NAME_KEY",getString(R.string.FAVORITES_SCREEN_ID));
				startActivityForResult(i, Common.BACK_FROM_NEWSDETAIL_ACTIVITY_K);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change stops the row animation that a shake turns on.
				adapter.setmAnimationFlg(false);
			}

		});

		// Add event for Done button
		mDoneButton = (ImageView) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.btnDone);
		// Done leaves delete mode: it restores Minus, hides Done and redraws the rows without
		// delete controls.
		mDoneButtonView = new View.OnClickListener() {
			public void onClick(View v) {

				// Set invisible menu status bar
				Common.setInvisibleButtonStatusBar();

				// Set visible menu status bar
				Common.setVisibleButtonStatusView(true, R.id.id_ctbMinus,
						R.id.btnMinus);
				Common.setVisibleButtonStatusView(false, R.id.id_ctbDone, R.id.btnDone);

				
				mFlagDelete = false;
				
				setNewsListWidget();
			}
		};
		// Both buttons belong to the tab bar activity; their listeners are attached in onResume
		// and detached in onDestroy.
		mMinusButton = (ImageView) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.btnMinus);
		// Minus enters delete mode by swapping which of the two buttons is visible and redrawing.
		mMinusButtonView = new View.OnClickListener() {
			public void onClick(View v) {

				// Set visible menu status bar
				Common.setVisibleButtonStatusView(true, R.id.id_ctbDone, R.id.btnDone);
				Common.setVisibleButtonStatusView(false, R.id.id_ctbMinus,
						R.id.btnMinus);

				mFlagDelete = true;
				
				setNewsListWidget();
			}
		};
		
		// noNews has not been looked up yet here; setNewsListWidget finds the view and hands it
		// over through setmNoNews.
		adapter = new NewsArrayAdapter(this, R.layout.item_list,
				newsLists, mFlagDelete, mDisplay, mArrayRateNews, null,
				noNews);
		mListView.setAdapter(adapter);

		// Shake event handling
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			// Sorts the shared list in place with NewsComparator and animates the rows; an empty
			// list is left alone.
			public void onShake() {
				if(newsLists != null && newsLists.size() > 0){
					Collections.sort(newsLists, new NewsComparator());
					adapter.setmAnimationFlg(true);
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Sends any analytics hits still queued under the 60-second dispatch period.
		GAServiceManager.getInstance().dispatch();
		
		if (mListView!= null) {
			mListView.setAdapter(null);
			mListView = null;
		}
		
		// The buttons outlive this activity because they belong to the tab bar activity, so their
		// listeners are removed here.
		if (mMinusButton != null) {
			mMinusButton.setOnClickListener(null);
			mMinusButton = null;
			mMinusButtonView = null;
		}
		
		if (mDoneButton != null) {
			mDoneButton.setOnClickListener(null);
			mDoneButton = null;
			mDoneButtonView = null;
		}
		
		adapter = null;
		mArrayRateNews = null;
		mDisplay = null;
		noNews = null;
		adapter = null;
		// Cancels a load still running; onPostExecute would otherwise touch views and the dialog
		// after destruction.
		if (mBg != null) {
			mBg.cancel(true);
			mBg = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		
	}

	/**
	 * Get all news contain in database
	 * 
	 */
	private boolean getNewsList() {
		// Returns true only when a background reload was started.
		boolean isReload = false;
		int numberOfNews = mDatabaseService.getCountNewsListFavorites();
		// Clears the shared changed flag right after reading it, so each change causes at most one
		// reload.
		boolean rateHasChanged = DatabaseService.isFlagFavoriteScreenDataChanged();

		// Set flag to false after getting modified data status
		DatabaseService.setFlagFavoriteScreenDataChanged(false);

			// Example: last load had 3 items, database now counts 4, so a task starts and
			// mTotalOfNews becomes 4 at once, before the task ends. On the first resume
			// mTotalOfNews is 0, so an empty database with no changed flag skips the task and just
			// shows the no-items text.
			if (mTotalOfNews == numberOfNews && !rateHasChanged) {
				setNewsListWidget();
		    } 
			else {
				// Show Progress Dialog
				mBg = new BackgoundAsynctask(-1, 0);
				mBg.execute();
				
				mTotalOfNews = numberOfNews;			
				isReload = true;
			}

			// Set invisible menu status bar
			Common.setInvisibleButtonStatusBar();

			// Decided from the count, not the loaded list, since a started task has not filled
			// newsLists yet.
			if (mTotalOfNews > 0) {
				// Set visible menu status bar
				Common.setVisibleButtonStatusView(true, R.id.id_ctbMinus, R.id.btnMinus);
				Common.setVisibleButtonStatusView(false, R.id.id_ctbDone, R.id.btnDone);
			} else {
				// Set visible menu status bar
				Common.setVisibleButtonStatusView(false, R.id.id_ctbMinus, R.id.btnMinus);
			}
		return isReload;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The tab bar's title is shared between tabs, so it is reset to this screen's name on each
		// resume.
		RelativeLayout titleBanner = (RelativeLayout) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.title_bar_layout);
		titleBanner.setVisibility(View.VISIBLE);
		
		TextView myTitle = (TextView) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.id_ctb_title);
		myTitle.setText(getString(R.string.FAVORITES_SCREEN_ID));
		// Recalculate distances when the WiFi notification arrives
		if(mBackgroundWiFiNotification == null){
			// Created lazily because onPause unregisters it and sets it to null; each resume
			// registers a new one.
			mBackgroundWiFiNotification = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					calculateDistance();
				}
			};
		}
		registerReceiver(mBackgroundWiFiNotification, new IntentFilter(Common.NOTIFICATION_WIFI_ON));

		// Registered here and removed in onPause, so shakes are only seen while this tab is in the
		// foreground.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

		// Reset setting
		mFlagDelete = false;
		
		// Must run after mFlagDelete is reset, so a refresh or reload draws rows without delete
		// controls.
		getNewsList();
		mDoneButton.setOnClickListener(mDoneButtonView);
		mMinusButton.setOnClickListener(mMinusButtonView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBackgroundWiFiNotification != null) {
			unregisterReceiver(mBackgroundWiFiNotification);
			mBackgroundWiFiNotification = null;
		}
		
		if (mSensorManager != null)
		mSensorManager.unregisterListener(mSensorListener);
}

	
	/**
	 * Refresh the adapter with the current news list
	 *  
	 */
	private void setNewsListWidget() {
		// Looked up on every call; the adapter is handed this view as well.
		noNews = (TextView) findViewById(R.id.noNews_favorite);
		
		// If none of news contain in database
		if (newsLists != null && newsLists.size() != 0){
			noNews.setText("");
			noNews.setVisibility(View.INVISIBLE);
		} else {
			noNews.setText(getString(R.string.NO_ITEMS));
			noNews.setVisibility(View.VISIBLE);
		}

		adapter.setArr_items(newsLists);
		adapter.setmFlgDelete(mFlagDelete);
		adapter.setmArrayRateNews(mArrayRateNews);
		adapter.setmNoNews(noNews);
		// Turns off the shake animation for an ordinary redraw.
		adapter.setmAnimationFlg(false);

		adapter.notifyDataSetChanged();
		
	}

	/**
	 * <Background thread>
	 *  
	 */
	public class BackgoundAsynctask extends
			AsyncTask<Void, Void, List<NewsDto>> {

		/**
		 * Passed straight to DatabaseService.getNewsList; getNewsList starts the task with -1 and
		 * 0.
		 */
		int aCategory = 0;
		int orderBy = 0;

		public BackgoundAsynctask(int aCategory, int orderBy) {
			this.aCategory = aCategory;
			this.orderBy = orderBy;

		}

		@Override
		protected List<NewsDto> doInBackground(Void... params) {
			// Runs off the UI thread and only reads from the database; the shared list is changed
			// in onPostExecute on the UI thread.
			return mDatabaseService.getNewsList(
					aCategory,
					orderBy,
					0,
					0,
					true);
		}

		@Override
		protected void onPostExecute(List<NewsDto> result) {
			super.onPostExecute(result);

			// Dismissed before the list changes, so the dialog never stays up after a finished
			// load.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			// Keeps the same list object and replaces only its contents, so every holder of
			// newsLists sees the new items.
			newsLists.clear();
			newsLists.addAll(result);
			mFlagDelete = false;
			setNewsListWidget();

			if (!isCancelled()) {
				cancel(true);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Dismisses any dialog left by an earlier load, so only one is open at a time.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// The dialog is indeterminate: it shows only the loading text.
			mProgressDialog = ProgressDialog.show(FavoriteScreen.this, "",
						FavoriteScreen.this.getApplicationContext().getString(R.string.Loading), true);
		}
	}
	
	/**
	 * 
	 * Check is white list
	 * @param macAddress
	 *
	 * @return true/false
	 */
	private boolean isWhiteList(String macAddress) {
		int userSattus = mDatabaseService.getUserStatus(macAddress);
		
		// Either of the two status values counts as whitelisted.
		return userSattus == Common.USER_STATUS_WHITELIST_K || userSattus == Common.USER_STATUS_BLACKWHITELIST_K;
	}

	
	/**
	 * 
	 * Calculate distance to post news that is base on nearest branch/company location vs me
	 *
	 */
	private void calculateDistance() {
		float shortestBranchDistance = 0;
		float companyDistance = 0;

		// Stores a distance on each item in place; a distance of 0 means no location was found.
		for (NewsDto dto : newsLists) {
			shortestBranchDistance = 0;
			companyDistance = 0;

			// Get shortes distance to branch
			ArrayList<BranchDto> branchList = mDatabaseService.getBranch(dto.getmIdNews());
			// After sorting with BranchComparator the first branch's distance is taken; a news
			// item without branches keeps 0.
			if (branchList.size() > 0) {
				Collections.sort(branchList, new BranchComparator());
				shortestBranchDistance = branchList.get(0).getmDistance();
			}

			// Get distance to company, using the first media with a location

			if (dto.getmArrayListMedia().size() != 0) {
				for (MediaDto mediaDto : dto.getmArrayListMedia()) {
					float longitude = mediaDto.getmLongitude();
					float latitude = mediaDto.getmLatitude();

					// Media with a zero latitude or longitude are skipped as having no location;
					// the loop stops at the first that has both.
					if (longitude == 0 || latitude == 0) {
						continue;
					}

					Location endLocation = new Location("End");
					endLocation.setLatitude(latitude);
					endLocation.setLongitude(longitude);
					companyDistance = Common.getDistance(endLocation);
					break;
				}
			}
			
			// Takes the smaller of the two distances, treating 0 as missing. Examples: branch 500,
			// company 200 gives 200; branch 500, company 0 gives 500; branch 0, company 300 gives
			// 300; both 0 gives 0.
			if (shortestBranchDistance > companyDistance) {
				if (companyDistance > 0) {
					dto.setmDistance(companyDistance);
				} else {
					dto.setmDistance(shortestBranchDistance);
				}
			} else {
				if (shortestBranchDistance > 0) {
					dto.setmDistance(shortestBranchDistance);
				} else {
					dto.setmDistance(companyDistance);
				}
			}

		}
	}
}
