/*
 * Reads the platform ANDROID_ID and keeps it in a private SharedPreferences file, "DeviceNumber",
 * under "DEVICE_ID_KEY", through one instance held in static fields. getInstanc must run first to
 * set the context and preferences; getDeviceNumber then writes the ID and queryDeviceNum reads it
 * back.
 */
package com.caldarex.goodstudents.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * <p>文件名:	DeviceManage.java</p>
 * <p>描述:	获取当前手机设备号并存储在首选项中以及将手机设备号获取的方法</p>
 * 
 */
public class DeviceManage {
	
	/**
	 * Set only on the first getInstanc call, so contexts passed on later calls are ignored.
	 */
	private static Context mContext = null;
	private static DeviceManage manage = null;
	private static SharedPreferences sp = null;
	
	public static DeviceManage getInstanc(Context context) {
		if(manage == null) {
			mContext = context;
			manage = new DeviceManage();
		}
		// 获取SharedPreferences对象
		sp = mContext.getSharedPreferences("DeviceNumber", Context.MODE_PRIVATE);
		
		return manage;
	}
	
	/**
	 * <p>方法说明 : 获取设备号并且存储设备号到首选项</p>
	 *
	 */
	public void getDeviceNumber() {  
		
		// 获取设备号
		String android_id = Settings.Secure.getString(mContext.getContentResolver(), 
				Settings.Secure.ANDROID_ID);  
		
		// 存储设备号
		saveDeviceNumber(android_id);
	}
	
	/**
	 * <p>方法说明 : 存储设备号</p>
	 *
	 */
	private void saveDeviceNumber(String devID) {
		// 获取Editor对象
		SharedPreferences.Editor editor = sp.edit();
		// 设置待存储数据
		editor.putString("DEVICE_ID_KEY", devID);
		// 提交
		editor.commit();
	}
	
	/**
	 * <p>方法说明 : 查询设备号的方法</p>
	 *
	 */
	public String queryDeviceNum() {
		// Falls back to an empty default when getDeviceNumber has not stored an ID yet.
		return sp.getString("DEVICE_ID_KEY", "");
	}
	
	
}
