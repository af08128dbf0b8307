/*
 * Static helpers shared by the screens: a running-service check, one reused Toast, a network check
 * that reports failure through that Toast, saving and reading city and nearby/teacher list strings
 * in private SharedPreferences, a great-circle distance, and a jump to the login screen. Each save
 * method and its query method must use the same preference file name and keys, and a query returns
 * "" when nothing was saved. mToast is the state shared between calls; each showToast after the
 * first reuses it.
 */
package com.caldarex.goodstudents.shared;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.caldarex.goodstudents.LoginActivity;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.utils.NetworkUtil;

import java.util.List;
import java.util.Map;

public class Shared {
	public static Map<String,String> map = null;
	//应用进入点
	public static final String URL_HLAO_SHI = "hlaoshi://";
	/**
	 * Kept across calls so repeated messages replace the visible text instead of queuing one Toast
	 * each; it is built with the Context of the first caller.
	 */
	private static Toast mToast = null;
	
	/**
	 * 判断intenService是否正常运行
	 * @return
	 */
	public static boolean isWorked(String hlaoshiServer,Context mContext){
		ActivityManager myManager=(ActivityManager)mContext.getSystemService
				(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are returned, so a service beyond that count is
		// reported as not running.
		List<ActivityManager.RunningServiceInfo> runningService = 
				myManager.getRunningServices(30);  
				for(int i = 0 ; i<runningService.size();i++){         
					// Matches the fully qualified class name exactly, so the caller must pass the
					// complete package path.
					if(runningService.get(i).service.getClassName().toString().equals(hlaoshiServer))
					{                
						return true;    
					}    
				}    
				return false;
	} 
	
	/**
	 * 提示信息
	 * @param con内容字符串
	 * @param context 应用上下文
	 */
	public static void showToast(String con,Context context){
		//快速点击按钮时，提示信息不间断显示处理
		try{
			if (mToast == null) {
				mToast = Toast.makeText(context, con, Toast.LENGTH_SHORT);
			} else  {
				// Later calls only swap the text and keep the first Context; any exception from
				// creating or showing the Toast is caught and dropped.
				mToast.setText(con);
			}
			mToast.show();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 判断网络是否连接
	 * @param context 应用的上下文
	 */
	public static void isNetwordConnection(Context context){
		//判断网络连接是否正常
		if(!NetworkUtil.isNetworkConnected(context)){
			//展示网络连接异常信息
			showToast(context.getResources().getString(R.string.networdError),context);
		}
	}
	
	/**
	 * 保存城市列表到本地xml
	 * @param value  城市列表
	 * @param context 应用上下文
	 */
	public static void saveCityList(Context context,String value){
		// Writes file "CityList", key "cityList", which queryCityList reads back; commit writes
		// synchronously before returning.
		SharedPreferences sP  =  context.getSharedPreferences("CityList",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sP.edit();
		editor.putString("cityList", value);
		editor.commit();
	}
	
	
	/**
	 * 保存附近老师信息到本地xml
	 * @param nearbyList  附近列表
	 * @param teacherList  老师列表
	 * @param context 应用上下文
	 */
	public static void saveNearbyTeacherList(Context context,String nearbyList,String teacherList){
		SharedPreferences sP  =  context.getSharedPreferences("NearbyList",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sP.edit();
		// A null or empty value skips its put, so an earlier saved list under that key is kept
		// rather than cleared.
		if (nearbyList != null && !nearbyList.equals("")) {
			editor.putString("nearbyList", nearbyList);
		}
		if (teacherList != null && !teacherList.equals("")) {
			editor.putString("teacherList", teacherList);
		}
		editor.commit();
	}
	
	/**
	 * 查询本地城市列表
	 * @param context 应用上下文
	 */
	public static String queryCityList(Context context){
		SharedPreferences sp = context.getSharedPreferences("CityList", Context.MODE_PRIVATE); 
		return sp.getString("cityList", "");
	}
	
	/**
	 * 查询本地老师列表
	 * @param context 应用上下文
	 */
	public static String queryNearbyTeacherList(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("NearbyList", Context.MODE_PRIVATE); 
		// Key should be "nearbyList" or "teacherList" as written by saveNearbyTeacherList; an
		// unknown or unsaved key yields "".
		return sp.getString(key, "");
	}
	
	/**
     * 计算两点间距离
     * @param lat_a 纬度A
     * @param lng_a 经度A
     * @param lat_b 纬度B
     * @param lng_b 经度B
     * @return  距离(m)
     */
    public static double getDistance(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        // Haversine central angle in radians from the latitude difference a and longitude
        // difference b; e.g. two equator points 1 degree of longitude apart give a=0, b≈0.0174533,
        // s≈0.0174533, times 6378137 gives about 111319.49 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)
                * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        // Rounds the metre value to four decimal places.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }
    
    /**
     * 转换到登录界面
     * @param context
     */
    public static void startLogin(Context context){
    	Intent intent = new Intent();
    	intent.setClass(context, LoginActivity.class);
    	context.startActivity(intent);
	}
	
    /**
	 * 比较字符串是否含有标识
	 * @param biaoShi标识
	 * @param con字符串
	 * @return标识最后出现的坐标值
	 */
	public static int countStringLength(String biaoShi, String con) {
		// Returns the index of the last occurrence of biaoShi in con, or -1 if absent; e.g. ("." ,
		// "a.b.c") gives 3, and a null con throws.
		return con.lastIndexOf(biaoShi);
	
	}
    
}
