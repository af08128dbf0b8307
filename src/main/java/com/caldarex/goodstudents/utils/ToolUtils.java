package com.caldarex.goodstudents.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caldarex.goodstudents.entity.TeacherCommentsList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Small helpers shared by the screens.
 */
public class ToolUtils {
	/** The comments of the teacher shown last, shared by the teacher and comment screens. */
	public static List<TeacherCommentsList> commentsLists = null;

	public static int dipToPx(float density, int dp) {
		return (int) (dp * density + 0.5f);
	}

	public static int dip2px(Context context, int dp) {
		return dipToPx(context.getResources().getDisplayMetrics().density, dp);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** True the first time it is asked for the key, false after. */
	public static boolean queryFirstLookForTeacher(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("FirstLook", Context.MODE_PRIVATE);
		boolean first = sp.getBoolean(key, true);
		if (first) {
			sp.edit().putBoolean(key, false).commit();
		}
		return first;
	}

	/**
	 * Shows how long ago a thing happened, from the server's computeTime: key is the number and unit
	 * its unit (秒, 分钟, 小时, 天).
	 */
	public static void setTaskTime(String unit, String key, TextView textView) {
		textView.setText(key + unit + "前");
	}

	public static void closeGoneKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** A screen at most 480 pixels wide. */
	public static boolean isLowDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels <= 480;
	}

	/** Birth years to choose from, oldest first: 1950 up to this year. */
	public static List<Integer> getYears() {
		List<Integer> years = new ArrayList<Integer>();
		for (int y = 1950; y <= Calendar.getInstance().get(Calendar.YEAR); y++) {
			years.add(y);
		}
		return years;
	}

	/** A recording's length as "m:ss", or "" when it cannot be read. */
	public static String getVideoDurationFromPath(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			long ms = Long.parseLong(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
		} catch (Exception e) {
			return "";
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
