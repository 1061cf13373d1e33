/*
 * Stand-in for Google Maps API v1 (com.google.android.maps) OverlayItem: a point with a title and
 * a snippet.
 */
package com.google.android.maps;

/**
 * One item of an ItemizedOverlay.
 */
public class OverlayItem
{
	protected final GeoPoint	mPoint;
	protected final String		mTitle;
	protected final String		mSnippet;

	public OverlayItem(GeoPoint aPoint, String aTitle, String aSnippet)
	{
		mPoint = aPoint;
		mTitle = aTitle;
		mSnippet = aSnippet;
	}

	public GeoPoint getPoint()
	{
		return mPoint;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getSnippet()
	{
		return mSnippet;
	}
}
