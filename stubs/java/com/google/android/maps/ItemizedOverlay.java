/*
 * Stand-in for Google Maps API v1 (com.google.android.maps) ItemizedOverlay: draws each item's
 * marker at its projected point and finds the tapped item by its marker's bounds.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of markers. Subclasses give the items through size() and createItem(int) and call
 * populate() once the items are there (and again whenever they change).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final Drawable		mDefaultMarker;
	private final List<Item>	mItems			= new ArrayList<Item>();

	public ItemizedOverlay(Drawable aDefaultMarker)
	{
		mDefaultMarker = aDefaultMarker;
	}

	protected abstract Item createItem(int aIndex);

	public abstract int size();

	/** Reads every item through createItem, for drawing and tapping. */
	protected final void populate()
	{
		mItems.clear();
		for (int i = 0; i < size(); i++)
			mItems.add(createItem(i));
	}

	/** Draws the marker at each item, its bounds placed around the item's pixel. */
	@Override
	public void draw(Canvas aCanvas, MapView aMapView, boolean aShadow)
	{
		// The shadow pass draws nothing here, while the library draws a sheared shadow of each
		// marker in it.
		if (aShadow)
			return;
		Point p = new Point();
		for (Item item : mItems)
		{
			aMapView.getProjection().toPixels(item.getPoint(), p);
			aCanvas.save();
			aCanvas.translate(p.x, p.y);
			// Every item gets the default marker here; the library uses an item's own marker when
			// one is set.
			mDefaultMarker.draw(aCanvas);
			aCanvas.restore();
		}
	}

	/** Whether (aHitX, aHitY), relative to the item's pixel, falls on its marker. */
	protected boolean hitTest(Item aItem, Drawable aMarker, int aHitX, int aHitY)
	{
		return aMarker.getBounds().contains(aHitX, aHitY);
	}

	/** A tap on the item at aIndex; true when handled. The base does not handle it. */
	protected boolean onTap(int aIndex)
	{
		return false;
	}

	/** Finds the topmost item whose marker is under aPoint and hands it to onTap(int). */
	@Override
	public boolean onTap(GeoPoint aPoint, MapView aMapView)
	{
		Projection projection = aMapView.getProjection();
		Point tap = projection.toPixels(aPoint, null);
		Point p = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--)
		{
			Item item = mItems.get(i);
			projection.toPixels(item.getPoint(), p);
			if (hitTest(item, mDefaultMarker, tap.x - p.x, tap.y - p.y))
				return onTap(i);
		}
		return false;
	}
}
