/*
 * Lets the user ask for a refund on one paid order, which arrives in the launching Intent as the
 * serializable extra payList. onCreate binds the views and posts message 1, so the handler then
 * fills in the seller photo, seller name, order id, course and price. The four checkboxes act as
 * one choice: checking a box unchecks the rest and stores that box's code in refundField.
 * Submitting posts refundField, the optional message, the session key and orderId through HttpReq
 * together with the handler. The handler's what 100 branch reads the JSON reply, and on success it
 * broadcasts UPDATE_PAY_STATE and closes the screen.
 */
package com.caldarex.goodstudents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.entity.MessageItem;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *	申请退款 
 */
public class ApplyRefundPayActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * The order being refunded, read from the payList extra and never null-checked, so the caller
	 * must supply it.
	 */
	private MessageItem payItem;
	private TextView nameTextView, payCodeTextView, payNameTextView,priceTextView;
	private RoundImageView mImageView;
	private EditText msgEditText;
	private Button refundButton;
	/**
	 * Form fields for the POST. The map is rebuilt on every submit, so a refundBody from an
	 * earlier attempt is never sent again.
	 */
	private HashMap<String, String> map;
	private ImageLoader mImageLoader;
	private CheckBox noTimeBox, errorBox,xieshangBox,otherBox;
	private LinearLayout noTimeLayout,xieshangLayout, errorLayout, otherLayout;
	private DisplayImageOptions options; 
	
	/**
	 * Reason codes sent as refundField. Codes 1 to 3 belong to the first three boxes, and 0 marks
	 * the free-text reason, the only one that requires a message.
	 */
	private static final String REFUND_NO_TIME = "1";
	private static final String REFUND_XIESHANG = "2";
	private static final String REFUND_ERROR = "3";
	private static final String REFUND_OTHER = "0";
	/**
	 * Starts at the no-time code even when no box is checked. It also keeps the last checked code
	 * after that box is unchecked, so submit tests the boxes themselves rather than this field.
	 */
	private String refundField = REFUND_NO_TIME;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_pay_activity);
		payItem =(MessageItem) getIntent().getSerializableExtra("payList");
		findViews();
		// Posted rather than called directly, so the header fill runs from the main thread's queue
		// after onCreate returns.
		handler.sendEmptyMessage(1);
	}
	
	private void findViews(){
		getTopTitle();
		setGoodTeacherTitle("申请退款");
		
		nameTextView = (TextView)findViewById(R.id.refund_pay_activity_name);
		refundButton = (Button)findViewById(R.id.refund_pay_activity_submit_apply);
		
		mImageView = (RoundImageView)findViewById(R.id.refund_pay_activity_photo);
		payCodeTextView = (TextView)findViewById(R.id.refund_pay_activity_payCode);
		payNameTextView = (TextView)findViewById(R.id.refund_pay_activity_courseName);
		priceTextView = (TextView)findViewById(R.id.refund_pay_activity_totalPrice);
		noTimeBox = (CheckBox)findViewById(R.id.refund_pay_activity_NoTime_checkBox);
		xieshangBox = (CheckBox)findViewById(R.id.refund_pay_activity_xieshang_checkBox);
		errorBox = (CheckBox)findViewById(R.id.refund_pay_activity_error_checkBox);
		otherBox = (CheckBox)findViewById(R.id.refund_pay_activity_other_checkBox);
		
		noTimeLayout = (LinearLayout)findViewById(R.id.refund_pay_activity_NoTime_layout1);
		xieshangLayout = (LinearLayout)findViewById(R.id.refund_pay_activity_xieshang_layout2);
		errorLayout = (LinearLayout)findViewById(R.id.refund_pay_activity_error_layout3);
		otherLayout = (LinearLayout)findViewById(R.id.refund_pay_activity_other_layout4);
		// otherButton comes from the base activity. It is only made invisible here, so its layout
		// space is kept.
		otherButton.setVisibility(View.INVISIBLE);
		msgEditText = (EditText)findViewById(R.id.refund_pay_activity_refund_msg);
		
		// Whole rows are clickable. Each row toggles its checkbox, and the change then goes
		// through onCheckedChanged.
		noTimeLayout.setOnClickListener(this);
		xieshangLayout.setOnClickListener(this);
		errorLayout.setOnClickListener(this);
		otherLayout.setOnClickListener(this);
		refundButton.setOnClickListener(this);
		noTimeBox.setOnCheckedChangeListener(this);
		xieshangBox.setOnCheckedChangeListener(this);
		errorBox.setOnCheckedChangeListener(this);
		otherBox.setOnCheckedChangeListener(this);
		
		mImageLoader=BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.empty_2, R.drawable.empty_2, R.drawable.empty_2);
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.refund_pay_activity_NoTime_layout1:
			// setChecked fires onCheckedChanged, which clears the other three boxes when this one
			// becomes checked.
			if(noTimeBox.isChecked()) noTimeBox.setChecked(false);
			else noTimeBox.setChecked(true);
			break;
		case R.id.refund_pay_activity_xieshang_layout2:
			if(xieshangBox.isChecked()) xieshangBox.setChecked(false);
			else xieshangBox.setChecked(true);
			break;
		case R.id.refund_pay_activity_error_layout3:
			if(errorBox.isChecked()) errorBox.setChecked(false);
			else errorBox.setChecked(true);
			break;
		case R.id.refund_pay_activity_other_layout4:
			if(otherBox.isChecked()) otherBox.setChecked(false);
			else otherBox.setChecked(true);
			break;
		case R.id.refund_pay_activity_submit_apply:
			// "other" reason requires a written explanation
			if (refundField.equals(REFUND_OTHER) && msgEditText.getText().toString().equals("")) {
				Shared.showToast("请填写退款说明!", this);
				break;
			}
			if (NetworkUtil.isNetworkConnected(this)) {
				map = new HashMap<String, String>();
				// This test runs after the network check, so with no connection the user sees the
				// network error even when no reason is chosen.
				if (!noTimeBox.isChecked() && !xieshangBox.isChecked()
						&& !errorBox.isChecked() && !otherBox.isChecked()) {
					Shared.showToast("请选择退款原因!", this);
					break;
				}

				// An empty message is left out of the map rather than sent as an empty string.
				if (!msgEditText.getText().toString().equals(""))
					map.put("refundBody", msgEditText.getText().toString());
				map.put("refundField", refundField);
				map.put("sessionKey",
						((GoodStudentsApplication) getApplication()).sessionKey);
				map.put("orderId", payItem.orderId);
				// The handler is passed along so the reply can be handled on the main thread by
				// the what 100 branch below.
				HttpReq.httpPostRequest(
						"https://api.example/gtapi/app/user_apply_refund", map,
						handler, this);

			} else
				Shared.showToast(getString(R.string.networdError), this);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled. Every other key returns false without calling super, so it
		// never reaches the base activity's onKeyDown.
		boolean handled = false;
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			finish();
			handled = true;
		}
		return handled;
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Requires at least one seller entry whose second element is a Map holding photo
				// and name keys. Otherwise get(0) or the cast throws on the main thread.
				Map<String, String> userMap = (Map<String, String>) payItem.sellerList.get(0)[1];
				mImageLoader.displayImage("https://api.example/gtapi/"+userMap.get("photo"),
						mImageView, options);
				payCodeTextView.setText("订单号:" + payItem.orderId);
				payNameTextView.setText(payItem.courseName);
				nameTextView.setText(userMap.get("name"));
				priceTextView.setText("￥" + payItem.totalPrice);
				break;
			case 100:

				// Expects the response text under req_result. Success needs result true plus a
				// data string whose own status is true. A false result gives the error toast, and
				// a false status gives the failure toast.
				Bundle bundle = msg.getData();
				if (bundle != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								bundle.getString("req_result"));
						boolean res = jsonObject.getBoolean("result");
						if (res) {
							JSONObject json = new JSONObject(
									jsonObject.getString("data"));
							boolean state = json.getBoolean("status");
							if (state) {
								// Sent before finish, so receivers of UPDATE_PAY_STATE hear of the
								// change even though this screen closes right after.
								ApplyRefundPayActivity.this.getApplicationContext().sendBroadcast(
										new Intent(BroadcastActionConfig.UPDATE_PAY_STATE));
								Shared.showToast("申请退款成功!",
										ApplyRefundPayActivity.this);
								finish();
							} else
								Shared.showToast("申请退款失败!",
										ApplyRefundPayActivity.this);
						} else {
							Shared.showToast("申请退款出错!",
									ApplyRefundPayActivity.this);
						}
					} catch (Exception e) {
						// Any parse failure, including a missing req_result, shows the error toast
						// with the raw response text appended.
						Shared.showToast("申请退款出错!"+bundle.getString("req_result"),
								ApplyRefundPayActivity.this);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a box that becomes checked does anything here. The setChecked(false) calls re-enter
		// this method with isChecked false, which does nothing, so there is no loop. Example:
		// checking errorBox clears the other three boxes and sets refundField to 3.
		switch (buttonView.getId()) {
		case R.id.refund_pay_activity_NoTime_checkBox:
			
			if (isChecked) {
				xieshangBox.setChecked(false);
				errorBox.setChecked(false);
				otherBox.setChecked(false);
				refundField = REFUND_NO_TIME;
			}

			break;
		case R.id.refund_pay_activity_xieshang_checkBox:
			
			if (isChecked) {
				noTimeBox.setChecked(false);
				errorBox.setChecked(false);
				otherBox.setChecked(false);
				refundField = REFUND_XIESHANG;
			}

			break;
		case R.id.refund_pay_activity_error_checkBox:
			
			if (isChecked) {
				noTimeBox.setChecked(false);
				xieshangBox.setChecked(false);
				otherBox.setChecked(false);
				refundField = REFUND_ERROR;
			}

			break;
		case R.id.refund_pay_activity_other_checkBox:
			
			if (isChecked) {
				noTimeBox.setChecked(false);
				xieshangBox.setChecked(false);
				errorBox.setChecked(false);
				refundField = REFUND_OTHER;
			}

			break;
		
		default:
			break;
		}
		
	}
	
	
	

}
