/*
 * Mutable holder for one media item: a path, an int type, a size as a long, float longitude,
 * latitude and altitude, a package number and a list of ContentValues. NewsDto.calculateDistance
 * reads the longitude and latitude of these items to measure a distance.
 */
package vn.soldarix.womma.service.db.dto;

import android.content.ContentValues;

import java.util.ArrayList;

public class MediaDto 
{
	private String mMediaPath;
	private int mType;
	private long mSize;
	private float mLongitude;
	private float mLatitude;
	private float mAltitude;
	/**
	 * Starts at -1 rather than 0 until setmPackageNumber is called.
	 */
	private int mPackageNumber = -1;
	/**
	 * Starts empty; the getter hands out this same list, so changes made through it alter the DTO.
	 */
	private ArrayList<ContentValues> mPackageList = new ArrayList<ContentValues>();
	
	public String getmMediaPath() {
		return mMediaPath;
	}
	public void setmMediaPath(String mMediaPath) {
		this.mMediaPath = mMediaPath;
	}
	
	public int getmType() {
		return mType;
	}
	public void setmType(int mType) {
		this.mType = mType;
	}
	
	public void setmLongitude(float mLongitude) {
		this.mLongitude = mLongitude;
	}
	public float getmLongitude() {
		return mLongitude;
	}
	
	public void setmLatitude(float mLatitude) {
		this.mLatitude = mLatitude;
	}
	public float getmLatitude() {
		return mLatitude;
	}
	
	public void setmAltitude(float mAltitude) {
		this.mAltitude = mAltitude;
	}
	public float getmAltitude() {
		return mAltitude;
	}
	
	public long getmSize() {
		return mSize;
	}
	public void setmSize(long mSize) {
		this.mSize = mSize;
	}
	
	public int getmPackageNumber() {
		return mPackageNumber;
	}
	public void setmPackageNumber(int mPackageNumber) {
		this.mPackageNumber = mPackageNumber;
	}
	
	public ArrayList<ContentValues> getmPackageList() {
		return mPackageList;
	}
	public void setmPackageList(ArrayList<ContentValues> mPackageList) {
		this.mPackageList = mPackageList;
	}
}
