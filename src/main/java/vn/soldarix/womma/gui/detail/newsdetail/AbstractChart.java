/*
 * Builds the pieces an AChartEngine line chart needs. buildRenderer gives one styled series
 * renderer per colour, setChartSettings fixes the titles, axis ranges and colours on that
 * renderer, and buildDateDataset makes the matching time series. Subclasses use them together,
 * with series i of the dataset pairing with renderer i.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Helpers for building AChartEngine line charts: renderers, axis settings and date datasets.
 */
public abstract class AbstractChart {

	/**
	 * One series renderer a colour, each with the point style at the same index.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
			seriesRenderer.setColor(colors[i]);
			// styles must have at least as many entries as colors; a shorter array throws
			// ArrayIndexOutOfBoundsException at the first missing index.
			seriesRenderer.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(seriesRenderer);
		}
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		// The axis bounds are fixed here rather than fitted to the data, so points outside
		// xMin..xMax or yMin..yMax fall off the chart.
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * One time series a title, its dates and values taken from the lists at the same index.
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titles.length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
			Date[] dates = xValues.get(i);
			double[] values = yValues.get(i);
			// The dates array sets the length, so values must be at least as long; xValues and
			// yValues also need an entry for every title.
			for (int k = 0; k < dates.length; k++) {
				series.add(dates[k], values[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}
}
