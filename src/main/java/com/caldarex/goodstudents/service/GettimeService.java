package com.caldarex.goodstudents.service;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time as the text forms the app sends and stores. The forms used in upload file names are
 * unique parts of those names.
 */
public class GettimeService {

	private static String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** The time a chat message is stored with. */
	public static String gettime() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	/** A name part unique to this moment. */
	public static String getTime(Context context) {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getcurTime() {
		return format("yyyyMMddHHmmssSSS");
	}

	public static String getTimeDate() {
		return format("yyyyMMddHHmmssSSS") + "_";
	}

	/** Today as "yyyy-MM-dd", the date part of a createTime. */
	public static String getcurDate() {
		return format("yyyy-MM-dd");
	}
}
