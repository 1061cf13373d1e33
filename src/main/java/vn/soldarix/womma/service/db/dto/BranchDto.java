/*
 * Plain holder for one merchant branch. It has text fields for name, address, phone, fax,
 * description and logo path, double coordinates and a float distance. Each field has an m-named
 * getter and setter, with no logic and no checks.
 */
package vn.soldarix.womma.service.db.dto;

/**
 * One branch of a merchant (a row of the Branch table), with its distance from the device and
 * the merchant logo shown for it on the map.
 */
public class BranchDto 
{
	private String mBranchName;
	private String mAddress;
	private String mPhone;
	private String mFax;
	private String mDescription;
	/**
	 * Coordinates are doubles and the distance is a float. Nothing here converts between them or
	 * checks ranges.
	 */
	private double mLongitude;
	private double mLatitude;
	private float mDistance;
	/**
	 * Fields never set keep Java defaults: strings are null and numbers are 0, so a branch filled
	 * without coordinates reads as 0, 0.
	 */
	private String mLogoPath;
	
	public String getmBranchName() {
		return mBranchName;
	}
	public void setmBranchName(String mBranchName) {
		this.mBranchName = mBranchName;
	}
	
	public String getmAddress() {
		return mAddress;
	}
	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}
	
	public String getmPhone() {
		return mPhone;
	}
	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}
	
	public String getmFax() {
		return mFax;
	}
	public void setmFax(String mFax) {
		this.mFax = mFax;
	}
	
	public String getmDescription() {
		return mDescription;
	}
	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	
	public double getmLongitude() {
		return mLongitude;
	}
	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}
	
	public double getmLatitude() {
		return mLatitude;
	}
	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}
	
	public float getmDistance() {
		return mDistance;
	}
	public void setmDistance(float mDistance) {
		this.mDistance = mDistance;
	}
	
	public String getmLogoPath() {
		return mLogoPath;
	}
	public void setmLogoPath(String mLogoPath) {
		this.mLogoPath = mLogoPath;
	}
}
