package com.caldarex.goodstudents.pay.alipay;

import android.util.Base64;
import android.util.Log;

import com.caldarex.goodstudents.entity.MessageItem;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息与签名
 */
public class AlipayManage {

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * 订单信息: key="value" pairs joined by &, from the order and the merchant config in Keys.
	 */
	public static String getNewOrderInfo(MessageItem item) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(Keys.DEFAULT_PARTNER);
		sb.append("\"&seller_id=\"").append(Keys.DEFAULT_SELLER);
		sb.append("\"&out_trade_no=\"").append(item.orderId);
		sb.append("\"&subject=\"").append(item.courseName);
		sb.append("\"&body=\"").append(item.courseName);
		sb.append("\"&total_fee=\"").append(new BigDecimal(Double.toString(item.totalPrice))
				.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		sb.append("\"&notify_url=\"").append(URLEncoder.encode(String.valueOf(Keys.NOTIFY_URL)));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&_input_charset=\"utf-8");
		sb.append("\"&it_b_pay=\"30m");
		sb.append("\"");
		return sb.toString();
	}

	/**
	 * RSA (SHA1) signature of content with the PKCS8 private key (Base64), Base64 encoded; "" when
	 * the key can't be used.
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.w("AlipayManage", "sign", e);
			return "";
		}
	}
}
