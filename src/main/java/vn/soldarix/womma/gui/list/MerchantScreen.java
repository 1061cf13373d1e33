/*
 * Shows merchant categories as pages of a ViewPager and drives the host tab bar's map and profile
 * buttons for whichever page is current. Selecting a page stores its index in the static
 * MerchantFragment.currentPageSelected and recounts its merchants, which shows or hides the map
 * button and sizes the map query. The map button loads every merchant of the current category and
 * opens MapScreen with their data. The profile button asks for a radius, then a background task
 * fetches nearby merchants from the network, saves them and their logos, and refreshes the pages.
 * A broadcast receiver and a shake listener also refresh or sort the pages; the receiver lives
 * from onCreate to onDestroy, the sensor from onResume to onPause.
 */
package vn.soldarix.womma.gui.list;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.common.ShakeEventListener;
import vn.soldarix.womma.gui.detail.map.MapScreen;
import vn.soldarix.womma.gui.setting.Popup;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.UserDto;

/**
 * @description display merchant list for user, provide function such as profile download, map viewing
 *              also control sensors to this activity 
 */
public class MerchantScreen extends FragmentActivity {
	private DatabaseService mDatabaseService = null;
	private ViewPager mPager = null;
	private ArrayList<UserDto> mListItems = null;
	private myFragmentPagerAdapter mPagerAdapter = null;
	/**
	 * Merchant count of the current page, refreshed by handleMapButton; the map button uses it as
	 * the page size so one query returns the whole category.
	 */
	private int mTotalMerchant = 0;
	private BroadcastReceiver mUpdateNotification = null;
	private ImageButton mMapButton = null;
	private ImageButton mProfileButton = null;
	private RelativeLayout mTitleBarLayout = null;
	private TextView mTitle = null;
	/**
	 * Category names indexed by pager position; callMapActivity takes the map title from here.
	 */
	private String[] mCategoryList = null;
	private ProgressDialog mProgressDialog = null;	
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get database service insize this activity
		mDatabaseService = ((GlobalInformation) MerchantScreen.this
				.getApplicationContext()).getmDatabaseService();
		mCategoryList = getApplicationContext().getResources().getStringArray(
				R.array.CATEGORY_ARR);

		/** get title bar and bar status main */
		mTitleBarLayout = (RelativeLayout) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.title_bar_layout);
		mTitle = (TextView) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.id_ctb_title);

		setContentView(R.layout.merchant_list);

		mPager = (ViewPager) findViewById(R.id.pager);
		// Create an adapter with the fragments we show on the ViewPager
		FragmentManager fm = this.getSupportFragmentManager();

		mPagerAdapter = new myFragmentPagerAdapter(getApplicationContext(), fm);
		mPager.setAdapter(this.mPagerAdapter);
		// ViewPager raises any limit below 1 to 1, so the neighbouring pages are still kept alive.
		mPager.setOffscreenPageLimit(0);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				/**
				 * Disable listener map button when no news
				 */
				MerchantFragment.currentPageSelected = arg0;
				// The currentPageSelected set above is read by shake sorting and profile
				// download. The count returned here sizes the map query.
				mTotalMerchant = handleMapButton(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mMapButton = (ImageButton) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.btnMap);
		// The click listeners are built once here but attached only in onResume and detached in
		// onDestroy.
		mMapButtonView = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentItem = mPager.getCurrentItem();
				// Page 0 with a size equal to the category's total count fetches all of its
				// merchants at once.
				mListItems = mDatabaseService.getUserByPageNumber(0,
						mTotalMerchant, currentItem);
				callMapActivity(mListItems, currentItem);
			}
		};
		mProfileButton = (ImageButton) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.btnProfile);
		mProfileButtonView = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check network to get Profile
				if (NetworkConnection.isNetworkAvailable(MerchantScreen.this
						.getApplicationContext())) {
					// create popup for choose radius
					Popup downloadPopup = new Popup(MerchantScreen.this, Common.POPUP_DOWNLOAD_PROFILE_K);
					downloadPopup
							.setmPopupListener(new OnPopupItemSelectedListener() {

								@Override
								public void PopupItemSelectedEvent(String aItem) {

									// A radius of zero or less starts no download and leaves the
									// list unchanged.
									double radius = Double.parseDouble(aItem);

									if (radius > 0.0) {
										/** need to download */
										DownloadProfileAsynctask rpa = new DownloadProfileAsynctask(
												radius);
										rpa.execute();
									}
								}
							});
					downloadPopup.showPopup();
				} else {
					Toast.makeText(MerchantScreen.this.getApplicationContext(),
								MerchantScreen.this.getString(R.string.no_network_msg),
								Toast.LENGTH_SHORT).show();
				}
			}
		};
		/** register receiver to listen for change list merchant */
		mUpdateNotification = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// refresh page
				mPagerAdapter.notifyDataSetChanged();
			}
		};
		this.registerReceiver(mUpdateNotification, new IntentFilter(
				Common.NOTIFICATION_HAS_UPDATE_MERCHANT));

		// Sensor
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		// Sorting and redrawing act on the page held in the shared static index, not on mPager's
		// current item.
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			@Override
			public void onShake() {
				mPagerAdapter.sortReq(MerchantFragment.currentPageSelected);
				mPagerAdapter.doAnimation(MerchantFragment.currentPageSelected);
			}
		});
	};

	@Override
	protected void onPause() {
		// unregister Listener
		super.onPause();

		if (mSensorManager != null) {
			// The accelerometer listener runs only while this screen is in the foreground;
			// onResume registers it again.
			mSensorManager.unregisterListener(mSensorListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the shared title bar, which is set again on every return to this screen.
		mTitleBarLayout.setVisibility(View.VISIBLE);
		mTitle.setText(getString(R.string.MERCHANT_SCREEN_ID));

		/** set bar status main on bottom */
		Common.setInvisibleButtonStatusBar();
		Common.setVisibleButtonStatusView(true, R.id.id_ctbProfile,
				R.id.btnProfile);

		/** Init listener for both button */
		mMapButton.setOnClickListener(mMapButtonView);
		mProfileButton.setOnClickListener(mProfileButtonView);

		// Recounts on every resume so the map button and mTotalMerchant reflect changes made while
		// away.
		mTotalMerchant = handleMapButton(mPager.getCurrentItem());

		// Register Sensor
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mUpdateNotification != null) {
			// The null check and reset keep the receiver from being unregistered twice.
			this.unregisterReceiver(mUpdateNotification);
			mUpdateNotification = null;
		}
		// Clears the listeners so the pager and the shared map and profile buttons stop referring
		// to this activity.
		mPager.setOnPageChangeListener(null);
		mPager = null;
		mMapButton.setOnClickListener(null);
		mMapButton = null;
		mProfileButton.setOnClickListener(null);
		mProfileButton = null;
	}

	/**
	 * Show or hide Map button
	 * 
	 * @params aPageIndex current page index on ViewPager
	 */
	private int handleMapButton(int aPageIndex) {
		// A count of 0 hides the map button; any positive count shows it, and the count is
		// returned for the map query.
		int totalItem = mDatabaseService.getCountUser(aPageIndex);
		/** Disable listener map button when no news */
		if (totalItem > 0) {
			Common.setVisibleButtonStatusView(true, R.id.id_ctbMap,
					R.id.btnMap);
		} else {
			Common.setVisibleButtonStatusView(false, R.id.id_ctbMap,
					R.id.btnMap);
		}

		return totalItem;
	}

	/**
	 * Call Map activity to view store locations
	 * 
	 * @params aListItems list items to get latitude,longitude
	 */
	private void callMapActivity(ArrayList<UserDto> aListItems, int pagerIndex) {

		/** Transfer store location value */
		Intent intent = new Intent();
		intent.setClass(this, MapScreen.class);
		int index = 0;

		// Five parallel arrays: index i of each holds the values of the same merchant, in list
		// order.
		String[] tittles = new String[aListItems.size()];
		double[] latitudes = new double[aListItems.size()];
		double[] longitudes = new double[aListItems.size()];
		String[] imgArr = new String[aListItems.size()];
		String[] macAddr = new String[aListItems.size()];

		for (UserDto dto : aListItems) {
			macAddr[index] = dto.getMacAddress();
			tittles[index] = dto.getMerchantName();
			imgArr[index] = dto.getMerchantLogo();
			latitudes[index] = dto.getLattitude();
			longitudes[index] = dto.getLongitude();
			index++;
		}
		intent.putExtra("MAC_ADDRESS_KEY", macAddr);
		intent.putExtra("LATITUDE_KEY", latitudes);
		intent.putExtra("LONGTITUDE_KEY", longitudes);
		intent.putExtra("TITLE_NEWS_KEY", tittles);
		intent.putExtra("IMAGE_BALLON_NEWS_KEY", imgArr);
		// provide title for category of this map screen
		intent.putExtra("CATEGORY_NAME_KEY", mCategoryList[pagerIndex]);
		startActivity(intent);
	}

	/**
	 * Model to download profile background
	 * 
	 */
	public class DownloadProfileAsynctask extends
			AsyncTask<Void, Void, Boolean> {
		private double mRadius = 0;

		public DownloadProfileAsynctask(double radius) {
			mRadius = radius;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Becomes true only when the network returns at least one merchant.
			boolean resturnVal = false;
			double longitude = 0, latitude = 0;

			Location location = null;

			// Location source order: the background service first, then the network provider's
			// last known fix.
			if (BackgroundService.mBackgroundService != null) {
				location = BackgroundService.mBackgroundService
						.getMyLocation();
			}

			if (location == null) {

				LocationManager lm = (LocationManager) MerchantScreen.this
						.getSystemService(Context.LOCATION_SERVICE);
				if (lm != null)
					location = lm
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			// With no location at all, the query is sent with longitude and latitude 0.
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			}

			/** get list merchant data */
			ArrayList<UserDto> merchantList = NetworkConnection
					.getMerchantByRadius(MerchantFragment.currentPageSelected, mRadius,
							longitude, latitude);
			if (merchantList != null && merchantList.size() > 0) {
				File sdcard = Environment.getExternalStorageDirectory();

				for (UserDto dto : merchantList) {
					/** Save data into database */
					mDatabaseService.updateMerInfo(dto);

					File file = new File(dto.getMerchantLogo());
					// The logo is downloaded only when the file at the stored logo path does not
					// exist.
					if(file == null || file.exists() == false){
						byte[] image = NetworkConnection.getImageProfile(dto
								.getMacAddress());
						if (image != null) {
							try {
								// Saved under the external storage directory, in a file named
								// after the merchant's MAC address.
								String logoPath = sdcard.getPath()
										+ "/Android/data/com.ivc.womma" + "/"
										+ dto.getMacAddress() + ".isp";
								Common.savePhotos(logoPath, image);
	
							} catch (IOException e) {
								// A failed save is printed and the loop goes on with the next
								// merchant.
								e.printStackTrace();
							}
						}
					}
				}
				resturnVal = true;
			}
			return resturnVal;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (!result) {
				/** Show notification */
				String rediusStr = "";

				// Radius shown in km to one decimal from 1000 upward, else in whole metres: 1234
				// becomes " 1.2 km", 250.6 becomes " 251.0 m".
				if (mRadius >= 1000) {
					mRadius = mRadius / 1000;
					mRadius = ((double) Math.round(mRadius * 10)) / 10;
					rediusStr = " " + Double.toString(mRadius) + " km";
				} else {
					mRadius = ((double) Math.round(mRadius * 1)) / 1;
					rediusStr = " " + Double.toString(mRadius) + " m";
				}
				Toast.makeText(
						getApplicationContext(),
						MerchantScreen.this.getString(R.string.no_profile)
								+ rediusStr + MerchantScreen.this.getString(R.string.no_profile_sufix),
						Toast.LENGTH_SHORT).show();
			} else {
				// After a successful download the pages are rebuilt and the map button recounted
				// for the current page.
				mPagerAdapter.notifyDataSetChanged();
				mTotalMerchant = handleMapButton(mPager.getCurrentItem());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogInterface.OnCancelListener dialogInterface = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task with interruption and also closes
					// this screen.
					DownloadProfileAsynctask.this.cancel(true);
					MerchantScreen.this.finish();
				}
			};

			// Indeterminate and cancelable; onPostExecute dismisses it through the mProgressDialog
			// field.
			mProgressDialog = ProgressDialog.show(MerchantScreen.this, "",
					getApplicationContext().getString(R.string.Loading), true,
					true,// setting cancelable
					dialogInterface);
		}
	}

	/**
	 * Assigned in onCreate; attached to the host's buttons in onResume.
	 */
	private View.OnClickListener mMapButtonView;
	private View.OnClickListener mProfileButtonView;

}
