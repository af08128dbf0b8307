/*
 * On any broadcast it receives, this receiver starts GoodStudentsService if it is not running. It
 * also schedules a repeating wake-up alarm whose broadcasts go to AlarmReceiver, which repeats the
 * same check. The alarm is what keeps the service checked after this broadcast is over.
 */
package com.caldarex.goodstudents.broadcast;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.service.GoodStudentsService;

import java.util.List;

public class LaunchAppBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startGoodStudentsService(context);
		Intent serIntent = new Intent(context, AlarmReceiver.class); // 启动服务Action    
	    serIntent.setAction(BroadcastActionConfig.ACTION_SERVICE_LISTENERS);  
	    // Request code 0 with the same intent gives the same PendingIntent each time, so
	    // setRepeating replaces the earlier alarm instead of adding another.
	    PendingIntent sender = PendingIntent.getBroadcast(context, 0, serIntent,  
	     0);  
	    long firstime = SystemClock.elapsedRealtime();  
	    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
	    // First fires at the current elapsed time, then every 15 * 1000 = 15000 ms, waking the
	    // device if it is asleep.
	    am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 15*1000, sender); 	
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
