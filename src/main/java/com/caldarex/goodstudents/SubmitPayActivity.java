/*
 * Shows an order for payment, lets the user pick one of three payment methods and an optional
 * coupon, then fetches the chosen provider's configuration and hands the order to PayManage. Order
 * data arrives either as a serialized MessageItem (extra "type" equals "bundle"), whose details
 * are then fetched, or as raw order JSON parsed at once. Every network reply and every step goes
 * through the one Handler, which chains steps by posting message codes: submit leads to 10 (apply
 * coupon) or straight to 8 (fetch config), then 9 (create payment). Later, 5 leads to 7, which
 * queries the order and opens PaySubmitDetailActivity. The steps share messageItem, couponId,
 * payOrganization, map and dialog.
 */
package com.caldarex.goodstudents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.entity.MessageItem;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.pay.alipay.Keys;
import com.caldarex.goodstudents.pay.message.PayManage;
import com.caldarex.goodstudents.pay.wx.WXKEY;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.RoundImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitPayActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private CheckBox aliCheckBox, wxCheckBox, bankCheckBox;
	private LinearLayout aliLayout, wxLayout, bankLayout;
	private LinearLayout couponLayout = null;// 优惠层
	private TextView payCodeTextView, nameTextView, payNameTextView,
			priceTextView, couponPirce, couponUsePriceTextView;
	private RoundImageView mImageView;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private Button submitButton;
	private MessageItem messageItem;
	private Map<String, String> map;
	private LoadingDialog dialog = null;
	/**
	 * couponId is null or empty when no coupon is chosen. payOrganization holds the label of the
	 * selected method, and case 8 compares it literally, so the labels set in onCheckedChanged
	 * must match those comparisons exactly.
	 */
	private String couponId, payOrganization = "支付宝";
	/**
	 * RQF_PAY and CREATE_PAY are Handler message codes. COUPON_REQ_CODE is only a request code for
	 * startActivityForResult, even though handler message 6 has the same number.
	 */
	private static final int RQF_PAY = 5, COUPON_REQ_CODE = 6, CREATE_PAY = 9;
	private Double couponPrice;
	/**
	 * Captured when the order is first shown, so each coupon choice is subtracted from the
	 * undiscounted total and not from an already reduced one.
	 */
	private Double originalTotalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GoodStudentsApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.submit_pay_activity);
		findViews();
		// The launching intent must carry a "type" extra. "bundle" means a MessageItem is passed
		// and only its orderId is used, by message 11, to fetch full details. Any other value
		// means "payData" holds order-creation JSON, which parsePay reads in its nested "order"
		// form.
		if (getIntent().getExtras().getString("type").equals("bundle")) {
			messageItem = (MessageItem) getIntent().getSerializableExtra(
					"payList");
			handler.sendEmptyMessage(11);
			// The serialized item is dropped from the intent; messageItem keeps the reference
			// already read.
			getIntent().removeExtra("payList");
		} else {
			parsePay(getIntent().getExtras().getString("payData"), false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		// Opens the coupon picker for this order; its choice comes back through onActivityResult
		// with COUPON_REQ_CODE.
		case R.id.submit_pay_activit_coupon_layout:// 跳入选择优惠券
			Intent intent = new Intent();
			intent.putExtra("title", "选择优惠劵");
			intent.putExtra("orderId", messageItem.orderId);
			intent.setClass(this, MyCouponActivity.class);
			startActivityForResult(intent, COUPON_REQ_CODE);
			break;
		// Tapping a method's row toggles its checkbox; onCheckedChanged then unchecks the other
		// two.
		case R.id.submit_pay_activity_payType_layout1:
			if (aliCheckBox.isChecked()) {
				aliCheckBox.setChecked(false);
			} else {
				aliCheckBox.setChecked(true);
			}
			break;
		case R.id.submit_pay_activity_payType_layout2:
			if (wxCheckBox.isChecked()) {
				wxCheckBox.setChecked(false);
			} else {
				wxCheckBox.setChecked(true);
			}
			break;
		case R.id.submit_pay_activity_payType_layout3:
			if (bankCheckBox.isChecked()) {
				bankCheckBox.setChecked(false);
			} else {
				bankCheckBox.setChecked(true);
			}
			break;

		// Submitting requires a network connection, exactly one checked method and a loaded
		// messageItem. Without a coupon it goes straight to the config request (8). With a coupon
		// it first posts the coupon use (10) and reaches 8 only if the server reports status true.
		case R.id.submit_pay_activity_submit_pay:
			if (NetworkUtil.isNetworkConnected(this)) {
				map = new HashMap<String, String>();
				if (!aliCheckBox.isChecked() && !wxCheckBox.isChecked() && !bankCheckBox.isChecked()) {
					Shared.showToast("请选择支付方式!", this);
					return;
				}
				if (messageItem != null) {
					if (couponId == null || couponId.equals("")) {
						handler.sendEmptyMessage(8);
					} else {
						handler.sendEmptyMessage(10);
					}
				} else {
					Shared.showToast("正在请求数据!", this);
				}
			} else {
				Shared.showToast(getString(R.string.networdError), this);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Runs on the main thread, so every view update and every step of the payment chain happens
	 * here. Each case either handles a reply or starts the next request, and the reply returns as
	 * message 100 or 101.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// HttpReq response
				// Queues the dismissal of the loading dialog for every HttpReq reply, success or
				// not. Because it is queued, it runs after this case finishes.
				handler.sendEmptyMessage(6);
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String type = bundle.getString("state");
					String req_url = bundle.getString("req_url");
					// A reply is acted on only when its JSON "result" is true. The branch is
					// chosen by the request URL that HttpReq echoes back in "req_url".
					if (type.equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(
									bundle.getString("req_result"));
							boolean res = jsonObject.getBoolean("result");
							if (res) {
								if (req_url
										.equals("https://api.tutor-platform.example/gtapi/app/Calipay_app_config")) {
									JSONObject jsonObject2 = new JSONObject(
											jsonObject.getString("data"));
									// Alipay settings from the server are copied into the static
									// Keys fields before CREATE_PAY is queued.
									Keys.DEFAULT_PARTNER = jsonObject2
											.getString("partner");
									Keys.DEFAULT_SELLER = jsonObject2
											.getString("seller_name");
									Keys.PRIVATE = jsonObject2
											.getString("private_key_string");
									Keys.PUBLIC = jsonObject2
											.getString("public_key_string");
									Keys.NOTIFY_URL = jsonObject2
											.getString("notify_url");
									handler.sendEmptyMessage(CREATE_PAY);
								} else if (req_url
										.equals("https://api.tutor-platform.example/gtapi/app/Cwechat_app_config")) {
									JSONObject jsonObject2 = new JSONObject(
											jsonObject.getString("data"));
									// WeChat settings are likewise copied into the static WXKEY
									// fields before CREATE_PAY is queued.
									WXKEY.APP_ID = jsonObject2
											.getString("app_id");
									WXKEY.WX_notify_url = jsonObject2
											.getString("notify_url");
									WXKEY.PARTNER_ID = jsonObject2
											.getString("partner_id");
									WXKEY.PARTNER_KEY = jsonObject2
											.getString("partner_key");
									WXKEY.APP_SECRET = jsonObject2
											.getString("app_secret");
									WXKEY.APP_KEY = jsonObject2
											.getString("pay_sign_key");
									handler.sendEmptyMessage(CREATE_PAY);
								} else if (req_url
										.equals("https://api.tutor-platform.example/gtapi/app/user_use_coupon")) {
									JSONObject jsonObject2 = new JSONObject(
											jsonObject.getString("data"));
									// The coupon must be recorded on the order before payment
									// starts, so only status true moves on to the config request
									// (8).
									boolean state = jsonObject2
											.getBoolean("status");
									if (state) {
										handler.sendEmptyMessage(8);
									} else {
										Shared.showToast(
												"调用支付接口出错:"
														+ jsonObject2
																.toString(),
												SubmitPayActivity.this);
									}
								} else {
									// Any other URL, which in this class can only be the
									// order-detail query from message 7, is the payment outcome.
									// It is parsed in the flat shape without a UI refresh, marked
									// curPay, and passed to the detail screen. CLEAR_TOP plus
									// finish leaves no copy of this screen behind.
									Log.d("iii",
											"支付数据"
													+ bundle.getString("req_result"));
									parsePay(bundle.getString("req_result"),
											true);
									messageItem.curPay = true;
									Intent intent = new Intent();
									intent.putExtra("isPayResult", true);
									Bundle bundle3 = new Bundle();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									bundle3.putSerializable("payList",
											messageItem);
									intent.putExtras(bundle3);
									intent.setClass(SubmitPayActivity.this,
											PaySubmitDetailActivity.class);
									SubmitPayActivity.this.startActivity(intent);
									SubmitPayActivity.this.finish();
								}
							}
						} catch (Exception e) {
							// Any JSON key that is missing or has the wrong type ends up here, and
							// the exception message is shown as a toast.
							Shared.showToast(e.getMessage(),
									SubmitPayActivity.this);
						}
					} else if (type.equals("error")) {

						Shared.showToast(bundle.getString("req_result"),
								SubmitPayActivity.this);
					}

				}

				break;
			// GetAsyncReq replies are tagged with a "type" string. Only the detail fetch started
			// by message 11 is handled.
			case 101:// GetAsyncReq response
				Bundle bundle2 = msg.getData();
				if (bundle2 != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								bundle2.getString("req_result"));
						boolean res = jsonObject.getBoolean("result");
						String type = bundle2.getString("type");
						if (type.equals("GET_USER_ORDER_DATEIL")) {
							if (res) {
								// parsePay in submit mode skips its own UI refresh, so message 1
								// is posted explicitly to show the freshly parsed order.
								parsePay(bundle2.getString("req_result"), true);
								handler.sendEmptyMessage(1);
							} else {
								Shared.showToast(bundle2.getString("req_result"),
										SubmitPayActivity.this);
							}

						}

					} catch (Exception e) {
						Shared.showToast(e.getMessage(),
								SubmitPayActivity.this);
					}
				}

				break;
			case 1:// 显示订单信息
				// Reads the seller map at index 1 of the first itemList entry. The order must have
				// at least one item, and that item must include a seller.
				Map<String, String> user = (Map<String, String>) messageItem.sellerList
						.get(0)[1];
				couponPirce.setText("￥" + messageItem.totalPrice);
				// Both price views start from totalPrice. Its value is kept so that
				// onActivityResult can reset the total before applying another coupon.
				originalTotalPrice = messageItem.totalPrice;
				payCodeTextView.setText("订单号:"
						+ messageItem.orderId);
				nameTextView.setText(user.get("name"));
				payNameTextView.setText(messageItem.courseName);
				priceTextView.setText("￥" + messageItem.totalPrice);

				mImageLoader.displayImage(
						"https://api.tutor-platform.example/gtapi/" + user.get("photo"),
						mImageView, options);
				break;
			// Message 3 always clears the reference, while message 6 only touches a dialog that
			// exists; both dismiss the loading dialog.
			case 3:
				if (dialog != null) {
					dialog.ladingDismess();
				}
				dialog = null;
				break;
			case 6:
				if (dialog != null) {
					dialog.ladingDismess();
					dialog = null;
				}
				break;
			// Shows a query dialog, then queues message 7 to ask the server for the order's
			// current payment state.
			case RQF_PAY:
				dialog = new LoadingDialog(SubmitPayActivity.this, "正在查询支付结果!");
				dialog.ladingShow(3.0F);
				handler.sendEmptyMessage(7);
				break;
			case 7:// 查询订单详情
				// The order detail is requested with sessionKey and orderId. The reply returns as
				// message 100 and falls into its last branch, which opens the result screen.
				map = new HashMap<String, String>();
				map.put("sessionKey",
						((GoodStudentsApplication) getApplication()).sessionKey);
				map.put("orderId", messageItem.orderId);
				HttpReq.httpGetRequest("https://api.tutor-platform.example/gtapi/app/get_user_order_detail", map,
						handler, SubmitPayActivity.this);
				break;
			// By this point Keys or WXKEY has just been filled from the config reply, and
			// payOrganization tells PayManage which provider to use.
			case CREATE_PAY:
				PayManage.createPay(messageItem, payOrganization, handler,
						SubmitPayActivity.this);
				break;
			case 10:// 使用优惠券
				// Posts the chosen coupon id for this order. The reply is handled in case 100
				// under the user_use_coupon URL.
				map = new HashMap<String, String>();
				map.put("sessionKey",
						((GoodStudentsApplication) getApplication()).sessionKey);
				map.put("orderId", messageItem.orderId);
				map.put("ids", couponId);
				HttpReq.httpPostRequest("https://api.tutor-platform.example/gtapi/app/user_use_coupon", map, handler,
						SubmitPayActivity.this);
				break;
			case 8:// 请求支付配置

				// A new loading dialog replaces the reference in dialog. The endpoint depends on
				// payOrganization, and the reply's branch in case 100 queues CREATE_PAY.
				dialog = new LoadingDialog(SubmitPayActivity.this,
						"正在请求支付数据!");
				dialog.ladingShow(3.0F);
				map = new HashMap<String, String>();
				map.put("sessionKey",
						((GoodStudentsApplication) getApplication()).sessionKey);
				if (payOrganization.equals("支付宝")) {
					HttpReq.httpGetRequest("https://api.tutor-platform.example/gtapi/app/Calipay_app_config",
							map, handler, SubmitPayActivity.this);
				} else if (payOrganization.equals("微信")) {
					HttpReq.httpGetRequest("https://api.tutor-platform.example/gtapi/app/Cwechat_app_config", map,
							handler, SubmitPayActivity.this);
				} else if (payOrganization.equals("中国银联")) {
					// no request is sent for UnionPay
				}
				break;
			case 11:// 获取订单详情
				// Fetches full order details for the item passed in the intent. The reply returns
				// as message 101 tagged GET_USER_ORDER_DATEIL.
				map = new HashMap<String, String>();
				map.put("sessionKey",
						((GoodStudentsApplication) getApplication()).sessionKey);
				map.put("orderId", messageItem.orderId);
				new GetAsyncReq(handler, map,
						"https://api.tutor-platform.example/gtapi/app/get_user_order_detail",
						"GET_USER_ORDER_DATEIL",
						"GET").execute("");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean inteCept = false;
		// The back key is consumed and closes the screen. Other keys return false without calling
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			inteCept = true;
			finish();
		}
		return inteCept;
	}

	/**
	 * Besides binding views, this registers the broadcast receiver, which onDestroy unregisters,
	 * so it must run once per instance. getTopTitle runs before the BaseActivity title helpers and
	 * otherButton are used.
	 */
	private void findViews() {
		getTopTitle();
		setGoodTeacherTitle("提交订单");
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(BroadcastActionConfig.QUERY_WX_PAY_STATE);
		super.registerReceiver(this.receiver, localIntentFilter);
		couponUsePriceTextView = (TextView) findViewById(R.id.submit_pay_activity_couponUsePrice);
		submitButton = (Button) findViewById(R.id.submit_pay_activity_submit_pay);
		mImageView = (RoundImageView) findViewById(R.id.submit_pay_activity_photo);
		couponLayout = (LinearLayout) findViewById(R.id.submit_pay_activit_coupon_layout);
		nameTextView = (TextView) findViewById(R.id.submit_pay_activity_name);
		couponPirce = (TextView) findViewById(R.id.submit_pay_activity_couponPrice);
		payCodeTextView = (TextView) findViewById(R.id.submit_pay_activity_payCode);
		payNameTextView = (TextView) findViewById(R.id.submit_pay_activity_courseName);
		priceTextView = (TextView) findViewById(R.id.submit_pay_activity_totalPrice);
		aliCheckBox = (CheckBox) findViewById(R.id.submit_pay_activity_payType_ali_checkBox);
		wxCheckBox = (CheckBox) findViewById(R.id.submit_pay_activity_payType_wx_checkBox);
		bankCheckBox = (CheckBox) findViewById(R.id.submit_pay_activity_payType_bank_checkBox);
		otherButton.setVisibility(View.INVISIBLE);
		aliLayout = (LinearLayout) findViewById(R.id.submit_pay_activity_payType_layout1);
		wxLayout = (LinearLayout) findViewById(R.id.submit_pay_activity_payType_layout2);
		bankLayout = (LinearLayout) findViewById(R.id.submit_pay_activity_payType_layout3);
		aliLayout.setOnClickListener(this);
		wxLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		aliCheckBox.setOnCheckedChangeListener(this);
		wxCheckBox.setOnCheckedChangeListener(this);
		bankCheckBox.setOnCheckedChangeListener(this);

		// Image loader and options are set up here because case 1 uses them to show the seller
		// photo, with empty_2 as the placeholder.
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.empty_2, R.drawable.empty_2, R.drawable.empty_2);
	}

	/**
	 * On a QUERY_WX_PAY_STATE broadcast, relays UPDATE_PAY_STATE through the application context
	 * and starts the payment-result query (message 5).
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActionConfig.QUERY_WX_PAY_STATE)) {
				getApplicationContext().sendBroadcast(new Intent(BroadcastActionConfig.UPDATE_PAY_STATE));
				handler.sendEmptyMessage(5);
			}
		}
	};
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.submit_pay_activity_payType_ali_checkBox:
			if (isChecked) {
				wxCheckBox.setChecked(false);
				bankCheckBox.setChecked(false);
				payOrganization = "支付宝";
			}
			break;
		case R.id.submit_pay_activity_payType_wx_checkBox:
			if (isChecked) {
				aliCheckBox.setChecked(false);
				bankCheckBox.setChecked(false);
				payOrganization = "微信";
			}
			break;
		case R.id.submit_pay_activity_payType_bank_checkBox:
			if (isChecked) {
				aliCheckBox.setChecked(false);
				wxCheckBox.setChecked(false);
				payOrganization = "中国银联";
			}
			break;
		default:
			break;
		}

	}
	/**
	 * @param con
	 * @param isSubmitResult
	 *            是否是支付,防止重更新UI
	 */
	private void parsePay(String con, boolean isSubmitResult) {
		// Always replaces messageItem with a new item. Order-creation data nests the order as
		// data.order, while detail replies put it directly in data. Any parse failure is printed
		// and swallowed, leaving a partly filled messageItem and no UI refresh.
		try {
			JSONObject jsonObject = new JSONObject(con);
			messageItem = new MessageItem();
			String newJsonString = jsonObject.getString("data");
			JSONObject jsonObject2 = null;
			if (!isSubmitResult) {// 如果是生成订单的数据// 数据结构不同
				JSONObject jsonObject22 = new JSONObject(newJsonString);
				String orderString = jsonObject22.getString("order");
				jsonObject2 = new JSONObject(orderString);
			} else {
				jsonObject2 = new JSONObject(newJsonString);
			}
			messageItem.allowDelete = jsonObject2.getBoolean("allowDelete");
			messageItem.courseName = jsonObject2.getString("courseName");
			String couponItem = jsonObject2.getString("couponItem");
			// A coupon is read only when the couponItem text is longer than five characters, so a
			// JSON null, which getString returns as "null", or "{}" is skipped.
			if (couponItem != null && couponItem.length() > 5) {// 优惠券
				Map<String, String> map = new HashMap<String, String>();
				JSONObject couponJsonObject = new JSONObject(couponItem);
				map.put("expired", couponJsonObject.getString("expired"));
				map.put("canUse", couponJsonObject.getString("canUse"));
				map.put("return", couponJsonObject.getString("return"));
				messageItem.mapCoupon = map;
			}
			messageItem.createTime = jsonObject2.getString("createTime");
			messageItem.payable = jsonObject2.getDouble("payable");
			messageItem.preferential = jsonObject2.getDouble("preferential");
			messageItem.editTime = jsonObject2.getString("editTime");
			messageItem.payTime = jsonObject2.getString("payTime");
			messageItem.isComment = jsonObject2.getBoolean("isComment");
			// Each item becomes an Object[2]. Index 0 holds the item fields and index 1 holds the
			// seller map, which stays null when the item has no seller.
			if (!jsonObject2.isNull("itemList")) {
				JSONArray jsonArray = new JSONArray(
						jsonObject2.getString("itemList"));
				List<Object[]> sellerList = new ArrayList<Object[]>();
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject3 = jsonArray.getJSONObject(j);
					Object[] mObject = new Object[2];
					Map<String, String> map = new HashMap<String, String>();
					map.put("itemNum", jsonObject3.getString("itemNum"));
					map.put("createTime", jsonObject3.getString("createTime"));
					map.put("orderId", jsonObject3.getString("orderId"));
					map.put("course_data",
							jsonObject3.getString("course_data"));
					map.put("editTime", jsonObject3.getString("editTime"));
					map.put("courseId", jsonObject3.getString("courseId"));
					map.put("itemPrice", jsonObject3.getString("itemPrice"));
					map.put("itemId", jsonObject3.getString("itemId"));
					mObject[0] = map;
					if (!jsonObject3.isNull("seller")) {
						Map<String, String> map2 = new HashMap<String, String>();
						String seller = jsonObject3.getString("seller");
						JSONObject jsonObject4 = new JSONObject(seller);
						map2.put("photo", jsonObject4.getString("photo"));
						map2.put("phone", jsonObject4.getString("phone"));
						map2.put("callPhone", jsonObject4.getString("callPhone"));
						map2.put("sellerId", jsonObject4.getString("sellerId"));
						map2.put("isOrg", jsonObject4.getString("isOrg"));
						map2.put("name", jsonObject4.getString("name"));
						mObject[1] = map2;
					}
					sellerList.add(mObject);
				}
				messageItem.sellerList = sellerList;
			}
			// Presence is detected by a substring search on the whole order JSON. The message is
			// kept only when the value's text is longer than six characters.
			if (jsonObject2.toString().contains("couponMsgEntity")) {
				String couponJSONO = jsonObject2.getString("couponMsgEntity");
				if (couponJSONO.length() > 6) {
					JSONObject couponJSONObject = new JSONObject(couponJSONO);
					Map<String, String> msgCoupOnMap = new HashMap<String, String>();
					msgCoupOnMap.put("couponMsg",
							couponJSONObject.getString("msg"));
					messageItem.couponMsgEntityMap = msgCoupOnMap;
				}
			}
			messageItem.allowRefund = jsonObject2.getBoolean("allowRefund");
			messageItem.orderId = jsonObject2.getString("orderId");
			messageItem.status = jsonObject2.getString("status");
			messageItem.statusName = jsonObject2.getString("statusName");
			messageItem.tradeNo = jsonObject2.getString("tradeNo");
			messageItem.userId = jsonObject2.getString("userId");
			messageItem.totalPrice = jsonObject2.getDouble("totalPrice");

			// Only order-creation data refreshes the screen here; the other callers handle the
			// display themselves.
			if (!isSubmitResult) {
				handler.sendEmptyMessage(1);
			}

		} catch (Exception e) {
			System.out.println(e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The total is reset to its original value first, so switching coupons never stacks
		// discounts. An empty couponId clears the discount. Otherwise couponPrice, read as an int,
		// is subtracted, so a total of 100.0 with a coupon of 20 shows ￥80.0 and -￥20.0.
		if (requestCode == COUPON_REQ_CODE) {
			if (resultCode == RESULT_OK) {
				messageItem.totalPrice = originalTotalPrice;
				couponId = data.getExtras().getString("couponId");
				if (couponId.equals("")) {
					couponPirce.setText("￥" + messageItem.totalPrice);
					couponUsePriceTextView.setText("");
					return;
				} else {
					couponPrice = (double) data.getExtras().getInt(
							"couponPrice");
					Double curPrice = sub(messageItem.totalPrice, couponPrice);
					messageItem.totalPrice = curPrice;
					couponPirce.setText("￥" + messageItem.totalPrice);
					couponUsePriceTextView.setText("-￥" + couponPrice);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Subtracts through BigDecimal built from each value's decimal string, so 0.3 - 0.1 gives 0.2
	 * rather than the plain double result 0.19999999999999998.
	 */
	public double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in findViews; the order reference is cleared as the screen
		// goes away.
		unregisterReceiver(receiver);
		messageItem = null;
		super.onDestroy();
	}
}
