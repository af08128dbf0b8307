/*
 * Turns presence packets on the connection into app broadcasts of a friend's online or offline
 * status. The connection is read once in the constructor, and startListener registers on that
 * object. Subscription presences are ignored. "unavailable" broadcasts type "offline" and
 * "available" broadcasts type "online", each with the sender's full JID. Every other presence type
 * sends nothing.
 */
package com.caldarex.goodstudents.xmpp.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.xmpp.connection.AsmackConniciton;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class XmppPackterListener {
	private Context mContext = null;
	private XMPPConnection connection = null;

	public XmppPackterListener(Context mContext) {
		this.mContext = mContext;
		connection = AsmackConniciton.getInstance().getConnection();
	}

	public void startListener() {
		// Listen for presence packets only
		PacketFilter filter = new AndFilter(new PacketTypeFilter(
				Presence.class));
		connection.addPacketListener(listener, filter);
	}

	/**
	 * The field is initialized before the constructor body runs, so it is ready when startListener
	 * registers it.
	 */
	PacketListener listener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			if (packet instanceof Presence) {
				Log.i("Presence", packet.toXML());
				Presence presence = (Presence) packet;
				String from = presence.getFrom(); // 发送方
				String to = presence.getTo(); // 接收方
				// The intent is only filled in and sent in the two branches below; other types
				// leave it unused.
				Intent intent = new Intent();

				// Subscription requests and replies are ignored
				if (!presence.getType().equals(Presence.Type.subscribe)
						&& !presence.getType().equals(Presence.Type.subscribed)
						&& !presence.getType().equals(Presence.Type.unsubscribe)
						&& !presence.getType().equals(Presence.Type.unsubscribed)) {
					if (presence.getType().equals(
							Presence.Type.unavailable)) { // 好友下线
						// "from" carries the full sender JID as received, resource included.
						intent.setAction(BroadcastActionConfig.XMPP_PACKTER_LISTENER);
						intent.putExtra("from", from);
						intent.putExtra("type", "offline");
						mContext.sendBroadcast(intent);
						Log.d("ddd", "用户离线" + from + "/" + to);

					} else if (presence.getType()
							.equals(Presence.Type.available)) { // 好友上线
						intent.setAction(BroadcastActionConfig.XMPP_PACKTER_LISTENER);
						intent.putExtra("from", from);
						intent.putExtra("type", "online");
						mContext.sendBroadcast(intent);
						Log.d("ddd", "用户在线" + from + "/" + to);
					}
				}
			}
		}

	};

}
