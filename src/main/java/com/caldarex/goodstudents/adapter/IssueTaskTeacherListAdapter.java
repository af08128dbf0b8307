/*
 * Lists SortModel entries as round avatars, each loaded from the server base URL joined with the
 * entry's photo path, and shows a selection marker on entries whose select flag is true. The
 * adapter only reads that flag and never changes it. A change in selection appears only after the
 * list is redrawn, for example through notifyDataSetChanged.
 */
package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.sort.util.SortModel;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.List;

public class IssueTaskTeacherListAdapter extends BaseAdapter {
	private List<SortModel> collectList = null;
	private Activity activity = null;
	private ImageLoader mImageLoader;// 获取图片
	private DisplayImageOptions options;

	/**
	 * The loader and display options are built once here and shared by all rows; the list is kept
	 * by reference.
	 */
	public IssueTaskTeacherListAdapter(List<SortModel> list, Activity activity) {
		this.collectList = list;
		this.activity = activity;
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.defaultpic, R.drawable.image_failed, R.drawable.image_failed);
	}

	@Override
	public int getCount() {
		return collectList.size();
	}

	@Override
	public Object getItem(int position) {
		return collectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// It reuses the nearby-teacher item layout and inflates through the system inflater
			// service only when no recycled row is given.
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nearby_thecher_item, null);
		}
		RoundImageView imageView = (RoundImageView) convertView.findViewById(R.id.nearby_teacher_item_image);
		ImageView selectImageView = (ImageView) convertView.findViewById(R.id.nearby_thecher_item_select);
		mImageLoader.displayImage("https://tutor-api.example/api/" + collectList.get(position).getPhoto(), imageView, options);
		// Both branches set the marker's visibility, so a recycled row never keeps the previous
		// entry's state; GONE also frees the marker's space.
		if (collectList.get(position).isSelect()) {
			selectImageView.setVisibility(View.VISIBLE);
		} else {
			selectImageView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
