/*
 * Shows a paged list of comments on one teacher, with a header holding the total comment count and
 * average star rating, and lets a logged-in user open the write-comment screen. findViews reads
 * the teacher extras, has message 1 bind the adapter and message 3 request page 1. Message 3 sends
 * a GET through GetAsyncReq, whose reply comes back as message 101. A ParseComment thread parses
 * that reply, then posts message 4 to append the rows and message 2 to refresh the header.
 * Scrolling idle onto the last row raises page and sends message 3 again, with isLoading blocking
 * overlapping loads.
 */
package com.caldarex.goodstudents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldarex.goodstudents.adapter.TeacherCommentAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.entity.TeacherCommentsList;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论列表界面
 */
public class TeacherCommentActivity extends BaseActivity implements
		OnScrollListener {
	private String teacherName;
	private String teacherUserId;
	/**
	 * Shared with the adapter; only message 4 appends to it and only onActivityResult clears it.
	 */
	private List<TeacherCommentsList> mList = null;
	private ListView mListView = null;
	private RatingBar mRatingBar = null;
	private TeacherCommentAdapter adapter = null;

	/**
	 * True from a load-more request until message 101 or the no-network branch of message 3 clears
	 * it.
	 */
	private boolean isLoading = false;
	/**
	 * Set in onScroll: true only when the list holds more rows than fit on screen.
	 */
	private boolean isMore = false;
	private LinearLayout mLayout = null;
	/**
	 * One-based page number sent with each request, alongside listCount as the page size.
	 */
	private int page = 1;
	private static final String listCount = "20";

	private TextView totalComment;
	private Map<String, String> commentMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.teacher_comment_activity);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			backFinish();
			break;
		case R.id.all_title_other:// 点击写评论 必须登录
		{
			// A LOGIN_START value of 2 counts as logged in; request code 1 is what
			// onActivityResult checks for.
			if (((GoodStudentsApplication) getApplication()).LOGIN_START == 2) {
				Intent ttIntent = new Intent();
				ttIntent.setClass(this, TeacherWriteCommentActivity.class);
				ttIntent.putExtra("teacherUserId", teacherUserId);
				ttIntent.putExtra("teacherName", teacherName);
				startActivityForResult(ttIntent, 1);
				nextPageAnim();
			} else {
				Shared.showToast(getString(R.string.loginHint), this);
				Shared.startLogin(this);
			}
		}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFinish();
			return true;
		}
		return false;
	}

	/**
	 * 控件初始化
	 */
	private void findViews() {
		mList = new ArrayList<TeacherCommentsList>();
		commentMap = new HashMap<String, String>();

		// 注册广播 收到后关闭界面
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.FINISH_AGAIN_PAGE);
		super.registerReceiver(receiver, filter);

		Bundle ttBundle = this.getIntent().getExtras();
		// The launching intent must carry both extras; teacherUserId becomes the commentsId
		// request parameter.
		teacherName = ttBundle.getString("teacherName");
		teacherUserId = ttBundle.getString("teacherUserId");
		mLayout = (LinearLayout) findViewById(R.id.course_detail_activity_more);
		totalComment = (TextView) findViewById(R.id.teacher_comment_activity_totalComment);
		mRatingBar = (RatingBar) findViewById(R.id.teacher_comment_activity_rating);
		mListView = (ListView) findViewById(R.id.teacher_comment_activity_listview);

		this.getTopTitle();
		backButton.setVisibility(View.VISIBLE);
		setGoodTeacherTitle(teacherName + "的评价");
		otherButton.setText(getResources().getString(R.string.writeComment));
		// Messages run in queue order, so the adapter exists before any reply can reach message
		// 4's notifyDataSetChanged.
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(3);
		mListView.setOnScrollListener(this);
	}

	private int lastVisibleIndex;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount > visibleItemCount) {
			isMore = true;
		} else {
			isMore = false;
		}
		// Example: with firstVisibleItem 10 and 8 rows visible, the last visible index is 17.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 rows loaded, getCount() is 20, so the check passes only when row 19 is
		// visible and scrolling has stopped.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount() - 1) {
			if (!isMore) {
				mLayout.setVisibility(View.GONE);
			} else {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleIndex == adapter.getCount() - 1
						&& !isLoading) {
					isLoading = true;
					mLayout.setVisibility(View.VISIBLE);
					// Raised before the request; message 3 lowers it again if there is no network.
					page++;
					handler.sendEmptyMessage(3);
				}
			}

		}
	}

	/**
	 * 接受Activity返回的结果
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			// A null data or a missing msg extra throws into the empty catch, leaving the list
			// unchanged.
			if (requestCode == 1
					&& data.getExtras().getString("msg").equals("success")) {
				// Restarting from page 1 makes the new comment appear; the emptied list is only
				// redrawn when message 4 notifies the adapter.
				mList.clear();
				page = 1;
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mList != null) {
					adapter = new TeacherCommentAdapter(
							TeacherCommentActivity.this, mList);
					mListView.setAdapter(adapter);
				}
				break;
			case 2:
				if (mList != null && mList.size() > 0) {
					// The first row carries the totals for all comments, not just this page.
					totalComment.setText(mList.get(0).getAllCommentCount());
					mRatingBar.setRating(Float.valueOf(mList.get(0)
							.getAvgStar()));

				}
				break;
			case 3:
				if (NetworkUtil.isNetworkConnected(TeacherCommentActivity.this)) {
					Log.d("",
							((GoodStudentsApplication) getApplication()).userId);

					// The same map is reused for every request, so each put overwrites the
					// previous page's value.
					commentMap.put("commentsId", teacherUserId);
					commentMap
							.put("sessionKey",
									((GoodStudentsApplication) getApplication()).sessionKey);
					commentMap.put("count", listCount);
					commentMap.put("page", String.valueOf(page));
					new GetAsyncReq(handler, commentMap,
							"https://api.example/gtapi/app/get_comments_list", "get_comments_list",
							"GET").execute("");
				} else if (isLoading) {
					// 无网络时撤回这次加载更多,页码不跳过
					isLoading = false;
					mLayout.setVisibility(View.GONE);
					// Undoes the increment from onScrollStateChanged so the failed page is
					// requested again next time.
					page--;
				}
				break;
			case 4: {
				// The adapter's list changes on the UI thread only (message 4).
				List<TeacherCommentsList> Lists = (List<TeacherCommentsList>) msg.obj;
				// ToolUtils.commentsLists is refilled with the first five rows of each batch, so
				// after page 2 loads it holds page 2's rows; a failing add skips only that row.
				if (ToolUtils.commentsLists != null) {
					ToolUtils.commentsLists.clear();
				}
				for (int i = 0; i < Lists.size(); i++) {
					if (i < 5) {
						try {
							ToolUtils.commentsLists.add(Lists.get(i));
						} catch (Exception e) {
						}
					}
					mList.add(Lists.get(i));
				}
				// Lets other screens reload their comment preview from ToolUtils.commentsLists.
				sendBroadcast(new Intent(
						BroadcastActionConfig.UPDATE_TEACHER_DETAIL_COMMENT));
				adapter.notifyDataSetChanged();
			}
				break;
			case 101:
				try {
					// The flag and footer are reset for every reply, including failed ones, so
					// loading more is never left blocked.
					isLoading = false;
					mLayout.setVisibility(View.GONE);
					Bundle bundle = msg.getData();
					if (bundle != null) {
						JSONObject jsonObject = new JSONObject(bundle
								.getString("req_result"));
						// A reply whose result is the string false is dropped without parsing.
						if (!jsonObject.getString("result").equals("false")) {
							Log.d("ddd", jsonObject.toString());
							new ParseComment(bundle.getString("req_result"))
									.start();
						}
					}
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	class ParseComment extends Thread {
		private String con;

		public ParseComment(String con) {
			this.con = con;
		}

		@Override
		public void run() {
			List<TeacherCommentsList> Lists = JsonParse.getInstance()
					.parseCommentsLists(con);
			if (Lists != null && Lists.size() > 0) {
				// Message 4 is queued before message 2, so mList is already filled when the header
				// reads its first row.
				handler.obtainMessage(4, Lists).sendToTarget();
				handler.sendEmptyMessage(2);
			}
		}
	}

	protected void onDestroy() {
		// Pairs with the registerReceiver call in findViews.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
