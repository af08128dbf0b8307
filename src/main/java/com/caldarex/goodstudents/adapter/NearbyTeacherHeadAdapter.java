/*
 * Fills a grid of up to five fixed category tiles, each with a name and a built-in icon rather
 * than a downloaded picture. The constructor turns 30dp and 80dp into pixels and derives a top
 * margin that centres the 80dp icon inside the grid height it is given. getView then picks, by
 * position, one of two drawables for each tile depending on the entry's isColorUpdate flag, so a
 * caller can switch a tile's look by changing that flag and refreshing.
 */
package com.caldarex.goodstudents.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.entity.HomeInfo;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 搜索附近老师
 */
public class NearbyTeacherHeadAdapter extends BaseAdapter {
	private List<HomeInfo> mList = null;
	private Context mContext = null;// 获取上下文
	/**
	 * Pixel height of the hosting grid, supplied by the caller and used only to work out
	 * moveHeight.
	 */
	private int layoutHeight = 0;// gridview 的 高度
	private int dipOrPx = 0;// 将30dp 转为 像素 int类型
	private int dipOrPxImageheight = 0;// 将80dp 转为 像素，图片的高
	/**
	 * Top margin that centres the icon vertically; it is negative if the grid is shorter than the
	 * icon.
	 */
	private int moveHeight = 0;// 图片上边距高度
	private FinalBitmap fp = null;
	private ImageLoader mImageLoader;// 获取图片
	private DisplayImageOptions options;

	public NearbyTeacherHeadAdapter(List<HomeInfo> mList, Context mContext, int layoutHeight) {
		this.mList = mList;
		this.layoutHeight = layoutHeight;
		this.mContext = mContext;
		// Worked example: at density 2, 30dp gives 60px and 80dp gives 160px, so a 300px layout
		// height gives moveHeight (300 - 160) / 2 = 70.
		dipOrPx = ToolUtils.dip2px(mContext, 30);
		dipOrPxImageheight = ToolUtils.dip2px(mContext, 80);
		moveHeight = (layoutHeight - dipOrPxImageheight) / 2;
		Log.d("eee", "数提" + dipOrPxImageheight);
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
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nearby_thecher_item, null);
		}
		TextView nameTextView = (TextView) convertView.findViewById(R.id.nearby_thecher_item_name);
		// The name is hidden by default in the shared item layout, so it is made visible for this
		// grid.
		nameTextView.setVisibility(View.VISIBLE);
		RoundImageView image = (RoundImageView) convertView.findViewById(R.id.nearby_teacher_item_image);
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
		// The margins change the existing layout params object in place: 30dp on the left, the
		// centring offset on top, and none on the other sides.
		imageParams.setMargins(dipOrPx, moveHeight, 0, 0);
		image.requestFocus();
		// Positions 0 to 4 each map to their own pair of drawables, with the second of each pair
		// used when isColorUpdate is true; any other position leaves the image view unchanged.
		switch (position) {
		case 0:
			boolean isUPdate = mList.get(position).isColorUpdate();
			if (isUPdate) {
				image.setImageResource(R.drawable.page_newhp_12);
			} else {
				image.setImageResource(R.drawable.page_newhp_11);
			}
			break;
		case 1:
			isUPdate = mList.get(position).isColorUpdate();
			if (isUPdate) {
				image.setImageResource(R.drawable.page_newhp_22);
			} else {
				image.setImageResource(R.drawable.page_newhp_21);
			}
			break;
		case 2:
			isUPdate = mList.get(position).isColorUpdate();
			if (isUPdate) {
				image.setImageResource(R.drawable.page_newhp_32);
			} else {
				image.setImageResource(R.drawable.page_newhp_31);
			}
			break;
		case 3:
			isUPdate = mList.get(position).isColorUpdate();
			if (isUPdate) {
				image.setImageResource(R.drawable.page_newhp_42);
			} else {
				image.setImageResource(R.drawable.page_newhp_41);
			}
			break;
		case 4:
			isUPdate = mList.get(position).isColorUpdate();
			if (isUPdate) {
				image.setImageResource(R.drawable.exercise_2);
			} else {
				image.setImageResource(R.drawable.exercise_1);
			}
			break;
		}
		// The name is set for every position, including those outside the switch.
		nameTextView.setText(mList.get(position).getName());
		return convertView;
	}

}
