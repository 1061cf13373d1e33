/*
 * Mutable holder for one comment: user name, commented date, content, mMacAddress and mIDNews, all
 * strings set and read through plain accessors with no validation, so each stays null until its
 * setter runs.
 */
package vn.soldarix.womma.service.db.dto;

public class CommentDto 
{
	private String mUserName;
	private String mCommentedDate;
	private String mContent;
	private String mMacAddress;
	private String mIDNews;
	
	public String getmIDNews() {
		return mIDNews;
	}
	public void setmIDNews(String mIDNews) {
		this.mIDNews = mIDNews;
	}
	
	public String getmMacAddress() {
		return mMacAddress;
	}
	public void setmMacAddress(String mMacAddress) {
		this.mMacAddress = mMacAddress;
	}
	
	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	public String getmUserName() {
		return mUserName;
	}
	
	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	public String getmContent() {
		return mContent;
	}
	
	public void setmCommentedDate(String mCommentedDate) {
		this.mCommentedDate = mCommentedDate;
	}
	public String getmCommentedDate() {
		return mCommentedDate;
	}

}
