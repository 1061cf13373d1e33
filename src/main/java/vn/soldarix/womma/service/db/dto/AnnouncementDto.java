/*
 * Mutable holder for an announcement: content, date and mMacAddress strings, a campaign count and
 * a list of campaign strings, each with a plain getter and setter.
 */
package vn.soldarix.womma.service.db.dto;

import java.util.ArrayList;

public class AnnouncementDto 
{	
	private String mContent;
	private String mDate;
	private String mMacAddress;
	private int mNumberOfCampaign;
	/**
	 * Starts empty, so the getter returns a usable list until setmArrayListCampaign stores null;
	 * mNumberOfCampaign is set on its own and not derived from this list's size.
	 */
	private ArrayList<String> mArrayListCampaign = new ArrayList<String>();
	
	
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
	public int getmNumberOfCampaign() {
		return mNumberOfCampaign;
	}
	public void setmNumberOfCampaign(int mNumberOfCampaign) {
		this.mNumberOfCampaign = mNumberOfCampaign;
	}
	public String getmContent() {
		return mContent;
	}
	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	public ArrayList<String> getmArrayListCampaign() {
		return mArrayListCampaign;
	}
	public void setmArrayListCampaign(ArrayList<String> mArrayListCampaign) {
		this.mArrayListCampaign = mArrayListCampaign;
	}	
}
