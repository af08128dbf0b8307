/*
 * Resets a forgotten password in three steps through one text field and one button: the phone
 * number is sent to request an SMS code, the entered code is kept locally, and then the new
 * password is sent together with the phone, the code and the device number. progressType records
 * the current step, and onClick branches on it. onClick does no networking itself; it posts
 * numbered messages to the handler, which sends the requests, shows or hides the loading dialog,
 * and routes each network result back by its request URL. After a successful reset, the returned
 * session is stored in the application object and in LoginUser. A QueryUserInfo thread then
 * fetches the profile and avatar, and it always ends by posting messages 2 and 4, which close the
 * dialog and open the home screen.
 */
package com.caldarex.goodstudents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
 * 重置密码 界面
 * 通过输入手机号、获取验证码的方式 重置密码
 */
public class ResetPasswordActivity extends BaseActivity
{
	private static final String RESET_TYPE_PHONE = "1";   //获取手机验证码
	private static final String RESET_TYPE_VERIFICATION = "2";   //提交验证码请求
	private static final String RESET_TYPE_RESET = "3";   //重置密码请求
	
	/**
	 * This moves from "1" to "2" only after the server accepts the code request. It moves from "2"
	 * to "3" locally, with no request, so the SMS code is first checked by the server inside the
	 * reset request.
	 */
	private String progressType = RESET_TYPE_PHONE;   //标识处理类型  1为正常获取验证码， 2为提交验证码，3为重置密码
	private TextView phoneTextView;
	private EditText phoneEditText;
	private RelativeLayout submitLayout;
	private TextView submitTextView;
	private Button icon1;
	private Button icon2;
	/**
	 * This is set true when the phone is submitted and set false by any response to the code
	 * request. Resend therefore works only while that first request is still pending.
	 */
	private boolean isAgain = false;    //是否允许重发验证码
	private String reqURL;   //根据条件，发不同的请求url
	private String userPhone;
	private String phoneCode;
	private String newPassword;
	private String sessionKey;   //用户的 身份标识
	private String userId;		//用户的Id 
	private String id;
	private String parentId;
	private boolean isComplete;  //判断要不要 进行个人信息 编辑
	private String roleId;       //用户的 角色标识
	private LoadingDialog mDialog = null;
	/**
	 * Request parameters shared by every step. The "phone" entry put in step one is still present
	 * when the reset request is built. After a successful reset this is replaced by a new map for
	 * the profile query.
	 */
	private Map<String, String> map = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.reset_password_activity);
		findViewws();          //加载控件
	}
	@Override
	protected void onResume() 
	{
		// This only warns. onClick repeats the same check before any step runs.
		if (!NetworkUtil.isNetworkConnected(this)) 
		{
			Shared.showToast(getString(R.string.networdError), this);
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v)
	{
		if (!NetworkUtil.isNetworkConnected(this)) 
		{
			Shared.showToast(getString(R.string.networdError), this);
		} 
		else 
		{
			switch (v.getId()) 
			{
				// The same button drives all three steps; which step runs depends on progressType.
				case R.id.reset_activity_layout_next:   //下一步
					//8.1,如果是获取手机验证码
					if (progressType.equals(RESET_TYPE_PHONE)) 
					{
						//8.1.1判断输入是否有效
						if (phoneEditText.getText().toString().equals("")) 
						{
							phoneEditText.setError("请输入手机号");
						} 
						else 
						{
							icon1.setBackgroundResource(R.drawable.icon_qrcode);
							phoneTextView.setVisibility(View.VISIBLE);
							// Resend is enabled before the response arrives. The response handler
							// in case 100 turns it off again.
							isAgain = true;
							icon2.setBackgroundResource(R.drawable.icon_resent01);
							userPhone = phoneEditText.getText().toString();
							phoneTextView.setText("验证码短信已发送至" + userPhone);
							map.put("phone", userPhone);
							reqURL = "https://school.example/gtapi/app/get_reset_phone_code";
							// progressType is still "1" here, so the handler sends this request as
							// a GET.
							handler.sendEmptyMessage(1);
						}
					} 
					//8.2,如果是提交验证码
					else if (progressType.equals(RESET_TYPE_VERIFICATION)) 
					{
						//8.2.1判断输入是否有效
						if (phoneEditText.getText().toString().equals("")) {
							phoneEditText.setError("请输入验证码");
						} 
						else 
						{
							// The code is only stored here. The field is then cleared and
							// repurposed for the new password, and the server sees the code only
							// with the reset request.
							phoneCode = phoneEditText.getText().toString();   //获取输入的验证码
							phoneTextView.setVisibility(View.INVISIBLE);
							icon2.setVisibility(View.GONE);
							icon1.setBackgroundResource(R.drawable.icon_password);
							submitTextView.setText("重置");
							phoneEditText.setHint("请输入密码");
							phoneEditText.setInputType(InputType.TYPE_CLASS_TEXT);
							phoneEditText.getText().clear();
							progressType = RESET_TYPE_RESET;
						}
					}
					//8.3,如果是 重置密码
					else if (progressType.equals(RESET_TYPE_RESET)) 
					{
						if (phoneEditText.getText().toString().equals("")) {
							phoneEditText.setError("请输入新密码");
						} 
						else 
						{
							reqURL = "https://school.example/gtapi/app/reset_password";
							newPassword = phoneEditText.getText().toString();
							// The loading dialog is shown before the request is posted. It stays
							// up until message 2 arrives, either from a failure branch or from the
							// end of QueryUserInfo.
							handler.sendEmptyMessage(3);
							
							map.put("phone", userPhone);
							map.put("phoneCode", phoneCode);
							map.put("password", newPassword);
							map.put("deviceId", DeviceManage.getInstanc(ResetPasswordActivity.this).queryDeviceNum());
							
							// progressType is "3" at this point, so the handler sends this request
							// as a POST.
							handler.sendEmptyMessage(1);
						}
					}
					break;
					
				case R.id.reset_password_activity_icon2:   //重新发送短信验证码
					if (isAgain) 
					{
						handler.sendEmptyMessage(1);
					}
					break;

				default:
					break;
			}
		}
	}
	
	
	/** 5,加载控件 */
	private void findViewws()
	{
		getTopTitleOrGoneAll();
		setGoodTeacherTitle("重置密码");
		// The map is created here, before any listener is attached, so every click path can put
		// entries into it.
		map = new HashMap<String, String>();
		
		phoneTextView = (TextView) findViewById(R.id.reset_activity_phont_text);
		phoneEditText = (EditText) findViewById(R.id.reset_activity_phoneNum);
		submitLayout = (RelativeLayout) findViewById(R.id.reset_activity_layout_next);
		submitTextView = (TextView) findViewById(R.id.reset_activity_NextButton);
		
		icon1 = (Button) findViewById(R.id.reset_password_activity_icon1);
		icon2 = (Button) findViewById(R.id.reset_password_activity_icon2);
		//6,监听事件
		icon2.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}

	/** 10,拦截并处理 返回的数据 */
	Handler handler = new Handler() 
	{
		// The message codes are: 1 sends reqURL with map, 2 dismisses and clears the dialog, 3
		// shows it, 4 returns home and closes this screen, and 100 carries a network result from
		// HttpReq in its Bundle.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case 1:                              //提交网络请求
					// Only the final reset step is sent as a POST. The code request, including a
					// resend, is sent as a GET.
					if (progressType.equals(RESET_TYPE_RESET)) 
					{
						HttpReq.httpPostRequest(reqURL, map, handler, ResetPasswordActivity.this);
					}
					else 
					{
						HttpReq.httpGetRequest(reqURL, map, handler, ResetPasswordActivity.this);
					}
					break;
				case 2:                              //取消加载框
					if (mDialog != null)
					{
						mDialog.ladingDismess();
						mDialog = null;
					}
					break;
				case 3:                              //显示加载框
					mDialog = new LoadingDialog(ResetPasswordActivity.this, "密码重置中...");
					mDialog.ladingShow(3f);
					break;
					
				case 4: 
					 Intent intent = new Intent();
				        //返回首页界面
				        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        intent.setClass(ResetPasswordActivity.this, CustomZoomAnimation.class);
				        startActivity(intent);
				        finish();
					break;
				// The result Bundle carries "req_url", "state" and "req_result". The URL is
				// compared with the exact strings set in onClick, so those strings must stay
				// identical for the response to be handled.
				case 100: //网络请求返回结果
					// 10.1,获取Bundle数据包
					Bundle bundle = msg.getData();
					if (bundle != null) 
					{
						// 10.2,获取请求的接口类型
						String reqUrl = bundle.getString("req_url");
						// 10.3,获取数据返回状态
						String msgContent = bundle.getString("state");

						// 10.4,获取网络连接状态
						if (msgContent.equals("success")) 
						{
							String data;
							try 
							{
								// 10.5,获取返回数据信息
								JSONObject json = new JSONObject(bundle
										.getString("req_result"));
								// A "result" value of "false" marks a server refusal; in that case
								// "data" holds an object with "error_code".
								data = json.getString("result");
								// 10.6,获取准确的服务器返回结果
								if (reqUrl.equals("https://school.example/gtapi/app/get_reset_phone_code")) 
								{
									// Any reply to the code request, whether success or failure,
									// disables resend.
									isAgain = false;       //不允许再重发
									if (data.equals("false")) 
									{
										JSONObject json2 = new JSONObject(json.getString("data"));
										String createErrorCode = json2.getString("error_code");
										// Only code 1009 gets its own message; every other refusal
										// shows the generic verification error. On a refusal the
										// step stays at "1", so pressing the button again requests
										// a new code.
										if (createErrorCode.equals("1009")) 
										{
											Shared.showToast(getResources().getString(
													R.string.createAccountPhoneError1009), ResetPasswordActivity.this);
										} 
										else 
										{
											Shared.showToast(getResources().getString(
													R.string.getVerificationError), ResetPasswordActivity.this);
										}
									} 
									else 
									{
										// On success the screen moves to the code-entry step and
										// the resend icon is hidden.
										icon2.setVisibility(View.GONE);
										phoneEditText.getText().clear();
										progressType = RESET_TYPE_VERIFICATION;   //提交验证码
										phoneEditText.setHint("请输入验证码");
										Shared.showToast(getResources().getString(
												R.string.getVerificationSuccess), ResetPasswordActivity.this);
										submitTextView.setText("下一步,设置新密码");
									}
								} 
								else if (reqUrl.equals("https://school.example/gtapi/app/reset_password")) 
								{
									// The "data" field is parsed before the result is checked. If
									// it is missing, an exception jumps to the catch block, which
									// closes the dialog and shows reqAbnormal.
									JSONObject json3 = new JSONObject(json.getString("data"));
									if (data.equals("false")) 
									{
										handler.sendEmptyMessage(2);
										String createErrorCode = json3.getString("error_code");
										// For a refusal with an error code other than 1007, 1010
										// or 1011, the dialog is closed and no message is shown.
										if (createErrorCode.equals("1007")) 
										{
											Shared.showToast("你的验证码错误", ResetPasswordActivity.this);
										} 
										else if (createErrorCode.equals("1010")) 
										{
											Shared.showToast("你的手机号码已被管理员冻结，请联系管理员", ResetPasswordActivity.this);
										} 
										else if (createErrorCode.equals("1011")) 
										{
											Shared.showToast("手机号码还没有注册", ResetPasswordActivity.this);
										}
									} 
									else 
									{
										// After a successful reset the user counts as logged in:
										// the session fields are copied into the application
										// object and saved through LoginUser.
										getApplicationContext().sendBroadcast(new Intent(BroadcastActionConfig.REGISTER_SUCCESS));
										Shared.showToast("密码重置成功!", ResetPasswordActivity.this);
										sessionKey = json3.getString("sessionKey");
										userId = json3.getString("userId");
										isComplete = json3.getBoolean("isComplete");
										roleId = json3.getString("roleId");
										
										((GoodStudentsApplication)ResetPasswordActivity.this.getApplication()).roleId = roleId;
										((GoodStudentsApplication)ResetPasswordActivity.this.getApplication()).sessionKey = sessionKey;
										((GoodStudentsApplication)ResetPasswordActivity.this.getApplication()).loginUserPhone = userPhone;
										((GoodStudentsApplication)ResetPasswordActivity.this.getApplication()).loginPassword = newPassword;
										((GoodStudentsApplication)ResetPasswordActivity.this.getApplication()).userId = userId;
										((GoodStudentsApplication)ResetPasswordActivity.this.getApplication()).LOGIN_START = 2;   //登录状态

										// 提取班级相关数据
										String category = json3.getString("category");
										JSONObject categoryJson = new JSONObject(category);
										id = categoryJson.getString("id");
										parentId = categoryJson.getString("parentId");
										LoginUser.saveUserLoginInfo(userPhone, newPassword, sessionKey, userId, isComplete, roleId, id, parentId, ResetPasswordActivity.this);

										// A new map holding only userId and sessionKey is passed
										// to the profile query, so the password and code are not
										// sent with it.
										map = new HashMap<String, String>();
										map.put("userId", userId);
										map.put("sessionKey", sessionKey);
										// The dialog is left open here; the thread's finally block
										// closes it and moves on.
										new QueryUserInfo(map).start();
									}
								}
							} 
							catch (Exception e)
							{
								// Any JSON or key error in the response closes the dialog and
								// shows the same message as a failed request.
								handler.sendEmptyMessage(2);
								Shared.showToast(getResources().getString(R.string.reqAbnormal), ResetPasswordActivity.this);
							}
						} 
						else 
						{
							handler.sendEmptyMessage(2);
							Shared.showToast(getResources().getString(R.string.reqAbnormal), ResetPasswordActivity.this);
						}
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/** 11,点击手机键盘事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen and reports the key as handled; every other key returns false
		// without calling super.
		boolean isStop = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			isStop = true;
			finish();
		}
		return isStop;
	}
	
	/** 12,获取用户最新的信息 */
	class QueryUserInfo extends Thread 
	{
		/**
		 * This field shadows the activity's map, so the thread keeps its own reference to the
		 * parameters it was given.
		 */
		Map<String, String> map = null;

		public QueryUserInfo(Map<String, String> map) 
		{
			this.map = map;
		}

		/**
		 * This runs off the main thread and reaches the UI only by posting messages to handler.
		 */
		public void run() {
			try {

				// The parameters are encoded into the GET URL as UTF-8. An encoding failure skips
				// the rest of the try block, but the finally block still navigates.
				String realUrl = GetParamUtil.parseUrl("https://school.example/gtapi/app/get_user_info", map, "UTF-8");
				String result = HttpReq.doGet(realUrl);
				// A null or empty reply skips profile saving entirely; the user still reaches the
				// home screen.
				if (result != null && !result.equals("")) 
				{
					try 
					{
						JSONObject rootobject = new JSONObject(result);
						boolean is_success = rootobject.getBoolean("result");
						if (is_success) 
						{
							Log.d("ddd", "个人信息" + result);
							// The whole response JSON is passed to LoginUser, not just the data
							// object.
							LoginUser.saveUserLoginInfo(result, ResetPasswordActivity.this);
						//获取头像Url地址
							String dataJson = rootobject.getString("data");
							JSONObject dataObject = new JSONObject(dataJson);
							String photo = dataObject.getString("photo");
							// The "photo" value is appended as-is to the base path to form the
							// avatar URL.
							URL myFileUrl = new URL("https://school.example/gtapi/" + photo);
							InputStream is = myFileUrl.openStream();
							Bitmap bitmap = BitmapFactory.decodeStream(is);
						//保存头像到本地SD卡上
							if (bitmap != null) 
							{
								String createImagePath = SDCardUtil
										.getSDPath("portrait")
										+ "my" + ".png";
								// If getSDPath returns "", the path becomes exactly "my.png" and
								// the method returns. Because the return is inside the try, the
								// finally block still posts 2 and 4.
								if (createImagePath.equals("") || createImagePath.equals("my.png")) 
								{
									return;
								}else 
								{
									// The old avatar is deleted before the new bitmap is written
									// to the same path.
									SDCardUtil.delFile(createImagePath);
									BitmapTools.getInstance().saveBitmapFile(bitmap, createImagePath, false);
									Log.d("ddd", "图像保存完成:" + myFileUrl.toString());
									is.close();
								}
							}
						}
					} 
					catch (Exception e) 
					{
						// Profile and avatar errors are only logged, so they do not block
						// navigation.
						Log.d("ddd", "出错" + e);
					}
				}
			} catch (UnsupportedEncodingException e) 
			{
			} finally 
			{
				// 密码已重置成功：无论个人信息或头像是否取到，都关闭加载框并返回首页
				handler.sendEmptyMessage(2);
				// Messages are handled in the order posted, so the dialog is dismissed before case
				// 4 opens CustomZoomAnimation with FLAG_ACTIVITY_CLEAR_TOP and finishes this
				// activity.
				handler.sendEmptyMessage(4);
			}
		}
	}


}
