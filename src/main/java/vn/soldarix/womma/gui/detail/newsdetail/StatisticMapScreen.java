/*
 * Shows on a map the locations reported for one news item, but only after a payment or free-price
 * check. onCreate reads the news id from the intent and decides whether the item is already paid;
 * createContent then either opens the map through goContinue, shows a payment notice and launches
 * a PaymentProgress, or shows a no-network screen whose refresh button runs createContent again.
 * goContinue starts BackgoundAsynctask, which fetches the points off the UI thread and then adds
 * the marker overlay and fits the zoom. Payment results with request codes 45 or 46 unlock the
 * map, and the static mBitmap hands a map snapshot to the line-chart screen.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.setting.PaymentProgress;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.DatabaseService;

public class StatisticMapScreen extends MapActivity
{
	private MapView 	mMapview;
    private MapController mMapController;
    private	List<GeoPoint> mNewsLocations;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private String idNews = "";
    private DatabaseService mDatabaseService;
    private boolean wasPayed = false;
    private boolean allowAccess;
    private String paypalPrice;
    /**
     * Set by butonLineChartClick just before the chart screen starts, and recycled whenever this
     * screen resumes or is destroyed, so any reader must finish with it before returning here.
     */
    public static Bitmap mBitmap = null;
    private String categoryName="";
    
    @Override
    protected void onCreate(Bundle icicle) 
    {
    	super.onCreate(icicle);
        this.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        mContext = getApplicationContext();
        mDatabaseService = ((GlobalInformation) getApplicationContext()).getmDatabaseService();
        
        if(this.getIntent() !=null && this.getIntent().getExtras() != null) {
     	   idNews = this.getIntent().getExtras().getString("ID_NEWS_KEY");
     	
        }
        // An item counts as paid when its voucher flag is 2 or its stored payment flag is 1;
        // onActivityResult writes that flag, so a later visit skips the price check.
        if(mDatabaseService.getNews(idNews).getmIsVoucher() == 2 || mDatabaseService.getPayMent(idNews) == 1) {
     	   wasPayed = true;
        }else {
     	   wasPayed = false;	
        }
        createContent();
    }
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Returning from the chart screen lands here, which frees the snapshot taken for it.
    	if (mBitmap != null)
    	{
    		mBitmap.recycle();
    		mBitmap = null;
    	}
    }
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	if (mBitmap != null)
    	{
    		mBitmap.recycle();
    		mBitmap = null;
    	}
    }
    private void createContent()
    {
     if(NetworkConnection.isNetworkAvailable(this.getApplicationContext()))	{
     	
     	if(wasPayed){
        	   allowAccess = true;
           }else {
        	   // This is the only path that sets paypalPrice, and the only path that can reach the
        	   // payment popup that uses it.
        	   checkFreeStatistic();
           }
     	   
     	   if(allowAccess) {
     		   goContinue();   
     	   }else { 
     	      	  setContentView(R.layout.notification_payment);
     	      	View refresh = findViewById(R.id.refresh);
     	          refresh.setOnClickListener(new View.OnClickListener() {

     	  			@Override
     	  			public void onClick(View v)
     	  			{
     		   
     	  				// Refresh re-runs the whole network and payment check, not just the
     	  				// layout.
     	  				createContent();
     	  			}
     	          });
     	          StatisticPopupProgress statisticPopupProgress = new StatisticPopupProgress(this, 116,paypalPrice);           	 
     	          statisticPopupProgress.execute();
     	      }
     }else{
     		setContentView(R.layout.map_statistic_no_network);
    	  	View refresh = findViewById(R.id.refresh);
    	    refresh.setOnClickListener(new View.OnClickListener() {

    	  			@Override
    	  			public void onClick(View v)
    	  			{
    		   
    	  				createContent();
    	  			}
    		    });
    	  }
        
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }
    
    public class StatisticMapOverlay extends ItemizedOverlay<OverlayItem>
    {
    	final MapController mc;
    	private List<OverlayItem> mItems = null;
    	public StatisticMapOverlay(Drawable aMarker, List<GeoPoint> aNewsLocations, MapView mapview)
    	{
			super(aMarker);
			
			mc = mapview.getController();
	    	// The marker is shifted so that the point 5/48 of its width from the left and 44/48 of
	    	// its height from the top sits on the location; a 48x48 marker gives deltaX 5 and
	    	// deltaY 44, so its bounds are (-5, -44, 43, 4).
	    	int h = aMarker.getIntrinsicHeight();
            int w = aMarker.getIntrinsicWidth();
            // The multiplication happens before the integer division, so a 32-pixel width gives
            // 160/48 = 3 rather than 0.
            int deltaX = w * 5/48;
            int deltaY = h * 44/48;
            
	    	mItems = new ArrayList<OverlayItem>();
	    	// anchor the marker tip on the location
	    	aMarker.setBounds(-deltaX, -deltaY, w-deltaX, h-deltaY);
	    	for (int i = 0; i < aNewsLocations.size(); i++)
	    	{
	    		mItems.add(new OverlayItem(aNewsLocations.get(i), "", ""));
	    	}
	    	// populate() reads size() and createItem(), so it must run only after mItems is
	    	// filled.
	    	populate();
			
		}
    	@Override
    	protected OverlayItem createItem(int i)
    	{

    		return mItems.get(i);
    	}
    	
    	@Override
    	public int size()
    	{
    		return mItems.size();
    	}
    }
    
    private List<GeoPoint> getListGeoPoint(){
        //access NetworkConnection
    	mNewsLocations = NetworkConnection.getLocation(idNews,1);
    	
    	return mNewsLocations;
    }
    
    private void addNewsLocationSended() {
    	Drawable marker = getResources().getDrawable(R.drawable.ic_mapmarker);    	
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		
    	// With no reported points, the user's position is shown instead, or (0,0) if none is
    	// found, so the overlay and modifyMapView always get at least one point.
    	if(mNewsLocations.size() == 0){
    		GeoPoint userLocation = getUserLocation();
    		mNewsLocations.add(userLocation);
    		Toast.makeText(mContext, getString(R.string.STATISTIC_DATA_HAVE_NOT), Toast.LENGTH_SHORT).show();
    	}
		StatisticMapOverlay mStatisticMapOverlay = new StatisticMapOverlay(marker, mNewsLocations, mMapview);
		List<Overlay> mapOverlays = mMapview.getOverlays();
		mapOverlays.add(mStatisticMapOverlay);
		
    }

    
	private void modifyMapView()
	{
		// The bounds start at the opposite extremes so the first point sets all four.
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;

	  
		int lat;
		int lon;
		for (GeoPoint item : mNewsLocations)
		{
			lat = item.getLatitudeE6();
			lon = item.getLongitudeE6();

			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
		}


		// Microdegree sums fit in an int because latitudes stay within 90,000,000 and longitudes
		// within 180,000,000; latitudes 10,000,000 and 20,000,000 give a centre of 15,000,000 and
		// a span of 10,000,000.
		GeoPoint gp = new GeoPoint( (maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);

		
			// A single point gives a span of zero in both directions.
			mMapController.zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
			
			mMapController.animateTo(gp);

	}
    
    public void butonLineChartClick(){
    	
    	if(NetworkConnection.isNetworkAvailable(getApplicationContext())) {
    		
        	// The snapshot is taken only when a network is available; otherwise the menu item does
        	// nothing.
        	mBitmap = Common.getBitmapFromView(mMapview);
        	Intent intent = new Intent(mContext, StatisticLineChartScreen.class);
    	   	intent.putExtra("ID_NEWS_KEY", idNews);
    	   	startActivity(intent);    		
    	}
    	
    }
    
    public class BackgoundAsynctask extends AsyncTask<Void, Void, List<GeoPoint>>
    {

		@Override
		protected List<GeoPoint> doInBackground(Void... params)
		{
			mNewsLocations = getListGeoPoint();
			
			return mNewsLocations;
		}

		@Override
		protected void onPostExecute(List<GeoPoint> result)
		{
			super.onPostExecute(result);
			
			// The dialog is dismissed even when the task was cancelled.
			if(mProgressDialog != null)		mProgressDialog.dismiss();
			
			if(!isCancelled())
			{
				addNewsLocationSended();
				modifyMapView();
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			DialogInterface.OnCancelListener dialogInterface = new DialogInterface.OnCancelListener()
			{
				
				@Override
				public void onCancel(DialogInterface dialog)
				{
					BackgoundAsynctask.this.cancel(true);
					StatisticMapScreen.this.finish();
				}
			};
			
			// The dialog is cancelable, and cancelling it stops the task and closes the whole
			// screen rather than showing an empty map.
			mProgressDialog = ProgressDialog.show(StatisticMapScreen.this, "", StatisticMapScreen.this.mContext.getString(R.string.Loading), true, true, dialogInterface);
		}
    	
		
    }
    
	public void goContinue() {
		setContentView(R.layout.statistic_map_screen);
		
		  mMapview = (MapView) findViewById(R.id.statistic_map);
		  mMapview.setBuiltInZoomControls(true);
		  
		  mMapController = mMapview.getController();	        

		  // A fresh list on each call means an unlock through onActivityResult does not keep
		  // points from an earlier run.
		  mNewsLocations = new ArrayList<GeoPoint>();
		   if(this.getIntent() !=null && this.getIntent().getExtras() != null) {
		  		// getInt yields 0 when the key is absent.
		  		int categoryNameInt = this.getIntent().getExtras().getInt("CATEGORY_NAME_KEY");
		  		categoryName = Common.getCategoryName(categoryNameInt, mContext);
		  	
		   }
		  BackgoundAsynctask bga = new BackgoundAsynctask();
		  bga.execute();
	
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.statistic_map_menu, menu);
		
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch (item.getItemId())
        {
    		case R.id.mapStreet:
                mMapview.setSatellite(false);
                mMapview.setStreetView(false);
                // The street option also turns traffic on, while the satellite option turns it
                // off.
                mMapview.setTraffic(true);
                mMapview.invalidate();
                return true;
            case R.id.mapSat:
                mMapview.setSatellite(true);
                mMapview.setStreetView(false);
                mMapview.setTraffic(false);
                mMapview.invalidate();
                return true;
            case R.id.line_chart_screen:
                butonLineChartClick();
                return true;
            default:
            	return false;
        }
    }
    private GeoPoint getUserLocation() {
		// (0,0) is returned when no provider is enabled or no location is found.
		GeoPoint mMyLocation = new GeoPoint(0, 0);
		LocationManager mLocationManager =
				(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		String provider = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// only look up a location when some provider is enabled
		if(!Common.isNullOrBlank(provider))
		{
			Location location = null;
			// The background service's location is preferred; the last known location is used only
			// when the service is not running or has none.
			if(BackgroundService.mBackgroundService != null) {
				location = BackgroundService.mBackgroundService.getMyLocation();
			}
			if (location == null && mLocationManager != null) {
				location = Common.getLastKnownLocation(this.getApplicationContext(), mLocationManager);
			}
			
    		
    		if (location != null) {
    			// Degrees become integer microdegrees, so 10.5 becomes 10,500,000, and the cast
    			// drops any fraction beyond six decimals.
    			mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6),
    					(int) (location.getLongitude() * 1E6));
    		}
		}
		return mMyLocation;
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {	
 			 boolean result = false;
  		  // Keys other than back and menu return false, which leaves them to default handling.
  		  if (keyCode == KeyEvent.KEYCODE_BACK)	
  		  {
  			   result = super.onKeyDown(keyCode, event);
  		  }
  		  else if (keyCode == KeyEvent.KEYCODE_MENU)
  		  {
  			   // block the menu while the map is not shown
  			   if(!NetworkConnection.isNetworkAvailable(getApplicationContext()) || !allowAccess){
  			    // Consuming the menu key keeps the map options hidden while the no-network or
  			    // payment screen is shown, since those items act on mMapview.
  			    result = true;
  			   }
  		  }
  			 
  		  return result;
    }//events
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
     // Request 45: OK records the payment and opens the map, result 2 shows a failure toast, and
     // any other result leaves the notice screen in place.
     if (requestCode == 45 )
     {
    	 switch (resultCode) {
    	 	case Activity.RESULT_OK:{
    	 		allowAccess = true;
    	 		mDatabaseService.updatePayMent(idNews,1);
    	 		goContinue();
    	 		
    			break;
    	 	}
    	 	case 2:{
    	 		Toast.makeText(getBaseContext(), mContext.getString(R.string.FAIL), Toast.LENGTH_SHORT).show();
    	 	
    			break;
    	 	}
    	 }//switch
     }
     
     // Request 46 reacts only to OK, in the same way as request 45.
     if (requestCode == 46 )
     {
    	 switch (resultCode) {
    	 	case Activity.RESULT_OK:{
    	 		allowAccess = true;
    	 		mDatabaseService.updatePayMent(idNews,1);
    	 		goContinue();
    			break;
    	 	}
    	 	
    	 }//switch
     }
    }
    public void checkFreeStatistic() {
     // Element 1 of the returned array is taken as the price; a null array counts as free.
     String tmpPrice[] = mDatabaseService.getPrice("0");
     if(tmpPrice == null) {
    	 paypalPrice = "0";
     }else {
    	 paypalPrice = tmpPrice[1];
     }
     // Only the exact strings "0" and "0.0" count as free, so "0.00" still requires payment.
     if(paypalPrice.equals("0.0")||paypalPrice.equals("0")){
    	 allowAccess = true;
     }else {
    	 allowAccess = false;
     }
    }
    private class StatisticPopupProgress extends PaymentProgress{

    	public StatisticPopupProgress(Activity activity,int requestcode, String price) {
    		super(activity, requestcode, price);
    	}

    	@Override
    	public void cancelPayment() {
    		//nothing to do on cancel
    	}
    }
}//activity
