/*
 * Drives the member-centre screens end to end under Robolectric: each test starts the main
 * activity or builds a screen directly, types into fields, clicks buttons, answers image pickers
 * with a bitmap, and then checks the latest toast, the member tab's views and the rows written to
 * the server's tables. Small private helpers wrap the repeated steps: logging in on the member
 * tab, picking a list row by its text, and reading the next started intent. Tests share state only
 * through the inherited server field and AppContext. Many checks depend on call order, because the
 * started-activity queue is used up as it is read.
 */
package com.rallaren.wealthmall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.rallaren.wealthmall.adapter.ExpertAdapter;
import com.rallaren.wealthmall.adapter.ExpertCommentsAdapter;
import com.rallaren.wealthmall.adapter.ExpertDetailAdapter;
import com.rallaren.wealthmall.adapter.PlatformAreaAdapter;
import com.rallaren.wealthmall.adapter.RightAdapter;
import com.rallaren.wealthmall.forecast.IAInfoActivity;
import com.rallaren.wealthmall.ia.CreateScheduleActivity;
import com.rallaren.wealthmall.membercenter.AddressPickerActivity;
import com.rallaren.wealthmall.membercenter.BuyFunctionActivity;
import com.rallaren.wealthmall.membercenter.CardPromotionActivity;
import com.rallaren.wealthmall.membercenter.CertificatePickerActivity;
import com.rallaren.wealthmall.membercenter.ChangePasswordActivity;
import com.rallaren.wealthmall.membercenter.EditInfoActivity;
import com.rallaren.wealthmall.membercenter.ExpertListActivity1230;
import com.rallaren.wealthmall.membercenter.ExpertSetCommentsActivity;
import com.rallaren.wealthmall.membercenter.FinancialCategoryActivity;
import com.rallaren.wealthmall.membercenter.IARequestActivity;
import com.rallaren.wealthmall.membercenter.IAUserListActivity;
import com.rallaren.wealthmall.membercenter.PresonInfoActivity;
import com.rallaren.wealthmall.membercenter.RegisteActivity;
import com.rallaren.wealthmall.membercenter.SettingActivity;
import com.rallaren.wealthmall.server.MemberApi;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.webservice.UserService;

/** The member-centre jobs M1-M10 from the member and IA Online tabs (or a screen's own start), then their rules. */
public class MemberJobsTest extends TestSupport {

	/**
	 * Clicks a view inside the most recently shown dialog, such as the register or portrait choice
	 * dialogs; it throws if no dialog is showing or the id is absent from it.
	 */
	private static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Whether a row of the list's own adapter shows that text. */
	private static boolean has(ListView list, String text) {
		// Matches whole cells: rows gives each row as a list of strings, and List.contains
		// compares by equality, so the text must equal a full cell rather than part of one.
		return rows(list).stream().anyMatch(row -> row.contains(text));
	}

	private static void waitRow(ListView list, String text) {
		waitFor(() -> has(list, text));
	}

	/**
	 * Waits for the row first so that lists filled in the background are ready, then clicks the
	 * first row with a matching cell; if the rows change between the two reads, nothing is
	 * clicked.
	 */
	private static void pick(ListView list, String text) {
		waitRow(list, text);
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				clickRow(list, i);
				return;
			}
		}
	}

	/** A picked or cropped image as the picker hands it back. */
	private static Intent image() {
		// An 8x8 ARGB bitmap under the "data" extra, the shape of a camera or crop thumbnail
		// result; its pixels are never checked, only that an upload or selection followed.
		return new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Logs in on the member tab with a seeded account, all of which use the password 123456;
	 * waiting for layMember keeps later clicks from landing on the login layout.
	 */
	private static Activity memberTab(MainActivity main, String uid) {
		Activity member = tab(main, R.id.btnMemberCenter);
		type(member, R.id.edtUid, uid);
		type(member, R.id.edtPassword, "123456");
		click(member, R.id.btnLogin);
		waitFor(() -> shown(member, R.id.layMember));
		return member;
	}

	/**
	 * Takes the next intent started anywhere in the application, asserts its target class and
	 * returns one string extra; two calls read two different intents, and an empty queue makes it
	 * throw.
	 */
	private static String opened(Class<?> type, String extra) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(extra);
	}

	@Test
	public void m1RegisterByPhoneAsAdviserWithPickersLogsIn() throws Exception {
		MainActivity main = startMain();
		Activity member = tab(main, R.id.btnMemberCenter);
		click(member, R.id.btnRegiste);
		dialogButton(R.id.btnThroughMobile);
		RegisteActivity reg = startedBy(main, RegisteActivity.class);
		type(reg, R.id.edtPhone, "13900000009");
		// The code has to be sent before submitting, because the test later reads the same code
		// back from the server for this phone number.
		touch(reg.findViewById(R.id.btnSendCheckCode));
		waitToast("验证码已发出!");
		// Choosing the adviser role reveals the certification section, so the fields typed below
		// exist only after this touch.
		touch(reg.findViewById(R.id.btnIA));
		assertTrue(shown(reg, R.id.layCertFIN));
		// Submitting with the company empty stops at that field; the check runs before any
		// request, so the latest toast can be read at once.
		click(reg, R.id.btnOther);
		assertEquals("请输入您目前的工作单位", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edtCompany, "华夏证券");
		click(reg, R.id.btnCretType);
		// Each picker is a new activity, and startedBy reads them in order, so the clicks and
		// picks must alternate as written; the second picker sets the position shown on
		// btnQuarters.
		pick(list(startedBy(main, CertificatePickerActivity.class), R.id.lstCertificate), "证券投资咨询");
		click(reg, R.id.btnQuarters);
		pick(list(startedBy(main, CertificatePickerActivity.class), R.id.lstCertificate), "投资顾问");
		click(reg, R.id.btnFinAddress);
		AddressPickerActivity address = startedBy(main, AddressPickerActivity.class);
		// Address is chosen in two levels, and the screen joins them as province and city with a
		// comma, as the assertion below shows.
		pick(list(address, R.id.lstAddress), "广东");
		pick(list(address, R.id.lstAddressChild), "深圳");
		assertEquals("投资顾问", text(reg, R.id.btnQuarters));
		assertEquals("广东,深圳", text(reg, R.id.btnFinAddress));
		type(reg, R.id.edtFinCertNum, "A123");
		type(reg, R.id.btnFinArea, "消费");
		type(reg, R.id.edtFinWorkResume, "十年研究");
		click(reg, R.id.btnUploadIAQualification);
		// The upload button starts an image chooser; handing its own intent back with RESULT_OK
		// and a bitmap marks the qualification file as chosen.
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK, image());
		type(reg, R.id.edtNickName, "赵顾问");
		type(reg, R.id.edtPwd, "abcdef");
		type(reg, R.id.edtConfirm, "abcdef");
		type(reg, R.id.edtCheckcode, MemberApi.sentCode(server, "13900000009"));
		click(reg, R.id.btnOther);
		// A successful registration finishes the screen and logs the user in, so the member tab
		// shows the member layout with no second login.
		waitFor(reg::isFinishing);
		assertEquals("欢迎加入数钱，我们将在一天之内对上传的理财师认证资料进行审核!", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(member, R.id.layMember));
		assertEquals("赵顾问", text(member, R.id.txtName));
		assertEquals("投资顾问", text(member, R.id.txtRole));
		// Adviser registration also stores one certification request in WAIT status, and its "qca"
		// path is the key of the uploaded file once a leading slash is added.
		JSONObject request = server.table("certrequests").getJSONObject(0);
		assertEquals("证券投资咨询 投资顾问 广东,深圳 WAIT", request.getString("certType") + " " + request.getString("position") + " "
				+ request.getString("address") + " " + request.getString("status"));
		assertTrue(server.files.containsKey("/" + request.getString("qca")));
	}

	@Test
	public void m1RegisterByEmailFromTheLoginScreenBeforeTheMemberTab() throws Exception {
		MainActivity main = startMain();
		// A null view is passed because the method only needs to start the login screen.
		main.showUserLogin(null);
		LoginActivity login = startedBy(main, LoginActivity.class);
		click(login, R.id.btnRegiste);
		dialogButton(R.id.btnThroughEmail);
		// The request intent is kept so the registration result can later be delivered back to the
		// login screen, as the framework would do.
		Intent request = shadowOf(login).getNextStartedActivity();
		// Built from that intent so the screen receives the email register type rather than the
		// phone one.
		RegisteActivity reg = Robolectric.buildActivity(RegisteActivity.class, request).setup().get();
		assertFalse(shown(reg, R.id.edtPhone) || shown(reg, R.id.edtCheckcode) || shown(reg, R.id.btnSendCheckCode));
		// An adviser file is picked and the role is then switched back to ordinary user; the empty
		// certrequests table at the end shows that the final role choice decides.
		touch(reg.findViewById(R.id.btnIA));
		click(reg, R.id.btnUploadIAQualification);
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK, image());
		touch(reg.findViewById(R.id.btnUser));
		type(reg, R.id.edtNickName, "新钱");
		type(reg, R.id.edtPwd, "abcdef");
		type(reg, R.id.edtConfirm, "abcdef");
		click(reg, R.id.btnOther);
		// With no email the server refuses, and the toast shows an empty reason between its fixed
		// prefix and suffix.
		waitToast("注册失败:，请检查后再提交!");
		type(reg, R.id.edtEmail, "new@example.com");
		click(reg, R.id.btnOther);
		waitFor(reg::isFinishing);
		assertEquals("欢迎加入数钱!", ShadowToast.getTextOfLatestToast());
		assertEquals(104, shadowOf(reg).getResultCode());
		// Registration ends with result 104; the login screen reacts by finishing with 103, and
		// afterwards the member tab is already logged in.
		shadowOf(login).receiveResult(request, 104, shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(103, shadowOf(login).getResultCode());
		Activity member = tab(main, R.id.btnMemberCenter);
		assertTrue(shown(member, R.id.layMember));
		assertEquals("新钱", text(member, R.id.txtName));
		assertEquals("普通用户", text(member, R.id.txtRole));
		assertEquals(0, server.table("certrequests").length());
	}

	@Test
	public void registrationRefusesEmptyFieldsWrongCodesAndTakenAccounts() throws Exception {
		startMain();
		// Built with no intent, so the default phone registration applies.
		RegisteActivity reg = Robolectric.buildActivity(RegisteActivity.class).setup().get();
		click(reg, R.id.btnOther);
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edtPhone, "13800000001");
		click(reg, R.id.btnOther);
		assertEquals("请输入您的姓名或昵称！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edtNickName, "小钱");
		type(reg, R.id.edtPwd, "abcdef");
		type(reg, R.id.edtConfirm, "abcdeg");
		click(reg, R.id.btnOther);
		assertEquals("两次输入密码不一致！", ShadowToast.getTextOfLatestToast());
		touch(reg.findViewById(R.id.btnSendCheckCode));
		waitToast("验证码已发出!");
		String code = MemberApi.sentCode(server, "13800000001");
		// The wrong code is any six digits other than the sent one: 111111 if the sent code is
		// 000000, otherwise 000000. The third case reuses a valid code with a phone number it was
		// not sent to.
		String[][] cases = { { "13800000001", "000000".equals(code) ? "111111" : "000000", "验证码错误" },
				{ "13800000001", code, "该手机号已注册" }, { "13900000001", code, "非法链接" } };
		// Phone, passwords and code are re-entered on every pass, so the cases differ only in
		// phone and code.
		for (String[] c : cases) {
			type(reg, R.id.edtPhone, c[0]);
			type(reg, R.id.edtPwd, "abcdef");
			type(reg, R.id.edtConfirm, "abcdef");
			type(reg, R.id.edtCheckcode, c[1]);
			click(reg, R.id.btnOther);
			waitToast("注册失败:" + c[2] + "，请检查后再提交!");
		}
		// No case added an account: the table still holds the four seeded users.
		assertEquals(4, server.table("users").length());
	}

	@Test
	public void m2ChangePasswordChecksTheOldOne() {
		MainActivity main = startMain();
		click(memberTab(main, "13800000001"), R.id.btnChangePassword);
		ChangePasswordActivity change = startedBy(main, ChangePasswordActivity.class);
		type(change, R.id.edtOldPwd, "123456");
		type(change, R.id.edtNewPwd, "123456");
		type(change, R.id.edtConfirm, "123456");
		click(change, R.id.btnOther);
		// Equal old and new passwords are refused before any request, so the toast is checked at
		// once.
		assertEquals("新旧密码不能一致！！", ShadowToast.getTextOfLatestToast());
		type(change, R.id.edtOldPwd, "wrong");
		type(change, R.id.edtNewPwd, "654321");
		type(change, R.id.edtConfirm, "654321");
		click(change, R.id.btnOther);
		// A wrong old password is refused by the server, which also clears the old-password field.
		waitToast("旧密码有误，请检查后再试!");
		assertEquals("", text(change, R.id.edtOldPwd));
		// Only the old password is retyped; the new and confirm fields keep 654321.
		type(change, R.id.edtOldPwd, "123456");
		click(change, R.id.btnOther);
		waitFor(change::isFinishing);
		assertEquals("成功修改密码,请谨记新密码!", ShadowToast.getTextOfLatestToast());
		// The change is checked directly through UserService: the old password now fails and the
		// new one logs in.
		assertEquals("用户名或密码错误", UserService.userLogin("13800000001", "123456"));
		assertEquals("success", UserService.userLogin("13800000001", "654321"));
	}

	@Test
	public void m3EditInfoShowsTheNewNickname() throws Exception {
		MainActivity main = startMain();
		Activity member = memberTab(main, "13800000001");
		click(member, R.id.btnEditInfo);
		EditInfoActivity edit = startedBy(main, EditInfoActivity.class);
		// The edit screen is prefilled from the logged-in user, and an empty nickname is refused
		// before saving.
		assertEquals("小钱", text(edit, R.id.edtNickName));
		assertEquals("13800000001", text(edit, R.id.edtPhoneNo));
		type(edit, R.id.edtNickName, "");
		click(edit, R.id.btnOther);
		assertEquals("请输入用户昵称！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edtNickName, "钱多多");
		type(edit, R.id.edtEmail, "more@example.com");
		click(edit, R.id.btnOther);
		waitFor(edit::isFinishing);
		assertEquals("成功保存数据!", ShadowToast.getTextOfLatestToast());
		// After saving, the member tab shows the new name without logging in again, and the email
		// is stored on user 1.
		assertEquals("钱多多", text(member, R.id.txtName));
		assertEquals("more@example.com", server.find("users", "userId", "1").getString("email"));
	}

	@Test
	public void m4PortraitIsUploadedShownAndKeptByLaterEdits() throws Exception {
		MainActivity main = startMain();
		MemberCenterActivity member = (MemberCenterActivity) memberTab(main, "13800000001");
		click(member, R.id.imgPortrait);
		dialogButton(R.id.btnFromGallery);
		// Choosing the gallery leads to the crop action, whose result is delivered below.
		assertEquals("com.android.camera.action.CROP", shadowOf(app()).getNextStartedActivity().getAction());
		// Delivered straight to onActivityResult with request code 2, the code this screen treats
		// as the crop result.
		member.onActivityResult(2, Activity.RESULT_OK, image());
		waitToast("成功上传头像!");
		String portrait = AppContext.getCurrentUserPortrait();
		// The stored path starts with upload/portrait/ and the user id, here 1.
		assertTrue(portrait, portrait.startsWith("upload/portrait/1-"));
		// Fetching the portrait through the site address and comparing its bytes shows that the
		// stored path is also served.
		try (InputStream in = new URL(AppContext.getWebSiteBaseAddress() + "/" + portrait).openStream()) {
			assertArrayEquals(server.files.get("/" + portrait), in.readAllBytes());
		}
		click(member, R.id.btnEditInfo);
		EditInfoActivity edit = startedBy(main, EditInfoActivity.class);
		// Saving the edit form unchanged must not blank the portrait stored on the user.
		click(edit, R.id.btnOther);
		waitFor(edit::isFinishing);
		assertEquals(portrait, server.find("users", "userId", "1").getString("portrait"));
		assertEquals("success", UserService.userLogin("13800000001", "123456"));
		// After a fresh login the portrait view's tag holds the path, which is how the test sees
		// which image was bound.
		member.doLoginComplete();
		assertEquals(portrait, member.findViewById(R.id.imgPortrait).getTag());
	}

	@Test
	public void m5AdviserCertificationRequestIsStoredAndShown() throws Exception {
		MainActivity main = startMain();
		Activity member = memberTab(main, "13800000001");
		assertTrue(shown(member, R.id.btnIARequest));
		click(member, R.id.btnIARequest);
		IARequestActivity req = startedBy(main, IARequestActivity.class);
		// The screen opens on the financial certificate section, and the first field it requires
		// is the real name.
		assertTrue(shown(req, R.id.certFINScroll));
		click(req, R.id.btnOther);
		assertEquals("请输入真实姓名！", ShadowToast.getTextOfLatestToast());
		touch(req.findViewById(R.id.btnCertIA));
		// Only one section is shown at a time.
		assertTrue(shown(req, R.id.certRoleScroll) && !shown(req, R.id.certFINScroll));
		touch(req.findViewById(R.id.btnCertFIN));
		type(req, R.id.edtFinName, "钱小");
		type(req, R.id.edtCompany, "华夏证券");
		// The picker results are set directly; the second certificate call sets the position that
		// is later stored.
		req.setCertificateData("2", "基金从业", "0");
		req.setCertificateData("21", "基金经理", "2");
		req.setAddressData("上海", "上海市");
		type(req, R.id.edtFinCertNum, "F99");
		type(req, R.id.btnFinArea, "基金");
		type(req, R.id.edtFinWorkResume, "五年");
		click(req, R.id.btnOther);
		// Without an identity file the request is refused.
		assertEquals("请选择身份证明文件！", ShadowToast.getTextOfLatestToast());
		touch(req.findViewById(R.id.btnCertIA));
		// In the IA section both the id and the qualification uploads are answered; back in the
		// financial section, its own button shows the file as chosen, so the selection is shared.
		for (int button : new int[] { R.id.btnUploadId, R.id.btnUploadIAQualification1 }) {
			click(req, button);
			shadowOf(req).receiveResult(shadowOf(req).getNextStartedActivity(), Activity.RESULT_OK, image());
		}
		touch(req.findViewById(R.id.btnCertFIN));
		assertEquals("已选取身份证明文件", text(req, R.id.btnUploadIAQualification));
		click(req, R.id.btnUploadIAQualification);
		shadowOf(req).receiveResult(shadowOf(req).getNextStartedActivity(), Activity.RESULT_OK, image());
		click(req, R.id.btnOther);
		waitFor(req::isFinishing);
		assertEquals("您的资料已提交，我们将尽快对您的资料进行核实!", ShadowToast.getTextOfLatestToast());
		// After submitting, the member tab swaps the request button for the already-requested one;
		// logging out and in again keeps it, and AppContext reports WAIT, so the state comes from
		// the server.
		assertTrue(shown(member, R.id.btnAlIARequest) && !shown(member, R.id.btnIARequest));
		JSONObject request = server.table("certrequests").getJSONObject(0);
		assertEquals("钱小 基金经理 上海,上海市", request.getString("name") + " " + request.getString("position") + " " + request.getString("address"));
		click(member, R.id.btnLogout);
		assertTrue(shown(memberTab(main, "13800000001"), R.id.btnAlIARequest));
		assertEquals("WAIT", AppContext.getCurrentUserCertstatus());
	}

	/**
	 * Waits for one module row so the function list is known to be loaded before anything is read
	 * from it.
	 */
	private static BuyFunctionActivity buy(MainActivity main, Activity member) {
		click(member, R.id.btnBuy);
		BuyFunctionActivity buy = startedBy(main, BuyFunctionActivity.class);
		waitRow(list(buy, R.id.lstFunctions), "调研报告");
		return buy;
	}

	@Test
	public void m6BuyingStoresAnUnpaidOrderThatGrantsNothing() throws Exception {
		MainActivity main = startMain();
		Activity member = memberTab(main, "13800000002");
		BuyFunctionActivity buy = buy(main, member);
		ListView functions = list(buy, R.id.lstFunctions);
		// User 2 starts with no paid orders, so nothing is marked bought.
		assertFalse(has(functions, "已购买"));
		// Binding row 1 and clicking its checkbox selects that module; the price then becomes 30.
		View row = functions.getAdapter().getView(1, null, functions);
		CheckBox box = row.findViewById(R.id.chxSelected);
		box.performClick();
		waitFor(() -> text(buy, R.id.txtPrice).equals("30"));
		// Rebinding the same view to row 2 clears the box and rebinding it to row 1 ticks it
		// again, so the tick follows the row's data, not the recycled view.
		functions.getAdapter().getView(2, row, functions);
		assertFalse(box.isChecked());
		functions.getAdapter().getView(1, row, functions);
		assertTrue(box.isChecked());
		// The tag "12" gives 360, twelve times 30, and the tag "20" gives 540, eighteen times 30.
		touch(buy.findViewById(R.id.layBuyTime).findViewWithTag("12"));
		assertEquals("360", text(buy, R.id.txtPrice));
		touch(buy.findViewById(R.id.layBuyTime).findViewWithTag("20"));
		assertEquals("540", text(buy, R.id.txtPrice));
		click(buy, R.id.btnOther);
		waitFor(buy::isFinishing);
		assertEquals("成功提交订单!", ShadowToast.getTextOfLatestToast());
		// The screen returns 102 to its caller; the stored order is user 2's, holds module 11 and
		// is unpaid.
		assertEquals(102, shadowOf(buy).getResultCode());
		JSONObject order = server.table("orders").getJSONObject(0);
		assertEquals("2 11 false", order.getString("userId") + " " + order.getJSONArray("modules").getJSONObject(0).getString("moduleId")
				+ " " + order.getBoolean("paid"));
		// Reopening the screen shows nothing bought: an unpaid order grants no rights.
		assertFalse(has(list(buy(main, member), R.id.lstFunctions), "已购买"));
	}

	@Test
	public void rightsComeOnlyFromPaidOrders() throws Exception {
		MainActivity main = startMain();
		Activity member = memberTab(main, "13800000002");
		// A paid order for modules 11 and 12 is written straight into the table; the reopened
		// screen marks rows bought but still offers the submit button.
		server.table("orders").put(new JSONObject().put("orderId", "o1").put("userId", "2").put("paid", true)
				.put("modules", new JSONArray().put(server.find("modules", "moduleId", "11")).put(server.find("modules", "moduleId", "12"))));
		BuyFunctionActivity buy = buy(main, member);
		waitRow(list(buy, R.id.lstFunctions), "已购买");
		assertTrue(shown(buy, R.id.btnOther));
		// Once module 21 is also paid, the reopened screen hides the submit button.
		server.table("orders").put(new JSONObject().put("orderId", "o2").put("userId", "2").put("paid", true)
				.put("modules", new JSONArray().put(server.find("modules", "moduleId", "21"))));
		assertFalse(shown(buy(main, member), R.id.btnOther));
	}

	@Test
	public void m7CardPromotionPageGetsTheLoginAndShares() throws Exception {
		MainActivity main = startMain();
		Activity member = memberTab(main, "13800000002");
		click(member, R.id.btnCardPromotion);
		CardPromotionActivity card = startedBy(main, CardPromotionActivity.class);
		// The title shows the member's nickname, and the page URL is the site address plus the
		// card path with viewmode=1 and the user id.
		assertEquals("大钱", text(card, R.id.txtTitle));
		WebView web = card.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		String page = AppContext.getWebSiteBaseAddress() + "/BTF/user/personalCard.jsp?viewmode=1&userId=2";
		assertEquals(page, shadow.getLastLoadedUrl());
		// The page itself is fetched to confirm it defines validateLogin and calls
		// wst.startFunction, the two hooks the activity depends on.
		try (InputStream in = new URL(page).openStream()) {
			String html = new String(in.readAllBytes(), "UTF-8");
			assertTrue(html.contains("function validateLogin(") && html.contains("wst.startFunction("));
		}
		// When the page finishes loading, the activity loads a javascript URL that calls
		// validateLogin with the user id, the current login key and the nickname.
		shadow.getWebViewClient().onPageFinished(web, page);
		assertEquals("javascript:validateLogin('2','" + AppContext.getCurrentLoginKey() + "','大钱')", shadow.getLastLoadedUrl());
		((CardPromotionActivity) shadow.getJavascriptInterface("wst")).startFunction("2", "大钱");
		assertEquals("2", opened(IAInfoActivity.class, "ForecasterId"));
		// A URL from another site opens outside through an intent carrying that URL, while a URL
		// within the card page loads in the same WebView.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/news");
		assertEquals("http://example.com/news", shadowOf(app()).getNextStartedActivity().getDataString());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, page + "&p=2");
		assertEquals(page + "&p=2", shadow.getLastLoadedUrl());
		click(card, R.id.btnOther);
		assertEquals("分享", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("“数钱”祝您羊年发洋财"));
		// With no page history, back finishes the screen.
		shadow.setCanGoBack(false);
		card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(card.isFinishing());
	}

	@Test
	public void m8PrivateAdvisersSubscribePostsCommentsUnsubscribe() throws Exception {
		// Seeds two top-level posts, each with an empty parentId, by adviser 3.
		for (String[] p : new String[][] { { "p1", "看好消费", "白酒龙头估值合理" }, { "p2", "谨慎地产", "销售仍在探底" } })
			server.table("posts").put(new JSONObject().put("meetId", p[0]).put("parentId", "").put("type", "lcsgd").put("gustId", "3")
					.put("gustName", "王顾问").put("gustImg", "").put("adviserImg", "").put("title", p[1]).put("newsType", "行业")
					.put("question", p[2]).put("askTime", "2025-06-01 10:00:00"));
		MainActivity main = startMain();
		click(memberTab(main, "13800000001"), R.id.btnSubscribe);
		IAUserListActivity group = startedBy(main, IAUserListActivity.class);
		// The group screen's child activities are reached through AppContext.
		Activity comments = AppContext.getExpertCommentsListActivity(), experts = AppContext.getExpertListActivity();
		View slots = comments.findViewById(R.id.layFinanInfo);
		// Empty subscription slots show the add label.
		waitFor(() -> texts(slots).contains("添加"));
		touch(group.findViewById(R.id.btnExportList));
		// This button flips the group to its second child, the adviser list.
		assertEquals(1, ((ViewFlipper) group.findViewById(R.id.vfFinancialAdviserDetail)).getDisplayedChild());
		ListView right = list(experts, R.id.rightlist);
		waitRow(right, "李顾问");
		ListView left = list(experts, R.id.leftlist);
		pick(left, "股票");
		List<List<String>> categories = rows(left);
		// From row 2 onwards, each row's first cell equals the name of its item; rows 0 and 1 are
		// not checked.
		for (int i = 2; i < categories.size(); i++)
			assertEquals(categories.get(i).get(0), ((JSONObject) left.getItemAtPosition(i)).getString("name"));
		// Picking the category filters the adviser list; row 1 is then adviser 3, whose click
		// opens the info screen.
		waitFor(() -> !has(right, "李顾问"));
		right.performItemClick(right.getAdapter().getView(1, null, right), 1, 0);
		assertEquals("3", opened(IAInfoActivity.class, "ForecasterId"));
		right.getAdapter().getView(1, null, right).findViewById(R.id.btnAddFinancial).performClick();
		waitToast("订阅成功");
		ListView posts = list(comments, R.id.lstComments);
		// After subscribing, that adviser's posts fill the comments list and his name fills a
		// slot.
		waitRow(posts, "销售仍在探底");
		assertTrue(texts(slots).contains("王顾问"));
		ListAdapter adapter = posts.getAdapter();
		// Row 1 is post p2; binding row 2 afterwards must leave the first view's buttons tied to
		// p2, as the share text and FSId show.
		View first = adapter.getView(1, null, posts);
		adapter.getView(2, null, posts);
		first.findViewById(R.id.btnShare).findViewById(R.id.btnMain).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("谨慎地产\n销售仍在探底"));
		first.findViewById(R.id.btnComments).findViewById(R.id.btnMain).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals("p2", intent.getStringExtra("FSId"));
		ExpertSetCommentsActivity set = Robolectric.buildActivity(ExpertSetCommentsActivity.class, intent).setup().get();
		type(set, R.id.edtExpComments, "同意，地产要等");
		click(set, R.id.btnSend);
		waitToast("发表评论成功！");
		waitRow(list(set, R.id.lstExpComments), "同意，地产要等");
		// The info button on a post row unsubscribes; the slots return to the add label and the
		// server keeps no follows.
		first.findViewById(R.id.btnInfo).performClick();
		waitToast("已成功取消订阅!");
		waitFor(() -> !texts(slots).contains("王顾问") && texts(slots).contains("添加"));
		assertEquals(0, server.followed("1", "subscribe").length());
	}

	@Test
	public void aSixthAdviserIsRefused() throws Exception {
		// Seeds five adviser users, 90 to 94, each already followed by user 1, which fills the
		// limit of five.
		for (int i = 0; i < 5; i++) {
			server.table("users").put(new JSONObject().put("userId", "9" + i).put("role", "ia").put("nickName", "顾问" + i).put("portrait", ""));
			server.setFollow("1", "subscribe", "9" + i, true);
		}
		login("13800000001");
		startMain();
		Robolectric.buildActivity(IAUserListActivity.class).setup();
		ListView right = list(AppContext.getExpertListActivity(), R.id.rightlist);
		waitRow(right, "王顾问");
		right.getAdapter().getView(1, null, right).findViewById(R.id.btnAddFinancial).performClick();
		// The sixth subscription is refused with the limit message, and the count stays at five.
		waitToast("订阅失败，每位用户最多只能订阅五位理财师!");
		assertEquals(5, server.followed("1", "subscribe").length());
		// A freshly inflated row bound to position 0 still shows the add button, so binding sets
		// its visibility every time.
		View unbound = LayoutInflater.from(app()).inflate(R.layout.item_rightdetail, null);
		assertEquals(View.VISIBLE, adapter(right).getView(0, unbound, right).findViewById(R.id.btnAddFinancial).getVisibility());
	}

	@Test
	public void adapterRowsShowTheirOwnPicturesAndEntries() throws Exception {
		String rows = "[{'id':'3','name':'王顾问','nickname':'王顾问','company':'华夏','favorite':'0','title':'看好消费','createTime':'2025-06-01 10:00:00',"
				+ "'urlpic':'/news/img/1.png','gustImg':'news/img/1.png','imgurl':'/news/img/1.png'},{'id':'4','name':'李顾问','nickname':'李顾问',"
				+ "'company':'华夏','favorite':'0','title':'谨慎地产','createTime':'2025-06-01 10:00:00','urlpic':'','gustImg':'','imgurl':''}]";
		// The first JSON row has a picture and the second has none; each adapter is checked with
		// its image view id for rows 0 and 1.
		pictureStaysWithItsRow(new ExpertAdapter(app(), new JSONArray(rows)), R.id.ItemImage, 0, 1);
		pictureStaysWithItsRow(new ExpertDetailAdapter(app(), new JSONArray(rows)), R.id.imgPhoto, 0, 1);
		pictureStaysWithItsRow(new ExpertCommentsAdapter(app(), new JSONArray(rows)), R.id.imgPhoto, 0, 1);
		pictureStaysWithItsRow(new PlatformAreaAdapter(app(), new JSONArray(rows), true), R.id.imgPhoto, 0, 1);
		// With index 0 the count is 3, the length of the first inner array, not the two groups or
		// all four entries.
		assertEquals(3, new RightAdapter(app(), new String[][] { { "早餐", "午餐", "晚餐" }, { "夜宵" } }, 0).getCount());
	}

	@Test
	public void m9AdviserCreatesAScheduleThatTheIAOnlineTabLists() throws Exception {
		MainActivity main = startMain();
		// The IA Online tab's list is loaded before the new schedule exists, with another schedule
		// in first place.
		ListView schedules = list(tab(main, R.id.btnIAOnline), R.id.lstSchedule);
		waitRow(schedules, "周一开盘策略");
		assertEquals("基金定投答疑", rows(schedules).get(0).get(0));
		click(memberTab(main, "13800000003"), R.id.btnRequestOnline);
		CreateScheduleActivity create = startedBy(main, CreateScheduleActivity.class);
		String[][] fields = { { "请输入主题！", "午间答疑" }, { "请输入人数！", "30" }, { "请输入开始时间！", "2025-06-04 12:00" },
				{ "请输入结束时间！", "2025-06-04 12:30" } };
		int[] ids = { R.id.edtSubject, R.id.edtMaxNum, R.id.edtStartTime, R.id.edtEndTime };
		// Each submit reports the first empty field in a fixed order; the loop checks that toast
		// and then fills that field.
		for (int i = 0; i < ids.length; i++) {
			click(create, R.id.btnOther);
			assertEquals(fields[i][0], ShadowToast.getTextOfLatestToast());
			type(create, ids[i], fields[i][1]);
		}
		click(create, R.id.btnOther);
		waitFor(create::isFinishing);
		assertEquals("成功创建日程!", ShadowToast.getTextOfLatestToast());
		// Selecting the tab again reloads the same ListView, which now shows the new schedule
		// first; it is stored under user 3.
		tab(main, R.id.btnIAOnline);
		waitRow(schedules, "午间答疑");
		assertEquals("午间答疑", rows(schedules).get(0).get(0));
		assertEquals("3", server.find("schedules", "subject", "午间答疑").getString("userId"));
	}

	@Test
	public void m10SettingsAndPersonInfoOpenTheirScreens() throws Exception {
		MainActivity main = startMain();
		// The profile fields are written to user 1 before logging in, so the login returns them.
		server.find("users", "userId", "1").put("portrait", "BTF/upload/user/1.jpg").put("position", "分析师").put("address", "上海")
				.put("certification", "证券投资咨询").put("company", "东方证券").put("workResume", "三年行业研究");
		login("13800000001");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("设置", text(setting, R.id.txtTitle));
		// Settings rows open the edit and change-password screens in that order.
		click(setting, R.id.layMyCount);
		assertEquals("小钱", text(startedBy(setting, EditInfoActivity.class), R.id.edtNickName));
		click(setting, R.id.layRepassword);
		startedBy(setting, ChangePasswordActivity.class);
		PresonInfoActivity person = Robolectric.buildActivity(PresonInfoActivity.class).setup().get();
		assertEquals("小钱", text(person, R.id.txtName));
		waitFor(() -> "分析师".equals(text(person, R.id.textPostContent)));
		assertEquals("上海", text(person, R.id.textAreaContent));
		assertEquals("证券投资咨询", text(person, R.id.textCertificationContent));
		assertEquals("东方证券", text(person, R.id.textEmplyeeContent));
		// The empty good-field entry is shown as "--".
		assertEquals("--", text(person, R.id.textGoodFieldContent));
		assertEquals("三年行业研究", text(person, R.id.txtDescription));
		assertEquals("BTF/upload/user/1.jpg", person.findViewById(R.id.imgPortrait).getTag());
		// The edit icon on the person screen starts the person info screen again.
		click(person, R.id.imgEditInfo);
		startedBy(main, PresonInfoActivity.class);
	}

	@Test
	public void m10ExpertCategoryAndTheOlderExpertGrid() throws Exception {
		login("13800000001");
		startMain();
		FinancialCategoryActivity category = Robolectric.buildActivity(FinancialCategoryActivity.class).setup().get();
		ViewFlipper tabs = category.findViewById(R.id.vfFinancialAdviserDetail);
		// The flipper holds two tabs, and the touched button shows the second one, which lists
		// advisers.
		assertEquals(2, tabs.getChildCount());
		waitRow((ListView) tabs.getChildAt(0).findViewById(R.id.rightlist), "王顾问");
		touch(category.findViewById(R.id.btnTZLDFinancial));
		assertEquals(1, tabs.getDisplayedChild());
		ListView advisers = (ListView) tabs.getChildAt(1).findViewById(R.id.rightlist);
		waitRow(advisers, "李顾问");
		advisers.getAdapter().getView(1, null, advisers).findViewById(R.id.btnAddFinancial).performClick();
		waitToast("订阅成功");
		// Subscribing from the second tab stores one follow for user 1.
		assertEquals(1, server.followed("1", "subscribe").length());
		ExpertListActivity1230 grid = Robolectric.buildActivity(ExpertListActivity1230.class).setup().get();
		android.widget.GridView experts = grid.findViewById(R.id.iaUserList);
		// The grid fills in the background, so the wait needs both entries and the second one
		// showing the expected name; its click opens adviser 4.
		waitFor(() -> experts.getAdapter().getCount() == 2 && texts(experts.getAdapter().getView(1, null, experts)).contains("李顾问"));
		experts.performItemClick(experts.getAdapter().getView(1, null, experts), 1, 0);
		assertEquals("4", opened(IAInfoActivity.class, "ForecasterId"));
	}

	@Test
	public void m10NewMemberCenterLogsInAndOpensItsEntries() {
		MainActivity main = startMain();
		NewMemberCenterActivity center = Robolectric.buildActivity(NewMemberCenterActivity.class).setup().get();
		// Shows the login layout until a login succeeds, then the member layout with name and
		// role.
		assertTrue(shown(center, R.id.layLogin));
		type(center, R.id.edtUid, "13800000003");
		type(center, R.id.edtPassword, "123456");
		click(center, R.id.btnLogin);
		waitFor(() -> shown(center, R.id.layMember));
		assertEquals("王顾问 投资顾问", text(center, R.id.txtName) + " " + text(center, R.id.txtRole));
		// For this adviser account, the setting button opens the certification request screen.
		click(center, R.id.btnSetting);
		startedBy(main, IARequestActivity.class);
		click(center, R.id.btnLogout);
		assertTrue(shown(center, R.id.layLogin));
		click(center, R.id.btnRegiste);
		dialogButton(R.id.btnThroughEmail);
		// Logging out restores the login layout, and the email choice passes RegisterType 1 to
		// registration.
		assertEquals(1, startedBy(main, RegisteActivity.class).getIntent().getIntExtra("RegisterType", 0));
	}
}
