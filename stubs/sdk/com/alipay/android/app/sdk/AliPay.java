// Stand-in for the Alipay mobile SDK (not served): it never pays. pay() answers at once the way
// the SDK reports a payment the user cancelled, and posts nothing to the given Handler.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	/** Nothing is shown in the activity and nothing is sent to the handler. */
	public AliPay(Activity activity, Handler handler) {
	}

	/** Returns the result string for a cancelled payment: resultStatus 6001, empty result. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消支付};result={}";
	}
}
