/*
 * Stand-in for AChartEngine (org.achartengine.model) XYSeries: a titled list of (x, y) values.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a chart.
 */
public class XYSeries
{
	private final String		mTitle;
	private final List<double[]>	mValues	= new ArrayList<double[]>();

	public XYSeries(String aTitle)
	{
		mTitle = aTitle;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public synchronized void add(double aX, double aY)
	{
		mValues.add(new double[] { aX, aY });
	}

	public synchronized int getItemCount()
	{
		return mValues.size();
	}

	public synchronized double getX(int aIndex)
	{
		return mValues.get(aIndex)[0];
	}

	public synchronized double getY(int aIndex)
	{
		return mValues.get(aIndex)[1];
	}
}
