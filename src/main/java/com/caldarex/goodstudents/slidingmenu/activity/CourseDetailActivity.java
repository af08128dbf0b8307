/*
 * Course detail screen: reads a SerializableMap from the intent extra "map", shows a SortFragment
 * given that map as "param" in the content area, and a CourseDetailFragment in the right menu.
 * While open it makes itself MapManage's coordinates listener, saving the previous listener and
 * restoring it in onDestroy. It relocates on resume after a home-key press by consuming the shared
 * isUPdateLocation flag, and finishes on the FINISH_AGAIN_PAGE broadcast.
 */
package com.caldarex.goodstudents.slidingmenu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.baidu.MapManage;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.serializable.SerializableMap;
import com.caldarex.goodstudents.slidingmenu.fragment.CourseDetailFragment;
import com.caldarex.goodstudents.slidingmenu.fragment.SortFragment;
import com.caldarex.goodstudents.utils.NetworkUtil;

import java.util.Map;

/**
 * Implementing positioningOver lets the activity register itself as MapManage's listener.
 */
public class CourseDetailActivity extends SlidingFragmentActivity  implements MapManage.positioningOver{
	private SlidingMenu mSlidingMenu;
	private Fragment mSortFragment;
	public Map<String,String> map = null;
	private MapManage mapManage = null;//地图及定位管理对象
	private MapManage.positioningOver lastOver = null;//打开本页前的定位监听,关闭时还原
	
	/**
	 * Only message 1 is handled, starting location when the network is connected; there is no
	 * default-position fallback on this screen.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//判断网络连接是否正常
				if(NetworkUtil.isNetworkConnected(CourseDetailActivity.this)){
					//开启百度地图定位
					mapManage.startMapLocation();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//保存当前页
		GoodStudentsApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frame_content);
		this.initSlidingMenu();
		//获取地图及定位管理对象
		mapManage = MapManage.getInstance(this);
		// The current listener must be read before setting this one, or the saved value would be
		// this activity and onDestroy could not restore the earlier screen's listener.
		lastOver = mapManage.getOnMyCurrentCoordinatesListener();
		mapManage.setOnMyCurrentCoordinatesListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes; other keys return false without going to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finish();
		    return true;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		//手动离开本页面，再回来时，重新定位
		if (GoodStudentsApplication.getInstance().isUPdateLocation) {
			//设置标识为重新定位
			mapManage.setAgainLocation(false);
			//开始定位
			handler.sendEmptyMessage(1);
			//更新完毕后还原标识
			GoodStudentsApplication.getInstance().isUPdateLocation = false;
		}
		super.onResume();
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action =intent.getAction();
			if(action.equals(BroadcastActionConfig.FINISH_AGAIN_PAGE)){
				finish();
			}
		}
	};
	
	public void initSlidingMenu() {
		this.setBehindContentView(R.layout.right_frame);
		
		// Requires extras holding a SerializableMap under "map"; missing extras or a missing entry
		// throw here.
		Bundle bundle = this.getIntent().getExtras();  
		SerializableMap serializableMap = (SerializableMap) bundle.get("map");  
		map = serializableMap.getMap();  
		
		
		//开启消息广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.FINISH_AGAIN_PAGE);
		// Registered inside initSlidingMenu and unregistered in onDestroy, so this method runs
		// once per onCreate.
		super.registerReceiver(receiver,filter);
		
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		mSlidingMenu.setSecondaryMenu(R.layout.right_frame);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		// Margin touch mode lets the menu open only by swiping from the screen edge.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		
		Fragment frag = new CourseDetailFragment();
		t.replace(R.id.menu_frame, frag);
		
		mSortFragment = new SortFragment();
		SerializableMap myMap = new SerializableMap();  
        Bundle mArgs = new Bundle();
		// The same map read from the intent is wrapped again under "param" for the SortFragment.
		myMap.setMap(map);  
		mArgs.putSerializable("param", myMap);  
		mSortFragment.setArguments(mArgs);
		t.replace(R.id.content, mSortFragment);
		t.commit();
		
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		//还原首页的定位监听
		if (lastOver != null) {
			mapManage.setOnMyCurrentCoordinatesListener(lastOver);
		}
		super.onDestroy();
	}

	/**
	 * Address updates are ignored on this screen.
	 */
	@Override
	public void myCurrentAddress(String city, String detailAddress) {
		
	}

	/**
	 * Writes the global coordinates on every fix, without the isLocation check used in
	 * BaseActivity.
	 */
	@Override
	public void currentCoordinates(double latitude, double longitude) {
		//给全局变量赋值
		((GoodStudentsApplication)getApplication()).MyLatitude = latitude;
		((GoodStudentsApplication)getApplication()).MyLongitude = longitude;
	}
	
}
