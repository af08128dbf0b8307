/*
 * Shows each map in the list as one row: the time span from its "start" and "end" keys, with the
 * "desc" text below. TeacherEducationListAdapter extends this class, so changes here alter both
 * lists.
 */
package com.caldarex.goodstudents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldarex.goodstudents.R;

import java.util.List;
import java.util.Map;

/**
 * 工作经历列表: 每行 "start - end" 和 desc。
 */
public class WorkExperienceAdapter extends BaseAdapter {
	private List<Map<String, String>> mList = null;
	private Context mContext = null;

	public WorkExperienceAdapter(List<Map<String, String>> mList, Context context) {
		this.mList = mList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.work_experience_item, null);
		}
		TextView time = (TextView) convertView
				.findViewById(R.id.work_experience_item_time);
		TextView school = (TextView) convertView
				.findViewById(R.id.work_experience_item_school);
		Map<String, String> item = mList.get(position);
		// For example, start "2010" and end "2014" give "2010 - 2014"; a missing key appears as
		// "null".
		time.setText(item.get("start") + " - " + item.get("end"));
		// desc goes into the view named school.
		school.setText(item.get("desc"));
		return convertView;
	}
}
