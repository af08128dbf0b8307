/*
 * Keeps one camera per Application behind static init and get. openDriver must run before
 * startPreview, and the previewing flag makes start and stop safe to repeat. Switching cameras
 * stops, releases and reopens on the saved surface holder. A frame request installs a one-shot
 * callback that converts the next NV21 preview frame to ARGB, rotates it, compresses it to JPEG
 * and posts the bytes to the caller's handler.
 */
package com.caldarex.goodstudents.camera;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 相机管理：打开/关闭摄像头、预览、对焦、前后摄像头切换，以及取一帧预览画面（JPEG，按角度旋转）
 */
public class CameraManager {
	private static final String TAG = "CameraManager";
	/**
	 * get returns null until init has run.
	 */
	private static CameraManager cameraManager = null;
	private final Application application;
	private Camera camera = null;
	private SurfaceHolder surfaceHolder = null;
	private int cameraId = 0;
	private boolean previewing = false;

	private CameraManager(Application application) {
		this.application = application;
	}

	/**
	 * 初始化（每次进入拍照界面调用）
	 */
	public static void init(Application application) {
		// A new instance is made only on the first call or for a different Application; otherwise
		// the existing one is kept, with its open camera and chosen camera id.
		if (cameraManager == null || cameraManager.application != application) {
			cameraManager = new CameraManager(application);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * 打开摄像头并把预览显示到holder上
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// The holder is saved so cameraSwitch can reopen on the same surface.
		surfaceHolder = holder;
		if (camera == null) {
			camera = Camera.open(cameraId);
			if (camera == null) {
				// A null from Camera.open is turned into an IOException, so callers handle one
				// failure type.
				throw new IOException("camera " + cameraId + " can not be opened");
			}
		}
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// A released camera no longer previews, so the flag is reset to let startPreview run
			// after reopening.
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 校正方向后重新开启预览
	 */
	public void startResumeCamear() {
		startPreview();
	}

	/**
	 * 点击屏幕自动对焦
	 */
	public void autoCameraFocus() {
		if (camera != null && previewing) {
			try {
				// Focus uses no callback; a RuntimeException is logged and ignored.
				camera.autoFocus(null);
			} catch (RuntimeException e) {
				Log.d(TAG, "autoFocus " + e);
			}
		}
	}

	/**
	 * 前后摄像头切换，只有一个摄像头时不变
	 */
	public void cameraSwitch() {
		int count = Camera.getNumberOfCameras();
		if (count < 2) {
			return;
		}
		stopPreview();
		closeDriver();
		// Cycles through all cameras: with two, 0 becomes 1 and 1 becomes 0. If reopening fails,
		// the camera stays closed until it is opened again.
		cameraId = (cameraId + 1) % count;
		try {
			openDriver(surfaceHolder);
			startPreview();
		} catch (Exception e) {
			Log.d(TAG, "cameraSwitch " + e);
		}
	}

	/**
	 * 取下一帧预览画面，转成JPEG并旋转degrees度，作为Message(what, obj=byte[])发给handler
	 */
	public void requestPreviewFrame(final Handler handler, final int what, final int degrees) {
		// With no camera or no preview, nothing is posted at all.
		if (camera == null || !previewing) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera c) {
				Camera.Size size = c.getParameters().getPreviewSize();
				Bitmap bmp = Bitmap.createBitmap(nv21ToArgb(data, size.width, size.height),
						size.width, size.height, Bitmap.Config.ARGB_8888);
				// Any multiple of 360 skips the rotation; 90 or 270 swap the bitmap's width and
				// height.
				if (degrees % 360 != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(degrees);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				handler.obtainMessage(what, out.toByteArray()).sendToTarget();
			}
		});
	}

	/**
	 * 预览帧（NV21：先是w*h个Y，再是交错的V、U）转成ARGB像素
	 */
	private static int[] nv21ToArgb(byte[] data, int width, int height) {
		int[] argb = new int[width * height];
		for (int j = 0; j < height; j++) {
			// V and U bytes follow the w*h Y plane, and each pair serves two rows and two columns.
			// For width 4 and height 2, both rows use offset 8, and pixel 3 reads V at 10 and U at
			// 11.
			int uvRow = width * height + (j >> 1) * width;
			for (int i = 0; i < width; i++) {
				int y = Math.max(0, (data[j * width + i] & 0xff) - 16);
				int v = (data[uvRow + (i & ~1)] & 0xff) - 128;
				int u = (data[uvRow + (i & ~1) + 1] & 0xff) - 128;
				// This is video-range YUV to RGB: Y is offset by 16, chroma is centred on 128, and
				// each channel is clamped to 0..255.
				int r = clamp((int) (1.164f * y + 1.596f * v));
				int g = clamp((int) (1.164f * y - 0.813f * v - 0.391f * u));
				int b = clamp((int) (1.164f * y + 2.018f * u));
				argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return argb;
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : (x > 255 ? 255 : x);
	}
}
