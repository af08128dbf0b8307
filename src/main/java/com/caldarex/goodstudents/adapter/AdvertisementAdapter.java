package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.OrganizationCourseDetailActivity;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.WebActivity;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.view.MenuImageView;

import java.util.List;
import java.util.Map;

public class AdvertisementAdapter extends BaseAdapter{
	
	private List<Map<String, String>> list = null;
	private Activity activity = null; 
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Keeps the caller's list reference, so `getCount` and `getView` read whatever the list holds
	 * at that moment. Builds the image loader and display options once for all rows, from three
	 * drawables.
	 */
	public AdvertisementAdapter(List<Map<String, String>> list, Activity activity){
		this.list = list;
		this.activity = activity;

		this.mImageLoader = BitmapTools.initImageLoader();
		this.options= BitmapTools.initImageOptions(R.drawable.defaultpic, R.drawable.image_failed, R.drawable.image_failed);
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
	public View getView(final int position, View converView, ViewGroup parent) {
		// Inflates a row only when the list has no recycled view to hand over.
		if (converView == null) {
			converView = activity.getLayoutInflater().inflate(R.layout.advertisement_item, null);
		}
		MenuImageView imageView = (MenuImageView) converView.findViewById(R.id.advertisement_item_image);
		// Reloads the image on every bind, because a recycled row may still show another
		// advertisement.
		mImageLoader.displayImage(list.get(position).get("imgUrl"), imageView, options);
		// Replaced on every bind so that the listener captures this row's current position rather
		// than the recycled row's old one.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entry must hold a "url" value, since `startsWith` is called on it directly.
				String url = list.get(position).get("url");
				Intent intent = new Intent();
				
				if(!url.startsWith("hlaoshi://")){                    //判断url是否为外部地址
                    intent.setClass(activity, WebActivity.class);
                    intent.putExtra("url", list.get(position).get("url"));
                    intent.putExtra("titleName", "活动详情");
                    activity.startActivity(intent);
                    
				}else{
					String subUrl = url.substring(url.lastIndexOf("=")+1);   //若为内部地址，截取最后内容
					intent.putExtra("courseId", subUrl);                    //将数据转递给机构详情Activity
					intent.setClass(activity, OrganizationCourseDetailActivity.class);
					activity.startActivity(intent);
				}
				
			}
		}); 
		return converView;
	}
	
}
