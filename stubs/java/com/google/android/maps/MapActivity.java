/*
 * Stand-in for Google Maps API v1 (com.google.android.maps) MapActivity: the Activity that holds a
 * MapView.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * An Activity showing a MapView; subclasses say whether they show a route.
 */
public abstract class MapActivity extends Activity
{
	protected abstract boolean isRouteDisplayed();
}
