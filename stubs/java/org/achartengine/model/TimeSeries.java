/*
 * Stand-in for AChartEngine (org.achartengine.model) TimeSeries: a series whose x values are
 * dates (kept as milliseconds).
 */
package org.achartengine.model;

import java.util.Date;

/**
 * A series over time.
 */
public class TimeSeries extends XYSeries
{
	public TimeSeries(String aTitle)
	{
		super(aTitle);
	}

	public void add(Date aX, double aY)
	{
		add(aX.getTime(), aY);
	}
}
