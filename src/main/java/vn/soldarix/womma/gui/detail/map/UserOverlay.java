/*
 * Draws the user's position as a focus marker and relays location fixes to MapScreen.
 * onLocationChanged passes each fix on to MapScreen, which sets the point back through
 * setmGeoPoint. draw paints only that stored point, not the base overlay's own fix.
 */
package vn.soldarix.womma.gui.detail.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import vn.soldarix.womma.gui.list.R;

/**
 * The user's position on the map. MapScreen asks for no fixes itself: this overlay's fixes are
 * handed on to MapScreen.onLocationChanged, which moves the position back here.
 */
public class UserOverlay extends MyLocationOverlay {

	private MapScreen mMapScreen;
	private GeoPoint mGeoPoint;
	private Drawable mMarker;

	public UserOverlay(Context aContext, MapView aMapView, MapScreen aMapScreen, GeoPoint aGeoPoint) {
		super(aContext, aMapView);
		mMapScreen = aMapScreen;
		mGeoPoint = aGeoPoint;
		// boundCenter puts the marker's middle on its origin, so translating the canvas to the
		// point centres the marker there.
		mMarker = boundCenter(aContext.getResources().getDrawable(R.drawable.ic_status_mapfocus));
	}

	public void setmGeoPoint(GeoPoint aGeoPoint) {
		mGeoPoint = aGeoPoint;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Kept so the base overlay still records the fix before MapScreen hears of it.
		super.onLocationChanged(location);
		mMapScreen.onLocationChanged(location);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// super.draw is not called, so only this marker appears; the shadow pass draws nothing.
		if (!shadow) {
			Point point = mapView.getProjection().toPixels(mGeoPoint, new Point());
			// Saved and restored so the translation does not carry into overlays drawn afterwards.
			canvas.save();
			canvas.translate(point.x, point.y);
			mMarker.draw(canvas);
			canvas.restore();
		}
	}
}
