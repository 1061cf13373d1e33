/*
 * Mutable holder for a blacklist entry: user name, mMacAddress, title and start date strings, a
 * duration, and merchant name and logo strings, each behind a plain accessor pair with no
 * validation.
 */
package vn.soldarix.womma.service.db.dto;

public class BlacklistDto 
{
	private String mUserName;
	private String mMacAddress;
	private String mTitle;
	private String mStartedDate;
	private int mDuration;
	private String mMerchantName;
	private String mMerchantLogo;
	
	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	public String getmUserName() {
		return mUserName;
	}
	
	public void setmMacAddress(String mMacAddress) {
		this.mMacAddress = mMacAddress;
	}
	public String getmMacAddress() {
		return mMacAddress;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmTitle() {
		return mTitle;
	}
	
	public void setmStartedDate(String mStartedDate) {
		this.mStartedDate = mStartedDate;
	}
	public String getmStartedDate() {
		return mStartedDate;
	}
	
	/**
	 * The Integer argument is unboxed into the int field, so passing null throws
	 * NullPointerException; the getter boxes the value back, never returns null, and gives 0
	 * before any set.
	 */
	public void setmDuration(Integer mDuration) {
		this.mDuration = mDuration;
	}
	public Integer getmDuration() {
		return mDuration;
	}
	public String getmMerchantName() {
		return mMerchantName;
	}
	public void setmMerchantName(String mMerchantName) {
		this.mMerchantName = mMerchantName;
	}
	public String getmMerchantLogo() {
		return mMerchantLogo;
	}
	public void setmMerchantLogo(String mMerchantLogo) {
		this.mMerchantLogo = mMerchantLogo;
	}
}
