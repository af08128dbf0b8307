/*
 * Fetches the messages the server stored while the user was offline and hands each one to a save
 * thread from XmppMessageListener with notification turned off. It then raises a single
 * notification for the last message, purges the server's offline store, sends "available" presence
 * and starts the regular XMPP listeners. Presence and the listener start happen only after the
 * stored messages have been read. On an exception it either tears the connection down or, if the
 * connection is still up, still sends presence and starts the listeners.
 */
package com.caldarex.goodstudents.xmpp.listener;

import android.content.Context;
import android.util.Log;

import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.message.notify.XmppNotifyMessage;
import com.caldarex.goodstudents.xmpp.connection.AsmackConniciton;
import com.caldarex.goodstudents.xmpp.manage.ChatMessageManage;
import com.caldarex.goodstudents.xmpp.manage.XmppManage;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;

public class OfflineMessageListener extends Thread {
	private Context context = null;
	private XmppNotifyMessage mXmppNotifyMessage = null;
	private ChatMessageManage messageManage = null;
	private DBManage dbManage=null;

	/**
	 * Holds the last message taken from the iterator. It stays null when the store is empty, and
	 * the check after the loop relies on that.
	 */
	private Message message;

	public OfflineMessageListener(Context mContext,DBManage db) {
		context = mContext;
		this.dbManage=db;
		mXmppNotifyMessage = XmppNotifyMessage.getInstence(mContext);
		messageManage = new ChatMessageManage(mContext);
	}

	@Override
	public void run() {
		try {
			OfflineMessageManager offlineManager = new OfflineMessageManager(
					AsmackConniciton.getInstance().getConnection());
			for (Iterator<Message> it = offlineManager.getMessages(); it
					.hasNext();) {
				Log.d("eee", "收到离线消息");
				message = it.next();
				// Each message gets its own save thread, and this short pause spaces out their
				// starts.
				Thread.sleep(20);
				// A throwaway listener is built only to reach its inner saveChatThread. The null
				// notifier is never touched because isNotify is false.
				new XmppMessageListener(context, null).new saveChatThread(
						message, false).start();
				
			}
			// Empty store: there is no notification and no purge, only presence and the listener
			// start.
			if(message==null){
				XMPPConnection mConnection =AsmackConniciton.getInstance().getConnection();
				if(mConnection!=null){
					Presence presence = new Presence(Presence.Type.available);
					mConnection.sendPacket(presence);
					new XmppManage(context,dbManage).beginXmppListener();
					}
				return;
			}
				
			// Keeps the user part of the sender JID, e.g. "12345@server/res" gives "12345".
			String curFriendsJid = message.getFrom().split("@")[0];
			String name=curFriendsJid;
			List<String> list=messageManage.getFreindsName(curFriendsJid);
			// Falls back to the JID user part when no local friend name is found.
			if(list.size()>0)name=list.get(0);
			// Only the last fetched message is notified, whatever the number of messages fetched.
			mXmppNotifyMessage.runNotify(
					message.getBody(),name,"","");
			// Messages are deleted on the server only after each was handed to a save thread.
			// smackx 3.1.0's deleteMessages() sends the purge as an IQ get, which the server refuses
			// (XEP-0013 wants a set), so the purge request is sent here as a set.
			OfflineMessageRequest purge = new OfflineMessageRequest();
			purge.setPurge(true);
			purge.setType(IQ.Type.SET);
			AsmackConniciton.getInstance().getConnection().sendPacket(purge);
			
			XMPPConnection mConnection =AsmackConniciton.getInstance().getConnection();
			// This branch also requires dbManage to be non-null, unlike the empty-store branch.
			if(mConnection!=null&&dbManage!=null){
			Presence presence = new Presence(Presence.Type.available);
			mConnection.sendPacket(presence);
			new XmppManage(context,dbManage).beginXmppListener();
			}
			
			
		} catch (Exception e) {
			Log.d("ddd", "出错了" + e);
			// The connection loss is detected by matching the exception text.
			if(e.toString().contains("Not connected to server")){
				AsmackConniciton.getInstance().desotryXmpp();
			}else{
			
			XMPPConnection mConnection =AsmackConniciton.getInstance().getConnection();
			// Any other error still brings the session online if the connection is up, and
			// otherwise tears it down.
			if(mConnection!=null&&mConnection.isConnected()){
			Presence presence = new Presence(Presence.Type.available);
			mConnection.sendPacket(presence);
			new XmppManage(context,dbManage).beginXmppListener();
			}else{
				AsmackConniciton.getInstance().desotryXmpp();
			}
			}

		}

	}
}
