/*
 * Shows one image full screen in a zoomable popup. The constructor only stores the activity,
 * loader, display options and path. showPopupWindow builds a PhotoView, wraps it in a focusable
 * full-size PopupWindow over the activity's decor view, then asks the loader to fill it, and
 * dismissPop closes that popup.
 */
package com.caldarex.goodstudents.image.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;

import uk.co.senab.photoview.PhotoView;

/**
 * 显示图片框
 */
public class ImageShowDialog {
	/* 主界面activity */
	private Activity activity = null;
	/* 显示弹出框 */
	private PopupWindow popupWindow;
	/* 展示图片 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions options = null;
	// 路径
	private String path = null;

	/* 屏幕高度 */
	private int window_height;
	/* 屏幕宽度 */
	private int window_width;
	/* 状态栏高度 */
	private int state_height;
	/* 状态栏监听器 */
	private ViewTreeObserver viewTreeObserver;

	/**
	 * 构造器
	 * 
	 * @param activity 当前的activity
	 * @param mImageLoader 加载图片
	 * @param options 图片配置
	 * @param path 显示图片路径
	 */
	public ImageShowDialog(Activity activity, ImageLoader mImageLoader, DisplayImageOptions options, String path) {
		this.activity = activity;
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.path = path;
	}

	/**
	 * 显示弹框
	 */
	public void showPopupWindow() {

		// Any exception while building, showing or loading is caught and ignored, so the caller
		// never learns whether the popup appeared.
		try {
			PhotoView mPhotoView = new PhotoView(activity);
			// 创建一个PopuWidow对象
			popupWindow = new PopupWindow(mPhotoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

			// 设置popuWindow弹出窗体的动画效果
			popupWindow.setAnimationStyle(R.style.MoreAnimation);
			ColorDrawable dw = new ColorDrawable(Color.BLACK);
			// 窗体的背景
			popupWindow.setBackgroundDrawable(dw);
			// 窗口以外的部分是否可以触摸
			popupWindow.setOutsideTouchable(true);
			// 以界面的窗口为锚点（新建的 PhotoView 还没有窗口）
			popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

			WindowManager manager = activity.getWindowManager();
			window_width = manager.getDefaultDisplay().getWidth();
			window_height = manager.getDefaultDisplay().getHeight();
			// Loading starts after the popup is shown, so the black background appears first and
			// the image fills in when ready.
			mImageLoader.displayImage(path, mPhotoView, options);
		} catch (Exception e) {
		}
	}

	/**
	 * 取消弹框
	 */
	public void dismissPop() {
		// Only valid after showPopupWindow has assigned popupWindow; before that the field is
		// null.
		popupWindow.dismiss();
	}
}
