/*
 * Shows a set of news or merchant markers and a balloon for the tapped one. The constructor builds
 * one item per location from parallel arrays and then calls populate(). onTap records the item's
 * point in Common.pointForDrawLine, reuses a single BalloonOverlayView anchored at that point and
 * pans the map there. A touch on the balloon's inner layout calls onBalloonTap, where mMacAddress
 * decides between news detail and merchant info.
 */
package vn.soldarix.womma.gui.detail.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.detail.newsdetail.MerchantInfoScreen;
import vn.soldarix.womma.gui.detail.newsdetail.NewsDetailScreen;
import vn.soldarix.womma.gui.list.R;

public class NewsOverlay extends ItemizedOverlay<OverlayItem> {
    
    /**
     * Controller used to pan the map to the tapped point.
     */
    final MapController      mc;

    private List<OverlayItem> mItems = null;
    private MapView mapView;
    private BalloonOverlayView balloonView;
    private View clickRegion;
    /**
     * Bottom offset given to the balloon when it is first created.
     */
    private int viewOffset;
    private String[] mMacAddress = null;
    
    private MapScreen mMapScreen; 
    private String mCategoryTitle;
    
    public NewsOverlay(Drawable aMarker, String[] aMacAddr, List<GeoPoint> aNewsLocations, String[] aTitles, 
    		MapScreen aMapScreen, MapView mapView, String[] aImagePath, String aCategoryTitle, GeoPoint location) {
        super(aMarker);
        this.mapView = mapView;
        viewOffset = 42;
        mc = mapView.getController();
        int h = aMarker.getIntrinsicHeight();
		int w = aMarker.getIntrinsicWidth();

		// Anchors the marker so the geo point sits near its lower-left tip: with a 48x48 drawable,
		// deltaX is 5 and deltaY is 44, which gives bounds (-5, -44, 43, 4).
		int deltaX = w * 5 / 48;
		int deltaY = h * 44 / 48;
		
		mMapScreen = aMapScreen;
		mCategoryTitle = aCategoryTitle;
		
		this.mMacAddress = aMacAddr;

        
        mItems = new ArrayList<OverlayItem>();
		aMarker.setBounds(-deltaX, -deltaY, w - deltaX, h - deltaY);
		
		String imgPath;
		// aTitles and aImagePath are indexed in step with aNewsLocations, so each needs at least
		// as many entries. A location with latitude 0 is drawn at the fallback location with an
		// empty title and snippet. A null image path becomes "" and is stored as the snippet.
		for (int i = 0; i < aNewsLocations.size(); i++){
			imgPath = aImagePath[i];
			if(imgPath == null) imgPath = "";
			if(aNewsLocations.get(i).getLatitudeE6() == 0){
				mItems.add(new OverlayItem(location, "", ""));
			} else{
				mItems.add(new OverlayItem(aNewsLocations.get(i), aTitles[i], imgPath));
			}
		}
        
        // populate() must run after mItems is filled, since it reads size() and createItem().
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mItems.get(i);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    /**
     * The balloon view is created once and reused, so the first tap adds it to the map and later
     * taps only give it new layout params. Returns true so the tap is consumed.
     */
    @Override
    public boolean onTap(final int index) {
    	GeoPoint point = null;
        if(createItem(index) != null){
        	point = createItem(index).getPoint();
        }
        Common.pointForDrawLine = point;
        boolean isRecycled;
        if (balloonView == null) {
            balloonView = new BalloonOverlayView(mapView.getContext(), viewOffset);
            clickRegion = balloonView.findViewById(R.id.balloon_inner_layout);
            isRecycled = false;

        } else {
            isRecycled = true;
        }

        // Hidden here; it is shown again only when the item has a point.
        balloonView.setVisibility(View.GONE);

        List<Overlay> mapOverlays = mapView.getOverlays();
        // Balloons of other balloon overlays are hidden only when the map holds more than one
        // overlay.
        if (mapOverlays.size() > 1) {
            hideOtherBalloons(mapOverlays);
        }
        
        if(createItem(index) != null){
        	balloonView.setData(createItem(index));
        }

        if(point != null){
	        MapView.LayoutParams params = new MapView.LayoutParams(
	                MapView.LayoutParams.WRAP_CONTENT, 
	                MapView.LayoutParams.WRAP_CONTENT,
	                point,
	                MapView.LayoutParams.BOTTOM_CENTER);
	        // MODE_MAP keeps the balloon pinned to the geo point as the map pans or zooms.
	        params.mode = MapView.LayoutParams.MODE_MAP;
	
	        setBalloonTouchListener(index);
	        
	        balloonView.setVisibility(View.VISIBLE);
	
	        if (isRecycled) {
	            balloonView.setLayoutParams(params);
	        } else {
	            mapView.addView(balloonView, params);
	        }
        }
        mc.animateTo(point);
        return true;
    }
    
    /**
     * Takes effect only for a balloon created after the call, since the offset is read when onTap
     * first builds it.
     */
    public void setBalloonBottomOffset(int pixels) {
        viewOffset = pixels;
    }
    
    /**
     * Without MAC addresses, this opens the news detail for the index and tells the map screen
     * whether to re-initialise its path; a map of one news (no category) was opened from that
     * news' detail, so the map closes back to it. With MAC addresses, an empty entry does
     * nothing. It always returns false.
     */
    protected boolean onBalloonTap(int index) {
    	
        if(mMacAddress == null){
	        Intent intent = new Intent();
	        intent.setClass(mapView.getContext(), NewsDetailScreen.class);
	        intent.putExtra("POSITION_NEWS_KEY", index);
	        if ((MapScreen.getsRoute() != null) && (MapScreen.getsRoute().isIsmAvailabel())) {
	        	mMapScreen.setFlgInitPath(true);
	        	
			} else {
				mMapScreen.setFlgInitPath(false);
			}
	        
	        if(mCategoryTitle != null && !mCategoryTitle.equals("")){
	        	intent.putExtra("CATEGORY_NAME_KEY", mCategoryTitle);
	        	mapView.getContext().startActivity(intent);
	        }else{
	        	mMapScreen.finish();
	        }
        }else{
	    	if(mMacAddress[index].length() > 0){
		        Intent intent = new Intent();
		        intent.setClass(mapView.getContext(), MerchantInfoScreen.class);
		        intent.putExtra("MAC_ADDRESS_KEY", mMacAddress[index]);
		    	intent.putExtra("START_FROM_MERCHANT_SCREEN", true);
		        mapView.getContext().startActivity(intent);
	    	}
        }
        return false;
    }
    
    public void hideBalloon() {
        if (balloonView != null) {
            balloonView.setVisibility(View.GONE);
        }
    }
    
    private void hideOtherBalloons(List<Overlay> overlays) {
        for (Overlay overlay : overlays) {
            if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
                ((BalloonItemizedOverlay<?>) overlay).hideBalloon();
            }
        }
    }
    
    /**
     * The reflective lookup only checks that the runtime class itself declares onBalloonTap;
     * otherwise no listener is set and the balloon ignores touches. On touch down the balloon
     * background shows its pressed state, and on touch up the state is reset and onBalloonTap
     * runs. Both return true so the touch is consumed.
     */
    private void setBalloonTouchListener(final int thisIndex) {
        try {
            @SuppressWarnings("unused")
            Method m = this.getClass().getDeclaredMethod("onBalloonTap", int.class);
            
            clickRegion.setOnTouchListener(new View.OnTouchListener() {
                
                public boolean onTouch(View v, MotionEvent event) {
                    
                    View l =  ((View) v.getParent()).findViewById(R.id.balloon_main_layout);
                    Drawable d = l.getBackground();
                    
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int[] states = {android.R.attr.state_pressed};
                        if (d.setState(states)) {
                            d.invalidateSelf();
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        int newStates[] = {};
                        if (d.setState(newStates)) {
                            d.invalidateSelf();
                        }
                        onBalloonTap(thisIndex);
                        return true;
                    } else return false;
                }
            });
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
            // ok, this class doesn't override onBalloonTap, so we won't handle touches on the balloon view
        }
    }
}
