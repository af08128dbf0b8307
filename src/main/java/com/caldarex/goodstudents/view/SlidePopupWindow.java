/*
 * Builds a bottom-anchored popup from a layout resource whose root is a LinearLayout, sized from
 * the screen metrics captured in the constructor: wider than the screen, and tall enough for one
 * fixed-height row per direct child plus a margin. Callers construct it, may bind one click
 * listener to several child ids through setListener, then call show with any view from the target
 * window.
 */
package com.caldarex.goodstudents.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.utils.ToolUtils;

public class SlidePopupWindow extends PopupWindow {
	private Activity mActivity;
	private View mContentView;
	private int mLayoutId;
	private DisplayMetrics mDisplayMetrics;
	private OnClickListener mOnClickListener;

	public SlidePopupWindow(Activity context, int layoutid) {
		super(context);
		mLayoutId = layoutid;
		mActivity = context;
		mDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		initPopupWindow();
	}

	private void initPopupWindow() {
		mContentView = LayoutInflater.from(mActivity).inflate(mLayoutId, null);
		this.setContentView(mContentView);
		this.setOutsideTouchable(true);
		this.setClippingEnabled(false);
		// Clipping is turned off just above so the window may extend past the screen edges; the
		// width is the full screen width plus dipToPx(30).
		this.setWidth(mDisplayMetrics.widthPixels
				+ ToolUtils.dipToPx(mDisplayMetrics.density, 30));
		this.setHeight((int) getLayoutHeight(mDisplayMetrics));
		this.setAnimationStyle(R.style.popwindow_anim_style);
	}

	private float getLayoutHeight(DisplayMetrics dm) {
		// The cast requires the inflated root to be a LinearLayout. Four children give four
		// dipToPx(60) rows plus one dipToPx(65) margin.
		int childCount = ((LinearLayout) mContentView).getChildCount();
		return ToolUtils.dipToPx(dm.density, 60) * childCount
				+ ToolUtils.dipToPx(dm.density, 60 + 5);
	}

	public void show(View v) {
		showAtLocation(v, Gravity.BOTTOM, 0,
				ToolUtils.dipToPx(mDisplayMetrics.density, -10));
	}

	public void setListener(int[] idArray, OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
		for (int i = 0; i < idArray.length; i++) {
			setOnClickListener(idArray[i]);
		}
	}

	private void setOnClickListener(int id) {
		// Every id passed must exist in the content view, since the found view is dereferenced
		// directly.
		mContentView.findViewById(id).setOnClickListener(mOnClickListener);
	}

	public View getLayout() {
		return mContentView;
	}
}
