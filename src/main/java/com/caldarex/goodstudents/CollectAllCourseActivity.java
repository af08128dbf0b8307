/*
 * Lists the user's collected courses in pages and loads the next page when the list is scrolled to
 * its end. findViews registers a receiver for UPDATE_COURSE_LIST, makes the single courseList
 * shared with the adapter and queues message 1. Messages 1 and 3 send a GET through GetAsyncReq,
 * and its reply comes back as message 101. ParsePersonalTeacher then parses the reply off the UI
 * thread, and message 6 appends the result. The isLoading and page fields tie the scroll callbacks
 * to these messages, and the receiver resets them for a fresh load until onDestroy unregisters it.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.caldarex.goodstudents.adapter.TeacherCurseListAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.entity.TeacherCourse;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.PullDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollectAllCourseActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private PullDownListView mListView = null;
	/**
	 * Set when a next-page request starts and cleared by message 101, or by message 1 or 3 when
	 * offline.
	 */
	private boolean isLoading = false;
	/**
	 * True when the list holds more items than are on screen, as computed in onScroll.
	 */
	private boolean isMore = false;
	private LinearLayout moreLayout = null;
	private int page = 1;
	private TeacherCurseListAdapter adapter = null;
	/**
	 * Page size sent as "count".
	 */
	private int count = 20;
	private List<TeacherCourse> courseList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GoodStudentsApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.all_collect_course_activity);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			backFinish();
			break;
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("ddd", "收到消息");
			// Clearing the list and resetting page before refetching makes the reply append to an
			// empty list rather than to old pages; the list view is told at once.
			courseList.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			handler.sendEmptyMessage(1);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backFinish();
			flag = true;
			break;
		}
		return flag;
	}

	public void findViews() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.UPDATE_COURSE_LIST);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		super.registerReceiver(receiver, filter);
		courseList = new ArrayList<TeacherCourse>();

		getTopTitleOrGoneRight();
		setGoodTeacherTitle(getString(R.string.myCollectCourse));
		moreLayout = (LinearLayout) findViewById(R.id.course_detail_activity_more);
		mListView = (PullDownListView) findViewById(R.id.all_collect_course_listview);
		mListView.setOnScrollListener(this);
		// The adapter keeps this courseList instance, so the list is only ever cleared or
		// appended, never replaced.
		adapter = new TeacherCurseListAdapter(CollectAllCourseActivity.this,
				courseList);
		mListView.setAdapter(adapter);
		handler
				.sendEmptyMessage(1);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Index of the last row on screen, updated by onScroll and read by onScrollStateChanged.
	 */
	private int lastVisibleIndex;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With 25 items and 8 visible isMore is true; with 5 items all on screen it is false and
		// the footer is just hidden.
		if (totalItemCount > visibleItemCount) {
			isMore = true;
		} else {
			isMore = false;
		}
		// First visible 17 and 8 visible gives 24, which matches getCount() - 1 when the list
		// holds 25 items.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// A new page is considered only once scrolling stops with the last item on screen.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount() - 1) {
			if (!isMore) {
				moreLayout.setVisibility(View.GONE);
			} else {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleIndex == adapter.getCount() - 1) {
					// isLoading blocks a second request until message 101, or message 3 when offline,
					// clears it.
					if (!isLoading) {
						isLoading = true;
						moreLayout.setVisibility(View.VISIBLE);
						// The page is raised before the request, so page 1 becomes 2 and is the
						// value sent by message 3.
						page++;
						handler
								.sendEmptyMessage(3);
					}
				}
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Offline, only a toast is shown; the photo path is prefixed with the server base address,
		// and teacherUserId is filled from getPhone().
		if (NetworkUtil.isNetworkConnected(this)) {
			Intent intent = new Intent();
			intent.setClass(this, TeacherCourseDetailActivity.class);
			intent.putExtra("isCollect", true);
			intent.putExtra("teacherIcon",
					"https://api.example/gtapi/" + courseList.get(position).getPhoto());
			intent.putExtra("teacherName", courseList.get(position).getTeacherName());
			intent.putExtra("courseID", courseList.get(position).getCourseID());
			intent.putExtra("teacherUserId", courseList.get(position).getPhone());
			intent.putExtra("courseId", courseList.get(position).getCourseId());
			intent.putExtra("courseName", courseList.get(position).getName());
			startActivity(intent);
		} else {
			Shared.showToast(getResources().getString(
					R.string.networdError), this);
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Map<String, String> map = null;
			switch (msg.what) {
			// Message 1 falls through to 3, so the first load and later pages build the same
			// request from the current page.
			case 1:
			// 3 loads the next page
			case 3:
				if (NetworkUtil.isNetworkConnected(CollectAllCourseActivity.this)) {
					map = new HashMap<String, String>();
					map.put("count", String.valueOf(count));
					map.put("page", String.valueOf(page)); 

					// The application's sessionKey is sent so the server returns this user's
					// collected courses.
					map.put("sessionKey",
							((GoodStudentsApplication) getApplication()).sessionKey);
					new GetAsyncReq(handler, map,
							"https://api.example/gtapi/app/get_collect_course_list",
							"get_collect_course_list", "GET").execute("");
				} else {
					// Offline no request is sent: the footer goes and the page is lowered back, so the
					// next scroll to the bottom asks for the same page again.
					isLoading = false;
					moreLayout.setVisibility(View.GONE);
					if (msg.what == 3) {
						page--;
					}
				}
				break;
			// isLoading and the footer are cleared before the reply is checked, so a failed or
			// unparsable reply still allows the next scroll to retry.
			case 101:
				isLoading = false;
				moreLayout.setVisibility(View.GONE);
				Bundle bundle = msg.getData();
				if (bundle != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								bundle.getString("req_result"));
						Log.d("ddd", "我报名的课程列表>>>" + jsonObject.toString());
						String res = jsonObject.getString("result");
						String type = bundle.getString("type");
						// "result" is compared as a string; only the literal "false" stops
						// parsing.
						if (!res.equals("false")) {
							// getString throws when "data" is absent, which skips parsing through
							// the empty catch.
							jsonObject.getString("data");
							new ParsePersonalTeacher(
									type, bundle.getString("req_result")).start();
						}
					} catch (Exception e) {
					}
				}
				break;
			case 6:
				// Items are appended here, on the UI thread, to courseList, which the adapter holds,
				// so pages accumulate in one list.
				List<TeacherCourse> list = (List<TeacherCourse>) msg.obj;
				if (list != null) {
					courseList.addAll(list);
				}
				// The list view is refreshed even when the parsed list was null.
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Carries the reply string and type from message 101 into a background thread so the list is
	 * parsed off the UI thread.
	 */
	class ParsePersonalTeacher extends Thread {
		private String type;
		private String con;

		public ParsePersonalTeacher(String type, String con) {
			this.type = type;
			this.con = con;
		}

		@Override
		public void run() {
			// The parsed page goes to message 6, which appends it on the UI thread.
			List<TeacherCourse> list = JsonParse.getInstance()
					.parseBaoMingTeacherCoursesList(con);
			handler.obtainMessage(6, list).sendToTarget();
		}
	}
}
