/*
 * Holds app-wide session, location and activity state in one object reachable through getInstance,
 * and sets up the libraries the app depends on. onCreate initialises the map SDK, then publishes
 * the instance and context, loads saved login and location data into the public fields, and
 * finally configures the image loader and crash handler. Screens read and write the public fields
 * directly. Activities registered with addActivity can be finished together through exitActivity.
 */
package com.caldarex.goodstudents.application;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.caldarex.goodstudents.config.Const;
import com.caldarex.goodstudents.crash.CrashHandler;
import com.caldarex.goodstudents.user.LoginUser;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GoodStudentsApplication extends FrontiaApplication{
	/**
	 * Assigned in onCreate, so getInstance returns null until the application has been created.
	 */
	static GoodStudentsApplication mApp;
	static Context mContext = null;
	
	/**
	 * Filled by addActivity; exitActivity finishes every entry but leaves them in the list, and
	 * only clearActivity empties it.
	 */
	private  List<Activity> mList = new LinkedList<Activity>();
	public String loginUserPhone = ""; // 登录手机号
	public String loginUserNickname  = "";
	public String loginPassword  = "111111"; // 登录密码
	public String roleId = "2";
	public String sessionKey = ""; // 密钥
	public String userId = ""; //登录用户的userId
	/**
	 * Starts at 1 and is set to 2 by getLoginUserInfo when the saved login data holds a non-null
	 * session key.
	 */
	public int LOGIN_START = 1; //登录状态
	public String curChatFriends = "";//当前聊天好友的ID
	public String curCityID = "527dfbd92e343"; //当前城市id
	public String curCityName= ""; //当前城市名称
	public boolean isUPdateLocation = false; //用户选择城市标识
	public boolean isLocation = true;
	public String  curSelectCityName = "上海";
	public String  currentAddress = "上海";
	boolean m_bKeyRight = true;
	public double MyLatitude = 31.241248; //纬度   
	public double MyLongitude = 121.448993; //经度   


	
	@Override
	public void onCreate() {
		/**
		 * 使用SDK前need初始化SDK
		 * 实现方法：在Application的onCreate中调用
		 */
		SDKInitializer.initialize(this);

		// Both statics must be set before getLoginUserInfo, because it passes mContext to the
		// LoginUser queries.
		mApp = this;
		mContext = getApplicationContext();
		getLoginUserInfo();
		super.onCreate();
		initImageLoader(getApplicationContext());
		CrashHandler crashHandler = CrashHandler.getInstance(); 
		
		//注册crashHandler 
		crashHandler.init(getApplicationContext()); 

        }
	
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	 //定义获取该对象的方法 
	public static GoodStudentsApplication getInstance() { 
		return mApp; 
	} 
	
	/**
	 * 读取保存的用户登录信息
	 */
	public void getLoginUserInfo(){
		Map<String, ?> map = LoginUser.queryUserLoginInfo(mContext);
		if (map.size() > 0) {
			// sessionKey takes whatever the map holds, so it becomes null when the key is missing;
			// the other login fields then keep their defaults.
			sessionKey = (String) map.get("sessionKey");
			if(sessionKey != null){
				roleId = (String) map.get(Const.ROLE_ID);
				userId = (String) map.get("userId");
				LOGIN_START = 2;
				loginUserPhone = (String) map.get("loginNamePhone");
				loginPassword = (String) map.get("LoginPassword");
			}
			
		}
		
		// Only a non-empty saved location replaces the default selected city name and city id.
		Map<String, ?> locationMap = LoginUser.queryMyAllLoation(mContext);
		if(locationMap.size()>0){
			isLocation =  true;
			curSelectCityName = (String) locationMap.get("city");
			curCityID =(String) locationMap.get("cityCode");
			Log.d("ddd", "数是" + curSelectCityName + curCityID);
		}
	}
	
	   /**
	 * 初始化image-loader
	 * @param context
	 */
	public static  void initImageLoader(Context context) {   
		
		// Runs loads at priority NORM_PRIORITY - 2 (5 - 2 = 3), serves the newest request first
		// (LIFO), keeps one cached size per image in memory and names disk-cache files by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
		.threadPriority(Thread.NORM_PRIORITY - 2)  
		.denyCacheImageMultipleSizesInMemory()  
		.discCacheFileNameGenerator(new Md5FileNameGenerator())  
		.tasksProcessingOrder(QueueProcessingType.LIFO)  
		.writeDebugLogs()
		.build();   
		// The global ImageLoader must be initialised once here before any screen loads images.
		ImageLoader.getInstance().init(config);  
		}
	
	
public void addActivity(Activity activity){
		mList.add(activity);
	}
	public void clearActivity(){
		mList.clear();
	}
	
	public void exitActivity(){
		for (Activity activity : mList) {
			try {
				// A failure to finish one activity is swallowed so that the remaining activities
				// are still finished.
				activity.finish();
			} catch (Exception e) {
			}
		}
	}

	

	
    }
