/*
 * Stand-in for AChartEngine (org.achartengine.model) XYMultipleSeriesDataset: the series of one
 * chart.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of a chart, in order.
 */
public class XYMultipleSeriesDataset
{
	private final List<XYSeries>	mSeries	= new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries aSeries)
	{
		mSeries.add(aSeries);
	}

	public synchronized int getSeriesCount()
	{
		return mSeries.size();
	}

	public synchronized XYSeries getSeriesAt(int aIndex)
	{
		return mSeries.get(aIndex);
	}
}
