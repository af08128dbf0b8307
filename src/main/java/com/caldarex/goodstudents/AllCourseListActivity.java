/*
 * Lets the user pick one course from the course records cached in the local database and hands the
 * choice back to the calling screen. findViews reads the cached text, parses it on a worker thread
 * into group maps (list) and per-group course lists (mList), and then posts message 1 so that the
 * handler attaches the expandable adapter on the UI thread. Each group has exactly one child, a
 * Gallery of that group's courses. The group click listener and the Gallery's select callback
 * update the shared fields lastClick and mTeacherCourseList. 完成 reads those two fields to build
 * the result.
 */
package com.caldarex.goodstudents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldarex.goodstudents.adapter.GalleryCourseClassifyListAdapter;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.entity.TeacherCourseList;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列出所有课程信息，供选择课程
 * */
public class AllCourseListActivity extends BaseActivity {
	// 声明一个ExpandableListView的对象
	private ExpandableListView listView = null;

	// 用来储存上一次点击的组号
	private int lastClick = -1;

	private DBManage dbManage = null; // 用来读取本地保存的记录
	/**
	 * Raw text returned by queryNearbyRecord; it is parsed only inside the worker thread started
	 * in findViews.
	 */
	private String teacherCourseList; // 获取所有的老师的课程的数据

	/**
	 * 课程课程数据
	 */
	private List<List<TeacherCourseList>> mList = null;
	// 自定义的adapter 用于显示子列表的新增加的数据 课程的信息的显示
	private GalleryCourseClassifyListAdapter mAdapter = null;
	/**
	 * 每组信息
	 */
	private List<Map<String, String>> list = null;
	/**
	 * 每一个课程
	 */
	private List<TeacherCourseList> mCourseLists = null;
	/**
	 * The course returned on 完成. Each time a group's Gallery view is built it is set to that group's
	 * focused course (its first course until another is picked), then changed by the Gallery's select
	 * callback.
	 */
	private TeacherCourseList mTeacherCourseList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.all_course_list_activity);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back: // 返回
			backFinish();
			break;
		case R.id.all_title_other: // 完成

			// Both a group click and a current course are required; either one missing shows a
			// toast and the screen stays open.
			if (lastClick == -1 || mTeacherCourseList == null) {
				Shared.showToast(getString(R.string.taskType), this);
			} else {
				Intent intent = new Intent();
				// lastClick indexes list, so the parent id belongs to the most recently clicked
				// group, even if that group has since been collapsed.
				intent.putExtra("parentID", list.get(lastClick).get("id"));
				intent.putExtra("childCourseName", mTeacherCourseList.getName());
				intent.putExtra("childCourseId", mTeacherCourseList.getId());
				// Result code 1 carries three extras: parentID from the group map, and the child
				// course name and id from mTeacherCourseList.
				setResult(1, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFinish();
			bool = true;
		}
		return bool;
	}

	/* 初始化组件和一些变量的值 */
	public void findViews() {
		// 初始化控件
		getTopTitle();
		mCourseLists = new ArrayList<TeacherCourseList>();
		setGoodTeacherTitle(getString(R.string.courseList));
		otherButton.setText(getString(R.string.complete));
		listView = (ExpandableListView) findViewById(R.id.all_course_list_activity_listview);

		/* 完善UI界面以看起来适合 */
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Puts the group arrow 40 to 30 pixels from the right edge; for example, a width of 720
		// gives bounds 680 to 690.
		int width = wm.getDefaultDisplay().getWidth(); // 根据手机屏幕大小 定义箭头的宽度
		listView.setIndicatorBounds(width - 40, width - 30);

		dbManage = new DBManage(this);
		teacherCourseList = dbManage.queryNearbyRecord(
				"VisitRecordTeacherCourse",
				"NearbyTeacherCourse");

		// Parsing runs off the UI thread. list and mList are assigned there, and the adapter is
		// built only after message 1 arrives. If the parser returns null or an empty array, no
		// message is sent and the list view gets no adapter.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object[] mObjects = JsonParse.getInstance()
						.parseAllTeacherCourse(teacherCourseList);
				if (mObjects != null && mObjects.length > 0) {
					// Index 0 holds the group maps and index 1 the course lists, with group i of
					// one matching group i of the other.
					list = (List<Map<String, String>>) mObjects[0];
					mList = (List<List<TeacherCourseList>>) mObjects[1];
					handler.sendEmptyMessage(1);
				}

			}
		}).start();
		/* 点击第一层列表代码的具体书写 */
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Expansion is driven by hand. The first click expands the clicked group. A click on a
			// different group collapses the previous one and expands the new one, so at most one
			// group is open. A repeat click on the same group toggles it.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Map<String, String> map;
				map = list.get(groupPosition);
				map.put("select", "YES");
				list.set(groupPosition, map); // 选择哪一行就改变哪一行的状态
				if (lastClick != -1) {
					map = list.get(lastClick);
					map.put("select", "NO");
					list.set(lastClick, map); // 上次选择的那一行恢复为未选择
				}

				if (lastClick == -1) { // 第一次点击时直接展开
					listView.expandGroup(groupPosition);
				}

				if (lastClick != -1 && lastClick != groupPosition) { // 这是和上次点击的不一样的展开
					listView.collapseGroup(lastClick);
					listView.expandGroup(groupPosition);
				} else if (lastClick == groupPosition) { // 这是和上次点击的一样的展开和关闭
					if (listView.isGroupExpanded(groupPosition)) {
						listView.collapseGroup(groupPosition);
					} else if (!listView.isGroupExpanded(groupPosition)) {
						listView.expandGroup(groupPosition);
					}
				}
				lastClick = groupPosition;
				// Returning true consumes the click, so the list view does not also run its own
				// expand or collapse on top of the calls above.
				return true;
			}
		});

	}

	/**
	 * 课程分类列表的适配器，每组下面用Gallery显示该组的课程
	 * */
	class MyExpandAdapter extends BaseExpandableListAdapter {
		/** 上下文Context */
		private Context context;

		public MyExpandAdapter(Context context) {
			this.context = context;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean paramBoolean,
				View convertView, ViewGroup paramViewGroup) {

			if (convertView == null) {
				convertView = AllCourseListActivity.this.getLayoutInflater()
						.inflate(R.layout.all_course_item, null);

			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.all_course_item_msg);
			textView.setText(list.get(groupPosition).get("name"));

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.all_course_item_Indicator);
			// Every group map is expected to carry a "select" entry; the arrow points up for "YES"
			// and down for anything else.
			if (list.get(groupPosition).get("select")
					.equals("YES")) { // 为yes时，向上箭头
				imageView.setImageResource(R.drawable.task_next_up);
			} else { // 为no时，向下箭头
				imageView.setImageResource(R.drawable.task_next_back);

			}

			return convertView;
		}

		@Override
		public long getGroupId(int paramInt) {
			// Group and child ids are all 0, which matches hasStableIds returning false.
			return 0;
		}

		/**
		 * 获取组元素数量
		 */
		@Override
		public int getGroupCount() {

			return list.size();
		}

		@Override
		public Object getGroup(int paramInt) {

			return null;
		}

		@Override
		public int getChildrenCount(int paramInt) {
			// 每组只有一个子项，即课程的Gallery
			return 1;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean paramBoolean, View convertView, ViewGroup paramViewGroup) {
			if (convertView == null) {
				convertView = AllCourseListActivity.this.getLayoutInflater()
						.inflate(R.layout.classify_child_item, null);
			}
			final Gallery mGallery = (Gallery) convertView
					.findViewById(R.id.classify_child_item_gallery);

			/* 改变对child对象的初始化 */
			if (mCourseLists != null) {
				// mCourseLists is one list shared by every child view. It is cleared and refilled
				// here, so each Gallery adapter created below is backed by that same list, which
				// holds only the most recently built group's courses.
				mCourseLists.clear(); // 每次进来之后都要将所有的其他数据都删掉
			}

			// This assumes mList has an entry for every group index that list has.
			if (mList.get(groupPosition) != null
					&& mList.get(groupPosition).size() > 0) {
				// The first course is the default and the last focused course overrides it; for
				// courses A, B (focused), C the result is B.
				mTeacherCourseList = mList.get(groupPosition).get(0);// 默认选择第一个
				for (int i = 0; i < mList.get(groupPosition).size(); i++) {
					mCourseLists.add(mList.get(groupPosition).get(i));
					if (mList.get(groupPosition).get(i).isFocus()) { // 保留已选中的课程
						mTeacherCourseList = mList.get(groupPosition).get(i);
					}
				}
			}
			mAdapter = new GalleryCourseClassifyListAdapter(mCourseLists,
					AllCourseListActivity.this);
			mGallery.setAdapter(mAdapter);

			// Each selection in the Gallery replaces mTeacherCourseList, which is the value 完成
			// returns.
			mAdapter.setOnSelectLinener(new GalleryCourseClassifyListAdapter.SelectClassify() {
				@Override
				public void select(TeacherCourseList mCourseList) {
					Log.d("eee", "是" + mCourseList.getName());
					mTeacherCourseList = mCourseList;
				}
			}); // 回调监听，获取哪个元素被选中了。

			return convertView;
		}

		@Override
		public long getChildId(int paramInt1, int paramInt2) {
			return 0;
		}

		@Override
		public Object getChild(int paramInt1, int paramInt2) {
			return null;
		}
	}

	/**
	 * The handler is created with the activity on the UI thread, so adapter changes triggered from
	 * the worker thread run there. Message 4 assumes a child view has already created mAdapter.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				MyExpandAdapter adapter = new MyExpandAdapter(
						AllCourseListActivity.this);
				listView.setAdapter(adapter);
				break;
			case 4: // 进行 适配器的更新
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		if (mList != null) {
			mList.clear();
			mList = null;
		}
		// mCourseLists is created in findViews, so it is non-null here as long as onCreate
		// completed.
		mCourseLists.clear();
		mCourseLists = null;
		super.onDestroy();
	}

}
