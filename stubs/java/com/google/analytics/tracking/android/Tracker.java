/*
 * Stand-in for Google Analytics SDK v2 (com.google.analytics.tracking.android) Tracker: keeps every
 * hit sent, in order, and queues it for GAServiceManager's dispatch; nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records screen views and events for one tracking id.
 */
public class Tracker
{
	/** One screen view ("appview", screen name in mLabel) or event ("event"). */
	public static class Hit
	{
		public final String	mType;
		public final String	mCategory;
		public final String	mAction;
		public final String	mLabel;
		public final Long	mValue;
		boolean				mDispatched;

		Hit(String aType, String aCategory, String aAction, String aLabel, Long aValue)
		{
			mType = aType;
			mCategory = aCategory;
			mAction = aAction;
			mLabel = aLabel;
			mValue = aValue;
		}

		public boolean isDispatched()
		{
			return mDispatched;
		}
	}

	private final List<Hit>	mHits	= new ArrayList<Hit>();

	/** Every hit sent so far, oldest first. */
	public synchronized List<Hit> getHits()
	{
		// Hit and getHits exist only in this stub; the SDK's Tracker gives no way to read sent
		// hits back.
		return Collections.unmodifiableList(new ArrayList<Hit>(mHits));
	}

	public void sendView(String aScreen)
	{
		send(new Hit("appview", null, null, aScreen, null));
	}

	public void sendEvent(String aCategory, String aAction, String aLabel, Long aValue)
	{
		send(new Hit("event", aCategory, aAction, aLabel, aValue));
	}

	private synchronized void send(Hit aHit)
	{
		mHits.add(aHit);
		GAServiceManager.getInstance().queue(aHit);
	}
}
