// Stand-in for the SlidingMenu library (not served): the content view and the behind (menu) view are
// both real views in one FrameLayout; the menu is VISIBLE on top while shown, GONE otherwise. A horizontal
// swipe that pulls the menu in from its side (rightward for a left menu) opens it, anywhere in FULLSCREEN,
// from that edge in MARGIN, never in NONE; a swipe the other way closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
	private int mTouchMode = TOUCHMODE_MARGIN;
	private float mDownX, mDownY;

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

	/**
	 * LEFT_RIGHT places the menu as LEFT does and the secondary menu never appears, unlike
	 * SlidingMenu, which in LEFT_RIGHT mode opens the secondary menu from the right.
	 */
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

	// Look only (no sliding here): shadows, fading and scrolling are not drawn.
	public void setShadowWidthRes(int res) {
	}

	public void setShadowDrawable(int res) {
	}

	public void setSecondaryShadowDrawable(int res) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			return false;
		}
		return swipe(ev);
	}

	/** Gets the gestures that no child takes, once it has seen their first touch. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			swipe(ev);
		}
		return mTouchMode != TOUCHMODE_NONE;
	}

	/** Opens or closes the menu once the gesture is a horizontal swipe that the touch mode allows. */
	private boolean swipe(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (mTouchMode == TOUCHMODE_NONE || action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
			return false;
		}
		float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		boolean opening = mMode == RIGHT ? dx < 0 : dx > 0;
		if (opening && !isMenuShowing() && (mTouchMode == TOUCHMODE_FULLSCREEN || fromMenuEdge())) {
			showMenu();
			return true;
		}
		if (!opening && isMenuShowing()) {
			showContent();
			return true;
		}
		return false;
	}

	/** The swipe began within 48dp of the side that the menu comes in from. */
	private boolean fromMenuEdge() {
		float edge = 48 * getResources().getDisplayMetrics().density;
		return mMode == RIGHT ? mDownX >= getWidth() - edge : mDownX <= edge;
	}

	/**
	 * Appears at once, with no slide, whereas SlidingMenu's showMenu() animates the content aside
	 * to reveal the menu behind it.
	 */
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
