/*
 * Shows one row per conversation from DBManage.queryChatFriends, and opens ChatActivtiy with that
 * row's name, id and photo when a row is tapped. The list is rebuilt from the store on each resume
 * and whenever XMPP_MESSAGE_LIST_UPDATA arrives. The receiver stays registered from onCreate to
 * onDestroy, so updates arrive even while another screen is in front.
 */
package com.caldarex.goodstudents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.message.notify.XmppNotifyMessage;
import com.caldarex.goodstudents.xmpp.tools.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的消息: one row per chat (name, photo, last message, time, unread count); a row opens the chat.
 */
public class GoodStudentsMessageActivity extends BaseActivity {
	private ListView mListView = null;
	private DBManage dbManage = null;
	/**
	 * Each map is one chat row from the store, read by the keys SendFriendName, SendFriendsJid,
	 * Head, MsgBody, Type, curTime and unread.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private MessageAdapter mAdapter = null;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		getTopTitleOrGoneRight();
		setGoodTeacherTitle(getString(R.string.allMessage));
		dbManage = new DBManage(this);
		// Shows a placeholder while loading and for an empty Uri, and a separate image on failure;
		// images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.defaultpic).showImageOnFail(R.drawable.image_failed)
				.cacheInMemory(true).cacheOnDisc(true).build();
		mListView = (ListView) findViewById(R.id.message_activity_listview);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> row = mList.get(position);
				Bundle mBundle = new Bundle();
				mBundle.putString("teacherName", row.get("SendFriendName"));
				// The row's SendFriendsJid becomes the chat's teacherUserId, the id that
				// ChatActivtiy builds a JID from. The course name is always blank.
				mBundle.putString("teacherUserId", row.get("SendFriendsJid"));
				mBundle.putString("teacherCourseName", "");
				mBundle.putString("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
				mBundle.putString("teacherIcon", row.get("Head"));
				Intent intent = new Intent();
				intent.putExtras(mBundle);
				intent.setClass(GoodStudentsMessageActivity.this, ChatActivtiy.class);
				startActivity(intent);
			}
		});
		// Registered here and released in onDestroy, so this pair must stay in these two methods.
		registerReceiver(receiver, new IntentFilter(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The notification leads here, so seeing the list clears it.
		XmppNotifyMessage.cencal(1);
		updateList();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void updateList() {
		// Cleared and refilled in place, because the adapter reads mList directly.
		mList.clear();
		mList.addAll(dbManage.queryChatFriends(((GoodStudentsApplication) getApplication()).loginUserPhone));
		mAdapter.notifyDataSetChanged();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateList();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	class MessageAdapter extends BaseAdapter {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.unread_message_item, null);
			}
			Map<String, String> row = mList.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.unread_message_item_image);
			TextView count = (TextView) convertView.findViewById(R.id.unread_message_item_message_count);
			TextView name = (TextView) convertView.findViewById(R.id.unread_message_item_name);
			TextView time = (TextView) convertView.findViewById(R.id.unread_message_item_time);
			TextView body = (TextView) convertView.findViewById(R.id.unread_message_item_body);
			ImageLoader.getInstance().displayImage(row.get("Head"), image, options);
			name.setText(row.get("SendFriendName"));
			time.setText(row.get("curTime"));
			// A null body is treated as empty, so the checks below never see null.
			String msg = row.get("MsgBody") == null ? "" : row.get("MsgBody");
			// File messages show a label instead of the path: a path ending in .amr is a voice
			// clip, and anything else is a picture.
			if ("file".equals(row.get("Type"))) {
				body.setText(msg.endsWith(".amr") ? "[语音]" : "[图片]");
			} else {
				// Text bodies have their emoticon codes drawn as pictures, using the same pattern
				// as ChatActivtiy.
				body.setText(ExpressionUtil.getExpressionString(GoodStudentsMessageActivity.this, msg,
						"f0[0-9]{2}|f10[0-7]", true));
			}
			String unread = row.get("unread");
			count.setText(unread);
			// Only the exact string 0 hides the count; any other value, null included, shows it.
			count.setVisibility("0".equals(unread) ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
