// Stand-in for the old qiniu upload client (not served): extra form fields of a resumable upload,
// and a notice when the upload is done (it goes in one piece here).
package com.qiniu.resumableio;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PutExtra {

	public interface INotify {
		void onSuccessUpload(PutExtra extra);
	}

	/** Sent as form fields (the storage echoes the "x:" ones in its answer). */
	public Map<String, String> params = new HashMap<String, String>();
	public INotify notify;
	boolean finished;

	public boolean isFinishAll() {
		return finished;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("params", new JSONObject(params)).put("finished", finished);
	}
}
