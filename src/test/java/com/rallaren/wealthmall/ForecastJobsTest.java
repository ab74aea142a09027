/*
 * Exercises the forecast screens, reached from the Predict tab or started directly with their
 * intents, against the server's forecast, quarterly, user and follow tables. The tests cover the
 * hot and adviser lists with sorting, paging and flinging, the user's own list, the industry query
 * and picker, and a stock's detail pages. They also cover making, approving and replying to
 * forecasts, and the adviser page with its subscriptions. Tests often add rows to server tables
 * before a screen starts, then read the lists back through lines, which joins each row's texts so
 * a whole row can be compared as one string. chart reads a line chart's private data by reflection
 * to check the plotted values.
 */
package com.rallaren.wealthmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.mikephil.charting.ChartData;
import com.github.mikephil.charting.ColorTemplate;
import com.github.mikephil.charting.DataSet;
import com.github.mikephil.charting.LineChart;
import com.rallaren.wealthmall.adapter.FinanceSetCommentsAdapter;
import com.rallaren.wealthmall.adapter.ForecastAdapter;
import com.rallaren.wealthmall.adapter.ForecastCommentsAdapter;
import com.rallaren.wealthmall.adapter.IndustryAdapter;
import com.rallaren.wealthmall.adapter.NoDataAdapter;
import com.rallaren.wealthmall.forecast.DoForecastActivity;
import com.rallaren.wealthmall.forecast.ForecastCommentsListActivity;
import com.rallaren.wealthmall.forecast.ForecastDataActivity20140211;
import com.rallaren.wealthmall.forecast.ForecastDetailActivity;
import com.rallaren.wealthmall.forecast.ForecastListActivity;
import com.rallaren.wealthmall.forecast.IAInfoActivity;
import com.rallaren.wealthmall.forecast.IndustriesPickerActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.webservice.ForecastService;

/** The forecast jobs F1-F8 from the Predict tab (or a screen's own start), then the rules they rest on. */
public class ForecastJobsTest extends TestSupport {

	/** Each row's texts joined by spaces, once the list's own adapter is of that type. */
	private static List<String> lines(Activity activity, int list, Class<?> type) {
		List<String> lines = new ArrayList<String>();
		for (List<String> row : rows(list(activity, list), type, null))
			lines.add(String.join(" ", row));
		return lines;
	}

	private static PredictActivity predict(MainActivity main) {
		return (PredictActivity) tab(main, R.id.btnPredict);
	}

	/** The detail of a stock as a list row opens it. */
	private static ForecastDetailActivity detail(String code, String name) {
		// These are the same StockCode and StockName extras that a tapped list row sends, as
		// checked in f2.
		Intent intent = new Intent(app(), ForecastDetailActivity.class).putExtra("StockCode", code).putExtra("StockName", name);
		return Robolectric.buildActivity(ForecastDetailActivity.class, intent).setup().get();
	}

	/**
	 * Reads the chart view's private data field by reflection and copies the y values of the data
	 * set at index line into an array.
	 */
	private static float[] chart(Activity data, int line) throws Exception {
		Field field = LineChart.class.getDeclaredField("data");
		field.setAccessible(true);
		ChartData chart = (ChartData) field.get(data.findViewById(R.id.linechart));
		DataSet set = chart.getDataSets().get(line);
		float[] values = new float[set.getYVals().size()];
		for (int i = 0; i < values.length; i++)
			values[i] = set.getYVals().get(i).getVal();
		return values;
	}

	/** The reported figures of a stock's quarter (yyyyQ). */
	private JSONObject quarterly(String code, String quarter) throws Exception {
		// server.where is called again at each use. The first row whose quarter matches is
		// returned, or null when none does; quarter is the year followed by one quarter digit, as
		// in the callers' year + "4".
		for (int i = 0; i < server.where("quarterly", "code", code).length(); i++)
			if (server.where("quarterly", "code", code).getJSONObject(i).getString("quarter").equals(quarter))
				return server.where("quarterly", "code", code).getJSONObject(i);
		return null;
	}

	/** The adviser 李顾问 has a photo; the others have none. */
	private void photo() throws Exception {
		// User 4 gets a portrait path, and the server serves the news image's bytes at that path,
		// so the adviser's picture can load.
		server.find("users", "userId", "4").put("portrait", "BTF/upload/user/4.png");
		server.files.put("/BTF/upload/user/4.png", server.files.get("/news/img/1.png"));
	}

	private void forecast(String by, String code, int year, int quarter, double eps, double revenue, String time) throws Exception {
		// price is filled from the revenue argument. The stock name is copied from the financials
		// row, so code must exist there. approvedNum starts at 0 and analysis is empty.
		server.table("forecasts").put(new JSONObject().put("analysisId", server.newId()).put("forecaster", by).put("stockCode", code)
				.put("stockName", server.find("financials", "code", code).getString("name")).put("year", String.valueOf(year))
				.put("quarter", String.valueOf(quarter)).put("eps", eps).put("price", revenue).put("analysis", "")
				.put("forecastTime", time).put("approvedNum", 0));
	}

	@Test
	public void f1HotAdviserListsSortPageAndFling() throws Exception {
		int year = AppUtil.getCurrentYear();
		for (int q = 1; q <= 4; q++)
			forecast("4", "600000", year, q, 0.6, 45000, year - 1 + "-01-0" + q + " 10:00:00");
		PredictActivity predict = predict(startMain());
		List<String> hot = lines(page(predict, "HotF"), R.id.lstForecast, ForecastAdapter.class);
		// The hot list is headed by 贵州茅台 for this year and holds five rows.
		assertEquals("贵州茅台 600519 " + year + " 21.30 45150", hot.get(0));
		assertEquals(5, hot.size());

		// A touch on the adviser button shows child 1 of vfForecast.
		touch(predict.findViewById(R.id.btnIAPredict));
		ViewFlipper flipper = predict.findViewById(R.id.vfForecast);
		assertEquals(1, flipper.getDisplayedChild());
		Activity tgyc = page(predict, "TGYC");
		List<String> byDate = lines(tgyc, R.id.lstForecast, ForecastAdapter.class);
		// Date order gives a first page of 10 rows headed by 万科A; the four rows added above are
		// dated last year and do not lead.
		assertEquals(10, byDate.size());
		assertEquals("万科A 000002 李顾问 " + year + "Q4 0.18 88000", byDate.get(0));
		assertTrue(byDate.get(2).contains("王顾问"));
		photo();
		JSONArray first = ForecastService.getForecastList("tgyc", "date", "all", String.valueOf(year), "", 1);
		// The adapter is built from the same query the page uses (tgyc, date, all, this year, page
		// 1), after photo() has given user 4 a picture.
		pictureStaysWithItsRow(new ForecastAdapter(tgyc, first, "date", "tgyc"), R.id.imgPhoto, 0, 2);
		tgyc.findViewById(R.id.btnLoadMore).performClick();
		// Load more adds one row from page 2, for 11 in all.
		waitFor(() -> lines(tgyc, R.id.lstForecast, ForecastAdapter.class).size() == 11);
		click(tgyc, R.id.btnSortType);
		click(tgyc, R.id.btnCountSort);
		// Count order is chosen through the sort menu, and the wait lasts until the first row
		// changes.
		waitFor(() -> !lines(tgyc, R.id.lstForecast, ForecastAdapter.class).get(0).equals(byDate.get(0)));
		// a new sort starts again from its first page
		assertEquals(10, lines(tgyc, R.id.lstForecast, ForecastAdapter.class).size());
		assertTrue(lines(tgyc, R.id.lstForecast, ForecastAdapter.class).get(0).startsWith("浦发银行 600000 李顾问"));
		tgyc.findViewById(R.id.btnLoadMore).performClick();
		waitFor(() -> lines(tgyc, R.id.lstForecast, ForecastAdapter.class).size() == 11);
		// There is no third page: the toast reports the last page and the list stays at 11.
		tgyc.findViewById(R.id.btnLoadMore).performClick();
		waitFor(() -> "已到最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, lines(tgyc, R.id.lstForecast, ForecastAdapter.class).size());
		// a new industry starts again from its first page too
		((ForecastListActivity) tgyc).loadForecastData("101", "银行");
		waitFor(() -> lines(tgyc, R.id.lstForecast, ForecastAdapter.class).size() == 6);
		assertTrue(lines(tgyc, R.id.lstForecast, ForecastAdapter.class).stream().allMatch(row -> row.contains("银行 600")));

		// A leftward fling (x 400 to 200) moves from child 1 to 2. A rightward one (200 to 300)
		// leaves child 2 in place. Two more leftward flings go 2 to 3, then wrap to 0.
		predict.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0), 0, 0);
		assertEquals(2, flipper.getDisplayedChild());
		predict.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 10, 0), 0, 0);
		assertEquals(2, flipper.getDisplayedChild());
		for (int i = 0; i < 2; i++)
			predict.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0), 0, 0);
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void f1MyForecastsAskForLoginThenShowTheUsersOwn() {
		MainActivity main = startMain();
		PredictActivity predict = predict(main);
		touch(predict.findViewById(R.id.btnMyPredict));
		Activity my = page(predict, "MYYC");
		ListView list = my.findViewById(R.id.lstForecast);
		// With no one logged in, the list holds one row tagged "login"; tapping it toasts and
		// opens the login screen from the main activity.
		waitFor(() -> adapter(list) != null && adapter(list).getCount() == 1 && "login".equals(adapter(list).getView(0, null, list).getTag()));
		clickRow(list(my, R.id.lstForecast), 0);
		assertEquals("请登录后查看", ShadowToast.getTextOfLatestToast());
		LoginActivity login = startedBy(main, LoginActivity.class);
		((TextView) login.findViewById(R.id.edtUid)).setText("13800000003");
		((TextView) login.findViewById(R.id.edtPassword)).setText("123456");
		click(login, R.id.btnLogin);
		// After login, the list shows the three forecasts by the adviser with phone 13800000003,
		// all for Q4 of this year.
		List<String> mine = lines(my, R.id.lstForecast, ForecastAdapter.class);
		String q4 = AppUtil.getCurrentYear() + "Q4 ";
		assertEquals(Arrays.asList("五粮液 000858 " + q4 + "4.10 27500", "贵州茅台 600519 " + q4 + "21.60 45800", "招商银行 600036 " + q4 + "1.72 98000"), mine);
	}

	@Test
	public void f2IndustryQueryPicksAnIndustryAndSorts() {
		MainActivity main = startMain();
		PredictActivity predict = predict(main);
		touch(predict.findViewById(R.id.btnIndustrySearch));
		Activity query = page(predict, "HYCX");
		// The query page starts with five rows before any industry is picked.
		assertEquals(5, lines(query, R.id.lstForecast, ForecastAdapter.class).size());
		click(query, R.id.btnIndustry);
		IndustriesPickerActivity picker = startedBy(main, IndustriesPickerActivity.class);
		// The top level lists three industries. Tapping 金融 lists its single child, 银行, and tapping
		// that finishes the picker.
		assertEquals(Arrays.asList("金融", "消费", "地产"), lines(picker, R.id.lstIndustries, IndustryAdapter.class));
		clickRow(list(picker, R.id.lstIndustries), 0);
		assertEquals(Arrays.asList("银行"), lines(picker, R.id.lstIndustriesChild, IndustryAdapter.class));
		clickRow(list(picker, R.id.lstIndustriesChild), 0);
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver the picker's result by itself, so it is handed to the main
		// activity with the picker's code and intent.
		shadowOf((Activity) main).receiveResult(new Intent(main, IndustriesPickerActivity.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitFor(() -> text(query, R.id.btnIndustry).equals("银行"));
		// newest forecast first, then most forecast first; amplitude = the average against the last reported EPS
		waitFor(() -> lines(query, R.id.lstForecast, ForecastAdapter.class).size() == 2);
		// In newest-forecast order 浦发银行 leads at 8.20%; count order then puts 招商银行 first at
		// -3.70%.
		assertEquals("浦发银行 600000 8.20% 0.66 0.66", lines(query, R.id.lstForecast, ForecastAdapter.class).get(0));
		click(query, R.id.btnCountSort);
		waitFor(() -> lines(query, R.id.lstForecast, ForecastAdapter.class).get(0).equals("招商银行 600036 -3.70% 1.73 1.73"));
		clickRow(list(query, R.id.lstForecast), 0);
		// The tapped row opens ForecastDetailActivity from the main activity, with the stock's
		// code as StockCode.
		Intent opened = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals("600036", opened.getStringExtra("StockCode"));
		assertEquals(ForecastDetailActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void f2PickerFollowsTheListShownWhileChildrenLoad() {
		startMain();
		IndustriesPickerActivity picker = Robolectric.buildActivity(IndustriesPickerActivity.class).setup().get();
		lines(picker, R.id.lstIndustries, IndustryAdapter.class);
		ListView top = list(picker, R.id.lstIndustries), children = list(picker, R.id.lstIndustriesChild);
		ViewFlipper flipper = picker.findViewById(R.id.viewFlipper);
		// before 金融's rows arrive, a fling back leaves the top list as it is and a second tap is a top row too
		top.performItemClick(adapter(top).getView(0, null, top), 0, 0);
		picker.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 10, 0), 0, 0);
		assertEquals(0, flipper.getDisplayedChild());
		// The second tap, on top row 1, is handled as a top-level tap, so the child list ends up
		// showing 白酒.
		top.performItemClick(adapter(top).getView(1, null, top), 1, 0);
		waitFor(() -> flipper.getDisplayedChild() == 1 && rows(children).toString().equals("[[白酒]]"));
		// A further 300 ms passes before the flipper is checked again, so any late change would
		// show.
		long settled = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(1, flipper.getDisplayedChild());
		clickRow(children, 0);
		// The result intent names the picked child under SelectedIndustryName.
		assertEquals("白酒", shadowOf(picker).getResultIntent().getStringExtra("SelectedIndustryName"));
	}

	@Test
	public void f3DetailShowsQuoteChartCommentsAndOwnForecast() throws Exception {
		// Removing last year's Q4 revenue for 600519 makes that figure not yet reported.
		String lastQ4 = AppUtil.getCurrentYear() - 1 + "4";
		quarterly("600519", lastQ4).remove("revenue");
		MainActivity main = startMain();
		Activity hot = page(predict(main), "HotF");
		assertEquals("贵州茅台", lines(hot, R.id.lstForecast, ForecastAdapter.class).get(0).split(" ")[0]);
		clickRow(list(hot, R.id.lstForecast), 0);
		ForecastDetailActivity detail = startedBy(main, ForecastDetailActivity.class);
		assertEquals("贵州茅台 (600519)", text(detail, R.id.txtTitle));
		Activity data = page(detail, "ForecastData");
		// The other ten fields are read only after txtLastBargain shows 1512.30, so the whole
		// quote has been applied.
		waitFor(() -> text(data, R.id.txtLastBargain).equals("1512.30"));
		assertEquals(Arrays.asList("1512.30", "-12.70", "-0.83%", "1520.00", "1525.00", "1538.50元", "231手", "35.12亿", "2.00%", "21.6", "45666.67"),
				Arrays.asList(text(data, R.id.txtLastBargain), text(data, R.id.txtStockChange), text(data, R.id.txtChangeRate), text(data, R.id.txtToday),
						text(data, R.id.txtYesterday), text(data, R.id.txtHighest), text(data, R.id.txtTurnover), text(data, R.id.txtTurnoverValue),
						text(data, R.id.txtAmplitude), text(data, R.id.txtEPS), text(data, R.id.txtPrice)));
		// reported Q4 figures of the last three years, then the advisers' average of this year
		float[] reported = chart(data, 0), advisers = chart(data, 3);
		// Index 2 is last year's Q4 and index 3 is this year's, which has no reported value and
		// stays 0.
		assertEquals(quarterly("600519", lastQ4).getDouble("eps"), reported[2], 0.001);
		assertEquals(0, reported[3], 0);
		assertEquals(21.4, advisers[3], 0.001);
		// last year's revenue is not out yet: its point stays 0
		touch(data.findViewById(R.id.btnYingShou));
		assertEquals(45500, chart(data, 3)[3], 0.01);
		assertEquals(0, chart(data, 0)[2], 0);
		assertEquals(quarterly("600519", AppUtil.getCurrentYear() - 2 + "4").getDouble("revenue"), chart(data, 0)[1], 0.01);

		touch(detail.findViewById(R.id.btnComments));
		Activity comments = page(detail, "ForecastComments");
		// There are five comments on 600519, with 大钱's first; the adviser filter narrows them to
		// four.
		assertEquals(5, lines(comments, R.id.lstForecastComments, ForecastCommentsAdapter.class).size());
		assertTrue(lines(comments, R.id.lstForecastComments, ForecastCommentsAdapter.class).get(0).startsWith("大钱"));
		photo();
		JSONArray all = ForecastService.getForecastByQuarter("600519", "-1", "-1", "all", 1);
		pictureStaysWithItsRow(new ForecastCommentsAdapter(comments, all), R.id.imgPhoto, 1, 0);
		touch(comments.findViewById(R.id.btnTGComments));
		waitFor(() -> lines(comments, R.id.lstForecastComments, ForecastCommentsAdapter.class).size() == 4);

		touch(detail.findViewById(R.id.btnMyForecast));
		Activity self = page(detail, "ForecastSelf");
		// With no one logged in, the own-forecast page reads 请先登录; tapping it toasts and opens
		// login from the detail activity.
		waitFor(() -> text(self, R.id.txtEPSSelf).equals("请先登录"));
		click(self, R.id.layMyForecast);
		assertEquals("请登录后查看", ShadowToast.getTextOfLatestToast());
		startedBy(detail, LoginActivity.class);
	}

	@Test
	public void f4MakeAForecastStoresAndShowsIt() {
		login("13800000001");
		ForecastDetailActivity detail = detail("600036", "招商银行");
		Activity data = page(detail, "ForecastData");
		click(data, R.id.btnForecast);
		DoForecastActivity make = startedBy(detail, DoForecastActivity.class);
		assertEquals("招商银行(600036) / 历史数据", text(make, R.id.txtHistoryTitle));
		// quarters holds the quarters the form offers; its first entry is the one picked from the
		// dialog below.
		String[] quarters = AppUtil.getForecastQuarters(0, 7, true);
		click(make, R.id.btnOther);
		assertEquals("请选择预测季度！", ShadowToast.getTextOfLatestToast());
		click(make, R.id.btnForecastQuarter);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(quarters[0], text(make, R.id.btnForecastQuarter));
		// In each step the form is sent with one field still empty, its toast is checked, then
		// that field is filled through its id name: EPS first, then revenue, then reason.
		String[][] steps = { { "edtEPS", "1.9", "请输入每股收益预测值！" }, { "edtYingShou", "100500", "请输入营业收入预测值！" }, { "edtReason", "看好", "请填写预测理由！" } };
		for (String[] step : steps) {
			click(make, R.id.btnOther);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			((TextView) make.findViewById(make.getResources().getIdentifier(step[0], "id", make.getPackageName()))).setText(step[1]);
		}
		click(make, R.id.btnOther);
		// Sending finishes the form, and the detail switches to child 2, its own-forecast page,
		// where EPS shows two decimals (1.9 becomes 1.90).
		waitFor(make::isFinishing);
		assertEquals("成功提交预测数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((ViewFlipper) detail.findViewById(R.id.vfForecastDetail)).getDisplayedChild());
		Activity self = page(detail, "ForecastSelf");
		waitFor(() -> text(self, R.id.txtEPSSelf).equals("1.90"));
		assertEquals("100500", text(self, R.id.txtTakingSelf));
		assertEquals(quarters[0], text(self, R.id.txtCurrentQuarter));
		assertTrue(lines(self, R.id.lstForecastComments, ForecastCommentsAdapter.class).get(0).contains("理由：看好"));

		// the own forecast in the table of a new forecast, cell 6 = this quarter
		DoForecastActivity again = Robolectric.buildActivity(DoForecastActivity.class, new Intent(app(), DoForecastActivity.class)
				.putExtra("ForecastStockCode", "600036").putExtra("ForecastStockName", "招商银行")).setup().get();
		android.view.ViewGroup eps = again.findViewById(R.id.layEPS), revenue = again.findViewById(R.id.layPriceValue);
		// The cells run one per quarter: cell 6 holds the new forecast, and cell 7, which has
		// none, shows ----.
		waitFor(() -> ((TextView) eps.getChildAt(6)).getText().toString().equals("1.90"));
		assertEquals("100500", ((TextView) revenue.getChildAt(6)).getText().toString());
		assertEquals("----", ((TextView) eps.getChildAt(7)).getText().toString());

		// after a logout another quarter shows neither the own forecast nor the list
		AppContext.setCurrentUserId(null);
		AppContext.setCurrentLoginKey(null);
		// btnPrev moves to another quarter, which must load as logged out.
		click(self, R.id.btnPrev);
		waitFor(() -> text(self, R.id.txtEPSSelf).equals("请先登录"));
		// The list must fall back to a NoDataAdapter.
		rows(list(self, R.id.lstForecastComments), NoDataAdapter.class, null);
	}

	@Test
	public void f4StockPickOnTheQueryPageOpensTheForecastForm() {
		MainActivity main = startMain();
		PredictActivity predict = predict(main);
		touch(predict.findViewById(R.id.btnIndustrySearch));
		Activity query = page(predict, "HYCX");
		// The stock query reveals layStock with five stocks. A code with no stock toasts, and
		// picking 招商银行 opens the forecast form for it.
		touch(query.findViewById(R.id.btnStockQuery));
		assertEquals(View.VISIBLE, query.findViewById(R.id.layStock).getVisibility());
		List<String> stocks = lines(query, R.id.lstStock, com.rallaren.wealthmall.adapter.FinancialsAdapter.class);
		assertEquals(5, stocks.size());
		((TextView) query.findViewById(R.id.edtCode)).setText("999999");
		click(query, R.id.btnSearch);
		assertEquals("找不到对应代码的股票", ShadowToast.getTextOfLatestToast());
		clickRow(list(query, R.id.lstStock), stocks.indexOf("招商银行 (600036)"));
		DoForecastActivity make = startedBy(main, DoForecastActivity.class);
		assertEquals("招商银行(600036) / 历史数据", text(make, R.id.txtHistoryTitle));
	}

	@Test
	public void f5ApprovingCountsOncePerUser() throws Exception {
		login("13800000001");
		ForecastDetailActivity detail = detail("600519", "贵州茅台");
		Activity comments = page(detail, "ForecastComments");
		lines(comments, R.id.lstForecastComments, ForecastCommentsAdapter.class);
		ListView list = comments.findViewById(R.id.lstForecastComments);
		// The approve button on row 1 is pressed twice, and both times the row must end in 0 and
		// 5; the second press must not add to the count.
		for (int i = 0; i < 2; i++) {
			adapter(list).getView(1, null, list).findViewById(R.id.btnApproved).performClick();
			waitFor(() -> lines(comments, R.id.lstForecastComments, ForecastCommentsAdapter.class).get(1).endsWith(" 0 5"));
		}
		// Half a second more lets any second toast appear before the number of toasts shown is
		// read.
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals("感谢您的参与！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(5, server.find("forecasts", "analysisId", "fc8").getInt("approvedNum"));
	}

	@Test
	public void f6CommentsOnAForecastReadPostAndShow() {
		login("13800000001");
		ForecastDetailActivity detail = detail("600519", "贵州茅台");
		Activity comments = page(detail, "ForecastComments");
		lines(comments, R.id.lstForecastComments, ForecastCommentsAdapter.class);
		ListView list = comments.findViewById(R.id.lstForecastComments);
		// The reply button on row 0 opens the reply list, which starts with the no-data adapter.
		adapter(list).getView(0, null, list).findViewById(R.id.btnComments).performClick();
		ForecastCommentsListActivity replies = startedBy(detail, ForecastCommentsListActivity.class);
		assertEquals("评论列表", text(replies, R.id.txtTitle));
		waitFor(() -> adapter(replies.findViewById(R.id.lstComments)) instanceof com.rallaren.wealthmall.adapter.NoDataAdapter);
		click(replies, R.id.btnSend);
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		// the second reply shows too: the list's adapter is attached again after the loading row
		for (String reply : new String[] { "同意", "再次同意" }) {
			((TextView) replies.findViewById(R.id.edtComments)).setText(reply);
			// Sending clears the input and puts the newest reply, from the logged-in user 小钱, at
			// the top.
			click(replies, R.id.btnSend);
			waitFor(() -> text(replies, R.id.edtComments).isEmpty());
			waitFor(() -> lines(replies, R.id.lstComments, FinanceSetCommentsAdapter.class).get(0).startsWith("小钱"));
		}
		assertEquals(2, lines(replies, R.id.lstComments, FinanceSetCommentsAdapter.class).size());
		assertTrue(lines(replies, R.id.lstComments, FinanceSetCommentsAdapter.class).get(0).endsWith("再次同意"));
		// The forecast's own row then counts the replies: its last two figures read 2 and 0.
		waitFor(() -> lines(comments, R.id.lstForecastComments, ForecastCommentsAdapter.class).get(0).endsWith(" 2 0"));
	}

	@Test
	public void f7AdviserInfoListsForecastsAndSubscribes() throws Exception {
		login("13800000001");
		ForecastDetailActivity detail = detail("600519", "贵州茅台");
		Activity comments = page(detail, "ForecastComments");
		lines(comments, R.id.lstForecastComments, ForecastCommentsAdapter.class);
		ListView list = comments.findViewById(R.id.lstForecastComments);
		// The photo on comment row 1 opens 李顾问's page.
		adapter(list).getView(1, null, list).findViewById(R.id.imgPhoto).performClick();
		IAInfoActivity info = startedBy(detail, IAInfoActivity.class);
		assertEquals("李顾问", text(info, R.id.txtTitle));
		waitFor(() -> text(info, R.id.txtCorpInfo).equals("南方基金投资部"));
		// The page shows fans 0, approvals 8, 5 years, the job, the description, 5 forecasts and 3
		// matching ones; the own and same lists then open with that many rows.
		assertEquals(Arrays.asList("0", "8", "5", "基金从业", "五年基金投资", "5", "3"), Arrays.asList(text(info, R.id.txtFansCount),
				text(info, R.id.txtApprovedCount), text(info, R.id.txtJobYear), text(info, R.id.txtJobNum), text(info, R.id.txtDescription),
				text(info, R.id.txtForecastCount), text(info, R.id.txtSameForecastCount)));
		click(info, R.id.layForecast);
		ForecastListActivity own = startedBy(info, ForecastListActivity.class);
		assertEquals("李顾问的预测", text(own, R.id.txtTitle));
		assertEquals(5, lines(own, R.id.lstForecast, ForecastAdapter.class).size());
		click(info, R.id.laySameForecast);
		ForecastListActivity same = startedBy(info, ForecastListActivity.class);
		assertEquals("相同预测", text(same, R.id.txtTitle));
		assertEquals(3, lines(same, R.id.lstForecast, ForecastAdapter.class).size());

		// Subscribing finishes the page. Reopening it shows cancel and one fan, and cancelling
		// leaves user 1 following no one.
		click(info, R.id.btnSubscribe);
		waitFor(info::isFinishing);
		assertEquals("订阅成功!", ShadowToast.getTextOfLatestToast());
		Intent again = new Intent(app(), IAInfoActivity.class).putExtra("ForecasterId", "4").putExtra("ForecasterName", "李顾问");
		IAInfoActivity subscribed = Robolectric.buildActivity(IAInfoActivity.class, again).setup().get();
		waitFor(() -> subscribed.findViewById(R.id.btnCancelSubscribe).getVisibility() == View.VISIBLE);
		assertEquals("1", text(subscribed, R.id.txtFansCount));
		click(subscribed, R.id.btnCancelSubscribe);
		waitFor(subscribed::isFinishing);
		assertEquals("已成功取消订阅!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.followed("1", "subscribe").length() == 0);

		// Five other follows, ids 90 to 94, fill user 1's limit, so a sixth subscription is
		// refused with a toast and the page stays open.
		for (int i = 0; i < 5; i++)
			server.setFollow("1", "subscribe", "9" + i, true);
		IAInfoActivity sixth = Robolectric.buildActivity(IAInfoActivity.class, again).setup().get();
		click(sixth, R.id.btnSubscribe);
		waitFor(() -> "订阅失败，每位用户最多只能订阅五位理财师!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sixth.isFinishing());
	}

	@Test
	public void f8OlderDataScreenShowsQuoteAndThisYearsAverage() throws Exception {
		// Removing last year's Q4 revenue for 600036 leaves the revenue line's last-year point at
		// 0.
		quarterly("600036", AppUtil.getCurrentYear() - 1 + "4").remove("revenue");
		Intent intent = new Intent(app(), ForecastDataActivity20140211.class).putExtra("StockCode", "600036").putExtra("StockName", "招商银行");
		ForecastDataActivity20140211 old = Robolectric.buildActivity(ForecastDataActivity20140211.class, intent).setup().get();
		waitFor(() -> text(old, R.id.txtLastBargain).equals("39.05"));
		// The older screen shows EPS with one decimal (1.7) and puts 39.20亿 in txtHighest.
		assertEquals("1.7", text(old, R.id.txtEPS));
		assertEquals("97500", text(old, R.id.txtPrice));
		assertEquals("39.20亿", text(old, R.id.txtHighest));
		// each line is drawn in its own colour on every point
		Field field = LineChart.class.getDeclaredField("colorTemplate");
		field.setAccessible(true);
		ColorTemplate colors = (ColorTemplate) field.get(old.findViewById(R.id.linechart));
		for (int line = 0; line < 4; line++)
			for (int i = 0; i < 5; i++)
				assertTrue(line + "/" + i, colors.getDataSetColors(line)[i] >>> 24 != 0);
		// last year's revenue is not out yet: its point stays 0
		touch(old.findViewById(R.id.btnYingShou));
		assertEquals(0, chart(old, 0)[2], 0);
		assertEquals(97500, chart(old, 2)[3], 0.01);
	}
}
