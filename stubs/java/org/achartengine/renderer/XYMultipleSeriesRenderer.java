/*
 * Stand-in for AChartEngine (org.achartengine.renderer) XYMultipleSeriesRenderer: plain storage of
 * a chart's settings, with one XYSeriesRenderer per series. The stand-in GraphicalView draws with
 * the title, axes range and colours, point size and series renderers; the rest is only kept.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of an XY chart.
 */
public class XYMultipleSeriesRenderer
{
	private final List<XYSeriesRenderer>	mRenderers			= new ArrayList<XYSeriesRenderer>();
	private String							mChartTitle			= "";
	private String							mXTitle				= "";
	private String							mYTitle				= "";
	private float							mChartTitleTextSize	= 15;
	private float							mChartValuesTextSize	= 10;
	private float							mPointSize			= 3;
	private double							mXAxisMin, mXAxisMax, mYAxisMin, mYAxisMax;
	private int								mAxesColor			= Color.LTGRAY;
	private int								mLabelsColor		= Color.LTGRAY;
	private int								mGridColor			= Color.argb(75, 200, 200, 200);
	private boolean							mShowGrid;
	private int								mXLabels			= 5;
	private int								mYLabels			= 5;
	/** Whether the user may pan or zoom along x and y. */
	private boolean[]						mPanEnabled			= { true, true };
	private boolean[]						mZoomEnabled		= { true, true };

	public void addSeriesRenderer(XYSeriesRenderer aRenderer)
	{
		mRenderers.add(aRenderer);
	}

	public int getSeriesRendererCount()
	{
		return mRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int aIndex)
	{
		return mRenderers.get(aIndex);
	}

	public void setChartTitle(String aTitle)
	{
		mChartTitle = aTitle;
	}

	public String getChartTitle()
	{
		return mChartTitle;
	}

	public void setXTitle(String aTitle)
	{
		mXTitle = aTitle;
	}

	public void setYTitle(String aTitle)
	{
		mYTitle = aTitle;
	}

	public void setChartTitleTextSize(float aSize)
	{
		mChartTitleTextSize = aSize;
	}

	public float getChartTitleTextSize()
	{
		return mChartTitleTextSize;
	}

	public void setChartValuesTextSize(float aSize)
	{
		mChartValuesTextSize = aSize;
	}

	public void setPointSize(float aSize)
	{
		mPointSize = aSize;
	}

	public float getPointSize()
	{
		return mPointSize;
	}

	public void setXAxisMin(double aMin)
	{
		mXAxisMin = aMin;
	}

	public double getXAxisMin()
	{
		return mXAxisMin;
	}

	public void setXAxisMax(double aMax)
	{
		mXAxisMax = aMax;
	}

	public double getXAxisMax()
	{
		return mXAxisMax;
	}

	public void setYAxisMin(double aMin)
	{
		mYAxisMin = aMin;
	}

	public double getYAxisMin()
	{
		return mYAxisMin;
	}

	public void setYAxisMax(double aMax)
	{
		mYAxisMax = aMax;
	}

	public double getYAxisMax()
	{
		return mYAxisMax;
	}

	public void setAxesColor(int aColor)
	{
		mAxesColor = aColor;
	}

	public int getAxesColor()
	{
		return mAxesColor;
	}

	public void setLabelsColor(int aColor)
	{
		mLabelsColor = aColor;
	}

	public int getLabelsColor()
	{
		return mLabelsColor;
	}

	public void setGridColor(int aColor)
	{
		mGridColor = aColor;
	}

	public int getGridColor()
	{
		return mGridColor;
	}

	public void setShowGrid(boolean aShow)
	{
		mShowGrid = aShow;
	}

	public boolean isShowGrid()
	{
		return mShowGrid;
	}

	/** About how many x labels (and grid lines) to show. */
	public void setXLabels(int aCount)
	{
		mXLabels = aCount;
	}

	public int getXLabels()
	{
		return mXLabels;
	}

	/** About how many y labels (and grid lines) to show. */
	public void setYLabels(int aCount)
	{
		mYLabels = aCount;
	}

	public int getYLabels()
	{
		return mYLabels;
	}

	public void setPanEnabled(boolean aX, boolean aY)
	{
		mPanEnabled = new boolean[] { aX, aY };
	}

	public void setZoomEnabled(boolean aX, boolean aY)
	{
		mZoomEnabled = new boolean[] { aX, aY };
	}
}
