/*
 * Binds a list of top-level task replies into rows, and lets a logged-in user post a reply to any
 * of them. getView fills a cached ViewHolder from the CommentList at that position: it shows the
 * media preview, the author, the time and the type label. It also attaches a nested
 * SecondTaskReplyAdapter for sub-replies. Tapping a row's reply icon opens a dialog whose send
 * button posts the text through HttpReq. The shared handler later receives the result as message
 * 100 and turns it into a success or error toast. On success it also sends an UPDATE_TASK_INFO
 * broadcast.
 */
package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.entity.CommentList;
import com.caldarex.goodstudents.image.tools.ImageShowDialog;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.MyListView;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

public class ReplyListAdapter extends BaseAdapter {

	/**
	 * Keeps the caller's list reference, so later changes to that list show up once the owner
	 * calls notifyDataSetChanged.
	 */
	public ReplyListAdapter(Activity activity, List<CommentList> list,
			ImageLoader imageLoader, DisplayImageOptions options,
			FinalBitmap fp) {
		this.activity = activity;
		this.list = list;
		this.fp = fp;
		this.mImageLoader = imageLoader;
		this.options = options;
	}

	/**
	 * Replaced by a new dialog on every image tap; only the latest one is held.
	 */
	private ImageShowDialog mDialog = null;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private FinalBitmap fp = null;
	private Activity activity = null;
	/**
	 * Request parameters for the most recent reply post, rebuilt on each send.
	 */
	private Map<String, String> map = null;
	private List<CommentList> list = null;
	/**
	 * Holds only the sub-reply adapter of the row bound last, because every bind with sub-replies
	 * overwrites it.
	 */
	private SecondTaskReplyAdapter adapter = null;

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
		// The id is just the row index, not the reply's server id.
		return position;
	}

	/**
	 * Rows are recycled, so every branch below must set each view's state explicitly, or values
	 * from the previously bound reply would stay visible.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Lookups run only when a row is inflated; recycled rows reuse the holder stored as the
		// view tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.reply_item, null);
			holder = new ViewHolder();
			holder.imHead = (RoundImageView) convertView
					.findViewById(R.id.eacher_comment_item_head);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.teacher_comment_item_Name);
			holder.locationTextView = (TextView) convertView
					.findViewById(R.id.teacher_comment_item_countComment);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.teacher_comment_item_msg);
			holder.mLayout = (LinearLayout) convertView
					.findViewById(R.id.replay_item_layou1);
			holder.layoutF = (LinearLayout) convertView
					.findViewById(R.id.reply_item_f);
			holder.selectItemColorLayout = (RelativeLayout) convertView
					.findViewById(R.id.reply_item_select_itemColor);
			holder.playImageView = (ImageView) convertView
					.findViewById(R.id.replay_image_play);
			holder.stateImageView = (ImageView) convertView
					.findViewById(R.id.reply_item_state);
			holder.type = (TextView) convertView
					.findViewById(R.id.teacher_comment_item_type);
			holder.image = (ImageView) convertView
					.findViewById(R.id.replay_image);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.teacher_comment_item_rating);
			holder.totalCount = (TextView) convertView
					.findViewById(R.id.teacher_comment_activity_item_totalComment);
			holder.replyImageView = (ImageView) convertView
					.findViewById(R.id.teacher_comment_item_commentImg);
			holder.listView = (MyListView) convertView
					.findViewById(R.id.replay_item_listview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Shows a one-based floor number, e.g. position 0 shows "#1".
		holder.locationTextView.setText("#" + (position + 1) + "");
		// Clears any background the audio branch below set on this recycled row during an earlier
		// bind.
		holder.mLayout.setBackgroundDrawable(new BitmapDrawable());
		String image = list.get(position).getAttacheimgurl01();
		// The image, video and audio checks run in that order, and each later match overrides the
		// preview: the image URL is replaced by the tinted video thumbnail, which is replaced by
		// the static play icon when audio is present.
		if (!image.equals("")) {
			holder.image.setVisibility(View.VISIBLE);

			mImageLoader.displayImage(
					"http://storage.example/" + image,
					holder.image, options);
		} else {
			holder.image.setVisibility(View.GONE);
		}
		if (!list.get(position).getAttachevideourl01().equals("")) {
			holder.playImageView.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.VISIBLE);

			// Tints the thumbnail so the play overlay stands out over the video frame.
			holder.image.setColorFilter(Color.parseColor("#77333333"));
			mImageLoader.displayImage(
					"http://storage.example/"
							+ list.get(position).getVideoThumbnail(),
					holder.image, options);
			Log.e("eee", "http://storage.example/"
					+ list.get(position).getVideoThumbnail());
		} else {
			holder.playImageView.setVisibility(View.GONE);
		}

		if (!list.get(position).getAttacheaudiourl01().equals("")) {
			holder.mLayout.setBackgroundResource(R.drawable.login_edit_normal);
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageResource(R.drawable.page_task_play02);
		}

		// The overlay appears only for replies with a video. The position is captured as final, so
		// the listener reads the reply bound at click time.
		holder.playImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 播放视频
				String playUrl = list.get(position).getAttachevideourl01();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				String strend = "";
				// Picks the MIME subtype from the file ending, ignoring case; e.g. "a/clip.MOV"
				// becomes "video/mov".
				if (playUrl.toLowerCase().endsWith(".mp4")) {
					strend = "mp4";
				} else if (playUrl.toLowerCase().endsWith(".3gp")) {
					strend = "3gp";
				} else if (playUrl.toLowerCase().endsWith(".mov")) {
					strend = "mov";
				} else if (playUrl.toLowerCase().endsWith(".wmv")) {
					strend = "wmv";
				}
				intent.setDataAndType(Uri.parse("http://storage.example/" + playUrl),
						"video/" + strend);
				// Needed because the intent may be started from a context outside an existing
				// task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Audio takes precedence: it opens in an external player as "audio/mp3". Otherwise
				// a plain image opens in the full-size ImageShowDialog.
				String path = list.get(position).getAttacheaudiourl01();
				if (!path.equals("")) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(
							Uri.parse("http://storage.example/" + path),
							"audio/mp3");
					activity.startActivity(it);
				} else {
					path = list.get(position).getAttacheimgurl01();
					if (!path.equals("")) {
						mDialog = new ImageShowDialog(activity, mImageLoader,
								options, "http://storage.example/" + path);
						mDialog.showPopupWindow();
					} else {
						if (!list.get(position).getAttachevideourl01()
								.equals("")) {
						}
					}
				}

			}
		});
		// Rows flagged as standard get a grey background and the state badge; all others are reset
		// to white with the badge hidden.
		if (list.get(position).isStandard()) {
			holder.selectItemColorLayout.setBackgroundColor(Color
					.parseColor("#f7f7f7"));
			holder.stateImageView.setVisibility(View.VISIBLE);
		} else {
			holder.selectItemColorLayout.setBackgroundColor(Color
					.parseColor("#FFFFFF"));
			holder.stateImageView.setVisibility(View.GONE);
		}

		// Photo and name come from the reply's user map; the photo value is a path relative to the
		// API base URL.
		mImageLoader.displayImage(
				"https://api.example/gtapi/"
						+ list.get(position).getUserMap().get("photo"),
				holder.imHead, options);
		holder.nameTextView.setText(list.get(position).getUserMap()
				.get("name"));
		holder.contentTextView.setText(list.get(position).getBody());

		holder.totalCount.setText(list.get(position).getTotalreply());
		String type = list.get(position).getType();
		// Maps the type codes 3, 2 and 1 to fixed labels; any other code leaves the text from the
		// recycled row unchanged.
		if (type.equals("3")) {
			holder.type.setText("老师");
		} else if (type.equals("2")) {
			holder.type.setText("大学生");
		} else if (type.equals("1")) {
			holder.type.setText("机构");
		}
		// A null sub-list hides both the nested list and its frame; a non-null list, even an empty
		// one, shows them.
		List<CommentList> mLists = list.get(position).getSubList();
		if (mLists != null) {
			holder.listView.setVisibility(View.VISIBLE);
			// A fresh nested adapter is built on every bind, so the sub-replies always match this
			// row's data.
			adapter = new SecondTaskReplyAdapter(mLists, activity,
					mImageLoader, options);
			holder.listView.setAdapter(adapter);
			holder.layoutF.setVisibility(View.VISIBLE);
		} else {
			holder.listView.setVisibility(View.GONE);
			holder.layoutF.setVisibility(View.GONE);
		}
		// Relative time is rendered only when the map has entries; its "unit" and "key" values are
		// passed to ToolUtils.setTaskTime.
		Map<String, String> timeMap = list.get(position).getComputeTimeMap();
		if (timeMap != null && timeMap.size() > 0) {
			String unit = timeMap.get("unit");
			String timeKey = timeMap.get("key");
			ToolUtils.setTaskTime(unit, timeKey, holder.timeTextView);
		}
		holder.replyImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only LOGIN_START == 2 counts as logged in; any other value shows a hint and
				// starts the login flow instead of the dialog.
				if (((GoodStudentsApplication) activity.getApplication()).LOGIN_START != 2) {
					Shared.showToast(activity.getResources().getString(
							R.string.loginHint), activity);
					Shared.startLogin(activity);
				} else {
					// A fresh dialog and layout are inflated on each tap; the file-attachment
					// sections are hidden, so only text can be sent.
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

					TextView titleTextView = (TextView) view
							.findViewById(R.id.reply_dialog_title);
					titleTextView.setText(activity.getString(R.string.reply));

					LinearLayout fileLinrear = (LinearLayout) view
							.findViewById(R.id.reply_dialog_file);
					fileLinrear.setVisibility(View.GONE);

					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						// Keeps send disabled while the field is empty, so an emptied field cannot
						// be posted.
						@Override
						public void afterTextChanged(Editable s) {
							if (editText.getText().toString().equals("")) {
								send.setEnabled(false);
							} else {
								send.setEnabled(true);
							}
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
					send.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismisses the dialog and hides the keyboard before the network
							// check, so the dialog closes even when offline and the typed text is
							// lost.
							dlg.dismiss();
							ToolUtils.closeGoneKeyboard(activity, editText);
							if (NetworkUtil.isNetworkConnected(activity)) {
								// The server identifies the parent by commentId. The body is
								// trimmed, so surrounding whitespace is never sent.
								map = new HashMap<String, String>();
								map.put(
										"sessionKey",
										((GoodStudentsApplication) activity
												.getApplication()).sessionKey);
								map.put("commentId", list.get(position).getId());
								map.put("body", editText.getText().toString()
										.trim());
								// The request completes asynchronously; its result comes back to
								// handler as message 100.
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
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public RoundImageView imHead;
		public TextView contentTextView;
		public TextView nameTextView;
		public TextView locationTextView;
		public LinearLayout mLayout;
		public LinearLayout layoutF;
		public MyListView listView;
		public ImageView playImageView;
		public TextView timeTextView;
		public ImageView stateImageView = null;
		public RelativeLayout selectItemColorLayout;
		public ImageView image;
		public ImageView replyImageView;
		public TextView totalCount;
		public TextView type;
	}

	/**
	 * Created when the adapter is constructed, so it runs on that thread's Looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 100 carries the HTTP result. Success needs state "success", a JSON "result"
			// of true, and "data" without "error_code"; a false result or an error code posts
			// message 1.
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
									// Tells listeners to reload task info, so new reply counts and
									// rows appear, then posts message 2 for the success toast.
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
			// Messages 1 and 2 only show toasts; other codes reach just the base handler. A state
			// other than "success", or any parse exception, ends with no toast.
			super.handleMessage(msg);
		}
	};

}
