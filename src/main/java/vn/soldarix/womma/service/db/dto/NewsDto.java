/*
 * Mutable holder for one news item and its voucher details, with its comments and media as nested
 * lists and an optional Bitmap. Nearly every member is a plain getter and setter; the one computed
 * value is mDistance, which calculateDistance fills from a branch list and the coordinates of the
 * first located media item, and which setmDistance can also overwrite directly. Collections start
 * as empty lists so the getters return usable lists before any setter runs, and those getters hand
 * out the stored lists themselves rather than copies.
 */
package vn.soldarix.womma.service.db.dto;

import android.graphics.Bitmap;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;

import vn.soldarix.womma.common.BranchComparator;
import vn.soldarix.womma.common.Common;

public class NewsDto 
{	
	private String mIdNews;
	private String mMacAddress;
	private String mMerchantName;
	private String mTitle;
	private float mRate;
	/**
	 * Kept separately from mRate; neither setter updates the other.
	 */
	private float mGUIRate;
	/**
	 * Written only through setmDistance, which calculateDistance calls; stays 0 until one of them
	 * runs.
	 */
	private float mDistance;
	private int mCategory;
	private String mContent;
	private String mReceiveDate;
	private String mCreatedDate;
	private boolean mIsRead;
	private boolean mIsDraft;
	private boolean mIsUnreliable;
	private String mAddress;
	/**
	 * Set independently; not kept equal to the size of mArrayListMedia.
	 */
	private int mMediaNumber;
	private double mPrice;
	private int mDiscount;
	private String mCurrency;
	private String mStartedDate;
	private String mExpirationDate;
	private String mLink;
	private String mPhone;
	private int mUserStatus;
	/**
	 * Starts empty; setmArrayListComment replaces it with whatever list the caller passes,
	 * including null.
	 */
	private ArrayList<CommentDto> mArrayListComment = new ArrayList<CommentDto>();
	/**
	 * A Bitmap reference, null until setmImageView runs; the DTO only stores it.
	 */
	private Bitmap mImageView;
	private String mUserName;
	private int mPassedNodeNumber;
	private int mSentTime;
	private int mRatedUserNumber;
	private int mFavoriteIndex;
	/**
	 * calculateDistance iterates this list, so it must not be null when that method runs;
	 * replacing it with setmArrayListMedia changes which coordinates are used.
	 */
	private ArrayList<MediaDto> mArrayListMedia = new ArrayList<MediaDto>();
	/**
	 * An int, not a boolean, like mCheckIn; the DTO does not restrict its values.
	 */
	private int mIsVoucher;
	private int mVoucherPoint;
	private int mUserPoint;
	private int mQuantity;
	private String mStartedDateVoucher;
	private String mExpirationDateVoucher;
	private String mContentVoucher;
	private int mMediaType;
	private String mYoutubeLink;
	/**
	 * Explicit zero defaults, the same value Java would assign; these coordinates are separate
	 * from the media coordinates calculateDistance reads.
	 */
	private double mLongtitude = 0;
	private double mLatitude = 0;
	private int mCheckIn;
	private String mCheckInDate;
	/**
	 * Set independently of the size of mArrayListComment.
	 */
	private int mCommentTotal;
	
	public String getmIdNews() {
		return mIdNews;
	}
	public void setmIdNews(String mIdNews) {
		this.mIdNews = mIdNews;
	}
	
	public String getmMacAddress() {
		return mMacAddress;
	}
	public void setmMacAddress(String mMacAddress) {
		this.mMacAddress = mMacAddress;
	}
	
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	
	public float getmRate() {
		return mRate;
	}
	public void setmRate(float mRate) {
		this.mRate = mRate;
	}
	
	public int getmCategory() {
		return mCategory;
	}
	public void setmCategory(int mCategory) {
		this.mCategory = mCategory;
	}
	
	public String getmContent() {
		return mContent;
	}
	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	
	public boolean ismIsRead() {
		return mIsRead;
	}
	public void setmIsRead(boolean mIsRead) {
		this.mIsRead = mIsRead;
	}
	
	public boolean ismIsDraft() {
		return mIsDraft;
	}
	public void setmIsDraft(boolean mIsDraft) {
		this.mIsDraft = mIsDraft;
	}
	
	public boolean ismIsUnreliable() {
		return mIsUnreliable;
	}
	public void setmIsUnreliable(boolean mIsUnreliable) {
		this.mIsUnreliable = mIsUnreliable;
	}
	
	public String getmCreatedDate() {
		return mCreatedDate;
	}
	public void setmCreatedDate(String mCreatedDate) {
		this.mCreatedDate = mCreatedDate;
	}
	
	public String getmReceiveDate() {
		return mReceiveDate;
	}
	public void setmReceiveDate(String mReceiveDate) {
		this.mReceiveDate = mReceiveDate;
	}
	
	public String getmAddress() {
		return mAddress;
	}
	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}
	
	public int getmMediaNumber() {
		return mMediaNumber;
	}
	public void setmMediaNumber(int mMediaNumber) {
		this.mMediaNumber = mMediaNumber;
	}
	
	public double getmPrice() {
		return mPrice;
	}
	public void setmPrice(double mPrice) {
		this.mPrice = mPrice;
	}
	
	public int getmDiscount() {
		return mDiscount;
	}
	public void setmDiscount(int mDiscount) {
		this.mDiscount = mDiscount;
	}
	
	public String getmCurrency() {
		return mCurrency;
	}
	public void setmCurrency(String mCurrency) {
		this.mCurrency = mCurrency;
	}
	
	public String getmStartedDate() {
		return mStartedDate;
	}
	public void setmStartedDate(String mStartedDate) {
		this.mStartedDate = mStartedDate;
	}
	
	public String getmExpirationDate() {
		return mExpirationDate;
	}
	public void setmExpirationDate(String mExpirationDate) {
		this.mExpirationDate = mExpirationDate;
	}
	
	public String getmLink() {
		return mLink;
	}
	public void setmLink(String mLink) {
		this.mLink = mLink;
	}
	
	public String getmPhone() {
		return mPhone;
	}
	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}
	
	public int getmUserStatus() {
		return mUserStatus;
	}
	public void setmUserStatus(int mUserStatus) {
		this.mUserStatus = mUserStatus;
	}
	
	public void setmArrayListComment(ArrayList<CommentDto> mArrayListComment) {
		this.mArrayListComment = mArrayListComment;
	}
	/**
	 * Returns the stored list itself, so adding a comment through it changes this DTO.
	 */
	public ArrayList<CommentDto> getmArrayListComment() {
		return mArrayListComment;
	}

	public Bitmap getmImageView() {
		return mImageView;
	}
	public void setmImageView(Bitmap mImageView) {
		this.mImageView = mImageView;
	}
	
	public String getmUserName() {
		return mUserName;
	}
	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public void setmPassedNodeNumber(int mPassedNodeNumber) {
		this.mPassedNodeNumber = mPassedNodeNumber;
	}
	public int getmPassedNodeNumber() {
		return mPassedNodeNumber;
	}
	
	public void setmSentTime(int mSentTime) {
		this.mSentTime = mSentTime;
	}
	public int getmSentTime() {
		return mSentTime;
	}
	
	public void setmRatedUserNumber(int mRatedUserNumber) {
		this.mRatedUserNumber = mRatedUserNumber;
	}
	public int getmRatedUserNumber() {
		return mRatedUserNumber;
	}
	
	public void setmFavoriteIndex(int mFavoriteIndex) {
		this.mFavoriteIndex = mFavoriteIndex;
	}
	public int getmFavoriteIndex() {
		return mFavoriteIndex;
	}

	/**
	 * Sets mDistance to the smaller positive one of the nearest branch distance
	 * and the distance to the first media item that has a location.
	 */
	public void calculateDistance(ArrayList<MediaDto> aArrayListMedia, ArrayList<BranchDto> aBranchList)
	{
		// calculate distance
		float tempDistanceCompare1 = 0;
		// With no branches the branch candidate stays 0, which the comparisons below treat as
		// missing.
		if (aBranchList != null && aBranchList.size() > 0) // compare with other branch
		{
			// Sorts the caller's list in place with BranchComparator and takes the first element's
			// distance, so the caller sees the reordered list afterwards.
			Collections.sort(aBranchList, new BranchComparator());
			tempDistanceCompare1 = aBranchList.get(0).getmDistance();
		}
				
		float tempDistanceCompare2 = 0; // compare with news location
		// Walks this DTO's own mArrayListMedia and uses only the first item whose longitude and
		// latitude are both non-zero; an item at exactly zero latitude or longitude is skipped,
		// and with none found the candidate stays 0.
		for (MediaDto tempMediaDto : mArrayListMedia) {
			if (tempMediaDto.getmLongitude() != 0 && tempMediaDto.getmLatitude() != 0)
			{
				// Builds a Location from the item's float coordinates, widened to double, for
				// Common.getDistance.
				Location tempEnd = new Location("End");
				tempEnd.setLatitude(tempMediaDto.getmLatitude());
				tempEnd.setLongitude(tempMediaDto.getmLongitude());
				tempDistanceCompare2 = Common.getDistance(tempEnd);
				// Stops at the first located item so later items never affect the result.
				break;
			}
		}
		
		// Picks the smaller positive candidate, falling back to the other when one is 0. Example:
		// branch 120 and media 80 passes this test and gives 80; branch 50 and media 0 also
		// passes, but 0 is not positive, so it gives 50.
		if (tempDistanceCompare1 > tempDistanceCompare2)
		{
			if (tempDistanceCompare2 > 0)
			{
				setmDistance(tempDistanceCompare2);	
			}
			else
			{
				setmDistance(tempDistanceCompare1);	
			}
		}
		else
		{
			// Reached when the branch distance is not larger: branch 30 and media 90 gives 30,
			// equal 40 and 40 gives 40, and no branches with media 80 fails this test and gives
			// 80; both 0 gives 0.
			if (tempDistanceCompare1 > 0)
			{
				setmDistance(tempDistanceCompare1);	
			}
			else
			{
				setmDistance(tempDistanceCompare2);	
			}
		}
	}
	
	public void setmArrayListMedia(ArrayList<MediaDto> aArrayListMedia) {
		this.mArrayListMedia = aArrayListMedia;
	}
	public ArrayList<MediaDto> getmArrayListMedia() {
		return mArrayListMedia;
	}
	
	public void setmGUIRate(float mGUIRate) {
		this.mGUIRate = mGUIRate;
	}
	public float getmGUIRate() {
		return mGUIRate;
	}
	
	public int getmIsVoucher() {
		return mIsVoucher;
	}
	public void setmIsVoucher(int mIsVoucher) {
		this.mIsVoucher = mIsVoucher;
	}
	
	public int getmVoucherPoint() {
		return mVoucherPoint;
	}
	public void setmVoucherPoint(int mVoucherPoint) {
		this.mVoucherPoint = mVoucherPoint;
	}
	
	public int getmUserPoint() {
		return mUserPoint;
	}
	public void setmUserPoint(int mUserPoint) {
		this.mUserPoint = mUserPoint;
	}
	
	public int getmQuantity() {
		return mQuantity;
	}
	public void setmQuantity(int mQuantity) {
		this.mQuantity = mQuantity;
	}
	
	public String getmStartedDateVoucher() {
		return mStartedDateVoucher;
	}
	public void setmStartedDateVoucher(String mStartedDateVoucher) {
		this.mStartedDateVoucher = mStartedDateVoucher;
	}
	
	public String getmExpirationDateVoucher() {
		return mExpirationDateVoucher;
	}
	public void setmExpirationDateVoucher(String mExpirationDateVoucher) {
		this.mExpirationDateVoucher = mExpirationDateVoucher;
	}
	
	public String getmContentVoucher() {
		return mContentVoucher;
	}
	public void setmContentVoucher(String mContentVoucher) {
		this.mContentVoucher = mContentVoucher;
	}
	
	public String getmMerchantName() {
		return mMerchantName;
	}
	public void setmMerchantName(String mMerchantName) {
		this.mMerchantName = mMerchantName;
	}
	
	public float getmDistance() {
		return mDistance;
	}
	/**
	 * Overwrites whatever calculateDistance stored, and vice versa; the last call wins.
	 */
	public void setmDistance(float mDistance) {
		this.mDistance = mDistance;
	}
	
	public int getmMediaType() {
		return mMediaType;
	}
	public void setmMediaType(int mMediaType) {
		this.mMediaType = mMediaType;
	}
	
	public String getmYoutubeLink() {
		return mYoutubeLink;
	}
	public void setmYoutubeLink(String mYoutubeLink) {
		this.mYoutubeLink = mYoutubeLink;
	}
	
	public double getmLongtitude() {
		return mLongtitude;
	}
	public void setmLongtitude(double mLongtitude) {
		this.mLongtitude = mLongtitude;
	}
	
	public double getmLatitude() {
		return mLatitude;
	}
	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}
	
	public int getmCheckIn()
	{
		return mCheckIn;
	}
	public void setmCheckIn(int newmCheckIn)
	{
		mCheckIn = newmCheckIn;
	}
	public String getmCheckInDate()
	{
		return mCheckInDate;
	}
	public void setmCheckInDate(String newmCheckInDate)
	{
		mCheckInDate = newmCheckInDate;
	}
	
	public int getmCommentTotal() {
		return mCommentTotal;
	}
	public void setmCommentTotal(int mCommentTotal) {
		this.mCommentTotal = mCommentTotal;
	}
	
}
