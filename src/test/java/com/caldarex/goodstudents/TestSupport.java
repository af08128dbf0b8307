/*
 * Drives the app under Robolectric in real time: waitFor and idleFor pump the main looper in 50 ms
 * steps between real sleeps, so delayed posts come due and background replies get handled, and
 * swipe and waitStarted rest on them. The other helpers read the screen, fake a finger, lost
 * network or fresh install, and check which activity was started. login fills the
 * GoodStudentsApplication singleton from real signIn and profile replies before saving them, and
 * withSessionKey reads the key it set, so login must come first. MediaProvider answers media
 * queries from its static path, which a test sets beforehand.
 */
package com.caldarex.goodstudents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.device.DeviceManage;
import com.caldarex.goodstudents.user.LoginUser;
import com.caldarex.goodstudents.utils.HttpReq;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers for driving the app under Robolectric against the running replacement servers. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Runs the main looper until cond holds; fails after timeoutMs of real time. The looper's clock
	 * moves on with real time, so posted delays come due.
	 */
	public static void waitFor(String what, BooleanSupplier cond, long timeoutMs) {
		// The deadline is wall-clock time, not looper time, so it holds even though each pass also
		// moves the looper's own clock on by 50 ms.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// idleFor runs everything due within the next 50 ms of looper time, so postDelayed
			// work comes due in step with the real sleep below; a plain idle() would run only what
			// is already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is checked only after a pump, so even one that is already true gets
			// one 50 ms pump first.
			if (cond.getAsBoolean()) {
				return;
			}
			// The deadline is tested only after a false condition, so a condition that turns true
			// in the last pass still passes. With the 20000 ms default that is roughly 400 passes
			// of a 50 ms sleep before fail throws and ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// The real sleep lets background threads, such as network requests, finish and post
			// their results to the main looper before the next pump.
			sleep(50);
		}
	}

	public static void waitFor(String what, BooleanSupplier cond) {
		waitFor(what, cond, 20000);
	}

	/** Runs the main looper for ms of real time, letting background requests come back. */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
		// Runs what became due after the last 50 ms step, such as a reply posted during the final
		// sleep; with ms of 0 or less this is the only pump.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every shown text of the activity's window, one per line. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		// The decor view holds the window's whole view tree, title area included, not only the
		// layout set as content.
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// isShown is false when this view or any ancestor is not VISIBLE or it is not attached, so
		// a hidden subtree is skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and typed text are collected;
		// empty texts add no blank line. Order is depth-first, children by index.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/**
	 * A newly installed app on a device that has an id: a new process (DeviceManage's singleton
	 * forgotten) with empty preferences.
	 */
	public static void freshInstall() throws Exception {
		// Clearing the static field by reflection makes the next DeviceManage access build a new
		// instance, as a new process would; the field name must match DeviceManage's.
		java.lang.reflect.Field manage = DeviceManage.class.getDeclaredField("manage");
		manage.setAccessible(true);
		manage.set(null, null);
		// A fixed ANDROID_ID, written through Robolectric's Settings, so the app reads the same
		// device id in every test.
		Settings.Secure.putString(GoodStudentsApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/**
	 * Logs in as LoginActivity does on a successful signIn: the application's login fields, the
	 * saved login and the saved profile (get_user_info).
	 */
	public static void login(String phone, String password) throws Exception {
		GoodStudentsApplication app = GoodStudentsApplication.getInstance();
		Map<String, String> map = new HashMap<String, String>();
		map.put("format", "json");
		map.put("phone", phone);
		map.put("password", password);
		map.put("deviceId", "");
		map.put("type", "android");
		// HttpReq.post hands back the reply text directly, so it is parsed at once; a network or
		// JSON error propagates out of login as an exception.
		JSONObject reply = new JSONObject(HttpReq.post("http://service.example/gtapi/app/signIn", map));
		// getBoolean throws JSONException when result is missing; a false result fails the test
		// showing the whole reply.
		if (!reply.getBoolean("result")) {
			fail("signIn refused: " + reply);
		}
		JSONObject data = reply.getJSONObject("data");
		// category arrives as a JSON string inside data, hence the second parse.
		JSONObject category = new JSONObject(data.getString("category"));
		app.sessionKey = data.getString("sessionKey");
		app.userId = data.getString("userId");
		app.roleId = data.getString("roleId");
		app.loginUserPhone = phone;
		app.loginPassword = password;
		app.LOGIN_START = 2;
		// The signIn fields are saved first, then the profile is saved; the profile request uses
		// the userId and sessionKey just set on app, so the assignments above must come before it.
		LoginUser.saveUserLoginInfo(phone, password, app.sessionKey, app.userId,
				data.getBoolean("isComplete"), app.roleId, category.getString("id"),
				category.getString("parentId"), app);
		LoginUser.saveUserLoginInfo(HttpReq.doGet("http://service.example/gtapi/app/get_user_info?userId="
				+ app.userId + "&sessionKey=" + app.sessionKey), app);
	}

	/** A finger moving across view at height y, from fromX to toX in ten steps. */
	public static void swipe(View view, float y, float fromX, float toX) {
		// All events share down as their down time, as one gesture needs; the moves are stamped
		// down+10 to down+100 and the lift down+120.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			// x steps a tenth of the way each time: fromX 0 and toX 200 give moves at 20, 40, up
			// to 200, so the last move already reaches toX.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, y, 0));
		// Lets work the swipe posted, such as a menu opening, run before the caller checks the
		// result.
		idleFor(100);
	}

	/** The device loses its network; returns the network it had, for {@link #online}. */
	public static NetworkInfo offline() {
		// Read before clearing, so online can restore exactly the earlier network, which may
		// itself be null if none was active.
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		// With no active network info, code that asks getActiveNetworkInfo sees the device as
		// offline.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		return network;
	}

	/** The device has that network again. */
	public static void online(NetworkInfo network) {
		shadowOf(connectivity()).setActiveNetworkInfo(network);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) GoodStudentsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The text of the activity's TextView with that id. */
	public static String text(Activity activity, int id) {
		// Throws ClassCastException if the view is not a TextView and NullPointerException if no
		// view has the id.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with that id inside view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Key/value pairs as a map. */
	public static Map<String, String> map(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		// kv alternates key and value: map("a", "1", "b", "2") gives {a=1, b=2}. An odd count
		// throws ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps its last
		// value.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	/** The logged-in user's sessionKey and the key/value pairs, as a map. */
	public static Map<String, String> withSessionKey(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		// Put first, so a sessionKey among kv replaces it.
		map.put("sessionKey", GoodStudentsApplication.getInstance().sessionKey);
		map.putAll(map(kv));
		return map;
	}

	/** The intent from started now, which must be for cls. */
	public static Intent assertStarted(Activity from, Class<?> cls) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call consumes
		// one; a second assertStarted checks the next activity started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, wanted " + cls.getSimpleName(), next);
		// An implicit intent has no component, which gives NullPointerException here instead of an
		// assertion message.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits until from starts an activity of cls (skipping others it starts) and returns its intent. */
	public static Intent waitStarted(Activity from, Class<? extends Activity> cls) {
		// A one-element array, because the lambda cannot assign a local; it carries the match out.
		final Intent[] next = new Intent[1];
		waitFor(cls.getSimpleName() + " is started", () -> {
			// Each poll consumes one started intent, so those that don't match, implicit ones
			// included, are gone and can't be asserted later.
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				next[0] = i;
			}
			return next[0] != null;
		});
		return next[0];
	}

	/** Destroys the activities of the controllers, the last started first; those already finished are skipped. */
	public static void destroyActivities(List<ActivityController<?>> started) {
		// Newest first, so an activity is torn down before the one that started it, as a back
		// stack unwinds.
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				// Any exception from the lifecycle calls is swallowed, so one controller that
				// fails doesn't stop the rest from being destroyed.
				started.get(i).pause().stop().destroy();
			} catch (Exception e) {
				// already finished
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller to see; the wait loops still carry on.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A stand-in for the system's MediaStore provider: every row is the one picked file, and a file
	 * scan (done by the platform when a file:// uri is handed to the camera) answers with that uri.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Shared by every instance and read on each query, so a test sets it before the app picks
		 * a file; while it is null, query throws NullPointerException from new File.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			// arg is taken as a file path and answered as a file uri under EXTRA_STREAM, whatever
			// method is named.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/** The asked columns; without a projection all of them, the path not second (as some galleries answer). */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// With a projection the cursor keeps only those columns, and the row builder's add
			// ignores names not among them, so p = {"_data"} yields one column holding path;
			// without one, path comes third.
			MatrixCursor c = new MatrixCursor(p != null ? p : new String[] { "_id", "_display_name", "_data" });
			// Every uri, selection and sort order get this same single row.
			c.newRow().add("_id", 7).add("_display_name", new File(path).getName()).add("_data", path);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports a PNG type, whatever the file at path is.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			// Inserts keep nothing and return null; delete and update below report no rows
			// changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
