/*
 * Lists the tasks the user has posted, twenty per page, loading the next page when the list is
 * scrolled to the bottom and reloading on broadcasts. Handler message 1 requests page `page`, and
 * the reply arrives as message 100. A ParseTaskJson thread parses it and posts message 4, so the
 * shared list changes only on the UI thread. Message 4 clears the list for page 1, appends the new
 * rows and advances page. The receiver marks an answered task or restarts from page 1, and tapping
 * a row opens that task's detail.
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

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.entity.TaskPersonal;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.PullDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人所有发布的任务
 * 
 */
public class MyTaskPersonalActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	private PullDownListView mListView = null;
	/**
	 * Set when a bottom-scroll request starts and cleared on any reply or on no network, so only
	 * one page request is in flight.
	 */
	private boolean isLoading = false;
	/**
	 * True when the list has more rows than fit on screen.
	 */
	private boolean isMore = false;
	private LinearLayout mLayout = null;
	private int lastVisibleIndex;
	/**
	 * Next page to request. It starts at 1 and advances only when a non-empty page arrives.
	 */
	private int page = 1;
	private String taskCount = null;
	private MyTaskListAdapter adapter = null;
	private Map<String, String> map = null;
	/**
	 * The same object the adapter holds, so it is changed in place rather than replaced.
	 */
	private List<TaskPersonal> list;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.noLabel();
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.my_task_personal_list);
		findViews();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.all_title_back:
		{
			backFinish();
		}
			break;
		case R.id.all_title_other:
		{// 跳转到发布任务页
			Intent intent = new Intent();
			intent.setClass(this, WriteTaskActivity.class);
			startActivity(intent);
			nextPageAnim();
		}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backFinish();
			return true;
		}
		else
		{
			return false;
		}
	}

	private void findViews()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.UPDATE_MY_TASK_ANSWER_LIST);
		filter.addAction(BroadcastActionConfig.UPDATE_MY_TASK_Count);// 监听发布任务成功，更新列表数据
		// Registered here and unregistered in onDestroy.
		super.registerReceiver(receiver, filter);
		list = new ArrayList<TaskPersonal>();
		// The starting intent must carry a "taskCount" extra, shown in the title after a
		// separator.
		taskCount = getIntent().getExtras().getString("taskCount");
		super.getTopTitle();
		super.setGoodTeacherTitle(getString(R.string.myReleaseTask) + "\t·\t" + taskCount);
		mLayout = (LinearLayout) findViewById(R.id.course_detail_activity_more);
		mListView = (PullDownListView) findViewById(R.id.my_task_personal_list_listview);// 任务列表
		adapter = new MyTaskListAdapter(this, list);
		mListView.setAdapter(adapter);
		handler.sendEmptyMessage(1);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 广播 更新任务列表
	 */
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(BroadcastActionConfig.UPDATE_MY_TASK_ANSWER_LIST))
			{
				String taskId = intent.getExtras().getString("taskId");
				// Linear search by task id; only the first match is marked and redrawn.
				for (int i = 0; i < list.size(); i++)
				{
					TaskPersonal mPersonal = list.get(i);
					String curTaskId = mPersonal.getTaskId();
					if (curTaskId.equals(taskId))
					{
						mPersonal.setStatus(true);
						list.set(i, mPersonal);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
			else if (intent.getAction().equals(BroadcastActionConfig.UPDATE_MY_TASK_Count))
			{
				Log.d("eee", "收到更新广播");
				// Resetting to page 1 makes message 4 clear the old rows before adding the fresh
				// first page.
				page = 1;
				handler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * 发消息
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{// 加载任务列表
				if (NetworkUtil.isNetworkConnected(MyTaskPersonalActivity.this))
				{
					map = new HashMap<String, String>();
					map.put("page", String.valueOf(page));
					map.put("count", "20");
					map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
					HttpReq.httpGetRequest("https://service.example/gtapi/app/get_task_list", map, handler, MyTaskPersonalActivity.this);
				}
				else
				{
					// Without a network, the loading state and footer are reset, so a later bottom
					// scroll can try again.
					Shared.showToast(getString(R.string.networdError), getApplicationContext());
					// 没有网络：结束加载状态，有网后滑到底部还能再加载
					isLoading = false;
					mLayout.setVisibility(View.GONE);
				}
			}
				break;
			case 4:
			{
				// list is null only after onDestroy; it is recreated so a late message does not
				// fail.
				if (list == null)
				{
					list = new ArrayList<TaskPersonal>();
				}
				// 第一页为重新加载，先清空旧数据
				if (page == 1)
				{
					list.clear();
				}
				// msg.obj is always the non-empty list posted by ParseTaskJson.
				list.addAll((List<TaskPersonal>) msg.obj);
				// For example, after the first page arrives page becomes 2, so the next bottom
				// scroll requests page 2.
				page++;
				adapter.notifyDataSetChanged();
			}
				break;

			case 100:
			{// 获取返回数据
				// Any reply, including a failed one, ends the loading state and hides the footer.
				isLoading = false;
				mLayout.setVisibility(View.GONE);
				Bundle bundle = msg.getData();
				if (bundle != null)
				{
					try
					{
						// Non-success states, a false result and bad JSON are all ignored without
						// notice.
						if (bundle.getString("state").equals("success"))
						{
							JSONObject jsonObject = new JSONObject(bundle.getString("req_result"));
							Log.d("ddd", "" + jsonObject.toString());
							boolean result = jsonObject.getBoolean("result");
							if (result)
							{
								new ParseTaskJson("get_task_list", bundle.getString("req_result")).start();
							}
						}
					}
					catch (Exception e)
					{
					}

				}
			}
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		/**
		 * 加载更多
		 */

		if (totalItemCount > visibleItemCount)
		{
			isMore = true;
		}
		else
		{
			isMore = false;
		}
		// Index of the last visible row; for example, first index 15 with 10 visible gives 24.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollState == SCROLL_STATE_IDLE)
		{
			// Acts only when scrolling stops with the adapter's last row visible.
			if (lastVisibleIndex == adapter.getCount() - 1)
			{
				// When every row fits on screen, no further page is requested and the footer stays
				// hidden.
				if (!isMore)
				{
					mLayout.setVisibility(View.GONE);
				}
				else
				{
					if (scrollState == SCROLL_STATE_IDLE && (lastVisibleIndex == adapter.getCount() - 1))
					{
						if (!isLoading)
						{
							// Set before sending, so further idle events don't queue another
							// request before the reply arrives.
							isLoading = true;

							mLayout.setVisibility(View.VISIBLE);
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent();
		intent.setClass(this, TaskDetailActivity.class);
		// The clicked position indexes list directly to pick the task's id, title and content.
		intent.putExtra("taskId", list.get(position).getTaskId());
		intent.putExtra("curFigure", "my");
		intent.putExtra("taskTitle", list.get(position).getTaskName());
		intent.putExtra("taskContent", list.get(position).getContent());
		// The "photo" extra falls back to "" when the task has no user map.
		final Map<String, String> map = list.get(position).getMapUser();
		if(map != null)
		{
			intent.putExtra("photo", map.get("photo"));
		}
		else
		{
			intent.putExtra("photo", "");
		}
		startActivity(intent);
		nextPageAnim();
	}

	/**
	 * 对任务数据进行解析
	 * 
	 */
	class ParseTaskJson extends Thread
	{
		private String type;
		private String con;

		public ParseTaskJson(String type, String con)
		{
			this.type = type;
			this.con = con;
		}

		@Override
		public void run()
		{
			// A null or empty result posts nothing, so page stays the same and the old rows
			// remain.
			List<TaskPersonal> mList = JsonParse.getInstance().parseTaskPersonal(con);
			if (mList != null && mList.size() > 0)
			{
				// The adapter's list changes on the UI thread only (message 4).
				handler.obtainMessage(4, mList).sendToTarget();
			}

		}
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(receiver);
		if (map != null)
		{
			map.clear();
		}
		map = null;
		// Messages handled after this see a null list; message 4 then creates a new one.
		list = null;
		super.onDestroy();
	}
}
