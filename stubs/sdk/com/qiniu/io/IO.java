// Stand-in for the old qiniu upload client (not served): it really uploads, as an HTTP
// multipart/form-data POST of the fields token, key, the params and file to http://storage.example/
// on a background thread; the JSON answer goes to onSuccess, an HTTP error to onFailure, and
// progress to onProcess, all on the main looper.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Both this putFile and ResumableIO pass to upload, which starts one thread per call and reports
 * back through a Handler on the main looper. post reads the whole file into memory, sends a
 * fixed-length multipart body, and reports progress after each 64 KiB write. A status outside 2xx
 * becomes a QiniuException with that status as its code, and any other failure becomes code -1.
 */
public class IO {

	public static final String UP_HOST = "http://storage.example/";

	public static void putFile(Context context, String uptoken, String key, Uri uri, PutExtra extra,
			JSONObjectRet ret) {
		upload(context, uptoken, key, uri, extra == null ? null : extra.params, ret, null);
	}

	/** Shared with ResumableIO: uploads, then runs onDone (if any) and ret's callbacks on the main looper. */
	public static void upload(final Context context, final String uptoken, final String key, final Uri uri,
			final Map<String, String> params, final JSONObjectRet ret, final Runnable onDone) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("qiniu-upload") {
			@Override
			public void run() {
				try {
					final JSONObject resp = post(context, uptoken, key, uri, params, ret, main);
					main.post(new Runnable() {
						@Override
						public void run() {
							if (onDone != null) {
								onDone.run();
							}
							ret.onSuccess(resp);
						}
					});
				} catch (final QiniuException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							ret.onFailure(e);
						}
					});
				}
			}
		}.start();
	}

	private static JSONObject post(Context context, String uptoken, String key, Uri uri,
			Map<String, String> params, final JSONObjectRet ret, Handler main) throws QiniuException {
		HttpURLConnection conn = null;
		try {
			byte[] file = readAll(context.getContentResolver().openInputStream(uri));
			String boundary = "----qiniu" + System.nanoTime();
			Map<String, String> fields = new LinkedHashMap<String, String>();
			fields.put("token", uptoken);
			fields.put("key", key);
			if (params != null) {
				fields.putAll(params);
			}
			StringBuilder head = new StringBuilder();
			for (Map.Entry<String, String> f : fields.entrySet()) {
				head.append("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(f.getKey()).append("\"\r\n\r\n")
						.append(f.getValue()).append("\r\n");
			}
			String fileName = key != null ? key.substring(key.lastIndexOf('/') + 1) : "file";
			head.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"\r\n")
					.append("Content-Type: application/octet-stream\r\n\r\n");
			byte[] start = head.toString().getBytes(StandardCharsets.UTF_8);
			byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

			conn = (HttpURLConnection) new URL(UP_HOST).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode((long) start.length + file.length + end.length);
			OutputStream out = conn.getOutputStream();
			out.write(start);
			final long total = file.length;
			for (int off = 0; off < file.length; ) {
				int n = Math.min(64 * 1024, file.length - off);
				out.write(file, off, n);
				off += n;
				final long sent = off;
				main.post(new Runnable() {
					@Override
					public void run() {
						ret.onProcess(sent, total);
					}
				});
			}
			out.write(end);
			out.close();

			int status = conn.getResponseCode();
			InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			String text = body == null ? "" : new String(readAll(body), StandardCharsets.UTF_8);
			if (status / 100 != 2) {
				throw new QiniuException(status, ("HTTP " + status + " " + text).trim(), null);
			}
			return new JSONObject(text);
		} catch (IOException | org.json.JSONException | RuntimeException e) {
			throw new QiniuException(-1, String.valueOf(e), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1; ) {
				buf.write(b, 0, n);
			}
			return buf.toByteArray();
		} finally {
			in.close();
		}
	}
}
