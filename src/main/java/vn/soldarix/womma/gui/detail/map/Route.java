/*
 * Mutable holder for one parsed route: summary text fields, total length, an encoded polyline
 * string, the ordered points and the ordered list of Segment steps. StreetAdapter reads the start
 * and end addresses and each segment's instruction and distance text, and NewsOverlay checks the
 * availability flag through MapScreen. Both list getters return the live lists, so a caller's
 * changes alter the route itself.
 */
package vn.soldarix.womma.gui.detail.map;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class Route {

	private String mName;
	private String mCopyright;
	private String mWarning;
	private String mCountry;
	private int mLength = 0;
	private String mPolyline;
	private String mStartAddr;
	private String mEndAddr;
	private String mDuration;
	private String mLengthText;
	private String mDurationText;
	/**
	 * False by default; NewsOverlay uses it to set the map screen's path re-init flag.
	 */
	private boolean ismAvailabel = false;

	public boolean isIsmAvailabel() {
		return ismAvailabel;
	}

	public void setIsmAvailabel(boolean ismAvailabel) {
		this.ismAvailabel = ismAvailabel;
	}

	/**
	 * Points and segments start empty and are only appended to, so their order is the order of the
	 * add calls.
	 */
	private final List<GeoPoint> mPoints = new ArrayList<GeoPoint>();
	private List<Segment> mSegments = new ArrayList<Segment>();

	public void addPoint(GeoPoint p) {
		mPoints.add(p);
	}

	public void addPoints(List<GeoPoint> points) {
		mPoints.addAll(points);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<GeoPoint> getPoints() {
		return mPoints;
	}

	public void addSegment(Segment s) {
		mSegments.add(s);
	}

	public List<Segment> getSegments() {
		
		return mSegments;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}


	public void setCopyright(String copyright) {
		mCopyright = copyright;
	}

	public String getCopyright() {
		return mCopyright;
	}

	public void setWarning(String warning) {
		mWarning = warning;
	}

	public String getWarning() {
		return mWarning;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setLength(int length) {
		mLength = length;
	}

	public int getLength() {
		return mLength;
	}

	/**
	 * @return the mLengthText
	 */
	public String getmLengthText() {
		return mLengthText;
	}

	/**
	 * @param mLengthText the mLengthText to set
	 */
	public void setmLengthText(String mLengthText) {
		this.mLengthText = mLengthText;
	}

	public void setPolyline(String polyline) {
		mPolyline = polyline;
	}

	public String getPolyline() {
		return mPolyline;
	}

	/**
	 * @return the mStartAddr
	 */
	public String getmStartAddr() {
		return mStartAddr;
	}

	/**
	 * @param mStartAddr the mStartAddr to set
	 */
	public void setmStartAddr(String mStartAddr) {
		this.mStartAddr = mStartAddr;
	}

	/**
	 * @return the mEndAddr
	 */
	public String getmEndAddr() {
		return mEndAddr;
	}

	/**
	 * @param mEndAddr the mEndAddr to set
	 */
	public void setmEndAddr(String mEndAddr) {
		this.mEndAddr = mEndAddr;
	}

	/**
	 * @return the mDuration
	 */
	public String getmDuration() {
		return mDuration;
	}

	/**
	 * @param mDuration the mDuration to set
	 */
	public void setmDuration(String mDuration) {
		this.mDuration = mDuration;
	}

	/**
	 * @return the mDurationText
	 */
	public String getmDurationText() {
		return mDurationText;
	}

	/**
	 * @param mDurationText the mDurationText to set
	 */
	public void setmDurationText(String mDurationText) {
		this.mDurationText = mDurationText;
	}

	/**
	 * Empties both lists when the object is finalized, after the superclass finalizer has run.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mPoints.clear();
		mSegments.clear();
	}
}
