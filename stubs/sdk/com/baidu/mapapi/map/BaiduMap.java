// Stand-in for the Baidu map SDK (not served): keeps the markers, map status and click listener
// it is given, so that a test can read them (and click the map through the listener).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<MarkerOptions> mOverlays = new ArrayList<MarkerOptions>();
	private OnMapClickListener mClickListener;
	private boolean mMyLocationEnabled;
	private float mZoom;
	private LatLng mTarget;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null) {
			mZoom = update.zoom;
		}
		if (update.target != null) {
			mTarget = update.target;
		}
	}

	public float getZoom() {
		return mZoom;
	}

	public LatLng getTarget() {
		return mTarget;
	}

	/**
	 * Takes only MarkerOptions and returns nothing, whereas Baidu's addOverlay takes any
	 * OverlayOptions and returns the added Overlay.
	 */
	public void addOverlay(MarkerOptions options) {
		mOverlays.add(options);
	}

	public List<MarkerOptions> getOverlays() {
		return mOverlays;
	}

	public void clear() {
		mOverlays.clear();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return mClickListener;
	}
}
