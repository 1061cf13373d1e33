/*
 * Plain holder for one check-in: who made it, on which news item, when, the running check-in and
 * comment counts, and the comment text. It has only getters and setters, with no checks.
 */
package vn.soldarix.womma.service.db.dto;

/**
 * One check-in of a user on a news item, as sent to and read from the campaign server.
 */
public class CheckInDto 
{
	private String mUserName;
	private String mMacAddress;
	/**
	 * The date is kept as a String; no format is parsed or enforced here.
	 */
	private String mDate;
	/**
	 * Both counts are plain ints and read 0 until set.
	 */
	private int mCheckInNumber;
	private int mCommentNumber;
	/**
	 * Links the check-in to a news item by that item's id string.
	 */
	private String mIDNews;
	private String mComment;
	
	public String getmUserName() {
		return mUserName;
	}
	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	
	public String getmMacAddress() {
		return mMacAddress;
	}
	public void setmMacAddress(String mMacAddress) {
		this.mMacAddress = mMacAddress;
	}
	
	public String getmDate() {
		return mDate;
	}
	public void setmDate(String mDate) {
		this.mDate = mDate;
	}
	
	public int getmCheckInNumber() {
		return mCheckInNumber;
	}
	public void setmCheckInNumber(int mCheckInNumber) {
		this.mCheckInNumber = mCheckInNumber;
	}
	
	public int getmCommentNumber() {
		return mCommentNumber;
	}
	public void setmCommentNumber(int mCommentNumber) {
		this.mCommentNumber = mCommentNumber;
	}
	
	public String getmIDNews() {
		return mIDNews;
	}
	public void setmIDNews(String mIDNews) {
		this.mIDNews = mIDNews;
	}
	
	public String getmComment() {
		return mComment;
	}
	public void setmComment(String mComment) {
		this.mComment = mComment;
	}
}
