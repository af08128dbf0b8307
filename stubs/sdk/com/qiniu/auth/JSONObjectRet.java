// Stand-in for the old qiniu upload client (not served): the callback of an upload, called on the
// main thread.
package com.qiniu.auth;

import com.qiniu.utils.QiniuException;

import org.json.JSONObject;

public abstract class JSONObjectRet {

	/** The storage's JSON answer, e.g. {"key":..,"hash":..}. */
	public abstract void onSuccess(JSONObject resp);

	public abstract void onFailure(QiniuException ex);

	/** Bytes sent so far of the total. */
	public void onProcess(long current, long total) {
	}

	/** Never called here: uploads are not paused. */
	public void onPause(Object tag) {
	}
}
