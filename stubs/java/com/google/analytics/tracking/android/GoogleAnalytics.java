/*
 * Stand-in for Google Analytics SDK v2 (com.google.analytics.tracking.android) GoogleAnalytics:
 * hands out one Tracker per tracking id; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The one analytics instance of the app.
 */
public class GoogleAnalytics
{
	private static GoogleAnalytics		sInstance;

	private final Map<String, Tracker>	mTrackers	= new HashMap<String, Tracker>();

	private GoogleAnalytics()
	{
	}

	public static synchronized GoogleAnalytics getInstance(Context aContext)
	{
		// The context is ignored here; the Google Analytics SDK uses it to set itself up.
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	/** The tracker for aTrackingId, made on first use. */
	public synchronized Tracker getTracker(String aTrackingId)
	{
		Tracker tracker = mTrackers.get(aTrackingId);
		if (tracker == null)
		{
			tracker = new Tracker();
			mTrackers.put(aTrackingId, tracker);
		}
		return tracker;
	}
}
