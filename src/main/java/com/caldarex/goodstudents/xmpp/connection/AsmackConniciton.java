/*
 * Holds one static Smack XMPPConnection and configuration that every instance shares, and wraps
 * the chat operations done on it: connect, register, login, roster entries, vCard nicknames and
 * avatars, and an HTTP presence lookup. xmppConnection must run first: it tears down any previous
 * connection, builds the config and connects. The listener it installs clears the static field
 * again when the link closes. Most other methods check connection for null and return a neutral
 * value ("", "0", 0, false or nothing) instead of throwing, so callers must read those values as
 * failure.
 */
package com.caldarex.goodstudents.xmpp.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.sdcard.SDCardUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

public class AsmackConniciton {
	public static ConnectionConfiguration config = null;
	private static final String XMPP_SERVICE_NAME = "@chat-host.example";
	private static XMPPConnection connection;
	private static AsmackConniciton asmackConniciton;
	static {
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Always PNG; the quality argument has no effect for this lossless format.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	// 加为好友
	public void addFriends(String addFriend, Roster roster) {
		if (roster != null) {
			try {
				// The roster name is the part before the first '@', so "user1@host" is listed as
				// "user1" in the group "friends"; a failed request is silently dropped.
				roster.createEntry(addFriend, addFriend.split("@")[0],
						new String[] { "friends" });
			} catch (XMPPException e1) {
			}
		}
	}

	/**
	 * describe:user selects whether to send presence 用户选择是否发送在线状态
	 */
	public void curPresence(boolean pre) {
		// config is only created in xmppConnection, so this must not run before it.
		config.setSendPresence(pre);
	}

	/**
	 * describe:lazily creates the single instance 保证单例
	 */
	public static AsmackConniciton getInstance() {

		// The instance is created on the first call; connection and config are static, so every
		// instance would share them anyway.
		if (asmackConniciton == null) {
			asmackConniciton = new AsmackConniciton();
		}
		return asmackConniciton;
	}

	public int IsUserOnLine(String friendJid) {
		// friendJid must be only the user part, because "@" and the service name are appended in
		// the query.
		if (connection == null) {
			return 0;
		}
		/**
		 * openfire presence plugin
		 */
		String strUrl = "http://www.chat-host.example:9090/plugins/presence/status?"
				+ "jid=" + friendJid + "@" + connection.getServiceName()
				+ "&type=xml";
		// Only the first line of the reply is read. 0 means unknown or error, 1 online, 2
		// unavailable. A line containing priority reports 1 even if it also says unavailable, an
		// error type always wins with 0, and an empty reply ends in the catch with 0.
		int state = 0;
		try {
			URL oUrl = new URL(strUrl);

			URLConnection oConn = oUrl.openConnection();
			if (oConn != null) {
				BufferedReader oIn = new BufferedReader(new InputStreamReader(
						oConn.getInputStream()));
				if (null != oIn) {

					String strFlag = oIn.readLine();
					oIn.close();
					System.out.println("strFlag" + strFlag);
					if (strFlag.indexOf("type=\"unavailable\"") >= 0) {
						state = 2;
					}
					if (strFlag.indexOf("type=\"error\"") >= 0) {
						state = 0;
					} else if (strFlag.indexOf("priority") >= 0) {
						// 用户在线
						state = 1;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}


	public boolean changeImage(String nickName, Bitmap bitmap,String new_nickName,Context context) {

		if (connection != null) {

			try {
				VCard vCard = new VCard();

				// Loads the logged-in user's own vCard first, so the save sends the existing
				// fields along with the new nickname and photo.
				vCard.load(connection);
				vCard.setNickName(new_nickName);		
				if(bitmap==null){
					// Without a bitmap, the app logo becomes the avatar.
					bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.logo80);
				}
				byte[] bytes = Bitmap2Bytes(bitmap);
				String encodedImage = StringUtils.encodeBase64(bytes);

				vCard.setAvatar(bytes, encodedImage);
				vCard.setEncodedImage(encodedImage);
				vCard.setField("PHOTO", "<TYPE>image/jpg</TYPE><BINVAL>"
						+ encodedImage + "</BINVAL>", true);


				// 保存vCard信息
				vCard.save(connection);

				// Returns true only after save succeeds; a failed load or save, or no connection,
				// gives false.
				return true;

			} catch (XMPPException e) {

			}

		}
		return false;
	}

	/**
	 * describe: to destory android client 结束移动客户端
	 */
	public void desotryXmpp() {
		try {
			if (connection != null) {
				// Cleared before disconnect(): smack calls connectionClosed() from inside it, and
				// that listener calls back here.
				XMPPConnection closing = connection;
				connection = null;
				closing.disconnect();
			}
		} catch (Exception e) {
		} catch (StackOverflowError e) {
		}
		connection = null;

	}

	public XMPPConnection getConnection() {

		if (connection == null) {
			return null;
		}
		return connection;

	}

	public void getFriendHead(String friendNickName) {
		if (connection == null) {
			return;
		}

		try {
			VCard cVCard = new VCard();
			// friendNickName is used as the user part of the JID and joined to "@" plus the
			// service name.
			cVCard.load(connection,
					friendNickName + getXmppServiceName(true));
			getUserImage(cVCard, friendNickName);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * describe: from server side to get user info 从服务器端得到用户信息
	 */
	public VCard getVcard() throws XMPPException{
		if (connection == null) {
			throw new XMPPException("No connection");
		}
		VCard cVCard = new VCard();
		cVCard.load(AsmackConniciton.this.getConnection());

		return cVCard;
	}

	public String getFriendNickName(String nickName) {
		
		
		if (connection == null) {
			return "";
		}

		VCard cVCard = new VCard();

		try {
			cVCard.load(connection, nickName
					+ getXmppServiceName(true));
			return cVCard.getNickName();
		} catch (XMPPException e) {
			e.printStackTrace();
		}

		return "";

	}
	public void getUserImage(VCard cVCard, String user) {
		if (connection == null) {
			return;
		}
		if (cVCard == null) {
			return;
		}
		if (cVCard.getAvatar() != null) {
			byte[] avatar = cVCard.getAvatar();

			// The file name is the user string plus .jpg in the portrait directory; a vCard
			// without an avatar writes nothing.
			String filePath = SDCardUtil.getSDPath("portrait");
			BitmapTools.getInstance().saveOrtoRoundCorner(avatar, filePath + user + ".jpg");
		}
	}
	public String getXmppServiceName(boolean isAutoHead) {
		if (connection != null) {
			if (isAutoHead) {
				return "@" + connection.getServiceName();
			} else {
				return connection.getServiceName();
			}
		} else {
			// Without a connection, a fixed fallback name is returned, and it carries the '@'
			// whatever isAutoHead is.
			return "@thinkpad-pc";
		}
	}
	/**
	 * describe:login xmpp 登录
	 */
	public boolean loginXmpp(String username, String password, boolean offLine) {
		try {
			// With no connection, the NullPointerException lands in the catch and login reports
			// false.
			connection.login(username, password);// 登入		
			return true;
		} catch (Exception e) {

			return false;
		}

	}

	/**
	 * describe:register 注册
	 */
	public String regist(String account, String password) {
		if (connection == null) {
			return "0";
		}
		// Return codes: 0 means no connection or no reply within the packet reply timeout, 1
		// registered, 2 the conflict(409) error meaning the account already exists, 3 any other
		// error.
		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo(getXmppServiceName(false));
		// smack 3.1.0 takes the registration fields as one map of attributes.
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("username", account);// 注意这里createAccount注册时，参数是username，不是jid，是“@”前面的部分。
		attributes.put("password", password);
		attributes.put("android", "geolo_createUser_android");// 标记为android手机创建
		reg.setAttributes(attributes);
		PacketFilter filter = new AndFilter(new PacketIDFilter(
				reg.getPacketID()), new PacketTypeFilter(IQ.class));
		// The collector is created before sending, so a fast reply matching this packet ID is not
		// missed.
		PacketCollector collector = connection.createPacketCollector(filter);
		connection.sendPacket(reg);
		IQ result = (IQ) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		// Stop queuing results
		collector.cancel();// 停止请求results（是否成功的结果）
		if (result == null) {
			Log.e("regist", "No response from server.");
			return "0";
		} else if (result.getType() == IQ.Type.RESULT) {
			Log.v("regist", "regist success.");
			return "1";
		} else {
			// The comparison uses the error's string form, so it depends on how the library
			// formats a conflict.
			if (result.getError().toString().equalsIgnoreCase("conflict(409)")) {
				Log.e("regist", "IQ.Type.ERROR: "
						+ result.getError().toString());
				return "2";
			} else {
				Log.e("regist", "IQ.Type.ERROR: "
						+ result.getError().toString());
				return "3";
			}
		}
	}

	public boolean xmppConnection(boolean offLine) {
		try {

			// Tears down any previous connection first, so only one is ever held in the static
			// field.
			desotryXmpp();
			
			config = new ConnectionConfiguration("www.chat-host.example", 5222, "teacher", ProxyInfo.forDefaultProxy());

			// sendCurState runs right after this and sets send-presence to false, so the new
			// config ends with presence sending off whatever offLine was.
			curPresence(offLine);
			sendCurState();
			 
		
			connection = new XMPPConnection(config);
			config.setReconnectionAllowed(false);
			config.setSASLAuthenticationEnabled(true);
			// Applies to every roster: incoming subscription requests are accepted automatically.
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
			connection.connect();
			// The listener is attached only after a successful connect; returning true means
			// connect() did not throw.
			if (connection.isConnected()) {
				connection.addConnectionListener(connectionListener);
			}			
			return true;
		} catch (Exception e) {

			return false;
		}

	}

	/**
	 * Any close, error close or failed reconnection clears the static connection through
	 * desotryXmpp, so later calls see null until xmppConnection runs again; reconnection progress
	 * is only logged.
	 */
	ConnectionListener connectionListener=new ConnectionListener() {
		
		@Override
		public void reconnectionSuccessful() {
			Log.d("nnn", "reconnectionSuccessful");
		}
		
		@Override
		public void reconnectionFailed(Exception arg0) {
			Log.d("nnn", "reconnectionFailed");
			desotryXmpp();
			
		}
		
		@Override
		public void reconnectingIn(int arg0) {
		
			
		}
		
		@Override
		public void connectionClosedOnError(Exception arg0) {
			Log.d("nnn", "connectionClosedOnError");
			desotryXmpp();
			 Log.d("nnn", "线程开始");
			
		}
		
		@Override
		public void connectionClosed() {
			Log.d("nnn", "connectionClosed");
			desotryXmpp();
			
		}
	};
	/**
	 * describe:send current state setPresence 发送当前在线状态
	 */
	public void sendCurState() {

		config.setSendPresence(false);

	}

	/**
	 * describe:register 注册
	 */
	public String xmppRegister(String userName, String password) {

		return regist(userName, password);

	}

	public static String jointJid(String jid) {
		// Appends the fixed service suffix, which already includes the '@', so callers pass only
		// the user part.
		return jid + XMPP_SERVICE_NAME;
	}

}
