/*
 * Shows the name of each HomeInfo in the list as one grid cell, and inflates the item layout only
 * when no recycled view is passed in.
 */
package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.entity.HomeInfo;

import java.util.List;

/**
 * The child categories of a home category, by name, in the category grid.
 */
public class TeacherCourseAdapter extends BaseAdapter {
	private List<HomeInfo> mList = null;
	private Activity activity = null;

	public TeacherCourseAdapter(List<HomeInfo> mList, Activity activity) {
		this.mList = mList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because its size is read directly.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.teachet_course_item, null);
		}
		((TextView) convertView.findViewById(R.id.teacher_course_item_text))
				.setText(mList.get(position).getName());
		return convertView;
	}
}
