package com.caldarex.goodstudents.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP requests to the app's server. The Handler forms run in the background and reply with what=100
 * and a Bundle: state "success" or "error", req_result (the body), req_url (the url as passed) and,
 * on error, error_msg.
 */
public class HttpReq {
	private static final int TIMEOUT = 15000;

	public static void httpGetRequest(final String url, final Map<String, String> map,
			final Handler handler, Context context) {
		request(url, map, handler, false);
	}

	public static void httpPostRequest(final String url, final Map<String, String> map,
			final Handler handler, Context context) {
		request(url, map, handler, true);
	}

	private static void request(final String url, final Map<String, String> map,
			final Handler handler, final boolean isPost) {
		new Thread() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("req_url", url);
				try {
					String result = isPost ? execute(url, map)
							: execute(GetParamUtil.parseUrl(url, map, "UTF-8"), null);
					bundle.putString("state", "success");
					bundle.putString("req_result", result);
				} catch (Exception e) {
					Log.w("HttpReq", url, e);
					bundle.putString("state", "error");
					bundle.putString("req_result", "");
					bundle.putString("error_msg", String.valueOf(e.getMessage()));
				}
				Message msg = handler.obtainMessage(100);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** GET of a full url; "" when the request fails. */
	public static String doGet(String url) {
		try {
			return execute(url, null);
		} catch (Exception e) {
			Log.w("HttpReq", url, e);
			return "";
		}
	}

	/** POST of the map to url; "" when the request fails. */
	public static String post(String url, Map<String, String> map) {
		try {
			return execute(url, map);
		} catch (Exception e) {
			Log.w("HttpReq", url, e);
			return "";
		}
	}

	/**
	 * GET when params is null, else POST: url-encoded, or multipart when a value names an existing
	 * local file, which is then sent as that file.
	 */
	private static String execute(String url, Map<String, String> params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (params != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			boolean hasFile = false;
			for (String value : params.values()) {
				hasFile |= isFile(value);
			}
			if (hasFile) {
				writeMultipart(conn, params);
			} else {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"))
							.append('&');
				}
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes("UTF-8"));
				out.close();
			}
		}
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String body = in == null ? "" : read(in);
		conn.disconnect();
		if (code >= 400) {
			throw new Exception("HTTP " + code);
		}
		return body;
	}

	private static boolean isFile(String value) {
		return value != null && value.startsWith("/") && new File(value).isFile();
	}

	private static void writeMultipart(HttpURLConnection conn, Map<String, String> params) throws Exception {
		String boundary = "----goodstudents" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> e : params.entrySet()) {
			String value = e.getValue() == null ? "" : e.getValue();
			out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			if (isFile(value)) {
				File file = new File(value);
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				FileInputStream fin = new FileInputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = fin.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				fin.close();
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + value)
						.getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
