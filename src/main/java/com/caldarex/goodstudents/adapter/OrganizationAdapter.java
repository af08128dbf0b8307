/*
 * Lists organizations with a round photo, name, address, price, course count and distance, plus
 * coupon and group badges. Rows are recycled through a ViewHolder kept in the view tag, so each
 * view is looked up only once and every field is rewritten on each bind. The image loader and
 * display options come from the caller, so several adapters can share one loader. The course count
 * is coloured inside its sentence, and the distance, given in metres, is shown in metres below 1
 * km and otherwise in kilometres with one decimal place.
 */
package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.entity.OrganizationList;
import com.caldarex.goodstudents.view.RoundImageView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class OrganizationAdapter extends BaseAdapter {
	private Activity activity = null;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private List<OrganizationList> list = null;

	/**
	 * The list is kept by reference, so the caller must refresh the adapter after changing it.
	 */
	public OrganizationAdapter(List<OrganizationList> list, Activity activity, ImageLoader mImageLoader, DisplayImageOptions options) {
		this.list = list;
		this.activity = activity;
		this.mImageLoader = mImageLoader;
		this.options = options;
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
		ViewHolder viewHolder = null;
		// The holder is created and tagged only when a new row is inflated; a recycled row returns
		// its holder from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.organization_item, null);
			viewHolder.imageView = (RoundImageView) convertView.findViewById(R.id.organization_item_image);
			viewHolder.mileTextView = (TextView) convertView.findViewById(R.id.organization_item_mile);
			viewHolder.organizationName = (TextView) convertView.findViewById(R.id.user_list_item_title);
			viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.organization_item_address);
			viewHolder.couponTextView = (TextView) convertView.findViewById(R.id.organization_item_Coupon);
			viewHolder.groupTextView = (TextView) convertView.findViewById(R.id.organization_item_group);
			viewHolder.courseCountTextView = (TextView) convertView.findViewById(R.id.organization_item_commentCount);
			viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.organization_item_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OrganizationList mOrganizationList = list.get(position);
		// Each badge has both branches set, so a recycled row does not keep the previous entry's
		// badge; GONE removes the badge's space.
		if (mOrganizationList.isReturnCoupon()) {
			viewHolder.couponTextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.couponTextView.setVisibility(View.GONE);
		}
		if (mOrganizationList.isGroup()) {
			viewHolder.groupTextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.groupTextView.setVisibility(View.GONE);
		}
		mImageLoader.displayImage("https://tutor-api.example/api/" + mOrganizationList.getPhoto(), viewHolder.imageView, options);
		Map<String, String> map = mOrganizationList.getLocationMap();
		// A null or empty location map falls back to a fixed notice; otherwise the "info" value is
		// shown as the address.
		if (map != null && map.size() > 0) {
			viewHolder.addressTextView.setText(map.get("info"));
		} else {
			viewHolder.addressTextView.setText("该机构未上传地理位置");
		}
		viewHolder.priceTextView.setText("¥" + mOrganizationList.getPrice());
		String courseCountStr = "正在开设" + mOrganizationList.getCourseCount() + "门课程";
		// The number is found inside the built sentence, so only its characters are coloured. For
		// example, a count of "12" gives the sentence 正在开设12门课程, where the number starts at index
		// 4, so the span covers 4 to 6.
		int location = courseCountStr.lastIndexOf(mOrganizationList.getCourseCount());
		SpannableStringBuilder style = new SpannableStringBuilder(courseCountStr);
		// SPAN_EXCLUSIVE_INCLUSIVE means text inserted right after the number would take the
		// colour, but text inserted right before it would not.
		style.setSpan(new ForegroundColorSpan(Color.parseColor(activity.getString(R.color.color_5f67a6))), location, location + (mOrganizationList.getCourseCount().length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.courseCountTextView.setText(style);
		viewHolder.organizationName.setText(mOrganizationList.getName());
		// getMile is a numeric string in metres; Float.valueOf throws NumberFormatException if the
		// string cannot be parsed.
		float mileCount = Float.valueOf(mOrganizationList.getMile()) / 1000;
		DecimalFormat decimalFormat = new DecimalFormat(".0");// 保留一位小数
		String formatted = decimalFormat.format(mileCount);
		// Worked example: "850" gives 0.85, which is below 1 and is shown as Math.round(850.0) =
		// "850m"; "1530" gives 1.53, which is formatted to one decimal as "1.5km".
		if (mileCount < 1) {
			// 不足1公里时以米显示
			viewHolder.mileTextView.setText(Math.round(mileCount * 1000) + "m");
		} else {
			viewHolder.mileTextView.setText(formatted + "km");
		}
		return convertView;
	}

	/**
	 * It holds the views found once per inflated row, so rebinding does not call findViewById
	 * again.
	 */
	static class ViewHolder {
		public RoundImageView imageView;
		public TextView mileTextView;
		public TextView organizationName;
		public TextView addressTextView;
		public TextView couponTextView;
		public TextView groupTextView;
		public TextView courseCountTextView;
		public TextView priceTextView;
	}
}
