/*
 * Shows a set of news locations on a Google map together with the user's position, and can fetch
 * and draw a driving route from that position to one chosen point. onCreate reads parallel
 * coordinate, title, MAC address and image path arrays from the launching Intent, adds the user
 * and news overlays and fits the map around them; without a network it only shows a title bar with
 * a back button. Route requests run in BackgoundAsynctask, whose result is cached in the static
 * sRoute and drawn by addDirection as path overlays plus step markers that nextStep and
 * previousStep walk through with the static countPoint and FINAL_INDEX. flgInitPath decides in
 * onResume whether the cached route is kept.
 */
package vn.soldarix.womma.gui.detail.map;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.setting.Popup;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;
import vn.soldarix.womma.service.bs.BackgroundService;

/**
 * As a LocationListener, each fix it receives moves the user marker and animates the map to it.
 */
public class MapScreen extends MapActivity implements LocationListener{
	private MapView mMapview;
	/**
	 * News points in microdegrees, in the same order as the Intent arrays, so index i matches
	 * mTitles[i] and the other per-news arrays.
	 */
	private List<GeoPoint> mNewsLocations;
	private String[] mTitles;
	private MapController mMapController;
	private GeoPoint mMyLocation;
	private LocationManager mLocationManager;
	private UserOverlay mUserOverlay;
	public ProgressDialog mProgressDialog;
	private ImageButton mRefreshbutton;
	private ImageButton mDrawLineButton;
	private String[] mImagePathArr;
	/**
	 * Registered in onResume only while it is null and unregistered in onPause, so at most one
	 * registration is live.
	 */
	private BroadcastReceiver m_brSDcardEvent = null;
	/**
	 * Set to true when the directions screen is opened from the bottom bar; onResume clears sRoute
	 * only while it is false.
	 */
	private boolean flgInitPath;//True: Moi khoi tao , False : tra ve ket qua
	/**
	 * Overlay count just before the current route's path overlays were added; addDirection removes
	 * every overlay above this count before drawing another route.
	 */
	private int preOverlayNumber = 0;
	private String[] mMacAddress = null;
	private AddPointItemizedOverlay itemizedOverlay;
	/**
	 * Segments of the displayed route; index i matches marker i in itemizedOverlay and the step
	 * index countPoint.
	 */
	private List<Segment> circlePairs = new ArrayList<Segment>();
	private RelativeLayout mBottombar;
	private RelativeLayout mDirectionControl;
	public static ImageView nextControl;
	public static ImageView previoutsControl;
	/**
	 * Being static, it is shared by every instance of this screen; onCreate skips fitting the map
	 * when it holds an available route.
	 */
	public static Route sRoute;//Cache last direction
	
	/**
	 * Index of the last step marker: it starts at -1 and grows by one per marker added, so 5
	 * segments give 4. countPoint is the current step, -1 before the first next press.
	 */
	public static int FINAL_INDEX;
	public static int countPoint;
	private String categoryTitle ;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public static Route getsRoute() {
		return sRoute;
	}

	public RelativeLayout getmBottombar() {
		return mBottombar;
	}

	public RelativeLayout getmDirectionControl() {
		return mDirectionControl;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Window flags and requestWindowFeature must be set before setContentView, which both
		// branches below call.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// The network check picks between the full map layout and a title-only layout; every map
		// field stays null in the offline branch.
		if (NetworkConnection.isNetworkAvailable(getApplicationContext())) {
			setContentView(R.layout.map_view);
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.map_title_bar);

			// Trich xuat du lieu duoc truyen vao tu man hinh truoc
			Intent mi = this.getIntent();
			// Both coordinate arrays must be present; the loop below runs over the longitudes'
			// length, so latitudes must be at least as long.
			double[] latitudes = mi.getDoubleArrayExtra("LATITUDE_KEY");
			double[] longitudes = mi.getDoubleArrayExtra("LONGTITUDE_KEY");
			this.mMacAddress = mi.getStringArrayExtra("MAC_ADDRESS_KEY");

			// Tham chieu bottom bar vao control
			mBottombar = (RelativeLayout) this.findViewById(R.id.bottomBar);

			// Tham chieu direction control
			mDirectionControl = (RelativeLayout) this
					.findViewById(R.id.direction_control);

			// Tham chieu next/previous control
			nextControl = (ImageView) this.findViewById(R.id.next_step);
			previoutsControl = (ImageView) this.findViewById(R.id.previous_step);
			//Control not enabled when map is loaded
			previoutsControl.setEnabled(false);
			



			// Khoi tao mang danh sach cac diem tin tuc
			mNewsLocations = new ArrayList<GeoPoint>();
			// Degrees become microdegrees with truncation: 10.7626225 × 1E6 gives 10762622 after
			// the int cast.
			for (int i = 0; i < longitudes.length; i++) {
				GeoPoint gp = new GeoPoint((int) (latitudes[i] * 1E6),
						(int) (longitudes[i] * 1E6));
				mNewsLocations.add(gp);
			}

			mTitles = mi.getStringArrayExtra("TITLE_NEWS_KEY");

			categoryTitle = mi
					.getStringExtra("CATEGORY_NAME_KEY");

			// The title is the category name when one is passed, otherwise the first news title,
			// so TITLE_NEWS_KEY needs at least one entry in that case.
			if (categoryTitle != null) {
				TextView title = (TextView) this
						.findViewById(R.id.title_map_text);
				title.setText(categoryTitle);

			} else {
				TextView title = (TextView) this
						.findViewById(R.id.title_map_text);
				title.setText(mTitles[0]);
			}
			ImageButton img = (ImageButton) this
					.findViewById(R.id.button_on_map_title);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapScreen.this.finish();
				}
			});

			// Khoi dong MapArea
			mMapview = (MapView) findViewById(R.id.myGMap);
			mMapController = mMapview.getController();

			// Khoi dong refresh button
			mRefreshbutton = (ImageButton) this
					.findViewById(R.id.refresh_button);
			mRefreshbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With location providers allowed, the map is refitted and recentred on the
					// user; otherwise a popup offers the location settings, whose return is
					// handled in onActivityResult under the same request code.
					if (Common.isLocationProvidersAllowed(getContentResolver())) {
						modifyMapView(mNewsLocations);
						relocate();
					} else {
						Popup popup = new Popup(MapScreen.this, Common.POPUP_LOCATION_SERVICE_SETTING_K);
						popup.setmPopupListener(new OnPopupItemSelectedListener() {
							
							@Override
							public void PopupItemSelectedEvent(String aItem) {
								// Only the item equal to the localized OK text opens the settings;
								// any other item does nothing here.
								if (aItem.equals(getApplicationContext().getString(R.string.location_setting_OK))) {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(
											intent,
											Common.FROM_MAPSCREEN_TO_SETTING_ACTIVITY_K);
								}
							}
						});
						popup.showPopup();
					}
				}
			});

			// Khoi dong button ve duong di
			mImagePathArr = mi.getStringArrayExtra("IMAGE_BALLON_NEWS_KEY");
			// A one-element array keeps the value passed to NewsOverlay non-null when no image
			// paths were sent.
			if (mImagePathArr == null) {
				mImagePathArr = new String[1];
			}

			mDrawLineButton = (ImageButton) this.findViewById(R.id.btnDrawLine);
			mDrawLineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Needs a point in Common.pointForDrawLine; the bottom bar stays hidden until
					// addDirection fills it with the new route's details.
					if (Common.pointForDrawLine != null) {
						mBottombar.setVisibility(View.INVISIBLE);
						drawDirection(Common.pointForDrawLine);
					}

				}
			});
			
			LinearLayout lnDrawLine=(LinearLayout)findViewById(R.id.id_ctb_draw_line);
			// The draw-line button and its container appear only when the screen was opened for a
			// category.
			if (categoryTitle != null) {
				mDrawLineButton.setVisibility(View.VISIBLE);
				lnDrawLine.setVisibility(View.VISIBLE);
			} else {		
				mDrawLineButton.setVisibility(View.GONE);
				lnDrawLine.setVisibility(View.GONE);
			}

			// Get Location manager
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Tao Zoom Control
			ZoomControls zoomControls = (ZoomControls) mMapview
					.getZoomControls();
			zoomControls.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mMapview.addView(zoomControls);
			mMapview.displayZoomControls(true);

			// Dieu chinh vi tri
			addMyLocation();
			addNewsLocation();
			// An available cached route means the map is not refitted to the news points here.
			if(sRoute != null && sRoute.isIsmAvailabel()){
				return;
			}else{
				modifyMapView(mNewsLocations);
			}
		} else {
			// Offline branch: only the title and back button are set up, so handlers that use the
			// map fields must not run.
			setContentView(R.layout.map_view_no_network);
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.map_title_bar_no_internet);
			
			Intent mi = this.getIntent();
			mTitles = mi.getStringArrayExtra("TITLE_NEWS_KEY");
			String categoryTitle = mi
					.getStringExtra("CATEGORY_NAME_KEY");
			if (categoryTitle != null) {
				TextView title = (TextView) this
						.findViewById(R.id.title_map_text);
				title.setText(categoryTitle);

			} else {
				TextView title = (TextView) this
						.findViewById(R.id.title_map_text);
				title.setText(mTitles[0]);
			}
			ImageButton img = (ImageButton) this
					.findViewById(R.id.button_on_map_title);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapScreen.this.finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are detached and references dropped; the static controls and the route cache
		// are cleared too, so a later instance starts with no route.
		if (mBottombar != null) {
			mBottombar.setOnClickListener(null);
			mBottombar = null;
		}
		if (mRefreshbutton != null) {
			mRefreshbutton.setOnClickListener(null);
			mRefreshbutton = null;
		}
		if (sRoute != null) {
			try {
				sRoute.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			sRoute = null;
		} 
		if (circlePairs != null) {
			circlePairs.clear();
			circlePairs = null;
		}
		
		mMapview = null;
		mNewsLocations = null;
		mTitles = null;
		mMapController = null;
		mLocationManager = null;
		mUserOverlay = null;
		mProgressDialog = null;
		mDirectionControl = null;
		itemizedOverlay = null;
		nextControl = null;
		previoutsControl = null;
		
		System.gc();
	}

	/**
	 * Dua ban do ve vi tri chinh giua man hinh
	 */
	protected void relocate() {
		// Tries to obtain a fix first; if there is still none, the map is left where it is.
		if (mMyLocation == null) {
			this.addMyLocation();
		}
		if(mMyLocation != null)
		mMapController.setCenter(mMyLocation);
	}

	/**
	 * Bat cac thong tin ve su thay doi cua vi tri
	 */
	@Override
	public void onLocationChanged(Location location) {
		// The first fix builds the user overlay, which may also start a route fetch; later fixes
		// only move it.
		this.mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		if (mUserOverlay == null) {
			this.makeUserOverlay();
		} else {
			this.mUserOverlay.setmGeoPoint(mMyLocation);
		}
		this.mMapController.animateTo(mMyLocation);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Khoi tao content overlay cho MapView
	 */
	private void addNewsLocation() {
		Drawable marker = getResources().getDrawable(R.drawable.ic_mapmarker);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		// categoryTitle is non-null from here on; onCreate has already used its null state to
		// choose the title and the draw-line visibility.
		if(categoryTitle==null)
			categoryTitle="";
		// Without a fix, news with no location of their own stand at (0,0); mMyLocation stays null.
		NewsOverlay mNewsOverlay = new NewsOverlay(marker, mMacAddress,
				mNewsLocations, mTitles, this, mMapview, mImagePathArr,categoryTitle,mMyLocation==null ? new GeoPoint(0,0) : mMyLocation);
		this.mMapview.getOverlays().add(mNewsOverlay);
	}

	/**
	 * Khoi tao user overlay cho MapView
	 */
	private void addMyLocation() {
		// A blank provider list means no location provider is enabled, and then mMyLocation is
		// left unchanged.
		String provider = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED); //Get GPS status
		if (!Common.isNullOrBlank(provider)) {
			
			Location location = null;
			// The location held by the running background service is preferred; the location
			// manager's last known fix is used only when that yields nothing.
			if(BackgroundService.mBackgroundService !=null)
				location =BackgroundService.mBackgroundService.getMyLocation();// Try to read remote location cache
			if(location==null)
				location = Common.getLastKnownLocation(getApplicationContext(), mLocationManager);// Try to read Loacl location cache if there isn't any remote cache
			
			if (location != null) {
				mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				this.makeUserOverlay();
			}
			
		}
	}

	private void makeUserOverlay() {
		mUserOverlay = new UserOverlay(this.getApplicationContext(),
				mMapview, this, mMyLocation);
		this.mUserOverlay.enableMyLocation();
		// With exactly one news point, the route to it is fetched at once; with more, the cached
		// route is dropped, since no single target exists.
		if (mNewsLocations.size() == 1) {
			BackgoundAsynctask bga=new BackgoundAsynctask(mNewsLocations.get(0));
			bga.execute();
		}else{
			sRoute=null; //Reset cache of direction if there are more than one location
		}
		this.mMapview.getOverlays().add(mUserOverlay);
	}

	/**
	 * Create Route
	 * 
	 * @param aRoute
	 */
	public void addDirection(Route aRoute) {

		// An unavailable or null route only shows a toast; nothing on the map changes.
		if (aRoute != null && aRoute.isIsmAvailabel()) {

			TextView tv = (TextView) this.findViewById(R.id.targetAddress);
			tv.setText(aRoute.getName());
			tv = (TextView) this.findViewById(R.id.duration);
			tv.setText(aRoute.getmDurationText());
			tv = (TextView) this.findViewById(R.id.length);
			tv.setText(aRoute.getmLengthText());
			mBottombar.setVisibility(View.VISIBLE);
			this.mBottombar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapScreen.this.setFlgInitPath(true);
					Intent intent=new Intent();
					intent.setClass(getApplicationContext(), DirectionsScreen.class);
					MapScreen.this.startActivity(intent);
				}
			});
			// Remove old direction
			if (this.preOverlayNumber > 0) {
				int numberOfObject = mMapview.getOverlays().size();
				int index = numberOfObject - 1;
				while (this.preOverlayNumber < numberOfObject) {
					mMapview.getOverlays().remove(index);
					numberOfObject--;
					index--;
				}
			}

			// Draw new direction
			List<GeoPoint> pairs = new ArrayList<GeoPoint>();
			pairs.addAll(aRoute.getPoints());
			GeoPoint gp1;
			// The route must have at least one point; each consecutive pair then gets one path
			// overlay, so n points give n - 1 overlays.
			GeoPoint gp2 = pairs.get(0);
			// Taken before adding the path overlays, so the next call can strip exactly this
			// route's overlays.
			preOverlayNumber = mMapview.getOverlays().size();
			// A pair that throws is skipped, leaving a gap in the drawn path instead of stopping
			// the whole route.
			for (int i = 1; i < pairs.size(); i++) {
				try {
					gp1 = gp2;
					gp2 = pairs.get(i);
					mMapview.getOverlays()
							.add(new DirectionPathOverlay(gp1, gp2));
				} catch (Exception e) {

				}
			}
			// remove current pairs
			pairs.clear();
			if (this.circlePairs.size() > 0) {
				circlePairs.clear();
			}
			//Add List of segment
			circlePairs.addAll(aRoute.getSegments());

			Drawable drawable = this.getResources().getDrawable(
					R.drawable.ic_point);
			if (itemizedOverlay != null) {
				itemizedOverlay.hideBalloon();
			}
			// The old marker overlay's balloon is hidden first, because a new overlay replaces the
			// reference to it.
			itemizedOverlay = new AddPointItemizedOverlay(drawable, mMapview);
			// Add direction overlays to map
			if (circlePairs != null && circlePairs.size() > 1) {

				// Step navigation is reset for the new route: no step is selected, previous is
				// disabled and next is enabled. It is only offered when there are at least two
				// segments.
				FINAL_INDEX = -1;
				countPoint = -1;
				previoutsControl.setImageResource(R.drawable.ic_turn_left_disable);
				previoutsControl.setEnabled(false);
				nextControl.setImageResource(R.drawable.ic_turn_right);
				nextControl.setEnabled(true);
				for (int i = 0; i < circlePairs.size(); i++) {
					try {
						OverlayItem overlayItem = new OverlayItem(
								circlePairs.get(i).startPoint(),
								circlePairs.get(i).getInstruction()
										+ " - ["
										+ circlePairs.get(i).getDistanceText()
										+ "]", null);
						itemizedOverlay.addOverlay(overlayItem);
						// Counted only after a marker is added, so FINAL_INDEX matches the markers
						// actually present.
						FINAL_INDEX++;
					} catch (Exception e) {

					}

				}
				mMapview.getOverlays().add(itemizedOverlay);

				findViewById(R.id.direction_control).setVisibility(
						View.VISIBLE);

			} else {
				findViewById(R.id.direction_control).setVisibility(
						View.INVISIBLE);
			}

		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.CAN_NOT_DRAW_DIRECTION),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates and the overlay's location and compass stop while the screen is not
		// visible; onResume turns them back on.
		if (this.mLocationManager != null) {
			// Tat cap nhat vi tri
			this.mLocationManager.removeUpdates(this);
			if (this.mUserOverlay != null) {
				this.mUserOverlay.disableMyLocation();
				this.mUserOverlay.disableCompass();
			}
		}

		if (this.m_brSDcardEvent!=null) {
			unregisterReceiver(m_brSDcardEvent);
			m_brSDcardEvent=null;
    	}
		System.gc();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mUserOverlay != null) {
			// Cap nhat vi tri
			this.mUserOverlay.enableCompass();
			this.mUserOverlay.enableMyLocation();
		}
		if(m_brSDcardEvent==null){
			// The receiver is registered only when Common.checkSDcard returns false.
			boolean isSDCardMissing=Common.checkSDcard(this, this);
			if(!isSDCardMissing)
				m_brSDcardEvent=Common.broadcastSDcard(this, this);	
		}
		// Only a return from the directions screen, which sets flgInitPath, keeps the cached
		// route.
		if(!flgInitPath){
			sRoute=null; //Reset cache of direction unless returning from Direction screen
		}

	}
	
	/**
	 * Update map after returning from GPS activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the user returns from the location settings, the map recentres only if providers
		// are now allowed.
		if (requestCode == Common.FROM_MAPSCREEN_TO_SETTING_ACTIVITY_K) {
			if(Common.isLocationProvidersAllowed(getContentResolver())){
				relocate();
			}
		}
	}

	/**
	 * Hieu chinh vi tri tam va tam do Zoom
	 * 
	 * @param aList
	 *            Tap diem dia ly lay lam trung tam
	 */
	private void modifyMapView(List<GeoPoint> aList) {
		// Bounds start at the opposite extremes so the first point sets both the minimum and the
		// maximum.
		int maxLatitude = Integer.MIN_VALUE;
		int minLatitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;

		// Tim bien cua cac diem
		for (GeoPoint item : aList) {
			// A point whose latitude is exactly 0 is replaced by the user's location for the
			// bounds, or by (0,0) while there is no location yet.
			if(item.getLatitudeE6()==0){
				item=mMyLocation==null ? new GeoPoint(0, 0) : mMyLocation;
			}
			// The user's location, when known, is also included, so the fitted view shows both the
			// news and the user.
			int lat = item.getLatitudeE6();
			int lon = item.getLongitudeE6();

			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);

			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
		}
		// Them MyLocation va bien
		if (mMyLocation != null) {
			maxLatitude = Math.max(mMyLocation.getLatitudeE6(), maxLatitude);
			minLatitude = Math.min(mMyLocation.getLatitudeE6(), minLatitude);

			maxLongitude = Math.max(mMyLocation.getLongitudeE6(), maxLongitude);
			minLongitude = Math.min(mMyLocation.getLongitudeE6(), minLongitude);
		}

		// Tinh toan bounds theo do
		GeoPoint gp = new GeoPoint((maxLatitude + minLatitude) / 2,
				(maxLongitude + minLongitude) / 2);
		mMapController.zoomToSpan(Math.abs(maxLatitude - minLatitude),
				Math.abs(maxLongitude - minLongitude));
		mMapController.animateTo(gp);
	}

	/**
	 * Draw direction between my current location and destination
	 * 
	 * @param p
	 *            : Touched point on map
	 */
	public void drawDirection(GeoPoint p) {
		if (this.mMyLocation != null) {
			BackgoundAsynctask bga=new BackgoundAsynctask(p);
			bga.execute();

		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.CAN_NOT_GET_LOCATION),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mapsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// The street item turns traffic on with satellite off, and the satellite item turns
		// satellite on with traffic off; unknown items return false.
		case R.id.mapStreet:
			mMapview.setSatellite(false);
			mMapview.setStreetView(false);
			mMapview.setTraffic(true);
			mMapview.invalidate();
			break;
		case R.id.mapSat:
			mMapview.setSatellite(true);
			mMapview.setStreetView(false);
			mMapview.setTraffic(false);
			mMapview.invalidate();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	public boolean isFlgInitPath() {
		return flgInitPath;
	}

	public void setFlgInitPath(boolean flgInitPath) {
		this.flgInitPath = flgInitPath;
	}

	/**
	 * Bat cac phim bam
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes to the default handling. The menu key is reported as handled only when
		// offline, and every other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!NetworkConnection.isNetworkAvailable(getApplicationContext())) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Hieu chinh vi tri tam va tam do Zoom
	 * 
	 * @param aGeoPoints
	 *            Diem dia ly lay lam trung tam
	 */
	private void ZoomMapView(GeoPoint aGeoPoints) {
		int maxLatitude = Integer.MIN_VALUE;
		int minLatitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;

		// With a single point, the maximum and minimum are the same, so the map centres on it with
		// a requested span of zero.
		int lat = aGeoPoints.getLatitudeE6();
		int lon = aGeoPoints.getLongitudeE6();

		
		maxLatitude = Math.max(lat, maxLatitude);
		minLatitude = Math.min(lat, minLatitude);

		maxLongitude = Math.max(lon, maxLongitude);
		minLongitude = Math.min(lon, minLongitude);

		// Tinh toan bounds theo do
		GeoPoint gp = new GeoPoint((maxLatitude + minLatitude) / 2,
				(maxLongitude + minLongitude) / 2);
		mMapController.zoomToSpan(Math.abs(maxLatitude - minLatitude),
				Math.abs(maxLongitude - minLongitude));
		mMapController.animateTo(gp);
	}
	

	public void nextStep(View v) {
		if (circlePairs!= null && circlePairs.size() > 1 ) {

			// Example with 3 markers (FINAL_INDEX 2): presses move to 0, 1, then 2, where next is
			// disabled; previous is enabled from step 1 on.
			countPoint++;
			if (countPoint== FINAL_INDEX) {
				nextControl.setImageResource(R.drawable.ic_turn_right_disable);
				nextControl.setEnabled(false);
			}
			if (countPoint> 0) {
				previoutsControl.setImageResource(R.drawable.ic_turn_left);
				previoutsControl.setEnabled(true);
			}
			
			ZoomMapView(circlePairs.get(countPoint).startPoint());
			// The marker index equals the segment index, so the popup shown belongs to the step
			// just centred.
			itemizedOverlay.showPopup(countPoint);
		}
	} 

	public void previousStep(View v) {
		if (circlePairs!= null && circlePairs.size() > 1 ) {
			// Reaching step 0 disables previous; any backward move leaves a later step, so next is
			// always re-enabled.
			countPoint--;
			if (countPoint== 0) {
				previoutsControl.setImageResource(R.drawable.ic_turn_left_disable);
				previoutsControl.setEnabled(false);
			}
			nextControl.setImageResource(R.drawable.ic_turn_right);
			nextControl.setEnabled(true);
			ZoomMapView(circlePairs.get(countPoint).startPoint());
			itemizedOverlay.showPopup(countPoint);
		}
	}

	public Route getDirection(GeoPoint aMyLocation, GeoPoint aNewsLocation) {
		// Declare a url that stores the query
		double slan = aMyLocation.getLatitudeE6() / 1E6;
		double slon = aMyLocation.getLongitudeE6() / 1E6;
		double dlan = aNewsLocation.getLatitudeE6() / 1E6;
		double dlon = aNewsLocation.getLongitudeE6() / 1E6;

		String urlString = "http://maps.googleapis.com/maps/api/directions/json?"
				+ "origin=" + slan + "," + slon 
				+ "&destination=" + dlan + "," + dlon 
				+ "&sensor=false&mode=driving" + "&language=" + getLanguage();

		// Performs a network request, so it must run off the UI thread, as doInBackground does.
		Parser parser = new GoogleParser(urlString);
		return parser.parse();
	}

	private String getLanguage(){
		String currLanguage = Locale.getDefault().getLanguage();
		String currCountry = Locale.getDefault().getCountry();
		
		// An empty language becomes "en", and Chinese is split by country: zh with TW gives
		// "zh-TW", and zh with any other country, such as HK, gives "zh-CN". Any other language is
		// passed as is.
		if(currLanguage.equals("")){
			currLanguage = "en";
		}else if (currLanguage.equals("zh")){
			if (currCountry.equals("TW")){
				currLanguage = "zh-TW";
			}else{
				currLanguage = "zh-CN";
			}
		}
		
		return currLanguage;
	}

	public class BackgoundAsynctask extends AsyncTask<Void, Void, Route> {
		/**
		 * The single target is kept as a one-point list so onPostExecute can fit the map with
		 * modifyMapView.
		 */
		ArrayList<GeoPoint> lstGeoPoint;
		GeoPoint p;
		public BackgoundAsynctask(GeoPoint aP) {
			lstGeoPoint=new ArrayList<GeoPoint>();
			lstGeoPoint.add(aP);
			p=aP;
		}
		@Override
		protected Route doInBackground(Void... params) {
			
			try {
				// Any previous route is released before the new request. The result is stored in
				// the static cache on the UI thread, in onPostExecute.
				if(sRoute!=null){
					sRoute.finalize();
					sRoute=null;
				}
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			
			// Reads mMyLocation when the task runs, so callers must only start it once a fix
			// exists.
			return getDirection(mMyLocation, p);
		}

		@Override
		protected void onPostExecute(Route result) {
			super.onPostExecute(result);
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			// A cancelled task, or one finishing after onDestroy has nulled mMapController, leaves
			// the cache and the map untouched. Otherwise the map is fitted to the target plus the
			// user's location, and then the route is drawn.
			if (!isCancelled() && mMapController != null) {
				sRoute = result;
				modifyMapView(lstGeoPoint);
				addDirection(result);
			} 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the indeterminate, cancelable progress dialog both cancels the request
			// and closes the map screen.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					BackgoundAsynctask.this.cancel(true);
					MapScreen.this.finish();
				}
			};
			mProgressDialog = ProgressDialog.show(MapScreen.this, "",
					getApplicationContext().getString(R.string.Loading), true,
					true, cancelListener);
		}
	}
}
