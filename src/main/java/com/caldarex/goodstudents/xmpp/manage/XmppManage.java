/*
 * Wraps Smack operations for chat: sending a file while reporting progress to a Handler, starting
 * the incoming-message, file and packet listeners, and adding a roster entry. sendFile is static
 * and blocks its thread, polling the transfer once a second until it ends. It sends message
 * what=10 with a "progress" long for each poll, and what=8 when the file does not exist. The
 * constructor fetches the shared XmppNotifyMessage, which the message and file listeners receive.
 */
package com.caldarex.goodstudents.xmpp.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.message.notify.XmppNotifyMessage;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.xmpp.listener.XmppFileListener;
import com.caldarex.goodstudents.xmpp.listener.XmppMessageListener;
import com.caldarex.goodstudents.xmpp.listener.XmppPackterListener;

import java.io.File;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

/**
 * smack的相关操作 比如文件的发送
 * 
 */
public class XmppManage {

	private Context context = null;

	private DBManage dbManage = null;

	private XmppNotifyMessage mXmppNotifyMessage = null;

	public XmppManage(Context context, DBManage dbManage) {
		this.context = context;
		this.dbManage = dbManage;
		mXmppNotifyMessage = XmppNotifyMessage.getInstence(context);
	}

	/**
	 * 文件的发送
	 */
	public static void sendFile(String userAddress, File file,
			XMPPConnection xmppConnection, Handler handler, boolean isDel)
			throws Exception {
		// A missing file is reported through the handler, not by an exception.
		if (file.exists()) {
			FileTransferManager ftm = new FileTransferManager(xmppConnection);
			OutgoingFileTransfer oft = ftm
					.createOutgoingFileTransfer(userAddress + "/Smack");
			// sendFile starts the transfer and returns; the loop below waits for it to finish.
			oft.sendFile(file, file.getName());
			while (!oft.isDone()) {
				// An error status only ends the polling; the check after the loop reports it.
				if (oft.getStatus().equals(FileTransfer.Status.error)) {
					Log.e("ddd", "文件发送出错" + "send failed");
					new NullPointerException("出错了");
					break;
				} else {
					// Integer percent, truncated: 512000 bytes sent of 2048000 gives 25.
					long pro = oft.getBytesSent() * 100 / oft.getFileSize();
					Message msg = new Message();
					msg.what = 10;
					Bundle data = new Bundle();
					data.putLong("progress", pro);
					msg.setData(data);
					handler.sendMessage(msg);
					Log.d("ddd", "status:" + oft.getStatus() + ":上传进度:" + pro);
					// This sleep blocks the calling thread, so call sendFile off the main thread.
					Thread.sleep(1000);
				}
			}
			// An error, refusal or cancel is thrown to the caller, and the file is kept.
			if (!oft.getStatus().equals(FileTransfer.Status.complete)) {
				throw new XMPPException("send failed: " + oft.getStatus());
			}
			// The file is deleted only after a complete transfer; failures throw before this
			// point.
			if (isDel) {
				SDCardUtil.delFile(file.getPath());
			}
		} else {
			handler.sendEmptyMessage(8);
		}

	}

	/**
	 * 时刻保持监听
	 */
	public void beginXmppListener() {
		// 文本内容的监听
		new XmppMessageListener(context, mXmppNotifyMessage).start();

		// 文件的监听
		new XmppFileListener(context, mXmppNotifyMessage).startFileListener();

		// Packet的监听
		new XmppPackterListener(context).startListener();
	}

	/**
	 * 添加好友
	 * 
	 * @param underuser
	 *            欲添加的用户
	 * @param conn
	 *            xmpp连接
	 * @param roster
	 *            好友列表
	 */
	public static void addFriends(String underuser, XMPPConnection conn,
			Roster roster) {
		// The entry uses a null nickname and the group "friends". An XMPPException is swallowed,
		// so the caller cannot tell that adding failed.
		try {
			roster.createEntry(underuser, null, new String[] { "friends" });
		} catch (XMPPException e1) {

		}
	}

}
