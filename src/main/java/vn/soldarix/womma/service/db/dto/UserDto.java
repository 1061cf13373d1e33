/*
 * Plain holder for a User row plus a distance. It has strings for address, names, logo and
 * announcement date, ints for status codes, points and counters, doubles for the coordinates and a
 * float distance. Every field has a setter. Accessors keep the fields' own spellings, so
 * getAchivedCard and getLattitude are the names to call.
 */
package vn.soldarix.womma.service.db.dto;

/**
 * One row of the User table (a phone or merchant met over Wi-Fi or known from the server), plus
 * its distance from the device, worked out when the row is read.
 */
public class UserDto 
{
	/**
	 * DatabaseService.getUserInfo looks a user up by this value, as DatabaseTest shows.
	 */
	private String macAddress;
	private String userName;
	/**
	 * The status and count fields are plain ints. Their codes are not named in this class, and a
	 * field never set reads 0.
	 */
	private int userStatus;
	private String merchantLogo;
	private String merchantName;
	private int merchantType;
	private int userCumPoints;
	private int achivedCard;
	/**
	 * likeStatus, likes and dislikes are independent ints; nothing here keeps them consistent with
	 * each other.
	 */
	private int likeStatus;
	private int likes;
	private int dislikes;
	/**
	 * Coordinates are doubles that default to 0 when no setter is called.
	 */
	private double longitude;
	private double lattitude;
	private int announcementStatus;
	private String announcementDate;
	private int campaignNumber;
	/**
	 * The only field that is not a column; it is a float set after the row is read.
	 */
	private float distance;
	
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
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
	
	public int getUserCumPoints() {
		return userCumPoints;
	}
	public void setUserCumPoints(int userCumPoints) {
		this.userCumPoints = userCumPoints;
	}
	
	public int getAchivedCard() {
		return achivedCard;
	}
	public void setAchivedCard(int achivedCard) {
		this.achivedCard = achivedCard;
	}
	
	public int getLikeStatus() {
		return likeStatus;
	}
	public void setLikeStatus(int likeStatus) {
		this.likeStatus = likeStatus;
	}
	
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
	
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public double getLattitude() {
		return lattitude;
	}
	public void setLattitude(double lattitude) {
		this.lattitude = lattitude;
	}
	
	public int getAnnouncementStatus() {
		return announcementStatus;
	}
	public void setAnnouncementStatus(int announcementStatus) {
		this.announcementStatus = announcementStatus;
	}
	
	public String getAnnouncementDate() {
		return announcementDate;
	}
	public void setAnnouncementDate(String announcementDate) {
		this.announcementDate = announcementDate;
	}
	
	public int getCampaignNumber() {
		return campaignNumber;
	}
	public void setCampaignNumber(int campaignNumber) {
		this.campaignNumber = campaignNumber;
	}
	
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
}
