/*
 * getLocation registers one listener with each enabled provider on the main looper and posts a
 * timeout runnable. Whichever runs first, a fix or the timeout, calls stop, which cancels both,
 * and then deliver stores the fix and hands it to the callback. needUpdate can read the stored fix
 * from another thread, which is why mLastLocation and mReportedLocation are guarded by this
 * object's lock.
 */
package vn.soldarix.womma.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the device's position once per getLocation call: the first fix that the GPS or the
 * network provider reports, or, when none comes within LOCATION_TIMEOUT_K, the newest last known
 * fix of the two. The result goes to the given LocationResult.
 */
public class MyLocation {

	/** Milliseconds to wait for a fresh fix before the last known one is taken. */
	private static final long LOCATION_TIMEOUT_K = 20000;

	private LocationManager mLocationManager;
	private LocationResult mLocationResult;
	private boolean mGpsEnabled = false;
	private boolean mNetworkEnabled = false;
	/**
	 * Bound to the main looper, so the timeout runs on the same thread as the location callbacks.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** The newest fix handed on, and the one that was last reported as a move. */
	private Location mLastLocation = null;
	private Location mReportedLocation = null;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	/**
	 * Asks the enabled providers for one fix. A request still running is replaced.
	 * 
	 * @return false when neither GPS nor the network provider is enabled (nothing will be
	 *         reported), else true
	 */
	public boolean getLocation(Context aContext, LocationResult aResult) {
		mLocationResult = aResult;
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);
		}
		// Cancels any earlier timeout and registration before new ones are made, so only one
		// request is live at a time; this is why mLocationManager must be set first.
		stop();

		// Any exception from the check counts as the provider being off.
		try {
			mGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			mGpsEnabled = false;
		}
		try {
			mNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			mNetworkEnabled = false;
		}
		if (!mGpsEnabled && !mNetworkEnabled) {
			return false;
		}

		if (mGpsEnabled) {
			// A minimum time and distance of 0 ask for every update; the first one ends the
			// request.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener, Looper.getMainLooper());
		}
		if (mNetworkEnabled) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener, Looper.getMainLooper());
		}
		mHandler.postDelayed(mGetLastLocation, LOCATION_TIMEOUT_K);
		return true;
	}

	/**
	 * True when the device should send its position again: on the first fix, and after it has
	 * moved more than Common.HINTS_DISTANCE_K metres from the position last reported this way.
	 */
	public synchronized boolean needUpdate() {
		if (mLastLocation == null) {
			return false;
		}
		// The distance is measured from the last reported fix, not from the previous one, so small
		// moves add up: three 40 m steps in one direction are 120 m from the reference. The call
		// also records the fix, so a second call right after returns false.
		if (mReportedLocation == null || mReportedLocation.distanceTo(mLastLocation) > Common.HINTS_DISTANCE_K) {
			mReportedLocation = mLastLocation;
			return true;
		}
		return false;
	}

	private LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location aLocation) {
			// stop removes the listener after the first fix from either provider, so later fixes
			// from the other provider are not delivered.
			stop();
			deliver(aLocation);
		}

		public void onProviderDisabled(String aProvider) {
			// The timeout still falls back to the last known fix.
		}

		public void onProviderEnabled(String aProvider) {
			// Only the providers enabled when asking are listened to.
		}

		public void onStatusChanged(String aProvider, int aStatus, Bundle aExtras) {
			// A fix, not the provider's status, ends the request.
		}
	};

	/**
	 * No fresh fix came in time: the newer of the two last known fixes is taken, if there is one.
	 */
	private Runnable mGetLastLocation = new Runnable() {
		public void run() {
			stop();
			Location gpsLocation = null;
			Location networkLocation = null;
			if (mGpsEnabled) {
				gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (mNetworkEnabled) {
				networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// The more recent of the two cached fixes wins; when neither exists nothing is
			// delivered and this request never calls the callback.
			if (gpsLocation != null && (networkLocation == null || gpsLocation.getTime() > networkLocation.getTime())) {
				deliver(gpsLocation);
			} else if (networkLocation != null) {
				deliver(networkLocation);
			}
		}
	};

	private void stop() {
		mHandler.removeCallbacks(mGetLastLocation);
		mLocationManager.removeUpdates(mLocationListener);
	}

	private void deliver(Location aLocation) {
		synchronized (this) {
			// Only the write holds the lock; the callback runs outside it, so needUpdate on
			// another thread does not wait for the callback.
			mLastLocation = aLocation;
		}
		mLocationResult.gotLocation(aLocation);
	}
}
