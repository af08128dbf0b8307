/*
 * Drives the app's chat features end to end under Robolectric against a live chat server, with a
 * second smack connection logged in as teacher T1 that sends messages and files to the app and
 * watches its presence. Each server test resets the process-wide singletons in setUp, starts
 * GoodStudentsService through the alarm path the app itself uses, and waits until the teacher's
 * roster shows the app available. Only then does it act and check the DBManage history,
 * notifications, badges and screens. tearDown destroys the service, lets a running offline fetch
 * end and drops both connections, so the next test starts with no connection. Tests that need no
 * server only set loginUserPhone and work on local data.
 */
package com.caldarex.goodstudents;

import static com.caldarex.goodstudents.TestSupport.idleFor;
import static com.caldarex.goodstudents.TestSupport.screenText;
import static com.caldarex.goodstudents.TestSupport.text;
import static com.caldarex.goodstudents.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldarex.goodstudents.adapter.ChatMsgViewAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.broadcast.AlarmReceiver;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.entity.ChatMsgEntity;
import com.caldarex.goodstudents.message.notify.XmppNotifyMessage;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.service.GoodStudentsService;
import com.caldarex.goodstudents.slidemenu.anim.CustomZoomAnimation;
import com.caldarex.goodstudents.slidingmenu.activity.PersonalFragmentActivity;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.xmpp.connection.AsmackConniciton;
import com.caldarex.goodstudents.xmpp.listener.OfflineMessageListener;
import com.caldarex.goodstudents.xmpp.manage.ChatMessageManage;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat: the app (under Robolectric) chats through the XMPP stand-in (stubs/start-xmpp.sh) with a
 * second client, a smack connection in the test logged in as the seeded teacher t1.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * U1 is the seeded student the app logs in as and T1 the seeded teacher; both use PWD, which
	 * newAccount also gives each fresh account.
	 */
	private static final String U1 = "13900000001", T1 = "13800000001", PWD = "123456";
	/**
	 * The name the app must show for T1 on notifications, stored rows and screens, so it has to
	 * match what the backend returns for T1.
	 */
	private static final String T1_NAME = "王老师";
	/**
	 * Expected in the Head column of stored rows and passed as teacherIcon by chatIntent and the
	 * message list.
	 */
	private static final String T1_PHOTO = "https://service.example/api/img/teacher.png";

	/**
	 * Read again in setUp because Robolectric gives each test a new application.
	 */
	private GoodStudentsApplication app;
	/**
	 * Set only by startServiceByAlarm or theServiceStaysOffWhileLoggedOut; tearDown checks for
	 * null since most offline tests never start it.
	 */
	private ServiceController<GoodStudentsService> service;
	/**
	 * The test's own session as T1; stays null in tests that need no server, hence the check in
	 * tearDown.
	 */
	private XMPPConnection teacher;

	@Before
	public void setUp() throws Exception {
		// Process-wide singletons still hold the previous test's application.
		setStatic(XmppNotifyMessage.class, "message", null);
		setStatic(ChatMessageManage.class, "chatMessageManage", null);
		// Drops any connection the singleton still holds, so appConnection() starts out null in
		// every test.
		AsmackConniciton.getInstance().desotryXmpp();
		app = (GoodStudentsApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Order matters here: the service goes first so it stops reconnecting, then the offline
		// fetch gets time to end, and only then is the app's connection destroyed.
		if (service != null) {
			service.destroy();
		}
		// A fetch still running would go online on the next test's connection.
		long end = System.currentTimeMillis() + 15000;
		// At most 15 s of 200 ms polls; if the fetch thread is still alive after that, teardown
		// goes on anyway.
		while (offlineFetchRunning() && System.currentTimeMillis() < end) {
			idleFor(200);
		}
		AsmackConniciton.getInstance().desotryXmpp();
		if (teacher != null) {
			teacher.disconnect();
		}
	}

	// ---- what a user does ----

	@Test
	public void staysConnectedWhileLoggedInAgainAfterPasswordChangeAndOffAfterLogout() throws Exception {
		// A user of its own, since the password changes: the backend makes its chat account at create_account.
		String phone = newAccount();
		// The teacher session is needed to read the new account's presence from its roster.
		teacher = connect(T1, PWD);
		startServiceByAlarm(phone);
		waitOnline(phone);
		XMPPConnection first = appConnection();
		// The full JID is phone@teacher/resource, so this prefix shows the app logged in as this
		// account on the teacher domain.
		assertTrue(first.getUser().startsWith(phone + "@teacher/"));

		// Password change (PasswordUPdateActivity): the backend changes the chat account too.
		changePassword(PWD, "654321");
		// The app logs in again with loginPassword, so it must hold the new password before the
		// broadcast asks for a new connection.
		app.loginPassword = "654321";
		app.sendBroadcast(new Intent(BroadcastActionConfig.UPDATA_XMPP_CONNECTION));
		// Comparing with first proves a new connection was made and authenticated, not that the
		// old one stayed up.
		waitFor("logged in again", () -> appConnection() != null && appConnection() != first
				&& appConnection().isAuthenticated(), 30000);

		// Logout (SetingsActivity): the connection goes and stays off.
		app.LOGIN_START = 1;
		// With LOGIN_START at 1, the logged-out state theServiceStaysOffWhileLoggedOut also uses,
		// and the password cleared, the broadcast must close the connection instead of rebuilding
		// it.
		app.loginPassword = "";
		app.sendBroadcast(new Intent(BroadcastActionConfig.UPDATA_XMPP_CONNECTION));
		waitFor("offline for the teacher", () -> appConnection() == null
				&& !teacher.getRoster().getPresence(phone + "@teacher").isAvailable());
		idleFor(8000); // longer than the service's 7 s tick
		// After a full tick the service must not have reconnected, seen both from the app side and
		// from the teacher's roster.
		assertNull(appConnection());
		assertFalse(teacher.getRoster().getPresence(phone + "@teacher").isAvailable());
	}

	@Test
	public void offlineMessagesAreFetchedSavedNotifiedOnceDeletedAndListed() throws Exception {
		connect(U1, PWD).disconnect(); // a session with presence takes what an earlier run left stored
		teacher = connect(T1, PWD);
		// The nonce tags this run's messages, so texts stored by earlier runs cannot satisfy the
		// checks.
		String n = nonce();
		// Sent while the app is offline, to its session's address (see stubs/xmpp/ejabberd.yml).
		Chat chat = teacher.getChatManager().createChat(U1 + "@teacher/Smack", null);
		chat.sendMessage("早上好" + n);
		// The short sleeps space the two sends apart before the app comes online.
		Thread.sleep(100);
		chat.sendMessage("明天上课" + n);
		Thread.sleep(300);

		startServiceByAlarm(U1);
		waitOnline(U1);
		// Both bodies must be in the history with T1 as friend, which shows the offline fetch
		// saved them under U1.
		waitFor("both saved", () -> texts(history(T1)).contains("早上好" + n) && texts(history(T1)).contains("明天上课" + n));

		ShadowNotificationManager notifications = notifications();
		// Two offline messages give a single notification with id 1, titled with the teacher's
		// name and ending with this run's nonce.
		assertEquals(1, notifications.size());
		Notification notification = notifications.getNotification(1);
		assertTrue(String.valueOf(notification.tickerText).endsWith(n));
		assertEquals(T1_NAME, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// A count of zero shows the app removed the offline messages from the server after saving
		// them.
		assertEquals(0, new OfflineMessageManager(appConnection()).getMessageCount());

		Activity list = Robolectric.buildActivity(GoodStudentsMessageActivity.class).setup().get();
		String screen = screenText(list);
		// The count 2 must appear as a text of its own, both fetched messages counted as unread in
		// the teacher's row.
		assertTrue(screen, screen.contains(T1_NAME) && screen.contains(n) && screen.contains("\n2\n"));
		assertEquals(0, notifications.size()); // seeing the list clears it
	}

	@Test
	public void liveMessageAndFileAreSavedNotifiedAndCountedOrShownInTheOpenChat() throws Exception {
		teacher = connect(T1, PWD);
		startServiceByAlarm(U1);
		waitOnline(U1);
		// Home and personal menu screens are built before the message arrives so their unread
		// badges can be seen changing.
		Activity home = Robolectric.buildActivity(CustomZoomAnimation.class).setup().get();
		Activity personal = Robolectric.buildActivity(PersonalFragmentActivity.class).setup().get();
		TextView homeBadge = (TextView) home.findViewById(R.id.all_title1_message);
		TextView menuBadge = (TextView) personal.findViewById(R.id.personal_fragment_message);

		String n = nonce();
		// Sent to the bare JID, unlike the offline test, so the server routes it to the app's
		// online session.
		teacher.getChatManager().createChat(U1 + "@teacher", null).sendMessage("你好" + n);
		waitFor("saved", () -> texts(history(T1)).contains("你好" + n));
		// get(0) takes the first chat-friend row for U1, which must carry the teacher's name and
		// photo.
		Map<String, String> row = new DBManage(app).queryChatFriends(U1).get(0);
		assertEquals(T1_NAME, row.get("SendFriendName"));
		assertEquals(T1_PHOTO, row.get("Head"));
		// One message sets both badges to 1, and the home badge must also be visible.
		waitFor("badges", () -> homeBadge.isShown() && "1".equals(homeBadge.getText().toString())
				&& "1".equals(menuBadge.getText().toString()));
		Notification notification = notifications().getNotification(1);
		assertEquals("你好" + n, String.valueOf(notification.tickerText));
		// Tapping the notification must open the message list.
		assertEquals(GoodStudentsMessageActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		File picture = picture(n);
		sendFileToApp(picture);
		// The app saves received files in the gs_image folder under the sender's file name and
		// stores that full path as the message text.
		String received = SDCardUtil.getSDPath("gs_image") + picture.getName();
		waitFor("file saved", () -> texts(history(T1)).contains(received));
		// Equal length shows the whole file arrived.
		assertEquals(picture.length(), new File(received).length());
		// For a file the notification ticker is the file name.
		assertEquals(picture.getName(), String.valueOf(notifications().getNotification(1).tickerText));
		// The file counts as a second unread message.
		waitFor("badges 2", () -> "2".equals(homeBadge.getText().toString())
				&& "2".equals(menuBadge.getText().toString()));

		// With the teacher's chat open, the message shows there and is read.
		Activity chatScreen = Robolectric.buildActivity(ChatActivtiy.class, chatIntent()).setup().get();
		// Sent while ChatActivtiy is open on T1.
		teacher.getChatManager().createChat(U1 + "@teacher", null).sendMessage("在吗" + n);
		waitFor("shown in the chat", () -> screenText(chatScreen).contains("在吗" + n));
		assertTrue(texts(history(T1)).contains("在吗" + n));
		// Zero unread overall: opening the chat marks the earlier two read, and the message shown
		// in the open chat is saved as read.
		assertEquals("0", new DBManage(app).queryAllUnreadMessage(U1));
		// The ticker still shows the file name, so a message read in the open chat raises no new
		// notification.
		assertEquals(picture.getName(), String.valueOf(notifications().getNotification(1).tickerText));
	}

	@Test
	public void messageListShowsEachChatAndOpensIt() throws Exception {
		DBManage db = new DBManage(app);
		// No login or server here; setting loginUserPhone alone makes the app read U1's records.
		app.loginUserPhone = U1;
		// Two unread messages from T1 with msgType 1, then a read one from another teacher with
		// msgType 0 whose body starts with an emoticon code.
		db.insertXmppChatRecord(record(T1, T1_NAME, T1_PHOTO, "第一条", "1", "no"));
		db.insertXmppChatRecord(record(T1, T1_NAME, T1_PHOTO, "第二条", "1", "no"));
		db.insertXmppChatRecord(record("13800000003", "张老师", "", "f001谢谢", "0", "yes"));
		// A notification is posted first so the check below can show that opening the list clears
		// it.
		XmppNotifyMessage.getInstence(app).runNotify("第二条", T1_NAME, "", "");

		Activity list = Robolectric.buildActivity(GoodStudentsMessageActivity.class).setup().get();
		assertEquals(0, notifications().size());
		ListView listView = (ListView) list.findViewById(R.id.message_activity_listview);
		// Three records from two friends give two rows, one per chat.
		assertEquals(2, listView.getAdapter().getCount());
		View first = listView.getAdapter().getView(0, null, listView);
		assertEquals("张老师", text(first, R.id.unread_message_item_name)); // newest chat first
		// A chat with nothing unread shows no count.
		assertEquals(View.GONE, first.findViewById(R.id.unread_message_item_message_count).getVisibility());
		View second = listView.getAdapter().getView(1, null, listView);
		assertEquals(T1_NAME, text(second, R.id.unread_message_item_name));
		// The row shows the latest body of that chat and its two unread messages.
		assertEquals("第二条", text(second, R.id.unread_message_item_body));
		assertEquals("2", text(second, R.id.unread_message_item_message_count));

		// Clicking the second row must start ChatActivtiy with that friend's id and icon.
		listView.performItemClick(second, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivtiy.class.getName(), open.getComponent().getClassName());
		assertEquals(T1, open.getStringExtra("teacherUserId"));
		assertEquals(T1_PHOTO, open.getStringExtra("teacherIcon"));
		// The activity is built from the started intent itself, so the extras the list passed are
		// what open the chat.
		Robolectric.buildActivity(ChatActivtiy.class, open).setup();
		assertEquals("0", db.queryAllUnreadMessage(U1)); // read once opened
	}

	@Test
	public void chatShowsHistorySendsTextEmoticonsAndPhotosShowsPresenceAndClears() throws Exception {
		teacher = connect(T1, PWD);
		// Collects every Message packet that reaches the teacher; nextBody reads them in order.
		PacketCollector inbox = teacher.createPacketCollector(new PacketTypeFilter(Message.class));
		File inFolder = Files.createTempDirectory("teacher").toFile();
		// The teacher accepts every offered file into a temp folder; the list fills as requests
		// arrive.
		List<IncomingFileTransfer> incoming = receiveFiles(inFolder);
		startServiceByAlarm(U1);
		waitOnline(U1);
		// One earlier read message, so the chat opens with a history of one row.
		new DBManage(app).insertXmppChatRecord(record(T1, T1_NAME, T1_PHOTO, "之前的话", "1", "yes"));

		ChatActivtiy chat = Robolectric.buildActivity(ChatActivtiy.class, chatIntent()).setup().get();
		ListView listView = (ListView) chat.findViewById(R.id.listview);
		// The title shows the online marker after the name because the teacher is connected.
		assertTrue(screenText(chat).contains(T1_NAME + "(在线)"));
		assertEquals(1, listView.getAdapter().getCount());
		assertTrue(screenText(chat).contains("之前的话"));

		// An emoticon from the panel, then text.
		chat.findViewById(R.id.chatting_biaoqing_btn).performClick();
		// Lets the emoticon pager lay out its pages so getChildAt(0) returns the first grid.
		idleFor(200); // the panel's pages are laid out
		GridView firstPage = (GridView) ((android.support.v4.view.ViewPager) chat.findViewById(R.id.viewpager)).getChildAt(0);
		// Item 0 of the first page inserts the code f000, as the body checked below shows.
		firstPage.performItemClick(null, 0, 0);
		EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
		edit.append("好");
		chat.findViewById(R.id.btn_send).performClick();
		// The body is the emoticon code followed by the typed text; the box then empties and the
		// list grows to two rows.
		assertEquals("f000好", nextBody(inbox));
		assertEquals("", edit.getText().toString());
		assertEquals(2, listView.getAdapter().getCount());

		// An empty text is not sent.
		edit.setText("   ");
		// Whitespace-only input sends nothing: neither the list nor the stored history changes.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals(2, history(T1).size());

		// A photo from the gallery.
		File picture = picture(nonce());
		// f1 opens the extra panel whose photo button asks the gallery with ACTION_PICK; the
		// result is fed back as a file URI.
		chat.findViewById(R.id.chat_activity_f1).performClick();
		chat.findViewById(R.id.chat_activity_photo).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Allows 30 s because the photo goes by file transfer before its row is added.
		waitFor("photo sent and shown", () -> listView.getAdapter().getCount() == 3, 30000);
		waitFor("photo received", () -> incoming.size() == 1 && incoming.get(0).isDone());
		assertEquals(FileTransfer.Status.complete, incoming.get(0).getStatus());
		assertEquals(picture.length(), new File(inFolder, picture.getName()).length());
		ChatMsgEntity sent = history(T1).get(2);
		// A sent photo is stored with text type file and its local path as the text.
		assertEquals("file", sent.getTextType());
		assertEquals(picture.getPath(), sent.getText());

		// The teacher leaves.
		teacher.disconnect();
		// The title switches to the offline marker once the teacher's presence is gone.
		waitFor("shown offline", () -> screenText(chat).contains(T1_NAME + "(离线)"));

		// The title's other button opens a dialog whose clear-history item empties both the list
		// and T1's stored history.
		chat.findViewById(R.id.all_title_other).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.chat_more_clear_history).performClick();
		assertEquals(0, listView.getAdapter().getCount());
		assertEquals(0, history(T1).size());
	}

	@Test
	public void fileTransfersThatFailAreNeitherSavedNorShownAsSent() throws Exception {
		teacher = connect(T1, PWD);
		// This listener rejects every file offered to the teacher, which the second half of the
		// test needs.
		new FileTransferManager(teacher).addFileTransferListener(new FileTransferListener() {
			@Override
			public void fileTransferRequest(FileTransferRequest request) {
				request.reject();
			}
		});
		startServiceByAlarm(U1);
		waitOnline(U1);
		// A file from the teacher that ends before its announced size.
		String name = "p" + nonce() + ".png";
		OutgoingFileTransfer out = new FileTransferManager(teacher).createOutgoingFileTransfer(U1 + "@teacher/Smack");
		// The stream announces 1000 bytes but supplies only 100, so the app's receive ends short
		// of the announced size.
		out.sendStream(new ByteArrayInputStream(new byte[100]), name, 1000, "picture");
		waitFor("sent", out::isDone, 30000);
		idleFor(2500); // the app looks at its transfer once a second
		// A transfer that ended short must not be stored in the history.
		assertFalse(texts(history(T1)).contains(SDCardUtil.getSDPath("gs_image") + name));

		// A photo the teacher refuses.
		ChatActivtiy chat = Robolectric.buildActivity(ChatActivtiy.class, chatIntent()).setup().get();
		chat.findViewById(R.id.chat_activity_f1).performClick();
		chat.findViewById(R.id.chat_activity_photo).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(nonce()))));
		// The refusal is shown as the fileSendError toast; 30 s covers the transfer negotiation.
		waitFor("the refusal", () -> app.getString(R.string.fileSendError).equals(ShadowToast.getTextOfLatestToast()), 30000);
		// A short wait lets any late row appear before the counts are checked.
		idleFor(500);
		assertEquals(0, ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals(0, history(T1).size());
	}

	@Test
	public void aPhotoRowReusedForTextBeforeThePictureIsReadShowsTheText() throws Exception {
		// No server here; the adapter is driven by hand.
		app.loginUserPhone = U1;
		ChatActivtiy chat = Robolectric.buildActivity(ChatActivtiy.class, chatIntent()).setup().get();
		List<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
		// Message 0 is a photo, stored as type file with its path as text; message 1 is plain
		// text.
		messages.add(new ChatMsgEntity(T1_NAME, "2026-01-05 10:00:00", picture(nonce()).getPath(), true));
		messages.get(0).setTextType("file");
		messages.add(new ChatMsgEntity(T1_NAME, "2026-01-05 10:01:00", "你好", true));
		messages.get(1).setTextType("txt");
		for (ChatMsgEntity message : messages) {
			message.setHead(T1_PHOTO);
		}
		ChatMsgViewAdapter adapter = new ChatMsgViewAdapter(chat, messages, new DBManage(app));
		// A scroll reuses the photo's row for the text before the picture is read.
		View row = adapter.getView(0, null, null);
		// Passing row as convertView reuses the photo's view for the text row.
		adapter.getView(1, row, null);
		// The wait lets any pending picture load finish; the text must still be there afterwards.
		idleFor(500);
		assertEquals("你好", text(row, R.id.tv_chatcontent));
	}

	// ---- rules these rest on ----

	@Test
	public void sendingWithoutAChatConnectionSaysSoAndKeepsNothing() {
		// Without a started service there is no connection, so the title shows the offline marker
		// and sending gives the sendError toast.
		app.loginUserPhone = U1;
		ChatActivtiy chat = Robolectric.buildActivity(ChatActivtiy.class, chatIntent()).setup().get();
		assertTrue(screenText(chat).contains(T1_NAME + "(离线)"));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(app.getString(R.string.sendError), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, history(T1).size());
	}

	@Test
	public void aRecordingShorterThanASecondIsNotSent() {
		app.loginUserPhone = U1;
		ChatActivtiy chat = Robolectric.buildActivity(ChatActivtiy.class, chatIntent()).setup().get();
		// The voice button swaps the text box for the hold-to-record button.
		chat.findViewById(R.id.chatting_voice_btn).performClick();
		View hold = chat.findViewById(R.id.btn_rcd);
		assertTrue(hold.isShown());
		long t = android.os.SystemClock.uptimeMillis();
		// DOWN then UP 100 ms later; under one second the too-short hint must show and nothing is
		// stored.
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(chat.findViewById(R.id.voice_rcd_hint_tooshort).isShown());
		assertEquals(0, history(T1).size());
	}

	@Test
	public void emoticonCodesBecomePicturesUpToF071AndOthersStayText() {
		// The pattern matches f000 to f099 and f100 to f107, yet only codes up to f071 become
		// pictures: f071 gives one ImageSpan, while f072 matches and gives none.
		CharSequence shown = com.caldarex.goodstudents.xmpp.tools.ExpressionUtil.getExpressionString(app,
				"a f071 b", "f0[0-9]{2}|f10[0-7]", true);
		assertEquals(1, ((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ImageSpan.class).length);
		shown = com.caldarex.goodstudents.xmpp.tools.ExpressionUtil.getExpressionString(app, "f072", "f0[0-9]{2}|f10[0-7]", true);
		assertEquals(0, ((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ImageSpan.class).length);
	}

	@Test
	public void friendLookupsWithoutAChatConnectionFindNothing() throws Exception {
		// With no connection IsUserOnLine gives 0, getFriendHead returns without throwing and
		// getVcard throws XMPPException.
		AsmackConniciton xmpp = AsmackConniciton.getInstance();
		assertNull(xmpp.getConnection());
		assertEquals(0, xmpp.IsUserOnLine(T1));
		xmpp.getFriendHead(T1);
		try {
			xmpp.getVcard();
			fail();
		} catch (XMPPException expected) {
		}
	}

	@Test
	public void theServiceStaysOffWhileLoggedOut() {
		// The logged-out flag; the service is started directly, and 1.5 s later there is still no
		// connection.
		app.LOGIN_START = 1;
		service = Robolectric.buildService(GoodStudentsService.class).create().startCommand(0, 1);
		idleFor(1500);
		assertNull(appConnection());
	}

	// ---- helpers ----

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// getDeclaredField finds private fields on the class itself; the null target works because
		// the field is static.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static boolean offlineFetchRunning() {
		// Scans all threads for a live OfflineMessageListener, the thread that does the offline
		// fetch.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof OfflineMessageListener && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	private static String nonce() {
		// Last eight decimal digits of nanoTime, e.g. 123456789012345 gives 89012345; enough to
		// tell runs apart, not proof of uniqueness.
		return Long.toString(System.nanoTime() % 100000000L);
	}

	private static XMPPConnection connect(String user, String password) throws Exception {
		// Port 5222 with service name teacher, so users read as user@teacher as asserted
		// elsewhere.
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("www.chat-host.example", 5222,
				"teacher", ProxyInfo.forDefaultProxy()));
		connection.connect();
		// Without a resource smack logs in under the resource Smack, the address the offline test
		// and file sends use.
		connection.login(user, password);
		return connection;
	}

	private static XMPPConnection appConnection() {
		// Null whenever the app holds no connection, which several tests assert.
		return AsmackConniciton.getInstance().getConnection();
	}

	/** Logs in, then lets WelcomeActivity's alarm reach AlarmReceiver, which starts the chat service. */
	private void startServiceByAlarm(String phone) throws Exception {
		// Logs in first so the service has a user, then hands the receiver the alarm action as if
		// it had fired.
		TestSupport.login(phone, PWD);
		new AlarmReceiver().onReceive(app, new Intent(BroadcastActionConfig.ACTION_SERVICE_LISTENERS));
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(GoodStudentsService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the recorded intent is driven through
		// create and startCommand here.
		service = Robolectric.buildService(GoodStudentsService.class, started).create().startCommand(0, 1);
	}

	/** The teacher sees the app online once it fetched its offline messages; its listeners start right after. */
	private void waitOnline(String phone) {
		// The app turns available before its listeners start, so the extra second lets them
		// register before the test sends.
		waitFor("online for the teacher", () -> teacher.getRoster().getPresence(phone + "@teacher").isAvailable(), 30000);
		idleFor(1000);
	}

	/** Registers a new student as RegisterActivity does (code from the backend's SMS outbox); returns its phone. */
	private static String newAccount() throws Exception {
		// 137 plus eight digits of nanoTime, e.g. 13789012345, an eleven-digit number likely to be
		// unused.
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		assertTrue(new JSONObject(HttpReq.post("http://service.example/gtapi/app/get_create_phone_code", map))
				.getBoolean("result"));
		String code = null;
		// Reads lines of the form "phone code"; the last matching line wins, and with none code
		// stays null so create_account fails the assertion.
		for (String line : Files.readAllLines(new File("target/stubs/sms-outbox.txt").toPath())) {
			if (line.startsWith(phone + " ")) {
				code = line.substring(phone.length() + 1).trim();
			}
		}
		map.put("password", PWD);
		map.put("phoneCode", code);
		map.put("usuallyLocationX", "31.24");
		map.put("usuallyLocationY", "121.45");
		JSONObject reply = new JSONObject(HttpReq.post("http://service.example/gtapi/app/create_account", map));
		assertTrue(reply.toString(), reply.getBoolean("result"));
		return phone;
	}

	private void changePassword(String oldPassword, String newPassword) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// Needs the sessionKey from the earlier login; success is reported in result.
		map.put("sessionKey", app.sessionKey);
		map.put("oldPassword", oldPassword);
		map.put("newPassword", newPassword);
		JSONObject reply = new JSONObject(HttpReq.post("https://api.example/gtapi/app/update_password", map));
		assertTrue(reply.toString(), reply.getBoolean("result"));
	}

	private List<ChatMsgEntity> history(String friend) {
		// Up to 100 stored messages between U1 and friend.
		return new DBManage(app).queryChatHistory(U1, friend, 0, 100, "", "");
	}

	private static List<String> texts(List<ChatMsgEntity> list) {
		List<String> texts = new ArrayList<String>();
		for (ChatMsgEntity entity : list) {
			texts.add(entity.getText());
		}
		return texts;
	}

	private ShadowNotificationManager notifications() {
		// The shadow lists posted notifications; the app posts under id 1, as the tests read it.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * The extras ChatActivtiy reads; course name and session key stay empty.
	 */
	private static Intent chatIntent() {
		Bundle bundle = new Bundle();
		bundle.putString("teacherName", T1_NAME);
		bundle.putString("teacherUserId", T1);
		bundle.putString("teacherCourseName", "");
		bundle.putString("sessionKey", "");
		bundle.putString("teacherIcon", T1_PHOTO);
		return new Intent(RuntimeEnvironment.getApplication(), ChatActivtiy.class).putExtras(bundle);
	}

	private static Map<String, String> record(String jid, String name, String head, String body, String msgType,
			String read) {
		// A DBManage row for U1 with a fixed time, MessageState yes and type txt; only sender,
		// body, msgType and read state vary per call.
		Map<String, String> map = new HashMap<String, String>();
		map.put("SendFriendsJid", jid);
		map.put("SendFriendName", name);
		map.put("Head", head);
		map.put("MsgBody", body);
		map.put("MsgType", msgType);
		map.put("curTime", "2026-01-05 10:00:00");
		map.put("MessageState", "yes");
		map.put("MyUser", U1);
		map.put("Type", "txt");
		map.put("ReadState", read);
		return map;
	}

	/** A small PNG under a name of its own. */
	private static File picture(String n) throws Exception {
		// A temp folder and nonce name of its own, so the app's save path under gs_image is new
		// each time.
		File file = new File(Files.createTempDirectory("pic").toFile(), "p" + n + ".png");
		// Copies the app's logo, so the file holds real PNG bytes.
		Files.copy(new File("src/main/res/drawable/logo80.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	private void sendFileToApp(File file) throws Exception {
		OutgoingFileTransfer out = new FileTransferManager(teacher).createOutgoingFileTransfer(U1 + "@teacher/Smack");
		// Goes to U1's Smack resource; the loop pumps the main looper with idleFor so the app can
		// handle the transfer, for up to 30 s.
		out.sendFile(file, "picture");
		long end = System.currentTimeMillis() + 30000;
		while (!out.isDone() && System.currentTimeMillis() < end) {
			idleFor(200);
		}
		assertEquals(FileTransfer.Status.complete, out.getStatus());
	}

	private List<IncomingFileTransfer> receiveFiles(final File folder) {
		final List<IncomingFileTransfer> list = new java.util.concurrent.CopyOnWriteArrayList<IncomingFileTransfer>();
		new FileTransferManager(teacher).addFileTransferListener(new FileTransferListener() {
			@Override
			public void fileTransferRequest(FileTransferRequest request) {
				// Accepts and starts writing under the offered name; the transfer is listed at
				// once, so callers poll isDone.
				IncomingFileTransfer in = request.accept();
				try {
					in.recieveFile(new File(folder, request.getFileName()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				list.add(in);
			}
		});
		return list;
	}

	private static String nextBody(PacketCollector inbox) {
		Message message = (Message) inbox.nextResult(10000);
		// Bodyless messages are skipped; each wait lasts up to 10 s, and a null ends the loop and
		// fails the assertion.
		while (message != null && message.getBody() == null) {
			message = (Message) inbox.nextResult(10000);
		}
		assertNotNull("no message reached the teacher", message);
		return message.getBody();
	}
}
