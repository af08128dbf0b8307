/*
 * Handles phone-and-password sign-in by funnelling clicks and background results through one
 * Handler whose message codes act as steps. Pressing login posts 7, which checks the agreement box
 * and both fields, then posts 1 (show the loading dialog) and 2 (post the sign-in form with the
 * handler as callback). The reply is read as message 100; on acceptance the session is copied into
 * the application object and saved through LoginUser. A QueryUserInfo thread then fetches the
 * profile and portrait, and always ends by posting 4 (dismiss the dialog) and 3 (open the main
 * screen if needed, then finish). A REGISTER_SUCCESS broadcast also closes the screen.
 */
package com.caldarex.goodstudents;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.device.DeviceManage;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.slidemenu.anim.CustomZoomAnimation;
import com.caldarex.goodstudents.user.LoginUser;
import com.caldarex.goodstudents.utils.GetParamUtil;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面，注册入口在标题栏右上角，点击跳转到注册界面<br>
 * 
 */
public class LoginActivity extends BaseActivity {

	private EditText phoneNumEditText, passwordEditText;
	private Button loginButton;
	private TextView reseTextView, serviceTextView;
	/**
	 * phoneNum and password are filled by message 7 and read later by messages 2 and 100, so they
	 * hold what was typed when login was pressed.
	 */
	private String phoneNum, password, sessionKey, userId, roleId, id, parentId;
	private CheckBox mBox;
	/** 请求各项参数key值 */
	private static final String Login_Phone = "phone";
	private static final String Login_Password = "password";
	private static final String Login_DeviceId = "deviceId";
	private static final String Login_type = "type";
	private static final String Login_Format = "format";
	/** 加载对话框对象 */
	private LoadingDialog mDialog = null;
	/** 个人资料是否完整 */
	private boolean isComplete = false;
	/** 请求参数列表 */
	private Map<String, String> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.login_activity);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 注册界面
		case R.id.all_title_other:
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;

		// 返回
		case R.id.all_title_back:
			finish();
			break;

		// 重置密码
		case R.id.login_activity_reset:
			Intent resetIntent = new Intent();
			resetIntent.setClass(LoginActivity.this,
					ResetPasswordActivity.class);
			startActivity(resetIntent);
			break;

		// 登录按钮
		case R.id.login_activity_loginButton:
			// Validation and the request go through the handler instead of running inline, so each
			// login step runs in the order its messages are queued.
			handler.sendEmptyMessage(7);
			break;
		case R.id.login_activity_service:
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(LoginActivity.this, WebActivity.class);
			serviceIntent.putExtra("url",
					"https://www.service.example/userAgreementForMobile.php");
			serviceIntent.putExtra("titleName",
					"\u597d\u8001\u5e08\u670d\u52a1\u534f\u8bae");
			startActivity(serviceIntent);
			break;
		}
	}

	/**
	 * 找到控件
	 */
	public void findViews() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.REGISTER_SUCCESS);
		// Registered here and unregistered in onDestroy; the receiver finishes this screen once a
		// registration success is broadcast.
		super.registerReceiver(receiver, filter);

		getTopTitle();
		setGoodTeacherTitle(getResources().getString(R.string.login));
		setGoodTeacherOtherContent(getResources().getString(R.string.other));
		Shared.isNetwordConnection(LoginActivity.this);
		reseTextView = (TextView) findViewById(R.id.login_activity_reset);
		mBox = (CheckBox) findViewById(R.id.login_activity_service_check);
		serviceTextView = (TextView) findViewById(R.id.login_activity_service);
		phoneNumEditText = (EditText) findViewById(R.id.login_activity_phoneNum);
		passwordEditText = (EditText) findViewById(R.id.login_activity_Verification);
		loginButton = (Button) findViewById(R.id.login_activity_loginButton);
		loginButton.setOnClickListener(this);
		reseTextView.setOnClickListener(this);
		serviceTextView.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExitMain = false;

		// Back finishes and reports the key as handled; every other key returns false without
		// calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isExitMain = true;
		}
		return isExitMain;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BroadcastActionConfig.REGISTER_SUCCESS)) {
				finish();

			}
		}
	};

	/**
	 * Created on the main thread, so messages posted from QueryUserInfo's worker thread are
	 * handled on the UI thread, where the dialog and views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = null;
			switch (msg.what) {
			case 7:

				// Nothing is read or sent until the service agreement box is ticked; otherwise
				// only a toast is shown.
				if (mBox.isChecked()) {
					phoneNum = phoneNumEditText.getText().toString().trim();
					password = passwordEditText.getText().toString().trim();
					if (isTextEmpty(phoneNum)) {
						showError(phoneNumEditText, getResources().getString(
								R.string.phoneEmpty));
						// break leaves the switch, so an empty field stops the login with no
						// request sent; the phone is checked first, so only the first empty field
						// is flagged.
						break;
					}
					if (isTextEmpty(password)) {
						showError(passwordEditText, getResources().getString(
								R.string.passwordEmpty));
						break;
					}

					boolean isConnection = NetworkUtil
							.isNetworkConnected(getApplicationContext());
					if (isConnection) {
						// 1 is queued before 2, so the loading dialog exists before the request
						// goes out and a later 4 has a dialog to dismiss.
						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(2);
					} else {
						Shared.showToast(
								getResources().getString(R.string.networdError),
								LoginActivity.this);
					}
				} else {
					Shared.showToast(getResources().getString(
							R.string.consentService), LoginActivity.this);
				}

				break;
			case 1:

				mDialog = new LoadingDialog(LoginActivity.this,
						getResources().getString(R.string.loginToast));
				mDialog.ladingShow(1.0f);
				break;
			case 2:
				// 调用服务器登录接口

				map = new HashMap<String, String>();
				map.put(Login_Format, "json");
				map.put(Login_Phone, phoneNum);
				map.put(Login_Password, password);
				map.put(Login_DeviceId,
						DeviceManage.getInstanc(getApplicationContext())
								.queryDeviceNum());
				map.put(Login_type, "android");
				HttpReq.httpPostRequest("https://service.example/gtapi/app/signIn", map, handler,
						LoginActivity.this);
				break;

			case 3:

				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// Looks at the top task; one activity in it means nothing lies beneath this
				// screen, so the main screen is started before finishing, otherwise finishing
				// simply returns to whatever opened login.
				ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(2)
						.get(0);
				if (info.numActivities == 1) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(LoginActivity.this,
							CustomZoomAnimation.class);
					startActivity(intent);
				}
				finish();

				break;

			case 4:
				if (mDialog != null) {
					mDialog.ladingDismess();
				}
				break;
			case 100:
				bundle = msg.getData();
				if (bundle != null) {
					String msgContent = bundle.getString("state");
					// A "success" state only means an answer arrived; the JSON "result" field
					// decides whether the credentials were accepted.
					if (msgContent.equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(
									bundle.getString("req_result"));
							String str;
							str = jsonObject.getString("result");
							// getString turns a JSON boolean false into the text "false", so
							// either form of a refusal matches here.
							if (str.equals("false")) {
								handler.sendEmptyMessage(4);
								Shared.showToast(
										getResources().getString(
												R.string.loginFail),
										LoginActivity.this);
							} else {
								String data = jsonObject.getString("data");
								Log.d("ddd", "登录信息");
								JSONObject dataObject = new JSONObject(data);
								sessionKey = dataObject.getString("sessionKey");
								userId = dataObject.getString("userId");
								isComplete = dataObject
										.getBoolean("isComplete");
								roleId = dataObject.getString("roleId");
								((GoodStudentsApplication) getApplication()).roleId = roleId;
								((GoodStudentsApplication) getApplication()).sessionKey = sessionKey;
								((GoodStudentsApplication) getApplication()).loginUserPhone = phoneNum;
								((GoodStudentsApplication) getApplication()).loginPassword = password;
								((GoodStudentsApplication) getApplication()).userId = userId;
								((GoodStudentsApplication) getApplication()).LOGIN_START = 2;
								String category = dataObject.getString("category");
								JSONObject categoryObject = new JSONObject(
										category);
								id = categoryObject.getString("id");
								parentId = categoryObject.getString("parentId");
								LoginUser.saveUserLoginInfo(phoneNum, password,
										sessionKey, userId, isComplete, roleId,
										id, parentId, LoginActivity.this);
								map = new HashMap<String, String>();
								map.put("userId", userId);
								map.put("sessionKey", sessionKey);
								// The dialog stays up while this thread runs; its finally block
								// posts 4 and 3 to close it and leave the screen.
								new QueryUserInfo(map).start();

							}
						} catch (Exception e) {
							// A missing key or malformed JSON in the reply lands here: the dialog
							// closes, a generic error is shown, and the screen stays open for
							// another try.
							handler.sendEmptyMessage(4);
							Shared.showToast(
									getResources().getString(R.string.reqAbnormal),
									LoginActivity.this);
						}
					} else if (msgContent.equals("error")) {
						handler.sendEmptyMessage(4);
						Shared.showToast(
								getResources().getString(R.string.reqAbnormal),
								LoginActivity.this);
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 获取个人完整信息并保存头像的线程类
	 */
	class QueryUserInfo extends Thread {
		/** 请求参数 */
		Map<String, String> map = null;

		public QueryUserInfo(Map<String, String> map) {
			this.map = map;
		}

		/**
		 * Runs off the main thread because it makes two blocking network reads: the profile JSON,
		 * saved whole through LoginUser, then the portrait image named by its photo field.
		 */
		public void run() {

			try {
				String url = GetParamUtil.parseUrl(
						"https://service.example/gtapi/app/get_user_info", map, "UTF-8");
				String str = HttpReq.doGet(url);
				// A null or empty reply skips straight to the finally block, so login still
				// completes without profile data.
				if (str != null && !str.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						boolean state = jsonObject.getBoolean("result");
						if (state) {
							Log.d("ddd", "个人信息" + str);
							LoginUser.saveUserLoginInfo(str, LoginActivity.this);
							String data = jsonObject.getString("data");
							JSONObject dataObject = new JSONObject(data);
							String photo = dataObject.getString("photo");
							URL myurl = new URL("https://service.example/gtapi/"
									+ photo);
							InputStream is = myurl.openStream();
							Bitmap bmp = BitmapFactory.decodeStream(is);
							if (bmp != null) {
								// 保存照片
								String filePath = SDCardUtil
										.getSDPath("portrait")
										+ "my.png";
								// When getSDPath yields nothing usable the path is just "my.png";
								// returning here skips the save while the finally block still
								// runs.
								if (filePath.equals("")
										|| filePath.equals("my.png")) {
									return;
								}
								// The previous portrait is deleted first so the file at this path
								// is replaced by the new download.
								SDCardUtil.delFile(filePath);// 删除个人头像
								BitmapTools.getInstance().saveBitmapFile(bmp,
										filePath, false);
								Log.d("ddd", "图像保存完成:" + myurl.toString());
								is.close();
							}
						}
					} catch (Exception e) {
						// Parse and download errors are only logged; the login already saved is
						// not undone.
						Log.d("ddd", "出错" + e);
					}
				}
			} catch (UnsupportedEncodingException e) {
			} finally {
				// 无论个人信息或头像是否取到，登录已成功：关闭加载框并进入主界面
				handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(3);
				handler.sendEmptyMessage(6);
			}

		}
	}

}
