/*
 * Keeps the app's local data in one SQLite file with three tables. record caches server JSON under
 * a (name, key) pair, chat keeps every message per logged-in user and friend, and friends maps a
 * phone number to a name, photo and user id. The record methods come in pairs that share
 * queryRecord and insertRecord, and a newer save replaces the older one for the same pair. Chat
 * rows are written by both insertXmppChatRecord forms and read back as a page of history, a
 * per-friend summary or an unread count.
 */
package com.caldarex.goodstudents.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.entity.ChatMsgEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's local database: cached server replies, chat history and chat friends' names.
 */
public class DBManage extends SQLiteOpenHelper {
	private static final String DB_NAME = "goodstudents.db";
	/**
	 * insertXmppChatRecord(Map) copies each of these keys into the column of the same name, and a
	 * key missing from the map is stored as null.
	 */
	private static final String[] CHAT_COLUMNS = { "SendFriendsJid", "SendFriendName", "Head",
			"MsgBody", "MsgType", "curTime", "MessageState", "MyUser", "Type", "ReadState" };

	public DBManage(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key is what lets CONFLICT_REPLACE in insertRecord overwrite an
		// older cached reply for the same name and key instead of adding a second row.
		db.execSQL("CREATE TABLE record (name TEXT, key TEXT, content TEXT, PRIMARY KEY (name, key))");
		db.execSQL("CREATE TABLE chat (id INTEGER PRIMARY KEY AUTOINCREMENT, SendFriendsJid TEXT,"
				+ " SendFriendName TEXT, Head TEXT, MsgBody TEXT, MsgType TEXT, curTime TEXT,"
				+ " MessageState TEXT, MyUser TEXT, Type TEXT, ReadState TEXT)");
		// phone is the key, so calling insertFriendsName again for a phone replaces that friend's
		// name, photo and user id.
		db.execSQL("CREATE TABLE friends (phone TEXT PRIMARY KEY, name TEXT, photo TEXT, userId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** A cached reply saved under name and key; "" when there is none. */
	private String queryRecord(String name, String key) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT content FROM record WHERE name = ? AND key = ?", new String[] { name, key });
		try {
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	private void insertRecord(String name, String key, String content) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("key", key);
		values.put("content", content);
		getWritableDatabase().insertWithOnConflict("record", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The table argument is stored in record's name column, not used as a SQL table, so any string
	 * works and keeps these entries apart from other callers' entries.
	 */
	public String queryNearbyRecord(String table, String key) {
		return queryRecord(table, key);
	}

	public void insertNearbyRecord(String table, String key, String json) {
		insertRecord(table, key, json);
	}

	public String queryGuanZhuORGuanZhuCourseRecord(String table, String column) {
		return queryRecord(table, column);
	}

	public void insertGuanZhuORGuanZhuCourseRecord(String table, String column, String json) {
		insertRecord(table, column, json);
	}

	/**
	 * The chat between myJid and friendJid: the end newest messages after skipping start, oldest
	 * first. Received messages get friendHead, sent ones myHead.
	 */
	public List<ChatMsgEntity> queryChatHistory(String myJid, String friendJid, int start, int end,
			String myHead, String friendHead) {
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		// LIMIT takes end and OFFSET takes start, both passed as text; with start 20 and end 10
		// the query returns rows 21 to 30, counted from the newest by descending id.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT SendFriendName, curTime, MsgBody, MsgType, Type FROM chat"
						+ " WHERE MyUser = ? AND SendFriendsJid = ? ORDER BY id DESC LIMIT ? OFFSET ?",
				new String[] { myJid, friendJid, String.valueOf(end), String.valueOf(start) });
		while (c.moveToNext()) {
			// MsgType "1" marks a received message, matching the "1" that the list form of
			// insertXmppChatRecord writes when msgType is true.
			boolean received = "1".equals(c.getString(3));
			ChatMsgEntity entity = new ChatMsgEntity(c.getString(0), c.getString(1), c.getString(2),
					received);
			entity.setTextType(c.getString(4));
			entity.setHead(received ? friendHead : myHead);
			list.add(entity);
		}
		c.close();
		// The query reads newest first, so reversing puts the page in display order, with the
		// oldest message at index 0.
		Collections.reverse(list);
		return list;
	}

	/** Saves one message; map holds the chat table's column names. */
	public void insertXmppChatRecord(Map<String, String> map) {
		ContentValues values = new ContentValues();
		for (String column : CHAT_COLUMNS) {
			values.put(column, map.get(column));
		}
		getWritableDatabase().insert("chat", null, values);
	}

	/** Saves messages of the chat with jid, as read, for the logged-in user. */
	public void insertXmppChatRecord(List<ChatMsgEntity> list, String jid, String head) {
		// Every row is tied to the phone held in loginUserPhone at the time of the call, and the
		// head passed in is stored on every message whatever its sender.
		String myUser = GoodStudentsApplication.getInstance().loginUserPhone;
		for (ChatMsgEntity entity : list) {
			ContentValues values = new ContentValues();
			values.put("SendFriendsJid", jid);
			values.put("SendFriendName", entity.getName());
			values.put("Head", head);
			values.put("MsgBody", entity.getText());
			values.put("MsgType", entity.getMsgType() ? "1" : "0");
			values.put("curTime", entity.getDate());
			values.put("MessageState", "yes");
			values.put("MyUser", myUser);
			values.put("Type", entity.getTextType());
			values.put("ReadState", "yes");
			getWritableDatabase().insert("chat", null, values);
		}
	}

	/** [name, photo url] of a chat friend, or an empty list when unknown. */
	public List<String> queryFriendsName(String phone) {
		List<String> list = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery("SELECT name, photo FROM friends WHERE phone = ?",
				new String[] { phone });
		if (c.moveToFirst()) {
			list.add(c.getString(0));
			list.add(c.getString(1));
		}
		c.close();
		return list;
	}

	public void insertFriendsName(String name, String phone, String photo, String userId) {
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		values.put("name", name);
		values.put("photo", photo);
		values.put("userId", userId);
		getWritableDatabase().insertWithOnConflict("friends", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Deletes the message sent at msgTime with that text. */
	public void del(String msgTime, String msgText) {
		// Rows are matched only by time and text, so every message in any chat that has the same
		// pair of values is removed.
		getWritableDatabase().delete("chat", "curTime = ? AND MsgBody = ?",
				new String[] { msgTime, msgText });
	}

	/** How many received messages of myPhone are unread, as text. */
	public String queryAllUnreadMessage(String myPhone) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM chat WHERE MyUser = ? AND ReadState = 'no'",
				new String[] { myPhone });
		try {
			return c.moveToFirst() ? String.valueOf(c.getInt(0)) : "0";
		} finally {
			c.close();
		}
	}

	/**
	 * One row per chat of myPhone, newest first: SendFriendsJid, SendFriendName and Head (the
	 * friend's, from received messages or the friends table), the last message's MsgBody, Type and
	 * curTime, and the count of unread received messages as "unread".
	 */
	public List<Map<String, String>> queryChatFriends(String myPhone) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Shared tail of the three correlated subqueries: it narrows n to the same user and friend
		// as the outer row c.
		String same = " FROM chat n WHERE n.MyUser = c.MyUser AND n.SendFriendsJid = c.SendFriendsJid";
		// Each chat's last message is the row with the highest id for that friend, since
		// AUTOINCREMENT ids only grow. The name comes from the newest non-empty one in chat, then
		// the friends table, then the jid itself; the head falls back the same way to the friend's
		// photo and then to "". A NULL name or head also fails the != '' test, so it is skipped
		// like an empty one.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT c.SendFriendsJid, c.MsgBody, c.Type, c.curTime,"
						+ " COALESCE((SELECT n.SendFriendName" + same
						+ " AND n.SendFriendName != '' ORDER BY n.id DESC LIMIT 1), f.name, c.SendFriendsJid),"
						+ " COALESCE((SELECT n.Head" + same
						+ " AND n.Head != '' ORDER BY n.id DESC LIMIT 1), f.photo, ''),"
						+ " (SELECT COUNT(*)" + same + " AND n.ReadState = 'no')"
						+ " FROM chat c LEFT JOIN friends f ON f.phone = c.SendFriendsJid"
						+ " WHERE c.id IN (SELECT MAX(id) FROM chat WHERE MyUser = ? GROUP BY SendFriendsJid)"
						+ " ORDER BY c.id DESC", new String[] { myPhone });
		// These keys follow the select list's column order exactly; reordering either one alone
		// mislabels the values.
		String[] keys = { "SendFriendsJid", "MsgBody", "Type", "curTime", "SendFriendName", "Head",
				"unread" };
		while (cursor.moveToNext()) {
			Map<String, String> row = new java.util.HashMap<String, String>();
			for (int i = 0; i < keys.length; i++) {
				row.put(keys[i], cursor.getString(i));
			}
			list.add(row);
		}
		cursor.close();
		return list;
	}

	/** Marks the messages received from friendJid as read. */
	public void updateReadState(String myPhone, String friendJid) {
		ContentValues values = new ContentValues();
		values.put("ReadState", "yes");
		getWritableDatabase().update("chat", values, "MyUser = ? AND SendFriendsJid = ?",
				new String[] { myPhone, friendJid });
	}

	/** Deletes the whole chat of myPhone with friendJid. */
	public void delChatHistory(String myPhone, String friendJid) {
		getWritableDatabase().delete("chat", "MyUser = ? AND SendFriendsJid = ?",
				new String[] { myPhone, friendJid });
	}
}
