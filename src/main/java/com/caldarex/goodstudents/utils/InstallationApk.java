package com.caldarex.goodstudents.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.sdcard.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version's APK with a progress dialog, then hands it to the installer.
 */
public class InstallationApk {
	private final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressBar progressBar;
	private TextView updateText;
	private Dialog dialog;

	private InstallationApk(Context context) {
		mContext = context;
	}

	public static InstallationApk getInstance(Context context) {
		return new InstallationApk(context);
	}

	public void updataVersion(final String apkUrl, String versionName) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.updateprogress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		((TextView) view.findViewById(R.id.updata_down)).setText("版本更新 " + versionName);
		updateText = (TextView) view.findViewById(R.id.updata_jindu);
		dialog = new AlertDialog.Builder(mContext).setView(view).setCancelable(false).create();
		dialog.show();
		final File apk = new File(SDCardUtil.getSDPath("download") + "goodstudents.apk");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int done = 0;
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						done += n;
						showProgress(length > 0 ? done * 100 / length : 0);
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							updateText.setText("下载失败");
						}
					});
				}
			}
		}.start();
	}

	private void showProgress(final int percent) {
		handler.post(new Runnable() {
			public void run() {
				progressBar.setProgress(percent);
				updateText.setText(percent + "%");
			}
		});
	}
}
