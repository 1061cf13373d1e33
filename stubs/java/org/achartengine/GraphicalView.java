/*
 * Stand-in for AChartEngine (org.achartengine) GraphicalView: a plain line chart. It keeps the
 * dataset and renderer it was made from and draws the title, the grid, both axes with their
 * labels, and each series as a line with its point marks; no legend, pan or zoom.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The view of one chart.
 */
public class GraphicalView extends View
{
	private final XYMultipleSeriesDataset	mDataset;
	private final XYMultipleSeriesRenderer	mRenderer;
	private final SimpleDateFormat			mDateFormat;
	private final Paint						mPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Margins (top, left, bottom, right) and label text size, in pixels. */
	private static final int[]				MARGINS	= { 20, 40, 10, 20 };
	private static final float				LABELS	= 10;

	GraphicalView(Context aContext, XYMultipleSeriesDataset aDataset, XYMultipleSeriesRenderer aRenderer, String aDateFormat)
	{
		super(aContext);
		mDataset = aDataset;
		mRenderer = aRenderer;
		mDateFormat = new SimpleDateFormat(aDateFormat);
	}

	public XYMultipleSeriesDataset getDataset()
	{
		return mDataset;
	}

	public XYMultipleSeriesRenderer getRenderer()
	{
		return mRenderer;
	}

	@Override
	protected void onDraw(Canvas aCanvas)
	{
		XYMultipleSeriesRenderer r = mRenderer;
		float left = MARGINS[1], top = MARGINS[0] + r.getChartTitleTextSize(), right = getWidth() - MARGINS[3], bottom = getHeight() - MARGINS[2] - LABELS;
		double xMin = r.getXAxisMin(), xRange = Math.max(r.getXAxisMax() - xMin, 1);
		double yMin = r.getYAxisMin(), yRange = r.getYAxisMax() - yMin > 0 ? r.getYAxisMax() - yMin : 1;
		aCanvas.drawColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(r.getLabelsColor());
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(r.getChartTitleTextSize());
		aCanvas.drawText(r.getChartTitle(), getWidth() / 2f, MARGINS[0], mPaint);
		mPaint.setTextSize(LABELS);
		for (int i = 0; i <= r.getXLabels(); i++)
		{
			float x = left + (right - left) * i / Math.max(r.getXLabels(), 1);
			mPaint.setColor(r.getGridColor());
			if (r.isShowGrid())
				aCanvas.drawLine(x, top, x, bottom, mPaint);
			mPaint.setColor(r.getLabelsColor());
			aCanvas.drawText(mDateFormat.format(new Date((long) (xMin + xRange * i / Math.max(r.getXLabels(), 1)))), x, bottom + LABELS, mPaint);
		}
		mPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= r.getYLabels(); i++)
		{
			float y = bottom - (bottom - top) * i / Math.max(r.getYLabels(), 1);
			mPaint.setColor(r.getGridColor());
			if (r.isShowGrid())
				aCanvas.drawLine(left, y, right, y, mPaint);
			mPaint.setColor(r.getLabelsColor());
			aCanvas.drawText(String.valueOf(Math.round((yMin + yRange * i / Math.max(r.getYLabels(), 1)) * 10) / 10.0), left - 2, y, mPaint);
		}
		mPaint.setColor(r.getAxesColor());
		aCanvas.drawLine(left, top, left, bottom, mPaint);
		aCanvas.drawLine(left, bottom, right, bottom, mPaint);
		for (int s = 0; s < mDataset.getSeriesCount(); s++)
		{
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer sr = r.getSeriesRendererAt(s);
			mPaint.setColor(sr.getColor());
			Path line = new Path();
			for (int i = 0; i < series.getItemCount(); i++)
			{
				float x = (float) (left + (series.getX(i) - xMin) / xRange * (right - left));
				float y = (float) (bottom - (series.getY(i) - yMin) / yRange * (bottom - top));
				if (i == 0)
					line.moveTo(x, y);
				else
					line.lineTo(x, y);
				drawPoint(aCanvas, sr, x, y, r.getPointSize());
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(sr.getLineWidth());
			aCanvas.drawPath(line, mPaint);
		}
	}

	/** The series' mark (square, triangle or diamond) of half-size aSize at (aX, aY). */
	private void drawPoint(Canvas aCanvas, XYSeriesRenderer aRenderer, float aX, float aY, float aSize)
	{
		if (aRenderer.getPointStyle() == null)
			return;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		Path mark = new Path();
		switch (aRenderer.getPointStyle())
		{
		case SQUARE:
			mark.addRect(aX - aSize, aY - aSize, aX + aSize, aY + aSize, Path.Direction.CW);
			break;
		case TRIANGLE:
			mark.moveTo(aX, aY - aSize);
			mark.lineTo(aX + aSize, aY + aSize);
			mark.lineTo(aX - aSize, aY + aSize);
			mark.close();
			break;
		default:
			mark.moveTo(aX, aY - aSize);
			mark.lineTo(aX + aSize, aY);
			mark.lineTo(aX, aY + aSize);
			mark.lineTo(aX - aSize, aY);
			mark.close();
		}
		aCanvas.drawPath(mark, mPaint);
	}
}
