/*
 * Drives one run of the app for looking at rather than for asserting. From the splash it either
 * shows the guide and presses enter, or goes straight on. It then follows the started MainActivity
 * and selects each of its six tabs in turn. show is called at every stop: it logs the screen's
 * texts and saves a numbered PNG, and the counter shown keeps the files in visiting order.
 */
package com.rallaren.wealthmall;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rallaren.wealthmall.util.AppContext;

/**
 * Starts the app (mvn -q test -Dtest=AppStart): the stand-in server, then LaunchActivity through the
 * splash and guide into MainActivity and each of its tabs, printing every screen with its texts and
 * writing its picture to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends TestSupport {

	private int shown;

	@Test
	public void start() throws Exception {
		LaunchActivity launch = org.robolectric.Robolectric.buildActivity(LaunchActivity.class).setup().get();
		show("splash", launch);
		// Either the guide appears (first use) or the splash has already started the next
		// activity; the branch below handles both.
		waitFor(() -> launch.findViewById(R.id.layImages).getVisibility() == View.VISIBLE
				|| shadowOf(launch).peekNextStartedActivity() != null);
		if (launch.findViewById(R.id.layImages).getVisibility() == View.VISIBLE) {
			show("guide", launch);
			launch.findViewById(R.id.btnEnter).performClick();
		}
		MainActivity main = startedBy(launch, MainActivity.class);
		waitFor(main::isInitComplete);
		int[] tabs = { R.id.btnHome, R.id.btnFinanceSet, R.id.btnIAOnline, R.id.btnReport, R.id.btnPredict, R.id.btnMemberCenter };
		for (int id : tabs) {
			View button = main.findViewById(id);
			long now = SystemClock.uptimeMillis();
			// Each tab is selected with a down-then-up touch pair at (1,1) rather than with
			// performClick.
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
			waitFor(() -> true);
			// A one-second pause between two waits gives loads started by the tab switch time to
			// finish before the picture is taken.
			Thread.sleep(1000);
			waitFor(() -> true);
			show("tab-" + main.getTabHost().getCurrentTabTag(), main);
		}
		System.out.println("current activity: " + AppContext.getCurrentActivity().getClass().getSimpleName());
	}

	private void show(String name, Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + "): " + texts(activity));
		File dir = new File("target/screens");
		dir.mkdirs();
		// A decor view that has not been laid out has zero width or height, and createBitmap
		// rejects zero, so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// ++shown numbers the files 01, 02 and so on, so the directory lists screens in the order
		// they were visited; a rerun overwrites files with the same name.
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shown, name)))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
