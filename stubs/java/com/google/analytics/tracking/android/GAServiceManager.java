/*
 * Stand-in for Google Analytics SDK v2 (com.google.analytics.tracking.android) GAServiceManager:
 * holds the hits not yet dispatched; dispatching marks them dispatched (nothing is sent anywhere),
 * on demand or every dispatch period.
 */
package com.google.analytics.tracking.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches the queued hits of all trackers.
 */
public class GAServiceManager
{
	private static GAServiceManager	sInstance;

	private final List<Tracker.Hit>	mQueue			= new ArrayList<Tracker.Hit>();
	private final Handler			mHandler		= new Handler(Looper.getMainLooper());
	private final Runnable			mDispatchTask	= new Runnable()
													{
														public void run()
														{
															dispatch();
														}
													};
	/** Seconds between automatic dispatches; 0 or less dispatches only on demand. */
	private int						mDispatchPeriod;

	private GAServiceManager()
	{
	}

	public static synchronized GAServiceManager getInstance()
	{
		if (sInstance == null)
			sInstance = new GAServiceManager();
		return sInstance;
	}

	public synchronized void setDispatchPeriod(int aSeconds)
	{
		mDispatchPeriod = aSeconds;
		mHandler.removeCallbacks(mDispatchTask);
		if (aSeconds > 0 && !mQueue.isEmpty())
			mHandler.postDelayed(mDispatchTask, aSeconds * 1000L);
	}

	synchronized void queue(Tracker.Hit aHit)
	{
		mQueue.add(aHit);
		if (mDispatchPeriod > 0 && mQueue.size() == 1)
			mHandler.postDelayed(mDispatchTask, mDispatchPeriod * 1000L);
	}

	/** Marks every queued hit dispatched and empties the queue. */
	public synchronized void dispatch()
	{
		for (Tracker.Hit hit : mQueue)
			hit.mDispatched = true;
		mQueue.clear();
		mHandler.removeCallbacks(mDispatchTask);
	}
}
