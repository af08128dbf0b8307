/*
 * Loads the signed-in user's order list, keeps it in memory for filtering by payment status, and
 * starts payments. startLoading sends a request whose reply arrives on the handler. A successful
 * reply is parsed on a worker thread into mList, and the handler then calls the registered
 * listener's success (only if orders were found) and complete. A single shared instance holds the
 * list until destroy drops both. createPay is a static entry point that builds a signed Alipay
 * order or hands off to WeChat pay.
 */
package com.caldarex.goodstudents.pay.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.entity.MessageItem;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.pay.alipay.AlipayManage;
import com.caldarex.goodstudents.pay.alipay.Keys;
import com.caldarex.goodstudents.pay.wx.WXPayManage;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayManage {

    public static final String PAY_ORGANIZATION_WX = "微信";
    public static final String PAY_ORGANIZATION_UNIONPAY = "中国银联";
    public static final String PAY_ORGANIZATION_ALIPAY = "支付宝";

	public final static String PAY_TYPE_COMPLETE = "1";
	public final static String PAY_TYPE_UNFINISHED = "0";
	public final static String PAY_TYPE_REFUND = "2";
	/**
	 * Static and set only by the constructor, so it stays the first activity given until destroy
	 * lets a new instance be made.
	 */
	private static Activity context;
	private static PayManage manage = null;
	private List<MessageItem> mList;
	private OnPayDetailLoadingListener mDetailLoadingListener;
	/**
	 * Sent to the caller's handler once the Alipay call returns.
	 */
	private static final int RQF_PAY = 5;

	private PayManage(Activity context) {
		this.context = context;
	}

	/**
	 * The context is used only on first creation; later calls return the existing instance
	 * whatever activity is passed.
	 */
	public static PayManage getInstance(Activity context) {
		if (manage == null) {
			manage = new PayManage(context);
		}
		return manage;

	}

	public void startLoading() {

		if (NetworkUtil.isNetworkConnected(context)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionKey",
					((GoodStudentsApplication) context
							.getApplicationContext()).sessionKey);
			map.put("page", "1");
			// Requests page 1 with up to 3000 orders; no further pages are fetched.
			map.put("count", "3000");

			HttpReq.httpGetRequest("https://shop.example/gtapi/app/get_user_order_list", map,
					handler, context);
		} else {
			Shared.showToast(context.getString(R.string.networdError), context);
		}
	}

	/**
	 * Returns a new list of the stored items whose status equals payType exactly, e.g.
	 * PAY_TYPE_COMPLETE ("1"); before loading or after destroy it is empty.
	 */
	public List<MessageItem> getPayList(String payType) {
		List<MessageItem> list = new ArrayList<MessageItem>();

		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				String status = mList.get(i).status;
				if (status.equals(payType)) {
					MessageItem item = mList.get(i);
					list.add(item);
				}
			}
		}

		return list;
	}

	/**
	 * Removes only the first order with that id, and requires mList to have been loaded.
	 */
	public void removeOrder(String orderId) {

		for (int i = 0; i < mList.size(); i++) {
			if (orderId.equals(mList.get(i).orderId)) {
				mList.remove(i);
				break;
			}
		}
	}

	/**
	 * Built with no Looper argument, so it runs on the thread that created this instance; case 100
	 * is the order-list reply, while 2 and 1 come from ParsePayThread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// 订单列表请求返回
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String state = bundle.getString("state");
					if (state.equals("success")) {
						try {
							JSONObject json = new JSONObject(bundle
									.getString("req_result"));
							// Only a reply with result true is parsed; result false, bad JSON or
							// state error all go to error().
							boolean result = json.getBoolean("result");
							if (result) {
								new ParsePayThread(null, bundle
										.getString("req_result")).start();
							} else {
								if (mDetailLoadingListener != null) {
									mDetailLoadingListener.error();
								}
							}
						} catch (Exception e) {
							if (mDetailLoadingListener != null) {
								mDetailLoadingListener.error();
							}
						}

					} else if (state.equals("error")) {
						if (mDetailLoadingListener != null) {
							mDetailLoadingListener.error();
						}
					}
				} else {

					if (mDetailLoadingListener != null) {
						mDetailLoadingListener.error();
					}
				}
				break;
			case 2:
				if (mDetailLoadingListener != null) {
					mDetailLoadingListener.success();
				}
				break;
			case 1:
				if (mDetailLoadingListener != null) {
					mDetailLoadingListener.complete();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	class ParsePayThread extends Thread {
		private String con, type;

		public ParsePayThread(String type, String con) {
			this.type = type;
			this.con = con;
		}

		@Override
		public void run() {
			Log.d("nnn", "" + con);
			mList = JsonParse.getInstance().parsePayDetail(con);
			// For example, a parse yielding 4 orders sends 2 then 1, so the listener sees
			// success() then complete(); an empty or null result sends only 1.
			if (mList != null && mList.size() > 0) {
				handler.sendEmptyMessage(2);
			}
			handler.sendEmptyMessage(1);

		}
	}

	/**
	 * Clears the list and drops the shared instance, so the next getInstance call builds a fresh
	 * instance with the activity it is given.
	 */
	public void destroy() {
		if (mList != null)
			mList.clear();
		mList = null;
		manage = null;
	}

	public void setOnPayDetailLoadingListener(
			OnPayDetailLoadingListener mDetailLoadingListener) {
		this.mDetailLoadingListener = mDetailLoadingListener;
	}

	public interface OnPayDetailLoadingListener {

		public void success();

		public void error();

		public void complete();

	}

	public static void createPay(final MessageItem messageItem,
			String payOrganization, Handler handler, Activity activity) {
        if (payOrganization.equals(PAY_ORGANIZATION_ALIPAY)) {
            final String orderInfo = AlipayManage.getNewOrderInfo(messageItem);
            String sign = AlipayManage.sign(orderInfo, Keys.PRIVATE);
            // Escapes the signature before it is quoted into the order string; the one-argument
            // encode uses the platform default charset.
            sign = URLEncoder.encode(sign);
            // Gives orderInfo&sign="<encoded signature>"&sign_type="RSA", the string passed to
            // AliPay.pay.
            String info = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
            Log.i("nnn", "info = " + info);
            final String orderInfo1 = info;
            // The pay call returns its result string only when done, so it runs off the caller's
            // thread. Afterwards it broadcasts UPDATE_PAY_STATE whatever the result and sends
            // RQF_PAY.
            new Thread() {
                @Override
                public void run() {
                    // 构造AliPay 对象
                    AliPay alipay = new AliPay(activity, handler);
                    //调用支付接口
                    String result = alipay.pay(orderInfo1);
                    activity.sendBroadcast(new Intent(BroadcastActionConfig.UPDATE_PAY_STATE));
                    Log.i("nnn", "result = " + result);
                    handler.sendEmptyMessage(RQF_PAY);
                }
            }.start();

        } else if (payOrganization.equals(PAY_ORGANIZATION_WX)) {
            // WeChat payment is handed entirely to WXPayManage; no RQF_PAY message or broadcast is
            // sent from here.
            WXPayManage manage = new WXPayManage(activity, messageItem);
            manage.startWXPay();
        } else if (payOrganization.equals(PAY_ORGANIZATION_UNIONPAY)) {

        }
    }

	private static String getSignType() {
		return "sign_type=\"RSA\"";
	}

}
