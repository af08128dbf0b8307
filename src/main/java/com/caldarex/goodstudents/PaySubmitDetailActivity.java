/*
 * Shows one order, a MessageItem passed as the Serializable "payList", with its seller taken from
 * the map in sellerList entry 0, index 1. onCreate restores the order and findViews binds the
 * views, then posts message 1 so the handler fills them according to the status: "1" completed,
 * "2" refund in progress, anything else failed. Clicks on the course area open a teacher or
 * organization course page. The contact button dials or opens a chat, and the second button leads
 * to a refund request or a new payment. Back, by key or title button, calls exitActivity before
 * finishing only for a completed order with curPay set.
 */
package com.caldarex.goodstudents;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.Config;
import com.caldarex.goodstudents.entity.MessageItem;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.Map;

/**
 * 订单详情
 */
public class PaySubmitDetailActivity extends BaseActivity {
	/**
	 * Status values matched against payItem.status; the completed checks in this class use the
	 * literal "1".
	 */
	private static final String PAY_STATE_COMPLETE = "1";
	private static final String PAY_STATE_REFUND = "2";
	private RoundImageView mImageView;
	private TextView timeTextView,nameTextView,payCodeTextView,
	payNameTextView,priceTextView,payStateTextView,settlementTextView;
	private Button againSubmitButton,contactButton;
	private LinearLayout dateLayout;
	private Map<String, String> userMap;
	private  MessageItem payItem;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Read from the intent on every create; the coupon dialog can only show when this is true.
	 */
	private boolean isPayResult=false;//是否是支付结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        super.setContentView(R.layout.pay_submit_detail_activity);
        isPayResult=getIntent().getBooleanExtra("isPayResult", false);
		// 重建时(如旋转)订单来自保存的状态，intent里的已移除
		payItem=(MessageItem)(savedInstanceState != null ? savedInstanceState.getSerializable("payList") : getIntent().getSerializableExtra("payList"));
		// Index 1 of the first sellerList entry holds the seller map (isOrg, photo, name, phone,
		// callPhone); index 0 holds the item map with courseId, read in onClick.
		userMap = (Map<String, String>) payItem.sellerList.get(0)[1];
		// Removed only after payItem and userMap have been read.
		getIntent().removeExtra("payList");
		findViews();
	}
	/**
	 * 绑定查找从XML文件
	 */
	private void findViews() {
		getTopTitle();
		setGoodTeacherTitle("订单详情");
		
		settlementTextView=(TextView)findViewById(R.id.personal_activity_f);//结算方式
		nameTextView=(TextView)findViewById(R.id.submit_pay_activity_name);//名字
		dateLayout=(LinearLayout)findViewById(R.id.pay_submit_detail_activity_layout);
	    contactButton=(Button)findViewById(R.id.submit_pay_activity_contact);
	    
	    againSubmitButton=(Button)findViewById(R.id.personal_activity_again_submit);
	    mImageView=(RoundImageView)findViewById(R.id.pay_submit_detail_activity_photo);
	 
	    payCodeTextView=(TextView)findViewById(R.id.pay_submit_detail_activity_payCode);//支付号码

	    payNameTextView=(TextView)findViewById(R.id.submit_pay_activity_courseName);//订单名
	    priceTextView=(TextView)findViewById(R.id.pay_submit_detail_activity_totalPrice);//支付总价格
	    payStateTextView=(TextView)findViewById(R.id.pay_submit_detail_activity_state);//支付状态
	    timeTextView=(TextView)findViewById(R.id.pay_submit_detail_activity_time);//支付时间
	    // Hidden because this page has no action on the title bar's right button.
	    otherButton.setVisibility(View.INVISIBLE);
	    //添加监听
	    contactButton.setOnClickListener(this);
	    againSubmitButton.setOnClickListener(this);
	    dateLayout.setOnClickListener(this);
	  
	    
	    // Set before message 1 is posted, because the handler uses both to load the seller photo.
	    mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.empty_2,
				R.drawable.empty_2, R.drawable.empty_2);
	    // Posting rather than filling inline means the views are filled once onCreate has
	    // returned, on the main looper.
	    handler.sendEmptyMessage(1);
	
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.all_title_back://返回键
			// A completed order with curPay set also calls exitActivity; any other order only
			// finishes this page.
			if(payItem.status.equals("1")){//交易成功
				if(payItem.curPay){//当前支付成功
					GoodStudentsApplication.getInstance().exitActivity();//退出当前的Actiivty
				}
			}
			
			finish();
			
			break;
		case R.id.pay_submit_detail_activity_layout:
			//跳转培训
		
			 Intent intent=new Intent();
			 Map<String, String> itemMap = (Map<String, String>) payItem.sellerList.get(0)[0];
			 // Only the exact string "false" opens the teacher course page; any other value, such
			 // as "true", opens the organization course page.
			 if(userMap.get("isOrg").equals("false")){
				 intent.setClass(this, TeacherCourseDetailActivity.class);
				 intent.putExtra("teacherIcon","https://api.example/gtapi/"+userMap.get("photo"));
				 intent.putExtra("courseId" ,itemMap.get("courseId")); 
				 intent.putExtra("teacherName",userMap.get("name"));
				 // The teacher's user id passed on is the seller's phone value.
				 intent.putExtra("teacherUserId",userMap.get("phone"));
				 intent.putExtra("courseName",payItem.courseName);
			 }else{
				 intent.setClass(this, OrganizationCourseDetailActivity.class);
				 intent.putExtra("isAdmit", true);
				 intent.putExtra("courseId" , itemMap.get("courseId"));
			 }
			 startActivity(intent);
			 break;
		case R.id.submit_pay_activity_contact:
			//联系老师
			if(!payItem.status.equals("1")){//不为付款成功，联系客服点话
				Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + Config.CONTECT));
				intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentCall);
				break;
				
			}
			
		

			// Boolean.valueOf is true only for "true" in any letter case, so any other value takes
			// the teacher chat path.
			boolean  isOrg = Boolean.valueOf(userMap.get("isOrg"));
			if(isOrg){
				Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + userMap.get("callPhone")));
				intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentCall);
			}else{
				// Only the chat needs the network; dialing an organization is not checked.
				if(!(NetworkUtil.isNetworkConnected(this)))
				{  
					Shared.showToast(getString(R.string.networdError), this);
	    
				}else{
					Intent intentchat = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("teacherName",userMap.get("name"));
					mBundle.putString("teacherUserId",userMap.get("phone"));
					mBundle.putString("teacherCourseName", "");
					mBundle.putString("sessionKey",((GoodStudentsApplication)(getApplication())).sessionKey);
					mBundle.putString("teacherIcon", "https://api.example/gtapi/"+userMap.get("photo"));
					intentchat.putExtras(mBundle);
					intentchat.setClass(this, ChatActivtiy.class);
					startActivity(intentchat);
				}
			
			}
			break;
		case R.id.personal_activity_again_submit:
			Intent intent1 = new Intent();
			
			// Both branches pass the order on as "payList": a completed order goes to the refund
			// request and this page finishes, and any other goes to SubmitPayActivity with type
			// "bundle" while this page stays open.
			if(payItem.status.equals("1")){
				Bundle bundle=new Bundle();
				bundle.putSerializable("payList",payItem);
				intent1.putExtras(bundle);
				intent1.setClass(this, ApplyRefundPayActivity.class);
				// finish only marks the activity to close, so the startActivity call below still
				// runs.
				finish();
			}else{
				Bundle bundle=new Bundle();
				bundle.putSerializable("payList",payItem);
				intent1.putExtras(bundle);
				intent1.putExtra("type", "bundle");
				intent1.setClass(this, SubmitPayActivity.class);
			}
			
			
			
			startActivity(intent1);
			
			break;

		default:
			break;
		}

	}
	/**
	 * 拦截点击系统物理键
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Same exit rule as the title back button, then the key is consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(payItem.status.equals("1")){//交易成功
				if(payItem.curPay){//当前支付成功
					GoodStudentsApplication.getInstance().exitActivity();//退出当前的Actiivty
				}
			}
			
			finish();
			return true;
		}
		return false;
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) { 

			case 1:
				
				mImageLoader.displayImage("https://api.example/gtapi/" + userMap.get("photo"), mImageView, options);
				timeTextView.setText(payItem.createTime);
				nameTextView.setText(userMap.get("name"));
					
				payCodeTextView.setText(payItem.orderId);
				payNameTextView.setText(payItem.courseName);
				// The total price is shown as stored, prefixed with the yuan sign.
				priceTextView.setText("￥" + payItem.totalPrice);
				
			  
			    if(payItem.status.equals("1")){//交易成功
				    boolean isOrg = Boolean.valueOf(userMap.get("isOrg"));
					
					if(isOrg){//机构
						contactButton.setText("联系机构");
					}else{
						contactButton.setText("联系老师");
					
					}
						
					payStateTextView.setTextColor(Color.parseColor(getString(R.color.color_009999)));
				    
					againSubmitButton.setText("申请退款");
					// The coupon dialog is shown only if the order is completed, has not been
					// commented on, was opened as a pay result and has a couponMsgEntityMap.
					if(payItem.isComment){
						payStateTextView.setText("交易已成功!\n已给老师评价");
					}else{
						payStateTextView.setText("交易已成功");
						if(isPayResult){//如果是支付结果
							if(payItem.couponMsgEntityMap!=null){//优惠券不为空

								LayoutInflater inflater = getLayoutInflater();
								View layout = inflater.inflate(R.layout.pay_coupon_price_dailog,null);
								TextView textCouponPrice = (TextView)layout.findViewById(R.id.pay_coupon_price_dialog_textCouponPrice);
								Button buttonDetermine=(Button)layout.findViewById(R.id.pay_coupon_price_dialog_buttonDetermine);
								// Declared final so the button listener can dismiss it; the custom
								// layout supplies both the text and the button.
								final AlertDialog couponPirceDialog = new AlertDialog.Builder(PaySubmitDetailActivity.this).create();
								couponPirceDialog.setView(layout);
								buttonDetermine.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										couponPirceDialog.dismiss();
									}
								});
								textCouponPrice.setText("恭喜您!\n"+payItem.couponMsgEntityMap.get("couponMsg"));
								couponPirceDialog.show();
							}
						
						}
					
						
					
					}
				}else if(payItem.status.equals(PAY_STATE_REFUND)){//退款处理中
					// A refund in progress hides the settlement line and the second button, so
					// neither a refund nor a new payment can be started from here.
					settlementTextView.setVisibility(View.GONE);
					againSubmitButton.setVisibility(View.GONE);
					payStateTextView.setText("退款处理中");
					
				}else{//交易失败
					// A failed order keeps the second button, whose click takes the
					// SubmitPayActivity branch because the status is not "1".
					payStateTextView.setText("交易失败!");
					payStateTextView.setTextColor(Color.parseColor(getString(R.color.color_FF0000)));
				}
			    
			
				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that onCreate reads first on recreation, since the intent extra was
		// removed.
		outState.putSerializable("payList", payItem);
	}
	@Override
	protected void onDestroy() {
		payItem=null;
		super.onDestroy();
	}
	
  
}
