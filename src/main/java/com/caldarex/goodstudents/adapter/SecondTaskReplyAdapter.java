/*
 * Renders one reply's sub-replies as compact rows with an avatar, a coloured "name:" prefix before
 * the text, and a relative time. Each row's reply icon opens the same reply dialog as the parent
 * list: it checks login, and its send posts the text through HttpReq with the sub-reply's own id
 * as commentId. The result returns to this adapter's own handler as message 100 and becomes a
 * success or error toast. On success it also triggers an UPDATE_TASK_INFO broadcast.
 */
package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.entity.CommentList;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SecondTaskReplyAdapter extends BaseAdapter {
	/**
	 * Supplied by the parent row's CommentList and kept by reference.
	 */
	private List<CommentList> list = null;
	private Activity activity;
	private Map<String, String> map = null;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	Intent intent;

	public SecondTaskReplyAdapter(List<CommentList> list, Activity activity,
			ImageLoader mImageLoader, DisplayImageOptions options) {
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
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// There is no holder here, so each bind looks the child views up again on the inflated or
		// recycled row.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.second_task_reply_item, null);
		}
		TextView nameTextView = (TextView) convertView
				.findViewById(R.id.teacher_comment_item_Name);
		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.teacher_comment_item_time);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.teacher_comment_item_commentImg);
		RoundImageView headImageView = (RoundImageView) convertView
				.findViewById(R.id.eacher_comment_item_head);
		// The avatar path from the user map is appended to the API base URL.
		mImageLoader.displayImage(
				"https://api.example/gtapi/"
						+ list.get(position).getUserMap().get("photo"),
				headImageView, options);
		String replyText = new StringBuilder()
				.append(list.get(position).getUserMap().get("name"))
				.append(":\t").append(list.get(position).getBody()).toString();
		// For name "Li", the text is "Li:\tbody" and the span covers indices 0 to 3, exactly
		// "Li:". A null name would throw here on length().
		SpannableStringBuilder style = new SpannableStringBuilder(
				replyText);
		// colour the "name:" prefix
		style.setSpan(
				new ForegroundColorSpan(Color.parseColor("#5f67a6")),
				0,
				(list.get(position).getUserMap().get("name")
						.length() + 1),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		nameTextView.setText(style);

		// Time is set only when the map has entries; an empty or null map leaves the recycled
		// row's previous time text in place.
		Map<String, String> timeMap = list.get(position).getComputeTimeMap();
		if (timeMap != null && timeMap.size() > 0) {
			String unit = timeMap.get("unit");
			String timeKey = timeMap.get("key");
			ToolUtils.setTaskTime(unit, timeKey, timeTextView);
		}

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only LOGIN_START == 2 counts as logged in; otherwise a hint is shown and login
				// starts.
				if (((GoodStudentsApplication) activity.getApplication()).LOGIN_START != 2) {
					Shared.showToast(activity.getResources().getString(
							R.string.loginHint), activity);
					Shared.startLogin(activity);
				} else {
					// Unlike the parent list, the dialog keeps its default title, and send is not
					// tied to empty input, so a blank body can be posted.
					final AlertDialog dlg = new AlertDialog.Builder(activity)
							.create();
					View view = activity.getLayoutInflater().inflate(
							R.layout.reply_dialog, null);
					final EditText editText = (EditText) view
							.findViewById(R.id.replay_dialog_edit);

					TextView cancelButton = (TextView) view
							.findViewById(R.id.reply_dialog_cancel);
					final TextView send = (TextView) view
							.findViewById(R.id.reply_dialog_send);
					LinearLayout layout = (LinearLayout) view
							.findViewById(R.id.chat_activity_chat_file);
					layout.setVisibility(View.GONE);
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
					send.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog closes before the network check, so typed text is lost
							// when offline.
							dlg.dismiss();
							ToolUtils.closeGoneKeyboard(activity, editText);
							if (NetworkUtil.isNetworkConnected(activity)) {
								map = new HashMap<String, String>();
								map.put(
										"sessionKey",
										((GoodStudentsApplication) activity
												.getApplication()).sessionKey);
								// The reply targets the tapped sub-reply's own id, not the parent
								// comment's.
								map.put("commentId", list.get(position).getId());
								map.put("body", editText.getText().toString()
										.trim());
								HttpReq.httpPostRequest(
										"https://api.example/gtapi/"
												+ "app/user_reply_task", map,
										handler, activity);
							} else {
								Shared.showToast(
										activity.getString(R.string.networdError),
										activity);
							}
						}
					});
					dlg.setCancelable(true);
					dlg.setView(view);
					dlg.show();
				}
			}
		});

		return convertView;

	}

	/**
	 * Parses the post result: success needs state "success", result true, and data without
	 * "error_code". Success broadcasts UPDATE_TASK_INFO and toasts via message 2; other failures
	 * toast via message 1. Exceptions are swallowed without a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					try {
						if (bundle.getString("state").equals("success")) {
							JSONObject jsonObject = new JSONObject(
									bundle.getString("req_result"));
							boolean result = jsonObject.getBoolean("result");
							if (result) {
								if (jsonObject.getString("data").contains(
										"error_code")) {
									handler.sendEmptyMessage(1);
								} else {
									activity.sendBroadcast(new Intent(
											BroadcastActionConfig.UPDATE_TASK_INFO));
									handler.sendEmptyMessage(2);
								}
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					} catch (Exception e) {
					}

				}
			}
				break;

			case 1: {
				Shared.showToast(activity.getString(R.string.replyError),
						activity);
			}
				break;
			case 2: {
				Shared.showToast(activity.getString(R.string.replySuccess),
						activity);
			}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
