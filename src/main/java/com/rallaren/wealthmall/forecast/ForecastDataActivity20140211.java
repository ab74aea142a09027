/*
 * Shows one stock's quote figures and a line chart that compares reported results with several
 * forecasts for that stock. onCreate reads the stock code and name from the launching intent,
 * builds the year labels and starts a background load. That load fills the quote detail and up to
 * four comma-separated forecast strings into fields. The completion handler then writes the text
 * views and calls initLineData. initLineData groups each string with forecastDataFormat and draws
 * four lines from its EPS or its revenue half, as chosen by isCurrentDisplayEPS, which the two tab
 * buttons switch. A third button opens the forecast entry screen, or asks for login when no user
 * is logged in.
 */
package com.rallaren.wealthmall.forecast;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.ForecastService;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.github.mikephil.charting.ChartData;
import com.github.mikephil.charting.ColorTemplate;
import com.github.mikephil.charting.DataSet;
import com.github.mikephil.charting.LineChart;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class ForecastDataActivity20140211 extends BaseActivity {

	/**
	 * Passed to every service call and forwarded to DoForecastActivity under the key
	 * ForecastStockCode, which differs from the StockCode key read in onCreate.
	 */
	private String forecastStockCode;
	private String forecastStockName;

	/**
	 * Assigned by doLoadDetail off the UI thread and read on the UI thread by doLoadDetailComplete
	 * and initLineData; a null fetch result overwrites any earlier value, and userForecastData is
	 * assigned only while a user is logged in.
	 */
	private JSONObject objFinancialDetail;
	private String factData;
	private String tgForecastData;
	private String ptForecastData;
	private String userForecastData;

	private TextView txtLastBargain, txtStockChange, txtChangeRate, txtEPS,
			txtPrice, txtToday, txtYesterday, txtTurnover, txtTurnoverValue,
			txtAmplitude, txtHighest;
	private LineChart linechart;
	private RelativeLayout layLineChartLoading;
	private Button btnEPS, btnYingShou, btnForecast;

	/**
	 * initLineData reads indexes 0 to 4 and the worker reads 0, 2 and 4, so at least five entries
	 * are needed.
	 */
	private String[] allYears;

	private int[] COLORFUL_COLORS = { R.color.linechart_multi_1,
			R.color.linechart_multi_2, R.color.linechart_multi_3,
			R.color.linechart_multi_4 };

	@SuppressWarnings("deprecation")
	@Override
	protected void setRootView() {
		this.setContentView(R.layout.activity_forecastdata);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forecastStockCode = this.getIntent().getStringExtra("StockCode");
		forecastStockName = this.getIntent().getStringExtra("StockName");
		// Must be set before loadFinancialDetail, since the worker reads year strings from it.
		this.allYears = AppUtil.getForecastYears(3, 1, true);

		// The chart is drawn only once this asynchronous load's completion handler runs.
		loadFinancialDetail();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the forecast data activity that AppContext holds.
		AppContext.setForecastDataActivity(null);
	}

	@Override
	protected void loadViews() {
		txtLastBargain = (TextView) this.findViewById(R.id.txtLastBargain);
		txtStockChange = (TextView) this.findViewById(R.id.txtStockChange);
		txtChangeRate = (TextView) this.findViewById(R.id.txtChangeRate);
		txtEPS = (TextView) this.findViewById(R.id.txtEPS);
		txtPrice = (TextView) this.findViewById(R.id.txtPrice);
		txtToday = (TextView) this.findViewById(R.id.txtToday);
		txtYesterday = (TextView) this.findViewById(R.id.txtYesterday);
		txtTurnover = (TextView) this.findViewById(R.id.txtTurnover);
		txtTurnoverValue = (TextView) this.findViewById(R.id.txtTurnoverValue);
		txtAmplitude = (TextView) this.findViewById(R.id.txtAmplitude);
		txtHighest = (TextView) this.findViewById(R.id.txtHighest);

		linechart = (LineChart) findViewById(R.id.linechart);
		btnEPS = (Button) findViewById(R.id.btnEPS);
		btnYingShou = (Button) findViewById(R.id.btnYingShou);
		btnForecast = (Button) findViewById(R.id.btnForecast);
		layLineChartLoading = (RelativeLayout) this.findViewById(R.id.layLoading);

		linechart.setDrawYValues(false);
		linechart.setUnit("");
		linechart.setDrawUnitsInChart(false);

		// if true, the highlight indicator (highlight line) additionally shows
		// on
		// touch and hold + move event
		linechart.setDrawYValueOnTouch(true);

		// width of the drawn linefor each dataset
		linechart.setLineWidth(4f);

		linechart.setRoundedYLegend(false);

		// disable zooming in the chart
		linechart.setTouchEnabled(false);
		// enable highlighting of the chart
		linechart.setHighlightEnabled(true);

		// moves the last y-value legend down (towards the x-axis)
		linechart.setLastXLegendOffsetYMinus(5);

		// enable or disable dragging (moving the chart with the finger)
		linechart.setDragEnabled(true);

		// The last setTouchEnabled call takes effect, so touches reach the chart despite the
		// earlier false.
		linechart.setTouchEnabled(true);

		// enable or disable connection line (links data points in the chart)
		linechart.setChartLineEnabled(true);

		// enable or disable drawing circles on the chart
		linechart.setDrawCircles(false);

		// enable or disable filling of the lower line space
		linechart.setDrawFilled(false);

		// A plain white padded TextView with placeholder text serves as the chart's marker.
		TextView mv = new TextView(this);
		mv.setVisibility(View.VISIBLE);
		mv.setBackgroundColor(Color.WHITE);
		mv.setPadding(15, 15, 15, 15);
		mv.setText("Marker View");

		linechart.setDrawMarkerView(true);
		linechart.setMarkerView(mv);

		// One color array per data set, in the order initLineData adds them: fact, user, platform,
		// tg. The fact line is colored on its first six entries and the rest are transparent; the
		// other lines are colored on all of their entries.
		ColorTemplate ct = new ColorTemplate();
		ct.addDataSetColors(new int[] { R.color.linechart_multi_1,
				R.color.linechart_multi_1, R.color.linechart_multi_1,
				R.color.linechart_multi_1, R.color.linechart_multi_1,
				R.color.linechart_multi_1,
				R.color.linechart_multi_transparent,
				R.color.linechart_multi_transparent,
				R.color.linechart_multi_transparent,
				R.color.linechart_multi_transparent,
				R.color.linechart_multi_transparent,
				R.color.linechart_multi_transparent }, this);

		ct.addDataSetColors(new int[] { R.color.linechart_multi_2, R.color.linechart_multi_2,
				R.color.linechart_multi_2, R.color.linechart_multi_2,
				R.color.linechart_multi_2, R.color.linechart_multi_2,
				R.color.linechart_multi_2, R.color.linechart_multi_2,
				R.color.linechart_multi_2, R.color.linechart_multi_2 }, this);

		ct.addDataSetColors(new int[] { R.color.linechart_multi_3, R.color.linechart_multi_3,
				R.color.linechart_multi_3, R.color.linechart_multi_3,
				R.color.linechart_multi_3, R.color.linechart_multi_3,
				R.color.linechart_multi_3, R.color.linechart_multi_3,
				R.color.linechart_multi_3, R.color.linechart_multi_3 }, this);

		ct.addDataSetColors(new int[] { R.color.linechart_multi_4, R.color.linechart_multi_4,
				R.color.linechart_multi_4, R.color.linechart_multi_4,
				R.color.linechart_multi_4, R.color.linechart_multi_4,
				R.color.linechart_multi_4, R.color.linechart_multi_4,
				R.color.linechart_multi_4, R.color.linechart_multi_4 }, this);

		linechart.setColorTemplate(ct);
	}

	@Override
	protected void addListenerToViews() {
		// The tabs react to the touch itself rather than to a completed click; the forecast button
		// uses an ordinary click listener.
		btnEPS.setOnTouchListener(OnTouchDownTab);
		btnYingShou.setOnTouchListener(OnTouchDownTab);
		btnForecast.setOnClickListener(OnClickButton);
	}

	private View.OnTouchListener OnTouchDownTab = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Both tabs are first reset to the unselected background and red text, then the
			// touched one is highlighted, so only one looks selected after each press.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				boolean isDisplayEPS = true;
				btnEPS.setBackgroundResource(R.drawable.tab_left_red_normal);
				btnYingShou
						.setBackgroundResource(R.drawable.tab_right_red_normal);
				btnEPS.setTextColor(0xFFF2142B);
				btnYingShou.setTextColor(0xFFF2142B);

				switch (v.getId()) {
				case R.id.btnEPS:
					isDisplayEPS = true;
					btnEPS.setBackgroundResource(R.drawable.tab_left_red_selected);
					btnEPS.setTextColor(Color.WHITE);
					break;
				case R.id.btnYingShou:
					isDisplayEPS = false;
					btnYingShou
							.setBackgroundResource(R.drawable.tab_right_red_selected);
					btnYingShou.setTextColor(Color.WHITE);
					break;
				}

				// redraw only when the selected tab changes
				if (isDisplayEPS != isCurrentDisplayEPS) {
					isCurrentDisplayEPS = isDisplayEPS;
					initLineData(isCurrentDisplayEPS);
				}
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	};

	private View.OnClickListener OnClickButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnForecast:
				// A non-null user id counts as logged in; the intent is started through the
				// forecast detail activity rather than from this one.
				if (AppContext.getCurrentUserId() != null) {
					Intent intent = new Intent(AppContext
							.getForecastDetailActivity(),
							DoForecastActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ForecastStockCode", forecastStockCode);
					bundle.putString("ForecastStockName", forecastStockName);
					intent.putExtras(bundle);
					AppContext.getForecastDetailActivity().displayActivity(
							intent);
				} else {
					// Without a user id, a short login prompt is shown and the main activity opens
					// the login screen for the forecast detail activity.
					AppContext.getForecastDetailActivity().toastShortMessage(
							"请先登录");
					AppContext.getMainActivity().showUserLoginFromAG(
							AppContext.getForecastDetailActivity());
				}
				break;
			}

		}
	};

	public void loadFinancialDetail() {
		// Fades the loading overlay in over 300 ms; the completion handler fades it out again.
		this.displayViewWithAlphaAnim(layLineChartLoading, true, 300);
		BackgroundWorker workerThread = new BackgroundWorker(doLoadDetail,
				doLoadDetailComplete);
		// doLoadDetail is the work to run and doLoadDetailComplete is the handler paired with it.
		workerThread.runWorkerAsync(this);
	}

	/**
	 * Runs off the UI thread and only fills fields; views are touched later in
	 * doLoadDetailComplete. Fact data spans years 0..2, forecasts 0..4. userForecastData is
	 * fetched only when a user is logged in.
	 */
	private DoWorkHandler doLoadDetail = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// Reloading repeats every fetch, and each result replaces the field even when it is
			// null.
			objFinancialDetail = PortfolioService
					.getFinancialDetail2(forecastStockCode);
			factData = ForecastService.getForecastsByUserAndDate("yjbg",
					forecastStockCode, getYearString(0),
					getYearString(2));
			tgForecastData = ForecastService.getForecastsByUserAndDate("tgjz",
					forecastStockCode, getYearString(0),
					getYearString(4));
			ptForecastData = ForecastService.getForecastsByUserAndDate("ptjz",
					forecastStockCode, getYearString(0),
					getYearString(4));

			// The user's own forecasts are fetched over the same span as the tg and pt data, years
			// 0 to 4.
			if (AppContext.getCurrentUserId() != null)
				userForecastData = ForecastService.getForecastsByUserAndDate(
						AppContext.getCurrentUserId(), forecastStockCode,
						getYearString(0),
						getYearString(4));

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadDetailComplete = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what == 1 is handled; the overlay is hidden first, so it also goes away when
			// the detail is missing.
			case 1:
				displayViewWithAlphaAnim(layLineChartLoading, false, 300);
				// lastBargain and the later fields are read without has(), so a missing key throws
				// JSONException; the exception is swallowed, and the remaining views and
				// initLineData are skipped for that load.
				try {
					if (objFinancialDetail == null) {
						toastShortMessage("暂时无法获取个股详情，请稍后再试！");
					} else {
						txtLastBargain
								.setText(AppUtil.getDecimalText(objFinancialDetail
										.getString("lastBargain")));
						if (objFinancialDetail.has("stockChange"))
							txtStockChange
									.setText(AppUtil.getDecimalText(objFinancialDetail
											.getString("stockChange")));
						if (objFinancialDetail.has("changeRate")) {
							// All three texts share one of three colours chosen by the sign of
							// changeRate; for example "-1.2" takes the negative branch.
							double changeValue = AppUtil
									.getDecimalValue(objFinancialDetail
											.getString("changeRate"));
							if (changeValue > 0) {
								txtLastBargain.setTextColor(0xFFF51700);
								txtStockChange.setTextColor(0xFFF51700);
								txtChangeRate.setTextColor(0xFFF51700);
							} else if (changeValue < 0) {
								txtLastBargain.setTextColor(0xFF077907);
								txtStockChange.setTextColor(0xFF077907);
								txtChangeRate.setTextColor(0xFF077907);
							} else {
								txtLastBargain.setTextColor(0xFF7C7C7C);
								txtStockChange.setTextColor(0xFF7C7C7C);
								txtChangeRate.setTextColor(0xFF7C7C7C);
							}
							txtChangeRate
									.setText(AppUtil.getDecimalText(objFinancialDetail
											.getString("changeRate")) + "%");
						}

						// Stay "0" unless the platform data holds a usable value at the chosen
						// index.
						txtEPS.setText("0");
						txtPrice.setText("0");
						String[] ptDetailData = null;
						// The platform string is grouped the same way as in initLineData, giving
						// EPS values first and revenue values after.
						if (ptForecastData != null)
							ptDetailData = forecastDataFormat(ptForecastData.split(","));
						// The current year's pair: index 3 of the EPS picks and index 8 of the
						// revenue picks.
						if (ptDetailData != null && ptDetailData[3] != null
								&& !ptDetailData[3].equals("null"))
							txtEPS.setText(ptDetailData[3]);
						if (ptDetailData != null && ptDetailData[8] != null
								&& !ptDetailData[8].equals("null"))
							txtPrice.setText(ptDetailData[8]);

						txtToday.setText(AppUtil
								.getDecimalText(objFinancialDetail
										.getString("todayPrice")));
						txtYesterday.setText(AppUtil
								.getDecimalText(objFinancialDetail
										.getString("yesterPrice")));
						// Volume is divided by 10,000 before formatting with the "0" pattern, then
						// suffixed with 手; for example, 1,250,000 becomes 125.
						txtTurnover
								.setText(AppUtil.getDecimalText(AppUtil
												.getDecimalValue(objFinancialDetail
														.getString("bargainVolume")) / 10000,
												"0") + "手");
						// bargainSum is divided by 100,000,000 to express it in 亿; for example,
						// 2,500,000,000 becomes 25.
						txtTurnoverValue.setText(AppUtil
								.getDecimalText(AppUtil
										.getDecimalValue(objFinancialDetail
												.getString("bargainSum"))
										/ 100000000) + "亿");
						txtAmplitude.setText(AppUtil
								.getDecimalText(objFinancialDetail
										.getString("amplitude")) + "%");
						txtHighest.setText(AppUtil
								.getDecimalText(objFinancialDetail
										.getString("heighestBargain")) + "亿");
					}
					// Also runs when the detail is null, so the chart is drawn from whatever
					// forecast strings arrived.
					initLineData(isCurrentDisplayEPS);
				} catch (JSONException e) {
				}
			}
		}
	};

	private String getYearString(int yearIndex) {
		// yearIndex must lie within allYears.
		return allYears[yearIndex];
	}

	/**
	 * Treats the first half of str as EPS entries and the second half as the paired revenue
	 * entries. For each run of four entries it keeps the last EPS value that is non-empty and not
	 * "null", together with the revenue at the same offset. EPS results go to the front of the
	 * output and revenue results start at cols / 8. For example, 40 entries give 20 per half, five
	 * groups and a 10-element result, with EPS at 0..4 and revenue at 5..9. A group with no usable
	 * EPS leaves null in both slots, even when its revenue exists.
	 */
	private String[] forecastDataFormat(String[] str) {
		int cols = str.length;
		int halfLength = cols / 2;
		int groupNumber = 1;
		String[] groupValues = new String[cols / 4];
		String epsValue = null;
		String revenueValue = null;
		for (int i = 1; i <= halfLength; i++) {
			if (str[i - 1] != null && !str[i - 1].isEmpty()
					&& !"null".equalsIgnoreCase(str[i - 1])) {
				epsValue = str[i - 1];
				// Revenue is taken only alongside a usable EPS entry and is not checked itself, so
				// it can still be "null" or empty; callers filter those strings out.
				revenueValue = str[i - 1 + halfLength];
			}
			// keep the last non-empty value of every group of four
			if (i % 4 == 0) {
				groupValues[groupNumber - 1] = epsValue;
				// Places a group's revenue cols / 8 slots after its EPS; with 40 entries, group 1
				// goes to indexes 0 and 5.
				groupValues[(cols / 8) + (groupNumber - 1)] = revenueValue;
				epsValue = null;
				revenueValue = null;
				groupNumber++;
			}
		}
		return groupValues;
	}

	/**
	 * Starts true, so the first chart shows EPS; the tab listener changes it and the completion
	 * handler reads it.
	 */
	private boolean isCurrentDisplayEPS = true;

	private void initLineData(boolean displayEPS) {

		// 2. the x-values for the chart (e.g. hours or weekdays)
		ArrayList<String> xVals = new ArrayList<String>();

		// Adds allYears[0] through allYears[4] as the five x labels, one per chart point.
		for (int i = 1; i <= 5; i++) {
			switch (i) {
			case 1:
				xVals.add(allYears[0]);
				break;
			case 2:
				xVals.add(allYears[1]);
				break;
			case 3:
				xVals.add(allYears[2]);
				break;
			case 4:
				xVals.add(allYears[3]);
				break;
			case 5:
				xVals.add(allYears[4]);
				break;
			}
		}

		// 1. the y-values for each DataSet
		ArrayList<Double[]> values = new ArrayList<Double[]>();

		String[] arrayFactData = null;
		if (factData != null)
			arrayFactData = factData.split(",");

		String[] arrayTGForecastData = null;
		if (tgForecastData != null)
			arrayTGForecastData = tgForecastData.split(",");

		String[] arrayPTorecastData = null;
		if (ptForecastData != null)
			arrayPTorecastData = ptForecastData.split(",");

		String[] arrayUserForecastData = null;
		if (userForecastData != null)
			arrayUserForecastData = userForecastData.split(",");

		if (arrayFactData != null)
			arrayFactData = forecastDataFormat(arrayFactData);
		if (arrayTGForecastData != null)
			arrayTGForecastData = forecastDataFormat(arrayTGForecastData);
		if (arrayPTorecastData != null)
			arrayPTorecastData = forecastDataFormat(arrayPTorecastData);
		if (arrayUserForecastData != null)
			arrayUserForecastData = forecastDataFormat(arrayUserForecastData);

		// minY starts high so that the first value lowers it; maxY starts at 0, so the upper bound
		// is never below 0.
		float maxY = 0, minY = 1000000;
		// The order of k, fact, user, platform then tg, must match the order of the colour arrays
		// added in loadViews.
		for (int k = 0; k < 4; k++) {
			Double[] tmpValues = new Double[5];
			// EPS sits at grouped indexes 0..4 and revenue at 5..9, so reading starts at 0 or 5
			// and moves one index per year; a grouped array shorter than 10 throws
			// ArrayIndexOutOfBoundsException.
			int tmpIndex = displayEPS ? 0 : 5;
			for (int i = 0; i < 5; i++) {
				// A missing or "null" entry plots as 0.0; non-numeric text makes parseDouble throw
				// NumberFormatException, which is not caught here.
				tmpValues[i] = 0.0;
				switch (k) {
				case 0:
					if (arrayFactData != null && arrayFactData[tmpIndex] != null
							&& !arrayFactData[tmpIndex].equals("null") && !arrayFactData[tmpIndex].isEmpty())
						tmpValues[i] = Double
								.parseDouble(arrayFactData[tmpIndex]);
					break;
				case 1:
					if (arrayUserForecastData != null
							&& arrayUserForecastData[tmpIndex] != null
							&& !arrayUserForecastData[tmpIndex].equals("null") && !arrayUserForecastData[tmpIndex].isEmpty())
						tmpValues[i] = Double
								.parseDouble(arrayUserForecastData[tmpIndex]);
					break;
				case 2:
					if (arrayPTorecastData != null
							&& arrayPTorecastData[tmpIndex] != null
							&& !arrayPTorecastData[tmpIndex].equals("null") && !arrayPTorecastData[tmpIndex].isEmpty())
						tmpValues[i] = Double
								.parseDouble(arrayPTorecastData[tmpIndex]);
					break;
				case 3:
					if (arrayTGForecastData != null
							&& arrayTGForecastData[tmpIndex] != null
							&& !arrayTGForecastData[tmpIndex].equals("null") && !arrayTGForecastData[tmpIndex].isEmpty())
						tmpValues[i] = Double
								.parseDouble(arrayTGForecastData[tmpIndex]);
					break;
				}
				tmpIndex++;
			}

			for (int i = 0; i < 5; i++) {
				// without a logged-in user, push the user line below the visible range
				if (k == 1 && AppContext.getCurrentUserId() == null) {
					// Uses minY and maxY as they stand after only the fact line has been scanned,
					// and these points are kept out of the range. For example, fact values
					// spanning 0 to 0.9 place every user point at 0 − 0.9 / 9 = −0.1.
					tmpValues[i] = (double) (minY - ((maxY - minY) / 9));
				} else {
					// Every other line, including its 0.0 placeholders, widens the range.
					minY = (float) ((tmpValues[i] < minY) ? tmpValues[i] : minY);
					maxY = (float) ((tmpValues[i] > maxY) ? tmpValues[i] : maxY);
				}
			}
			values.add(tmpValues);
		}

		ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
		dataSets.addAll(DataSet.makeDataSets(values));

		ChartData data = new ChartData(xVals, dataSets);

		// set data
		linechart.setData(data);
		// Drawn once after the data changes and again after the y range is set.
		linechart.invalidate();

		// Pads the range by a tenth of its span on each side; for example, 0 to 0.9 becomes −0.09
		// to 0.99, and all values equal to 0 give a 0 to 0 range.
		linechart.setYRange(minY - (maxY - minY) / 10, maxY
				+ (maxY - minY) / 10);
		linechart.invalidate();
	}
}
