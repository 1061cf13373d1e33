/*
 * Stand-in for AChartEngine (org.achartengine.renderer) XYSeriesRenderer: how one series is drawn.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Colour, line width and point marks of one series.
 */
public class XYSeriesRenderer
{
	private int			mColor		= Color.BLUE;
	private float		mLineWidth	= 1;
	private PointStyle	mPointStyle;

	public void setColor(int aColor)
	{
		mColor = aColor;
	}

	public int getColor()
	{
		return mColor;
	}

	public void setLineWidth(float aLineWidth)
	{
		mLineWidth = aLineWidth;
	}

	public float getLineWidth()
	{
		return mLineWidth;
	}

	/** The mark at each point, or null for none. */
	public void setPointStyle(PointStyle aPointStyle)
	{
		mPointStyle = aPointStyle;
	}

	public PointStyle getPointStyle()
	{
		return mPointStyle;
	}
}
