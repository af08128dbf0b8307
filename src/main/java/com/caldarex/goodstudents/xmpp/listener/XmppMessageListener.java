/*
 * Listens for chat messages on the shared connection and turns each one into a chat entry. run
 * attaches a message listener to every chat the chat manager reports, and each incoming message
 * starts a saveChatThread with notification on. OfflineMessageListener uses the same inner class
 * with notification off. The thread builds a string map holding the sender name, avatar path,
 * body, time and read state. It broadcasts the map to the chat screen when the sender is the
 * current chat partner. Otherwise it optionally notifies, saves the entry and broadcasts a list
 * update.
 */
package com.caldarex.goodstudents.xmpp.listener;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.message.notify.XmppNotifyMessage;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.serializable.SerializableMap;
import com.caldarex.goodstudents.service.GettimeService;
import com.caldarex.goodstudents.xmpp.connection.AsmackConniciton;
import com.caldarex.goodstudents.xmpp.manage.ChatMessageManage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * 
 * @Description: 服务器接收消息
 * @ClassName: XmppMessageListener
 */
public class XmppMessageListener extends Thread {
	/**
	 * A sender whose JID user part equals this value gets a fixed name and the bundled avatar
	 * instead of a friend lookup.
	 */
	private static final String SYSTEM_ADMIN = "system";// 系统管理账号
	private static final String ADMIN_HEAD = "admin.png";// 系统管理员头像

	private Context mContext = null;
	/**
	 * This holder is shared by all save threads of the instance, and each broadcast overwrites its
	 * map before serializing it.
	 */
	private SerializableMap myMap = null;
	private ChatMessageManage messageManage = null;
	private XmppNotifyMessage message = null;

	public XmppMessageListener(Context mContext, XmppNotifyMessage message) {
		this.mContext = mContext;
		this.message = message;
		myMap = new SerializableMap();
		messageManage = new ChatMessageManage(mContext);
	}

	/**
	 * run only registers listeners and then ends; the listeners stay attached to the connection's
	 * chat manager.
	 */
	@Override
	public void run() {

		ChatManager manager = AsmackConniciton.getInstance().getConnection()
				.getChatManager();
		manager.addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				// The listener is attached whether the chat was opened locally or by the remote
				// side.
				chat.addMessageListener(new MessageListener() {
					@Override
					public void processMessage(Chat curChat, Message msg) {
						new saveChatThread(msg, true).start();
					}
				});

			}
		});

	}

	/*
	 * 服务器向手机发送消息为一条线程
	 */
	public class saveChatThread extends Thread {
		private Message msg = null;
		private boolean isNotify;

		public saveChatThread(Message msg, boolean isNotify) {
			this.msg = msg;
			this.isNotify = isNotify;
		}

		@Override
		public void run() {
			String curTime = GettimeService.gettime();
			String SendFriendsJid = msg.getFrom().split("@")[0];
			String MsgBody = msg.getBody();
			Map<String, String> map = new HashMap<String, String>();

			if (!SendFriendsJid.equals(SYSTEM_ADMIN)) {// 非系统消息
				List<String> list = messageManage
						.getFreindsName(SendFriendsJid);
				// A non-empty lookup result gives the friend's name at index 0 and the avatar at
				// index 1.
				if (list.size() > 0) {// 本地存有此好友信息
					map.put("SendFriendName", list.get(0));
					map.put("Head", list.get(1));
				} else {// 本地并未有存取此好友，姓名用电话号码代替
					map.put("SendFriendName", SendFriendsJid);
					map.put("Head", "");
				}
			} else {// 发出消息为系统管理员
				map.put("SendFriendName", "好老师");
				// 获取系统管理员头像
				map.put("Head", getSystemAdminHead());
			}
			map.put("SendFriendsJid", SendFriendsJid);
			map.put("MsgBody", MsgBody);
			map.put("MsgType", "1");
			map.put("curTime", curTime);
			map.put("MessageState", "yes");
			// Tags the entry with the logged-in user's phone taken from the application object.
			map.put("MyUser",
					((GoodStudentsApplication) mContext.getApplicationContext()).loginUserPhone);
			map.put("Type", "txt");
			map.put("ReadState", "no");
			// 判断是否和发消息人正在聊天中
			if (((GoodStudentsApplication) mContext.getApplicationContext()).curChatFriends
					.equals(SendFriendsJid)) {
				// A message from the open chat partner is marked read and only broadcast, not
				// saved here.
				map.put("ReadState", "yes");
				Bundle bundle = new Bundle();
				Intent intent = new Intent(BroadcastActionConfig.XMPP_MESSAGE);
				myMap.setMap(map);
				bundle.putSerializable("xmppChatMap", myMap);
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
			} else {
				// Offline batches pass false, so only the caller's single summary notification
				// appears.
				if (isNotify) {
					message.runNotify(MsgBody, map.get("SendFriendName"),
							SendFriendsJid, map.get("Head"));
				}
				messageManage.saveChatMessage(map);
				mContext.sendBroadcast(new Intent(
						BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA));
			}
		}
	}

	/*
	 * 获取系统管理员的头像
	 */
	private String getSystemAdminHead() {
		String path = "";
		try {
			// The avatar path is the SD card portrait folder plus admin.png.
			path = SDCardUtil.getSDPath("portrait") + ADMIN_HEAD;
			File file = new File(path);
			// The app's notify icon is written to that path once, and later calls reuse the
			// existing file.
			if (!file.exists()) {
				BitmapTools
						.getInstance()
						.saveBitmapFile(
								BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.notify_icon), path, true);
			}
		} catch (Exception e) {
			// Any failure yields an empty avatar path, the same value used for unknown friends.
			path = "";
		}
		return path;
	}
}
