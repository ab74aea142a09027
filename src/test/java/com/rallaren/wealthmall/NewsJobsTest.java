/*
 * Drives the app's news screens under Robolectric against the server object inherited from
 * TestSupport, whose tables each test seeds before starting the screen that reads them. It covers
 * the news list with its carousel, paging and pull-to-refresh, and an item's page with its related
 * cards, follow, share and comments. It also covers adviser publishing, the activity area, the
 * attention screens, picture recycling and the failure paths. Content arrives after a screen
 * starts, so every check that needs data polls with waitFor instead of asserting at once. The
 * private helpers wrap the steps the tests repeat: opening the news tab, counting real rows,
 * reading row texts and pressing a footer or card button.
 */
package com.rallaren.wealthmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallaren.wealthmall.adapter.NewsAdapter;
import com.rallaren.wealthmall.adapter.NewsAttentionAdapter;
import com.rallaren.wealthmall.adapter.PlatformAreaAdapter;
import com.rallaren.wealthmall.control.SuggestChildView;
import com.rallaren.wealthmall.financeset.FinanceSetDetailActivity;
import com.rallaren.wealthmall.forecast.ForecastDetailActivity;
import com.rallaren.wealthmall.forecast.IAInfoActivity;
import com.rallaren.wealthmall.membercenter.AreaActivity;
import com.rallaren.wealthmall.membercenter.AttentionInfoActivity;
import com.rallaren.wealthmall.membercenter.EditIANewsActivity;
import com.rallaren.wealthmall.membercenter.IAUserSetCommentsActivity;
import com.rallaren.wealthmall.membercenter.NewAttentionOrFansListActivity;
import com.rallaren.wealthmall.membercenter.NewsTypePickerActivity;
import com.rallaren.wealthmall.news.NewsCommentsActivity;
import com.rallaren.wealthmall.news.NewsInfoActivity;
import com.rallaren.wealthmall.news.StarsFinanActivity;
import com.rallaren.wealthmall.report.ReportInfoActivity;
import com.rallaren.wealthmall.server.StandInServer;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.webservice.IAService;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.rallaren.wealthmall.webservice.UserService;

/** The news jobs N1-N9 from the News tab, the member tab or the screens' own starts, then the rules they rest on. */
public class NewsJobsTest extends TestSupport {

	/** The user's finger puts the screens in touch mode, where a list selects no row. */
	@Before
	public void touchMode() {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
	}

	/** The news tab once its first page is shown. */
	private static Activity newsTab(MainActivity main) {
		// Waits until the list holds real rows, so no caller ever sees the loading placeholder as
		// content.
		Activity news = tab(main, R.id.btnHome);
		waitFor(() -> items(list(news, R.id.lstNews)) > 0);
		return news;
	}

	/** The items of a list's own adapter, 0 while it shows a loading or no-data row. */
	private static int items(ListView list) {
		// Uses adapter(list) for the count, while loadMore uses getAdapter(), whose last position
		// is the footer row.
		Adapter adapter = adapter(list);
		if (adapter == null || adapter.getCount() == 0)
			return 0;
		// Only row 0 is inspected: a placeholder row stands in for the whole content. An adapter
		// holding one row tagged "nodata" therefore counts as 0, not 1.
		Object tag = adapter.getView(0, null, list).getTag();
		return "loading".equals(tag) || "nodata".equals(tag) ? 0 : adapter.getCount();
	}

	/** The texts of a list's rows as its adapter draws them. */
	private static String rowTexts(ListView list) {
		StringBuilder texts = new StringBuilder();
		// Each row's texts print as List.toString, "[a, b]", one row per line; this is the format
		// every rowTexts assertion matches.
		for (List<String> row : rows(list))
			texts.append(row).append('\n');
		return texts.toString();
	}

	/** The load-more button in a list's footer. */
	private static View loadMore(ListView list) {
		// The footer is the last position of the list's full adapter. A fresh view is built from
		// the adapter, so the click reaches whatever listener the adapter attaches to btnLoadMore.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btnLoadMore);
	}

	/** An ImageButtonEx's inner button. */
	private static void press(Activity activity, int id) {
		// The id names the outer control; the click is sent to its child btnMain.
		activity.findViewById(id).findViewById(R.id.btnMain).performClick();
	}

	private static String get(String url) throws Exception {
		// Try-with-resources closes the stream even when reading fails. The whole body is decoded
		// as UTF-8 so that the Chinese text checks can match it.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static ViewGroup carousel(Activity news) {
		// The cards sit in the first child of laySuggestInfo, not in laySuggestInfo itself.
		return (ViewGroup) ((ViewGroup) news.findViewById(R.id.laySuggestInfo)).getChildAt(0);
	}

	private static NewsInfoActivity openItem(MainActivity main, int position) {
		ListView lstNews = list(newsTab(main), R.id.lstNews);
		clickRow(lstNews, position);
		NewsInfoActivity info = startedBy(main, NewsInfoActivity.class);
		// A related panel with nonzero height shows the item page has laid out its related cards.
		waitFor(() -> info.findViewById(R.id.layRelations).getHeight() > 0);
		return info;
	}

	/** Empties the other areas' tables a news item's related items come from. */
	private void noRelatedData() throws Exception {
		// Empty arrays make every related tab on an item page fall back to its no-data text.
		for (String table : new String[] { "portfolios", "prices", "forecasts", "companies", "surveys" })
			server.db.put(table, new JSONArray());
	}

	/** Rows of the other areas' tables in TABLES.md's shapes: a portfolio, a forecast and a survey on 600036. */
	private void relatedData() throws Exception {
		// Clears all five tables first, so the rows below are the only related data.
		noRelatedData();
		// p1 still holds 600036 because its quitTime is empty, while p2 quit it. n2 expects only
		// p1's card.
		server.table("portfolios").put(new JSONObject("{id: 'p1', name: '银行精选', creatorId: '3', type: 'mjzh', creatDate: '2026-12-01', members: ["
				+ "{code: '600036', enterTime: '2026-12-01', quitTime: '', status: '1'}, {code: '600000', enterTime: '2026-12-01', quitTime: '2026-12-05'}]}"));
		server.table("portfolios").put(new JSONObject("{id: 'p2', name: '已清仓', creatorId: '4', creatDate: '2026-12-01', members: [{code: '600036', enterTime: '2026-12-01', quitTime: '2026-12-03'}]}"));
		// JSONArray.put returns the array, so the three close prices for 600036 chain onto one
		// table.
		server.table("prices").put(new JSONObject("{code: '600036', date: '2026-11-30', close: 30}"))
				.put(new JSONObject("{code: '600036', date: '2026-12-01', close: 40}")).put(new JSONObject("{code: '600036', date: '2026-12-15', close: 44}"));
		server.table("forecasts").put(new JSONObject("{analysisId: 'a1', forecaster: '3', stockCode: '600036', stockName: '招商银行', year: '2026', quarter: '4', eps: 1.25, price: 88000}"));
		server.table("companies").put(new JSONObject("{id: 'c1', name: '招商银行', code: '600036', description: ''}"));
		server.table("surveys").put(new JSONObject("{id: 's1', companyId: 'c1', title: '招行调研', status: '调研中', surveyDate: '2026-12-20', context: '',"
				+ " reports: [], numOfPeoper: 30, joinNumber: 3, attentions: 0}"));
	}

	private static Intent openCard(NewsInfoActivity info, int tabButton) {
		// btnFinanceSet is never clicked because it is treated as the tab already shown. As the
		// carousel test proves, clicking an open tab's button a second time collapses the panel to
		// zero height.
		if (tabButton != R.id.btnFinanceSet)
			click(info, tabButton);
		ViewGroup page = (ViewGroup) ((ViewGroup) info.findViewById(R.id.viewPager)).getChildAt(0);
		// The first page of the pager must be a SuggestChildView card before its btnOpen is
		// pressed.
		assertTrue(page.getChildAt(0) instanceof SuggestChildView);
		page.getChildAt(0).findViewById(R.id.btnOpen).performClick();
		// getNextStartedActivity removes the intent it returns, so each openCard call sees only
		// the start its own card caused.
		return shadowOf((Activity) info).getNextStartedActivity();
	}

	@Test
	public void n1NewsTabShowsCarouselAndListRefreshesAndLoadsMore() throws Exception {
		MainActivity main = startMain();
		Activity news = newsTab(main);
		ListView lstNews = list(news, R.id.lstNews);
		// The carousel holds two cards.
		assertEquals(2, carousel(news).getChildCount());
		waitFor(() -> texts(carousel(news)).contains("银行股估值修复正当时"));
		// The first page holds six items.
		assertEquals(6, items(lstNews));
		String page1 = rowTexts(lstNews);
		assertTrue(page1, page1.startsWith("[【热点】央行开展逆回购操作, 公开市场净投放资金, 2026/12/15]\n[【舆情】白酒板块午后走强"));
		assertTrue(page1.contains("【公告】招商银行发布业绩快报"));
		// Row 0's view is built directly from the adapter to reach its photo, then the test waits
		// for the picture to load.
		ImageView photo = (ImageView) adapter(lstNews).getView(0, null, lstNews).findViewById(R.id.imgPhoto);
		waitFor(() -> pictureLoaded(photo));

		// Page 2 adds one item, giving 7. A second press finds no further page, so it only toasts
		// and the count stays at 7.
		loadMore(lstNews).performClick();
		waitFor(() -> items(lstNews) == 7);
		assertTrue(rowTexts(lstNews).contains("新发基金规模回暖"));
		loadMore(lstNews).performClick();
		waitToast("已到最后一页");
		assertEquals(7, items(lstNews));

		// The copy goes through toString, so changing id and title does not alter item 7. Its
		// later createTime should place the new item first after a refresh.
		server.table("news").put(new JSONObject(server.find("news", "id", "7").toString()).put("id", "8").put("textId", "8")
				.put("title", "盘前快讯").put("createTime", "2026-12-16 08:00:00"));
		// A drag: down at y 0, moves to 1000 and then 2000, up at 2000. The finger pulls the list
		// 2000 pixels downward at x 10 to trigger its refresh.
		int[] ys = { 0, 1000, 2000, 2000 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			lstNews.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0));
		// After the refresh the count is back to 6 with the new item first, so a refresh reloads
		// page 1 rather than appending to the seven rows already shown.
		waitFor(() -> items(lstNews) == 6 && rowTexts(lstNews).startsWith("[【热点】盘前快讯"));
		// Refreshing the list leaves the carousel at two cards instead of adding more.
		assertEquals(2, carousel(news).getChildCount());
	}

	@Test
	public void n1AnEmptySecondPageKeepsTheFullFirstPage() throws Exception {
		server.find("news", "id", "7").put("obType", "3"); // page 1 holds the six others, page 2 is empty
		ListView lstNews = list(newsTab(startMain()), R.id.lstNews);
		assertEquals(6, items(lstNews));
		loadMore(lstNews).performClick();
		waitToast("已到最后一页");
		// A second page with no items keeps the first page's six rows instead of clearing them.
		assertEquals(6, items(lstNews));
		assertTrue(rowTexts(lstNews).contains("【公告】招商银行发布业绩快报"));
	}

	@Test
	public void n2ItemShowsBodyAndRelatedPanelWhoseCardsOpenTheirScreens() throws Exception {
		relatedData();
		// Position 2 is the third row, the announcement item.
		NewsInfoActivity info = openItem(startMain(), 2);
		assertEquals("招商银行发布业绩快报", ((TextView) info.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("招商银行发布业绩快报，营收与净利润稳步增长。", ((TextView) info.findViewById(R.id.txtContent)).getText().toString().trim());
		// The item's createTime is shown with slashes and cut to the minute.
		assertEquals("2026/12/14 10:00", ((TextView) info.findViewById(R.id.txtCreated)).getText().toString());
		// These are the texts of the default finance-set card, the only portfolio still holding
		// the stock.
		assertEquals("[银行精选, 东方证券, - 王顾问, 收益率:, 10.00%]", texts(info.findViewById(R.id.viewPager)).toString());

		Intent portfolio = openCard(info, R.id.btnFinanceSet);
		assertEquals(FinanceSetDetailActivity.class.getName(), portfolio.getComponent().getClassName());
		assertEquals("p1", portfolio.getStringExtra("FSId"));
		assertEquals("银行精选", portfolio.getStringExtra("FSName"));
		Intent forecast = openCard(info, R.id.btnPredicts);
		// The pager now shows the forecast card built from the seeded eps and price fields.
		assertEquals("[招商银行, EPS-Q4:, 1.25, 营收:, 88000]", texts(info.findViewById(R.id.viewPager)).toString());
		assertEquals(ForecastDetailActivity.class.getName(), forecast.getComponent().getClassName());
		assertEquals("600036", forecast.getStringExtra("StockCode"));
		Intent survey = openCard(info, R.id.btnSurvey);
		assertEquals("[招行调研, 状态:, 调研中, 人数:, 30]", texts(info.findViewById(R.id.viewPager)).toString());
		assertEquals(ReportInfoActivity.class.getName(), survey.getComponent().getClassName());
		// The survey card passes its survey through AppContext rather than as an intent extra, so
		// the check reads it from there.
		assertEquals("s1", AppContext.getCurrentCompanyReport().getString("id"));
	}

	@Test
	public void n3FollowAsksForLoginThenStoresTheFollow() throws Exception {
		MainActivity main = startMain();
		NewsInfoActivity info = openItem(main, 0);
		// Without a login, btnOther toasts and starts LoginActivity for a result instead of
		// following the item.
		click(info, R.id.btnOther);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf((Activity) info).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// After logging in, the favorite button stores a follow of news item 1 for user 1.
		login("13800000001");
		press(info, R.id.btnFavorite);
		waitToast("成功关注该资讯!");
		assertNotNull(server.follow("1", "news", "1"));
		// Following again still shows the success toast but leaves one record, so a repeated
		// follow is not stored twice.
		click(info, R.id.btnOther);
		waitToast("成功关注该资讯!");
		assertEquals(1, server.followed("1", "news").length());
	}

	@Test
	public void n4ShareShowsTitleSummaryAndLink() throws Exception {
		NewsInfoActivity info = openItem(startMain(), 1);
		press(info, R.id.btnShare);
		// The share dialog joins the item's title, its summary and a link carrying t=1 and the id
		// of the row at position 1.
		assertEquals("白酒板块午后走强\n龙头股涨幅居前\n" + StandInServer.website() + "/BTF/news/recommendWeixin.jsp?t=1&id=2",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void n5CommentsAreListedAndPostedAfterLogin() throws Exception {
		// Seeds one comment under room 1 with type zxdp, which the comments screen for item 1
		// lists.
		server.table("comments").put(new JSONObject("{roomId: '1', type: 'zxdp', userId: '2', gustName: '大钱', question: '利好',"
				+ " askTime: '2026-12-15 10:00:00', gustImg: '', adviserImg: ''}"));
		NewsInfoActivity info = openItem(startMain(), 0);
		press(info, R.id.btnComments);
		NewsCommentsActivity comments = startedBy(info, NewsCommentsActivity.class);
		ListView lst = list(comments, R.id.lstComments);
		waitFor(() -> items(lst) == 1);
		assertEquals("[大钱, 2026/12/15 10:00, 利好]\n", rowTexts(lst));
		// Before login the send button asks for a login and the input field is disabled.
		assertEquals("请先登录", ((TextView) comments.findViewById(R.id.btnSend)).getText().toString());
		assertFalse(comments.findViewById(R.id.edtComments).isEnabled());
		click(comments, R.id.btnSend);
		assertEquals("请登录后再进行评论", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(comments).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		login("13800000001");
		// Hands the screen LoginActivity's result under request code 103 with login=true. The
		// screen then switches its button to posting.
		shadowOf(comments).receiveResult(login, 103, new Intent().putExtra("login", true));
		assertEquals("发表评论", ((TextView) comments.findViewById(R.id.btnSend)).getText().toString());
		click(comments, R.id.btnSend);
		// An empty comment is refused with a toast before anything is sent.
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		type(comments, R.id.edtComments, "看好银行");
		click(comments, R.id.btnSend);
		// After a successful post the list reloads to two rows, with the current user's new
		// comment first.
		waitFor(() -> items(lst) == 2);
		assertTrue(rowTexts(lst).startsWith("[小钱, "));
		assertTrue(rowTexts(lst).contains("看好银行"));
		// The input field is cleared only after the post succeeds.
		assertEquals("", ((TextView) comments.findViewById(R.id.edtComments)).getText().toString());
	}

	@Test
	public void n6StarPageIsServedAndItsBridgeOpensTheAdviser() throws Exception {
		MainActivity main = startMain();
		Activity news = newsTab(main);
		// The carousel's second card opens the star adviser page.
		View star = carousel(news).getChildAt(1);
		assertEquals("明星理财师", ((TextView) star.findViewById(R.id.txtTitle)).getText().toString());
		star.findViewById(R.id.imgSuggest).performClick();
		StarsFinanActivity page = startedBy(main, StarsFinanActivity.class);
		assertEquals("明星理财师", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(StandInServer.website() + "/star/starFinanceList.jsp", url);

		// Pulls the first wst.startFunction('name','arg') call out of the served HTML. Group 1 is
		// the function name, made of word characters; group 2 is the argument up to the next
		// quote.
		Matcher call = Pattern.compile("wst\\.startFunction\\('(\\w+)','([^']+)'\\)").matcher(get(url));
		assertTrue(call.find());
		// The interface registered as "wst" is the activity itself, so calling startFunction
		// directly does what the page's script would do.
		Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("wst");
		((StarsFinanActivity) bridge).startFunction(call.group(1), call.group(2));
		Intent adviser = shadowOf(page).getNextStartedActivity();
		assertEquals(IAInfoActivity.class.getName(), adviser.getComponent().getClassName());
		assertEquals("3", adviser.getStringExtra("ForecasterId"));
		assertEquals("王顾问", adviser.getStringExtra("ForecasterName"));
	}

	private static Activity memberPanel(MainActivity main, String uid) {
		Activity member = tab(main, R.id.btnMemberCenter);
		// Logs in through the member tab's own form and waits for the member panel to become
		// visible.
		type(member, R.id.edtUid, uid);
		type(member, R.id.edtPassword, "123456");
		click(member, R.id.btnLogin);
		waitFor(() -> member.findViewById(R.id.layMember).getVisibility() == View.VISIBLE);
		return member;
	}

	@Test
	public void n7AdviserPublishesATypedItemAndSeesItInMyNews() throws Exception {
		MainActivity main = startMain();
		// Logs in as an adviser account, which has the my-news entry.
		Activity member = memberPanel(main, "13800000003");
		click(member, R.id.btnMYSubscribe);
		IAUserSetCommentsActivity mine = startedBy(main, IAUserSetCommentsActivity.class);
		assertEquals("我的资讯", ((TextView) mine.findViewById(R.id.txtTitle)).getText().toString());
		click(mine, R.id.btnIASend);
		EditIANewsActivity edit = startedBy(mine, EditIANewsActivity.class);
		// Each press of Send with one more field filled gives the next toast: the title is
		// missing, then the type, then the content. Pass 0 fills the title and pass 1 picks the
		// type.
		String[] toasts = { "请输入标题！", "请输入类型！", "请输入内容！" };
		for (int i = 0; i < 3; i++) {
			click(edit, R.id.btnOther);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			if (i == 0)
				type(edit, R.id.edtTitle, "年末行情展望");
			if (i == 1) {
				click(edit, R.id.edtNewsType);
				NewsTypePickerActivity picker = startedBy(edit, NewsTypePickerActivity.class);
				ListView types = list(picker, R.id.lstCertificate);
				// The type picker loads four types; row 3 is the fourth.
				waitFor(() -> items(types) == 4);
				assertEquals("[大盘]\n[心得]\n[行业]\n[个股]\n", rowTexts(types));
				clickRow(types, 3);
				// Picking a type finishes the picker and writes the chosen type back into the edit
				// field.
				assertTrue(picker.isFinishing());
				assertEquals("个股", ((TextView) edit.findViewById(R.id.edtNewsType)).getText().toString());
			}
		}
		type(edit, R.id.edtContext, "看好消费龙头");
		click(edit, R.id.btnOther);
		waitToast("成功发表资讯!");
		// A successful post finishes the edit screen, and the my-news list reloads with the new
		// item.
		assertTrue(edit.isFinishing());
		ListView lst = list(mine, R.id.lstExpComments);
		waitFor(() -> items(lst) == 1);
		assertTrue(rowTexts(lst).contains("看好消费龙头"));
		// The stored post is found by the author's gustId and keeps the chosen title and type.
		JSONObject post = server.find("posts", "gustId", "3");
		assertEquals("年末行情展望", post.getString("title"));
		assertEquals("个股", post.getString("newsType"));
	}

	@Test
	public void n8ActivityAreaListsItsItemsAndOpensTheirPages() throws Exception {
		// Built on its own, the area screen shows its two seeded items, and load-more reports the
		// last page.
		ListView two = list(Robolectric.buildActivity(AreaActivity.class).setup().get(), R.id.lstNews);
		waitFor(() -> items(two) == 2);
		loadMore(two).performClick();
		waitToast("已到最后一页");
		assertEquals(2, items(two));
		// i runs from 10 to 28, adding 19 copies of item 202 with ids 910 to 928 dated on days 10
		// to 28. That gives 21 area items: a first page of 20 and a second page of 1.
		for (int i = 10; i < 29; i++)
			server.table("news").put(new JSONObject(server.find("news", "id", "202").toString()).put("id", "9" + i).put("textId", "9" + i)
					.put("title", "往期活动" + i).put("createTime", "2026-11-" + i + " 09:00:00"));
		MainActivity main = startMain();
		click(memberPanel(main, "13800000001"), R.id.btnActivityArea);
		AreaActivity area = startedBy(main, AreaActivity.class);
		ListView lst = list(area, R.id.lstNews);
		waitFor(() -> items(lst) == 20);
		assertTrue(rowTexts(lst).startsWith("[春季理财节, 2026/12/14]"));
		View loadMore = loadMore(lst);
		loadMore.performClick();
		// Also waits for the footer to show again once the extra page has loaded.
		waitFor(() -> items(lst) == 21 && loadMore.getVisibility() == View.VISIBLE);
		// The copy dated day 10 is the oldest, so it ends the list.
		assertTrue(rowTexts(lst).endsWith("[往期活动10, 2026/11/10]\n"));
		clickRow(lst, 1);
		StarsFinanActivity page = startedBy(main, StarsFinanActivity.class);
		assertEquals("投资者教育讲座", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The page loads the area item's own HTML from the server.
		assertEquals(StandInServer.website() + "/area/202.html", url);
		assertTrue(get(url).contains("本周六下午在线讲解基金定投"));
		// A back key press here finishes the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void n9AttentionScreensShowTheirLists() throws Exception {
		// User 4 gets a portrait path, and the server serves the bytes of an existing image at
		// that path, so the picture can load.
		server.find("users", "userId", "4").put("portrait", "BTF/upload/user/4.png");
		server.files.put("/BTF/upload/user/4.png", server.files.get("/news/img/1.png"));
		login("13800000004");
		// User 4 posts an item of content type lcsgd through IAService directly; the attention
		// screen below is opened for that type.
		assertTrue(IAService.askNewsQuestion("", "4", "基金定投正当时", "lcsgd", "定投", "心得"));
		server.setFollow("1", "subscribe", "3", true);
		login("13800000001");
		// The contentType extra selects which kind of followed content the screen lists.
		Intent start = new Intent(app(), AttentionInfoActivity.class).putExtra("contentType", "lcsgd");
		AttentionInfoActivity attention = Robolectric.buildActivity(AttentionInfoActivity.class, start).setup().get();
		ListView rows = list(attention, R.id.attentionList);
		waitFor(() -> items(rows) == 1);
		ImageView portrait = (ImageView) adapter(rows).getView(0, null, rows).findViewById(R.id.imgPhoto);
		waitFor(() -> pictureLoaded(portrait));
		clickRow(rows, 0); // the tapped row itself, which names no user to open
		assertEquals(null, shadowOf(attention).getNextStartedActivity());
		assertEquals("[李顾问, 南方基金]\n", rowTexts(rows));
		loadMore(rows).performClick();
		waitToast("已到最后一页");
		assertEquals(1, items(rows));

		NewAttentionOrFansListActivity fans = Robolectric.buildActivity(NewAttentionOrFansListActivity.class).setup().get();
		assertEquals("关注", ((TextView) fans.findViewById(R.id.txtTitle)).getText().toString());
		android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) fans.findViewById(R.id.vfAttentionFinancialDetail);
		View experts = flipper.getChildAt(0).findViewById(R.id.layFinanInfo);
		waitFor(() -> texts(experts).contains("王顾问"));
		// The expert panel lists one followed expert followed by four add slots.
		assertEquals("[王顾问, 添加, 添加, 添加, 添加]", texts(experts).toString());
		((ViewGroup) experts).getChildAt(1).findViewById(R.id.imgExpert).performClick(); // 添加
		assertEquals(1, flipper.getDisplayedChild());
		assertNotNull(flipper.getChildAt(1).findViewById(R.id.rightlist));
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnPictures() throws Exception {
		// In each of the three adapters, row 1 has no picture: an empty imgurl, a removed imgurl
		// or an empty creatorImg. Rows 0 and 1 are passed to pictureStaysWithItsRow so that row
		// 0's picture is checked against a reused row 1.
		JSONArray news = UserService.getNewsList("0", "ALL", "CreateTime", 6, 1);
		news.getJSONObject(1).put("imgurl", "");
		pictureStaysWithItsRow(new NewsAdapter(app(), news, true), R.id.imgPhoto, 0, 1);
		JSONArray area = UserService.getNewsList("2", "ALL", "CreateTime", 20, 1);
		area.getJSONObject(1).remove("imgurl");
		pictureStaysWithItsRow(new PlatformAreaAdapter(app(), area, true), R.id.imgPhoto, 0, 1);
		pictureStaysWithItsRow(new NewsAttentionAdapter(app(), new JSONArray("[{creatorImg: 'news/img/1.png'}, {creatorImg: ''}]")), R.id.imgPhoto, 0, 1);
	}

	@Test
	public void newsTabWithoutTheServerShowsNoData() {
		// With the server stopped, the news list ends on its placeholder row tagged "nodata".
		server.stop();
		ListView lst = list(Robolectric.buildActivity(NewsActivity.class).setup().get(), R.id.lstNews);
		waitFor(() -> "nodata".equals(adapter(lst).getView(0, null, lst).getTag()));
	}

	@Test
	public void carouselButtonOpensItsTabAndEachTabSaysWhenNothingIsRelated() throws Exception {
		noRelatedData();
		MainActivity main = startMain();
		// The first carousel card's btnSurvey opens an item page with its survey tab already
		// shown.
		View card = carousel(newsTab(main)).getChildAt(0);
		card.findViewById(R.id.btnSurvey).performClick();
		NewsInfoActivity info = startedBy(main, NewsInfoActivity.class);
		waitFor(() -> info.findViewById(R.id.layRelations).getHeight() > 0);
		TextView nodata = (TextView) info.findViewById(R.id.txtRelationNodata);
		assertEquals("暂无相关调研", nodata.getText().toString());
		click(info, R.id.btnPredicts);
		assertEquals("暂无相关预测", nodata.getText().toString());
		// Pressing the open tab's button again collapses the related panel to zero height. Another
		// tab's button opens it again.
		click(info, R.id.btnPredicts);
		waitFor(() -> info.findViewById(R.id.layRelations).getHeight() == 0);
		click(info, R.id.btnFinanceSet);
		assertEquals("暂无相关组合", nodata.getText().toString());
		waitFor(() -> info.findViewById(R.id.layRelations).getHeight() > 0);
	}

	@Test
	public void followCommentAndPublishFailWithoutAValidSession() throws Exception {
		// Following without any login reports false.
		assertFalse(PortfolioService.doNewsAttention("1"));
		MainActivity main = startMain();
		NewsInfoActivity info = openItem(main, 0);
		login("13800000001");
		// Overwrites the stored loginKey, so the session the app holds no longer matches on the
		// server.
		server.find("users", "userId", "1").put("loginKey", "expired");
		press(info, R.id.btnFavorite);
		waitToast("暂时无法关注，请稍后再试!");
		press(info, R.id.btnComments);
		NewsCommentsActivity comments = startedBy(info, NewsCommentsActivity.class);
		type(comments, R.id.edtComments, "看好");
		click(comments, R.id.btnSend);
		waitToast("发表评论失败,请稍后再试！");
		// A failed post keeps the typed text and stores no comment.
		assertEquals("看好", ((TextView) comments.findViewById(R.id.edtComments)).getText().toString());
		assertEquals(0, server.table("comments").length());
		EditIANewsActivity edit = Robolectric.buildActivity(EditIANewsActivity.class).setup().get();
		type(edit, R.id.edtTitle, "标题");
		type(edit, R.id.edtNewsType, "大盘");
		type(edit, R.id.edtContext, "内容");
		click(edit, R.id.btnOther);
		waitToast("资讯发表失败，请稍后再试!");
		// A failed publish leaves the edit screen open so the input is not lost.
		assertFalse(edit.isFinishing());
	}
}
