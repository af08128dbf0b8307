package com.caldarex.goodstudents.pay.wx;

import android.app.Activity;
import android.util.Log;

import com.caldarex.goodstudents.entity.MessageItem;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 微信支付: builds the pay request for an order from the config in WXKEY, signs it and hands it to
 * WeChat. The result comes back through wxapi.WXPayEntryActivity.
 */
public class WXPayManage {

	private Activity activity;
	private MessageItem messageItem;
	private IWXAPI api;

	public WXPayManage(Activity activity, MessageItem messageItem) {
		this.activity = activity;
		this.messageItem = messageItem;
		api = WXAPIFactory.createWXAPI(activity, WXKEY.APP_ID);
	}

	public void startWXPay() {
		api.registerApp(WXKEY.APP_ID);
		PayReq req = new PayReq();
		req.appId = WXKEY.APP_ID;
		req.partnerId = WXKEY.PARTNER_ID;
		// no prepay service is asked: the order number stands for the prepay id
		req.prepayId = messageItem.orderId;
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = genPackage();

		Map<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("appkey", WXKEY.APP_KEY);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		req.sign = digest("SHA-1", join(signParams, false));
		Log.i("iii", "微信支付 " + req.packageValue);
		api.sendReq(req);
	}

	/**
	 * 订单包: the order's fields sorted by name, signed with MD5 and the partner key.
	 */
	private String genPackage() {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("bank_type", "WX");
		params.put("body", messageItem.courseName);
		params.put("fee_type", "1");
		params.put("input_charset", "UTF-8");
		params.put("notify_url", WXKEY.WX_notify_url);
		params.put("out_trade_no", messageItem.orderId);
		params.put("partner", WXKEY.PARTNER_ID);
		params.put("spbill_create_ip", "127.0.0.1");
		// 单位为分
		params.put("total_fee", new BigDecimal(Double.toString(messageItem.totalPrice))
				.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
		String sign = digest("MD5", join(params, false) + "&key=" + WXKEY.PARTNER_KEY).toUpperCase();
		return join(params, true) + "&sign=" + sign;
	}

	private static String join(Map<String, String> params, boolean encode) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = String.valueOf(e.getValue());
			try {
				sb.append(e.getKey()).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
			} catch (Exception ex) {
				sb.append(e.getKey()).append('=').append(value);
			}
		}
		return sb.toString();
	}

	private static String digest(String algorithm, String content) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(content.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static String genNonceStr() {
		return digest("MD5", String.valueOf(new Random().nextInt(10000)) + System.nanoTime());
	}
}
