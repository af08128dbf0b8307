// Stand-in for the Baidu map SDK (not served): there is no key or engine to set up, so
// initialization does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
