/*
 * Pages through a list of image maps, one page per entry. Each page inflates an image item and
 * loads the entry's "image" path, appended to the API root, through the given loader and display
 * options. instantiateItem adds the page to the container itself and returns it, and destroyItem
 * removes it again.
 */
package com.caldarex.goodstudents.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;

import java.util.List;
import java.util.Map;

/**
 * 老师/机构简介图片轮播: 每页一张图,地址为接口根路径 + "image"。
 */
public class ImageAdapter extends PagerAdapter {
	private List<Map<String, String>> mList = null;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private Context mContext = null;

	public ImageAdapter(List<Map<String, String>> mList, ImageLoader mImageLoader,
			DisplayImageOptions options, Context context) {
		this.mList = mList;
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, because instantiateItem returns the same view it
		// added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.teacher_introduction_image_item, container, false);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.teacher_introduction_image);
		mImageLoader.displayImage("https://tutor-api.example/gtapi/"
				+ mList.get(position).get("image"), imageView, options);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
