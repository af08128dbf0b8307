// Stand-in for the Baidu location SDK (not served): receives positions on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	/** Never called here: this client finds no points of interest. */
	void onReceivePoi(BDLocation poiLocation);
}
