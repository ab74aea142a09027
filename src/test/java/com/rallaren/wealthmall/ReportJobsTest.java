/*
 * Drives the survey and report screens: the status-filtered survey lists, follow and join actions,
 * file lists that need a login and a paid order, and downloading a file to open it in the PDF
 * viewer. Rows are found by their text among the ListView's laid-out children rather than by
 * position, and the helpers wait until a row with that text appears. Some list screens are reached
 * through the instances AppContext holds rather than through started intents. Server state such as
 * follows, orders, files and removed fields is set before the screen that reads it starts.
 */
package com.rallaren.wealthmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.rallaren.wealthmall.membercenter.BuyFunctionActivity;
import com.rallaren.wealthmall.report.CompanyListActivity;
import com.rallaren.wealthmall.report.CompanyReportsActivity;
import com.rallaren.wealthmall.report.ReportFileListActivity;
import com.rallaren.wealthmall.report.ReportInfoActivity;
import com.rallaren.wealthmall.report.ReportListActivity;
import com.rallaren.wealthmall.server.StandInServer;
import com.rallaren.wealthmall.util.AppContext;

/** The report jobs R1-R5 from the Reports tab, the member tab and the screens' own starts, then their rules. */
public class ReportJobsTest extends TestSupport {

	/** The shown row of a screen's list holding that text, or null. */
	private static View row(Activity activity, int list, String text) {
		// Only children currently laid out are scanned, so a row scrolled out of view reads as
		// null just like a missing one.
		ListView lst = activity.findViewById(list);
		for (int i = 0; i < lst.getChildCount(); i++) {
			if (texts(lst.getChildAt(i)).contains(text))
				return lst.getChildAt(i);
		}
		return null;
	}

	private static View waitRow(Activity activity, int list, String text) {
		waitFor(() -> row(activity, list, text) != null);
		// The row is looked up again after the wait, because the list may have rebuilt its child
		// views between the two calls.
		return row(activity, list, text);
	}

	private static void click(View row, int button) {
		// Clicks a button inside a row, then calls waitFor with a condition that is already true,
		// so one waitFor round follows the click before the caller reads any views.
		row.findViewById(button).performClick();
		waitFor(() -> true);
	}

	private static void tapRow(Activity activity, int list, String text) {
		ListView lst = activity.findViewById(list);
		View row = waitRow(activity, list, text);
		// performItemClick with the row's adapter position fires the list's OnItemClickListener as
		// a real tap would; the id argument is 0.
		lst.performItemClick(row, lst.getPositionForView(row), 0);
	}

	private static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The placeholder text a logged-in user sees in the file list before having a paid order (see
	 * r3).
	 */
	private static final String NO_RIGHT = "对不起，您没有查看报告内容的权限，请点击此处购买";

	private void paidOrder(boolean paid) throws Exception {
		// Order "9" for user "1" holds module "11" copied from the server's modules table;
		// starting it unpaid lets r3 flip "paid" later to change what the file list shows.
		server.table("orders").put(new JSONObject().put("orderId", "9").put("userId", "1")
				.put("modules", new JSONArray().put(server.find("modules", "moduleId", "11"))).put("buyTime", "1").put("createTime", StandInServer.now()).put("paid", paid));
	}

	@Test
	public void r1ReportsTabListsFiltersAndPages() throws Exception {
		// User "1" joined survey 102 before start, so after logging in, the my-surveys list shows
		// that survey and not the others.
		server.setFollow("1", "join", "102", true);
		MainActivity main = startMain();
		ReportActivity reports = (ReportActivity) tab(main, R.id.btnReport);
		// The list under the tab is taken from AppContext's held instance rather than through the
		// tab.
		CompanyReportsActivity all = AppContext.getAllCReportListActivity();
		View maotai = waitRow(all, R.id.lstReports, "贵州茅台渠道…");
		assertEquals("众筹中", label(maotai, R.id.txtStatus));
		assertTrue(texts(maotai).containsAll(java.util.Arrays.asList("调研启动要求达到50人", "已有12人参与", "关注：8", "参与：12")));
		assertNotNull(row(all, R.id.lstReports, "招商银行零售…"));
		// The default filter lists only surveys in the crowdfunding status, so a survey in another
		// status is absent.
		assertNull(row(all, R.id.lstReports, "万科销售回款…"));

		click(maotai, R.id.btnInfo);
		View open = row(all, R.id.lstReports, "贵州茅台渠道…");
		// btnInfo toggles the row: once opened it shows the content block and the button reads
		// "隐藏详情".
		assertEquals("隐藏详情", label(open, R.id.btnInfo));
		assertEquals("走访经销商，了解批价与库存。", label(open, R.id.txtContent).trim());
		assertTrue(open.findViewById(R.id.layContent).isShown());

		all.findViewById(R.id.btnReportFilter).performClick();
		// The filter button hides itself and reveals the status buttons; the report-period choice
		// is not offered on this list.
		waitFor(() -> all.findViewById(R.id.btnDiaoyan).isShown() && !all.findViewById(R.id.btnReportFilter).isShown());
		assertFalse(all.findViewById(R.id.btnBaogaoqi).isShown());
		all.findViewById(R.id.btnDiaoyan).performClick();
		waitFor(() -> row(all, R.id.lstReports, "贵州茅台渠道…") == null);
		assertEquals("调研中", label(waitRow(all, R.id.lstReports, "万科销售回款…"), R.id.txtStatus));

		touch(reports.findViewById(R.id.btnReports));
		CompanyReportsActivity period = page(reports, "Reports");
		// The report-period page has no filter button and shows only surveys in that status.
		assertEquals(View.GONE, period.findViewById(R.id.btnReportFilter).getVisibility());
		assertEquals("报告期", label(waitRow(period, R.id.lstReports, "贵州茅台年报…"), R.id.txtStatus));
		assertNull(row(period, R.id.lstReports, "万科销售回款…"));

		// logged out, following asks for login
		touch(reports.findViewById(R.id.btnCompanyReports));
		click(waitRow(all, R.id.lstReports, "万科销售回款…"), R.id.btnFav);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Following while logged out toasts and starts LoginActivity from MainActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());

		// my surveys ask for login; after it they list what I joined
		touch(reports.findViewById(R.id.btnMyReports));
		CompanyReportsActivity mine = AppContext.getMyReportListActivity();
		// The placeholder row starts login; logging in on that screen reloads the held my-surveys
		// list.
		tapRow(mine, R.id.lstReports, "请先登录，点击此处登录");
		LoginActivity login = startedBy(main, LoginActivity.class);
		((TextView) login.findViewById(R.id.edtUid)).setText("13800000001");
		((TextView) login.findViewById(R.id.edtPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("众筹中", label(waitRow(mine, R.id.lstReports, "招商银行零售…"), R.id.txtStatus));
		assertNull(row(mine, R.id.lstReports, "贵州茅台渠道…"));
	}

	@Test
	public void r1FollowAndJoinShowOnTheLists() throws Exception {
		login("13800000001");
		MainActivity main = startMain();
		ReportActivity reports = (ReportActivity) tab(main, R.id.btnReport);
		CompanyReportsActivity all = AppContext.getAllCReportListActivity();
		// a tap on another row while the follow runs starts nothing
		waitRow(all, R.id.lstReports, "贵州茅台渠道…").findViewById(R.id.btnFav).performClick();
		row(all, R.id.lstReports, "招商银行零售…").findViewById(R.id.btnSupport).performClick();
		waitToast("关注成功");
		// After a follow, the button reads "已关注" and is disabled, and the attention count goes up
		// by one, from 8 to 9.
		waitFor(() -> label(row(all, R.id.lstReports, "贵州茅台渠道…"), R.id.btnFav).equals("已关注"));
		View maotai = row(all, R.id.lstReports, "贵州茅台渠道…");
		assertFalse(maotai.findViewById(R.id.btnFav).isEnabled());
		assertEquals("关注：9", label(maotai, R.id.txtAttentionCount));

		click(maotai, R.id.btnSupport);
		waitToast("参与成功");
		waitFor(() -> label(row(all, R.id.lstReports, "贵州茅台渠道…"), R.id.btnSupport).equals("已参与"));
		// Joining raises the count from 12 to 13 and relabels the button; the other row's follow
		// button keeps its default label.
		assertEquals("参与：13", label(row(all, R.id.lstReports, "贵州茅台渠道…"), R.id.txtSupportCount));
		assertEquals("关　注", label(row(all, R.id.lstReports, "招商银行零售…"), R.id.btnFav));

		touch(reports.findViewById(R.id.btnMyReports));
		View mine = waitRow(AppContext.getMyReportListActivity(), R.id.lstReports, "贵州茅台渠道…");
		assertTrue(mine.findViewById(R.id.btnOpen).isShown());
		// In the my-surveys list, a joined survey offers open but no follow button.
		assertFalse(mine.findViewById(R.id.btnFav).isShown());
		assertNull(row(AppContext.getMyReportListActivity(), R.id.lstReports, "招商银行零售…"));

		// the answer comes after the user went to another tab
		touch(reports.findViewById(R.id.btnCompanyReports));
		row(all, R.id.lstReports, "招商银行零售…").findViewById(R.id.btnFav).performClick();
		tab(main, R.id.btnMemberCenter);
		waitToast("关注成功");
	}

	@Test
	public void r2FollowedSurveysFromTheMemberTabAndUnfollow() throws Exception {
		// Two surveys are followed by user "1"; the default filter later shows only the one in the
		// crowdfunding status.
		server.setFollow("1", "survey", "101", true);
		server.setFollow("1", "survey", "103", true);
		login("13800000001");
		MainActivity main = startMain();
		tab(main, R.id.btnMemberCenter).findViewById(R.id.btnFavReport).performClick();
		CompanyReportsActivity fav = startedBy(main, CompanyReportsActivity.class);
		assertEquals("已关注的调研报告", ((TextView) fav.findViewById(R.id.txtTitle)).getText().toString());
		View maotai = waitRow(fav, R.id.lstReports, "贵州茅台渠道…");
		assertEquals("查　　看", label(maotai, R.id.btnOpen));
		assertNull(row(fav, R.id.lstReports, "万科销售回款…"));

		// the Reports tab was never opened: only this list reloads
		click(maotai, R.id.btnCancelFav);
		waitToast("成功取消关注");
		waitRow(fav, R.id.lstReports, "暂无数据");
		assertNull(server.follow("1", "survey", "101"));
		// Unfollowing deletes the follow record and lowers the survey's attentions from 8 to 7,
		// and the list shows its no-data row.
		assertEquals(7, server.find("surveys", "id", "101").getInt("attentions"));

		fav.findViewById(R.id.btnDiaoyan).performClick();
		assertEquals("调研中", label(waitRow(fav, R.id.lstReports, "万科销售回款…"), R.id.txtStatus));

		// the first load asks with the filter's status key
		StringBuffer asked = new StringBuffer();
		// The handler records the "status" parameter and answers with an empty list, so rebuilding
		// the screen from its own intent shows which key its first load sends.
		server.on("SurveyMasterService", "getFavReports", c -> {
			asked.append(c.param("status"));
			return new JSONArray();
		});
		Robolectric.buildActivity(CompanyReportsActivity.class, fav.getIntent()).setup();
		waitFor(() -> asked.length() > 0);
		assertEquals("crowdfund", asked.toString());
	}

	@Test
	public void r3SurveyFilesNeedLoginAndAPaidOrderThenDownloadAndOpen() throws Exception {
		MainActivity main = startMain();
		ReportActivity reports = (ReportActivity) tab(main, R.id.btnReport);
		touch(reports.findViewById(R.id.btnReports));
		click(waitRow(page(reports, "Reports"), R.id.lstReports, "贵州茅台年报…"), R.id.btnOpen);
		ReportFileListActivity files = startedBy(main, ReportFileListActivity.class);
		assertEquals("报告列表", ((TextView) files.findViewById(R.id.txtTitle)).getText().toString());
		ShadowActivity shadow = shadowOf(files);

		// Logged out, the file list holds a login row that starts LoginActivity for a result.
		tapRow(files, R.id.lstFiles, "对不起，您没有查看报告内容的权限， 点击此处登录");
		ShadowActivity.IntentForResult toLogin = shadow.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		login("13800000001");
		paidOrder(false);
		// Result code 103 with "login" set reloads the list; an unpaid order gives the buy row
		// instead of files.
		shadow.receiveResult(toLogin.intent, 103, new Intent().putExtra("login", true));
		tapRow(files, R.id.lstFiles, NO_RIGHT);
		ShadowActivity.IntentForResult toBuy = shadow.getNextStartedActivityForResult();
		assertEquals(BuyFunctionActivity.class.getName(), toBuy.intent.getComponent().getClassName());

		server.find("orders", "orderId", "9").put("paid", true);
		// Once the order is paid, result 102 with "bought" set reloads and shows the files.
		shadow.receiveResult(toBuy.intent, 102, new Intent().putExtra("bought", true));
		View file = waitRow(files, R.id.lstFiles, "贵州茅台年报解读报告");
		assertEquals("王顾问", label(file, R.id.txtCreator));
		assertEquals("下载", label(file, R.id.btnOpen));
		click(file, R.id.btnOpen);
		waitToast("报告下载完成");
		File local = new File(AppContext.getReportPath() + "104.pdf");
		// The download is saved under AppContext.getReportPath() as the survey id plus ".pdf", and
		// its content is checked by the PDF header.
		assertTrue(new String(Files.readAllBytes(local.toPath()), "UTF-8").startsWith("%PDF-1.4"));
		Intent viewer = shadow.getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(local.getPath(), viewer.getData().getPath());
		// The viewer gets the local file's path as its data, and the button turns from "下载" to
		// "打开" once the copy exists.
		waitFor(() -> label(row(files, R.id.lstFiles, "贵州茅台年报解读报告"), R.id.btnOpen).equals("打开"));
		MuPDFActivity pdf = Robolectric.buildActivity(MuPDFActivity.class, viewer).setup().get();
		assertTrue(texts(pdf).contains(local.getPath()));

		// opening again reads the local copy: the server's file is gone
		server.files.remove("/reports/104.pdf");
		click(row(files, R.id.lstFiles, "贵州茅台年报解读报告"), R.id.btnOpen);
		assertEquals(local.getPath(), shadow.getNextStartedActivity().getData().getPath());
		assertTrue(local.exists());
	}

	@Test
	public void r4SurveyDetailShowsItsDetailsOnly() throws Exception {
		// ReportInfoActivity reads the current report from AppContext, so it is set before the
		// activity is built without an intent.
		AppContext.setCurrentCompanyReport(server.find("surveys", "id", "104"));
		ReportInfoActivity info = Robolectric.buildActivity(ReportInfoActivity.class).setup().get();
		assertEquals("报告详情", ((TextView) info.findViewById(R.id.txtTitle)).getText().toString());
		View survey = waitRow(info, R.id.lstReports, "贵州茅台年报…");
		assertTrue(texts(survey).containsAll(java.util.Arrays.asList("报告期", "已有26人参与")));
		assertEquals("年报要点与下一年展望。", label(survey, R.id.txtContent).trim());
		// The detail row shows the content only; every action button is hidden.
		for (int button : new int[] { R.id.btnFav, R.id.btnSupport, R.id.btnOpen, R.id.btnCancelFav, R.id.btnInfo })
			assertFalse(survey.findViewById(button).isShown());
	}

	@Test
	public void r5CompanyListOpensACompanysFilesAndReportListOpens() throws Exception {
		login("13800000001");
		paidOrder(true);
		// A missing description and creator are removed on purpose, to check that the rows still
		// appear without those fields.
		server.find("companies", "id", "3").remove("description");
		server.find("reportfiles", "id", "f101").remove("creator");
		MainActivity main = startMain();
		CompanyListActivity companies = Robolectric.buildActivity(CompanyListActivity.class).setup().get();
		assertNotNull(waitRow(companies, R.id.lstCompany, "招商银行"));
		View maotai = row(companies, R.id.lstCompany, "贵州茅台");
		assertTrue(texts(maotai).containsAll(java.util.Arrays.asList("600519", "高端白酒龙头企业")));
		click(row(companies, R.id.lstCompany, "000002"), R.id.btnReports);
		// Each company's reports button passes that company's id as the "Id" extra.
		assertEquals("3", shadowOf((Activity) main).getNextStartedActivity().getStringExtra("Id"));
		click(maotai, R.id.btnReports);
		ReportFileListActivity files = startedBy(main, ReportFileListActivity.class);
		waitRow(files, R.id.lstFiles, "贵州茅台渠道调研报告");
		assertNotNull(row(files, R.id.lstFiles, "贵州茅台年报解读报告"));
		// The file list holds only the chosen company's files.
		assertNull(row(files, R.id.lstFiles, "招商银行零售业务调研报告"));

		ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class).setup().get();
		// ReportListActivity's list starts with a single row.
		assertEquals(1, ((ListView) list.findViewById(R.id.lstReports)).getAdapter().getCount());
	}

	@Test
	public void filesOfASurveyOutsideItsReportPeriodAreNotAsked() throws Exception {
		server.setFollow("1", "join", "101", true);
		login("13800000001");
		paidOrder(true);
		MainActivity main = startMain();
		ReportActivity reports = (ReportActivity) tab(main, R.id.btnReport);
		touch(reports.findViewById(R.id.btnMyReports));
		CompanyReportsActivity mine = AppContext.getMyReportListActivity();
		click(waitRow(mine, R.id.lstReports, "贵州茅台渠道…"), R.id.btnOpen);
		ReportFileListActivity files = startedBy(main, ReportFileListActivity.class);
		// The file list receives the survey's status as the ReportStatus extra; outside the report
		// period no files are fetched and only the no-data row shows.
		assertEquals("众筹中", files.getIntent().getStringExtra("ReportStatus"));
		waitRow(files, R.id.lstFiles, "暂无数据");

		// a filter with nothing in it empties the list, and the rows come back
		mine.findViewById(R.id.btnBaogaoqi).performClick();
		// A filter with no matching surveys empties the list to its no-data row, and choosing the
		// crowdfunding filter brings the row back.
		waitRow(mine, R.id.lstReports, "暂无数据");
		assertNull(row(mine, R.id.lstReports, "贵州茅台渠道…"));
		mine.findViewById(R.id.btnZhongchou).performClick();
		waitRow(mine, R.id.lstReports, "贵州茅台渠道…");
	}

	@Test
	public void aFileMissingOnTheServerIsNotOpened() throws Exception {
		login("13800000001");
		paidOrder(true);
		server.files.remove("/reports/104.pdf");
		startMain();
		// The file list is built directly with the ReportFileType, ReportStatus and Id extras.
		ReportFileListActivity files = Robolectric.buildActivity(ReportFileListActivity.class, new Intent()
				.putExtra("ReportFileType", 1).putExtra("ReportStatus", "报告期").putExtra("Id", "104")).setup().get();
		click(waitRow(files, R.id.lstFiles, "贵州茅台年报解读报告"), R.id.btnOpen);
		waitToast("报告文件仍在上传，请稍后再试！");
		assertNull(shadowOf(files).getNextStartedActivity());
		// A file missing on the server toasts, starts no viewer and leaves the button at "下载".
		assertEquals("下载", label(row(files, R.id.lstFiles, "贵州茅台年报解读报告"), R.id.btnOpen));
	}
}
