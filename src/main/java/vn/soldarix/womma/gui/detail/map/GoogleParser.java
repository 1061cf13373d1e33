/*
 * Fetches a directions JSON document over HTTP and turns it into a Route. parse reads the first
 * route's first leg, then each step, then the overview polyline, which decodePolyLine expands into
 * GeoPoints. A JSON error stops the reading partway and leaves the Route partly filled and not
 * marked available, so callers check availability rather than catching anything.
 */
package vn.soldarix.womma.gui.detail.map;

import android.text.Html;

import com.google.android.maps.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import vn.soldarix.womma.common.NetworkConnection;

/**
 * Reads a route from Google's directions service (JSON): the addresses, length and duration of
 * the leg, one Segment a step, and the points of the route's overview polyline. The route is
 * marked available only when all of it was read.
 */
public class GoogleParser implements Parser {

	/**
	 * The full request URL; each call to parse fetches it again.
	 */
	private String mFeedUrl;

	public GoogleParser(String aFeedUrl) {
		mFeedUrl = aFeedUrl;
	}

	public Route parse() {
		Route route = new Route();
		try {
			JSONObject json = new JSONObject(NetworkConnection.openHttpConnectionGet(mFeedUrl));
			// No route (a status other than OK) leaves the array empty, and getJSONObject throws.
			JSONObject jsonRoute = json.getJSONArray("routes").getJSONObject(0);
			// The request names no waypoints, so the route has one leg.
			JSONObject leg = jsonRoute.getJSONArray("legs").getJSONObject(0);
			route.setmStartAddr(leg.getString("start_address"));
			route.setmEndAddr(leg.getString("end_address"));
			// The route is named after the address where it ends.
			route.setName(leg.getString("end_address"));
			route.setmLengthText(leg.getJSONObject("distance").getString("text"));
			route.setmDurationText(leg.getJSONObject("duration").getString("text"));

			JSONArray steps = leg.getJSONArray("steps");
			for (int i = 0; i < steps.length(); i++) {
				JSONObject step = steps.getJSONObject(i);
				Segment segment = new Segment();
				JSONObject start = step.getJSONObject("start_location");
				// Converts degrees to the integer microdegrees GeoPoint takes, truncated toward
				// zero: a latitude of 10.7626 becomes 10762600.
				segment.setPoint(new GeoPoint((int) (start.getDouble("lat") * 1E6), (int) (start.getDouble("lng") * 1E6)));
				// The step text arrives as HTML; fromHtml followed by toString keeps only its
				// plain text.
				segment.setInstruction(Html.fromHtml(step.getString("html_instructions")).toString());
				segment.setDistanceText(step.getJSONObject("distance").getString("text"));
				route.addSegment(segment);
			}
			route.addPoints(decodePolyLine(jsonRoute.getJSONObject("overview_polyline").getString("points")));
			// Set last, so a throw anywhere above leaves the route unavailable.
			route.setIsmAvailabel(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return route;
	}

	/**
	 * Decodes Google's encoded polyline: per point, the latitude then the longitude change in
	 * 1E-5 degrees, each a zig-zag signed number written in 5-bit chunks plus 63, lowest chunk
	 * first, 0x20 marking that another chunk follows.
	 */
	private List<GeoPoint> decodePolyLine(String aEncoded) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		// Each pass reads one point: two numbers, the latitude change and then the longitude
		// change.
		while (index < aEncoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int shift = 0;
				int result = 0;
				int b;
				do {
					b = aEncoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The lowest bit holds the sign. The character '@' (64) gives b 1 and result 1,
				// which is odd, so the delta is ~0 = -1; 'A' (65) gives result 2, which is even,
				// so the delta is 1.
				delta[k] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// The running sums are in 1E-5 degrees; multiplying by ten gives microdegrees, so a
			// delta of 1 moves the point by 10.
			points.add(new GeoPoint(lat * 10, lng * 10));
		}
		return points;
	}
}
