package com.caldarex.goodstudents.image.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads pictures at the size they are shown.
 */
public class BitmapUtil {

	/** The picture at path, sampled down to about width x height; null when it cannot be read. */
	public static Bitmap ReadBitmapById(Context context, String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		while (width > 0 && height > 0 && (opts.outWidth / (opts.inSampleSize * 2) >= width
				|| opts.outHeight / (opts.inSampleSize * 2) >= height)) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
