/*
 * Keeps an XMPP session going in the background. Each start registers a receiver, prepares the
 * database once, and starts a timer that connects and logs in when no connection exists. Logging
 * in only happens while the login state allows it and the network is up. A broadcast tears the
 * connection down on a worker thread and leaves reconnecting to the timer. Destroying the service
 * stops the timer and unregisters the receiver.
 */
package com.caldarex.goodstudents.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.xmpp.connection.AsmackConniciton;
import com.caldarex.goodstudents.xmpp.listener.OfflineMessageListener;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;

public class GoodStudentsService extends Service {

	private Timer mTimer = null;
	private DBManage dbManage = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through start commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Relies on onStartCommand having run, since that is where receiver gets registered.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.UPDATA_XMPP_CONNECTION);
		super.registerReceiver(receiver, filter);
		
		dbManage = new DBManage(this);
		// Made here, once: the chat threads each open their own DBManage at the same time, and on a
		// new install each would try to create the tables.
		dbManage.getWritableDatabase();
		
		connectionXmppManage();
		
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so the setup above runs again.
		return START_REDELIVER_INTENT;
	}

	/**
	 * 重新建立XMPP连接
	 */
	public void connectionXmppManage() {
		// Cancelling first keeps a single polling timer when this is called again.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		// Runs at once and then every 7000 ms, on the timer's own thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Does nothing unless LOGIN_START equals 2, and an existing connection is left
				// alone.
				if(((GoodStudentsApplication)getApplication()).LOGIN_START==2){
					if (NetworkUtil.isNetworkConnected(GoodStudentsService.this)) {
						XMPPConnection connection = AsmackConniciton.getInstance().getConnection();
						if (connection == null) {
							boolean isConnection = AsmackConniciton.getInstance().xmppConnection(true);
							if (!isConnection) {
								AsmackConniciton.getInstance().desotryXmpp();
							} else {
								boolean isLogin = AsmackConniciton.getInstance().loginXmpp(
										((GoodStudentsApplication) getApplication()).loginUserPhone,
										((GoodStudentsApplication) getApplication()).loginPassword, true);
								if (isLogin) {
									// Gets the DBManage made in onStartCommand, whose tables were
									// already created there.
									new OfflineMessageListener(GoodStudentsService.this, dbManage).start();
									Log.d("nnn", "登录成功");
								} else {
									AsmackConniciton.getInstance().desotryXmpp();
								}
							}
						}
					} else {
						// Without network, the connection is destroyed on every tick.
						AsmackConniciton.getInstance().desotryXmpp();
					}
				}				
			}
		}, 0L, 7000L);
	}

	
	
	/**
	 * 广播接收类
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActionConfig.UPDATA_XMPP_CONNECTION)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on its own thread because onReceive is called on the main thread.
						AsmackConniciton.getInstance().desotryXmpp();
					}
				}).start();
			}

		}
	};
	
}
