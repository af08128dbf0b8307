/*
 * Shows saved teachers as photos only. Each SortModel's photo path is appended to a fixed API base
 * address and loaded into a round image view through the shared image loader.
 */
package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.sort.util.SortModel;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.List;

public class CollectTeacherAdapter extends BaseAdapter{

	private List<SortModel> mList = null;
	private Activity activity = null; 
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public CollectTeacherAdapter(List<SortModel> mList, Activity activity){
		this.mList = mList;
		this.activity = activity;

		this.mImageLoader = BitmapTools.initImageLoader();
		// The same drawable is passed for all three display states, so loading, a missing address
		// and a failure all look alike.
		this.options= BitmapTools.initImageOptions(R.drawable.empty_2, R.drawable.empty_2, R.drawable.empty_2);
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
	public View getView(int position, View converView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given. Its image is reloaded on every
		// bind.
		if (converView == null) {
			converView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.nearby_thecher_item, null);
		}
		RoundImageView imageView = (RoundImageView) converView.findViewById(R.id.nearby_teacher_item_image);
		// A photo path "p/7.jpg" is loaded from the base address followed by "p/7.jpg". Rows with
		// no photo still get the base address as their URL.
		mImageLoader.displayImage("https://api.example/gtapi/"+mList.get(position).getPhoto(), imageView, options);
		return converView;
	}

}
