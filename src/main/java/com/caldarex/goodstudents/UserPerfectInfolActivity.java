/*
 * Collects a new account's profile (avatar, nickname, sex, birth year and usual location) and
 * submits it to the account-creation endpoint. The avatar comes from the camera or the gallery, is
 * cropped to a 300×300 square, rounded, and saved as portrait/my.png, and that path is what gets
 * sent. Location is filled either by the automatic fix started in onCreate or by the map search
 * screen, and whichever reports last wins. The request reuses Shared.map, which an earlier
 * registration step must already have filled. The main-thread handler runs the whole flow: on
 * success it stores session data, broadcasts REGISTER_SUCCESS, runs QueryUserInfo in the
 * background, and finally opens CustomZoomAnimation.
 */
package com.caldarex.goodstudents;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.baidu.MapManage;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.slidemenu.anim.CustomZoomAnimation;
import com.caldarex.goodstudents.user.LoginUser;
import com.caldarex.goodstudents.utils.GetParamUtil;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.SlidePopupWindow;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 此类实现：实现用户信息的填写
 */
public class UserPerfectInfolActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener 
{
	private ImageView headImageView = null;
	private Button determineButton = null;
	private RadioGroup mGroup = null;
	private EditText yearsTextView = null;
	/**
	 * Sex code sent to the server: onCheckedChanged sets "1" for radio0 and "0" for radio2, and it
	 * stays "1" if the group is never touched.
	 */
	private String sex = "1";
	private EditText nameEditText;
	private String name;//对应的昵称
	private TextView mapAddressTextView;
	private SlidePopupWindow mHeadImagePopupWindow = null;
	private Button backPageButton;
	/**
	 * Cropped, rounded avatar; it is null until a crop result arrives, confirm refuses to submit
	 * while it is null, and onDestroy recycles it.
	 */
	private Bitmap bitmap = null;
	private List<Integer> mList = null;
	private Button backButton;
	private Button nextButton;
	/**
	 * Index into mList, kept within 0..mList.size()-1 by the back and next buttons.
	 */
	private int curYear = 0;
	private LoadingDialog mDialog = null;
	/** 获取到的当前位置名称 */
	private String myPosition;
	/** 当前坐标 */
	private String myLongitude;
	/**
	 * Both coordinates are kept as strings because they go straight into the request map; they
	 * stay null if neither the location fix nor the map screen supplied them.
	 */
	private String myLatitude;
	private MapManage mapManage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_perfect_infol_activity);
		findViews();
		
		//获取当前地图位置
        mapManage = MapManage.getInstance(this);	
        // The location callback overwrites both the address text and the coordinates, so a fix
        // that arrives after the user picked a place on the map replaces that choice.
        mapManage.setOnMyCurrentCoordinatesListener(new MapManage.positioningOver() {
			
			@Override
			public void myCurrentAddress(String city, String dateilAddress) {
				myPosition = dateilAddress;
				mapAddressTextView.setText(dateilAddress);
			}
			
			@Override
			public void currentCoordinates(double latitude, double longitude) {
				myLongitude = String.valueOf(longitude);
				myLatitude = String.valueOf(latitude);
			}
		});
        // Locating is deferred to handler message 1, which starts it only when the network is
        // connected.
        handler.sendEmptyMessage(1);
	}

	@SuppressWarnings("deprecation")
	public void findViews() 
	{
		getTopTitle();//获取固定的标题布局
		Shared.isNetwordConnection(this);// 判断网络是否连接以及wifi是否连接
		setGoodTeacherTitle(getResources().getString(R.string.UserPerfectInfolTitle));
		backPageButton = (Button) findViewById(R.id.all_title_back);
		backPageButton.setVisibility(View.VISIBLE);
		otherButton.setVisibility(View.INVISIBLE);
		
		mList = ToolUtils.getYears();
		
		mGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		backButton = (Button) findViewById(R.id.user_perfect_infol_activtiy_back);
		nextButton = (Button) findViewById(R.id.user_perfect_infol_activtiy_next);
		yearsTextView = (EditText) findViewById(R.id.user_perfect_infol_activtiy_years);
		// Starts at the first entry of the year list (curYear is 0), so ToolUtils.getYears() must
		// return at least one year.
		yearsTextView.setText(String.valueOf(mList.get(curYear)));
		determineButton = (Button) findViewById(R.id.user_perfect_info_activity_detail_determine);
		headImageView = (ImageView) findViewById(R.id.user_perfect_info_activity_head);
		mapAddressTextView = (TextView) findViewById(R.id.user_perfect_info_activity_map);
		nameEditText = (EditText) findViewById(R.id.user_perfect_info_activity_name);
		
		mapAddressTextView.setOnClickListener(this);
		headImageView.setOnClickListener(this);
		determineButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		backPageButton.setOnClickListener(this);
		mGroup.setOnCheckedChangeListener(this);
		mHeadImagePopupWindow = new SlidePopupWindow(this,R.layout.popup_selected_image1);
		// The three popup buttons are routed to this activity's onClick, where they are handled by
		// id.
		mHeadImagePopupWindow.setListener(new int[]{R.id.photograph,R.id.selectFromLocation,R.id.cancelBtn},this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.all_title_back://顶部标题的返回按钮
			backFinish();
			break;
		case R.id.photograph:// 照相
			Intent intent = new Intent(UserPerfectInfolActivity.this,CameraPreview.class);
			// The camera screen is told to write to camera/img/camera_image_tmp.jpg;
			// onActivityResult for request 3 crops that same file.
			intent.putExtra("EXTRA_OUTPUT",(new File(SDCardUtil.getSDPath("camera/img")+ "camera_image_tmp.jpg")).getPath());
			startActivityForResult(intent, 3);
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.selectFromLocation:// 从相册中选择
			Intent intent1 = new Intent();
			intent1.setType("image/*");
			intent1.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent1, 2);
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.cancelBtn:// 取消
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.user_perfect_info_activity_head:
			mHeadImagePopupWindow.show(v);
			break;
		case R.id.user_perfect_infol_activtiy_back:// 时间减
			// Decrement first, then check: at index 0 curYear becomes -1 and is reset to 0 without
			// touching the text, so the first year is the lower bound.
			curYear--;
			if(curYear > -1){
				yearsTextView.setText(""+String.valueOf(mList.get(curYear)));
			}else{
				curYear = 0;
			}
			break;
		case R.id.user_perfect_infol_activtiy_next:// 时间加
			try {
				// Upper bound: with 5 years and curYear at 4, 4 < 4 fails and nothing changes.
				if(curYear < mList.size()-1){
					curYear++;
					yearsTextView.setText(""+String.valueOf(mList.get(curYear)));
				}
			} catch (Exception e) {
			}
			break;
		case R.id.user_perfect_info_activity_map://地图显示设置
			Intent intent2 = new Intent();
			intent2.setClass(UserPerfectInfolActivity.this, MapLocationSearchActivity.class);
			// Request 1 returns the picked latitude, longitude and description, which
			// onActivityResult copies into the fields.
			startActivityForResult(intent2,1);
			nextPageAnim();
			break;
		case R.id.user_perfect_info_activity_detail_determine://确定
	        // Checks run in order (avatar, nickname, address, network), and each failure stops at
	        // the first problem.
	        if(bitmap==null)
	        {
	        	Shared.showToast(getResources().getString(R.string.head_hint), UserPerfectInfolActivity.this);
	        	return;
	        }
	        name = nameEditText.getText().toString().trim();		
	        //昵称为空时提示
			if(isTextEmpty(name))
			{
				showError(nameEditText, getResources().getString(R.string.name_hint));
				return;
			}
			myPosition = mapAddressTextView.getText().toString().trim();			
			//地址为空时提示
			if(myPosition.equals(getResources().getString(R.string.address)))
			{
				showError(mapAddressTextView, getResources().getString(R.string.position_hint));
				return;
			}
			
			if(NetworkUtil.isNetworkConnected(UserPerfectInfolActivity.this)) 
			{
				// Without Shared.map the earlier registration data is gone (the success path later
				// reads "phone" and "password" from it), so the screen closes instead of sending.
				if(Shared.map==null)
				{
					Shared.showToast(getResources().getString(R.string.createAccounts), UserPerfectInfolActivity.this);
					finish();
					break;
				}			
				mDialog = new LoadingDialog(UserPerfectInfolActivity.this,"帐号创建中...");
				mDialog.ladingShow(34.0f);
				// Sends the local file path written by the crop step for request 4, not the image
				// bytes.
				Shared.map.put("photo", SDCardUtil.getSDPath("portrait")+"my.png");	
				Shared.map.put("name", name);
				Shared.map.put("roleId", "2");
				Shared.map.put("sex", sex);
				Shared.map.put("skill",  "");
				Shared.map.put("birthday", yearsTextView.getText().toString().trim());	
				Shared.map.put("categoryIds", "");
				// Longitude goes under usuallyLocationY and latitude under usuallyLocationX.
				Shared.map.put("usuallyLocationY", myLongitude);		
				Shared.map.put("usuallyLocationX",myLatitude);
				Shared.map.put("usuallyLocationInfo", myPosition);
				// The reply is expected back on handler as message 100, with "state" and
				// "req_result" in its bundle.
				HttpReq.httpPostRequest("https://api.example/gtapi/app/create_account",Shared.map, handler, UserPerfectInfolActivity.this);
			}
			else
			{
				Shared.showToast(getResources().getString(R.string.networdError), UserPerfectInfolActivity.this);	
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back runs the same backFinish() as the title back button; every other key returns false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			backFinish();
			return true;
		}
		return false;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Uri corpUrl = null;	
		// Request 1 is handled without checking resultCode; if the map screen returns no extras,
		// the exception is swallowed and the previous values stay.
		if(requestCode==1)
		{
			try 
			{
				myLatitude = data.getExtras().getString("myLatitude");   //获取纬度				
				myLongitude = data.getExtras().getString("myLongitude");//获取经度
				myPosition = data.getExtras().getString("myPosition"); //获取位置描述
				mapAddressTextView.setText(myPosition);
			} 
			catch (Exception e) 
			{
				
			}
		}
		else if(resultCode == RESULT_OK && requestCode == 3)
		{
			try 
			{
				 Log.d("eee", "进来");
				 // Rebuilds the same temporary path that was given to the camera as EXTRA_OUTPUT.
				 corpUrl = Uri.fromFile(new File(SDCardUtil.getSDPath("camera/img")+"camera_image_tmp.jpg"));
			} 
			catch (Exception e) 
			{
	
			}
			// Cropping reports back as request 4. If building the Uri failed, corpUrl is still
			// null here.
			cropImage(this,corpUrl, 300, 300, 4);
		}
		else if(requestCode == 2)
		{
			try
			{
				Uri uri = data.getData();     
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);   
				cursor.moveToFirst();                          
				// Resolves the gallery content Uri to a file path through the MediaStore DATA
				// column; when that column is missing, getColumnIndexOrThrow throws, and the catch
				// drops the pick silently.
				String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				corpUrl = Uri.fromFile(new File(imagePath));  
				cropImage(UserPerfectInfolActivity.this,corpUrl, 300, 300, 4);
			}
			catch (Exception e)
			{
				
			}
		}
		else if(requestCode == 4)
		{
			try 
			{
				// The crop intent set return-data, so the cropped bitmap comes back in the "data"
				// extra rather than as a file.
				bitmap = data.getExtras().getParcelable("data");
				bitmap = BitmapTools.getInstance().toRoundCorner(bitmap);
				headImageView.setImageBitmap(bitmap);
				// Overwrites portrait/my.png, the path the confirm step sends as "photo".
				BitmapTools.getInstance().saveBitmapFile(bitmap, SDCardUtil.getSDPath("portrait")+"my.png",false);
			} 
			catch (Exception e) 
			{
				
			}
		}
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	// 头像裁剪
	public void cropImage(Activity activity, Uri uri, int outputX,int outputY, int requestCode) 
	{
		// Requests a 1:1 crop at outputX×outputY in JPEG with face detection off, returning the
		// bitmap inline; the result arrives in onActivityResult under requestCode.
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
	* @Description:监听单选按钮的变化
	* @param group
	* @param checkedId 
	*/
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// Checked ids other than radio0 and radio2 leave sex unchanged.
		switch(checkedId) 
		{
		case R.id.radio0:
			sex = "1";
			break;
		case R.id.radio2:
			sex = "0";
			break;
		}
	}
		
	@Override
	protected void onDestroy() 
	{
		// 清除请求参数
		if (null != Shared.map)
		{
			Shared.map.clear();
		}
		// Clearing and nulling the shared map discards the registration data, so nothing is reused
		// after this screen.
		Shared.map = null;

		// 图片等缓存数据清除
		if (null != bitmap && !bitmap.isRecycled()) 
		{
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
	
	 /**
	  * Created as a field on the UI thread, so messages sent from QueryUserInfo run here on the
	  * main thread. Message 1 starts locating, 3 opens the main screen and finishes, 4 closes the
	  * loading dialog, and 100 carries the account-creation reply.
	  */
	 Handler handler = new Handler()
	 {
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null)
				{
					String msgContent = bundle.getString("state");
					// A bundle whose state is neither "success" nor "error" is ignored, and the
					// dialog stays open.
					if (msgContent.equals("success")) 
					{
						String req_result = bundle.getString("req_result");
						try 
						{
							    JSONObject jsons = new JSONObject(req_result);
						        String res = jsons.getString("result");
						        JSONObject json2 = new JSONObject(jsons.getString("data"));	
						        //验证结果
						    	if(res.equals("false"))
						    	{
						    		// Known error codes each show their own string, and any other
						    		// code falls back to a generic message; every failure closes
						    		// the dialog with message 4.
						    		String createErrorCode = json2.getString("error_code");
						    		if(createErrorCode.equals("1007"))
						    		{
						    			Shared.showToast(getResources().getString(R.string.createAccountVerificationError1007), UserPerfectInfolActivity.this);	
						    		}		
						    		else if(createErrorCode.equals("1009"))
						    		{
						    			Shared.showToast(getResources().getString(R.string.createAccountPhoneError1009), UserPerfectInfolActivity.this);	
						    		}
						    		else if(createErrorCode.equals("1008"))
						    		{
						    			Shared.showToast(getResources().getString(R.string.createAccountMap1008), UserPerfectInfolActivity.this);	
						    		}
						    		else
						    		{
						    			Shared.showToast(getResources().getString(R.string.getVerificationError), UserPerfectInfolActivity.this);	
						    		}
						    		handler.sendEmptyMessage(4);
						    		break; 
						    	}
						    	// From here the account exists: session key, user id and the phone
						    	// and password from the registration map are copied into the
						    	// application object.
						    	boolean isComplete = json2.getBoolean("isComplete");	
						    	((GoodStudentsApplication)getApplication()).roleId = "3";
						    	((GoodStudentsApplication)getApplication()).sessionKey = json2.getString("sessionKey");
						    	((GoodStudentsApplication)getApplication()).userId = json2.getString("userId");
						    	((GoodStudentsApplication)getApplication()).loginUserPhone = Shared.map.get("phone");
						    	((GoodStudentsApplication)getApplication()).loginPassword = Shared.map.get("password");
						    	((GoodStudentsApplication)getApplication()).LOGIN_START= 2;
						    	
						    	String category = json2.getString("category");
						    	JSONObject json3 = new JSONObject(category);
						    	String id = json3.getString("id");
						    	String parentId = json3.getString("parentId");
						    	
						    	// Persists the login with role "3" and the category id and
						    	// parentId taken from the nested "category" object.
						    	LoginUser.saveUserLoginInfo(((GoodStudentsApplication)getApplication()).loginUserPhone, ((GoodStudentsApplication)getApplication()).loginPassword, 
						    			((GoodStudentsApplication)getApplication()).sessionKey, ((GoodStudentsApplication)getApplication()).userId, isComplete, "3", id, parentId,UserPerfectInfolActivity.this);
		    	
						    	getApplicationContext().sendBroadcast(new Intent(BroadcastActionConfig.REGISTER_SUCCESS));
						    	
						    	// Replaces the registration map with one holding only userId and
						    	// sessionKey, after phone and password were read from the old one.
						    	Shared.map = new HashMap<String,String>();
						    	Shared.map.put("userId", ((GoodStudentsApplication)getApplication()).userId);
						    	Shared.map.put("sessionKey", ((GoodStudentsApplication)getApplication()).sessionKey);
						    	// The dialog stays open until this thread's finally sends messages
						    	// 4 and 3.
						    	new QueryUserInfo(Shared.map).start();
						    		
						} 
						catch (Exception e) 
						{
							// Any JSON or missing-key failure lands here, including after partial
							// session state has already been stored.
							handler.sendEmptyMessage(4);
							Shared.showToast(getResources().getString(R.string.reqAbnormal), UserPerfectInfolActivity.this);
						}
					} 				
					else if (msgContent.equals("error")) 
					{
						handler.sendEmptyMessage(4);
						Shared.showToast(getResources().getString(R.string.reqAbnormal), UserPerfectInfolActivity.this);
					}
				}
			break;
			case 1:
				if(NetworkUtil.isNetworkConnected(UserPerfectInfolActivity.this))
				{
					mapManage.startMapLocation();
				}
				break;
			case 3:
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(UserPerfectInfolActivity.this, CustomZoomAnimation.class);
				startActivity(intent);
				finish();
				break;
			case 4:
				mDialog.ladingDismess();
				break;
			}
			super.handleMessage(msg);
		}
	 };
	 
	 
	 /**
	  * Runs off the UI thread because it does a blocking GET and downloads an image; it talks back
	  * only through handler.
	  */
	 class QueryUserInfo extends Thread 
		{
			Map<String, String> map = null;

			public QueryUserInfo(Map<String, String> map) 
			{
				this.map = map;
			}

			@Override
			public void run() 
			{
				try {
					// The map's userId and sessionKey become query parameters, encoded as UTF-8.
					String url = GetParamUtil.parseUrl("https://api.example/gtapi/app/get_user_info",
							map, "UTF-8");
					String result = HttpReq.doGet(url);
					if (result != null && !result.equals("")) 
					{	
						try 
						{
						    JSONObject jsons = new JSONObject(result);
						    boolean res = jsons.getBoolean("result");
						    if(res)
						    {
						    	Log.d("ddd", "个人信息"+result);
						    	LoginUser.saveUserLoginInfo(result, UserPerfectInfolActivity.this);
						    	JSONObject json2 = new JSONObject(jsons.getString("data"));	     
						    	String photo = json2.getString("photo");
						    	// The returned photo field is a relative path appended to the API
						    	// base.
						    	URL myUrl = new URL("https://api.example/gtapi/" + photo);
								InputStream is = myUrl.openStream();
								Bitmap bitmap = BitmapFactory.decodeStream(is);	
								if (bitmap != null) 
								{
									String path = SDCardUtil.getSDPath("portrait")+"my.png";
									// An empty SD directory prefix leaves the path as "" or bare
									// "my.png"; the method then returns without saving, but
									// finally still runs.
									if (path.equals("") || path.equals("my.png"))
									{
										return;
									}
									SDCardUtil.delFile(path);
									BitmapTools.getInstance().saveBitmapFile(bitmap, path,false);
									Log.d("ddd", "图像保存完成:"+(myUrl.toString()));
									is.close();
								}
						    }				 
						} 
						catch (Exception e) 
						{
							Log.d("ddd", "出错"+e);
						}
					}
				} 
				catch (UnsupportedEncodingException e) 
				{
					
				}
				finally
				{
					// 帐号已创建成功：无论个人信息或头像是否取到，都关闭加载框并进入主界面
					handler.sendEmptyMessage(4);
					// Messages are handled in send order, so the dialog closes (4) before the
					// screen switches (3), even when the lookup failed.
					handler.sendEmptyMessage(3);
				}
			}
		}
}
