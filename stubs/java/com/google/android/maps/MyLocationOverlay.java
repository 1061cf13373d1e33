/*
 * Stand-in for Google Maps API v1 (com.google.android.maps) MyLocationOverlay: a LocationListener
 * on the GPS and network providers that keeps the last fix and draws it as a dot, with the
 * compass heading from the orientation sensor.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The user's own position on a MapView.
 */
public class MyLocationOverlay extends Overlay implements LocationListener
{
	private final Context				mContext;
	private final MapView				mMapView;
	private final Paint					mPaint			= new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location					mLastFix;
	/** Heading in degrees from north, or NaN while the compass is off. */
	private float						mOrientation	= Float.NaN;
	private final SensorEventListener	mCompass		= new SensorEventListener()
														{
															public void onSensorChanged(SensorEvent aEvent)
															{
																mOrientation = aEvent.values[0];
																mMapView.postInvalidate();
															}

															public void onAccuracyChanged(Sensor aSensor, int aAccuracy)
															{
																// The heading is used at any accuracy.
															}
														};

	public MyLocationOverlay(Context aContext, MapView aMapView)
	{
		mContext = aContext;
		mMapView = aMapView;
	}

	/** Asks the GPS and network providers for fixes; false when neither exists. */
	public boolean enableMyLocation()
	{
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			if (manager.getAllProviders().contains(provider))
			{
				manager.requestLocationUpdates(provider, 0, 0, this);
				enabled = true;
			}
		}
		return enabled;
	}

	public void disableMyLocation()
	{
		((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	/** Follows the orientation sensor; false when the device has none. */
	@SuppressWarnings("deprecation")
	public boolean enableCompass()
	{
		SensorManager manager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		return sensor != null && manager.registerListener(mCompass, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void disableCompass()
	{
		((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mCompass);
		mOrientation = Float.NaN;
	}

	/** The last fix as a GeoPoint, or null before the first one. */
	public GeoPoint getMyLocation()
	{
		return mLastFix == null ? null : new GeoPoint((int) (mLastFix.getLatitude() * 1E6), (int) (mLastFix.getLongitude() * 1E6));
	}

	/** Keeps each new fix and redraws the map. */
	public void onLocationChanged(Location aLocation)
	{
		mLastFix = aLocation;
		mMapView.postInvalidate();
	}

	/** A blue dot at the last fix, and a line along the compass heading when it is on. */
	@Override
	public void draw(Canvas aCanvas, MapView aMapView, boolean aShadow)
	{
		GeoPoint point = getMyLocation();
		if (aShadow || point == null)
			return;
		Point p = aMapView.getProjection().toPixels(point, null);
		float density = aMapView.getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.rgb(0, 90, 255));
		// Only a plain dot is drawn here; the library also shades a circle for the fix's accuracy
		// and draws the compass as a rose in a corner of the map.
		aCanvas.drawCircle(p.x, p.y, 6 * density, mPaint);
		if (!Float.isNaN(mOrientation))
		{
			mPaint.setStrokeWidth(2 * density);
			double heading = Math.toRadians(mOrientation);
			aCanvas.drawLine(p.x, p.y, p.x + (float) (20 * density * Math.sin(heading)), p.y - (float) (20 * density * Math.cos(heading)), mPaint);
		}
	}
}
