/*
 * Wraps the Baidu location client and geocoder in a process-wide singleton that finds the device
 * position once and, optionally, the address there. The caller registers a positioningOver
 * callback, then calls startMapLocation. The first fix after getInstance is sent to
 * currentCoordinates and sets a static flag so that later fixes are ignored. If address search is
 * on, a reverse geocode follows; its result stops the location client and goes to
 * myCurrentAddress. destroyMap releases the resources and drops the singleton.
 */
package com.caldarex.goodstudents.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;


public class MapManage {
	/**
	 * Passed as both city and address when the reverse geocode fails.
	 */
	public static final String SEARCH_ERROR = "-1";
	private Context context;
	private MapView mMapView; // 地图对象
	private static MapManage mapManage; // 自定义地图管理类
	/**
	 * Reset to false by every getInstance call, so each caller gets one fresh fix.
	 */
	private static boolean isLocationSuccess = false;
	LocationClient mLocClient;
	private boolean isSearchAddress = true; // 默认总是搜索地址
	private positioningOver mOver=null;
	private GeoCoder mSearch=null;  //用于在地图上定位中经纬度反向转换为实地址 
	
	private MapManage(Context context) {
		this.context = context;
		mMapView = new MapView(context);
		createMap();
	}
	/**
	 * The context from the first call is kept; later contexts are ignored until destroyMap clears
	 * the instance.
	 */
	public static MapManage getInstance(Context context) {
		if (mapManage == null) {
			mapManage = new MapManage(context);
		}
		isLocationSuccess=false;
		return mapManage;
	}
	public void setAgainLocation(boolean isSuccess) {
		MapManage.isLocationSuccess = isSuccess;
	}

	
	public void setSearchAddress(boolean isSearchAddress) {
		this.isSearchAddress = isSearchAddress;
	}
	
	
	/**
	 * 
	 * 初始化搜索
	 */
	private void initSearch(){
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
		       // The location client is stopped as soon as any address result arrives, whether it
		       // succeeded or failed.
		       pauseMap();
			   if (res != null && res.error == SearchResult.ERRORNO.NO_ERROR) {
				      // mOver is used without a null check, so the callback must be registered
				      // before location starts.
				      mOver.myCurrentAddress(res.getAddressDetail().city, res.getAddress());
				   } else {
					  mOver.myCurrentAddress(SEARCH_ERROR,SEARCH_ERROR);
				   }
			}
			@Override
			public void onGetGeoCodeResult(GeoCodeResult res) {
				System.out.println(res);
			}
		});

	}
	
	/**
	 * 创建baidu地图
	 */
	private void createMap() {
			mLocClient = new LocationClient(context);
			// myListener is a field initializer, so it is already built when the constructor body
			// reaches this call.
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			 initSearch();
			 option.setOpenGps(true);
			 option.setCoorType("bd09ll");	// 设置坐标类型
			 // Fixes arrive every 1000 ms until stop, but only the first one after a reset is
			 // acted on.
			 option.setScanSpan(1000);
			 mLocClient.setLocOption(option);
		     mMapView.onResume();
	}
	
	public void setOnMyCurrentCoordinatesListener(positioningOver over){
		this.mOver=over;
	}
	
	public positioningOver getOnMyCurrentCoordinatesListener(){
		return mOver;
	}
	
	public void pauseMap(){
		     mLocClient.stop();
	}
	 
	public void destroyMap(){
		 if (mLocClient != null && mLocClient.isStarted()) {
		        mLocClient.stop();
	     }
		 mMapView.onDestroy();
		 mSearch.destroy();
		 mMapView=null;
		 // With the singleton cleared, the next getInstance builds a new map, client and geocoder.
		 mapManage=null;
	}
	
	public void startMapLocation(){
		 mLocClient.start();
	}
	
	
	/**
	 * 定位SDK监听函数
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	 private class MyLocationListenner implements BDLocationListener {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// When isSearchAddress is false, no reverse geocode is sent, so nothing calls
				// pauseMap and the client keeps running until the caller stops it.
				if (location != null && !isLocationSuccess) {
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					mOver.currentCoordinates(latitude, longitude);
					isLocationSuccess = true;
					if(isSearchAddress){
					    LatLng ptCenter = new LatLng(latitude, longitude);
					    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));  //反地理编码  
					}
				}

			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
	}
	 
	 
	
	/**
	 * Callback that receives the coordinates first and, when address search is on, the city and
	 * address afterwards.
	 */
	public interface positioningOver{
		 /**
		  * 当前经纬度
		  * @param latitude
		  * @param longitude
		  */
		 void  currentCoordinates(double latitude,double longitude);
		 /**
		  * 当前地址
		  * @param city
		  * @param address
		  */
		 void  myCurrentAddress(String city,String address);
	}
	
}
