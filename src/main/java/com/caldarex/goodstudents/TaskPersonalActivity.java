/*
 * Shows a paged list of questions posted to teachers, with a sort popup and a course-category
 * popup that change the request and reload from page one. Network replies and background parse
 * threads report back through one Handler, whose message codes drive the screen. Codes 1 and 3
 * start fetches, 2 merges a page into mList, and 8, 10 and 11 end the refresh or load states. Code
 * 4 fills the own-task counter, 5 and 6 close the dialog or popup, and 9 hides the own-task entry.
 * The shared map keeps request parameters, so a chosen order or category stays on every later page
 * until it is changed. page advances only when a page actually arrives.
 */
package com.caldarex.goodstudents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.caldarex.goodstudents.adapter.TaskPersonalAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.entity.TaskPersonal;
import com.caldarex.goodstudents.entity.TeacherCourseList;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.AssertionFailedError;

import org.json.JSONObject;

/**
 * 我问老师界面
 */
public class TaskPersonalActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView mListView;
	/**
	 * Result of the one-item own-task request; only its first entry's total count is read, for the
	 * counter text and the extra passed to MyTaskPersonalActivity.
	 */
	private List<TaskPersonal> list;
	/**
	 * Course categories parsed on a background thread from the cached or fetched category JSON;
	 * the category popup opens only when this holds at least one entry.
	 */
	private List<TeacherCourseList> mLists = null;
	private LinearLayout itsLayout;
	private LinearLayout moreLayout;
	ListView mList1;
	ListView mList2;
	private LinearLayout moreLayout1;
	private LinearLayout myTaskLayout = null;
	private TextView tv_time_title;
	private TextView tv_course_title;
	/**
	 * Lives for the whole screen, so order and categoryId put here carry over into every later
	 * page request.
	 */
	private Map<String, String> map = null; // 请求参数
	/**
	 * Next page number to request; reset to 1 before a reload and raised by one each time message
	 * 2 merges a non-null page.
	 */
	private int page = 1;
	/**
	 * Page size sent as count with every list request.
	 */
	private static final String LOADING_COUNT = "20";
	private TaskPersonalAdapter adapter = null;
	/**
	 * Backing list of the list adapter; it is changed on the UI thread by message 2 and the click
	 * handlers.
	 */
	private List<TaskPersonal> mList = null;
	private LoadingDialog mDialog = null;
	private TextView unread; // 有多少条消息未读
	private TextView number; // 一共有多少条未读消息
	private PopupWindow popupWindow = null;
	private LinearLayout myLinearLayout;
	private DBManage dbManage = null;
	private static final String UPDATE_TYPE_MORE = "1";
	private static final String UPDATE_TYPE_REFRESH = "2";
	/**
	 * Decides whether message 2 replaces mList (refresh) or appends to it (more), and which
	 * completion message it sends afterwards; set by onLoad and onRefresh.
	 */
	private String update_type = UPDATE_TYPE_MORE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_personal_activity);
		// Created before findViews because findViews reads the cached category JSON through it.
		dbManage = new DBManage(this);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each sort row resets to page 1, clears mList and sets the order parameter. Message 2
		// with no page redraws the emptied list and ends the current load state, message 1 fetches
		// page 1 with the new order, and message 6 closes the popup.
		case R.id.left_grade_layout:
			page = 1;
			mList.clear();
			map.put("order", "2");
			tv_time_title.setText("发布时间 ");
			handler.sendEmptyMessage(2);
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(6);
			break;

		case R.id.left_collect_layout:
			page = 1;
			mList.clear();
			tv_time_title.setText("解答数量");
			map.put("order", "3");
			handler.sendEmptyMessage(2);
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(6);
			break;
		case R.id.left_distance_layout:
			page = 1;
			mList.clear();
			map.put("order", "1");
			tv_time_title.setText("距离");
			handler.sendEmptyMessage(2);
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(6);
			break;
		case R.id.all_title_other:
			if (((GoodStudentsApplication) getApplication()).LOGIN_START == 2) {
				Intent intent = new Intent();
				intent.setClass(this, WriteTaskActivity.class);
				startActivity(intent);
				nextPageAnim();
			} else {
				Shared.showToast(getResources().getString(R.string.loginHint),
						this);
				Shared.startLogin(this);
			}
			break;
		case R.id.all_title_back:
			// Back from the title bar first closes an open popup and finishes the screen only when
			// none is showing.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				backFinish();
			}
			break;
		case R.id.task_personal_activity_more_layout:
			// Acts as a toggle: a second tap closes the popup, and popupWindow is nulled so the
			// next tap builds a fresh one.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				LayoutInflater mLayoutInflater = getLayoutInflater();
				View vi = mLayoutInflater.inflate(R.layout.task_course_item,
						null);

				if (vi != null) {
					// Without parsed categories nothing is shown, since the background parse may
					// not have finished or may have produced none.
					if (mLists != null && mLists.size() > 0) {
						popupWindow = new PopupWindow(vi,
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT);
						ColorDrawable mColorDrawable = new ColorDrawable(
								Color.parseColor(getString(R.color.c_AA000000)));
						popupWindow.setBackgroundDrawable(mColorDrawable);
						popupWindow.setOutsideTouchable(true);
						mList1 = (ListView) vi
								.findViewById(R.id.task_course_item_listview1);
						mList2 = (ListView) vi
								.findViewById(R.id.task_course_item_listview2);
						CourseClassifyAdpater adapter = new CourseClassifyAdpater(
								mLists);
						mList1.setAdapter(adapter);
						int[] location = new int[2];
						otherButton.getLocationOnScreen(location);
						// The popup hangs under itsLayout, shifted right by the on-screen x of
						// otherButton.
						popupWindow.showAsDropDown(itsLayout, location[0], 0);
						// The right-hand list starts with the children of the first category,
						// matching the first row that CourseClassifyAdpater highlights by default.
						childList = mLists.get(0).getChildList();
						if (childList != null && childList.size() > 0) {
							CourseChildAdpater adapter2 = new CourseChildAdpater(
									childList);
							mList2.setAdapter(adapter2);
						}
					}
				}
			}
			break;
		case R.id.task_personal_activity_my_task:
			if (((GoodStudentsApplication) getApplication()).LOGIN_START == 2) {

				if (NetworkUtil.isNetworkConnected(this)) {
					Intent intent1 = new Intent();
					// Opens the own-task screen only after the one-item request has filled list;
					// before that the tap does nothing.
					if (list != null && list.size() != 0) {
						intent1.putExtra("taskCount", list.get(0).getAllCount());
						intent1.setClass(this, MyTaskPersonalActivity.class);
						startActivity(intent1);
						nextPageAnim();
					}
				}else{
					Shared.showToast(getString(R.string.networdError),getApplicationContext());
				}
			} else {
				Shared.showToast(getResources().getString(R.string.loginHint),
						this);
				Shared.startLogin(this);
			}
			break;
		case R.id.task_personal_activity_more_layout1:
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				LayoutInflater mLayoutInflater = getLayoutInflater();
				View vi = mLayoutInflater.inflate(R.layout.task_order_item,
						null);
				popupWindow = new PopupWindow(vi, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				ColorDrawable mColorDrawable = new ColorDrawable(
						Color.parseColor(getString(R.color.c_AA000000)));
				popupWindow.setBackgroundDrawable(mColorDrawable);
				popupWindow.setOutsideTouchable(true);

				int[] location = new int[2];
				otherButton.getLocationOnScreen(location);
				popupWindow.showAsDropDown(itsLayout, location[0], 0);

				RelativeLayout mLayout = (RelativeLayout) vi
						.findViewById(R.id.left_distance_layout);
				RelativeLayout mLayout1 = (RelativeLayout) vi
						.findViewById(R.id.left_grade_layout);
				RelativeLayout mLayout2 = (RelativeLayout) vi
						.findViewById(R.id.left_collect_layout);
				// The three sort rows send their clicks back to this onClick, where their ids
				// select the order value.
				mLayout.setOnClickListener(this);
				mLayout1.setOnClickListener(this);
				mLayout2.setOnClickListener(this);
			}
			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Hardware back follows the same rule as the title back button and always consumes the
			// key.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				backFinish();
			}

			return true;
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	public void findViews() {
		getTopTitle();
		// The map must exist before message 1 runs, since that message fills it.
		this.map = new HashMap<String, String>();
		IntentFilter filter = new IntentFilter(
				BroadcastActionConfig.UPDATE_MY_TASK_Count);
		filter.addAction(BroadcastActionConfig.FINISH_AGAIN_PAGE);
		// Registered here and unregistered in onDestroy; it reloads the list when the own-task
		// count changes and finishes the screen on the finish broadcast.
		super.registerReceiver(receiver, filter);
		mList = new ArrayList<TaskPersonal>();
		itsLayout = (LinearLayout) findViewById(R.id.task_personal_include);
		tv_time_title = (TextView) findViewById(R.id.personal_activity_upload_time);
		tv_course_title = (TextView) findViewById(R.id.personal_activity_course);
		moreLayout = (LinearLayout) findViewById(R.id.task_personal_activity_more_layout);
		moreLayout1 = (LinearLayout) findViewById(R.id.task_personal_activity_more_layout1);
		myLinearLayout = (LinearLayout) findViewById(R.id.task_personal_activity_my_task);
		mListView = (AutoListView) findViewById(R.id.task_personal_activity_mlistview);
		myTaskLayout = (LinearLayout) findViewById(R.id.task_personal_activity_layout);
		unread = (TextView) findViewById(R.id.task_personal_activity_unread);
		number = (TextView) findViewById(R.id.task_personal_activity_number);
		myTaskLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		myLinearLayout.setOnClickListener(this);
		moreLayout1.setOnClickListener(this);

		// These messages run on the main thread after findViews returns, when the adapter and
		// listeners below are already set. 1 loads page 1, 3 asks for the own-task count, and 9
		// hides the own-task entry when LOGIN_START is 1.
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(3);
		handler.sendEmptyMessage(9);
		adapter = new TaskPersonalAdapter(TaskPersonalActivity.this, mList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// Cached category JSON is parsed on a worker thread; if the cache is empty, that thread
		// requests the list from the server instead.
		String nearByJson = dbManage.queryNearbyRecord("VisitRecordTeacherCourse", "NearbyTeacherCourse"); // 从数据库获取数据
		parseTeacherCourseClasify p = new parseTeacherCourseClasify(nearByJson,
				"NearbyTeacherCourse");
		p.start();
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (map != null && map.size() > 0) {
			map.clear();
		}
		if (list != null && list.size() > 0) {
			list.clear();
		}
		mDialog = null;
		mList.clear();
		mList = null;
		list = null;
		map = null;
		super.onDestroy();
	}

	/**
	 * 接收任务个数更新与关闭页面的广播
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A count update resets to page 1 and refetches both the own-task count and the first
			// page.
			if (intent.getAction().equals(
					BroadcastActionConfig.UPDATE_MY_TASK_Count)) {
				mList.clear();
				page = 1;
				handler.sendEmptyMessage(3);
				handler.sendEmptyMessage(1);

			} else if (intent.getAction().equals(
					BroadcastActionConfig.FINISH_AGAIN_PAGE)) {
				finish();
			}
		}

	};

	/**
	 * 处理网络返回信息
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The dialog is dismissed first, and only a success state whose JSON result is true is
			// parsed, on a worker thread. Any exception is swallowed, so the list simply stays as
			// it was.
			case 100:
				handler.sendEmptyMessage(5);
				Bundle taskBundle = msg.getData();
				if (taskBundle != null) {
					try {
						if (taskBundle.getString("state").equals("success")) {
							JSONObject js = new JSONObject(
									taskBundle.getString("req_result"));
							boolean isSuccess = js.getBoolean("result");
							if (isSuccess) {
								ParseTaskJson task = new ParseTaskJson(
										"get_task_list",
										taskBundle.getString("req_result"));
								task.start();
							}
						}
					} catch (Exception ex) {

					}
				}
				break;
			// CATEGORY_LIST replies are parsed into mLists and cached in the database for the next
			// visit, whatever their result flag; other types are parsed only when result is true.
			case 101:
				Bundle courseBundle = msg.getData();
				if (courseBundle != null) {
					try {
						JSONObject js = new JSONObject(
								courseBundle.getString("req_result"));
						boolean res = js.getBoolean("result");
						String type = courseBundle.getString("type");
						if (type.equals("CATEGORY_LIST")) {
							parseTeacherCourseClasify p1 = new parseTeacherCourseClasify(
									courseBundle.getString("req_result"),
									"NearbyTeacherCourse");
							p1.start();
							dbManage.insertNearbyRecord("VisitRecordTeacherCourse",
									"NearbyTeacherCourse", courseBundle.getString("req_result"));
						} else {
							if (res) {
								ParseTaskJson parse1 = new ParseTaskJson(type,
										courseBundle.getString("req_result"));
								parse1.start();
							}
						}
					} catch (Exception ex) {

					}

				}
				break;
			// Fetches page number page with the current location plus any order and categoryId
			// already stored in map.
			case 1:
				if (NetworkUtil.isNetworkConnected(TaskPersonalActivity.this)) {
					map.put("page", page + "");
					map.put("count", LOADING_COUNT);
					map.put("locationX", ((GoodStudentsApplication) getApplication()).MyLongitude+"");
					map.put("locationY", ((GoodStudentsApplication) getApplication()).MyLatitude+"");
					HttpReq.httpGetRequest("https://service.example/gtapi/app/get_task_list", map, handler,
							TaskPersonalActivity.this);
				} else {
					Shared.showToast(getString(R.string.networdError),getApplicationContext());
				}
				break;

			case 9:
				if (((GoodStudentsApplication) getApplication()).LOGIN_START == 1)
					myLinearLayout.setVisibility(View.GONE);
				break;
			case 2:
				// When msg.obj is null, as sent by the click handlers, nothing is merged and only
				// the redraw and completion steps run. A refresh with 20 items clears mList and
				// leaves 20, while a load-more with 20 items grows 20 to 40, with page going from
				// 2 to 3.
				try {
					if (msg.obj != null) {
						// 新的一页：适配器的列表只在界面线程里改
						page++;
						if (update_type.equals(UPDATE_TYPE_REFRESH)
								&& mList != null) {
							mList.clear();
						}
						// mList is set to null only in onDestroy; it is recreated here so addAll
						// does not fail.
						if (mList == null) {
							mList = new ArrayList<TaskPersonal>();
						}
						mList.addAll((List<TaskPersonal>) msg.obj);
					}
					// Load-more ends with message 8 (load complete), refresh with message 10
					// (refresh complete).
					if (update_type.equals(UPDATE_TYPE_MORE)) {
						handler.sendEmptyMessage(8);
					} else {
						handler.sendEmptyMessage(10);
					}
					adapter.notifyDataSetChanged();
					mListView.visisleMore();
				} catch (AssertionFailedError e) {
				}
				break;
			case 10:
				mListView.onRefreshComplete();
				break;
			case 8:
				mListView.onLoadComplete();
				break;
			// Sent when a page parses to nothing: ends the refresh state and shows the no-data
			// footer.
			case 11:
				mListView.onRefreshComplete();
				mListView.noMoreData(getString(R.string.noData));
				break;
			// Asks for one item of the logged-in user's own tasks with the session key, tagged
			// get_task_list1, the type that ParseTaskJson stores into list before sending message
			// 4.
			case 3:
				if (NetworkUtil.isNetworkConnected(TaskPersonalActivity.this)
						&& ((GoodStudentsApplication) getApplication())
								.LOGIN_START == 2) {
					// A local map shadows the field, so this request leaves the list parameters
					// untouched.
					Map<String, String> map = new HashMap<String, String>();
					map.put("page", "1");
					map.put("count", "1");
					map.put("sessionKey",
							((GoodStudentsApplication) getApplication()).sessionKey);
					GetAsyncReq getMyTask = new GetAsyncReq(handler, map,
							"https://service.example/gtapi/app/get_task_list", "get_task_list1", "GET");
					getMyTask.execute("");
				}
				break;

			case 4:
				// Builds the label, a dot separator and the total count, then colors only the
				// count's characters. With a count of "12", the span runs from sb.length() - 2 to
				// sb.length().
				StringBuilder sb = new StringBuilder(
						getString(R.string.myIssue));
				sb.append("\t·\t");
				sb.append(list.get(0).getAllCount());
				SpannableStringBuilder builder = new SpannableStringBuilder(
						sb.toString());
				ForegroundColorSpan span = new ForegroundColorSpan(
						0xff009999);
				builder.setSpan(span, sb.length()
						- list.get(0).getAllCount().length(), sb.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				number.setText(builder);
				break;
			case 5:
				if (mDialog != null) {
					mDialog.ladingDismess();
				}
				break;
			case 6:
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Left-hand category list in the course popup. selectItem of -1 means nothing has been tapped
	 * yet, so row 0 is highlighted; after a tap only the tapped row is.
	 */
	class CourseClassifyAdpater extends BaseAdapter {
		List<TeacherCourseList> list = null;
		private int selectItem = -1;

		public CourseClassifyAdpater(List<TeacherCourseList> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			if (list.size() > 0) {
				return list.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View v;
			if (convertView == null) {
				LayoutInflater mLayoutInflater = getLayoutInflater();
				v = mLayoutInflater.inflate(R.layout.task_personal_classify_item, null);
			} else {
				v = convertView;
			}
			LinearLayout mLayout = (LinearLayout) v
					.findViewById(R.id.task_personal_classify_layout);
			TextView tv = (TextView) v
					.findViewById(R.id.task_personal_classify_text);
			tv.setText(list.get(position).getName());
			// Every row's colors are set on each bind because convertView may still carry the
			// colors of another row.
			if (selectItem == -1) {
				if (position == 0) {
					mLayout.setBackgroundColor(Color
							.parseColor(getString(R.color.color_5F67A6)));
					tv.setTextColor(Color
							.parseColor(getString(R.color.color_FFFFFF)));
				} else {
					mLayout.setBackgroundColor(Color
							.parseColor(getString(R.color.color_E7E9E9)));
					tv.setTextColor(Color
							.parseColor(getString(R.color.color_5F67A6)));
				}
			}
			if (selectItem != -1) {
				if (position == selectItem) {
					tv.setTextColor(Color
							.parseColor(getString(R.color.color_FFFFFF)));
					mLayout.setBackgroundColor(Color
							.parseColor(getString(R.color.color_5F67A6)));
				} else {
					tv.setTextColor(Color
							.parseColor(getString(R.color.color_5F67A6)));
					mLayout.setBackgroundColor(Color
							.parseColor(getString(R.color.color_E7E9E9)));
				}
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap records the row, swaps the right-hand list to that category's children
					// and redraws so the highlight moves.
					selectItem = position;
					childList = mLists.get(position).getChildList();
					if (childList != null) {
						CourseChildAdpater adpater = new CourseChildAdpater(
								childList);
						mList2.setAdapter(adpater);
					}
					notifyDataSetChanged();
				}
			});
			return v;
		}

	}

	/**
	 * Children of the category last shown on the right; CourseChildAdpater's click reads names and
	 * ids from here by row position, so it must match the list that adapter was built with.
	 */
	List<TeacherCourseList> childList;

	/**
	 * Right-hand sub-category list; tapping a row filters the task list by that category.
	 */
	class CourseChildAdpater extends BaseAdapter {
		private List<TeacherCourseList> list = null;

		public CourseChildAdpater(List<TeacherCourseList> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v;
			if (convertView == null) {
				LayoutInflater mLayoutInflater = getLayoutInflater();
				v = mLayoutInflater.inflate(R.layout.task_personal_classify_item, null);
			} else {
				v = convertView;
			}
			TextView tv = (TextView) v
					.findViewById(R.id.task_personal_classify_text);
			tv.setTextColor(R.drawable.task_personal_classify_select_color);
			tv.setText(list.get(position).getName());
			tv.setBackgroundResource(R.drawable.task_list_back);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes the popup, shows the chosen name, resets to page 1 and empties the
					// list. Message 2 with no page redraws it, and categoryId is set before
					// message 1 so page 1 is fetched with the new filter.
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					tv_course_title.setText(childList.get(position).getName());
					page = 1;
					mList.clear();
					handler.sendEmptyMessage(2);
					map.put("categoryId", childList.get(position).getId());
					handler.sendEmptyMessage(1);

				}
			});
			return v;
		}

	}

	/**
	 * Runs off the UI thread: non-empty cached JSON becomes mLists directly, while an empty cache
	 * triggers a CATEGORY_LIST request whose reply, in message 101, is parsed again and cached.
	 * The session key is added only when logged in.
	 */
	class parseTeacherCourseClasify extends Thread {

		private String type, con;

		public parseTeacherCourseClasify(String con, String type) {
			this.con = con;
			this.type = type;
		}

		@Override
		public void run() {
			if (type.equals("NearbyTeacherCourse")) {
				if (con != null && !con.equals("")) { // 数据库没有记录时为空串
					mLists = JsonParse.getInstance().parseTeacherCourse(con);
				} else {
					if (NetworkUtil.isNetworkConnected(TaskPersonalActivity.this)) {
						Map<String, String> map = new HashMap<String, String>();
						if (((GoodStudentsApplication) getApplication()).LOGIN_START == 2) {
							map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
						}
						GetAsyncReq getCourseList = new GetAsyncReq(handler,map,"https://service.example/gtapi/app/get_category_list", "CATEGORY_LIST","GET");
						getCourseList.execute("");
					}
				}
			}
		}
	}

	/**
	 * Parses task JSON on a worker thread and hands results back through the handler, so the
	 * adapter's list is changed only on the UI thread. Type get_task_list1 fills the field list
	 * for the counter; any other type yields one page for message 2, or message 11 when empty.
	 */
	class ParseTaskJson extends Thread {
		private String type, con;

		public ParseTaskJson(String type, String con) {
			this.type = type;
			this.con = con;
		}

		@Override
		public void run() {
			if (type.equals("get_task_list1")) {
				list = JsonParse.getInstance().parseTaskPersonal(con);
				if (list != null && list.size() > 0) {
					// 获取到数据
					handler.sendEmptyMessage(4);
				}
			} else {
				List<TaskPersonal> list = JsonParse.getInstance().parseTaskPersonal(con);
				if (list != null && list.size() > 0) {
					// 显示界面（消息 2 在界面线程里把这一页并入列表）
					handler.obtainMessage(2, list).sendToTarget();
				} else {
					// 获取不到数据：结束加载状态，显示没有更多
					handler.sendEmptyMessage(11);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every position above 0 is moved down by one, so rows 0 and 1 both open mList entry 0 and
		// row 5 opens entry 4.
		if (position != 0) {
			position--;
		}
		Intent intent = new Intent();
		intent.setClass(this, TaskDetailActivity.class);
		intent.putExtra("curFigure", "friend");
		intent.putExtra("taskId", mList.get(position).getTaskId());
		intent.putExtra("taskTitle", mList.get(position).getTaskName());
		intent.putExtra("taskContent", mList.get(position).getContent());
		Map<String, String> user = mList.get(position).getMapUser();
		// Tasks without a user map pass an empty photo string.
		if(user != null){
			intent.putExtra("photo",user.get("photo"));
		}else{
			intent.putExtra("photo","");
		}
		startActivity(intent);

		// 添加转场动画
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	@Override
	public void onLoad() {
		// Load-more keeps page as advanced by the last merge and appends the reply.
		update_type = UPDATE_TYPE_MORE;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onRefresh() {
		int count = 0;
		if (mList != null) {
			count = mList.size();
		}
		// Refresh always asks for page 1, and message 2 then replaces mList with it instead of
		// appending.
		update_type = UPDATE_TYPE_REFRESH;
		page = count / 20 + 1;
		page = 1;
		handler.sendEmptyMessage(1);
	}
}
