/*
 * Base screen for sliding-menu pages: it sets up a right-hand RightFragment menu with swiping
 * disabled, starts location through MapManage, and handles back and broadcast events. The handler
 * drives location: message 1 starts a fix if the network is up, and message 2, posted by the
 * runnable 7 s after onCreate, substitutes default coordinates if none arrived. A home-key
 * broadcast sets the application's isUPdateLocation flag, which onResume consumes to locate again.
 * The receiver is registered in onCreate and unregistered in onDestroy, and StatService is
 * notified on resume and pause.
 */
package com.caldarex.goodstudents.slidingmenu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.baidu.MapManage;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.slidingmenu.fragment.RightFragment;
import com.caldarex.goodstudents.user.LoginUser;
import com.caldarex.goodstudents.utils.NetworkUtil;

public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;
	protected RightFragment mFrag;
	String SYSTEM_REASON = "reason";
	private MapManage mapManage = null;//地图及定位管理对象
	/**
	 * Message 1 starts location only when connected; message 2 is the fallback and acts only while
	 * MyLatitude is still 0, meaning no fix has been written yet.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//判断网络连接是否正常
				if(NetworkUtil.isNetworkConnected(BaseActivity.this)){
					//开启百度地图定位
					mapManage.startMapLocation();
				}
				break;
			case 2:
				//判断me数据是否为空，定位失败自动按默认位置定位
				if (((GoodStudentsApplication)getApplication()).MyLatitude == 0) {
					((GoodStudentsApplication)getApplication()).MyLatitude = 31.241248;
					((GoodStudentsApplication)getApplication()).MyLongitude = 121.448993;
					//更新数据
					getApplicationContext().sendBroadcast(new Intent(BroadcastActionConfig.UPDATE_DATA));
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Posted with a 7000 ms delay in onCreate and removed in currentCoordinates, so the default
	 * position applies only when no coordinates arrive in that window.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			handler.sendEmptyMessage(2);
		}
	};
	
	/**
	 * The title resource is held until onCreate applies it with setTitle.
	 */
	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//重置重新定位标识
		GoodStudentsApplication.getInstance().isUPdateLocation = false;
		
		//开启消息广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.FINISH_AGAIN_PAGE);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction("permission check error");
		filter.addAction("network error");
		// Registering here pairs with unregisterReceiver in onDestroy; without that pairing the
		// receiver would stay bound to a destroyed activity.
		super.registerReceiver(receiver,filter);
		
		//获取地图及定位管理对象
		mapManage = MapManage.getInstance(this);
		
		setTitle(mTitleRes);
		
		//从右向左滑的菜单
		setBehindContentView(R.layout.right_frame);
		// setBehindContentView must run first because it supplies the menu_frame container this
		// fragment replaces.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		mFrag = new RightFragment();
		t.replace(R.id.menu_frame, mFrag);
		t.commit();
		
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		//用TOUCHMODE_NONE,禁止滑动菜单
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		
		// Address results broadcast LOCATION_UPDATE with the city under "curCityName" and store
		// the detail address; coordinate results cancel the fallback, update the globals only when
		// isLocation is set, and always save the position through LoginUser.
		mapManage.setOnMyCurrentCoordinatesListener(new MapManage.positioningOver() {
			
			@Override
			public void myCurrentAddress(String city,String detailAddress) {
				Intent broadcastCity = new Intent(BroadcastActionConfig.LOCATION_UPDATE);
				broadcastCity.putExtra("curCityName", city);
				sendBroadcast(broadcastCity);
				((GoodStudentsApplication) getApplication()).currentAddress = detailAddress;
				
			}
			
			@Override
			public void currentCoordinates(double latitude, double longitude) {
				//定位成功,取消默认位置任务
				handler.removeCallbacks(runnable);
				if (((GoodStudentsApplication)getApplication()).isLocation) {
					//给全局变量赋值
					((GoodStudentsApplication)getApplication()).MyLatitude = latitude;
					((GoodStudentsApplication)getApplication()).MyLongitude = longitude;
				}
				//实时更新具体经纬度
				LoginUser.saveUserMyCurLocation(latitude, longitude, BaseActivity.this);
			}
		});
		// Locate at once, and schedule the default-position fallback 7 s later in case no fix
		// comes.
		handler.sendEmptyMessage(1);
		handler.postDelayed(runnable, 7000);
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		//手动离开本页面，再回来时，重新定位
		if (GoodStudentsApplication.getInstance().isUPdateLocation) {
			//设置标识为重新定位
			mapManage.setAgainLocation(false);
			//开始定位
			handler.sendEmptyMessage(1);
			//更新完毕后还原标识
			GoodStudentsApplication.getInstance().isUPdateLocation = false;
			
		}
		//百度统计
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
	}
	
	
	/**
	 * Time of the last back press; e.g. a press at 10000 ms with exitTime 0 shows the toast and
	 * records 10000, and a press at 11500 ms (1500 ms later) finishes.
	 */
	private long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if((System.currentTimeMillis()-exitTime) > 2000){  
				    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
				    exitTime = System.currentTimeMillis();   
				} else {
				    finish();
				}
		    // Consumes every back press, including the first one that only shows the prompt.
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		GoodStudentsApplication.getInstance().clearActivity();
		//准备关闭百度定位
		MapManage.getInstance(this).destroyMap();
		// The receiver must be unregistered before super.onDestroy, matching its registration in
		// onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	// 接收广播
    BroadcastReceiver receiver =new BroadcastReceiver() {
		  
		// "permission check error" is received but ignored; "network error" shows a toast; a
		// system-dialog close whose reason is "homekey" marks that location should be refreshed on
		// return.
		public void onReceive(Context context, Intent intent) {
			final String action =intent.getAction();
			if(action.equals(BroadcastActionConfig.FINISH_AGAIN_PAGE)){
				finish();
			}else if(!action.equals("permission check error")){
				if(action.equals("network error")){
					//提示网络出错
					Shared.showToast("网络出错", BaseActivity.this);;
				}else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
					   String reason = intent.getStringExtra(SYSTEM_REASON);
					   // TextUtils.equals tolerates a missing reason extra without throwing.
					   if (TextUtils.equals(reason, "homekey")) {
							GoodStudentsApplication.getInstance().isUPdateLocation = true;
					   }
				}
			}
		}
	};

}
