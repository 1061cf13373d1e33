/*
 * Mutable holder for a whitelist entry: user name, mMacAddress, merchant name and merchant logo,
 * all strings with plain accessors and no validation. It carries the same user, address and
 * merchant strings as BlacklistDto but no title, start date or duration.
 */
package vn.soldarix.womma.service.db.dto;

public class WhitelistDto 
{
	private String mUserName;
	private String mMacAddress;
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
