/*
 * Lets the user pick a place on a map and returns it to the calling screen. Location fixes, map
 * taps and the GPS button all go through setSearchAddress into one reverse-geocode lookup, while
 * the search button forward-geocodes the typed text. Each lookup result writes the address box,
 * stops the location client, and centres a single marker on the found point. Pressing back returns
 * the last address and coordinates with result code 2.
 */
package com.caldarex.goodstudents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.caldarex.goodstudents.shared.Shared;

public class MapLocationSearchActivity extends Activity implements
		View.OnClickListener {

	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private EditText curPosition;
	private ImageView mMapGpsBtn;
	private String curAdd = "";
	/**
	 * Only slots 1 and 2 are used, holding latitude and longitude as strings; both are null until
	 * a first fix, tap or search.
	 */
	private String[] mMapInfo = new String[3];

	// 百度搜索
	private GeoCoder mSearch = null;
	private ImageButton searchButton= null;
	private TextView backButton = null;

	LocationClient mLocClient;// 定位相关
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search_activity);

		mMapView = (MapView) findViewById(R.id.mapsView);
		mBaiduMap = mMapView.getMap();

		// initSearch must run before the location client starts, because the first fix calls
		// mSearch.reverseGeoCode.
		initSearch();

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 设置地图缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
		mBaiduMap.setMapStatus(msu);

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Fixes are requested every 1000 ms, but the first lookup result stops the client, so each
		// start yields about one located address.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		findViews();
	}

	public void findViews() {
		searchButton = (ImageButton) findViewById(R.id.adrSearchIb);
		searchButton.setOnClickListener(this);
		curPosition = (EditText) findViewById(R.id.addressTv);
		mMapGpsBtn = (ImageView) findViewById(R.id.mapGPsBtn);
		mMapGpsBtn.setOnClickListener(this);
		backButton = (TextView) findViewById(R.id.all_title_back);
		backButton.setOnClickListener(this);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves point-of-interest taps unhandled; only plain map taps
				// start a lookup.
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				setSearchAddress(point.latitude, point.longitude);
			}
		});// 地图监听事件

	}

	void setSearchAddress(double latitude, double longitude) {
		// Coordinates are stored before the lookup runs, so they keep the tapped or located point
		// even if the lookup then fails.
		mMapInfo[1] = String.valueOf(latitude);
		mMapInfo[2] = String.valueOf(longitude);
		LatLng ptCenter = new LatLng(latitude, longitude);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				setSearchAddress(location.getLatitude(), location.getLongitude());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
		}
	}

	@Override
	public void onPause() {
		// Location is stopped when the screen leaves the foreground; onResume does not restart it,
		// only the GPS button does.
		if (mLocClient != null) {
			if (mLocClient.isStarted()) {
				mLocClient.stop();
			}
		}
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	public void requestLocClick() {
		// Restarts the client if an earlier result stopped it, then asks for an immediate fix,
		// which again feeds setSearchAddress.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		mLocClient.requestLocation();
		Shared.showToast(getResources().getString(R.string.positioningHint),this );
	}

	/**
	 * 初始化百度地图搜索
	 */
	private void initSearch() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			// 反地理编码
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// The address box is written whenever a result object arrives, even one carrying
				// an error; the marker only moves on NO_ERROR.
				if (result != null) {
					curAdd = result.getAddress();
					curPosition.setText(curAdd);
				}
				// Any result, good or failed, stops further location updates.
				if (mLocClient.isStarted()) {
					mLocClient.stop();
				}
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(MapLocationSearchActivity.this,
							"抱歉，未能找到结果", Toast.LENGTH_LONG).show();
					return;
				}
				// clear removes the previous marker, so only one is ever shown.
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions()
						.position(result.getLocation())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.my_mylocation)));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(result.getLocation()));
			}

			// 地理编码
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null) {
					curAdd = result.getAddress();
					curPosition.setText(curAdd);
				}
				if (mLocClient.isStarted()) {
					mLocClient.stop();
				}
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(MapLocationSearchActivity.this,
							"抱歉，未能找到结果", Toast.LENGTH_LONG).show();
					return;
				}
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions()
						.position(result.getLocation())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.my_mylocation)));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(result.getLocation()));
				// Unlike the reverse lookup, coordinates come from the result here, since the
				// search began from text rather than a point.
				mMapInfo[1] = String.valueOf(result.getLocation().latitude);
				mMapInfo[2] = String.valueOf(result.getLocation().longitude);
			}
		});
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adrSearchIb:
			String keyWord = curPosition.getText().toString();
			GeoCodeOption geoOption = new GeoCodeOption();
			// The city is left empty, so the typed address alone drives the search.
			geoOption.city("");
			geoOption.address(keyWord);
			mSearch.geocode(geoOption);
			break;
		case R.id.mapGPsBtn:
			requestLocClick();
			break;
		case R.id.all_title_back:
			Intent intent = new Intent();
			intent.putExtra("myPosition", curAdd);
			intent.putExtra("myLatitude", mMapInfo[1]);
			intent.putExtra("myLongitude", mMapInfo[2]);
			// The caller receives result code 2; latitude and longitude may be null if no point
			// was ever found.
			setResult(2, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
