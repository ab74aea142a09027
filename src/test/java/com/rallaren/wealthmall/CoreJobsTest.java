/*
 * Runs the launch and main-screen flows under Robolectric against the test server's data, one
 * scenario per test. The scenarios cover splash timing and the offline dialog, the guide pages,
 * double back to exit, the tabs, first-run caching, the update offer and install, login in two
 * places, stored login, push toasts and the crash relaunch. The later tests pin the edges those
 * flows depend on: which versions trigger an update, that a failed download installs nothing,
 * helper conversions, member panel states and a failed automatic login. Screens are reached
 * through TestSupport helpers, and outcomes are read from shadows, toasts, the database and the
 * server's JSON tables.
 */
package com.rallaren.wealthmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.base.BaseNewNavigationActivity;
import com.rallaren.wealthmall.base.ExceptionHandler;
import com.rallaren.wealthmall.entities.Industry;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.SQLHelper;
import com.rallaren.wealthmall.util.SQLiteUtil;

/** The core jobs C1-C11 from LaunchActivity and MainActivity, then the rules they rest on. */
public class CoreJobsTest extends TestSupport {

	/**
	 * Waits until the latest dialog differs from previous, then returns it. Passing null waits for
	 * the first dialog; passing the dialog just handled waits for the next one instead of
	 * returning the same one again.
	 */
	private static AlertDialog dialogAfter(AlertDialog previous) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks one of the dialog's buttons, for example BUTTON_POSITIVE, then waits once so the work
	 * the click posts can run.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		waitFor(() -> true);
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Counts a table's rows straight from the app's database, so caching can be checked without
	 * going through the UI.
	 */
	private static long count(String table) throws Exception {
		return DatabaseUtils.queryNumEntries(SQLiteUtil.openDatabase(app()), table);
	}

	@Test
	public void c1SplashEntersMainAfterTwoSeconds() {
		AppContext.isFirstUse(); // not the first use: no guide
		long start = SystemClock.uptimeMillis();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
		// start is read before setup, so the time spent creating the splash counts toward the 2000
		// ms lower bound.
		assertTrue(SystemClock.uptimeMillis() - start >= 2000);
		startedBy(launch, MainActivity.class);
		assertTrue(launch.isFinishing());
	}

	@Test
	public void c1ServerDownOffersSettingsRetryAndCancel() {
		// With the server stopped before launch, the splash's check fails and the no-network
		// dialog is raised.
		server.stop();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		AlertDialog dialog = dialogAfter(null);
		assertEquals("系统检测到没有可用的网络连接，是否进行网络设置？", shadowOf(dialog).getMessage());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// The positive button opens wireless settings and leaves a retry button. A retry that
		// fails again raises a new dialog, and its negative button ends the splash.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(launch).getNextStartedActivity().getAction());
		assertTrue(shown(launch, R.id.btnRetry));
		click(launch, R.id.btnRetry);
		press(dialogAfter(dialog), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(launch.isFinishing());
	}

	@Test
	public void c2GuidePagesSwipeEnterAndAreRemembered() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor(() -> shown(launch, R.id.layImages));
		// While the guide shows, the splash image is hidden.
		assertFalse(shown(launch, R.id.imgLaunch));
		View container = launch.findViewById(R.id.layContainer);
		for (int page = 1; page < 4; page++) {
			assertFalse(shown(launch, R.id.btnEnter));
			// Each swipe runs from x 300 down to 50, moving one page left. The events go straight
			// to onTouch, not through the view's dispatch.
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
				launch.onTouch(container, MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 300 : 50, 10, 0));
			int selected = page;
			View dot = ((android.view.ViewGroup) launch.findViewById(R.id.layDots)).getChildAt(page);
			// After a swipe to page p, dot p is selected and the image strip's left margin is -p
			// times the container width; for example, page 2 gives -2 * width.
			waitFor(() -> shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.bg_launch_dot_selected);
			assertEquals(-selected * container.getWidth(),
					((android.widget.FrameLayout.LayoutParams) launch.findViewById(R.id.layImages).getLayoutParams()).leftMargin);
		}
		// The enter button stays hidden on pages 0 to 2 and appears only on the last page, after
		// the third swipe.
		waitFor(() -> shown(launch, R.id.btnEnter));
		click(launch, R.id.btnEnter);
		startedBy(launch, MainActivity.class);

		// A second launch goes straight on with the guide hidden.
		LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertFalse(shown(again, R.id.layImages));
		startedBy(again, MainActivity.class);
	}

	@Test
	public void c3DoubleBackExits() throws Exception {
		AppContext.isFirstUse(); // not the first use: the splash moves on to the main screen
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The first back only toasts; a second press soon after finishes the splash.
		back(launch);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(launch.isFinishing());
		back(launch);
		assertTrue(launch.isFinishing());
		// the splash's delayed move to the main screen is dropped once it has exited
		Thread.sleep(1000); // the server check answers
		// Idling 3 s of looper time covers the 2 s splash delay, so any pending move to the main
		// screen would have started by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(launch).getNextStartedActivity());

		MainActivity main = startMain();
		back(main);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// After 2.2 s the first press has lapsed, so the next back counts as a first press again;
		// only the third press, close after it, exits.
		Thread.sleep(2200);
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void c4EachTabButtonShowsItsTab() {
		MainActivity main = startMain();
		int[] buttons = { R.id.btnFinanceSet, R.id.btnIAOnline, R.id.btnReport, R.id.btnPredict, R.id.btnMemberCenter, R.id.btnHome };
		Class<?>[] tabs = { FinanceSetActivity.class, IAOnlineActivity.class, ReportActivity.class, PredictActivity.class,
				MemberCenterActivity.class, NewsActivity.class };
		// buttons and tabs are paired by index. btnHome comes last, so the test also checks
		// switching back to the home tab from another one.
		for (int i = 0; i < buttons.length; i++)
			assertEquals(tabs[i], tab(main, buttons[i]).getClass());
		// a group's first page is shown in its flipper
		View page = ((android.widget.ViewFlipper) tab(main, R.id.btnPredict).findViewById(R.id.vfForecast)).getCurrentView();
		assertTrue(page.getVisibility() == View.VISIBLE && page.findViewById(R.id.lstForecast) != null);
	}

	@Test
	public void c5FirstRunCacheFillsTheFourTablesOnce() throws Exception {
		startMain();
		String[] tables = { "data_financials", "data_industries", "data_address", "data_certification" };
		// Expected row counts per table come from the server's data. A second startMain must leave
		// them unchanged, so the cache is filled once, not appended to.
		long[] expected = { 7, 6, 7, 5 };
		for (int i = 0; i < tables.length; i++)
			assertEquals(tables[i], expected[i], count(tables[i]));
		startMain();
		for (int i = 0; i < tables.length; i++)
			assertEquals(tables[i], expected[i], count(tables[i]));
	}

	@Test
	public void c6NewerVersionIsDownloadedAndInstalled() throws Exception {
		// 1.1 is above the versions that get no offer in the update test further down (1.0 and
		// 0.9).
		server.db.getJSONObject("version").put("ver", "1.1");
		startMain();
		AlertDialog offer = dialogAfter(null);
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("发现新的版本"));
		press(offer, DialogInterface.BUTTON_POSITIVE);
		// The install intent is started from the application context, so it is looked for on app()
		// rather than on an activity.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The package is written to upgrade/wealthmall.apk under the sdcard path and holds exactly
		// the bytes the server serves.
		assertEquals(new File(AppContext.getSdcardPath() + "upgrade/wealthmall.apk"), apk);
		assertEquals("stand-in package of the next version", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void c7LoginScreenChecksFieldsAndReturns103() {
		MainActivity main = startMain();
		main.showUserLogin(null);
		LoginActivity login = startedBy(main, LoginActivity.class);
		TextView uid = login.findViewById(R.id.edtUid), pwd = login.findViewById(R.id.edtPassword);
		// The fields are checked in order: an empty user name is reported first, then an empty
		// password.
		click(login, R.id.btnLogin);
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		uid.setText("13800000001");
		click(login, R.id.btnLogin);
		assertEquals("请输入用户密码！", ShadowToast.getTextOfLatestToast());
		pwd.setText("wrong");
		click(login, R.id.btnLogin);
		// Waiting for the password field to be enabled again marks the end of the failed attempt;
		// the failure also clears the field.
		waitFor(() -> pwd.isEnabled());
		assertEquals("登录失败：用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", pwd.getText().toString());
		pwd.setText("123456");
		click(login, R.id.btnLogin);
		waitFor(login::isFinishing);
		// Success finishes the screen with result code 103 and a login=true extra, and phone
		// 13800000001 becomes session user 1.
		assertEquals(103, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login", false));
		assertEquals("1", AppContext.getCurrentUserId());
	}

	@Test
	public void c8MemberTabLoginPanelAndLogout() {
		Activity member = tab(startMain(), R.id.btnMemberCenter);
		// When no one is logged in, the member tab shows its own login panel instead of the member
		// panel.
		assertTrue(shown(member, R.id.layLogin));
		((TextView) member.findViewById(R.id.edtUid)).setText("13800000002");
		((TextView) member.findViewById(R.id.edtPassword)).setText("123456");
		click(member, R.id.btnLogin);
		waitFor(() -> shown(member, R.id.layMember));
		assertEquals("大钱", ((TextView) member.findViewById(R.id.txtName)).getText().toString());
		assertEquals("VIP会员", ((TextView) member.findViewById(R.id.txtRole)).getText().toString());
		click(member, R.id.btnLogout);
		assertTrue(shown(member, R.id.layLogin));
		assertNull(AppContext.getCurrentUserId());
		// Logout clears the session but keeps the typed user name for the next login.
		assertEquals("13800000002", ((TextView) member.findViewById(R.id.edtUid)).getText().toString());
	}

	/** A new process keeps the stored login but not the session in memory. */
	private static void restart() {
		AppContext.setCurrentUserId(null);
		AppContext.setCurrentLoginKey(null);
		AppContext.setCurrentUserRole(null);
		AppContext.setCurrentUserNickName(null);
	}

	@Test
	public void c9StoredLoginIsUsedOnResume() {
		login("13800000001");
		restart();
		MainActivity main = startMain();
		// The stored login is sent automatically; success shows up as a non-null user id, and user
		// 1's role reads 普通用户.
		waitFor(() -> AppContext.getCurrentUserId() != null);
		Activity member = tab(main, R.id.btnMemberCenter);
		assertTrue(shown(member, R.id.layMember));
		assertEquals("普通用户", ((TextView) member.findViewById(R.id.txtRole)).getText().toString());
	}

	@Test
	public void c10PushMessageToasts() {
		startMain();
		// The toast has one line each for message and extras, each ending in a newline; a
		// broadcast without extras leaves that line out.
		app().sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra("message", "开盘").putExtra("extras", "{}"));
		waitFor(() -> true);
		assertEquals("message : 开盘\nextras : {}\n", ShadowToast.getTextOfLatestToast());
		app().sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra("message", "收盘"));
		waitFor(() -> true);
		assertEquals("message : 收盘\n", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void c11UncaughtExceptionRelaunchesTheLauncher() {
		// The handler waits 2 s before it ends the process; an interrupted wait returns first.
		Thread.currentThread().interrupt();
		ExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent relaunch = shadowOf(app()).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), relaunch.getComponent().getClassName());
		// The flag is tested with a bit mask, so other flags may be set as well.
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void updateIsOfferedOnlyForAGreaterVersionAndAFailedDownloadInstallsNothing() throws Exception {
		// Server versions equal to or below the app's raise no dialog at all; each round is
		// checked right after its startMain.
		for (String ver : new String[] { "1.0", "0.9" }) {
			server.db.getJSONObject("version").put("ver", ver);
			startMain();
			assertNull(ver, ShadowAlertDialog.getLatestAlertDialog());
		}
		server.db.getJSONObject("version").put("ver", "2.0");
		startMain();
		AlertDialog later = dialogAfter(null);
		// The negative button dismisses the offer without starting a download.
		press(later, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(later.isShowing());
		// a package that cannot be written, then one the server does not have
		assertTrue(new File(AppContext.getSdcardPath() + "upgrade/wealthmall.apk").mkdirs());
		AlertDialog previous = later;
		// In the first round, null keeps the current fileurl and the failure is in writing the
		// file; in the second, the url points at a path the server does not have. Each round waits
		// for the progress dialog to close and expects no install intent.
		for (String url : new String[] { null, "/upgrade/missing.apk" }) {
			if (url != null)
				server.db.getJSONObject("version").put("fileurl", url);
			startMain();
			press(dialogAfter(previous), DialogInterface.BUTTON_POSITIVE);
			// The dialog shown after the positive press is taken to be the download progress.
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			waitFor(() -> !progress.isShowing());
			assertNull(url, shadowOf(app()).peekNextStartedActivity());
			// previous moves on to the progress dialog, so the next dialogAfter waits for a fresh
			// offer.
			previous = progress;
		}
	}

	@Test
	public void helpersReadNullColumnsApplyTheMultiplicandAndHideANamedButton() throws Exception {
		// Only Id and Name are given, so the other columns are null; the query must still map the
		// row into an Industry.
		SQLHelper.insert(app(), "data_industries", new String[] { "Id", "Name" }, new String[] { "99", "顶层" });
		Industry top = (Industry) SQLHelper.query(app(), Industry.class, "data_industries", null, "Id = ?", new String[] { "99" }, null, 0, 0).get(0);
		assertEquals("99 顶层", top.getId() + " " + top.getName());
		// 0.1234 times the multiplicand 100 is 12.34, shown with two decimals and a percent sign.
		assertEquals("12.34%", AppUtil.getDecimalPercentText("0.1234", 100));
		NavigationScreen screen = Robolectric.buildActivity(NavigationScreen.class).setup().get();
		// The button is named by its id text, btnAdd, not by its resource id.
		screen.setOtherButtonVisible(true, "btnAdd");
		assertTrue(shown(screen, R.id.btnAdd));
		screen.setOtherButtonVisible(false, "btnAdd");
		assertFalse(shown(screen, R.id.btnAdd));
	}

	/** The navigation bar's views, for the base class that no screen extends yet. */
	public static class NavigationScreen extends BaseNewNavigationActivity {
		@Override
		protected void setRootView() {
			// Bare views get the five navigation-bar ids inside one LinearLayout, so the base
			// class finds them without a layout file.
			LinearLayout root = new LinearLayout(this);
			View[] views = { new View(this), new ImageButton(this), new ImageButton(this), new ImageButton(this), new LinearLayout(this) };
			int[] ids = { R.id.layTop, R.id.btnSearch, R.id.btnAdd, R.id.btnRelease, R.id.layFilter };
			for (int i = 0; i < ids.length; i++) {
				views[i].setId(ids[i]);
				root.addView(views[i]);
			}
			setContentView(root);
		}

		@Override
		public void setOtherButtonVisible(boolean isVisible, String imageButton) {
			super.setOtherButtonVisible(isVisible, imageButton);
		}
	}

	@Test
	public void memberPanelFollowsRoleAndCertStatus() throws Exception {
		server.find("users", "userId", "1").put("certStatus", "WAIT");
		Activity member = tab(startMain(), R.id.btnMemberCenter);
		// Each case gives the phone, the expected role, then whether btnIARequest and
		// btnAlIARequest show. The adviser sees neither button; user 1, whose certification is
		// WAIT, sees only btnAlIARequest.
		String[][] cases = { { "13800000003", "投资顾问", "false", "false" }, { "13800000001", "普通用户", "false", "true" } };
		for (String[] c : cases) {
			((TextView) member.findViewById(R.id.edtUid)).setText(c[0]);
			((TextView) member.findViewById(R.id.edtPassword)).setText("123456");
			click(member, R.id.btnLogin);
			waitFor(() -> shown(member, R.id.layMember));
			assertEquals(c[1], ((TextView) member.findViewById(R.id.txtRole)).getText().toString());
			assertEquals(c[0], Boolean.parseBoolean(c[2]), shown(member, R.id.btnIARequest));
			assertEquals(c[0], Boolean.parseBoolean(c[3]), shown(member, R.id.btnAlIARequest));
			// Logging out between cases brings the login panel back for the next phone.
			click(member, R.id.btnLogout);
		}
	}

	@Test
	public void failedAutoLoginLeavesTheMemberTabLoggedOut() throws Exception {
		login("13800000001");
		restart();
		// Changing the password on the server makes the stored credentials fail on the next start.
		server.find("users", "userId", "1").put("pwd", "changed");
		// The member tab is fetched between create and resume, so it already exists before the
		// stored login is tried.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		Activity member = tab(controller.get(), R.id.btnMemberCenter);
		controller.start().postCreate(null).resume();
		waitFor(() -> !AppContext.getCurrentIsLogin());
		// After logout is seen, another 500 ms passes, so any late change to the panel would show
		// before the checks.
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertTrue(shown(member, R.id.layLogin));
		assertNull(AppContext.getCurrentUserId());
	}
}
