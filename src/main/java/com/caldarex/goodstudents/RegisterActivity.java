/*
 * Drives phone-number registration in two steps tracked by curPosition: first the entered number
 * is sent to request an SMS code and a 60-second resend countdown starts, then the typed code is
 * sent for checking while the same edit box is reused for a password. The final Next tap fills
 * Shared.map and posts message 1, which opens UserPerfectInfolActivity and finishes this screen.
 * All work runs through one Handler on the UI thread: codes 100 and 101 read request results from
 * a message bundle, while 1 and 2 are posted from this class. A broadcast receiver, registered in
 * findViews through initData and unregistered in onDestroy, fills the code box from SMS
 * broadcasts.
 */
package com.caldarex.goodstudents;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.config.Const;
import com.caldarex.goodstudents.device.DeviceManage;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {
	private TextView serviceTextView, nextTextView = null;; // 服务协议和下一步的文本
	private View progressView = null; // 进度条
	private CheckBox mBox; // 复选框
	private Button passwordButton = null; // 密码按钮
	private EditText mPhoneEditText, verificationEditText; // 编辑框
	// 手机号码,验证码,设置密码后的密码
	private static final String PHONE = "phone", PASSWORD = "password",
			PHONECODE = "phoneCode", DEVICEID = "deviceId", FORMAT = "format",
			TYPE = "type";
	private String phoneNumber = "";
	/**
	 * verificationCode is set when the code is checked and sent again with the password on the
	 * final submit.
	 */
	private String verificationCode, passwordCode = "";
	private LinearLayout verificationLayout; // 验证码布局
	private RelativeLayout nextButton; // 下一步按钮
	private Button InTimeSnedVerificationButton; // 实时获取验证图标按钮
	private TextView timingTextView; // 重新获取验证码倒计时提示文本
	/**
	 * Starts at 1, so the first Next requests a code; sendVerification sets it to 2, and no code
	 * here sets it back to 1.
	 */
	private int curPosition = 1; // 获取验证码和注册账号 2种提交方式
	/**
	 * Seconds left before the resend button is enabled again; set to 60 on each request and
	 * counted down by runnable.
	 */
	private int resendTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.register_activity);
		findViews(); // 寻找控件
	}

	public void findViews() {
		getTopTitle();
		// initData registers the SMS receiver here, so the unregister in onDestroy relies on
		// findViews having run.
		initData();
		mBox = (CheckBox) findViewById(R.id.login_activity_service_check);
		serviceTextView = (TextView) findViewById(R.id.login_activity_service);
		setGoodTeacherOtherContent(getResources().getString(R.string.login));
		setGoodTeacherTitle(getResources().getString(R.string.other));
		serviceTextView.setOnClickListener(this);
		passwordButton = (Button) findViewById(R.id.register_activity_password); // 密码按钮
		nextTextView = (TextView) findViewById(R.id.register_activity_NextButton); // 下一步的文本
		timingTextView = (TextView) findViewById(R.id.register_activity_in_time_sned_Verification_text); // 倒计时
		mPhoneEditText = (EditText) findViewById(R.id.register_activity_phoneNum); // 手机号码的编辑框
		verificationEditText = (EditText) findViewById(R.id.register_activity_Verification); // 验证码编辑框
		nextButton = (RelativeLayout) findViewById(R.id.register_activity_layout_next); // 下一步完成按钮
		InTimeSnedVerificationButton = (Button) findViewById(R.id.register_activity_in_time_sned_Verification_button); // 实时发送验证码按钮
		verificationLayout = (LinearLayout) findViewById(R.id.register_activity_layout_verisication); // 验证码布局
		progressView = findViewById(R.id.register_activity_rotate); // 进度条
		nextButton.setOnClickListener(this);
		InTimeSnedVerificationButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			backFinish();
			break;
		case R.id.all_title_other:
			backFinish();// 点击后返回
			break;
		case R.id.login_activity_service: // 服务协议
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, WebActivity.class);
			intent.putExtra("url", "https://www.school.example/userAgreementForMobile.php");
			intent.putExtra("titleName", "好老师服务协议");
			startActivity(intent);
			break;
		case R.id.register_activity_in_time_sned_Verification_button: // 实时获取验证按钮
			// The button stays disabled until runnable counts down to zero.
			InTimeSnedVerificationButton.setEnabled(false);
			sendVerification();
			break;
		case R.id.register_activity_layout_next: // 下一步
			if (!mBox.isChecked()) {// 判断是否同意条款
				Shared.showToast(getResources()
						.getString(R.string.consentService),
						RegisterActivity.this);
				return;
			}
			// A new map is made on each Next tap, so values from earlier requests do not carry
			// over; the resend button path reuses the map already in Shared.map.
			Shared.map = new HashMap<String, String>();
			if (curPosition == 1) {
				sendVerification();
			} else if (curPosition == 2) { // 点击下一步
				// Within step 2 the hint marks the sub-step: it changes to the password hint only
				// after a code is accepted, so the same box takes first the code and then the
				// password.
				if (verificationEditText.getHint().toString()
						.equals(getResources().getString(R.string.hint_password))) {
					passwordCode = verificationEditText.getText().toString()
							.trim();
					if (isTextEmpty(passwordCode)) {
						showError(
								verificationEditText,
								getResources().getString(
										R.string.hint_password));
						return;
					}
					nextTextView.setEnabled(false);
					Shared.map.put(FORMAT, "json");
					Shared.map.put(PHONE, phoneNumber);
					Shared.map.put(DEVICEID, DeviceManage
							.getInstanc(RegisterActivity.this).queryDeviceNum());
					Shared.map.put(TYPE, "android");
					Shared.map.put(PHONECODE, verificationCode);
					Shared.map.put(PASSWORD, passwordCode);
					// The role id is fixed at "2" for every account made on this screen.
					Shared.map.put(Const.ROLE_ID, "2");
					// Message 1 only opens the next screen and finishes this one; no request is
					// sent from this class with the filled map.
					handler.sendEmptyMessage(1);
				} else {
					verificationCode = verificationEditText.getText()
							.toString().trim();
					if (isTextEmpty(verificationCode)) {
						showError(
								verificationEditText,
								getResources().getString(
										R.string.toast_Verification));
						return;
					}
					// Stopping the countdown keeps runnable from writing to the timer text and
					// re-enabling the resend button, both hidden below.
					handler.removeCallbacks(runnable);
					verificationEditText.getText().clear();
					// Message 2 is handled after this click returns and reads verificationCode and
					// phoneNumber, which are set before the box is cleared for the password.
					handler.sendEmptyMessage(2); // 发送到服务器验证
					verificationEditText.setHint(getResources().getString(
							R.string.hint_password));
					verificationEditText.setInputType(0x81);
					nextTextView.setText(getResources().getString(
							R.string.complete));
					timingTextView.setVisibility(View.GONE);
					InTimeSnedVerificationButton.setVisibility(View.GONE);
					passwordButton.setBackgroundResource(R.drawable.icon_password);
				}
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void sendVerification() {
		// Kept in a field so the code check and the final submit use the same number.
		phoneNumber = mPhoneEditText.getText().toString().trim();
		if (isTextEmpty(phoneNumber)) {
			showError(mPhoneEditText,
					getResources().getString(R.string.phoneNum_hint));
			return;
		} else {
			// 重新获取
			handler.removeCallbacks(runnable);
			// removeCallbacks above drops any pending tick first, so a repeat request never runs
			// two countdowns at once; the hint reset puts the box back to code entry.
			verificationEditText.setHint(getResources().getString(
					R.string.Verification_hint));
			Shared.map.put(FORMAT, "json");
			Shared.map.put(PHONE, phoneNumber);
			// handler is passed to the request; case 100 reads a bundle holding "state" and
			// "req_result".
			HttpReq.httpGetRequest("https://school.example/gtapi/app/get_create_phone_code",
					Shared.map, handler, RegisterActivity.this);
			verificationLayout.setVisibility(View.VISIBLE);
			timingTextView.setVisibility(View.VISIBLE);
			// The first tick runs one second later and decrements before showing, so the label
			// reads 59 first and the button is enabled after 60 ticks.
			resendTime = 60;
			handler.postDelayed(runnable, 1000);
			nextTextView.setText(getResources().getString(R.string.NextButton)); // 修改下一步按钮内容
			curPosition = 2;
		}
	}

	/**
	 * 返回按钮监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backFinish; other keys return false without reaching super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFinish();
			return true;
		}
		return false;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String msgContent = bundle.getString("state");
					// Only "success" and "error" states are handled; any other state shows
					// nothing.
					if (msgContent.equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(
									bundle.getString("req_result"));
							// Only the exact text "false" counts as failure; any other value of
							// result is taken as success.
							boolean res = jsonObject.getString("result").equals("false") ? false
									: true;
							if (!res) {
								JSONObject jsonObject1 = new JSONObject(
										jsonObject.getString("data"));
								// Error code 1009 gets its own toast and breaks out early; all
								// other failures share the generic error toast.
								if (jsonObject1.getString("error_code")
										.equals("1009")) {
									Shared.showToast(
											getResources()
													.getString(
															R.string.createAccountPhoneError1009),
											RegisterActivity.this);
									break;
								}
								Shared.showToast(
										getResources().getString(
												R.string.getVerificationError),
										RegisterActivity.this);
							} else { // 验证码获取成功
								Shared.showToast(
										getResources().getString(
												R.string.getVerificationSuccess),
										RegisterActivity.this);
							}
						} catch (Exception e) {
						}
					} else if (msgContent.equals("error")) {
						Shared.showToast(
								getResources().getString(R.string.reqAbnormal),
								RegisterActivity.this);
					}
				}
				break;
			case 101:
				Bundle bundle1 = msg.getData();
				if (bundle1 != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(
								bundle1.getString("req_result"));
						bundle1.getString("type");
						// Here result is read as a JSON boolean, unlike the string comparison in
						// case 100.
						boolean res = jsonObject.getBoolean("result");
						if (res) {
							JSONObject jsonObject1 = new JSONObject(
									jsonObject.getString("data"));
							boolean status = jsonObject1
									.getBoolean("status");
							// A false status shows a dialog that cannot be cancelled, and its only
							// button finishes this activity.
							if (!status) {
								new AlertDialog.Builder(RegisterActivity.this)
										.setTitle(
												RegisterActivity.this
														.getString(R.string.exitTitle))
										.setCancelable(false)
										.setMessage(
												RegisterActivity.this
														.getString(R.string.verificationError))
										.setNegativeButton(
												RegisterActivity.this
														.getString(R.string.determine),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														RegisterActivity.this
																.finish();
													}
												}).show();
								break;
							}
						} else {
							Shared.showToast(
									RegisterActivity.this
											.getString(R.string.reqAbnormal),
									RegisterActivity.this);
						}
					} catch (JSONException e) {
					}
				}
				break;
			case 1:
				// 进入完成基本信息框
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this,
						UserPerfectInfolActivity.class);
				startActivity(intent);
				finish();
				nextPageAnim();
				break;
			case 2:
				// 检验手机验证码
				if (NetworkUtil.isNetworkConnected(RegisterActivity.this)) {
					// The check is sent only when a network is connected; otherwise nothing is
					// sent, yet the screen has already switched to the password step.
					Map<String, String> map = new HashMap<String, String>();
					map.put("phone", phoneNumber);
					map.put("code", verificationCode);
					// The "verify_phone_code" tag goes with the request; case 101 reads its
					// req_result.
					GetAsyncReq getAsyncReq = new GetAsyncReq(handler, map,
							"https://school.example/gtapi/app/verify_phone_code",
							"verify_phone_code", "GET");
					getAsyncReq.execute("");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Decrementing before display makes the label run from 59 down to 0.
			resendTime--;
			timingTextView.setText(resendTime + "秒");
			if (resendTime == 0) {
				// At zero no new post is made, so the countdown stops; removeCallbacks also drops
				// any other pending copy.
				handler.removeCallbacks(runnable);
				InTimeSnedVerificationButton.setEnabled(true); // 重新点击
			} else {
				handler.postDelayed(runnable, 1000);
			}
		}
	};

	private void initData() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.SMS_RECEIVE);
		super.registerReceiver(receiver, filter);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the SMS_RECEIVE action is handled, since that is the single action in the
			// filter.
			if (intent.getAction().equals(BroadcastActionConfig.SMS_RECEIVE)) {
				String smsCode = intent.getExtras().getString("code");
				if (smsCode != null && !smsCode.equals("")) {
					// The code is the text between the full-width colon and the first 【; for
					// example "验证码：4821【Z" gives "4821".
					String arr[] = smsCode.split("：");
					smsCode = arr[1].split("【")[0];
					verificationEditText.setText(smsCode);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initData, so the receiver no longer writes to the views
		// of a destroyed screen.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
