/*
 * Binds a task list to rows that show the title, posting time, reply count and a status marker.
 * The list is held by reference, so its owner changes it and calls notifyDataSetChanged. Tasks
 * created today show a relative time built from the task's computed time map; older tasks show the
 * raw creation time.
 */
package com.caldarex.goodstudents;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldarex.goodstudents.entity.TaskPersonal;
import com.caldarex.goodstudents.service.GettimeService;
import com.caldarex.goodstudents.utils.ToolUtils;

import java.util.List;
import java.util.Map;

/**
 * 任务Adapter
 */
public class MyTaskListAdapter extends BaseAdapter
{
	private List<TaskPersonal> list = null;
	private Activity activity;
	private String createTime;
	/**
	 * Read once in the constructor, so later rows are still compared against the day the adapter
	 * was created.
	 */
	private String curDate;// 获取当前的日期

	public MyTaskListAdapter(Activity activity, List<TaskPersonal> list)
	{
		this.activity = activity;
		this.list = list;
		curDate = GettimeService.getcurDate();

	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (view == null)
		{
			view = activity.getLayoutInflater().inflate(R.layout.my_task_list_item, null);
		}
		TextView titleTextView = (TextView) view.findViewById(R.id.my_task_list_item_title);// 任务标题
		TextView timeTextView = (TextView) view.findViewById(R.id.my_task_list_item_time);// 发布时间
		TextView replyCount = (TextView) view.findViewById(R.id.my_task_list_item_replyCount);// 回复总数
		ImageView stateImageView = (ImageView) view.findViewById(R.id.my_task_list_item_state);// 任务标志
		titleTextView.setText(list.get(position).getTaskName());
		createTime = list.get(position).getCreateTime();
		// Assumes the creation time is a date, a space, then a time; only the part before the
		// first space is compared with curDate.
		String date = createTime.split(" ")[0];
		if (date.equals(curDate))
		{
			Map<String, String> timeMap = list.get(position).getComputeTimeMap();
			// For a task from today with no time map, the time view is not set here.
			if (timeMap != null && timeMap.size() > 0)
			{
				String unit = timeMap.get("unit");
				String timeKey = timeMap.get("key");
				ToolUtils.setTaskTime(unit, timeKey, timeTextView);
			}
		}
		else
		{
			timeTextView.setText(createTime);
		}
		replyCount.setText(list.get(position).getTotalsolution());
		boolean state = list.get(position).isStatus();
		// A true status shows the marker; GONE also frees the space it would take.
		if (state)
		{
			stateImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			stateImageView.setVisibility(View.GONE);
		}
		return view;
	}
}
