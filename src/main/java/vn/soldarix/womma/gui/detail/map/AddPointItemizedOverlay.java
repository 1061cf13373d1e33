/*
 * boundCenter centres the marker's bounds on the map point, so the balloon offset computed by the
 * base class is half the marker's height.
 */
package vn.soldarix.womma.gui.detail.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Marks the steps of a route, a point centred on each step's start; a step's balloon shows its
 * instruction and length.
 */
public class AddPointItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	public AddPointItemizedOverlay(Drawable aMarker, MapView aMapView) {
		super(boundCenter(aMarker), aMapView);
	}
}
