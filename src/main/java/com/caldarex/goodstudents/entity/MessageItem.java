package com.caldarex.goodstudents.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>文件名: MessageItem.java</p>
 * <p>说	明: 消息界面的实体类</p>
 */
public class MessageItem implements Serializable {
	/**
	 * The fields are public with no accessors. Because the class is Serializable, the runtime Map,
	 * List and Object[] contents must be serializable too.
	 */
	public Map<String, String> couponMsgEntityMap;
	public List<Object[]> sellerList;// 卖家信息
	public String payTime;// 支付时间
	public String orderId;// 订单号
	/**
	 * The amounts are doubles, so sums and comparisons carry binary rounding.
	 */
	public double payable;// 实付款
	public String createTime;// 下单时间
	public String statusName;// 交易状态名称
	public boolean isComment;// 是否评论了
	public double totalPrice;// 总价
	public double preferential;// 优惠
	public String tradeNo;// 交易订单号
	public String refundTime;// 退款时间
	public boolean curPay = false;
	public boolean allowRefund = false;
	public String userId;// 用户id
	public String courseName; // 课程名称
	public String status;// 交易状态
	public Map<String, String> mapCoupon;// 优惠券信息
	public boolean allowDelete;// 是否允许删除
	public String editTime;

}
