/*
 * Posts a single status-bar notification that opens the message activity, and can cancel it by id.
 * A lazily created shared instance keeps the context and NotificationManager from the first
 * getInstence call. runNotify relies on that manager, so getInstence must run before runNotify.
 */
package com.caldarex.goodstudents.message.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.caldarex.goodstudents.GoodStudentsMessageActivity;
import com.caldarex.goodstudents.R;

public class XmppNotifyMessage {
	private Context mContext;
	private static XmppNotifyMessage message = null;
	private static NotificationManager mNotificationManager = null;

	public XmppNotifyMessage(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public static XmppNotifyMessage getInstence(Context mContext) {
		if (message == null) {
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			message = new XmppNotifyMessage(mContext);
		}
		return message;
	}

	public void runNotify(String tickerText, String title, String desc, String confId) {
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.tickerText = tickerText;
		notification.icon = R.drawable.notify_icon;
		Intent intent = new Intent();
		intent.setClass(mContext, GoodStudentsMessageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// An ongoing notification cannot be cleared by the user, so cencal(1) is the way to remove
		// it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		PendingIntent contextIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, title, tickerText, contextIntent);
		// The id is always 1, so each call replaces the previous notification instead of adding
		// another.
		mNotificationManager.notify(1, notification);
	}

	public static void cencal(int index) {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(index);
		}
	}
}
