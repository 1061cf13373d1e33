/*
 * Stand-in for AChartEngine (org.achartengine) ChartFactory: makes the plain chart views of the
 * stand-in.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds chart views from a dataset and its renderer.
 */
public class ChartFactory
{
	private ChartFactory()
	{
	}

	/**
	 * A line chart whose x values are dates, labelled with aFormat (a SimpleDateFormat pattern).
	 * The dataset needs one series renderer per series.
	 */
	public static GraphicalView getTimeChartView(Context aContext, XYMultipleSeriesDataset aDataset, XYMultipleSeriesRenderer aRenderer, String aFormat)
	{
		if (aDataset == null || aRenderer == null || aDataset.getSeriesCount() != aRenderer.getSeriesRendererCount())
			throw new IllegalArgumentException("Dataset and renderer should be not null and should have the same number of series");
		return new GraphicalView(aContext, aDataset, aRenderer, aFormat);
	}
}
