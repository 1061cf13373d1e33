/*
 * Stand-in for Google Maps API v1 (com.google.android.maps) Overlay: the base of what a MapView
 * draws over its (plain, tile-less) map and asks about taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A layer of a MapView. The base class draws nothing and handles no tap.
 */
public abstract class Overlay
{
	/**
	 * Called by the MapView once with aShadow true, then with false. The base draws nothing: a
	 * subclass draws its layer.
	 */
	public void draw(Canvas aCanvas, MapView aMapView, boolean aShadow)
	{
	}

	/** A tap at aPoint; true when this overlay handled it. */
	public boolean onTap(GeoPoint aPoint, MapView aMapView)
	{
		return false;
	}

	/** Sets aDrawable's bounds so that its centre is at (0, 0); returns it. */
	protected static Drawable boundCenter(Drawable aDrawable)
	{
		int w = aDrawable.getIntrinsicWidth();
		int h = aDrawable.getIntrinsicHeight();
		aDrawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return aDrawable;
	}

	/** Sets aDrawable's bounds so that the middle of its bottom edge is at (0, 0); returns it. */
	protected static Drawable boundCenterBottom(Drawable aDrawable)
	{
		int w = aDrawable.getIntrinsicWidth();
		int h = aDrawable.getIntrinsicHeight();
		aDrawable.setBounds(-w / 2, -h, w - w / 2, 0);
		return aDrawable;
	}
}
