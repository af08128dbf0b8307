/*
 * Starts GoodStudentsService when a broadcast arrives and the service is not already running. The
 * running check walks the system's list of running services and compares class names.
 */
package com.caldarex.goodstudents.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldarex.goodstudents.service.GoodStudentsService;

import java.util.List;

public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action is not checked, so every broadcast delivered here triggers the
		// service check.
		startGoodStudentsService(context);
	}

	/**
	 * 启动服务
	 * 
	 * @param context
	 */

	private void startGoodStudentsService(Context context) {
		if (!isWorked(GoodStudentsService.class.getName(), context)) {
			Intent intent = new Intent();
			intent.setClass(context, GoodStudentsService.class);
			context.startService(intent);
			Log.d("ddd", "333222");
		}else{
			Log.d("ddd","333");
		}
	}

	/**
	 * 服务是否运行
	 * 
	 * @param serviceName 服务类名
	 * @param context
	 * @return
	 */
	public boolean isWorked(String serviceName, Context context) {
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(100);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

}
