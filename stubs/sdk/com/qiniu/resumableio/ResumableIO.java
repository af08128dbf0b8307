// Stand-in for the old qiniu upload client (not served): a "resumable" upload that goes in one piece,
// through the same form upload as com.qiniu.io.IO; when it is done the PutExtra is marked finished
// and its notify is called before onSuccess. Returns an id for the upload.
package com.qiniu.resumableio;

import android.content.Context;
import android.net.Uri;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;

import java.util.concurrent.atomic.AtomicInteger;

public class ResumableIO {

	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	public static int putFile(Context context, String uptoken, String key, Uri uri, final PutExtra extra,
			JSONObjectRet ret) {
		IO.upload(context, uptoken, key, uri, extra.params, ret, new Runnable() {
			@Override
			public void run() {
				extra.finished = true;
				if (extra.notify != null) {
					extra.notify.onSuccessUpload(extra);
				}
			}
		});
		return NEXT_ID.incrementAndGet();
	}
}
