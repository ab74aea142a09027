/*
 * Shows one stock's market figures and a five-year line chart of either the EPS values or the
 * second value group, drawn as four lines: actual data, the current user's forecast, and two
 * forecast feeds requested with the codes "ptjz" and "tgjz". onCreate reads the stock code and
 * name, fills allYears, registers the activity with AppContext and starts loadFinancialDetail. A
 * BackgroundWorker runs doLoadDetail to fetch a JSON detail object and four comma-separated
 * strings into fields. doLoadDetailComplete then reads those fields on the UI thread, fills the
 * text views and calls initLineData. The tab buttons switch isCurrentDisplayEPS and redraw, and
 * the forecast button opens DoForecastActivity or asks the user to log in.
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

/** 
 * 预测详情数据
 */
@SuppressLint("ClickableViewAccessibility")
public class ForecastDataActivity extends BaseActivity {

	private LineChart linechart;
	private TextView txtLastBargain, txtToday, txtYesterday, txtTurnover,
			txtTurnoverValue, txtAmplitude, txtHighest, txtStockChange,
			txtChangeRate, txtEPS, txtPrice;
	private Button btnEPS, btnYingShou, btnForecast;

	private RelativeLayout layLineChartLoading;

	/**
	 * Written by the background worker and read later by the completion handler and initLineData.
	 * The strings are flat comma-separated lists that forecastDataFormat regroups.
	 * userForecastData is fetched only while a user id is set; otherwise it keeps its earlier
	 * value, which is null on the first load.
	 */
	private JSONObject objFinancialDetail;
	private String factData, userForecastData, ptForecastData,
			tgForecastData, forecastStockCode, forecastStockName;
	/**
	 * Year labels for the chart's x axis; initLineData and getYearString read indexes 0 to 4.
	 */
	private String[] allYears;

	private int[] COLORFUL_COLORS = { R.color.linechart_multi_1,
			R.color.linechart_multi_2, R.color.linechart_multi_3,
			R.color.linechart_multi_4 };
	/**
	 * True selects the first half of each regrouped array (indexes 0..4); false selects the second
	 * half (indexes 5..9).
	 */
	private boolean isCurrentDisplayEPS = true;

	private View.OnTouchListener OnTouchDownTab = new View.OnTouchListener() {
		// 按下
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only ACTION_DOWN is handled. Both tabs are reset to their normal look first and then
			// the pressed one is marked selected, so exactly one tab looks selected.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				boolean isDisplayEPS = true;
				btnEPS.setBackgroundResource(R.drawable.tab_left_red_normal);
				btnYingShou
						.setBackgroundResource(R.drawable.tab_right_red_normal);

				btnEPS.setTextColor(0xFFF2142B);
				btnYingShou.setTextColor(0xFFF2142B);
				switch (view.getId()) {
				case R.id.btnEPS:
					isDisplayEPS = true;
					
					btnEPS.setBackgroundResource(R.drawable.tab_left_red_selected);
					btnEPS.setTextColor(Color.WHITE);
					break;
				case R.id.btnYingShou:
					isDisplayEPS = false;
					
					btnYingShou.setBackgroundResource(R.drawable.tab_right_red_selected);
					btnYingShou.setTextColor(Color.WHITE);
					break;
				}
				// The chart is rebuilt only when the mode actually changes, so pressing the
				// already selected tab does nothing more.
				if (isDisplayEPS != isCurrentDisplayEPS) {
					isCurrentDisplayEPS = isDisplayEPS;
					initLineData(isCurrentDisplayEPS);
				}
			}
			// Returning false leaves the event unconsumed, so the button's own touch and click
			// handling still runs.
			return false;
		}
	};

	private View.OnClickListener OnClickButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnForecast:
				// With no user id set, a toast and the login screen are shown instead of the
				// forecast screen. The activity AppContext returns for forecast detail is used as
				// the context in both branches.
				if (AppContext.getCurrentUserId() == null) {
					AppContext.getForecastDetailActivity().toastShortMessage(
							"请先登录");
					AppContext.getMainActivity().showUserLoginFromAG(
							AppContext.getForecastDetailActivity());
				} else {
					Intent intent = new Intent(AppContext
							.getForecastDetailActivity(),
							DoForecastActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ForecastStockCode", forecastStockCode);
					bundle.putString("ForecastStockName", forecastStockName);
					intent.putExtras(bundle);
					AppContext.getForecastDetailActivity()
							.displayActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_forecastdata);
	}

	// 页面加载完成后
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 上个页面传过来的参数
		forecastStockCode = getIntent().getStringExtra("StockCode");
		// A missing StockCode or StockName extra yields null, and that value is passed to every
		// service call in doLoadDetail.
		forecastStockName = getIntent().getStringExtra("StockName");

		//近几个年
		allYears = AppUtil.getForecastYears(3, 1, true);
		
		// allYears is set above and must stay before loadFinancialDetail, because the worker
		// and the chart index it.
		AppContext.setForecastDataActivity(this);
		// 加载数据
		loadFinancialDetail();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference registered in onCreate so AppContext does not hold a destroyed
		// activity.
		AppContext.setForecastDataActivity(null);
	}

	// 载入组件
	@Override
	protected void loadViews() {
		txtLastBargain = (TextView) findViewById(R.id.txtLastBargain);
		txtStockChange = (TextView) findViewById(R.id.txtStockChange);
		txtChangeRate = (TextView) findViewById(R.id.txtChangeRate);
		txtEPS = (TextView) findViewById(R.id.txtEPS);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		txtToday = (TextView) findViewById(R.id.txtToday);
		txtYesterday = (TextView) findViewById(R.id.txtYesterday);
		txtTurnover = (TextView) findViewById(R.id.txtTurnover);
		txtTurnoverValue = (TextView) findViewById(R.id.txtTurnoverValue);
		txtAmplitude = (TextView) findViewById(R.id.txtAmplitude);
		txtHighest = (TextView) findViewById(R.id.txtHighest);
		linechart = (LineChart) findViewById(R.id.linechart);
		btnEPS = (Button) findViewById(R.id.btnEPS);
		btnYingShou = (Button) findViewById(R.id.btnYingShou);
		btnForecast = (Button) findViewById(R.id.btnForecast);

		layLineChartLoading = (RelativeLayout) findViewById(R.id.layLoading);
		linechart.setDrawYValues(false);
		linechart.setUnit("");
		linechart.setDrawUnitsInChart(false);
		linechart.setDrawYValueOnTouch(true);
		linechart.setLineWidth(4);
		linechart.setRoundedYLegend(true);
		// Touch is switched on again further down, and the later call is the one that stays in
		// effect.
		linechart.setTouchEnabled(false);
		linechart.setHighlightEnabled(true);
		linechart.setLastXLegendOffsetYMinus(5);
		linechart.setDragEnabled(true);
		linechart.setTouchEnabled(true);
		linechart.setChartLineEnabled(true);
		linechart.setDrawCircles(false);
		linechart.setDrawFilled(false);

		// A white, padded TextView is handed to the chart as the marker it draws for a touched
		// value.
		TextView markerView = new TextView(this);
		markerView.setVisibility(View.VISIBLE);
		markerView.setBackgroundColor(Color.WHITE);
		markerView.setPadding(15, 15, 15, 15);
		markerView.setText("Marker View");

		linechart.setDrawMarkerView(true);
		linechart.setMarkerView(markerView);

		// Four colour sets are added, one for each line that initLineData builds. Each set repeats
		// a single colour twelve times.
		ColorTemplate ct = new ColorTemplate();
		ct.addDataSetColors(new int[] { R.color.linechart_multi_1,
				R.color.linechart_multi_1, R.color.linechart_multi_1,
				R.color.linechart_multi_1, R.color.linechart_multi_1,
				R.color.linechart_multi_1, R.color.linechart_multi_1,
				R.color.linechart_multi_1, R.color.linechart_multi_1,
				R.color.linechart_multi_1, R.color.linechart_multi_1,
				R.color.linechart_multi_1 }, this);
		ct.addDataSetColors(new int[] { R.color.linechart_multi_2,
				R.color.linechart_multi_2, R.color.linechart_multi_2,
				R.color.linechart_multi_2, R.color.linechart_multi_2,
				R.color.linechart_multi_2, R.color.linechart_multi_2,
				R.color.linechart_multi_2, R.color.linechart_multi_2,
				R.color.linechart_multi_2, R.color.linechart_multi_2,
				R.color.linechart_multi_2 }, this);
		ct.addDataSetColors(new int[] { R.color.linechart_multi_3,
				R.color.linechart_multi_3, R.color.linechart_multi_3,
				R.color.linechart_multi_3, R.color.linechart_multi_3,
				R.color.linechart_multi_3, R.color.linechart_multi_3,
				R.color.linechart_multi_3, R.color.linechart_multi_3,
				R.color.linechart_multi_3, R.color.linechart_multi_3,
				R.color.linechart_multi_3 }, this);
		ct.addDataSetColors(new int[] { R.color.linechart_multi_4,
				R.color.linechart_multi_4, R.color.linechart_multi_4,
				R.color.linechart_multi_4, R.color.linechart_multi_4,
				R.color.linechart_multi_4, R.color.linechart_multi_4,
				R.color.linechart_multi_4, R.color.linechart_multi_4,
				R.color.linechart_multi_4, R.color.linechart_multi_4,
				R.color.linechart_multi_4 }, this);
		linechart.setColorTemplate(ct);
	}

	// 给组件绑定事件
	@Override
	protected void addListenerToViews() {
		btnEPS.setOnTouchListener(OnTouchDownTab);
		btnYingShou.setOnTouchListener(OnTouchDownTab);
		btnForecast.setOnClickListener(OnClickButton);
	}

	// 加载个股详情
	public void loadFinancialDetail() {

		// The loading overlay fades in over 300 ms and is hidden again by the completion handler.
		displayViewWithAlphaAnim(layLineChartLoading, true, 300);

		// Pairs the background work with the UI-thread handler; this activity is passed to the
		// worker when it is started.
		BackgroundWorker doLoadDetailBW = new BackgroundWorker(doLoadDetail,
				doLoadDetailComplete);
		doLoadDetailBW.runWorkerAsync(this);
	}

	private DoWorkHandler doLoadDetail = new DoWorkHandler() {

		@Override
		public void onDoing() {

			// This runs off the UI thread and writes fields that the completion handler reads.
			// Fact data spans years 0..2 and forecasts span 0..4, so allYears needs at least
			// five entries.
			objFinancialDetail = PortfolioService
					.getFinancialDetail2(forecastStockCode);
			
			// 加载所有人实时数据
			factData = ForecastService.getForecastsByUserAndDate(
					"yjbg", forecastStockCode,
					getYearString(0),
					getYearString(2));
			// 加载所有人投顾预测数据
			tgForecastData = ForecastService.getForecastsByUserAndDate(
					"tgjz", forecastStockCode,
					getYearString(0),
					getYearString(4));

			// 加载专家预测
			ptForecastData = ForecastService.getForecastsByUserAndDate("ptjz",
					forecastStockCode, getYearString(0),
					getYearString(4));

			// 加载当前用户预测
			if (AppContext.getCurrentUserId() != null) {
				// Requested only for a logged-in user, with the user id used where the other
				// requests pass a fixed code.
				userForecastData = ForecastService.getForecastsByUserAndDate(
						AppContext.getCurrentUserId(), forecastStockCode,
						getYearString(0),
						getYearString(4));
			}
		}
	};

	// 当个股数据加载完后显示个股详情
	@SuppressLint("HandlerLeak")
	private Handler doLoadDetailComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message code 1 is handled. The overlay is hidden first, whatever the result of
			// the load.
			case 1: // 去除加载中图标
				displayViewWithAlphaAnim(layLineChartLoading, false, 300);
				try {
					// A null detail only shows a toast. initLineData still runs afterwards and
					// draws from the forecast strings.
					if (objFinancialDetail == null) {
						toastShortMessage("暂时无法获取个股详情，请稍后再试！");
					} else {
						txtLastBargain
								.setText(AppUtil
										.getDecimalText(objFinancialDetail.getString("lastBargain")));

						// stockChange and changeRate are optional. Keys read through getString
						// without a has check throw JSONException when absent. That exception is
						// caught below, and it skips every later field and the chart.
						if (objFinancialDetail.has("stockChange"))
							txtStockChange.setText(AppUtil
									.getDecimalText(objFinancialDetail
											.getString("stockChange")));

						if (objFinancialDetail.has("changeRate")) {
							double changeRate = AppUtil
									.getDecimalValue(objFinancialDetail
											.getString("changeRate"));
							// The three price views share one colour chosen by the sign of
							// changeRate: one colour above zero, another below it, and grey at
							// exactly zero.
							if (changeRate > 0) {
								txtLastBargain.setTextColor(0xFFF51700);
								txtStockChange.setTextColor(0xFFF51700);
								txtChangeRate.setTextColor(0xFFF51700);
							} else if (changeRate < 0) {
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

						// The two views keep "0" unless the regrouped "ptjz" data has a value at
						// the index checked below.
						txtEPS.setText("0");
						txtPrice.setText("0");

						String[] ptForecastDataArray = ptForecastData != null ? ptForecastData
								.split(",") : null;

						// 取出当年预测
						String[] forecastDatas = ptForecastDataArray != null ? forecastDataFormat(ptForecastDataArray)
								: null;
						// With 40 entries, forecastDataFormat returns 10 values: EPS for blocks
						// 0..4 at indexes 0..4 and the paired values at 5..9. Index 3 is therefore
						// the fourth block's EPS, and index 8 is that block's paired value.
						if (forecastDatas != null
								&& forecastDatas[3] != null
								&& !forecastDatas[3].equals("null")) {
							txtEPS.setText(forecastDatas[3]);

						}
						if (forecastDatas != null
								&& forecastDatas[8] != null
								&& !forecastDatas[8].equals("null")) {
							txtPrice.setText(forecastDatas[8]);
						}
						txtToday.setText(AppUtil
								.getDecimalText(objFinancialDetail
										.getString("todayPrice")));

						txtYesterday
								.setText(AppUtil
										.getDecimalText(objFinancialDetail
												.getString("yesterPrice")));

						// Volume is divided by 10000 before formatting, so 2,500,000 becomes 250.
						// The sum is divided by 100,000,000, so 350,000,000 becomes 3.5.
						txtTurnover
								.setText(AppUtil
										.getDecimalText(
												(AppUtil
														.getDecimalValue(objFinancialDetail
																.getString("bargainVolume")) / 10000),
												"0")
												+ "手");

						txtTurnoverValue
								.setText(AppUtil
										.getDecimalText((AppUtil
												.getDecimalValue(objFinancialDetail
														.getString("bargainSum")) / 100000000))
												+ "亿");

						txtAmplitude
								.setText(AppUtil
										.getDecimalText(objFinancialDetail
												.getString("amplitude"))
										+ "%");

						txtHighest
								.setText(AppUtil
										.getDecimalText(objFinancialDetail
												.getString("heighestBargain"))
										+ "元");

					}

					// Runs inside the try, so an earlier JSONException leaves the chart undrawn.
					initLineData(isCurrentDisplayEPS);
				} catch (JSONException e) {

				}
				break;
			}
		}
	};
 
	/**
	 * The index must be below the length of allYears; callers use 0..4.
	 */
	private String getYearString(int index) {
		return allYears[index];
	}

	// 格式化预测数据
	private String[] forecastDataFormat(String[] forecastData) {

		// The first half of the input holds one kind of value and the second half the matching
		// other kind. The first half is read in blocks of four, and for each block the last usable
		// entry is kept together with its partner from the second half. Example with 40 entries:
		// halfLength is 20, giving five blocks. Results 0..4 hold the first-half values and
		// results 5..9 (num/8 + j) hold the partners.
		int num = forecastData.length;

		// 所有年份
		int halfLength = (num / 2);

		// 预测年份
		String[] groupValues = new String[num / 4];

		String epsValue = null, revenueValue = null;
		int j = 0;
		for (int i = 1; i <= halfLength; i++) {

			// Empty strings and "null" are skipped, so an unusable entry does not overwrite a
			// value found earlier in the same block.
			if (forecastData[i - 1] != null && !forecastData[i - 1].isEmpty()
					&& !"null".equalsIgnoreCase(forecastData[i - 1])) {
				epsValue = forecastData[i - 1];
				revenueValue = forecastData[i - 1 + halfLength];
			}

			// At the end of each block of four the kept pair is stored and reset. A block with no
			// usable entry stores null.
			if (i % 4 == 0) {

				groupValues[j] = epsValue;
				groupValues[num / 8 + j] = revenueValue;

				epsValue = null;
				revenueValue = null;
				j++;
			}

		}
		return groupValues;
	}

	private void initLineData(boolean isDisplayEPS) {
		ArrayList<String> xVals = new ArrayList<String>();
		// The x axis always has five labels, allYears[0] to allYears[4].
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

		ArrayList<Double[]> values = new ArrayList<Double[]>();

		String[] arrayFactData = factData != null ? factData.split(",")
				: null;
		String[] arrayTGForecastData = tgForecastData != null ? tgForecastData
				.split(",") : null;
		String[] arrayPTorecastData = ptForecastData != null ? ptForecastData
				.split(",") : null;
		String[] arrayUserForecastData = userForecastData != null ? userForecastData
				.split(",") : null;

		// Each source is regrouped into the layout forecastDataFormat returns, with first-half
		// values first and their partners after them.
		if (arrayFactData != null) {
			arrayFactData = forecastDataFormat(arrayFactData);
		}
		if (arrayTGForecastData != null) {
			arrayTGForecastData = forecastDataFormat(arrayTGForecastData);
		}
		if (arrayPTorecastData != null) {
			arrayPTorecastData = forecastDataFormat(arrayPTorecastData);
		}
		if (arrayUserForecastData != null) {
			arrayUserForecastData = forecastDataFormat(arrayUserForecastData);
		}

		// minValue tracks the running minimum. Points without data stay 0.0 and still
		// count, so the minimum is often 0.
		float minValue = 1000000, maxValue = 0;
		for (int z = 0; z < 4; z++) {
			// Lines are built in a fixed order: 0 actual data, 1 user forecast, 2 "ptjz", 3
			// "tgjz". Within each line, j starts at 0 for EPS or at 5 for the paired values. Any
			// missing, empty or "null" entry stays 0.0.
			Double[] vals = new Double[5];
			// 4是图表的线条，5是指最终显示的值个数为5
			for (int i = 0, j = isDisplayEPS ? 0 : 5; i < 5; i++, j++) {
				vals[i] = 0.0;
				switch (z) {
				case 0:// 实时数据
					if (arrayFactData != null && arrayFactData[j] != null
							&& !arrayFactData[j].equals("null") && !arrayFactData[j].isEmpty()) {
						vals[i] = Double.parseDouble(arrayFactData[j]);
					}

					break;
				case 1:// 显示个人数据
					if (arrayUserForecastData != null
							&& arrayUserForecastData[j] != null
							&& !arrayUserForecastData[j].equals("null") && !arrayUserForecastData[j].isEmpty()) {
						vals[i] = Double
								.parseDouble(arrayUserForecastData[j]);
					}

					break;
				case 2:
					if (arrayPTorecastData != null
							&& arrayPTorecastData[j] != null
							&& !arrayPTorecastData[j].equals("null") && !arrayPTorecastData[j].isEmpty()) {
						vals[i] = Double
								.parseDouble(arrayPTorecastData[j]);
					}
					break;
				case 3:
					if (arrayTGForecastData != null
							&& arrayTGForecastData[j] != null
							&& !arrayTGForecastData[j].equals("null") && !arrayTGForecastData[j].isEmpty()) {
						vals[i] = Double
								.parseDouble(arrayTGForecastData[j]);
					}
					break;
				}
			}

			for (int i = 0; i < 5; i++) {
				// With no user, every point of the user line is placed at one ninth of the span
				// below the minimum seen so far, which at this point comes from the actual-data
				// line only. Example: actual values from 0 to 0.9 put the user line at -0.1. If
				// the last two lines don't widen the span, that is below the -0.09 lower bound
				// that setYRange applies.
				if (z == 1 && AppContext.getCurrentUserId() == null) {
					vals[i] = (double) (minValue - (maxValue - minValue) / 9);
				} else {
					minValue = (float) (vals[i] < minValue ? vals[i]
							: minValue);
					maxValue = (float) (vals[i] > maxValue ? vals[i]
							: maxValue);
				}
			}
			values.add(vals);
		}

		ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
		dataSets.addAll(DataSet.makeDataSets(values));
		ChartData data = new ChartData(xVals, dataSets);

		linechart.setData(data);
		linechart.invalidate();
		// The y range is padded by a tenth of the span on each side. For example, a minimum of 0
		// and a maximum of 2 give a range of -0.2 to 2.2.
		linechart.setYRange(minValue - (maxValue - minValue) / 10, maxValue
				+ (maxValue - minValue) / 10);
		linechart.invalidate();
	}
}
