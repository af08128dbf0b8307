/*
 * Backs a list of course participants, one round avatar per row, from a list of string maps. Each
 * row loads its picture asynchronously from the server base URL joined with the row's "photo"
 * value, using a loader and display options that the constructor gets once from BitmapTools.
 */
package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.List;
import java.util.Map;

/**
 * 查看学生列表参与课程
 */
public class CourseParticipateAdapter extends BaseAdapter {
	private List<Map<String, String>> mList = null;
	private Activity activity = null;
	private ImageLoader mImageLoader;// 获取图片
	private DisplayImageOptions options;

	/**
	 * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged
	 * before the rows show the change.
	 */
	public CourseParticipateAdapter(List<Map<String, String>> mList, Activity activity) {
		this.mList = mList;
		this.activity = activity;
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.defaultpic, R.drawable.image_failed, R.drawable.image_failed);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled row is passed in.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.course_paricipste_item, null);
		}
		RoundImageView image = (RoundImageView) convertView.findViewById(R.id.course_paricipste_image);
		// The avatar is requested again on every call, so a reused row shows the current entry's
		// photo.
		mImageLoader.displayImage("https://tutor-api.example/api/" + mList.get(position).get("photo"), image, options);

		return convertView;
	}
}
