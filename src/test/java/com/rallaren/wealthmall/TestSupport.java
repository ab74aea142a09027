/*
 * Gives the app's Robolectric tests a shared lifecycle and helpers. Before each test, AppContext's
 * static fields are cleared and a StandInServer is started; after it, the server is stopped, so
 * subclasses can use server only between those two steps. Every helper that acts on the UI ends by
 * running the main looper through waitFor. waitFor interleaves looper time with real sleeps so
 * background threads can post their results back. startMain, startedBy, tab and page reach the
 * screens, and rows, texts and pictureLoaded read what those screens show.
 */
package com.rallaren.wealthmall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallaren.wealthmall.server.StandInServer;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.webservice.UserService;

/**
 * Base of the app's tests: a fresh stand-in server per test, the app's static state cleared as a new
 * process would have it, and the main looper run while the app's background workers answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// AppContext installs the crash handler, which ends the process; a test must not.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		// Resets each static, non-final AppContext field except instance to false or null, so one
		// test's state is not seen by the next. A static field of another primitive type would
		// make Field.set throw on null.
		for (Field f : AppContext.class.getDeclaredFields()) {
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.getName().equals("instance")) {
				f.setAccessible(true);
				f.set(null, f.getType() == boolean.class ? (Object) false : null);
			}
		}
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, its clock going with the real one, until the condition holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// Each round idles the main looper for 10 ms of its own clock, tests the condition, then
		// sleeps 10 ms of real time so other threads can run. The condition is tested before the
		// deadline, so one that holds at the last check still passes. Even a condition true from
		// the start costs one 10 ms idle, which is what waitFor(() -> true) relies on.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** MainActivity as LaunchActivity starts it, after its first-run cache is complete. */
	protected static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() runs create, start and resume; isInitComplete is then polled until it holds,
		// failing after 10 s.
		waitFor(main::isInitComplete);
		return main;
	}

	/** Creates and resumes the activity that from last started, checking its class. */
	protected static <T extends Activity> T startedBy(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so a second call sees
		// the next start, not the same one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		// Compares exact class names, so a subclass of type fails; the message is the class that
		// was started.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in as a seeded user, as the login screen does. */
	protected static void login(String uid) {
		assertTrue(UserService.userLogin(uid, "123456").equals("success"));
	}

	/** A touch down, on which the app's tab and role buttons act. */
	protected static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN at (1, 1) is sent, with no ACTION_UP, so this reaches views that act on
		// down but not click listeners; the waitFor then lets whatever they posted run.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitFor(() -> true);
	}

	/** The tab that one of MainActivity's tab buttons shows. */
	protected static Activity tab(MainActivity main, int button) {
		touch(main.findViewById(button));
		// Read only after touch has run the looper, so the tab switch has already happened.
		return main.getCurrentActivity();
	}

	/** The page that a group started under that id. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T page(ActivityGroup group, String id) {
		// Null if no page was started under id; a wrong T fails with ClassCastException where the
		// caller assigns the result.
		return (T) group.getLocalActivityManager().getActivity(id);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// performClick calls the listener at once; waitFor then runs what the listener posted to
		// the main looper.
		waitFor(() -> true);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** A list's own adapter, inside the wrapper that a ListViewEx's header adds. */
	protected static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts of each row that a list's own adapter gives. */
	protected static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// adapter(list) is read afresh on each pass, and each row's view is built with no
		// convertView, so rows reflect the adapter's current data; a null adapter gives an empty
		// list.
		for (int i = 0; adapter(list) != null && i < adapter(list).getCount(); i++)
			rows.add(texts(adapter(list).getView(i, null, list)));
		return rows;
	}

	/** Waits for the list's own adapter to be of that type and not the old one, then its rows' texts. */
	protected static List<List<String>> rows(ListView list, Class<?> type, Object old) {
		// old is compared by identity: take old = adapter(list) before the action, so a reload
		// into a new adapter of the same class is waited for.
		waitFor(() -> type.isInstance(adapter(list)) && adapter(list) != old);
		return rows(list);
	}

	/** Taps row i of a list's own adapter, past the header that a ListViewEx has. */
	protected static void clickRow(ListView list, int i) {
		// ListView positions count header views, so row i is position i plus the header count; for
		// example, row 0 is position 1 under one header. The view is built fresh and id 0 is
		// passed.
		list.performItemClick(adapter(list).getView(i, null, list), i + list.getHeaderViewsCount(), 0);
		waitFor(() -> true);
	}

	/** The texts of the visible TextViews (buttons included) under a view. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// An INVISIBLE or GONE view ends the walk there, so its children are skipped even if they
		// are visible. Texts come depth-first, a parent's before its children's, and empty ones
		// are left out.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Whether an image view shows a picture that was loaded, not a placeholder resource. */
	protected static boolean pictureLoaded(ImageView view) {
		// Robolectric records the resource id a drawable was created from; one decoded from loaded
		// data has none, which shows as zero or less.
		return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
	}

	/**
	 * A row bound to item a while a's picture loads, then at once to item b that has none, shows no
	 * picture when a's arrives; bound to a again it shows a's, and to b again none.
	 */
	protected static void pictureStaysWithItsRow(ListAdapter adapter, int image, int a, int b) {
		ListView parent = new ListView(app());
		View row = adapter.getView(a, null, parent);
		// Rebinding the same row to b before a's picture can arrive sets up the case where a late
		// delivery would land on a row that now shows b.
		adapter.getView(b, row, parent);
		ImageView photo = row.findViewById(image);
		// A freshly bound row for a showing its picture means a's load has finished.
		waitFor(() -> pictureLoaded((ImageView) adapter.getView(a, null, parent).findViewById(image)));
		// A further 300 ms of looper and real time lets any delivery still aimed at the old row
		// arrive before the row is checked.
		long settled = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertFalse(pictureLoaded(photo));
		adapter.getView(a, row, parent);
		// Checked without waiting, so binding a again must show the picture at once.
		assertTrue(pictureLoaded(photo));
		adapter.getView(b, row, parent);
		assertFalse(pictureLoaded(photo));
	}

	protected static AppContext app() {
		// The cast holds only when the test runs with AppContext as its application.
		return (AppContext) RuntimeEnvironment.getApplication();
	}
}
