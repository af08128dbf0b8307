package com.caldarex.goodstudents.pay.alipay;

/**
 * 用于封装一个商品
 */
public class Product {

	/**
	 * 商品标题
	 */
	public String subject;

	/**
	 * 商品描述
	 */
	public String body;

	/**
	 * 商品价格
	 */
	public String price;

}
