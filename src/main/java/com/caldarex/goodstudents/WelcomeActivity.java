/*
 * Splash screen that checks for a newer app version and then routes to the guide or main screen.
 * Everything runs as messages on one handler: onCreate sends 10 to request a version check when
 * online, or schedules runnable, which sends 1, after two seconds when offline. Message 100
 * carries the check's reply. A reply with no update, or any failure, schedules runnable after one
 * second, while an available update stores downloadPath and versionName and sends 11 to show a
 * dialog. Message 1 picks the next screen from the login flag and the stored device number, and
 * onResume starts a repeating alarm broadcast.
 */
package com.caldarex.goodstudents;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.kirin.StatUpdateAgent;
import com.baidu.mobstat.StatService;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.broadcast.AlarmReceiver;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.device.DeviceManage;
import com.caldarex.goodstudents.slidemenu.anim.CustomZoomAnimation;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.InstallationApk;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Both are set from the update reply in case 100 and read by the dialog in case 11; they stay
	 * null until a reply reports an update.
	 */
	private String versionName;
	private String downloadPath;


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			case 1:
				// Removes any still-pending delayed runnable so the routing below cannot run a
				// second time from a timer.
				WelcomeActivity.this.handler.removeCallbacks(runnable);
				DeviceManage manage = DeviceManage.getInstanc(WelcomeActivity.this);
				String devID = manage.queryDeviceNum();
				/*跳转到引导界面还是主界面*/	
				if (((GoodStudentsApplication) getApplication()).LOGIN_START == 1) {
					/** 重新获取设备号 **/
					manage.getDeviceNumber();
					// An empty stored device number sends a login-flagged start to the guide
					// screen (7), otherwise to the main screen (2); devID was read before
					// getDeviceNumber ran, so the choice uses that earlier value.
					if (devID.equals("")) {
						WelcomeActivity.this.handler.sendEmptyMessage(7);
					} else {
						WelcomeActivity.this.handler.sendEmptyMessage(2);
					}
				} else {
					// Any other login flag skips the device check and goes straight to the main
					// screen.
					WelcomeActivity.this.handler.sendEmptyMessage(5);
				}
				break;
			case 2:
				intent.setClass(WelcomeActivity.this, CustomZoomAnimation.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
				break;
			case 3:
				WelcomeActivity.this.finish();
				break;
			// 跳转到主页
			case 5:
				intent.setClass(WelcomeActivity.this, CustomZoomAnimation.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
				break;
			// 跳转到引导页
			case 7:
				intent.setClass(WelcomeActivity.this, GuideActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
				break;
			
			// 检测版本更新
			case 10:
				try {
					Map<String, String> map = new HashMap<String, String>();
					// The current version name is sent under the versionCode key, together with
					// type 1.
					map.put("type", "1");
					map.put("versionCode", ToolUtils.getVersionName(WelcomeActivity.this));

					String url = "https://update.example/gtapi/app/check_version";
					// Passes this handler as the reply target for the request.
					HttpReq.httpGetRequest(url, map, handler,
							WelcomeActivity.this);

				} catch (Exception e) {

				}
				break;
			// 弹出更新对话框
			case 11:
				AlertDialog.Builder dialog = new AlertDialog.Builder(WelcomeActivity.this);
				dialog.setMessage("版本号"+versionName);
				dialog.setTitle("版本更新");
				// Not cancellable, so the dialog closes only through its buttons; cancel resumes
				// routing with message 1, while update hands off to InstallationApk and sends no
				// message here.
				dialog.setCancelable(false);
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(1);						
					}					
				});
				
				dialog.setNeutralButton("更新", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InstallationApk.getInstance(WelcomeActivity.this).updataVersion(downloadPath, versionName);
						
					}
				});
				dialog.show();
				break;
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String msgContent = bundle.getString("state");
					// Only a success state whose result is true leads to the update dialog. Result
					// false, a parse failure or an error state all retry routing through runnable
					// one second later; for example, a reply with result false sends 1 after 1000
					// ms.
					if (msgContent.equals("success")) {

						try {
							JSONObject resultJson = new JSONObject(
									bundle.getString("req_result"));
							boolean res = resultJson.getBoolean("result");
							if (!res) {
								handler.postDelayed(runnable, 1000);
							}else{
								String data = resultJson.getString("data");
								JSONObject dataJson = new JSONObject(data);
								// The relative downLink from the data object is appended to the
								// fixed update base to form the download address.
								downloadPath = "https://update.example/gtapi/"+dataJson.getString("downLink");
								versionName = dataJson.getString("versionName");
								handler.sendEmptyMessage(11);
							}

						} catch (Exception e) {
							handler.postDelayed(runnable, 1000);
						}
					} else if (msgContent.equals("error")) {
						handler.postDelayed(runnable, 1000);
					}
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared delayed trigger for routing; because a single instance is reused, removeCallbacks in
	 * case 1 can cancel it.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.welcome_activity);
		
		initBaiduStatistics();
		
		// Offline devices skip the version check and wait two seconds before routing.
		if(NetworkUtil.isNetworkConnected(this)){
			handler.sendEmptyMessage(10);
		}else{
			handler.postDelayed(runnable, 2000);
		}
		

	}

	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the splash at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Runs on every resume; initAlarm explains why repeated calls do not stack alarms.
		initAlarm();
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Configures the statistics SDK before any session tracking; onResume and onPause then report
	 * sessions through StatService.
	 */
	private void initBaiduStatistics(){
		// 参数：上下文，APPKEY， 渠道名，应用内自己一些相关设置
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		StatService.setAppChannel(this,"QQ", true);
		StatService.setOn(this, 1);
		// 调试百度统计SDK的Log开关，正式发布时设置为false
		StatService.setDebugOn(true);
		// 开启测试升级工具
		StatUpdateAgent.setTestMode();
	}
	
	public void initAlarm(){
		// 借助AlarmManager定时发送服务广播
		Intent serIntent = new Intent(WelcomeActivity.this, AlarmReceiver.class); 
		serIntent.setAction(BroadcastActionConfig.ACTION_SERVICE_LISTENERS);

		// Request code 0 with the same intent yields the same PendingIntent each time, so calling
		// this on every resume replaces the existing alarm rather than adding another.
		PendingIntent sender=PendingIntent.getBroadcast (WelcomeActivity.this,0,serIntent,0);    
        // The first broadcast fires immediately, then every 15 * 1000 = 15000 ms of elapsed time,
        // waking the device if it is asleep.
        long firstime=SystemClock.elapsedRealtime();   
        AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);  
        //15秒一个周期，不停的发送广播   
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,   15*1000, sender);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
