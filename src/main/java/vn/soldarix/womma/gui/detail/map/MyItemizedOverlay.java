/*
 * Marks the picked location with a pin whose bottom centre sits on the point; the balloon
 * behaviour comes from BalloonItemizedOverlay.
 */
package vn.soldarix.womma.gui.detail.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * The pin dropped on the picked location, its foot on the point; its balloon shows the address.
 */
public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	public MyItemizedOverlay(Drawable aMarker, MapView aMapView) {
		super(boundCenterBottom(aMarker), aMapView);
	}
}
