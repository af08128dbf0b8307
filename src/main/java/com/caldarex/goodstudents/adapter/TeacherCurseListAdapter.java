/*
 * Binds a teacher's courses to rows showing name, enrolment count and price. The price text gets a
 * suffix chosen by the course's unit code.
 */
package com.caldarex.goodstudents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.entity.TeacherCourse;

import java.util.List;

/**
 * 老师开设的课程列表: 课程名、人数、价格。
 */
public class TeacherCurseListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<TeacherCourse> mList = null;

	public TeacherCurseListAdapter(Context context, List<TeacherCourse> mList) {
		this.mContext = context;
		this.mList = mList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.teacher_course_list_item, null);
		}
		TextView name = (TextView) convertView
				.findViewById(R.id.teacher_course_item_courseName);
		TextView num = (TextView) convertView
				.findViewById(R.id.teacher_course_item_num);
		TextView price = (TextView) convertView
				.findViewById(R.id.teacher_course_item_price);
		TeacherCourse course = mList.get(position);
		name.setText(course.getName());
		// The count is followed by the people unit, so 12 shows as "12人".
		num.setText(course.getCoursenum() + "人");
		// 单位: "0" 小时, "1" 课, "2" 总价
		String unit = course.getUnit();
		// An unknown or null unit leaves the suffix empty, so the price shows with no unit.
		String unitText = "";
		if ("0".equals(unit)) {
			unitText = "/小时";
		} else if ("1".equals(unit)) {
			unitText = "/课";
		} else if ("2".equals(unit)) {
			unitText = "/总价";
		}
		// For example, price "80" with unit "1" shows "¥80/课".
		price.setText("¥" + course.getPrice() + unitText);
		return convertView;
	}
}
