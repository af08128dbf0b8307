/*
 * Binds each comment to a row showing the commenter's name and head photo, the comment time, the
 * body, a star rating and the praise count. The image loader and options are created once in the
 * constructor and reused for every row. Rows are recycled through convertView.
 */
package com.caldarex.goodstudents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.entity.TeacherCommentsList;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.List;

/**
 * 评论列表: 评论人头像、名字、时间、评分、内容和赞数。
 */
public class TeacherCommentAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<TeacherCommentsList> mList = null;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public TeacherCommentAdapter(Context context, List<TeacherCommentsList> mList) {
		this.mContext = context;
		this.mList = mList;
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.defaultpic,
				R.drawable.image_failed, R.drawable.image_failed);
	}

	@Override
	public int getCount() {
		// The list must be non-null, because its size is read directly.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its view tree, and only the values set below are replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.teacher_comment_item, null);
		}
		RoundImageView head = (RoundImageView) convertView
				.findViewById(R.id.eacher_comment_item_head);
		TextView name = (TextView) convertView
				.findViewById(R.id.teacher_comment_item_Name);
		TextView time = (TextView) convertView
				.findViewById(R.id.teacher_comment_item_time);
		TextView msg = (TextView) convertView
				.findViewById(R.id.teacher_comment_item_msg);
		TextView praise = (TextView) convertView
				.findViewById(R.id.teacher_comment_item_countComment);
		RatingBar rating = (RatingBar) convertView
				.findViewById(R.id.teacher_comment_item_rating);
		TeacherCommentsList comment = mList.get(position);
		// The commenter comes as a map with "name" and "photo"; the photo path is appended to the
		// API root before loading.
		if (comment.getUserList() != null) {
			name.setText(comment.getUserList().get("name"));
			mImageLoader.displayImage("https://api.example/gtapi/"
					+ comment.getUserList().get("photo"), head, options);
		} else {
			name.setText("");
		}
		// Time and body are shown as given, with no formatting.
		time.setText(comment.getCommentTime());
		msg.setText(comment.getBody());
		praise.setText(String.valueOf(comment.getTotalPraise()));
		rating.setRating(comment.getStar());
		return convertView;
	}
}
