/*
 * Reuses the map screen of MapLocationSearchActivity, but after that setup runs it stops the
 * location client and centres the map on the coordinates passed in as string extras.
 */
package com.caldarex.goodstudents;

import android.os.Bundle;

/**
 * Shows the point given by the extras "longitude" and "latitude" on the map, with its address.
 * The twin of MapLocationSearchActivity, without starting at the device's own location.
 */
public class AddressLocationSearchActivity extends MapLocationSearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不定位到本机,只显示传入的坐标
		mLocClient.stop();
		Bundle bundle = getIntent().getExtras();
		try {
			// A null bundle or a missing extra throws NullPointerException, and text that is not a
			// number throws NumberFormatException; either one lands in the catch below.
			double longitude = Double.valueOf(bundle.getString("longitude"));
			double latitude = Double.valueOf(bundle.getString("latitude"));
			setSearchAddress(latitude, longitude);
		} catch (Exception e) {
			// 没有坐标时地图保持原样
		}
	}
}
