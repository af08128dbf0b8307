/*
 * Holds Alipay partner, key, notify and seller settings as mutable statics that stay null until
 * assigned.
 */
package com.caldarex.goodstudents.pay.alipay;

public final class Keys {

	// 合作商家商户号
	public static String DEFAULT_PARTNER;
	// 商户的私钥
	public static String PRIVATE;
	// 支付宝的公钥
	public static String PUBLIC;
	public static String NOTIFY_URL;
	// 支付宝帐号
	public static String DEFAULT_SELLER;

}
