/*
 * Starts the app under Robolectric as a launch from the home screen would, printing each screen's
 * text and saving the last screen as a PNG. The run first simulates a fresh install, then follows
 * the activities started from WelcomeActivity; that route goes through the guide, whose last
 * page's button is tapped. A second launch starts from WelcomeActivity again and should skip the
 * guide. The walk stops when a screen starts nothing within ten seconds.
 */
package com.caldarex.goodstudents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, with Robolectric as its host: the Application, then the launcher
 * WelcomeActivity, following each screen it opens. It prints every screen it reaches and saves the
 * last as target/last-screen.png. The first start is a fresh install (Welcome, Guide, main screen);
 * the second start is the next one (Welcome, main screen). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		TestSupport.freshInstall();
		System.out.println("== first start (fresh install)");
		// follow returns the screen where the walk stopped; after the first launch that screen is
		// discarded.
		Activity last = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		System.out.println("== next start");
		last = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		// Three seconds for the final screen's background loads before it is printed and drawn.
		TestSupport.idleFor(3000);
		print(last);
		save(last, new File("target/last-screen.png"));
	}

	/** Prints each screen and opens the next one it starts; on the guide, taps its last page's button. */
	private Activity follow(Activity activity) throws Exception {
		while (true) {
			print(activity);
			if (activity instanceof GuideActivity) {
				ViewPager pages = (ViewPager) activity.findViewById(R.id.viewpager);
				// Jumps straight to the guide's last page, where the start button is.
				pages.setCurrentItem(pages.getAdapter().getCount() - 1);
				TestSupport.idleFor(200);
				print(activity);
				activity.findViewById(R.id.last_guide_start).performClick();
			}
			final Activity current = activity;
			// Polls the started-intent queue every 200 ms for up to ten seconds.
			long end = System.currentTimeMillis() + 10000;
			Intent next = null;
			while (next == null && System.currentTimeMillis() < end) {
				TestSupport.idleFor(200);
				next = shadowOf(current).getNextStartedActivity();
			}
			// No intent, or one without a component class, ends the walk at the current screen.
			if (next == null || next.getComponent() == null) {
				return activity;
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			// The next screen is built from the very intent the current screen started, so it gets
			// the extras the app passed.
			activity = Robolectric.buildActivity(cls, next).setup().get();
			TestSupport.idleFor(2000);
		}
	}

	private static void print(Activity activity) {
		System.out.println("-- screen: " + activity.getClass().getName() + "  title: " + activity.getTitle());
		for (String line : TestSupport.screenText(activity).split("\n")) {
			if (!line.isEmpty()) {
				System.out.println("   " + line);
			}
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A width or height of 0, as for a window never laid out, is raised to 1 so createBitmap
		// still gets a valid size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file.getPath());
	}
}
