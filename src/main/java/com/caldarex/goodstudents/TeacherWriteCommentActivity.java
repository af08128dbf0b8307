/*
 * Lets a user rate a teacher and write a comment, then posts both to the rating endpoint. submit
 * runs from the title bar's complete button and checks, in order, for non-empty text, login,
 * network and a request already in flight. The handler receives the reply as message 100 and reads
 * its JSON result flag. On success it finishes with RESULT_OK and msg "success" for the caller.
 * isSubmitting is shared between submit and the handler and blocks a second post until a reply
 * arrives.
 */
package com.caldarex.goodstudents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.HttpUtil;
import com.caldarex.goodstudents.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 给老师写评论: 评分和内容提交到 RATING_SCORE,成功后返回 msg="success"。
 */
public class TeacherWriteCommentActivity extends BaseActivity {
	private String teacherUserId;
	private String teacherName;
	private RatingBar mRatingBar = null;
	private EditText contentEditText = null;
	private boolean isSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.teacher_write_comment_activity);
		// Both extras are read without a null check, so the launching intent must carry an extras
		// bundle.
		teacherUserId = getIntent().getExtras().getString("teacherUserId");
		teacherName = getIntent().getExtras().getString("teacherName");
		mRatingBar = (RatingBar) findViewById(R.id.teacher_write_comment_activity_rating);
		contentEditText = (EditText) findViewById(R.id.teacher_write_comment_activity_content);
		getTopTitle();
		backButton.setVisibility(View.VISIBLE);
		setGoodTeacherTitle(getString(R.string.writeComment));
		setGoodTeacherOtherContent(getString(R.string.complete));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			backFinish();
			break;
		case R.id.all_title_other:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交评论: 内容为空时提示,未登录时去登录
	 */
	private void submit() {
		String body = contentEditText.getText().toString().trim();
		if (isTextEmpty(body)) {
			showError(contentEditText, getString(R.string.writeCommentHint));
			return;
		}
		// Any LOGIN_START other than 2 sends the user to log in instead of posting, and the typed
		// text stays in the field.
		if (((GoodStudentsApplication) getApplication()).LOGIN_START != 2) {
			Shared.showToast(getString(R.string.loginHint), this);
			Shared.startLogin(this);
			return;
		}
		if (!NetworkUtil.isNetworkConnected(this)) {
			Shared.showToast(getString(R.string.networdError), this);
			return;
		}
		// The flag is checked after the cheaper checks, so a rejected attempt never sets it; once
		// set, it is cleared only when message 100 arrives.
		if (isSubmitting) {
			return;
		}
		isSubmitting = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("format", "json");
		map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
		map.put("commentsId", teacherUserId);
		// The rating is cut to a whole number, so 3.5 stars is sent as "3".
		map.put("star", String.valueOf((int) mRatingBar.getRating()));
		map.put("body", body);
		HttpReq.httpPostRequest(HttpUtil.UrlAddress.RATING_SCORE, map, handler, this);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				isSubmitting = false;
				Bundle bundle = msg.getData();
				// A reply counts only when the bundle's state is "success". Its req_result must
				// then parse as JSON with a boolean result, and any parse error is shown as a
				// network error.
				if (bundle != null && "success".equals(bundle.getString("state"))) {
					try {
						JSONObject jsonObject = new JSONObject(bundle.getString("req_result"));
						if (jsonObject.getBoolean("result")) {
							Shared.showToast(getString(R.string.commentSuccessHint),
									TeacherWriteCommentActivity.this);
							Intent intent = new Intent();
							intent.putExtra("msg", "success");
							setResult(RESULT_OK, intent);
							finish();
						} else {
							// A false result shows the server's JSON text as it is.
							Shared.showToast(jsonObject.toString(), TeacherWriteCommentActivity.this);
						}
					} catch (Exception e) {
						Shared.showToast(getString(R.string.networdError), TeacherWriteCommentActivity.this);
					}
				} else {
					Shared.showToast(getString(R.string.networdError), TeacherWriteCommentActivity.this);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backFinish, the same path as the title bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFinish();
			return true;
		}
		return false;
	}
}
