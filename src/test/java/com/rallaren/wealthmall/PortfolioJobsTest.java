/*
 * Drives the portfolio screens end to end under Robolectric, starting from MainActivity, switching
 * tabs, flipping pages and reading list rows back as lists of cell texts. Expected figures are
 * taken from PortfolioService or from the shared server's tables rather than written as literals,
 * so the tests check the screens' formatting and ordering instead of fixed numbers. Screens load
 * asynchronously, so each read that follows an action first waits with waitFor for the adapter, a
 * tag or a label to change. Server state such as follows, orders and extra portfolios is set
 * before the activity that loads it is built, because the screens fetch their data when they
 * start.
 */
package com.rallaren.wealthmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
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
import com.rallaren.wealthmall.entities.Financial;
import com.rallaren.wealthmall.financeset.CreateFinanceSetActivity;
import com.rallaren.wealthmall.financeset.FinanceSetDetailActivity;
import com.rallaren.wealthmall.financeset.FinanceSetListActivity;
import com.rallaren.wealthmall.financeset.FinanceSetManageActivity;
import com.rallaren.wealthmall.financeset.FinancialDetailActivity;
import com.rallaren.wealthmall.financeset.FinancialPickerActivity;
import com.rallaren.wealthmall.server.StandInServer;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.webservice.PortfolioService;

/** The portfolio jobs P1-P8 from the Portfolio tab and the member tab, then the rules they rest on. */
public class PortfolioJobsTest extends TestSupport {

	/**
	 * Collects cell i of every row, so rows of the form [name, creator, week, total, label] with i
	 * = 0 give the name column in display order. A row with fewer than i + 1 cells throws
	 * IndexOutOfBoundsException.
	 */
	private static List<String> column(List<List<String>> rows, int i) {
		List<String> column = new ArrayList<String>();
		for (List<String> row : rows)
			column.add(row.get(i));
		return column;
	}

	/**
	 * Inflates position i from the list's current adapter with no convertView, so the view
	 * reflects the adapter's data even for rows not laid out on screen. Its tag is how the tests
	 * recognise placeholder rows such as "login" or "nopermission".
	 */
	private static View row(ListView lv, int i) {
		return adapter(lv).getView(i, null, lv);
	}

	/**
	 * Formats a JSON figure with AppUtil.getDecimalPercentText, so expected cells use that same
	 * formatter instead of hard-coded rounding.
	 */
	private static String pct(JSONObject row, String key) throws Exception {
		return AppUtil.getDecimalPercentText(row.get(key));
	}

	/**
	 * Reads the "name" of each object in order, giving the expected name column to compare against
	 * column(rows, 0).
	 */
	private static List<String> names(JSONArray rows) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++)
			names.add(rows.getJSONObject(i).getString("name"));
		return names;
	}

	/**
	 * Reads LineChart's private "data" field by reflection and counts its x values. Null data,
	 * meaning nothing is plotted yet, counts as 0, so waitFor can poll until a target count such
	 * as 8 appears.
	 */
	private static int points(LineChart chart) throws Exception {
		Field data = LineChart.class.getDeclaredField("data");
		data.setAccessible(true);
		return data.get(chart) == null ? 0 : ((ChartData) data.get(chart)).getXVals().size();
	}

	/** The detail of a portfolio as a list row opens it. */
	private static FinanceSetDetailActivity detail(Activity from, String id, String name) {
		// Builds the detail screen straight from an intent carrying the FSId and FSName extras
		// that p8 shows a list row passing, so a test can open any portfolio without first finding
		// its row.
		Intent intent = new Intent(from, FinanceSetDetailActivity.class).putExtra("FSId", id).putExtra("FSName", name);
		FinanceSetDetailActivity detail = Robolectric.buildActivity(FinanceSetDetailActivity.class, intent).setup().get();
		// btnOther turning visible is taken as the sign that the detail has loaded; callers read
		// the follow button and pages only after this returns.
		waitFor(() -> detail.findViewById(R.id.btnOther).getVisibility() == View.VISIBLE);
		return detail;
	}

	/**
	 * The button chosen on the member tab decides which list starts: btnMySet opens the created
	 * list and btnFavSet the followed one (see p8).
	 */
	private static FinanceSetListActivity memberTabList(MainActivity main, int button) {
		click(tab(main, R.id.btnMemberCenter), button);
		return startedBy(main, FinanceSetListActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void p1TabHeaderLabelsStandOnOneLine() {
		// NATIVE graphics mode gives real text layout, so getLineCount counts actual wrapping;
		// each header label must fit on exactly one line.
		Activity tab = tab(startMain(), R.id.btnFinanceSet);
		for (int id : new int[] { R.id.btnSortByEarnings, R.id.btnSortByLiveness, R.id.btnNew, R.id.btnMySet, R.id.btnMore })
			assertEquals(1, ((TextView) tab.findViewById(id)).getLineCount());
	}

	@Test
	public void p1PortfolioTabShowsRankingsSortsMineAndMore() throws Exception {
		// User "1" follows fs2 before the app starts, which is what makes the liveness row show
		// "已关注" even though nobody is logged in.
		server.setFollow("1", "portfolio", "fs2", true);
		MainActivity main = startMain();
		FinanceSetActivity tab = (FinanceSetActivity) tab(main, R.id.btnFinanceSet);
		FinanceSetListActivity earnings = page(tab, "Earnings");
		ListView lv = list(earnings, R.id.lstFinanceSet);
		List<List<String>> rows = rows(lv, FinanceSetAdapter.class, null);
		// Page 1 of the ranking with "all" for every filter; the screen must show exactly its two
		// rows in its order, each as name, "company - creator", week return with " (周)", total
		// return and the "总收益" label.
		JSONArray expected = PortfolioService.getFinanceSetList("all", "all", "all", 1);
		assertEquals(2, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			JSONObject r = expected.getJSONObject(i);
			assertEquals(Arrays.asList(r.getString("name"), r.getString("creatorCompany") + " - " + r.getString("creator"),
					pct(r, "weekReturn") + " (周)", pct(r, "returnRate"), "总收益"), rows.get(i));
		}
		// day sort: the tab's label, the order and the figures follow it
		click(earnings, R.id.btnDaySort);
		// Choosing the day sort on the list page also renames the tab's header button.
		assertEquals("日收益排行", text(tab, R.id.btnSortByEarnings));
		// The reload is asynchronous, so the test waits until the first row's label cell turns
		// into "日收益" before reading the new order.
		waitFor(() -> rows(lv).get(0).get(4).equals("日收益"));
		rows = rows(lv);
		// The expected order comes from the same query with "day" as the second argument; the
		// figure cell then shows dayReturn instead of the week return.
		expected = PortfolioService.getFinanceSetList("all", "day", "all", 1);
		assertEquals(names(expected), column(rows, 0));
		assertEquals(Arrays.asList(pct(expected.getJSONObject(0), "dayReturn"), "日收益"), rows.get(0).subList(3, 5));

		touch(tab.findViewById(R.id.btnSortByLiveness));
		// Flipper child 1 is the liveness page; child 4, checked below, is the "more" page.
		assertEquals(1, ((ViewFlipper) tab.findViewById(R.id.vfFinanceSet)).getDisplayedChild());
		rows = rows(list(page(tab, "Liveness"), R.id.lstFinanceSet), FinanceSetAdapter.class, null);
		assertEquals(Arrays.asList("消费龙头组合", "1人", "已关注"), Arrays.asList(rows.get(0).get(0), rows.get(0).get(3), rows.get(0).get(4)));
		rows = rows(list(page(tab, "New"), R.id.lstFinanceSet), FinanceSetAdapter.class, null);
		// The "new" page shows the creation date as the first ten characters of creatDate with
		// dashes turned into slashes, so "yyyy-MM-dd hh:mm:ss" becomes "yyyy/MM/dd".
		String created = server.find("portfolios", "id", "fs2").getString("creatDate").substring(0, 10).replace('-', '/');
		assertEquals(Arrays.asList("消费龙头组合", created), Arrays.asList(rows.get(0).get(0), rows.get(0).get(4)));

		// mine asks for login
		FinanceSetListActivity mine = page(tab, "Mine");
		touch(tab.findViewById(R.id.btnMySet));
		// With nobody logged in, the created list (lstFinanceSet2) holds a single row tagged
		// "login", and tapping the first row of the followed list starts LoginActivity.
		waitFor(() -> "login".equals(row(list(mine, R.id.lstFinanceSet2), 0).getTag()));
		clickRow(list(mine, R.id.lstFinanceSet), 0);
		startedBy(main, LoginActivity.class);

		// more: org, then popular
		touch(tab.findViewById(R.id.btnMore));
		// btnMore reveals the layMore panel that holds the org and popular choices.
		assertTrue(tab.findViewById(R.id.layMore).getVisibility() == View.VISIBLE);
		touch(tab.findViewById(R.id.btnOrg));
		assertEquals(4, ((ViewFlipper) tab.findViewById(R.id.vfFinanceSet)).getDisplayedChild());
		ListView more = list(page(tab, "More"), R.id.lstFinanceSet);
		// The org list shows the two seeded portfolios, while the popular list holds only the
		// no-data row, since none of them qualify.
		assertEquals(2, rows(more, FinanceSetAdapter.class, null).size());
		touch(tab.findViewById(R.id.btnPopular));
		assertEquals(Arrays.asList(Arrays.asList("暂无数据")), rows(more, NoDataAdapter.class, null));
	}

	@Test
	public void p2CreateFromPickedFundsAppearsInMyCreatedList() throws Exception {
		// Logged-in user "1" is not the creator of either seeded portfolio, so the new one is the
		// only row of the created list afterwards.
		login("13800000001");
		MainActivity main = startMain();
		click(tab(main, R.id.btnMemberCenter), R.id.btnCreateFinanceSet);
		CreateFinanceSetActivity create = startedBy(main, CreateFinanceSetActivity.class);
		click(create, R.id.btnOther); // nothing picked: nothing is sent
		// Confirming with nothing picked keeps the create screen open.
		assertFalse(create.isFinishing());
		type(create, R.id.edtSetName, "我的基金组合");
		type(create, R.id.edtSetDescription, "长期定投");
		click(create, R.id.btnPickFinancials);
		// Peeking leaves the intent queued for startedBy, and the same intent is later handed to
		// receiveResult as the request the picker answers.
		Intent pick = shadowOf(create).peekNextStartedActivity();
		FinancialPickerActivity picker = startedBy(create, FinancialPickerActivity.class);
		ListView lv = list(picker, R.id.lstFinancfialList);
		assertEquals(5, rows(lv, FinancialsAdapter.class, null).size());
		type(picker, R.id.edtCode, "999999");
		click(picker, R.id.btnAdd);
		// A code the list doesn't hold is refused locally with a toast, and the selection is
		// unchanged.
		assertEquals("找不到对应代码的股票", ShadowToast.getTextOfLatestToast());
		clickRow(lv, 0);
		assertTrue(text(picker, R.id.txtSelected).startsWith("已选择："));
		// funds: the selection starts again and the list shows the funds
		click(picker, R.id.btnFinancialType);
		assertEquals("已选择：", text(picker, R.id.txtSelected));
		// Switching the financial type clears the selection label at once, but the fund list
		// arrives later, so the test waits for a FinancialsAdapter holding exactly two rows.
		waitFor(() -> adapter(lv) instanceof FinancialsAdapter && adapter(lv).getCount() == 2);
		// The fund is found by its "name (code)" text rather than by position, so a reordering of
		// the list can't make the test pick the wrong row.
		clickRow(lv, column(rows(lv), 0).indexOf("易方达中小盘 (110011)"));
		assertEquals("已选择：易方达中小盘", text(picker, R.id.txtSelected));
		click(picker, R.id.btnOther);
		assertTrue(picker.isFinishing());
		// Robolectric doesn't deliver activity results by itself, so the picker's result code and
		// intent are passed back to the create screen here.
		shadowOf(create).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The pick button then lists the picked names, each followed by ";".
		assertEquals("易方达中小盘;", text(create, R.id.btnPickFinancials));
		click(create, R.id.btnOther);
		// Creating finishes the screen only after the server answers, which is why this waits
		// instead of asserting directly.
		waitFor(create::isFinishing);
		assertEquals("成功创建组合!", ShadowToast.getTextOfLatestToast());

		FinanceSetListActivity mine = memberTabList(main, R.id.btnMySet);
		assertEquals("已创建的投资组合", text(mine, R.id.txtTitle));
		List<List<String>> rows = rows(list(mine, R.id.lstFinanceSet), FinanceSetAdapter.class, null);
		// A fresh portfolio shows 0.00% returns, and the creator's own row carries the "编辑" action
		// instead of a figure label.
		assertEquals(Arrays.asList("我的基金组合", "0.00% (总)", "0.00%", "编辑"), rows.get(0));
		JSONObject stored = server.find("portfolios", "name", "我的基金组合");
		// The stored record keeps the type code and the picked fund's code as its first member.
		assertEquals("mjzh", stored.getString("type"));
		assertEquals("110011", stored.getJSONArray("members").getJSONObject(0).getString("code"));
	}

	@Test
	public void p3DetailShowsMembersDescriptionHistoryAndComments() throws Exception {
		// User "3" is the creator of fs1 (p8 lists it as theirs), so the member rows show stocks
		// rather than the permission placeholder.
		login("13800000003");
		MainActivity main = startMain();
		ListView ranking = list(page((FinanceSetActivity) tab(main, R.id.btnFinanceSet), "Earnings"), R.id.lstFinanceSet);
		clickRow(ranking, column(rows(ranking, FinanceSetAdapter.class, null), 0).indexOf("银行价值组合"));
		// The row click only queues an intent on MainActivity; the detail is built from that
		// intent so the test exercises the extras the list actually sent.
		FinanceSetDetailActivity detail = Robolectric.buildActivity(FinanceSetDetailActivity.class,
				shadowOf((Activity) main).getNextStartedActivity()).setup().get();
		assertEquals("银行价值组合", text(detail, R.id.txtTitle));
		Activity members = page(detail, "FinanceSetMember");
		List<List<String>> rows = rows(list(members, R.id.lstStocks), FinanceSetFinancialsAdapter.class, null);
		// The expected member cells come from getFinanceSetDetail("fs1"): "name (code)", closing
		// price, day and month returns with their suffixes, and the "(time 调入)" entry note.
		JSONObject info = PortfolioService.getFinanceSetDetail("fs1"), first = info.getJSONArray("financialList").getJSONObject(0);
		assertEquals(Arrays.asList("浦发银行 (600000)", "收盘：" + AppUtil.getDecimalText(first.get("price")), pct(first, "dayReturn") + " (日)",
				pct(first, "monthReturn") + " (月)", "(" + first.getString("enterTime") + " 调入)"), rows.get(0));
		assertEquals(2, rows.size());
		assertEquals("创建人：王顾问", text(members, R.id.txtCreator));
		assertEquals(pct(info, "returnRate"), text(members, R.id.txtReturnRate));
		assertEquals(21, points((LineChart) members.findViewById(R.id.linechart)));

		ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.vfFinanceSetDetail);
		touch(detail.findViewById(R.id.btnDecription));
		assertEquals(1, flipper.getDisplayedChild());
		Activity description = page(detail, "FinanceSetDecription");
		assertEquals("精选大型银行股,追求稳健收益", text(description, R.id.txtDescription));
		assertEquals("东方证券 - 王顾问:\n八年行业研究", text(description, R.id.txtCreatorInfo));
		assertTrue(text(description, R.id.txtSugguestReason).startsWith("银行股估值处于低位,分红稳定。"));

		// a fling to the left shows the next page, the history: the chart and the same industry's portfolios
		assertTrue(detail.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0), 0, 0));
		assertEquals(2, flipper.getDisplayedChild());
		Activity history = page(detail, "FinanceSetHistoryProfit");
		// The history page lists portfolios of the same industry, and fs1 is the only one of its
		// industry.
		assertEquals(Arrays.asList("银行价值组合"), column(rows(list(history, R.id.lstFinanceSet), FinanceSetAdapter.class, null), 0));
		LineChart chart = (LineChart) history.findViewById(R.id.linechart);
		assertEquals(21, points(chart));
		touch(history.findViewById(R.id.btnWeek));
		// waitFor's condition can't throw checked exceptions, so the reflective read is wrapped;
		// the week view plots 8 points against the 21 shown by default.
		waitFor(() -> { try { return points(chart) == 8; } catch (Exception e) { throw new RuntimeException(e); } });

		touch(detail.findViewById(R.id.btnComments));
		assertEquals(3, flipper.getDisplayedChild());
		// The comments page is child 3, and fs1 starts with no comments.
		assertEquals(Arrays.asList(Arrays.asList("暂无数据")), rows(list(page(detail, "FinanceSetComments"), R.id.lstComments)));
	}

	@Test
	public void p4FollowAndUnfollowChangeTheFollowedList() throws Exception {
		login("13800000001");
		MainActivity main = startMain();
		FinanceSetListActivity mine = page((FinanceSetActivity) tab(main, R.id.btnFinanceSet), "Mine");
		ListView followed = list(mine, R.id.lstFinanceSet);
		// Before any follow, user "1"'s followed list holds only the no-data adapter.
		rows(followed, NoDataAdapter.class, null);
		FinanceSetDetailActivity detail = detail(main, "fs2", "消费龙头组合");
		assertEquals("关注", text(detail, R.id.btnOther));
		click(detail, R.id.btnOther);
		waitFor(() -> text(detail, R.id.btnOther).equals("取消关注"));
		assertEquals("成功关注该组合!", ShadowToast.getTextOfLatestToast());
		// Following from the detail refreshes the already-open followed list, without reopening
		// it.
		assertEquals(Arrays.asList("消费龙头组合"), column(rows(followed, FinanceSetAdapter.class, null), 0));
		click(detail, R.id.btnOther);
		waitFor(() -> text(detail, R.id.btnOther).equals("关注"));
		assertEquals("成功取消关注!", ShadowToast.getTextOfLatestToast());
		rows(followed, NoDataAdapter.class, null);
		// Unfollowing also removes the follow record from the server, not just the row.
		assertEquals(0, server.followed("1", "portfolio").length());
	}

	@Test
	public void p5ManageAddsAndRemovesStocks() throws Exception {
		login("13800000003");
		MainActivity main = startMain();
		FinanceSetListActivity created = memberTabList(main, R.id.btnMySet);
		ListView sets = list(created, R.id.lstFinanceSet);
		rows(sets, FinanceSetAdapter.class, null);
		// The edit button lives inside row 0, so it is clicked on the inflated view rather than
		// through an item click.
		row(sets, 0).findViewById(R.id.btnEdit).performClick();
		FinanceSetManageActivity manage = startedBy(created, FinanceSetManageActivity.class);
		assertEquals("银行价值组合", text(manage, R.id.txtTitle));
		ListView lv = list(manage, R.id.lstFinancfialList);
		assertEquals(Arrays.asList(Arrays.asList("浦发银行 (600000)", "删除"), Arrays.asList("招商银行 (600036)", "删除")),
				rows(lv, ManageFinancialAdapter.class, null));
		type(manage, R.id.edtCode, "600519");
		click(manage, R.id.btnAdd);
		// Adding a third code adds a row straight away; the current adapter is passed as the third
		// argument.
		assertEquals(3, rows(lv, ManageFinancialAdapter.class, adapter(lv)).size());
		row(lv, 0).findViewById(R.id.btnDelete).performClick();
		// Deleting a stock keeps its row and marks it "已调出", so the removal shows in the list but
		// the member history is kept.
		assertEquals(Arrays.asList("浦发银行 (600000)", "已调出", "删除"), rows(lv, ManageFinancialAdapter.class, adapter(lv)).get(0));
		// a held stock is refused, an unknown code fails
		type(manage, R.id.edtCode, "600036");
		click(manage, R.id.btnAdd);
		// A code already held is refused locally with a toast before any request is sent.
		assertEquals("重复添加！请检查后再试", ShadowToast.getTextOfLatestToast());
		type(manage, R.id.edtCode, "999999");
		click(manage, R.id.btnAdd);
		// The test waits until btnAdd is enabled again before reading the toast, because the
		// failure for an unknown code only arrives after the server replies.
		waitFor(() -> manage.findViewById(R.id.btnAdd).isEnabled());
		assertEquals("网络异常，请稍后重试！", ShadowToast.getTextOfLatestToast());

		FinanceSetDetailActivity detail = detail(main, "fs1", "银行价值组合");
		List<List<String>> members = rows(list(page(detail, "FinanceSetMember"), R.id.lstStocks), FinanceSetFinancialsAdapter.class, null);
		assertEquals(Arrays.asList("浦发银行 (600000)", "招商银行 (600036)", "贵州茅台 (600519)"), column(members, 0));
		// On the detail, the removed stock keeps its place, but its entry note ends in " 调出)"
		// instead of " 调入)".
		assertTrue(members.get(0).get(4).endsWith(" 调出)"));
	}

	@Test
	public void p6MemberStockOpensItsQuote() throws Exception {
		login("13800000003");
		MainActivity main = startMain();
		FinanceSetDetailActivity detail = detail(main, "fs1", "银行价值组合");
		ListView stocks = list(page(detail, "FinanceSetMember"), R.id.lstStocks);
		rows(stocks, FinanceSetFinancialsAdapter.class, null);
		// Row 1 is the second member, so the quote must open for that stock and not for the first.
		clickRow(stocks, 1);
		FinancialDetailActivity stock = startedBy(detail, FinancialDetailActivity.class);
		assertEquals(Arrays.asList("招商银行", "招商银行", "600036"), Arrays.asList(text(stock, R.id.txtTitle), text(stock, R.id.txtName), text(stock, R.id.txtCode)));
		// The relation info settles on "暂无内容" once the quote has loaded, which is the sign that
		// the price labels can be read.
		waitFor(() -> text(stock, R.id.txtRelationInfo).equals("暂无内容"));
		JSONObject quote = PortfolioService.getFinancialDetail2("600036");
		// Price labels use a full-width space inside the caption and AppUtil.getDecimalText for
		// the figure, matched here against getFinancialDetail2.
		assertEquals("昨　收：" + AppUtil.getDecimalText(quote.get("yesterPrice")), text(stock, R.id.txtZuoshou));
		assertEquals("最　高：" + AppUtil.getDecimalText(quote.get("heighestBargain")), text(stock, R.id.txtZuigao));

		Intent unknown = new Intent(detail, FinancialDetailActivity.class).putExtra("FCode", "999999").putExtra("FName", "无此股");
		Robolectric.buildActivity(FinancialDetailActivity.class, unknown).setup();
		// An unknown code shows only a toast; the activity is built just to trigger its load.
		waitFor(() -> "暂时无法获取个股详情，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void p7CommentsArePostedAndShown() throws Exception {
		login("13800000001");
		FinanceSetDetailActivity detail = detail(startMain(), "fs1", "银行价值组合");
		Activity comments = page(detail, "FinanceSetComments");
		assertEquals("发表评论", text(comments, R.id.btnSend));
		click(comments, R.id.btnSend);
		// An empty comment is refused locally with a toast.
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		type(comments, R.id.edtComments, "看好银行股");
		click(comments, R.id.btnSend);
		List<List<String>> rows = rows(list(comments, R.id.lstComments), FinanceSetCommentsAdapter.class, null);
		// The new comment is the first row, with the poster's name in cell 0 and the text in cell
		// 2, and the input is cleared after a successful post.
		assertEquals(Arrays.asList("小钱", "看好银行股"), Arrays.asList(rows.get(0).get(0), rows.get(0).get(2)));
		assertEquals("", text(comments, R.id.edtComments));
		// The stored comment is keyed by the portfolio id as roomId and carries the type code
		// shown.
		assertEquals("tzzh", server.find("comments", "roomId", "fs1").getString("type"));
	}

	@Test
	public void p8MemberTabListsCreatedAndFollowed() throws Exception {
		// User "3" follows fs2 while being the creator of fs1, so the created and followed lists
		// each hold a different portfolio.
		server.setFollow("3", "portfolio", "fs2", true);
		login("13800000003");
		MainActivity main = startMain();
		FinanceSetListActivity created = memberTabList(main, R.id.btnMySet);
		assertEquals(Arrays.asList("银行价值组合"), column(rows(list(created, R.id.lstFinanceSet), FinanceSetAdapter.class, null), 0));
		FinanceSetListActivity followed = memberTabList(main, R.id.btnFavSet);
		assertEquals("已关注的投资组合", text(followed, R.id.txtTitle));
		ListView lv = list(followed, R.id.lstFinanceSet);
		assertEquals("消费龙头组合", rows(lv, FinanceSetAdapter.class, null).get(0).get(0));
		// The second cell joins company and creator with " - ".
		assertTrue(rows(lv).get(0).get(1).equals("南方基金 - 李顾问"));
		clickRow(lv, 0);
		Intent open = shadowOf(followed).getNextStartedActivity();
		assertEquals(FinanceSetDetailActivity.class.getName(), open.getComponent().getClassName());
		// Opening a followed row passes its id as the FSId extra, the same extra that detail()
		// sets by hand.
		assertEquals("fs2", open.getStringExtra("FSId"));
	}

	private static void loadMore(ListView lv) {
		// The load-more footer is taken to be the adapter's last position; it is inflated fresh
		// and its btnLoadMore clicked, as a tap on it would.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.btnLoadMore).performClick();
	}

	private static void refresh(ListView lv) throws Exception {
		// Calls ListViewEx's private refreshListener directly, skipping the pull gesture; a list
		// that is not a ListViewEx makes Field.get throw.
		Field listener = ListViewEx.class.getDeclaredField("refreshListener");
		listener.setAccessible(true);
		((ListViewEx.OnRefreshListener) listener.get(lv)).onRefresh();
	}

	private static List<List<String>> rowsWhen(ListView lv, int count) {
		// Both the adapter type and the count must match, so a no-data adapter or a page still
		// loading never counts as done.
		waitFor(() -> adapter(lv) instanceof FinanceSetAdapter && adapter(lv).getCount() == count);
		return rows(lv);
	}

	@Test
	public void listsPageLoadMoreRefreshAndASwitchedTypeStartsOver() throws Exception {
		// Eleven extra portfolios join the two seeded ones, making 13: page one shows 10, load
		// more adds the last 3, and a further load more only toasts.
		for (int i = 0; i < 11; i++)
			server.table("portfolios").put(new JSONObject().put("id", "x" + i).put("name", "民间组合" + i).put("creatorId", "1")
					.put("type", "mjzh").put("industry", "").put("creatDate", "2026-01-01 09:00:00").put("lastUpdateDate", "2026-01-01 09:00:00")
					.put("members", new JSONArray()));
		FinanceSetActivity tab = (FinanceSetActivity) tab(startMain(), R.id.btnFinanceSet);
		ListView lv = list(page(tab, "Earnings"), R.id.lstFinanceSet);
		rowsWhen(lv, 10);
		loadMore(lv);
		rowsWhen(lv, 13);
		loadMore(lv);
		waitFor(() -> "已到最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, adapter(lv).getCount());
		// Refresh drops the loaded pages and starts again at page one, so the count falls back
		// from 13 to 10.
		refresh(lv);
		rowsWhen(lv, 10);

		touch(tab.findViewById(R.id.btnOrg));
		ListView more = list(page(tab, "More"), R.id.lstFinanceSet);
		rowsWhen(more, 2);
		touch(tab.findViewById(R.id.btnPopular));
		rowsWhen(more, 10);
		loadMore(more);
		// Popular counts only the eleven added portfolios, 10 on page one and 11 after load more;
		// going back to org starts over at its two rows rather than keeping the popular pages.
		rowsWhen(more, 11);
		touch(tab.findViewById(R.id.btnOrg));
		assertEquals(Arrays.asList("银行价值组合", "消费龙头组合"), column(rowsWhen(more, 2), 0));
	}

	@Test
	public void anEmptySecondPageKeepsTheRowsAndAListSwitchedToEarningsSorts() throws Exception {
		FinanceSetActivity tab = (FinanceSetActivity) tab(startMain(), R.id.btnFinanceSet);
		ListView lv = list(page(tab, "Earnings"), R.id.lstFinanceSet);
		rowsWhen(lv, 2);
		loadMore(lv);
		// With two rows, page two is empty; the list keeps its two rows and only shows the
		// last-page toast.
		waitToast("已到最后一页");
		assertEquals(2, rowsWhen(lv, 2).size());

		FinanceSetListActivity more = page(tab, "More");
		ListView ml = list(more, R.id.lstFinanceSet);
		rows(ml, FinanceSetAdapter.class, null);
		Object org = adapter(ml);
		// Switching the "more" list to the Earnings type reformats its rows, so the third cell
		// gains the " (周)" suffix.
		more.changeSetDataType("Earnings");
		assertTrue(rows(ml, FinanceSetAdapter.class, org).get(0).get(2).endsWith(" (周)"));
		// the server holds its answers back: a row tapped while the day sort loads opens nothing
		synchronized (server) {
			click(more, R.id.btnDaySort);
			clickRow(ml, 0);
		}
		// This wait stays outside the synchronized block, because the day-sort answer can only
		// come once the lock on server is released.
		waitFor(() -> rows(ml).get(0).get(4).equals("日收益"));
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnPictureAndMark() throws Exception {
		JSONObject picture = new JSONObject().put("id", "a").put("name", "甲").put("creatorImg", "news/img/1.png").put("adviserImg", "news/img/1.png")
				.put("gustName", "甲").put("question", "好").put("askTime", "2026-12-15 09:00:00").put("creatorCompany", "").put("creator", "甲")
				.put("returnRate", 1).put("weekReturn", 1).put("code", "600000").put("status", "0");
		// Row b copies row a but has empty picture fields and status "1", so each adapter is
		// checked for a view reused from a row that had a picture.
		JSONObject none = new JSONObject(picture.toString()).put("id", "b").put("creatorImg", "").put("adviserImg", "").put("status", "1");
		JSONArray rows = new JSONArray().put(picture).put(none);
		pictureStaysWithItsRow(new FinanceSetAdapter(app(), rows, false, false, "all", "Earnings"), R.id.ItemImage, 0, 1);
		pictureStaysWithItsRow(new FinanceSetCommentsAdapter(app(), rows), R.id.imgPhoto, 0, 1);
		ManageFinancialAdapter manage = new ManageFinancialAdapter(app(), rows);
		// Rendering row 1 into the view made for row 0 must leave txtIsOut gone, so a reused view
		// shows no mark left over from its earlier row.
		assertEquals(View.GONE, manage.getView(1, manage.getView(0, null, null), null).findViewById(R.id.txtIsOut).getVisibility());
	}

	@Test
	public void failedLookupsLeaveTheScreensUsable() throws Exception {
		// a set that is gone: the manage screen says so and 添加 still asks the server
		Intent gone = new Intent(app(), FinanceSetManageActivity.class).putExtra("FSId", "gone").putExtra("FSName", "旧组合");
		FinanceSetManageActivity manage = Robolectric.buildActivity(FinanceSetManageActivity.class, gone).setup().get();
		// An FSId that no portfolio has makes the manage screen toast "找不到相关的组合数据", but the screen
		// stays open for input.
		waitToast("找不到相关的组合数据");
		type(manage, R.id.edtCode, "600519");
		click(manage, R.id.btnAdd);
		waitToast("网络异常，请稍后重试！");

		// the company lookup fails while the quote comes
		server.on("SurveyMasterService", "getCompanyDetail", c -> { throw new StandInServer.Refused("busy"); });
		Intent stock = new Intent(app(), FinancialDetailActivity.class).putExtra("FCode", "600036").putExtra("FName", "招商银行");
		FinancialDetailActivity detail = Robolectric.buildActivity(FinancialDetailActivity.class, stock).setup().get();
		waitFor(() -> text(detail, R.id.txtRelationInfo).equals("暂无内容"));
		// The failed company lookup still leaves the history report list with its no-data row.
		rows(list(detail, R.id.lstHistoryReports), NoDataAdapter.class, null);
	}

	@Test
	public void pickerWhoseListFailedToLoadStillSearches() throws Exception {
		// The database folder is deleted and a plain file created at its path, so nothing can be
		// written below it.
		File dir = new File(AppContext.getDatabasePath()).getParentFile();
		dir.delete();
		dir.getParentFile().mkdirs();
		assertTrue(dir.createNewFile()); // no folder can hold the local cache
		Intent intent = new Intent(app(), FinancialPickerActivity.class).putExtra("selectedFinancials", new ArrayList<Financial>());
		FinancialPickerActivity picker = Robolectric.buildActivity(FinancialPickerActivity.class, intent).setup().get();
		// The picker's list load fails, but btnAdd is still enabled, and a search afterwards
		// reports the code as not found instead of breaking.
		waitFor(() -> picker.findViewById(R.id.btnAdd).isEnabled());
		type(picker, R.id.edtCode, "600000");
		click(picker, R.id.btnAdd);
		assertEquals("找不到对应代码的股票", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void membersShowOnlyToTheCreatorOrAPaidOrderAndLoginStartsFromTheDetail() throws Exception {
		// Nobody is logged in here, so the member list shows a placeholder tagged "login" in place
		// of the stocks.
		FinanceSetDetailActivity detail = detail(startMain(), "fs1", "银行价值组合");
		ListView stocks = list(page(detail, "FinanceSetMember"), R.id.lstStocks);
		waitFor(() -> "login".equals(row(stocks, 0).getTag()));
		assertEquals(Arrays.asList("对不起，您没有查看具体股票的权限， 点击此处登录"), texts(row(stocks, 0)));
		click(detail, R.id.btnOther);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		startedBy(detail, LoginActivity.class);
		Activity comments = page(detail, "FinanceSetComments");
		assertEquals("请先登录", text(comments, R.id.btnSend));
		// Logged out, the comment box is disabled and the send button reads "请先登录"; tapping it
		// toasts and starts LoginActivity.
		assertFalse(comments.findViewById(R.id.edtComments).isEnabled());
		click(comments, R.id.btnSend);
		assertEquals("请登录后进行评论", ShadowToast.getTextOfLatestToast());
		startedBy(detail, LoginActivity.class);
		clickRow(stocks, 0);
		Intent loginIntent = shadowOf((Activity) detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

		// logged in without a paid order: the buy row
		login("13800000001");
		// Result code 103 with "login" set is what the detail uses to reload after a login, which
		// turns the placeholder from "login" into "nopermission" for a user without a paid order.
		shadowOf((Activity) detail).receiveResult(loginIntent, 103, new Intent().putExtra("login", true));
		waitFor(() -> "nopermission".equals(row(stocks, 0).getTag()));
		assertEquals(Arrays.asList("对不起，您没有查看具体股票的权限，请点击此处购买"), texts(row(stocks, 0)));
		assertEquals("发表评论", text(comments, R.id.btnSend));
		clickRow(stocks, 0);
		Intent buy = shadowOf((Activity) detail).getNextStartedActivity();
		assertEquals(com.rallaren.wealthmall.membercenter.BuyFunctionActivity.class.getName(), buy.getComponent().getClassName());
		// A bought result without a paid order on the server leaves the placeholder in place.
		shadowOf((Activity) detail).receiveResult(buy, 102, new Intent().putExtra("bought", true));
		waitFor(() -> "nopermission".equals(row(stocks, 0).getTag()));
		server.table("orders").put(new JSONObject().put("orderId", "o1").put("userId", "1").put("modules", "[]").put("paid", true));
		// After a paid order for user "1" is added, the same result shows both member stocks.
		shadowOf((Activity) detail).receiveResult(buy, 102, new Intent().putExtra("bought", true));
		assertEquals(2, rows(stocks, FinanceSetFinancialsAdapter.class, null).size());
	}

	@Test
	public void anotherUsersCreatedListHasNoEditButtonAndRefreshes() throws Exception {
		Intent intent = new Intent(startMain(), FinanceSetListActivity.class).putExtra("ListType", "OtherCreate")
				.putExtra("OtherUserId", "3").putExtra("OtherUserName", "王顾问");
		FinanceSetListActivity other = Robolectric.buildActivity(FinanceSetListActivity.class, intent).setup().get();
		assertEquals("王顾问创建的组合", text(other, R.id.txtTitle));
		ListView lv = list(other, R.id.lstFinanceSet);
		List<List<String>> rows = rows(lv, FinanceSetAdapter.class, null);
		assertEquals(Arrays.asList("银行价值组合", "东方证券 - 王顾问"), rows.get(0).subList(0, 2));
		// Lists of another user's portfolios never show the "编辑" action.
		assertFalse(rows.get(0).contains("编辑"));
		server.find("portfolios", "id", "fs1").put("name", "银行组合");
		refresh(lv);
		// Refresh fetches again, so the name changed on the server appears in the row.
		waitFor(() -> rows(lv).get(0).get(0).equals("银行组合"));
	}

	@Test
	public void myListsEmptyOutAfterLogoutAndFillAgainAfterLogin() throws Exception {
		login("13800000003");
		MainActivity main = startMain();
		FinanceSetListActivity mine = page((FinanceSetActivity) tab(main, R.id.btnFinanceSet), "Mine");
		ListView created = list(mine, R.id.lstFinanceSet2);
		assertEquals("银行价值组合", rows(created, FinanceSetAdapter.class, null).get(0).get(0));
		Activity member = tab(main, R.id.btnMemberCenter);
		click(member, R.id.btnLogout);
		// Logging out turns both of the "mine" lists into single rows tagged "login".
		waitFor(() -> "login".equals(row(created, 0).getTag()) && "login".equals(row(list(mine, R.id.lstFinanceSet), 0).getTag()));
		type(member, R.id.edtUid, "13800000003");
		type(member, R.id.edtPassword, "123456");
		click(member, R.id.btnLogin);
		assertEquals("银行价值组合", rows(created, FinanceSetAdapter.class, null).get(0).get(0));
		// Logging in from the member tab fills the created list again, while the followed list,
		// empty for this user, shows the no-data adapter.
		rows(list(mine, R.id.lstFinanceSet), NoDataAdapter.class, null);
	}
}
