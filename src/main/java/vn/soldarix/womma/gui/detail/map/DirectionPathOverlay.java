/*
 * Draws a half-transparent blue line with round ends between two fixed GeoPoints, converting both
 * to screen pixels on every draw.
 */
package vn.soldarix.womma.gui.detail.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * One leg of a route: a line between two points, placed through the map's projection on every
 * draw so it follows panning and zooming.
 */
public class DirectionPathOverlay extends Overlay {

	private GeoPoint mGp1;
	private GeoPoint mGp2;
	private Paint mPaint;

	public DirectionPathOverlay(GeoPoint aGp1, GeoPoint aGp2) {
		mGp1 = aGp1;
		mGp2 = aGp2;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLUE);
		// setAlpha must follow setColor, which replaces the alpha too; 160 of 255 leaves the map
		// visible under the line.
		mPaint.setAlpha(160);
		mPaint.setStrokeWidth(5);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// draw runs once for shadows and once normally; the line is drawn only in the normal pass.
		if (!shadow) {
			Point p1 = mapView.getProjection().toPixels(mGp1, new Point());
			Point p2 = mapView.getProjection().toPixels(mGp2, new Point());
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, mPaint);
		}
		super.draw(canvas, mapView, shadow);
	}
}
