/*
 * Fetches statistics for one news item on a background task and draws them as a time-based line
 * chart with three series, with the totals also shown as text. ExecuteDrawLineChart.execute fills
 * listValue, a positional list that drawChart reads by index: date arrays, per-date values,
 * totals, the minimum and maximum dates, and the per-date maximum. The options menu can redraw the
 * chart in total or per-date mode from the same data. It can also build a report by saving the
 * chart layout and a map bitmap as image files and passing both paths to Common.shareGmail. Both
 * tasks show a cancelable progress dialog, and cancelling it also closes the screen.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.gui.list.R;

public class StatisticLineChartScreen extends Activity {

	/**
	 * Stays empty when the intent has no extras, and is passed to the fetch as it is.
	 */
	private String idNews = "";
	private ProgressDialog mProgressDialog;
	private List<Object> listValue;
	private LinearLayout statistic_layout;
	private LinearLayout layout;
	private TextView totalViewNumber;
	private TextView totalReviverNumber;
	private TextView totalVoucherNumber;
	/**
	 * Holds the totals series from the last drawChart call. Each draw first empties it and refills
	 * it only when data exists, so setDataToLayout shows totals only in that case.
	 */
	private List<double[]> totalDoubleValuesTmp;
	/**
	 * Created in BackgoundAsynctask.doInBackground; the menu redraw methods depend on it already
	 * being set.
	 */
	private ExecuteDrawLineChart chartRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statistic_chart_screen);
		statistic_layout = (LinearLayout) findViewById(R.id.statistic_chart);
		layout = (LinearLayout) findViewById(R.id.chart);
		totalViewNumber = (TextView) findViewById(R.id.view_number);
		totalReviverNumber = (TextView) findViewById(R.id.reciver_number);
		totalVoucherNumber = (TextView) findViewById(R.id.voucher_number);

		if (getIntent() != null && getIntent().getExtras() != null) {
			idNews = getIntent().getExtras().getString("ID_NEWS_KEY");
		}

		BackgoundAsynctask bga = new BackgoundAsynctask();
		bga.execute();
	}

	private void setDataToLayout(GraphicalView gView) {
		// A null view, which comes from an empty date list, leaves the previous chart in place.
		if (gView != null) {
			layout.removeAllViews();
			layout.addView(gView);
			layout.refreshDrawableState();
		}
		
		// Expects the viewed, received and voucher series in that order. The last index of the
		// first series is used for all three.
		if(totalDoubleValuesTmp.size()!=0){		
			double[] totalValueView = totalDoubleValuesTmp.get(0);
			int lastPosition = totalValueView.length - 1;
			double[] totalValueReciver = totalDoubleValuesTmp.get(1);
			double[] totalValueVoucher = totalDoubleValuesTmp.get(2);
			
			// The last value is cast to int, so 12.7 displays as 12.
			totalViewNumber.setText(getString(R.string.TOTAL_VIEW_NUMBER) + String.valueOf((int)totalValueView[lastPosition]) + "      ");
			totalReviverNumber.setText(getString(R.string.TOTAL_RECIVER_NUMBER) + String.valueOf((int)totalValueReciver[lastPosition]));
			totalVoucherNumber.setText(getString(R.string.TOTAL_VOUCHER_NUMBER) + String.valueOf((int)totalValueVoucher[lastPosition]));
		}
	

	}

	/**
	 * Returns the largest of the last values in the three totals series, which becomes the top of
	 * the Y axis. For example, last values of 120, 45 and 300 give 300. An empty list gives 0.
	 */
	private double checkMaxTotalValue(List<double[]> listDouble) {
		double maxTotalValue = 0;

		if (listDouble.size() != 0) {
			double[] totalValueView = listDouble.get(0);
			int lastPosition = totalValueView.length - 1;
			double totalMaxView = totalValueView[lastPosition];

			double[] totalValueReciver = listDouble.get(1);
			double totalMaxReciver = totalValueReciver[lastPosition];

			double[] totalValueVoucher = listDouble.get(2);
			double totalMaxVoucher = totalValueVoucher[lastPosition];

			if (totalMaxView < totalMaxReciver) {
				totalMaxView = totalMaxReciver;
			}
			if (totalMaxView < totalMaxVoucher) {
				totalMaxView = totalMaxVoucher;
			}
			maxTotalValue = totalMaxView;
		}
		return maxTotalValue;
	}

	public void lineChartFollowTotal() {
		// true selects the totals data and title, false the per-date data and title.
		GraphicalView gView = chartRun.drawChart(true);

		if (gView != null) {
			layout.removeAllViews();
			layout.addView(gView);
			layout.refreshDrawableState();
		}
	}

	public void lineChartFollowDate() {
		GraphicalView gView = chartRun.drawChart(false);

		if (gView != null) {
			layout.removeAllViews();
			layout.addView(gView);
			layout.refreshDrawableState();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.statistic_chart_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.total_report:
				ReportAsynctask rpa = new ReportAsynctask();
				rpa.execute();
				break;
			case R.id.total_chart:
				lineChartFollowTotal();
				break;
			case R.id.date_chart:
				lineChartFollowDate();
				break;
			default:
				result = false;
		}
		return result;
	}

	public class ExecuteDrawLineChart extends AbstractChart {

		/**
		 * Stores the fetched list in the activity's listValue as well as returning it, so
		 * drawChart can read it later.
		 */
		public List<Object> execute(String idNews) {
			listValue = new ArrayList<Object>();
			listValue = NetworkConnection.getInformationNews(idNews);

			return listValue;
		}

		public GraphicalView drawChart(boolean flgTotalChartType) {
			String[] titles = new String[] {
					getString(R.string.VIEWED_LINE), 
					getString(R.string.RECEIVED_LINE),
					getString(R.string.VOUCHER_LINE)
			};
			List<Date[]> datesValue = new ArrayList<Date[]>();
			List<double[]> doubleValues = new ArrayList<double[]>();
			totalDoubleValuesTmp = new ArrayList<double[]>();
			Date minDate = new Date();
			Date maxDate = new Date();
			double maxValue = 0;
			String chartTitle = "";

			// With no data, each of the three series gets one point at the current time with value
			// 0. The minimum and maximum dates both stay at now, the Y range is 0 to 0, and a
			// toast reports that no data exists.
			if (listValue.size() <= 0) {
				int length = titles.length;
				for (int i = 0; i < length; i++) {
					datesValue.add(new Date[1]);
					datesValue.get(i)[0] = new Date();
					doubleValues.add(new double[1]);
					doubleValues.get(i)[0] = 0;
				}
				Toast.makeText(getApplicationContext(), getString(R.string.STATISTIC_DATA_HAVE_NOT),
						Toast.LENGTH_SHORT).show();
			} else {
				// Index 0 holds the date arrays, 2 the totals, and 3 and 4 the minimum and maximum
				// dates. Index 1 and the Double at index 5 are the per-date values and their
				// maximum.
				datesValue = (List<Date[]>) listValue.get(0);

				List<double[]> totalDoubleValues = (List<double[]>) listValue.get(2);
				minDate = (Date) listValue.get(3);
				maxDate = (Date) listValue.get(4);

				totalDoubleValuesTmp = totalDoubleValues;
				if (flgTotalChartType) {
					doubleValues = totalDoubleValues;
					maxValue = checkMaxTotalValue(totalDoubleValues);
					chartTitle = getString(R.string.TOTAL_STATISTIC_LINE_CHART_BUTTON);
				} else {
					doubleValues = (List<double[]>) listValue.get(1);
					maxValue = (Double) listValue.get(5);
					chartTitle = getString(R.string.STATISTIC_LINE_CHART_BUTTON);
				}
			}
			// One color and one point style per series, in the same order as titles.
			int[] colors = new int[] { Color.BLUE, Color.GREEN, Color.RED };
			PointStyle styles[] = new PointStyle[] { PointStyle.SQUARE, PointStyle.TRIANGLE, PointStyle.DIAMOND };
			XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);

			// The X range is the minimum and maximum dates in milliseconds; the Y range runs from
			// 0 to maxValue.
			setChartSettings(renderer, chartTitle, getString(R.string.DATE_AXIS),
					getString(R.string.NEWS_NUMBER), minDate.getTime(), maxDate.getTime(),
					0, maxValue, Color.WHITE, Color.LTGRAY);
			
			renderer.setXLabels(6);
			renderer.setYLabels(20);
			renderer.setPanEnabled(true, true);
			renderer.setZoomEnabled(true, true);
			renderer.setChartTitleTextSize(17);
			renderer.setChartValuesTextSize(12);
			renderer.setGridColor(Color.GRAY);
			renderer.setShowGrid(true);
			renderer.setPointSize(8);
			int length = renderer.getSeriesRendererCount();
			for (int i = 0; i < length; i++) {
				XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer
						.getSeriesRendererAt(i);
				seriesRenderer.setLineWidth(4);
			}
			
			GraphicalView gView = null;
			
			// No view is built when there are no date arrays, and the caller gets null.
			if(datesValue.size()!=0){
				gView = ChartFactory.getTimeChartView(getApplicationContext(),
					buildDateDataset(titles, datesValue, doubleValues), renderer,
					"yyyy/MM/dd");
			}
			

			return gView;
		}
	}

	public class BackgoundAsynctask extends AsyncTask<Void, Void, List<Object>> {

		@Override
		protected List<Object> doInBackground(Void... params) {
			// The chart object is created here so that execute runs the network fetch off the UI
			// thread.
			chartRun = new ExecuteDrawLineChart();
			listValue = chartRun.execute(idNews);
			return listValue;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// A task cancelled from the dialog skips drawing, because the screen is already
			// finishing.
			if (!isCancelled()) {
				GraphicalView gView = chartRun.drawChart(true);
				setDataToLayout(gView);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogInterface.OnCancelListener dialogInterface = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Backing out of the loading dialog cancels the task and closes the screen.
					cancel(true);
					finish();
				}
			};
			mProgressDialog = ProgressDialog.show(StatisticLineChartScreen.this, "",
					getApplicationContext().getString(R.string.Loading), true, true, dialogInterface);
		}
	}

	public class ReportAsynctask extends AsyncTask<Void, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> listOfAttachment = new ArrayList<String>();

			// Captures the whole statistic layout, including the totals text, not only the chart.
			Bitmap bmpChart = Common.getBitmapFromView(statistic_layout);
			String chartPath = Common.createFileFromBitmap(getApplicationContext(), bmpChart);

			// The map image comes from a static field of StatisticMapScreen. Both bitmaps are
			// written to files through Common.createFileFromBitmap.
			Bitmap bmpMap = StatisticMapScreen.mBitmap;

			String mapPath = Common.createFileFromBitmap(getApplicationContext(), bmpMap);

			// Order matters: onPostExecute passes the chart path first and the map path second.
			listOfAttachment.add(chartPath);
			listOfAttachment.add(mapPath);
			return listOfAttachment;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			// Both tasks share mProgressDialog, and each onPreExecute replaces it with its own
			// dialog.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (!isCancelled()) {
				Common.shareGmail(StatisticLineChartScreen.this, result.get(0), result.get(1));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogInterface.OnCancelListener dialogInterface = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					finish();
				}
			};
			mProgressDialog = ProgressDialog.show(StatisticLineChartScreen.this, "",
					getApplicationContext().getString(R.string.Loading), true, true, dialogInterface);
		}
	}
}
