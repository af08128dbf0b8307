/*
 * Replaces text matching a caller-supplied regular expression with drawable images, using each
 * matched text as a field name in R.drawable, found by reflection. getExpressionString compiles
 * the pattern case-insensitively. It then calls dealExpression, which spans the first qualifying
 * match and recurses from that match's end. When isDefine is false, bitmaps are enlarged 2.5
 * times. A failure is logged and the string comes back with whatever spans were already set.
 */
package com.caldarex.goodstudents.xmpp.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.caldarex.goodstudents.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理器
 */
public class ExpressionUtil {

	/**
	 * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
	 */
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start,
			boolean isDefine) throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			Log.d("Key", key + matcher);
			// Each recursive call starts a new matcher from the beginning, so matches before the
			// resume point are skipped here.
			if (matcher.start() < start) {
				continue;
			}
			// A match that is not exactly a field name throws NoSuchFieldException, which stops
			// all later replacements.
			Field field = R.drawable.class.getDeclaredField(key);
			int resId = Integer.parseInt(field.get(null).toString());
			if (resId != 0) {
				Bitmap bmp = BitmapFactory.decodeResource(
						context.getResources(), resId);
				if (!isDefine) {
					bmp = big(bmp);
				}
				ImageSpan imageSpan = new ImageSpan(bmp);
				// Exclusive end: a 6-character match at index 4 spans 4 to 10, and the recursion
				// resumes at 10.
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					dealExpression(context, spannableString, patten, end,
							isDefine);
				}
				// The recursion already handled the rest of the string, so this loop stops.
				break;
			}
		}
	}

	private static Bitmap big(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// A 40×40 bitmap becomes 100×100.
		matrix.postScale(2.5f, 2.5f);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 将表情名称 转换成表情图标
	 */
	public static SpannableString getExpressionString(Context context,
			String str, String zhengze, boolean isDefine) {
		System.out.println("进来的内容 = " + str);
		SpannableString spannableString = new SpannableString(str);
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE); // 通过传入的正则表达式来生成一个pattern
		try {
			dealExpression(context, spannableString, sinaPatten, 0, isDefine);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

}
