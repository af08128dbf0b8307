/*
 * Fills each row of a task list from a TaskPersonal: publisher name and photo, posting time,
 * title, distance, reward, and an optional image or video thumbnail. Rows are recycled through
 * convertView, so each field is set on both branches of every check to clear what the row showed
 * before. Missing server values may arrive as the text "null", and isEmpty treats that like null
 * or an empty string.
 */
package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.entity.TaskPersonal;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.RoundImageView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 我问老师：任务列表
 */
public class TaskPersonalAdapter extends BaseAdapter {
	private List<TaskPersonal> list = null;
	private Activity activity = null;
	private ImageLoader mImageLoader;// 获取图片
	private DisplayImageOptions options;

	public TaskPersonalAdapter(Activity activity, List<TaskPersonal> list) {
		this.activity = activity;
		this.list = list;
		// The loader and options are built once per adapter and reused for every row.
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.defaultpic, R.drawable.image_failed, R.drawable.image_failed);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.task_personal_item, null);
		}
		RoundImageView headImageView = (RoundImageView) convertView.findViewById(R.id.task_personal_item_roundImageView1);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.user_list_item_name);
		TextView timeTextView = (TextView) convertView.findViewById(R.id.user_list_item_time);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.user_list_item_title);
		TextView mileTextView = (TextView) convertView.findViewById(R.id.user_list_item_mile);
		LinearLayout rewardLayout = (LinearLayout) convertView.findViewById(R.id.task_personal_item_suanSang_layout);
		TextView rewardTextView = (TextView) convertView.findViewById(R.id.user_list_item_reward);
		ImageView image = (ImageView) convertView.findViewById(R.id.user_list_item_image);
		ImageView playImageView = (ImageView) convertView.findViewById(R.id.user_list_item_play);
		TaskPersonal task = list.get(position);

		// 发布者
		Map<String, String> user = task.getMapUser();
		if (user != null) {
			nameTextView.setText(user.get("name"));
			mImageLoader.displayImage("https://api.example/gtapi/" + user.get("photo"), headImageView, options);
		} else {
			// Without a publisher the row clears the name and shows the default picture, so a
			// recycled row keeps no old head.
			nameTextView.setText("");
			headImageView.setImageResource(R.drawable.defaultpic);
		}
		// 发布时间
		Map<String, String> timeMap = task.getComputeTimeMap();
		// A non-empty computed time map takes priority and is formatted by ToolUtils from its unit
		// and key; otherwise the raw createTime is shown.
		if (timeMap != null && timeMap.size() > 0) {
			ToolUtils.setTaskTime(timeMap.get("unit"), timeMap.get("key"), timeTextView);
		} else {
			timeTextView.setText(task.getCreateTime());
		}
		titleTextView.setText(task.getTaskName());
		mileTextView.setText(mileText(task.getMile()));
		// 悬赏分，0 分不显示
		if (isEmpty(task.getRewardpoints()) || task.getRewardpoints().equals("0")) {
			rewardLayout.setVisibility(View.GONE);
		} else {
			rewardLayout.setVisibility(View.VISIBLE);
			rewardTextView.setText(task.getRewardpoints());
		}
		// 附件：图片，或视频缩略图加播放标志
		String imageKey = task.getAttacheimgurl01();
		// A video attachment takes priority: its thumbnail replaces the image url, and the play
		// badge below is shown only in that case.
		if (!isEmpty(task.getAttachevideourl01())) {
			imageKey = task.getVideoThumbnail();
		}
		if (!isEmpty(imageKey)) {
			image.setVisibility(View.VISIBLE);
			// Attachments load from the storage root, while publisher photos load from the API
			// root.
			mImageLoader.displayImage("http://storage.example/" + imageKey, image, options);
		} else {
			image.setVisibility(View.GONE);
		}
		playImageView.setVisibility(isEmpty(task.getAttachevideourl01()) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	/** 距离（米）：不足 1000 米显示米，否则保留一位小数显示公里 */
	private String mileText(String mile) {
		try {
			// A null mile makes parseFloat throw, and the catch turns that, or any non-number,
			// into empty text.
			float m = Float.parseFloat(mile);
			// For example, "999.9" truncates to "999m", and "1260" becomes 1.26, shown as "1.3km".
			return m < 1000 ? (int) m + "m" : new DecimalFormat("0.0").format(m / 1000) + "km";
		} catch (Exception e) {
			return "";
		}
	}

	/** 空串和 JSON 的 null 都算没有 */
	private boolean isEmpty(String s) {
		return s == null || s.equals("") || s.equals("null");
	}
}
