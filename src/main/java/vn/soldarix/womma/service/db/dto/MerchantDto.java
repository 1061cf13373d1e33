/*
 * Mutable holder for a merchant: identity and contact strings, paid, active and service-card
 * flags, an int type, three tiers each with an int point value and a policy string, like, dislike
 * and view counts, and three double coordinates. Every member is a plain getter and setter; none
 * validates or derives a value, so unset fields keep Java defaults of null, false, 0 or 0.0.
 */
package vn.soldarix.womma.service.db.dto;

public class MerchantDto 
{
	private String macAddress;
	private boolean isPaid;
	private boolean isActived;
	private String merchantLogo;
	private String merchantName;
	private int merchantType;
	private String merchantPhone;
	private String merchantEmail;
	private String merchantAddr;
	private String merchantLink;
	private String merchantYoutube;
	private String merchantDesc;
	private boolean isServiceCardSupported;
	private int bronzeCumPoint;
	private String bronzePolicy;
	/**
	 * The Silver and Gold fields are capitalized, unlike the bronze ones; their setters assign
	 * without this because the lower-case parameter names do not shadow them.
	 */
	private int SilverCumPoint;
	private String SilverPolicy;
	private int GoldCumPoint;
	private String GoldPolicy;
	
	private int likes;
	private int dislikes;
	private int views;
	/**
	 * The coordinate fields are primitive double while their setters take Double, so each setter
	 * unboxes its argument.
	 */
	private double longtitude;
	private double latitude;
	private double atitude;
	
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	/**
	 * Boolean accessors follow the is/set pattern, so the field isPaid is read by isPaid() and
	 * written by setPaid.
	 */
	public boolean isPaid() {
		return isPaid;
	}
	public void setPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}
	public boolean isActived() {
		return isActived;
	}
	public void setActived(boolean isActived) {
		this.isActived = isActived;
	}
	public String getMerchantLogo() {
		return merchantLogo;
	}
	public void setMerchantLogo(String merchantLogo) {
		this.merchantLogo = merchantLogo;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public int getMerchantType() {
		return merchantType;
	}
	public void setMerchantType(int merchantType) {
		this.merchantType = merchantType;
	}
	public String getMerchantPhone() {
		return merchantPhone;
	}
	public void setMerchantPhone(String merchantPhone) {
		this.merchantPhone = merchantPhone;
	}
	public String getMerchantEmail() {
		return merchantEmail;
	}
	public void setMerchantEmail(String merchantEmail) {
		this.merchantEmail = merchantEmail;
	}
	public String getMerchantAddr() {
		return merchantAddr;
	}
	public void setMerchantAddr(String merchantAddr) {
		this.merchantAddr = merchantAddr;
	}
	public String getMerchantLink() {
		return merchantLink;
	}
	public void setMerchantLink(String merchantLink) {
		this.merchantLink = merchantLink;
	}
	public String getMerchantYoutube() {
		return merchantYoutube;
	}
	public void setMerchantYoutube(String merchantYoutube) {
		this.merchantYoutube = merchantYoutube;
	}
	public String getMerchantDesc() {
		return merchantDesc;
	}
	public void setMerchantDesc(String merchantDesc) {
		this.merchantDesc = merchantDesc;
	}
	public boolean isServiceCardSupported() {
		return isServiceCardSupported;
	}
	public void setServiceCardSupported(boolean isServiceCardSupported) {
		this.isServiceCardSupported = isServiceCardSupported;
	}
	/**
	 * Each tier pairs an int point value with a policy string; no ordering between bronze, silver
	 * and gold points is checked.
	 */
	public int getBronzeCumPoint() {
		return bronzeCumPoint;
	}
	public void setBronzeCumPoint(int bronzeCumPoint) {
		this.bronzeCumPoint = bronzeCumPoint;
	}
	public String getBronzePolicy() {
		return bronzePolicy;
	}
	public void setBronzePolicy(String bronzePolicy) {
		this.bronzePolicy = bronzePolicy;
	}
	public int getSilverCumPoint() {
		return SilverCumPoint;
	}
	public void setSilverCumPoint(int silverCumPoint) {
		SilverCumPoint = silverCumPoint;
	}
	public String getSilverPolicy() {
		return SilverPolicy;
	}
	public void setSilverPolicy(String silverPolicy) {
		SilverPolicy = silverPolicy;
	}
	public int getGoldCumPoint() {
		return GoldCumPoint;
	}
	public void setGoldCumPoint(int goldCumPoint) {
		GoldCumPoint = goldCumPoint;
	}
	public String getGoldPolicy() {
		return GoldPolicy;
	}
	public void setGoldPolicy(String goldPolicy) {
		GoldPolicy = goldPolicy;
	}
	/**
	 * Counts are plain ints with no bounds; nothing here increments them, so callers must read,
	 * adjust and set them back.
	 */
	public int getLikes() {
		return likes;
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
	public int getDislikes() {
		return dislikes;
	}
	public void setDislikes(int dislikes) {
		this.dislikes = dislikes;
	}
	public int getViews() {
		return views;
	}
	public void setViews(int views) {
		this.views = views;
	}
	public double getLongtitude() {
		return longtitude;
	}
	/**
	 * Unboxing means a null argument throws NullPointerException here and in setLatitude and
	 * setAtitude, leaving the field at its previous value.
	 */
	public void setLongtitude(Double longtitude) {
		this.longtitude = longtitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public double getAtitude() {
		return atitude;
	}
	public void setAtitude(Double atitude) {
		this.atitude = atitude;
	}
}
