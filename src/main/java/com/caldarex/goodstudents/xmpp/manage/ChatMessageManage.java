/*
 * Stores and reads chat records through a DBManage, and turns a phone number into a display name
 * and photo address. The context, the DBManage and the shared instance live in static fields, so
 * each constructor call replaces the context and the database helper that every instance uses. The
 * single-message save builds a database row from a ChatMsgEntity. The map save also broadcasts the
 * new unread count. getFreindsName checks the local friends table first, and only when that is
 * empty asks the web service and caches the answer.
 */
package com.caldarex.goodstudents.xmpp.manage;

import android.content.Context;
import android.content.Intent;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.entity.ChatMsgEntity;
import com.caldarex.goodstudents.utils.HttpReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对Chat的操作
 * 
 */
public class ChatMessageManage {

	private static Context mContext = null;

	private static DBManage dbManage = null;

	private static ChatMessageManage chatMessageManage = null;

	/**
	 * Each single-entity save replaces this with a fresh map, so no keys carry over between saves.
	 */
	private Map<String, String> map = null;

	public ChatMessageManage(Context context) {
		mContext = context;
		dbManage = new DBManage(mContext);
	}

	/**
	 * Creates the shared instance on the first call; later calls ignore their context argument.
	 */
	public static ChatMessageManage getInstance(Context context) {
		if (chatMessageManage == null) {
			chatMessageManage = new ChatMessageManage(context);
		}
		return chatMessageManage;
	}

	/**
	 * 获取指定页数聊天记录
	 * 
	 * @param myJid
	 *            自己的JID
	 * @param friendJid
	 *            好友的JID
	 * @param myUserHead
	 *            自己的头像
	 * @param teacherHead
	 *            好友的头像
	 * @param start
	 *            页数
	 * @param end
	 *            总条数
	 * @return 聊天记录
	 */
	public List<ChatMsgEntity> queryChatHistory(String myJid,
			String friendJid, String myUserHead, String teacherHead,
			int start, int end) {
		// The argument order differs from this method's own: the two head strings move after start
		// and end.
		return dbManage.queryChatHistory(myJid, friendJid, start, end,
				myUserHead, teacherHead);
	}

	/**
	 * 保存聊天记录
	 */
	public void saveChatMessage(ChatMsgEntity msgEntity, String friendJid) {
		// The row's MsgType is always "0", its state and read flags "yes" and its friend name
		// empty, so saved outgoing text never counts as unread.
		map = new HashMap<String, String>();
		map.put("SendFriendsJid", friendJid);
		map.put("SendFriendName", "");
		map.put("MsgBody", msgEntity.getText()); // 内容
		map.put("curTime", msgEntity.getDate());
		map.put("MsgType", "0");
		map.put("MessageState", "yes");
		// The cast needs the application context to be a GoodStudentsApplication, or a
		// ClassCastException is thrown.
		map.put("MyUser", ((GoodStudentsApplication) mContext
				.getApplicationContext()).loginUserPhone);
		map.put("Type", msgEntity.getTextType());
		map.put("ReadState", "yes");
		dbManage.insertXmppChatRecord(map);
	}

	public void saveChatMessage(List<ChatMsgEntity> msgEntity, String friendJid,
			String friendHead) {
		dbManage.insertXmppChatRecord(msgEntity, friendJid, friendHead);
	}

	/**
	 * chatMap must hold a "MyUser" key. The count is queried after the insert, so a new unread row
	 * is already included.
	 */
	public void saveChatMessage(Map<String, String> chatMap) {
		dbManage.insertXmppChatRecord(chatMap);
		// The personal menu's badge (PersonalFragment) shows this count.
		mContext.sendBroadcast(new Intent(BroadcastActionConfig.XMPP_MESSAGE_COUNT).putExtra(
				"count", dbManage.queryAllUnreadMessage(chatMap.get("MyUser"))));
	}

	public List<String> getFreindsName(String phone) {
		List<String> strlist = dbManage.queryFriendsName(phone);
		// 如果所查询的好友号码不存本地，那么从网络读取得到名字与头像
		if (strlist.size() <= 0) {
			try {
				String response = "";
				String urlString = "https://service.example/api/app/get_phone_to_userinfo?phone="
						+ phone;
				response = HttpReq.doGet(urlString);

				// The response must be JSON with a boolean "result" and a string "data", which is
				// "false", empty, or a JSON object with name, photo and userId.
				JSONObject obj = new JSONObject(response);
				boolean isResult = obj.getBoolean("result");
				if (isResult) {
					String senderJson = obj.getString("data");
					if (senderJson.equals("false") || senderJson.equals("")) {
					} else {
						JSONObject sender = new JSONObject(senderJson);

						// The result holds the name at index 0 and, at index 1, the photo path
						// with the service base address in front of it.
						strlist = new ArrayList<String>();

						strlist.add(sender.getString("name"));
						strlist.add("https://service.example/api/"
								+ sender.getString("photo"));

						// Caching the pair makes the next call for this phone number find it
						// locally without a request.
						dbManage.insertFriendsName(sender.getString("name"),
								phone, "https://service.example/api/"
										+ sender.getString("photo"),
								sender.getString("userId"));
					}
				}
			} catch (Exception e) {
			}

		}
		// All exceptions are swallowed, so this is usually the empty local list. If the failure
		// comes after the name was added, the list holds only the name.
		return strlist;
	}

}
