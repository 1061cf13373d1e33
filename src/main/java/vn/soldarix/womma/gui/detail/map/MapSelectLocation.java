/*
 * Lets the user pick a map location and returns it as the activity result. onCreate centres the
 * map on the coordinates passed as extras, or on the device's last known position, and adds a drop
 * overlay. That overlay's shadow pass reverse-geocodes the map centre, clears every overlay from
 * the map including itself, and adds a marker overlay for the address. The title button re-adds
 * the drop overlay to geocode the current centre again, and back returns the last address and
 * centre. Without a network only a static layout is shown and no map fields are set.
 */
package vn.soldarix.womma.gui.detail.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.bs.BackgroundService;

public class MapSelectLocation extends MapActivity{
	private MapController mMapController;
	private MapView mMapview;

	/**
	 * Address of the last geocoded centre, with lines joined by ", "; null until the first shadow
	 * pass and sent back unchanged by onBackPressed.
	 */
	private String txtAddress;

	private GeoPoint gPointLocation;
	/**
	 * Centre used by the last geocode, in microdegrees; it stays null until the first shadow pass,
	 * and then the result carries no coordinates.
	 */
	private GeoPoint gPointLocationParam;

	/**
	 * True until the first shadow pass, so that pass geocodes the requested location rather than
	 * whatever centre the map reports while it is still animating there.
	 */
	private boolean flgFistInit;

	private MyItemizedOverlay itemizedOverlay;

	/**
	 * The map's own live overlay list, so adding to it or clearing it changes what the map draws.
	 */
	private List<Overlay> overlays;
	private FriendLocationOverlay positionOverlay;

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The map, its buttons and its overlays are set up only on this branch; onKeyDown also
		// swallows the menu key when offline, so the map-type menu is not reached without a map.
		if(NetworkConnection.isNetworkAvailable(getApplicationContext())){
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);      
			setContentView(R.layout.map_select_location_layout);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.map_location_select);

			TextView categoryTitle = (TextView) findViewById(R.id.id_adv_title);
			categoryTitle.setShadowLayer(2, 2 , 2, getResources().getColor(R.color.Black));

			mMapview = (MapView) findViewById(R.id.map_select_location);
			mMapview.setBuiltInZoomControls(true);
			mMapController = mMapview.getController();


			double longitude = 0;
			double latitude = 0;
			// Missing extras leave both values at 0, which getGeoPoint treats as "use the current
			// position".
			if (getIntent().getExtras() != null) {
				longitude = getIntent().getExtras().getDouble("locationLong");
				latitude = getIntent().getExtras().getDouble("locationLat");
			}

			gPointLocation = getGeoPoint(longitude, latitude);
			mMapController.animateTo(gPointLocation);

			ImageButton mRefreshbutton = (ImageButton) findViewById(R.id.refresh_button);	
			// Pans to the current position, since (0, 0) makes getGeoPoint look it up, and re-arms
			// the drop button; it does not geocode by itself.
			mRefreshbutton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mMapController.animateTo(getGeoPoint(0, 0));
					Common.flgActiveDropButton = true;
				}
			});


			flgFistInit = true;
			overlays = mMapview.getOverlays();

			positionOverlay = new FriendLocationOverlay(getApplicationContext());

			ImageButton img = (ImageButton) findViewById(R.id.button_on_map_title);
			Common.flgActiveDropButton = true;
			// Only one drop is allowed at a time: the flag is cleared here and set again by the
			// refresh button. Re-adding the drop overlay makes its next shadow pass geocode the
			// map centre.
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(Common.flgActiveDropButton == true){
						Common.flgActiveDropButton = false;
						itemizedOverlay.hideBalloon();
						overlays.add(positionOverlay);
						mMapview.postInvalidate();
					}
				}
			});

			mMapController.setZoom(17);
			mMapview.invalidate();
			// The drop overlay is added once at start, so the first draw geocodes the requested
			// location and shows its marker.
			overlays.add(positionOverlay);
			
			mMapview.postInvalidate();	    
		}else
		{
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);        // Title bar
		    setContentView(R.layout.map_view_no_network);

		    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.map_location_select);

			LinearLayout adv = (LinearLayout) findViewById(R.id.id_adv);
			adv.setVisibility(View.GONE);

			TextView categoryTitle = (TextView) findViewById(R.id.id_adv_title);
			categoryTitle.setShadowLayer(2, 2 , 2, getResources().getColor(R.color.Black));
		}
	}

	/**
	 * Exactly (0, 0) means unknown: the position then comes from the background service, else from
	 * the network provider's last fix, else it stays (0, 0). Takes longitude first, while GeoPoint
	 * takes latitude first. Degrees become microdegrees by truncation, e.g. latitude 10.7626229
	 * gives 10762622.
	 */
	private GeoPoint getGeoPoint(double aLongitude, double aLatitude){
		if(aLongitude == 0 && aLatitude == 0){
			Location currentLocation =null;
			if (BackgroundService.mBackgroundService != null) {
				currentLocation = BackgroundService.mBackgroundService.getMyLocation();
			}
			if(currentLocation==null)
			{  
				LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
				if(lm!=null){
					currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}    

			if(currentLocation != null){
				aLongitude =  currentLocation.getLongitude();
				aLatitude =  currentLocation.getLatitude();
			}			
		}

		return new GeoPoint(
				(int)(aLatitude*1E6), 
				(int)(aLongitude*1E6));
	}

	/**
	 * Draws nothing of its own; its shadow pass turns the current map centre into an address and
	 * hands the marker to a MyItemizedOverlay.
	 */
	public class FriendLocationOverlay extends Overlay {
		private Location location;

		private Drawable markerBitmap;
		private Context context;
		private List<Overlay> mapOverlays;

		public Location getLocation() {
			return location;
		}
		public void setLocation(Location location) {
			this.location = location;
		}

		public FriendLocationOverlay(Context _context) {
			markerBitmap = getResources().getDrawable(R.drawable.ic_marker_location);
			context = _context;
		}
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			// All the work happens only in the shadow pass, so geocoding runs once per redraw
			// instead of twice.
			if(shadow){

				mapOverlays = mapView.getOverlays();
				GeoPoint centerGeoPoint = mapView.getMapCenter();
				if(flgFistInit == true){
					centerGeoPoint = gPointLocation;
				}
				gPointLocationParam = centerGeoPoint;
				flgFistInit = false;
				
				Geocoder geoCoder = new Geocoder(getBaseContext(), 
						Locale.getDefault());
				try {
					String add = "";
					List<Address> addresses = geoCoder.getFromLocation(
							centerGeoPoint.getLatitudeE6() / 1E6, 
							centerGeoPoint.getLongitudeE6() / 1E6, 1);

					String valueReturn = "";
					// Clearing also removes this overlay, so one drop causes one geocode; the
					// title button adds it back for the next one.
					overlays.clear();
					if (addresses.size() > 0)
					{
						// Address lines are joined with ", ", e.g. the lines "1 Main St" and
						// "District 1" give "1 Main St, District 1".
						for (int i=0; i<=addresses.get(0).getMaxAddressLineIndex(); i++){
							add += addresses.get(0).getAddressLine(i) + "\n";

							if(i != 0){
								valueReturn =  valueReturn +  ", " + addresses.get(0).getAddressLine(i);
							}else{
								valueReturn =  valueReturn + addresses.get(0).getAddressLine(i);
							}								
						}
					}

					// If no address is found, this sets an empty string.
					txtAddress = valueReturn;					
				} catch (IOException e) {                
					e.printStackTrace();
					// No address for this point either, and this drop's geocode is done.
					overlays.clear();
					txtAddress = "";
				}   

				// A new marker overlay is built for each geocode, and because the list was just
				// cleared it is the only overlay left on the map.
				itemizedOverlay = new MyItemizedOverlay(markerBitmap, mapView);
				OverlayItem overlayItem = null;
				// This is null only until the first geocode. Without an address, no marker is
				// added.
				if(txtAddress != null){
					overlayItem = new OverlayItem(centerGeoPoint, txtAddress, null);
				}				
				if (overlayItem != null) {
					itemizedOverlay.addOverlay(overlayItem);
					itemizedOverlay.showPopup(0);
					mapOverlays.add(itemizedOverlay);
				}       
			}

			super.draw(canvas, mapView, shadow);
		}

		/**
		 * Returning false lets taps pass on to other overlays and to the map.
		 */
		public boolean onTap(GeoPoint p, MapView mapView){
			return false;                
		}
	}

	/**
	 * Returns the address under "addressSelect" and, once a geocode has run, the centre in degrees
	 * (microdegrees / 1E6) under the two point keys, then closes.
	 */
	@Override
	public void onBackPressed() {	
		Intent intentData = new Intent();
		intentData.putExtra("addressSelect", txtAddress);
		if(gPointLocationParam != null){
			intentData.putExtra("pointLatitudeParam", gPointLocationParam.getLatitudeE6() / 1E6);
			intentData.putExtra("pointLongitudeParam", gPointLocationParam.getLongitudeE6() / 1E6);
		}

		setResult(Common.MAP_LOCATION_RESULT, intentData);

		finish();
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
		// The street item turns traffic on and satellite off, and the satellite item does the
		// reverse. Both return true to mark the item handled; unknown items return false.
		switch (item.getItemId()) {
		case R.id.mapStreet:
			mMapview.setSatellite(false);
			mMapview.setStreetView(false);
			mMapview.setTraffic(true);
			mMapview.invalidate();
			return true;
		case R.id.mapSat:
			mMapview.setSatellite(true);
			mMapview.setStreetView(false);
			mMapview.setTraffic(false);
			mMapview.invalidate();
			return true;
		default:
			return false;
		}
	}

	/**
	 * Back gets the default handling, and menu is consumed when offline. Every other key returns
	 * false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		    boolean result = false;
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		        result = super.onKeyDown(keyCode, event);
		    } else if ((keyCode == KeyEvent.KEYCODE_MENU) && (!NetworkConnection.isNetworkAvailable(getApplicationContext()))) {
		        result = true;
		    }
		return result;
	}
}
