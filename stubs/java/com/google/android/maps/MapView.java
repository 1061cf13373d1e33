/*
 * Stand-in for Google Maps API v1 (com.google.android.maps) MapView: a plain map with no tiles (a
 * flat background, darker for satellite), a Web-Mercator projection around its centre, its
 * overlays drawn over it and its child views placed at their map points. Drag pans; a tap is
 * offered to the overlays from the top down.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view. Its centre starts at (0, 0) and its zoom level at 15.
 */
public class MapView extends ViewGroup
{
	private final List<Overlay>		mOverlays		= new ArrayList<Overlay>();
	private final MapController		mController		= new MapController(this);
	private final Projection		mProjection		= new Projection(this);
	private GeoPoint				mCenter			= new GeoPoint(0, 0);
	private int						mZoomLevel		= 15;
	private boolean					mSatellite;
	private boolean					mStreetView;
	private boolean					mTraffic;
	private ZoomControls			mZoomControls;
	/** A zoomToSpan asked for before the view had a size: lat and lon spans in microdegrees. */
	int[]							mPendingSpanE6;
	/** Where the current touch went down, and whether it has moved into a drag. */
	private float					mDownX, mDownY, mLastX, mLastY;
	private boolean					mDragging;
	/** Names the layers shown, since there are no tiles to show them. */
	private final Paint				mLabelPaint		= new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * No API key is read from aAttrs, and any Context is accepted; the library needs an apiKey
	 * attribute and a MapActivity context, and throws otherwise.
	 */
	public MapView(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		setWillNotDraw(false);
		mLabelPaint.setTextSize(12 * aContext.getResources().getDisplayMetrics().density);
	}

	/** Map-view child positions: placed at a map point (MODE_MAP) or a view pixel (MODE_VIEW). */
	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public static final int	MODE_MAP		= 0;
		public static final int	MODE_VIEW		= 1;
		public static final int	TOP_LEFT		= Gravity.TOP | Gravity.LEFT;
		public static final int	BOTTOM_CENTER	= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int				mode;
		public GeoPoint			point;
		/** Pixel offset from the point (MODE_MAP), or the pixel itself (MODE_VIEW). */
		public int				x;
		public int				y;
		/** Which part of the child sits on the point, as Gravity bits. */
		public int				alignment;

		public LayoutParams(int aWidth, int aHeight, GeoPoint aPoint, int aAlignment)
		{
			this(aWidth, aHeight, aPoint, 0, 0, aAlignment);
		}

		public LayoutParams(int aWidth, int aHeight, GeoPoint aPoint, int aX, int aY, int aAlignment)
		{
			super(aWidth, aHeight);
			mode = MODE_MAP;
			point = aPoint;
			x = aX;
			y = aY;
			alignment = aAlignment;
		}
	}

	public MapController getController()
	{
		return mController;
	}

	/** The live list of overlays, drawn first to last. */
	public List<Overlay> getOverlays()
	{
		return mOverlays;
	}

	public GeoPoint getMapCenter()
	{
		return mCenter;
	}

	public int getZoomLevel()
	{
		return mZoomLevel;
	}

	public Projection getProjection()
	{
		return mProjection;
	}

	/** Called by the controller: a new centre and zoom level. */
	void moveTo(GeoPoint aCenter, int aZoomLevel)
	{
		mCenter = aCenter;
		mZoomLevel = aZoomLevel;
		requestLayout();
		invalidate();
	}

	/** The zoom buttons of this map (made once); the caller places them. */
	public View getZoomControls()
	{
		if (mZoomControls == null)
		{
			mZoomControls = new ZoomControls(getContext());
			mZoomControls.setOnZoomInClickListener(new OnClickListener()
			{
				public void onClick(View aView)
				{
					mController.zoomIn();
				}
			});
			mZoomControls.setOnZoomOutClickListener(new OnClickListener()
			{
				public void onClick(View aView)
				{
					mController.zoomOut();
				}
			});
		}
		return mZoomControls;
	}

	/** Shows the zoom buttons, giving them focus if asked. */
	public void displayZoomControls(boolean aTakeFocus)
	{
		ZoomControls zoomControls = (ZoomControls) getZoomControls();
		zoomControls.show();
		if (aTakeFocus)
			zoomControls.requestFocus();
	}

	/** Puts the zoom buttons on the map (top left), or takes them off. */
	public void setBuiltInZoomControls(boolean aOn)
	{
		// In this stub the buttons stay on the map at its top left, while the library's built-in
		// zoom buttons appear at the bottom on touch and fade out again.
		View zoomControls = getZoomControls();
		if (aOn && zoomControls.getParent() == null)
			addView(zoomControls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		else if (!aOn && zoomControls.getParent() == this)
			removeView(zoomControls);
	}

	public void setSatellite(boolean aOn)
	{
		mSatellite = aOn;
		invalidate();
	}

	public void setStreetView(boolean aOn)
	{
		mStreetView = aOn;
		invalidate();
	}

	public void setTraffic(boolean aOn)
	{
		mTraffic = aOn;
		invalidate();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams aParams)
	{
		return aParams instanceof LayoutParams;
	}

	/** A child added with plain layout params sits at the top left of the view. */
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams aParams)
	{
		LayoutParams params = new LayoutParams(aParams.width, aParams.height, null, 0, 0, LayoutParams.TOP_LEFT);
		params.mode = LayoutParams.MODE_VIEW;
		return params;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return generateLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int aWidthSpec, int aHeightSpec)
	{
		measureChildren(aWidthSpec, aHeightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), aWidthSpec), getDefaultSize(getSuggestedMinimumHeight(), aHeightSpec));
	}

	@Override
	protected void onSizeChanged(int aWidth, int aHeight, int aOldWidth, int aOldHeight)
	{
		super.onSizeChanged(aWidth, aHeight, aOldWidth, aOldHeight);
		if (mPendingSpanE6 != null)
			mController.zoomToSpan(mPendingSpanE6[0], mPendingSpanE6[1]);
	}

	/** Places each child at its map point (projected) or view pixel, aligned as its params say. */
	@Override
	protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom)
	{
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			if (params.mode == LayoutParams.MODE_MAP && params.point != null)
				mProjection.toPixels(params.point, p);
			else
				p.set(0, 0);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int horizontal = params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = params.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int left = p.x + params.x - (horizontal == Gravity.CENTER_HORIZONTAL ? w / 2 : horizontal == Gravity.RIGHT ? w : 0);
			int top = p.y + params.y - (vertical == Gravity.CENTER_VERTICAL ? h / 2 : vertical == Gravity.BOTTOM ? h : 0);
			child.layout(left, top, left + w, top + h);
		}
	}

	/**
	 * A flat background (no tiles) with the names of the layers shown at its bottom left, then
	 * every overlay's shadow and normal pass.
	 */
	@Override
	protected void onDraw(Canvas aCanvas)
	{
		aCanvas.drawColor(mSatellite ? Color.rgb(60, 90, 60) : Color.rgb(236, 232, 222));
		mLabelPaint.setColor(mSatellite ? Color.WHITE : Color.DKGRAY);
		aCanvas.drawText((mSatellite ? "Satellite" : "Map") + (mTraffic ? " + Traffic" : "") + (mStreetView ? " + Street View" : ""), 8, getHeight() - 8, mLabelPaint);
		for (Overlay overlay : mOverlays.toArray(new Overlay[0]))
		{
			overlay.draw(aCanvas, this, true);
			overlay.draw(aCanvas, this, false);
		}
	}

	/**
	 * A drag pans the map; a tap (down and up without moving) is offered as a GeoPoint to the
	 * overlays' onTap, from the top down, until one handles it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent aEvent)
	{
		// Only one-finger drags and taps are handled here; the library also zooms in on a double
		// tap and first gives each event to the overlays' onTouchEvent.
		switch (aEvent.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = aEvent.getX();
			mDownY = mLastY = aEvent.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			mDragging |= Math.hypot(aEvent.getX() - mDownX, aEvent.getY() - mDownY) > slop;
			if (mDragging)
			{
				mController.setCenter(mProjection.fromPixels(Math.round(getWidth() / 2f - aEvent.getX() + mLastX), Math.round(getHeight() / 2f - aEvent.getY() + mLastY)));
				mLastX = aEvent.getX();
				mLastY = aEvent.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging)
			{
				GeoPoint tapped = mProjection.fromPixels(Math.round(aEvent.getX()), Math.round(aEvent.getY()));
				Overlay[] overlays = mOverlays.toArray(new Overlay[0]);
				for (int i = overlays.length - 1; i >= 0; i--)
					if (overlays[i].onTap(tapped, this))
						break;
			}
			return true;
		default:
			return super.onTouchEvent(aEvent);
		}
	}
}
