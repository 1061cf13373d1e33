/*
 * Stand-in for Google Maps API v1 (com.google.android.maps) Projection: Web-Mercator arithmetic
 * around the MapView's centre at its zoom level (256-pixel tiles); no tiles are drawn.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between map points and screen pixels of one MapView, as it is now.
 */
public class Projection
{
	private final MapView	mMapView;

	Projection(MapView aMapView)
	{
		mMapView = aMapView;
	}

	/** Width (and height) of the whole world, in pixels, at the map's zoom level. */
	private double worldSize()
	{
		return 256.0 * (1 << mMapView.getZoomLevel());
	}

	static double worldX(int aLongitudeE6, double aWorldSize)
	{
		return (aLongitudeE6 / 1E6 + 180) / 360 * aWorldSize;
	}

	static double worldY(int aLatitudeE6, double aWorldSize)
	{
		double sin = Math.sin(Math.toRadians(aLatitudeE6 / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * aWorldSize;
	}

	/** Pixel of aPoint on the map view; fills and returns aOut, or a new Point when it is null. */
	public Point toPixels(GeoPoint aPoint, Point aOut)
	{
		double size = worldSize();
		GeoPoint center = mMapView.getMapCenter();
		Point out = aOut != null ? aOut : new Point();
		out.x = (int) Math.round(worldX(aPoint.getLongitudeE6(), size) - worldX(center.getLongitudeE6(), size) + mMapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(aPoint.getLatitudeE6(), size) - worldY(center.getLatitudeE6(), size) + mMapView.getHeight() / 2.0);
		return out;
	}

	/** The map point under pixel (aX, aY) of the map view. */
	public GeoPoint fromPixels(int aX, int aY)
	{
		double size = worldSize();
		GeoPoint center = mMapView.getMapCenter();
		double x = worldX(center.getLongitudeE6(), size) + aX - mMapView.getWidth() / 2.0;
		double y = worldY(center.getLatitudeE6(), size) + aY - mMapView.getHeight() / 2.0;
		double lon = x / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

}
