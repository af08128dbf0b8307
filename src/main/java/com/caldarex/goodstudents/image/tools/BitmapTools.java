/*
 * Gathers image helpers: Universal Image Loader options with memory and disk caching, cache
 * clearing, video thumbnails, a plain URL-to-file download, and decoding, cropping, rounding and
 * saving of bitmaps. getNewBitmap is the main decode path: it can measure the file first and pick
 * a power-of-two sample size, then crop to a centred square and pass the result to toRoundCorner.
 * The bitmap methods run on the shared INSTANCE, which holds no state.
 */
package com.caldarex.goodstudents.image.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Image loading options and bitmap helpers.
 */
public class BitmapTools {
	private static final BitmapTools INSTANCE = new BitmapTools();
	/** Longest side of a picture shown in the app after scaling down. */
	private static final int MAX_SIDE = 800;

	public static BitmapTools getInstance() {
		return INSTANCE;
	}

	public static ImageLoader initImageLoader() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions initImageOptions(int loading, int empty, int fail) {
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves memory for
		// a decoded picture but drops transparency.
		return new DisplayImageOptions.Builder().showImageOnLoading(loading)
				.showImageForEmptyUri(empty).showImageOnFail(fail).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static void clearImageCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		// createVideoThumbnail can return null for a path it cannot read, and the null check
		// passes that on; OPTIONS_RECYCLE_INPUT frees the full-size frame once the thumbnail is
		// cut.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** Saves url to the file path; a non-null handler then gets message 1. */
	public static void downloadFile(String url, String path, Handler handler) throws Exception {
		// This blocks on the network, so on Android it must run off the main thread.
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(path);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
		if (handler != null) {
			// The message is sent only after both streams are closed, so a receiver sees a
			// complete file; an exception before this point sends nothing.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Reads a picture file, scaled down to MAX_SIDE if asked, cut to a centred square and rounded
	 * if asked; null when it cannot be read.
	 */
	public Bitmap getNewBitmap(File file, boolean scaleDown, boolean round, boolean square) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (scaleDown) {
			// The first pass reads only the size into outWidth and outHeight, without allocating
			// pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			opts.inSampleSize = 1;
			// The sample size doubles until the longer side fits; a 3000 by 2000 picture goes
			// 3000, 1500, then 750 at size 4, so it decodes at 750 by 500.
			while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		if (bitmap != null && square) {
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// extractThumbnail crops the centre to the shorter side, so 750 by 500 becomes 500 by
			// 500.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, side, side);
		}
		return bitmap != null && round ? toRoundCorner(bitmap) : bitmap;
	}

	public Bitmap compressImageFromFile(File file, boolean round, boolean scaleDown) {
		return getNewBitmap(file, scaleDown, round, false);
	}

	/** Writes the bitmap to path: JPEG when compress is set, else PNG. False when it could not be written. */
	public boolean saveBitmapFile(Bitmap bitmap, String path, boolean compress) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Quality 80 affects only JPEG; PNG is lossless and ignores it, which keeps the
			// transparent corners of round pictures.
			bitmap.compress(compress ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 80, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Saves picture bytes to path as a round picture. */
	public void saveOrtoRoundCorner(byte[] data, String path) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			saveBitmapFile(toRoundCorner(bitmap), path, false);
		}
	}

	/** The bitmap cut to a circle on its shorter side. */
	public Bitmap toRoundCorner(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// With SRC_IN, the bitmap drawn next shows only where the circle was painted, so
		// everything outside the circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// These offsets centre the square crop; a 400 by 300 bitmap gives side 300, left 50 and
		// top 0.
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, side, side), paint);
		return output;
	}
}
