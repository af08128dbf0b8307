// Stand-in for the Baidu search SDK (not served): a geocoder without place names of its own. It
// answers from what it is given, asynchronously on the main looper: the address of a location is
// its coordinates as text "lat,lng" (its city too), and an address text is found only if it contains such
// coordinates (else RESULT_NOT_FOUND).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {

	private static final Pattern COORDINATES =
			Pattern.compile("(?<![\\d.])(-?\\d+(?:\\.\\d+)?)\\s*[,\uFF0C]\\s*(-?\\d+(?:\\.\\d+)?)");

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void geocode(GeoCodeOption option) {
		LatLng location = null;
		// Only mAddress is read: the option's city narrows nothing here, unlike the Baidu SDK,
		// which searches within that city.
		Matcher m = COORDINATES.matcher(option.mAddress == null ? "" : option.mAddress);
		if (m.find()) {
			double lat = Double.parseDouble(m.group(1));
			double lng = Double.parseDouble(m.group(2));
			if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
				location = new LatLng(lat, lng);
			}
		}
		final GeoCodeResult result = new GeoCodeResult(
				location != null ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND, option.mAddress, location);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetGeoCodeResult(result);
				}
			}
		});
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng location = option.mLocation;
		ReverseGeoCodeResult.AddressComponent place = new ReverseGeoCodeResult.AddressComponent();
		if (location != null) {
			// Having no place names, the place is named by its coordinates, city and address alike.
			place.city = String.format(Locale.US, "%.6f,%.6f", location.latitude, location.longitude);
		}
		final ReverseGeoCodeResult result = location == null
				? new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null, null, null)
				: new ReverseGeoCodeResult(ERRORNO.NO_ERROR, place.city, location, place);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** Drops the results not yet delivered. */
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}
}
