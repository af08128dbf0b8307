/*
 * Shows a URL passed in the launching intent inside a WebView, with a title bar, a progress dialog
 * and a bridge that page scripts can call. The handler is the single path to the UI: what 1 shows
 * the shared progress dialog, what 2 dismisses it, and posted runnables carry work from
 * script-bridge and download threads back to the main thread. Link clicks are routed by scheme to
 * the dialer, to a course screen, or to a reload in place that reopens the dialog. The chrome
 * client writes progress into the dialog and closes it at 100. Long-pressing an image offers to
 * save it to the public Downloads folder.
 */
package com.caldarex.goodstudents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.shared.Shared;

import java.io.File;

public class WebActivity extends BaseActivity {
	private WebView mWebView;
	private String titleName;
	private Button btnGoBack = null;
	private View btnRefresh = null;
	/**
	 * Prefix that marks a link as a phone number; matching links open the dialer instead of
	 * loading.
	 */
	private final static String contectTeacherUrl = "tel:";

	/**
	 * Created lazily by message 1 and reused for every page load; the chrome client writes
	 * percentages into it.
	 */
	private ProgressDialog mDialog = null;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 同一个对话框：上一页未加载完就跳转时不会留下关不掉的旧对话框
				if (mDialog == null) {
					mDialog = new ProgressDialog(WebActivity.this);
				}
				mDialog.show();
				break;
			case 2:
				mDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");

		// Queued on the main looper, so the dialog opens only after onCreate returns and covers
		// the first load.
		handler.sendEmptyMessage(1);
		titleName = intent.getStringExtra("titleName");
		setContentView(R.layout.common_webview);
		mWebView = (WebView) findViewById(R.id.webview);
		initWebView(mWebView);

		// With a String argument this resolves to the bridge's setTitle(String) overload, so the
		// text goes into the custom title TextView through a posted runnable rather than into the
		// window title.
		this.setTitle(titleName);
		otherButton = (Button) findViewById(R.id.all_title_other);
		btnGoBack = (Button) findViewById(R.id.all_title_back);
		btnGoBack.setVisibility(View.VISIBLE);
		otherButton.setVisibility(View.INVISIBLE);
		btnGoBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A negative step of one less than the history size jumps from the newest entry
				// straight to the first page: with four entries the step is -3. Only when there is
				// no history does the button close the activity.
				int deleteItemCount = 1 - mWebView.copyBackForwardList()
						.getSize();
				if (mWebView.canGoBack()) {
					mWebView.goBackOrForward(deleteItemCount);
				} else {
					finish();
				}
			}
		});

		// Only the page with this fixed title gets zoom controls and a wide, zoomed-out viewport.
		if (titleName.equals("好老师服务协议")) {

			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
		}
		mWebView.setWebChromeClient(new chromeClient());
		mWebView.loadUrl(url);

		mWebView.setWebViewClient(new WebViewClient() {
			// Always returns true, so the WebView never follows a link itself; each branch decides
			// what happens, and null URLs are simply dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					if (url.startsWith(contectTeacherUrl)) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					// 从web视图跳转到课程页面
					else if (url.startsWith("hlaoshi://")) {
						Intent intent = new Intent();
						// The course id is everything after the last '=': a link ending in id=42
						// yields 42, and a link with no '=' yields the whole URL because
						// lastIndexOf returns -1.
						String courseId = url.substring(url.lastIndexOf("=") + 1);
						intent.putExtra("courseId", courseId);
						intent.setClass(WebActivity.this,
								OrganizationCourseDetailActivity.class);
						startActivity(intent);

					} else {
						// Reopens the shared progress dialog before loading in place; the chrome
						// client closes it again at 100 percent.
						handler.sendEmptyMessage(1);
						view.loadUrl(url);
					}
				}
				return true;
			}
		});
		
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final WebView.HitTestResult hitResult = ((WebView) v).getHitTestResult();

				// Only image hits are handled, and for these getExtra holds the image URL. The
				// listener returns true in every case, so other long presses are consumed too.
				if (hitResult.getType() == WebView.HitTestResult.IMAGE_TYPE
						|| hitResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
						|| hitResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					final String url = hitResult.getExtra().toString();
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							WebActivity.this);
					dialog.setTitle("好老师" + getString(R.string.exitTitle));
					dialog.setMessage("是否保存该图片?");
					dialog.setNegativeButton(getString(R.string.cancel), null);
					dialog.setNeutralButton("保存", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {

										File tempFile = new File(url.trim());
										// File.getName keeps whatever follows the last slash, so
										// the saved name is the URL's last path segment, query
										// string included.
										final String fileName = tempFile.getName();

										// Blocks the worker thread until the file is written to
										// the public Downloads folder; any exception lands in the
										// catch below, whose message is shown instead.
										BitmapTools.downloadFile(
												url,
												Environment
														.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
														.getPath() + "/" + fileName, null);
										// 提示在主线程显示，下载线程随即结束
										handler.post(new Runnable() {
											public void run() {
												Shared.showToast(
														"下载完成,保存路径:"
																+ Environment
																		.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
																		.getPath() + "/" + fileName, WebActivity.this);
											}
										});
									} catch (final Exception e) {
										handler.post(new Runnable() {
											public void run() {
												Shared.showToast(
														"下载出错:" + e.getMessage(), WebActivity.this);
											}
										});
									}
								}
							}).start();
						}
					});
					dialog.show();
				}
				return true;
			}
		});


	}

	/**
	 * Turns off saving of passwords and form data, turns on JavaScript, passes the settings to
	 * setCacheMode, and then registers this activity as the script object favorlife.
	 */
	private void initWebView(WebView mWebView) {
		// 设置WebView属性，能够执行Javascript脚本
		WebSettings webSettings = mWebView.getSettings();

		// 把webview的密码保存设置为false
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		setCacheMode(webSettings);
		// 让javascript调用本Activity的Java方法：只在API 17起加入，页面只能调用标了@JavascriptInterface的方法
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(this, "favorlife");
		}
		mWebView.setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Copies the loaded page's title into the title bar through the bridge's setTitle.
				String title = view.getTitle();
				setTitle(title);
				Log.e("Test", "on page Finished...");
			}

		});
	}

	/**
	 * Feeds load progress into the shared dialog as text such as 45%, and sends message 2 to close
	 * it when progress reaches 100.
	 */
	class chromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mDialog.setMessage(String.valueOf(newProgress) + "%");
			if (newProgress == 100) {
				WebActivity.this.handler.sendEmptyMessage(2);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Steps back one page in history and returns true only when it did so; an exception leaves it
	 * returning false.
	 */
	protected boolean onSysBackClick() {
		boolean consumed = false;
		try {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				consumed = true;
			}
		} catch (Exception e) {
		}
		return consumed;
	}

	@JavascriptInterface
	public void showCode(String code) {
	}

	/**
	 * Bridge methods run off the main thread, so the load and the focus request are posted to the
	 * handler.
	 */
	@JavascriptInterface
	public void gotoUrl(String url) {
		final String u = url;
		handler.post(new Runnable() {
			public void run() {
				mWebView.loadUrl(u);
				mWebView.requestFocus();
			}
		});
	}

	@JavascriptInterface
	public void relogin() {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	@JavascriptInterface
	public void setTitle(final String title) {
		handler.post(new Runnable() {
			public void run() {
				TextView tevTitle = (TextView) findViewById(R.id.all_title_Title);
				tevTitle.setText(title);
			}
		});
	}

	@JavascriptInterface
	public void sendSms(String phone, String msg) {
		// Opens the SMS app addressed to phone with msg prefilled; the one-argument form passes an
		// empty phone, so no recipient is set.
		android.net.Uri smsToUri = Uri.parse("smsto:" + phone);
		android.content.Intent mIntent = new android.content.Intent(
				android.content.Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", msg);
		startActivity(mIntent);
	}

	@JavascriptInterface
	public void sendSms(String msg) {
		sendSms("", msg);
	}

	@Override
	public void onClick(View v) {

	}

	@JavascriptInterface
	public void showMap(String merchant) {
	}

	@JavascriptInterface
	public void showShopOwner(String longitude, String latitude,
			String shopName, String contacts, String tel) {
	}

	@JavascriptInterface
	public void showInfo(String info) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A fresh back press closes the activity outright instead of stepping through page
		// history; repeats of a held key and all other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Test", "WebViewActivity is Running...");
	}
	

	public void setCacheMode(WebSettings setting) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
