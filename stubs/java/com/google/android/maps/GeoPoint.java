/*
 * Stand-in for Google Maps API v1 (com.google.android.maps) GeoPoint: a point in integer
 * microdegrees.
 */
package com.google.android.maps;

/**
 * An immutable latitude/longitude pair in microdegrees (degrees * 1E6).
 */
public class GeoPoint
{
	private final int	mLatitudeE6;
	private final int	mLongitudeE6;

	public GeoPoint(int aLatitudeE6, int aLongitudeE6)
	{
		mLatitudeE6 = aLatitudeE6;
		mLongitudeE6 = aLongitudeE6;
	}

	public int getLatitudeE6()
	{
		return mLatitudeE6;
	}

	public int getLongitudeE6()
	{
		return mLongitudeE6;
	}

	@Override
	public boolean equals(Object aOther)
	{
		return aOther instanceof GeoPoint && ((GeoPoint) aOther).mLatitudeE6 == mLatitudeE6 && ((GeoPoint) aOther).mLongitudeE6 == mLongitudeE6;
	}

	@Override
	public int hashCode()
	{
		return 31 * mLatitudeE6 + mLongitudeE6;
	}

	@Override
	public String toString()
	{
		return mLatitudeE6 + "," + mLongitudeE6;
	}
}
