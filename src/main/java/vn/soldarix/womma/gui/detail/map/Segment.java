package vn.soldarix.womma.gui.detail.map;

import com.google.android.maps.GeoPoint;

/**
 * One step of a route: start and end points, an instruction, and numeric and text forms of
 * duration and distance.
 */
public class Segment {

	private GeoPoint start;
	private GeoPoint endPoint;
	private String instruction;
	private int duration;
	private double distance;
	private String durationText;
	private String  distanceText;

	public void setInstruction(String turn) {
		instruction = turn;
	}

	public String getInstruction() {
		return instruction;
	}

	/**
	 * Sets the start point, which is read back through startPoint().
	 */
	public void setPoint(GeoPoint point) {
		start = point;
	}

	public GeoPoint startPoint() {
		return start;
	}

	/**
	 * Shallow copy. The new segment refers to the same GeoPoint and String objects as the
	 * original.
	 */
	public Segment copy() {
		Segment copy = new Segment();
		copy.start = start;
		copy.endPoint = endPoint;
		copy.instruction = instruction;
		copy.duration = duration;
		copy.durationText = durationText;		
		copy.distance = distance;
		copy.distanceText = distanceText;
		return copy;
	}

	/**
	 * @param length the duration to set
	 */
	public void setDuration(int length) {
		duration = length;
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * @return the distance
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * @return the durationText
	 */
	public String getDurationText() {
		return durationText;
	}

	/**
	 * @param durationText the durationText to set
	 */
	public void setDurationText(String durationText) {
		this.durationText = durationText;
	}

	/**
	 * @return the distanceText
	 */
	public String getDistanceText() {
		return distanceText;
	}

	/**
	 * @param distanceText the distanceText to set
	 */
	public void setDistanceText(String distanceText) {
		this.distanceText = distanceText;
	}

	/**
	 * @return the endPoint
	 */
	public GeoPoint getEndPoint() {
		return endPoint;
	}

	/**
	 * @param endPoint the endPoint to set
	 */
	public void setEndPoint(GeoPoint endPoint) {
		this.endPoint = endPoint;
	}
}
