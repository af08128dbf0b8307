/*
 * Receives the repeating alarm broadcast and restarts the background GoodStudentsService whenever
 * it is not running. Together with the launch receiver's alarm, this check keeps the service
 * alive.
 */
package com.caldarex.goodstudents.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.service.GoodStudentsService;
import com.caldarex.goodstudents.shared.Shared;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored; only the alarm action leads to a service check.
		if (intent.getAction().equals(BroadcastActionConfig.ACTION_SERVICE_LISTENERS)) {
			startGoodStudentsService(context);
		}
	}

	/**
	 * 启动服务
	 * 
	 * @param context
	 */

	private void startGoodStudentsService(Context context) {
		// Shared.isWorked decides whether the service is already running, so a service that is
		// running is not started again.
		if (!Shared.isWorked(GoodStudentsService.class.getName(), context)) {
			Intent intent = new Intent();
			intent.setClass(context, GoodStudentsService.class);
			context.startService(intent);
		}
	}

	

}
