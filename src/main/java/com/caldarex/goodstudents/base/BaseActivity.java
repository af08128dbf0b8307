/*
 * Base for screens that share a title bar with back, title and other controls. After setting its
 * layout, a subclass calls one of the getTopTitle methods, which look up those views and choose
 * which are shown and clicked. Clicks go to the subclass's onClick. The class also adds input
 * checks and error hints, and forces subclasses to handle key presses.
 */
package com.caldarex.goodstudents.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.caldarex.goodstudents.R;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	public TextView titleView = null;
	public Button otherButton;
	public Button backButton = null;

	/**
	 * 用于获取Title组建。
	 */
	public void getTopTitle() {
		// The current layout must contain all three ids; otherwise findViewById returns null and
		// the listener calls fail.
		backButton = (Button) findViewById(R.id.all_title_back);
		this.titleView = (TextView) findViewById(R.id.all_title_Title);
		otherButton = (Button) findViewById(R.id.all_title_other);
		otherButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Hides the other button but sets no listeners, and leaves the back button's visibility as the
	 * layout sets it.
	 */
	public void getTopTitleOrGoneAll() {
		backButton = (Button) findViewById(R.id.all_title_back);
		this.titleView = (TextView) findViewById(R.id.all_title_Title);
		otherButton = (Button) findViewById(R.id.all_title_other);
		otherButton.setVisibility(View.INVISIBLE);
	}

	public void getTopTitleOrGoneRight() {
		backButton = (Button) findViewById(R.id.all_title_back);
		this.titleView = (TextView) findViewById(R.id.all_title_Title);
		otherButton = (Button) findViewById(R.id.all_title_other);
		otherButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	public void setGoodTeacherTitle(String title) {
		// Requires a prior getTopTitle call, since titleView is null until then.
		this.titleView.setText(title);
	}

	public void setGoodTeacherOtherContent(String content) {
		this.otherButton.setText(content);
	}

	public void backFinish() {
		finish();
	}

	public void nextPageAnim() {
		return;
	}

	@Override
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * 判断是否为空
	 * 
	 * @return
	 */
	public boolean isTextEmpty(String con) {
		// TextUtils.isEmpty already returns true for null, so both null and "" give true.
		if (con == null || TextUtils.isEmpty(con))
			return true;
		else
			return false;
	}

	/**
	 * 提示用户输入
	 * 
	 * @param w
	 */
	public void showError(TextView w, String con) {
		w.setError(con);
		w.setFocusable(true);
		w.requestFocus();
	}

	/**
	 * 不显示标题栏
	 */
	public void noLabel() {
		// Android only accepts this before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
