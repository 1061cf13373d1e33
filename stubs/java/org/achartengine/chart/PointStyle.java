/*
 * Stand-in for AChartEngine (org.achartengine.chart) PointStyle: the point shapes the app uses.
 */
package org.achartengine.chart;

/**
 * How a series marks its points.
 */
public enum PointStyle
{
	SQUARE, TRIANGLE, DIAMOND
}
