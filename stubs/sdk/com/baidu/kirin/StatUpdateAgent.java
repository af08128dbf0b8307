// Stand-in for the Baidu update-statistics SDK (not served): does nothing.
package com.baidu.kirin;

public class StatUpdateAgent {

	public static void setTestMode() {
	}
}
