/*
 * Runs one chat with one peer over the shared XMPP connection and keeps it in step with the local
 * message store. History is reloaded from ChatMessageManage on every resume. Each message that is
 * sent or received is saved and then appended to mDataArrays, which the adapter renders. While the
 * screen is visible, it marks itself in app.curChatFriends and registers a receiver, so incoming
 * messages and presence changes reach it as broadcasts; onPause undoes both. Files and recordings
 * are sent on a worker thread and report back through the handler, which updates the list on the
 * main thread.
 */
package com.caldarex.goodstudents;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldarex.goodstudents.adapter.ChatMsgViewAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.entity.ChatMsgEntity;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.serializable.SerializableMap;
import com.caldarex.goodstudents.service.GettimeService;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.voice_rcd_tools.SoundMeter;
import com.caldarex.goodstudents.xmpp.connection.AsmackConniciton;
import com.caldarex.goodstudents.xmpp.manage.ChatMessageManage;
import com.caldarex.goodstudents.xmpp.manage.XmppManage;
import com.caldarex.goodstudents.xmpp.tools.ExpressionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Chat with one teacher (extras teacherName, teacherUserId = the teacher's phone and XMPP node,
 * teacherIcon): the history, text with emoticons, photos and voice recordings, the teacher's
 * presence, and clearing the history.
 */
public class ChatActivtiy extends BaseActivity {
	/**
	 * Emoticon codes as they are found in message text: f000 through f099, or f100 through f107;
	 * the pattern is handed to ExpressionUtil when an emoticon is inserted.
	 */
	private static final String EXPRESSION = "f0[0-9]{2}|f10[0-7]";
	/** Emoticons f000 to f071, 24 to a page. */
	private static final int EXPRESSION_COUNT = 72;
	private static final int PAGE_SIZE = 24;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	private static final int PICK_PHOTO = 1;
	private static final int TAKE_PHOTO = 2;

	private GoodStudentsApplication app = null;
	private DBManage dbManage = null;
	private ChatMessageManage messageManage = null;
	private String teacherName = "";
	private String teacherUserId = "";
	private String teacherIcon = "";
	/**
	 * Path of the user's own photo; it is put on every outgoing entity and passed to the history
	 * query.
	 */
	private String myHead = "";

	private ListView mListView = null;
	private ChatMsgViewAdapter mAdapter = null;
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private EditText mEditText = null;
	private Button sendButton, rcdButton, voiceButton, keyboardButton;
	private View biaoqingLayout, fileLayout, rcChatPopup, rcding, tooshort;
	private ImageView[] pageDots = null;

	/**
	 * The Chat is reused across sends and is tied to the connection held in chatConnection; a new
	 * one is made when the connection object changes.
	 */
	private Chat chat = null;
	private XMPPConnection chatConnection = null;
	private SoundMeter soundMeter = new SoundMeter();
	/**
	 * Name of the recording in progress, or null when none is running; this lets stopVoice ignore
	 * an end event that has no matching press, or a second end event.
	 */
	private String voiceName = null;
	private long voiceStart = 0;
	/**
	 * Where the camera is told to write. It is set just before the camera starts and read back
	 * when TAKE_PHOTO returns.
	 */
	private String cameraPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		app = (GoodStudentsApplication) getApplication();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			teacherName = notNull(extras.getString("teacherName"));
			teacherUserId = notNull(extras.getString("teacherUserId"));
			teacherIcon = notNull(extras.getString("teacherIcon"));
		}
		// With no name given, the title falls back to the user id, so the title is never blank
		// when an id was passed.
		if (teacherName.equals("")) {
			teacherName = teacherUserId;
		}
		// The own photo, where LoginActivity keeps it.
		myHead = SDCardUtil.getSDPath("portrait") + "my.png";
		dbManage = new DBManage(this);
		messageManage = new ChatMessageManage(getApplicationContext());

		getTopTitle();
		setGoodTeacherTitle(teacherName);
		setGoodTeacherOtherContent(getString(R.string.clearChatHistory));

		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, dbManage);
		mListView.setAdapter(mAdapter);

		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		sendButton = (Button) findViewById(R.id.btn_send);
		rcdButton = (Button) findViewById(R.id.btn_rcd);
		voiceButton = (Button) findViewById(R.id.chatting_voice_btn);
		keyboardButton = (Button) findViewById(R.id.chatting_keyboard_btn);
		biaoqingLayout = findViewById(R.id.chat_activity_biaoqing);
		fileLayout = findViewById(R.id.chat_activity_chat_file);
		rcChatPopup = findViewById(R.id.rcChat_popup);
		rcding = findViewById(R.id.voice_rcd_hint_rcding);
		tooshort = findViewById(R.id.voice_rcd_hint_tooshort);
		sendButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		findViewById(R.id.chatting_biaoqing_btn).setOnClickListener(this);
		findViewById(R.id.chat_activity_f1).setOnClickListener(this);
		findViewById(R.id.chat_activity_photo).setOnClickListener(this);
		findViewById(R.id.chat_activity_camera).setOnClickListener(this);
		mEditText.setOnClickListener(this);
		// Recording lasts exactly as long as the button is held: a press starts it, and a release
		// or a cancelled gesture ends it. Returning true on ACTION_DOWN keeps the rest of the
		// gesture coming to this listener.
		rcdButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopVoice();
				}
				return true;
			}
		});
		initExpressions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this chat shows, the listeners hand its messages to the receiver below instead of
		// saving and notifying them.
		app.curChatFriends = teacherUserId;
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.XMPP_MESSAGE);
		filter.addAction(BroadcastActionConfig.XMPP_PACKTER_LISTENER);
		registerReceiver(receiver, filter);
		// Messages saved while the chat was hidden are read now.
		dbManage.updateReadState(app.loginUserPhone, teacherUserId);
		// Both broadcasts let the message list and the unread badge pick up the changed read
		// state; the count is recomputed over all chats.
		sendBroadcast(new Intent(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA));
		sendBroadcast(new Intent(BroadcastActionConfig.XMPP_MESSAGE_COUNT).putExtra("count",
				dbManage.queryAllUnreadMessage(app.loginUserPhone)));
		// Reloading here also picks up any messages that were saved while the screen was hidden.
		loadHistory();
		showPresence();
	}

	@Override
	protected void onPause() {
		// Mirrors onResume: clearing curChatFriends hands later messages back to the listeners,
		// and the receiver registered in onResume is released here.
		app.curChatFriends = "";
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stopping the meter ends a recording that is still running if the screen goes away while
		// the button is held.
		soundMeter.stop();
		mAdapter.exitMedia();
		super.onDestroy();
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	private void loadHistory() {
		// Clearing first keeps repeated resumes from stacking the same history twice.
		// queryChatHistory is called with 0 and 100 every time.
		mDataArrays.clear();
		mDataArrays.addAll(messageManage.queryChatHistory(app.loginUserPhone, teacherUserId, myHead,
				teacherIcon, 0, 100));
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mDataArrays.size() - 1);
	}

	/**
	 * Appends one message, refreshes the list and scrolls to it. It is used alike for sent text,
	 * sent files and received messages.
	 */
	private void addMessage(ChatMsgEntity entity) {
		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mDataArrays.size() - 1);
	}

	/** The connection when logged in to the chat server, else null. */
	private XMPPConnection connection() {
		XMPPConnection connection = AsmackConniciton.getInstance().getConnection();
		// A connection that exists but is not authenticated counts as none; callers then show
		// sendError instead of sending.
		if (connection == null || !connection.isAuthenticated()) {
			return null;
		}
		return connection;
	}

	/** The teacher's bare JID on the server the app is logged in to. */
	private String teacherJid(XMPPConnection connection) {
		// For example, user id t1 on service host gives t1@host. A resource is added only where a
		// full address is needed.
		return teacherUserId + "@" + connection.getServiceName();
	}

	private void showPresence() {
		XMPPConnection connection = connection();
		// Presence is read from the roster only when logged in; with no connection the title says
		// offline.
		boolean online = connection != null
				&& connection.getRoster().getPresence(teacherJid(connection)).isAvailable();
		showPresence(online);
	}

	private void showPresence(boolean online) {
		setGoodTeacherTitle(teacherName + "(" + getString(online ? R.string.userOnline : R.string.userOffline) + ")");
	}

	private void sendText() {
		String text = mEditText.getText().toString();
		// Blank or whitespace-only text is dropped without any message to the user. Text that
		// passes is sent untrimmed.
		if (text.trim().length() == 0) {
			return;
		}
		XMPPConnection connection = connection();
		if (connection == null) {
			Shared.showToast(getString(R.string.sendError), this);
			return;
		}
		try {
			// A new Chat is made when none exists yet, or when the logged-in connection is a
			// different object from the one the old Chat was made on.
			if (chat == null || chatConnection != connection) {
				// Peers are addressed at the app's resource "Smack", as XmppManage.sendFile does: the
				// server keeps a message for an offline peer under that address and hands it to the
				// peer's XEP-0013 fetch (OfflineMessageListener).
				chat = connection.getChatManager().createChat(teacherJid(connection) + "/Smack", null);
				chatConnection = connection;
			}
			chat.sendMessage(text);
		} catch (XMPPException e) {
			Shared.showToast(getString(R.string.sendError), this);
			return;
		}
		// Only a send that did not throw is saved and shown.
		ChatMsgEntity entity = sentEntity(text, "txt");
		messageManage.saveChatMessage(entity, teacherUserId);
		addMessage(entity);
		mEditText.setText("");
	}

	private ChatMsgEntity sentEntity(String text, String type) {
		// false marks the entity as outgoing; the receiver builds received entities with true.
		ChatMsgEntity entity = new ChatMsgEntity(app.loginUserNickname, GettimeService.gettime(), text, false);
		entity.setHead(myHead);
		entity.setTextType(type);
		return entity;
	}

	/** Sends a photo or a recording; it is shown and saved once the teacher has it. */
	private void sendFile(final String path) {
		// The connection is taken once, on the main thread, and handed to the worker.
		final XMPPConnection connection = connection();
		if (connection == null) {
			Shared.showToast(getString(R.string.sendError), this);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					XmppManage.sendFile(teacherJid(connection), new File(path), connection, handler, false);
					// Success is posted only if the file still exists after the upload; a missing
					// file posts nothing from here.
					if (new File(path).exists()) {
						handler.sendMessage(handler.obtainMessage(9, path));
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(11);
				}
			}
		}.start();
	}

	/**
	 * This class posts code 9 and code 11 from sendFile's worker and code 12 from stopVoice. The
	 * handler is also passed to XmppManage.sendFile, the only place shown here that could post
	 * other codes such as 8.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8: // the file to send is missing
				Shared.showToast(getString(R.string.nonSendFile), ChatActivtiy.this);
				break;
			case 9: // sent
				ChatMsgEntity entity = sentEntity((String) msg.obj, "file");
				messageManage.saveChatMessage(entity, teacherUserId);
				addMessage(entity);
				break;
			case 11:
				Shared.showToast(getString(R.string.fileSendError), ChatActivtiy.this);
				break;
			case 12: // the "too short" hint goes again
				rcChatPopup.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private void startVoice() {
		voiceName = System.currentTimeMillis() + ".amr";
		voiceStart = System.currentTimeMillis();
		rcChatPopup.setVisibility(View.VISIBLE);
		rcding.setVisibility(View.VISIBLE);
		tooshort.setVisibility(View.GONE);
		soundMeter.start(voiceName);
	}

	/**
	 * Worked example: a press at 5000 ms and a release at 5600 ms give 600, which is under 1000,
	 * so the file is deleted and the too-short hint shows for 800 ms. A release at 6200 ms gives
	 * 1200, and the recording is sent.
	 */
	private void stopVoice() {
		if (voiceName == null) {
			return;
		}
		soundMeter.stop();
		// The recording is looked up in SDCardUtil's gs_image directory, under the name that
		// startVoice gave SoundMeter.
		String path = SDCardUtil.getSDPath("gs_image") + voiceName;
		// Clearing the name before anything else turns any later end event for the same press into
		// a no-op.
		voiceName = null;
		if (System.currentTimeMillis() - voiceStart < 1000) {
			rcding.setVisibility(View.GONE);
			tooshort.setVisibility(View.VISIBLE);
			SDCardUtil.delFile(path);
			handler.sendEmptyMessageDelayed(12, 800);
			return;
		}
		rcChatPopup.setVisibility(View.GONE);
		sendFile(path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			String path = pathOf(data.getData());
			if (path != null) {
				sendFile(path);
			}
		} else if (requestCode == TAKE_PHOTO && cameraPath != null) {
			sendFile(cameraPath);
		}
	}

	/** The file behind a picked image: a file Uri's path, or the media store's DATA column. */
	private String pathOf(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// A provider that can't answer, or an empty result, gives null, and nothing is sent.
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only reached while the receiver is registered, which is between onResume and
			// onPause.
			if (intent.getAction().equals(BroadcastActionConfig.XMPP_MESSAGE)) {
				// A message of this chat: the listeners left saving it to this screen.
				Map<String, String> map = ((SerializableMap) intent.getExtras().getSerializable("xmppChatMap")).getMap();
				messageManage.saveChatMessage(map);
				ChatMsgEntity entity = new ChatMsgEntity(map.get("SendFriendName"), map.get("curTime"),
						map.get("MsgBody"), true);
				entity.setTextType(map.get("Type"));
				// The icon passed in wins; the message's own Head is used only when no icon was
				// given.
				entity.setHead(teacherIcon.equals("") ? notNull(map.get("Head")) : teacherIcon);
				addMessage(entity);
			} else if (intent.getAction().equals(BroadcastActionConfig.XMPP_PACKTER_LISTENER)) {
				String from = notNull(intent.getStringExtra("from"));
				// The trailing @ keeps t1 from matching t10: from t1@host/Smack matches, but
				// t10@host does not.
				if (from.startsWith(teacherUserId + "@")) {
					// Any type other than online shows offline.
					showPresence("online".equals(intent.getStringExtra("type")));
				}
			}
		}
	};

	private void clearHistoryDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.chat_more);
		dialog.findViewById(R.id.chat_more_clear_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes from the store first, then empties the screen, then tells the message
				// list to refresh.
				dbManage.delChatHistory(app.loginUserPhone, teacherUserId);
				mDataArrays.clear();
				mAdapter.notifyDataSetChanged();
				sendBroadcast(new Intent(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA));
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.chat_more_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Three pages of emoticons; a tap puts the emoticon's code, drawn as its picture, into the text. */
	private void initExpressions() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageDots = new ImageView[] { (ImageView) findViewById(R.id.page0_select),
				(ImageView) findViewById(R.id.page1_select), (ImageView) findViewById(R.id.page2_select) };
		final List<View> pages = new ArrayList<View>();
		// 72 divided by 24 gives three pages, one for each of the three dots found above.
		for (int p = 0; p < EXPRESSION_COUNT / PAGE_SIZE; p++) {
			GridView grid = (GridView) getLayoutInflater().inflate(R.layout.grid1, null);
			// Page p starts at code p times 24; for example, position 5 on page 1 is index 29,
			// which is code f029.
			final int first = p * PAGE_SIZE;
			grid.setAdapter(new BaseAdapter() {
				public int getCount() {
					return PAGE_SIZE;
				}

				public Object getItem(int position) {
					return position;
				}

				public long getItemId(int position) {
					return position;
				}

				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView image = (ImageView) (convertView != null ? convertView
							: getLayoutInflater().inflate(R.layout.singleexpression, null));
					// getIdentifier looks the drawable up at run time, using the code as its name.
					image.setImageResource(getResources().getIdentifier(code(first + position), "drawable",
							getPackageName()));
					return image;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String code = code(first + position);
					// The emoticon is inserted at the cursor rather than appended, so it lands
					// where the user is typing.
					mEditText.getText().insert(mEditText.getSelectionStart(),
							ExpressionUtil.getExpressionString(ChatActivtiy.this, code, EXPRESSION, true));
				}
			});
			pages.add(grid);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key, because instantiateItem returns the view it
				// added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}
		});
		// The first page is marked by hand, because ViewPager does not fire onPageSelected for the
		// initial page.
		selectPage(0);
	}

	private static String code(int i) {
		// Zero-pads to three digits: 7 becomes f007, and 29 becomes f029.
		return String.format("f%03d", i);
	}

	private void selectPage(int position) {
		for (int i = 0; i < pageDots.length; i++) {
			// The current page's dot is fully opaque; the others are dimmed to 0.3.
			pageDots[i].setAlpha(i == position ? 1f : 0.3f);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.all_title_other:
			clearHistoryDialog();
			break;
		case R.id.btn_send:
			sendText();
			break;
		// The emoticon and file panels are never open together: tapping the field closes both, and
		// each toggle closes the other panel before flipping its own.
		case R.id.et_sendmessage:
			biaoqingLayout.setVisibility(View.GONE);
			fileLayout.setVisibility(View.GONE);
			break;
		case R.id.chatting_biaoqing_btn:
			fileLayout.setVisibility(View.GONE);
			biaoqingLayout.setVisibility(biaoqingLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.chat_activity_f1:
			biaoqingLayout.setVisibility(View.GONE);
			fileLayout.setVisibility(fileLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.chatting_voice_btn: // hold-to-talk instead of the text field
			setVoiceMode(true);
			break;
		case R.id.chatting_keyboard_btn:
			setVoiceMode(false);
			break;
		case R.id.chat_activity_photo:
			fileLayout.setVisibility(View.GONE);
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					PICK_PHOTO);
			break;
		case R.id.chat_activity_camera:
			fileLayout.setVisibility(View.GONE);
			// The photo path is chosen before the camera starts, from GettimeService.getcurTime,
			// in the gs_image directory; onActivityResult then sends that same file.
			cameraPath = SDCardUtil.getSDPath("gs_image") + GettimeService.getcurTime() + ".jpg";
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		default:
			break;
		}
	}

	private void setVoiceMode(boolean voice) {
		// Voice mode swaps the text field, the send button and the voice button for the
		// hold-to-talk and keyboard buttons. Both modes close both panels.
		biaoqingLayout.setVisibility(View.GONE);
		fileLayout.setVisibility(View.GONE);
		rcdButton.setVisibility(voice ? View.VISIBLE : View.GONE);
		keyboardButton.setVisibility(voice ? View.VISIBLE : View.GONE);
		voiceButton.setVisibility(voice ? View.GONE : View.VISIBLE);
		mEditText.setVisibility(voice ? View.GONE : View.VISIBLE);
		sendButton.setVisibility(voice ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen at once; other keys return false without going through
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
}
