// Stand-in for the Baidu map SDK (not served): names the drawable resource of a marker icon.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int mResourceId;

	/**
	 * Holds a resource id, not the Bitmap that Baidu's descriptor holds.
	 */
	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
