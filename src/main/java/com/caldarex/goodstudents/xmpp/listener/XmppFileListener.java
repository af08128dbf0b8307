/*
 * Accepts incoming file transfers on the shared connection and stores them under the SD card's
 * gs_image folder. startFileListener registers a listener whose callback starts one
 * saveReceiveFileInfo thread per request. That thread rejects names that resolve outside the
 * folder, receives the file, and polls until the transfer ends. It then builds a "file" chat
 * entry. If the sender is the friend currently open in chat, the entry is broadcast to the chat
 * screen. Otherwise a notification is raised, the entry is saved through the shared
 * ChatMessageManage instance, and a list-update broadcast is sent.
 */
package com.caldarex.goodstudents.xmpp.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.message.notify.XmppNotifyMessage;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.serializable.SerializableMap;
import com.caldarex.goodstudents.service.GettimeService;
import com.caldarex.goodstudents.xmpp.connection.AsmackConniciton;
import com.caldarex.goodstudents.xmpp.manage.ChatMessageManage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

public class XmppFileListener {
	private Context mContext = null;
	/**
	 * One map holder is shared by every receive thread of this listener, and setMap replaces its
	 * content each time.
	 */
	private SerializableMap myMap = null;
	/**
	 * The shared instance is used for saving entries, while messageManage below is used only for
	 * friend-name lookups.
	 */
	private ChatMessageManage manage = null;
	private ChatMessageManage messageManage = null;
	private XmppNotifyMessage message = null;

	public XmppFileListener(Context mContext, XmppNotifyMessage message) {
		this.mContext = mContext;
		myMap = new SerializableMap();
		this.message = message;
		this.manage = ChatMessageManage.getInstance(mContext);
		messageManage = new ChatMessageManage(mContext);
	}

	/**
	 * The connection must already exist; the transfer manager is built on whatever getConnection
	 * returns at call time.
	 */
	public void startFileListener() {
		FileTransferManager transfer = new FileTransferManager(
				AsmackConniciton.getInstance().getConnection());
		transfer.addFileTransferListener(new RecFileTransferListener());
	}

	/**
	 * Canonical paths resolve "..", so for folder "/sd/gs_image" a name of "../x.jpg" becomes
	 * "/sd/x.jpg" and fails the prefix test. The added separator keeps "/sd/gs_image2/x" from
	 * matching "/sd/gs_image". If resolving a path fails, the file is treated as outside the
	 * folder.
	 */
	private boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	class RecFileTransferListener implements FileTransferListener {
		@Override
		public void fileTransferRequest(FileTransferRequest request) {
			// The file is handled on its own thread so that this callback returns at once.
			new saveReceiveFileInfo(request).start();
			// 接受文件
		}
	}

	class saveReceiveFileInfo extends Thread {
		FileTransferRequest request = null;

		public saveReceiveFileInfo(FileTransferRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			String folder = SDCardUtil.getSDPath("gs_image");
			// The sender-chosen file name is appended directly to the folder path string.
			String fileSavePath = folder + request.getFileName();
			File file = new File(fileSavePath);
			if (!isInsideFolder(folder, file)) {
				// The request is refused on the sender's side and no file is written.
				request.reject();
				return;
			}
			IncomingFileTransfer accept = request.accept();
			Log.d("ddd", "你有新的文件" + request.getFileName());
			try {
				// In Smack this call starts the transfer in the background and returns, which is
				// why the polling loop below is needed.
				accept.recieveFile(file);
				// The size is logged in whole megabytes by integer division, e.g. 3,500,000 bytes
				// / 1024 / 1024 = 3.
				Log.d("ddd", "有新的文件接收中" + request.getFileName() + ">>"
						+ request.getRequestor() + "文件大小"
						+ request.getFileSize() / 1024 / 1024 + "");
				// The loop polls once a second. Smack's isDone is also true after a cancel, error
				// or refusal, so only a complete transfer is recorded below. Smack also calls a
				// stream that ends before the announced size complete, so the size is compared too.
				while (!accept.isDone()) {
					try {
						// An interrupt is only logged, and polling continues until isDone.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (accept.getStatus() != FileTransfer.Status.complete
						|| file.length() != request.getFileSize()) {
					return;
				}
				Log.d("ddd", "接收完成");
				String curTime = GettimeService.gettime();
				String SendFriendsJid = request.getRequestor().split("@")[0];
				// For a file entry the message body holds the local saved path, not text.
				String MsgBody = fileSavePath;
				Map<String, String> map = new HashMap<String, String>();

				List<String> list = messageManage.getFreindsName(SendFriendsJid);
				// A non-empty lookup result is read as the name at index 0 and the avatar at index
				// 1.
				if (list.size() > 0) {
					map.put("SendFriendName", list.get(0));
					map.put("Head", list.get(1));
				} else {
					map.put("SendFriendName", SendFriendsJid);
					map.put("Head", "");
				}
				map.put("SendFriendsJid", SendFriendsJid);
				map.put("MsgBody", MsgBody);
				map.put("MsgType", "1");
				map.put("curTime", curTime);
				map.put("MessageState", "yes");
				map.put("MyUser",
						((GoodStudentsApplication) mContext
								.getApplicationContext()).loginUserPhone);
				map.put("Type", "file");
				map.put("ReadState", "no");
				// 判断是否和发消息人正在聊天中
				if (((GoodStudentsApplication) mContext
						.getApplicationContext()).curChatFriends
						.equals(SendFriendsJid)) {
					// For the open chat the entry is marked read and only broadcast. It is neither
					// saved nor notified here.
					map.put("ReadState", "yes");
					Bundle bundle = new Bundle();
					Intent intent = new Intent(
							BroadcastActionConfig.XMPP_MESSAGE);
					myMap.setMap(map);
					bundle.putSerializable("xmppChatMap", myMap);
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
				} else {
					// The notification shows the file name, while the saved entry keeps the full
					// path.
					message.runNotify(request.getFileName(), map.get("SendFriendName"),
							SendFriendsJid, map.get("Head"));
					manage.saveChatMessage(map);
					mContext.sendBroadcast(new Intent(
							BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA));
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}

		}
	}
}
