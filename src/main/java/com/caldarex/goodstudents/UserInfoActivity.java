/*
 * Shows and edits the logged-in user's profile (name, sex, birth year and head image) and sends it
 * to the server with the device's location. onCreate registers location callbacks and queues
 * handler message 3, which starts location if the network is up. findViews parses the stored
 * profile JSON on a worker thread, which posts message 2 to fill the views on the UI thread. The
 * head image goes from camera or gallery to a square crop through onActivityResult request codes 3
 * and 2, then 4. Saving posts a form whose reply arrives as message 100; on success QueryUserInfo
 * fetches the profile again, stores it and finishes the screen.
 */
package com.caldarex.goodstudents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.baidu.MapManage;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.entity.GoodStudentsPersonal;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.user.LoginUser;
import com.caldarex.goodstudents.utils.GetParamUtil;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.RoundImageView;
import com.caldarex.goodstudents.view.SlidePopupWindow;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 个人信息
 * 
 */

public class UserInfoActivity extends BaseActivity {

	private TextView phoneTextView;
	private TextView nameTextView;
	private TextView birthdayTextView;
	/**
	 * Written by ParsePersonalTeacher on a worker thread and read by handler case 2, which is
	 * posted only after this is non-null.
	 */
	private GoodStudentsPersonal mPersonal = null;
	private RadioGroup mGroup = null;
	private RadioButton mButton;
	private RadioButton mButton2;
	/**
	 * Date picker state, seeded with today in findViews and replaced by onDateSet; mMonth is
	 * zero-based like Calendar.MONTH.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * A handler message code that shares its numbering with the handler's cases 2, 3, 4, 5 and
	 * 100.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private SlidePopupWindow mHeadImagePopupWindow = null;
	private String userName;
	private LinearLayout headLayout;
	private LinearLayout birthdayLayout;
	private RoundImageView imageView;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	/**
	 * Holds the decoded portrait file or the cropped result; when non-null, saving first rewrites
	 * it to headImage.
	 */
	private Bitmap bitmap = null;
	private String headImage = "";
	private String personalInfo;
	/**
	 * Filled by the MapManage callbacks and sent at save time; the coordinates stay null until a
	 * fix arrives.
	 */
	private String myLatitude;
	private String myLongitude;
	private String myAddress = "";
	private MapManage mapManage = null;
	/**
	 * "0" or "1", set from the loaded profile or the radio group; stays null if neither has
	 * happened.
	 */
	protected String sex;
	private LinearLayout nameLayout;
	private LoadingDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		mapManage = MapManage.getInstance(this);
		// Registered before message 3 starts location, so the first callbacks already have a
		// listener.
		mapManage.setOnMyCurrentCoordinatesListener(new MapManage.positioningOver() {

			@Override
			public void myCurrentAddress(String city, String dateilAddress) {
				// Only the city is kept; the detailed address argument is ignored.
				myAddress = city;
			}

			@Override
			public void currentCoordinates(double latitude, double longitude) {
				myLatitude = String.valueOf(latitude);
				myLongitude = String.valueOf(longitude);
			}
		});
		handler.sendEmptyMessage(3);
		findViews();
	}

	/**
	 * 
	 * find views
	 */
	public void findViews() {
		getTopTitle();
		setGoodTeacherTitle(getString(R.string.personalSetings));
		otherButton.setText(getString(R.string.save));
		mButton = (RadioButton) findViewById(R.id.radio0);
		mButton2 = (RadioButton) findViewById(R.id.radio2);

		nameLayout = (LinearLayout) findViewById(R.id.user_info_activity_layout2);
		headLayout = (LinearLayout) findViewById(R.id.user_info_activiy_layout1);
		birthdayLayout = (LinearLayout) findViewById(R.id.user_info_activity_layout3);
		imageView = (RoundImageView) findViewById(R.id.roundImageView1);
		nameTextView = (TextView) findViewById(R.id.user_info_activity_name);
		phoneTextView = (TextView) findViewById(R.id.user_info_activity_phone);
		birthdayTextView = (TextView) findViewById(R.id.user_info_activity_birthday);
		mGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		headLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		personalInfo = LoginUser.queryPersonalInfo(this);
		// Parsing runs off the main thread, and its result reaches the views only through the
		// handler.
		new ParsePersonalTeacher("user_info", personalInfo).start();
		mHeadImagePopupWindow = new SlidePopupWindow(this,
				R.layout.popup_selected_image1);
		mHeadImagePopupWindow.setListener(
				new int[] { R.id.photograph, R.id.selectFromLocation,
						R.id.cancelBtn }, this);
		headImage = SDCardUtil.getSDPath("portrait") + "my.png";
		// decodeFile gives null when no portrait file exists, and the layout's default image then
		// stays.
		bitmap = BitmapFactory.decodeFile(headImage);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		birthdayLayout.setOnClickListener(new DateButtonOnClickListener());
		// The picker starts at today's date; the loaded birthday never changes these fields.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio2: {
					sex = "0";
					break;
				}
				case R.id.radio0: {
					sex = "1";
					break;
				}

				default:
					break;
				}
			}
		});
	}

	/**
	 * Created without a Looper, so it runs on the thread that builds the activity, the main
	 * thread. Its codes are 0 for the date dialog, 2 to fill the profile, 3 to start location, 4
	 * and 5 for failure and success toasts, and 100 for the save reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case 2:
				// 性别
				sex = mPersonal.getSex();
				// Any value other than "0" leaves the radio group as the layout set it.
				if (sex.equals("0")) {
					mButton2.setChecked(true);
				}
				String bir = mPersonal.getBirthday();
				Log.d("eee", "生日" + bir);
				// Keeps the text before the first "-", so "1998-05-12" shows as "1998". This
				// matches updateDisplay, which also shows only the year.
				bir = bir.split("-")[0];
				birthdayTextView.setText(bir);
				userName = mPersonal.getName();
				nameTextView.setText(userName);
				phoneTextView.setText(((GoodStudentsApplication) getApplication()).loginUserPhone);
				break;
			// 开始获取地理位置
			case 3:
				if (NetworkUtil.isNetworkConnected(UserInfoActivity.this)) {
					mapManage.startMapLocation();
				}
				break;
			// 更新资料失败
			case 4:
				Shared.showToast(
						UserInfoActivity.this
								.getString(R.string.updataUserInfoError),
						UserInfoActivity.this);
				break;
			case 5:
				Shared.showToast(
						UserInfoActivity.this
								.getString(R.string.updataUserInfoSuccess),
						UserInfoActivity.this);
				break;
			// The loading dialog is dismissed before the reply is checked, so it closes on every
			// outcome. The bundle carries "state" and "req_result".
			case 100: {
				mDialog.ladingDismess();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					System.out.println("");
					String state = bundle.getString("state");
					if (state.equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(
									bundle.getString("req_result"));
							boolean res = jsonObject.getBoolean("result");
							if (res) {
								// 删除图片
								SDCardUtil
										.deleteAll(new File(Environment
												.getExternalStorageDirectory()
												+ "/Android/data/com.caldarex.goodstudents/cache"));
								// 删除内存里面缓存图片
								mImageLoader = BitmapTools.initImageLoader();
								mImageLoader.clearMemoryCache();
								mImageLoader.clearDiscCache();
								Map<String, String> map = new HashMap<String, String>();
								map.put("userId",
										((GoodStudentsApplication) getApplication()).userId);
								map.put("sessionKey",
										((GoodStudentsApplication) getApplication()).sessionKey);
								// The refresh thread stores the new profile and finishes this
								// screen when it succeeds.
								new QueryUserInfo(map).start();
								JSONObject dataObject = new JSONObject(
										jsonObject.getString("data"));
								// A missing "data" object or "profileId" throws into the catch,
								// which sends message 4 instead of 5.
								dataObject.getString("profileId");
								handler.sendEmptyMessage(5);
							} else {
								handler.sendEmptyMessage(4);
							}

						} catch (Exception e) {
							handler.sendEmptyMessage(4);
						}
					} else {
						handler.sendEmptyMessage(4);
					}

				}

				break;
			}
			}
		}
	};

	/**
	 * Handles only the "user_info" type; when parsing returns null, no message is sent and the
	 * views stay empty.
	 */
	class ParsePersonalTeacher extends Thread {
		private String type;
		private String con;

		public ParsePersonalTeacher(String type, String con) {
			this.type = type;
			this.con = con;
		}

		@Override
		public void run() {
			if (type.equals("user_info")) {
				mPersonal = JsonParse.getInstance().parsePersonal(con);
				if (mPersonal != null) {
					handler.sendEmptyMessage(2);
				}
			}
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Keeps the full picked date so the picker reopens on it, while only the year is
			// displayed.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			backFinish();
			break;
		case R.id.all_title_other: {
			// The loading dialog opened here is closed in handler case 100.
			if (NetworkUtil.isNetworkConnected(this)) {
				mDialog = new LoadingDialog(this, "个人资料更新中...");
				mDialog.ladingShow(9);
				if (bitmap != null) {
					// The old file is deleted before the current bitmap is written, so the "photo"
					// path sent below names the image now on screen.
					try {
						SDCardUtil.delFile(headImage);
						BitmapTools.getInstance().saveBitmapFile(bitmap,
								headImage, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", nameTextView.getText().toString());
				map.put("sex", sex);
				map.put("photo", headImage);
				map.put("birthday", birthdayTextView.getText().toString());
				// The role is fixed at "2", and the category, skill, college and price fields are
				// sent empty.
				map.put("roleId", "2");
				map.put("sessionKey",
						((GoodStudentsApplication) getApplication()).sessionKey);
				map.put("categoryIds", "");
				map.put("skill", "");
				map.put("college", "");
				map.put("price", "");
				// X carries the longitude and Y the latitude.
				map.put("usuallyLocationX", myLongitude);
				map.put("usuallyLocationY", myLatitude);
				map.put("usuallyLocationInfo", myAddress);
				map.put("cityIds",
						((GoodStudentsApplication) getApplication()).curCityID);
				HttpReq.httpPostRequest("https://app-server.example/gtapi/app/update_profile", map,
						handler, this);
			} else {
				Shared.showToast(getString(R.string.networdError), this);
			}
			break;
		}
		case R.id.photograph: {
			// CameraPreview is given the temporary path to write to; onActivityResult case 3 reads
			// the same path back.
			Intent intent = new Intent(this, CameraPreview.class);
			intent.putExtra("EXTRA_OUTPUT",
					new File(SDCardUtil.getSDPath("camera/img")
							+ "camera_image_tmp.jpg").getPath());
			startActivityForResult(intent, 3);
			mHeadImagePopupWindow.dismiss();
			break;
		}
		case R.id.selectFromLocation: {
			// 取得SDCard图片路径做显示
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 2);
			mHeadImagePopupWindow.dismiss();
			break;
		}
		case R.id.user_info_activity_layout2:
			// Blank or whitespace-only input is ignored, and accepted input is trimmed before it
			// replaces the name.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入新的用户名!");
			final EditText editText = new EditText(this);
			builder.setView(editText);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!editText.getText().toString().trim().equals("")) {
						userName = editText.getText().toString().trim();
						nameTextView.setText(userName);
					}
				}

			});
			builder.show();
			break;
		case R.id.cancelBtn: {
			mHeadImagePopupWindow.dismiss();
			break;
		}
		case R.id.user_info_activiy_layout1:
			mHeadImagePopupWindow.show(v);
			break;
		}
	}

	class DateButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new Message already has what 0, the same value as SHOW_DATAPICK, so the date
			// dialog is requested either way.
			Message msg = new Message();
			if (birthdayLayout.equals(v)) {
				msg.what = SHOW_DATAPICK;
			}
			handler.sendMessage(msg);
		}
	}

	private void updateDisplay() {
		birthdayTextView.setText(new StringBuilder().append(mYear));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates this dialog once, and onPrepareDialog moves it to the current fields
		// on every later showing.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to backFinish; other keys return false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFinish();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays null if building the camera path throws, and cropImage then receives a null Uri.
		Uri corpUrl = null;
		switch (requestCode) {
		case 3:
			if (resultCode == RESULT_OK) {
				try {
					Log.d("eee", "进来");
					corpUrl = Uri
							.fromFile(new File(SDCardUtil
									.getSDPath("camera/img")
									+ "camera_image_tmp.jpg"));
				} catch (Exception e) {
				}
				cropImage(this, corpUrl, 300, 300, 4);
			}
			break;
		// There is no resultCode check here; a cancelled pick gives null data, which throws and is
		// swallowed by the catch.
		case 2:
			try {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				cursor.moveToFirst();
				// Turns the content Uri into a file path through the MediaStore DATA column, using
				// the first row of the query.
				String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				corpUrl = Uri.fromFile(new File(imagePath));
				cropImage(this, corpUrl, 300, 300, 4);
			} catch (Exception e) {
			}
			break;
		case 4:
			try {
				// Because the crop asks for "return-data", the cropped bitmap comes back in the
				// "data" extra and not as a file.
				bitmap = data.getExtras().getParcelable("data");
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param activity
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Activity activity, Uri uri, int outputX, int outputY,
			int requestCode) {
		// Requests a 1:1 crop scaled to outputX by outputY, 300 by 300 from both callers, with
		// face detection off. The result returns under the given request code, 4 here.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		// Stops the image loader and clears both of its caches before the normal back handling.
		mImageLoader.stop();
		mImageLoader.destroy();
		mImageLoader.clearDiscCache();
		mImageLoader.clearMemoryCache();
		super.onBackPressed();
	}

	/**
	 * 更新用户的信息
	 * 
	 *
	 */
	class QueryUserInfo extends Thread {
		Map<String, String> map = null;

		public QueryUserInfo(Map<String, String> map) {
			this.map = map;
		}

		@Override
		public void run() {
			try {
				String url = GetParamUtil.parseUrl(
						"https://app-server.example/gtapi/app/get_user_info", map, "UTF-8");
				String result = HttpReq.doGet(url);
				// An empty or null reply is dropped silently, and a JSON error is only logged.
				if (result != null && !result.equals("")) {
					try {
						Log.d("ddd", "个人质料" + result);
						JSONObject json = new JSONObject(result);
						boolean res = json.getBoolean("result");
						if (res) {
							LoginUser.saveUserLoginInfo(result,
									UserInfoActivity.this);
							sendBroadcast(new Intent("UPdata_User_Info"));
							finish();
						}
					} catch (Exception e) {
						Log.d("ddd", "出错" + e);
					}
				}
			} catch (UnsupportedEncodingException e) {
			}
		}

	}

}
