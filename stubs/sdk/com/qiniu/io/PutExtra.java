// Stand-in for the old qiniu upload client (not served): extra form fields of an upload.
package com.qiniu.io;

import java.util.HashMap;
import java.util.Map;

public class PutExtra {

	/** Sent as form fields (the storage echoes the "x:" ones in its answer). */
	public Map<String, String> params = new HashMap<String, String>();
}
