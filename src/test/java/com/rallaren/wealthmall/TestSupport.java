package com.rallaren.wealthmall;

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

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
		waitFor(main::isInitComplete);
		return main;
	}

	/** Creates and resumes the activity that from last started, checking its class. */
	protected static <T extends Activity> T startedBy(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in as a seeded user, as the login screen does. */
	protected static void login(String uid) {
		assertTrue(UserService.userLogin(uid, "123456").equals("success"));
	}

	/** The texts of the visible TextViews (buttons included) under a view. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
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
		return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
	}

	protected static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}
}
