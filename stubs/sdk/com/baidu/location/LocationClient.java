// Stand-in for the Baidu location SDK (not served): reports the device's last known location from
// Android's LocationManager (newest of gps, network, passive) on the main looper, once per start()
// or requestLocation() while started; nothing when there is none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			Location last = mStarted ? lastKnownLocation() : null;
			if (last == null) {
				return;
			}
			BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	/**
	 * Kept but never read: coorType converts nothing and scanSpan repeats nothing, whereas the
	 * Baidu SDK converts to the asked coordinate type and, for a span of 1000 ms or more, locates
	 * again every span.
	 */
	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
		report();
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (mStarted) {
			report();
		}
	}

	private void report() {
		mHandler.removeCallbacks(mReport);
		mHandler.post(mReport);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : PROVIDERS) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// provider not allowed or not present
			}
		}
		return newest;
	}
}
