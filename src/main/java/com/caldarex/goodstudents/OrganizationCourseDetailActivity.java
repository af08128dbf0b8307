/*
 * Shows one course's details and lets the user open its location, share it, dial its contact and
 * place an order for it. A Handler drives the work by message number: 1 fetches the course, 100
 * receives every network reply, 3 closes the loading dialog, and 2 and 4 fill the views. The
 * course reply is parsed on a worker thread into mList, which the click handlers and the
 * view-filling cases all read. A WebView shows the course's HTML page and routes its links by
 * scheme and host.
 */
package com.caldarex.goodstudents;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.utils.ToolUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizationCourseDetailActivity extends FinalActivity{
	/**
	 * Parsed course detail, null until ParseOrganizationCourse stores it; the map, share and
	 * contact clicks do nothing while it is null.
	 */
	private Map<String, Object>  mList = null;
	/**
	 * Request parameters, rebuilt for the course fetch and the contact counter; the order branch
	 * clears and refills whatever instance is already here.
	 */
	private Map<String, String>  map  = null;
	/**
	 * Used both to spot dial links in the page and to build the dial URI for the contact button.
	 */
	private static final String  contectTeacherUrl = "tel:";
	@ViewInject(id=R.id.iv_personal_bg)
	ImageView    personalBg;
	@ViewInject(id=R.id.organization_course_detail_activity_web)
	WebView mWebView;
	@ViewInject(id=R.id.organization_detail_activity_class)
	TextView className;
	@ViewInject(id=R.id.organization_detail_activity_time)
	TextView timeTextView;
	@ViewInject(id=R.id.organization_detail_activity_address)
	TextView address;
	@ViewInject(id=R.id.organization_detail_activity_originalPrice)
	TextView originalPrice;
	@ViewInject(id=R.id.organization_detail_activity_price)
	TextView price;
	@ViewInject(click="btnClick", id=R.id.all_title_other)
	Button   other;
	@ViewInject(id=R.id.organization_course_detail_activity_coupon)
	TextView couponTextView;
	@ViewInject(id=R.id.all_title_Title)
	TextView title;
	@ViewInject(click="btnClick", id=R.id.organization_cocurse_detail_activity_layout_address)
	LinearLayout addressLayout;
	@ViewInject(click="btnClick", id=R.id.all_title_back)
	TextView backTextView;
	@ViewInject(click="btnClick", id=R.id.personal_activity_contact)
	Button   contact;
	@ViewInject(click="btnClick", id=R.id.personal_activity_baoming)
	Button   baoming;
	@ViewInject(id=R.id.personal_activity_f)
	TextView textViewf;
	private LoadingDialog dialog = null;
	private String courseId;
	private String userId;
	/**
	 * Set from the parsed course in message 2; while false, ordering shows a notice instead of
	 * sending a request.
	 */
	private boolean isAdmit = false;
	/**
	 * Every order holds exactly one unit of the course.
	 */
	private static final String PAY_NUM  = "1";
	/** ImageLoader 实例和机构图像展示参数*/
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoodStudentsApplication.getInstance().addActivity(this);
		super.setContentView(R.layout.organization_course_detail_activity); 
		// Read before message 1 is queued, because the fetch puts it in the request.
		courseId = getIntent().getExtras().getString("courseId");
		// Queued rather than run now, so the fetch starts only after onCreate has finished
		// configuring the WebView.
		handler.sendEmptyMessage(1);
		WebSettings webSettings = mWebView.getSettings(); 
		webSettings.setSavePassword(false); 
		webSettings.setSaveFormData(false); 
		webSettings.setJavaScriptEnabled(true);
		// 4.2以下页面脚本可经反射调用本对象的任意方法,只在4.2及以上开放
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			mWebView.addJavascriptInterface(this, "favorlife");
		}
		// Always returns true, so the WebView never follows a link on its own; only own-host links
		// are reloaded into it explicitly.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url != null){
					if(url.startsWith(contectTeacherUrl)){
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}else if(isOwnHost(url)){
						view.loadUrl(url);
					}else {
						try {
							// Other links go to an outside app; with no app to handle them the
							// exception is only logged under "eee".
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Log.w("eee", e);
						}
					}
				}
				return true;
			}});
		init();
	}
	private static boolean isOwnHost(String url){
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if(scheme == null || host == null){
			return false;
		}
		if(!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")){
			return false;
		}
		host = host.toLowerCase();
		return host.equals("tutor.example") || host.endsWith(".tutor.example");
	}
	/** 初始数据*/
	public void init(){
		backTextView.setVisibility(View.VISIBLE);
		other.setBackgroundResource(R.drawable.share);
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.def_organization, R.drawable.def_organization, R.drawable.def_organization);
		title.setText("");
		// The cast holds only while the button's parent is a RelativeLayout; the button is set to
		// a 25dip square.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)other.getLayoutParams();
		lp.width   = ToolUtils.dip2px(this, 25);
		lp.height  = ToolUtils.dip2px(this, 25);
		other.setLayoutParams(lp);
	}
	/**点击事件*/
	public void btnClick(View view){
		// Called through the click attribute of the ViewInject fields.
		switch (view.getId()) {
		case R.id.all_title_back:
			backFinish();
			break;
		case R.id.organization_cocurse_detail_activity_layout_address:{
			// 课程详情未加载时不响应
			if(mList == null){
				break;
			}
			Intent intent = new Intent();
			// The course's X value is sent as longitude and Y as latitude.
			intent.putExtra("longitude", (String)mList.get("X"));
			intent.putExtra("latitude", (String)mList.get("Y"));
			intent.putExtra("name", "");
			intent.setClass(OrganizationCourseDetailActivity.this, AddressLocationSearchActivity.class);
			startActivity(intent);
			}break;
		case R.id.all_title_other:{
			// 课程详情未加载时不响应
			if(mList == null){
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("sharedContent", "免费为自己或者孩子寻找靠普的好老师社交软件.通过这款软件,您能够查找附近的机构,浏览机构的资料和课程.并能在线支付培训费用");
			intent.putExtra("sharedTitle", (String)mList.get("name"));
			intent.putExtra("sharedUrl", "http://www.tutor.example/");
			intent.putExtra("sharedIcon", "");
			intent.setClass(OrganizationCourseDetailActivity.this, TeacherInvitationActivity.class);
			startActivity(intent);
			}break;
		case R.id.personal_activity_contact:{
			// 课程详情未加载时不响应
			if(mList == null){
				break;
			}
			// Dials the course's contact number, then reports the contact with the org id that
			// message 4 stored in userId; case 100 ignores that reply.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(contectTeacherUrl+(String)mList.get("contactNumber")));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
			if(NetworkUtil.isNetworkConnected(this)){
				map = new HashMap<String, String>();
				map.put("sessionKey", ((GoodStudentsApplication)getApplication()).sessionKey);
				map.put("org_id", userId);
				HttpReq.httpGetRequest("https://tutor.example/gtapi/app/count_org_contact", map, handler, OrganizationCourseDetailActivity.this);
			}
			
			}break;
		case R.id.personal_activity_baoming:{
			// Only LOGIN_START 2 may order; any other value shows the login hint and starts the
			// login screen.
			if(((GoodStudentsApplication)getApplication()).LOGIN_START == 2){
				AlertDialog.Builder payDialog = new AlertDialog.Builder(this);
				if(!isAdmit){
					payDialog.setTitle("温馨提示!");
					payDialog.setMessage("该机构不是合作机构,无法购买该课程");
					payDialog.setNegativeButton("确定", null);
					payDialog.show();
				}else{
					if(NetworkUtil.isNetworkConnected(this)){
						dialog = new LoadingDialog(this, "生成订单中...");
						// The dialog is closed by message 3, which case 100 sends first on every
						// reply.
						dialog.ladingShow(3f);
						map.clear();
						map.put("sessionKey", ((GoodStudentsApplication)getApplication()).sessionKey);
						// The cart is a one-item array, e.g.
						// [{"courseId":"<courseId>","num":"1"}].
						map.put("cartDataJson", getPayJson().toString());
						HttpReq.httpPostRequest("https://tutor.example/gtapi/app/sumbit_user_order", map, handler, this);
					}else{
						Shared.showToast(getString(R.string.networdError), this);
					}
				}
			}else{
				Shared.showToast(getString(R.string.loginHint), this);
				Shared.startLogin(this);
			}
			}break;
		default:
			break;
		}
	}
	/**
	 * Runs on the main thread, so view updates here are allowed; the same handler is passed to
	 * HttpReq for every request.
	 */
	Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sends the course id and the device position held by the application; with no network
			// only a toast appears and nothing is fetched.
			case 1: {
				if(NetworkUtil.isNetworkConnected(OrganizationCourseDetailActivity.this)){
					map = new HashMap<String, String>();
					map.put("courseId", courseId);
					map.put("locationX", String.valueOf(((GoodStudentsApplication)getApplication()).MyLongitude));
					map.put("locationY", String.valueOf(((GoodStudentsApplication)getApplication()).MyLatitude));
					HttpReq.httpGetRequest("https://tutor.example/gtapi/app/get_mechanism_course", map, handler, OrganizationCourseDetailActivity.this);
				}else{
					Shared.showToast(getString(R.string.networdError), OrganizationCourseDetailActivity.this);
				}
				}break;
			case 3:
				if(dialog != null){
					dialog.ladingDismess();
					dialog = null;
				}
				break;
			// Also stores the org id from the nested "user" map, which the contact counter needs.
			case 4:{
				title.setText((String)mList.get("name"));
				className.setText((String)mList.get("address"));
				timeTextView.setText((String)mList.get("teachdurationtime"));
				mWebView.loadUrl("https://tutor.example"+(String)mList.get("HTMLurl"));
				Map<String, String> user = (Map<String, String>)mList.get("user");
				userId = user.get("id");
				}break;
			case 2:{
				// The unboxing casts need "isReturnCoupon", "isGroupon" and "isAdmit" present in
				// the parsed map.
				boolean isReturnCoupon = (Boolean) mList.get("isReturnCoupon");
				if(isReturnCoupon){
					couponTextView.setVisibility(View.VISIBLE);
					couponTextView.setText("返"+mList.get("couponPrice")+"元劵");
				}
				address.setText((String)mList.get("address"));
				boolean isGroup = (Boolean)mList.get("isGroupon");
				SpannableString msp = null;
				// For a group deal the regular price is shown struck through and the group price
				// becomes the main price.
				if(isGroup){
					originalPrice.setVisibility(View.VISIBLE);
					originalPrice.setText("¥"+(String)mList.get("price"));
					originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
					msp = new SpannableString("¥"+(String)mList.get("groupPrice"));
				}else{
					msp = new SpannableString("¥"+(String)mList.get("price"));
				}
				// Spans 0 to 1, so in "¥120" only the "¥" is drawn at 17dip, leaving the digits at
				// the view's own size.
				msp.setSpan(new AbsoluteSizeSpan(17,true),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				price.setText(msp);
				if(mList.containsKey("introduction")){
					List<Map<String, String>> introductionList =(List<Map<String, String>>) mList.get("introduction");
					if(introductionList!=null&&introductionList.size()>0){
						// Only the first introduction image is used, as the header background.
						mImageLoader.displayImage("https://tutor.example/gtapi/"+introductionList.get(0).get("image"), personalBg, options);
					}
				}
				isAdmit = (Boolean)mList.get("isAdmit");
				// The order button and its text are only ever made visible here, never hidden
				// again.
				if(isAdmit){
					baoming.setVisibility(View.VISIBLE);
					textViewf.setVisibility(View.VISIBLE);
				}
				}break;
			case 100:{
					// Closes any loading dialog before the reply is examined, whatever its
					// outcome.
					handler.sendEmptyMessage(3);
					Bundle dataBundle = msg.getData();
					if (dataBundle != null) {
						String msgContent = dataBundle.getString("state");
						String req_url = dataBundle.getString("req_url");
						// Only the "success" state is handled; any other state is dropped without
						// a message.
						if (msgContent.equals("success")) {
							try {
								JSONObject result = new JSONObject(dataBundle.getString("req_result"));
								if(result.getBoolean("result")) {
									if (req_url.equals("https://tutor.example/gtapi/app/sumbit_user_order")) {
										// Success is judged by whether the whole JSON text
										// contains the order-success phrase; the raw reply is
										// handed to SubmitPayActivity as payData.
										if (result.toString().contains("下单成功")) {
											Shared.showToast("订单生成成功!", OrganizationCourseDetailActivity.this);
											Intent intent = new Intent();
											intent.putExtra("type", "organization");
											intent.putExtra("payData", dataBundle.getString("req_result"));
											intent.setClass(OrganizationCourseDetailActivity.this, SubmitPayActivity.class);
											startActivity(intent);
										} else {
											Shared.showToast("订单生成出错!", OrganizationCourseDetailActivity.this);
										}
									} else if (req_url.equals("https://tutor.example/gtapi/app/count_org_contact")) {
										// the contact counter response needs no handling
									}else {
										// Any request URL other than the order and the counter is
										// treated as the course fetch.
										new ParseOrganizationCourse("GET_MECHANISM_COURSE", dataBundle.getString("req_result")).start();
									}
								}else{
									Shared.showToast(dataBundle.getString("req_result"), OrganizationCourseDetailActivity.this);
								}
							} catch (Exception e) {
								// A reply that is not JSON, or has no boolean "result", is shown
								// as raw text.
								Shared.showToast(dataBundle.getString("req_result"), OrganizationCourseDetailActivity.this);
							}		
						} 				
					}
				}
				break;
			case 0:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	public void backFinish(){
		this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here and finishes the activity; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFinish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * On a JSON error it prints the error and returns null, which the order branch would then call
	 * toString on.
	 */
	public JSONArray getPayJson(){
		JSONArray array = null;
		JSONObject object = null;
		try {	
			array = new JSONArray();
			object = new JSONObject();
			object.put("courseId", courseId);
			object.put("num", PAY_NUM);
			array.put(object);
		} catch (Exception e) {
			System.out.println(e);
			array = null;
		}
		return array;
	}
	/**
	 * Parses off the main thread, then posts 2 and 4, which the handler runs in that order. If
	 * parsing gives null or an empty map nothing is posted and the views stay unfilled.
	 */
	class ParseOrganizationCourse extends Thread{
		String type,con;
		public ParseOrganizationCourse(String type, String con){
			this.type = type;
			this.con = con;
		}
		@Override
		public void run() {
			Log.w("eee",con);
			mList  = JsonParse.getInstance().parseOrganizationCourseDetail(con);
			if(mList != null && mList.size() > 0){
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(4);
			} 
		}
	}
}
