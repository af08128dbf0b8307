/*
 * Drives a category list in which one TeacherCourseList entry at a time is marked focused. The
 * constructor records the index of the first focused entry in againSelect, and each row shows the
 * entry name with its marker image visible only for a focused entry. Tapping a name clears the
 * focus of the previous pick, sets it on the tapped entry, reports that entry through the
 * SelectClassify listener and redraws the list, so the focus flags in the shared list are the only
 * selection state.
 */
package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.entity.TeacherCourseList;

import java.util.List;

/**
 * 课程分类继选择左侧列表
 */
public class GalleryCourseClassifyListAdapter extends BaseAdapter {
	private List<TeacherCourseList> list = null;// 添加的内容
	private SelectClassify selectClassify = null;// 分类选择监听
	/**
	 * Index of the currently focused entry, or -1 while nothing focused has been found or tapped.
	 */
	private int againSelect = -1;// 再次选择
	private Activity activity = null;// 获取布局填充器

	public GalleryCourseClassifyListAdapter(List<TeacherCourseList> list, Activity activity) {
		this.list = list;
		this.activity = activity;
		// Only the first focused entry is recorded; if none is focused, againSelect stays -1.
		for (int i = 0; i < list.size(); i++) {
			boolean focus = list.get(i).isFocus();
			if (focus) {
				againSelect = i;
				break;
			}
		}
	}

	/**
	 * 监听某个分类的选择
	 */
	public void setOnSelectLinener(SelectClassify mSelectClassify) {
		// onClick calls this listener directly, so it must be set before any row can be tapped.
		this.selectClassify = mSelectClassify;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.classify_course_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.classify_course_item_text);

		ImageView image = (ImageView) convertView.findViewById(R.id.classify_course_item_image);
		// 设置名称
		textView.setText(list.get(position).getName());
		// 取消触摸焦点
		textView.setFocusableInTouchMode(false);
		textView.setFilterTouchesWhenObscured(false);
		boolean focus = list.get(position).isFocus();
		if (focus) {
			// 设置文本的颜色
			textView.setTextColor(Color.parseColor("#FFFFFF"));
			image.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the marker's space in the row, so names stay aligned whether or not
			// they are selected.
			image.setVisibility(View.INVISIBLE);
		}
		// The listener is bound to the name text, not the whole row, and captures this call's
		// position.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 将以前的选中状态，修改为未选择的视图
				if (againSelect != -1) {// 表示第二次选择
					TeacherCourseList mTeacherCourse = list.get(againSelect);
					mTeacherCourse.setFocus(false);
					list.set(againSelect, mTeacherCourse);
				} else {// 表示第一次选择
					// With no earlier pick, entry 0 is cleared. For example, the list opens with
					// nothing focused and row 3 is tapped: entry 0 is unfocused, entry 3 is
					// focused and againSelect becomes 3.
					TeacherCourseList mTeacherCourse = list.get(0);
					mTeacherCourse.setFocus(false);
					list.set(0, mTeacherCourse);
				}
				// 选中的数据
				TeacherCourseList mTeacherCourseList = list.get(position);
				mTeacherCourseList.setFocus(true);
				list.set(position, mTeacherCourseList);
				// 通知选中的分类
				selectClassify.select(mTeacherCourseList);
				// 赋值
				againSelect = position;
				// 刷新视图
				notifyDataSetChanged();

			}
		});
		return convertView;
	}

	/**
	 * 选择分类的内容
	 */
	public interface SelectClassify {
		/**
		 * 被选择的分类
		 * 
		 * @param select
		 */
		public void select(TeacherCourseList select);
	}

}
