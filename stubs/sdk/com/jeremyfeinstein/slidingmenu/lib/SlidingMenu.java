// Stand-in for the SlidingMenu library (not served): the content view and the behind (menu) view are
// both real views in one FrameLayout; the menu is VISIBLE on top while shown, GONE otherwise.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mContent;
	private final FrameLayout mBehind;
	private View mSecondaryMenu;
	private int mMode = LEFT;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view, matchParent(view));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, matchParent(view));
	}

	/** Kept only: the second menu is shown by no mode the app uses. */
	public void setSecondaryMenu(int res) {
		mSecondaryMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
	}

	public void setMode(int mode) {
		mMode = mode;
		placeBehind();
	}

	/** The menu leaves this much of the content uncovered on the side it does not cover. */
	public void setBehindOffsetRes(int res) {
		mBehindOffset = getResources().getDimensionPixelSize(res);
		placeBehind();
	}

	private void placeBehind() {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.gravity = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
		lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
		mBehind.setLayoutParams(lp);
	}

	// Look only (no sliding here): shadows, fading, scrolling and touch are not drawn or tracked.
	public void setShadowWidthRes(int res) {
	}

	public void setShadowDrawable(int res) {
	}

	public void setSecondaryShadowDrawable(int res) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void showMenu() {
		mBehind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		mBehind.setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}

	private static ViewGroup.LayoutParams matchParent(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		return lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
