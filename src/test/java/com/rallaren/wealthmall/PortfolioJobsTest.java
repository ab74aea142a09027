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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.mikephil.charting.ChartData;
import com.github.mikephil.charting.LineChart;
import com.rallaren.wealthmall.adapter.FinanceSetAdapter;
import com.rallaren.wealthmall.adapter.FinanceSetCommentsAdapter;
import com.rallaren.wealthmall.adapter.FinanceSetFinancialsAdapter;
import com.rallaren.wealthmall.adapter.FinancialsAdapter;
import com.rallaren.wealthmall.adapter.ManageFinancialAdapter;
import com.rallaren.wealthmall.adapter.NoDataAdapter;
import com.rallaren.wealthmall.control.ListViewEx;
import com.rallaren.wealthmall.financeset.CreateFinanceSetActivity;
import com.rallaren.wealthmall.financeset.FinanceSetDetailActivity;
import com.rallaren.wealthmall.financeset.FinanceSetListActivity;
import com.rallaren.wealthmall.financeset.FinanceSetManageActivity;
import com.rallaren.wealthmall.financeset.FinancialDetailActivity;
import com.rallaren.wealthmall.financeset.FinancialPickerActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.rallaren.wealthmall.webservice.SurveyMasterService;

/** The portfolio jobs P1-P8 from the Portfolio tab and the member tab, then the rules they rest on. */
public class PortfolioJobsTest extends TestSupport {

	private static void down(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitFor(() -> true);
	}

	private static Activity tab(MainActivity main, int button) {
		down(main.findViewById(button));
		return main.getCurrentActivity();
	}

	private static FinanceSetListActivity page(FinanceSetActivity tab, String id) {
		return (FinanceSetListActivity) tab.getLocalActivityManager().getActivity(id);
	}

	private static ListAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Waits for a list of that adapter class other than the one given, then its rows' texts. */
	private static List<List<String>> rows(ListView lv, Class<?> type, Object old) {
		waitFor(() -> type.isInstance(adapter(lv)) && adapter(lv) != old);
		return rows(lv);
	}

	private static List<List<String>> rows(ListView lv) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < adapter(lv).getCount(); i++)
			rows.add(texts(adapter(lv).getView(i, null, lv)));
		return rows;
	}

	private static List<String> column(List<List<String>> rows, int i) {
		List<String> column = new ArrayList<String>();
		for (List<String> row : rows)
			column.add(row.get(i));
		return column;
	}

	private static View row(ListView lv, int i) {
		return adapter(lv).getView(i, null, lv);
	}

	private static void clickRow(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i + lv.getHeaderViewsCount(), 0);
		waitFor(() -> true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		waitFor(() -> true);
	}

	private static String pct(JSONObject row, String key) throws Exception {
		return AppUtil.getDecimalPercentText(row.get(key));
	}

	private static List<String> names(JSONArray rows) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++)
			names.add(rows.getJSONObject(i).getString("name"));
		return names;
	}

	private static int points(LineChart chart) throws Exception {
		Field data = LineChart.class.getDeclaredField("data");
		data.setAccessible(true);
		return data.get(chart) == null ? 0 : ((ChartData) data.get(chart)).getXVals().size();
	}

	/** The detail of a portfolio as a list row opens it. */
	private static FinanceSetDetailActivity detail(Activity from, String id, String name) {
		Intent intent = new Intent(from, FinanceSetDetailActivity.class).putExtra("FSId", id).putExtra("FSName", name);
		FinanceSetDetailActivity detail = Robolectric.buildActivity(FinanceSetDetailActivity.class, intent).setup().get();
		waitFor(() -> detail.findViewById(R.id.btnOther).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static Activity member(FinanceSetDetailActivity detail, String id) {
		return detail.getLocalActivityManager().getActivity(id);
	}

	private static FinanceSetListActivity memberTabList(MainActivity main, int button) {
		click(tab(main, R.id.btnMemberCenter), button);
		return startedBy(main, FinanceSetListActivity.class);
	}

	@Test
	public void p1PortfolioTabShowsRankingsSortsMineAndMore() throws Exception {
		server.setFollow("1", "portfolio", "fs2", true);
		MainActivity main = startMain();
		FinanceSetActivity tab = (FinanceSetActivity) tab(main, R.id.btnFinanceSet);
		FinanceSetListActivity earnings = page(tab, "Earnings");
		ListView lv = list(earnings, R.id.lstFinanceSet);
		List<List<String>> rows = rows(lv, FinanceSetAdapter.class, null);
		JSONArray expected = PortfolioService.getFinanceSetList("all", "all", "all", 1);
		assertEquals(2, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			JSONObject r = expected.getJSONObject(i);
			assertEquals(Arrays.asList(r.getString("name"), r.getString("creatorCompany") + " - " + r.getString("creator"),
					pct(r, "weekReturn") + " (周)", pct(r, "returnRate"), "总收益"), rows.get(i));
		}
		// day sort: the tab's label, the order and the figures follow it
		Object old = adapter(lv);
		click(earnings, R.id.btnDaySort);
		assertEquals("日收益排行", text(tab, R.id.btnSortByEarnings));
		rows = rows(lv, FinanceSetAdapter.class, old);
		expected = PortfolioService.getFinanceSetList("all", "day", "all", 1);
		assertEquals(names(expected), column(rows, 0));
		assertEquals(Arrays.asList(pct(expected.getJSONObject(0), "dayReturn"), "日收益"), rows.get(0).subList(3, 5));

		down(tab.findViewById(R.id.btnSortByLiveness));
		assertEquals(1, ((ViewFlipper) tab.findViewById(R.id.vfFinanceSet)).getDisplayedChild());
		rows = rows(list(page(tab, "Liveness"), R.id.lstFinanceSet), FinanceSetAdapter.class, null);
		assertEquals(Arrays.asList("消费龙头组合", "1人", "已关注"), Arrays.asList(rows.get(0).get(0), rows.get(0).get(3), rows.get(0).get(4)));
		rows = rows(list(page(tab, "New"), R.id.lstFinanceSet), FinanceSetAdapter.class, null);
		String created = server.find("portfolios", "id", "fs2").getString("creatDate").substring(0, 10).replace('-', '/');
		assertEquals(Arrays.asList("消费龙头组合", created), Arrays.asList(rows.get(0).get(0), rows.get(0).get(4)));

		// mine asks for login
		FinanceSetListActivity mine = page(tab, "Mine");
		down(tab.findViewById(R.id.btnMySet));
		waitFor(() -> "login".equals(row(list(mine, R.id.lstFinanceSet2), 0).getTag()));
		clickRow(list(mine, R.id.lstFinanceSet), 0);
		startedBy(main, LoginActivity.class);

		// more: org, then popular
		down(tab.findViewById(R.id.btnMore));
		assertTrue(tab.findViewById(R.id.layMore).getVisibility() == View.VISIBLE);
		down(tab.findViewById(R.id.btnOrg));
		assertEquals(4, ((ViewFlipper) tab.findViewById(R.id.vfFinanceSet)).getDisplayedChild());
		ListView more = list(page(tab, "More"), R.id.lstFinanceSet);
		assertEquals(2, rows(more, FinanceSetAdapter.class, null).size());
		down(tab.findViewById(R.id.btnPopular));
		assertEquals(Arrays.asList(Arrays.asList("暂无数据")), rows(more, NoDataAdapter.class, null));
	}
}
