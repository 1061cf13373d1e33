/*
 * Stand-in for Google Maps API v1 (com.google.android.maps) MapController: moves and zooms a
 * MapView at once (no animation).
 */
package com.google.android.maps;

/**
 * Sets the centre and zoom level of its MapView.
 */
public class MapController
{
	static final int		MIN_ZOOM	= 1;
	static final int		MAX_ZOOM	= 21;

	private final MapView	mMapView;

	MapController(MapView aMapView)
	{
		mMapView = aMapView;
	}

	/** Moves the map so that aPoint is at its centre. */
	public void animateTo(GeoPoint aPoint)
	{
		setCenter(aPoint);
	}

	public void setCenter(GeoPoint aPoint)
	{
		mMapView.moveTo(aPoint, mMapView.getZoomLevel());
	}

	/** Sets the zoom level, kept within 1..21, and returns the level set. */
	public int setZoom(int aZoomLevel)
	{
		int zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, aZoomLevel));
		mMapView.moveTo(mMapView.getMapCenter(), zoom);
		return zoom;
	}

	/** One level closer; false when already at the closest. */
	public boolean zoomIn()
	{
		int before = mMapView.getZoomLevel();
		return setZoom(before + 1) != before;
	}

	/** One level farther; false when already at the farthest. */
	public boolean zoomOut()
	{
		int before = mMapView.getZoomLevel();
		return setZoom(before - 1) != before;
	}

	/**
	 * Picks the closest zoom level at which the spans (microdegrees) fit in the view. Before the
	 * view has a size, the spans are kept and applied when it gets one.
	 */
	public void zoomToSpan(int aLatSpanE6, int aLonSpanE6)
	{
		if (mMapView.getWidth() == 0 || mMapView.getHeight() == 0)
		{
			mMapView.mPendingSpanE6 = new int[] { aLatSpanE6, aLonSpanE6 };
			return;
		}
		mMapView.mPendingSpanE6 = null;
		double stretch = 1 / Math.cos(Math.toRadians(mMapView.getMapCenter().getLatitudeE6() / 1E6));
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM)
		{
			double size = 256.0 * (1 << zoom);
			if (aLonSpanE6 / 1E6 / 360 * size <= mMapView.getWidth() && aLatSpanE6 / 1E6 / 360 * size * stretch <= mMapView.getHeight())
				break;
			zoom--;
		}
		setZoom(zoom);
	}
}
