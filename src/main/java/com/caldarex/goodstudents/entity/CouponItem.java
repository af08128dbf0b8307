/*
 * Holds one coupon as filled in from server data: its ids, owner, the seller and order it was used
 * with, validity dates, status, name and a whole-number price. Most fields can only be set. Price,
 * id, name, the using seller's name and dateString are the values that can be read back, and
 * nothing here checks or relates them.
 */
package com.caldarex.goodstudents.entity;

/**
 * <p>文件名: CouponItem.java</p>
 * <p>说	明: 优惠劵的实体类</p>
 */
public class CouponItem {
	private boolean select;
	private boolean choose;
	/**
	 * price is an int, unlike the text prices of the organisation and teacher classes, so it can
	 * be summed directly and is 0 when never set.
	 */
	private int price;
	private String couponId;
	private String createTime;
	private String id;
	private String orderId;
	private String useSellerName;
	/**
	 * dateString is stored apart from useStartDate and useEndDate and is not derived from them
	 * here, so whoever fills the item must set it.
	 */
	private String dateString;
	private String sellerId;
	private String sellerType;
	private String status;
	private String useEndDate;
	private String useOrderId;
	private String userId;
	private String useStartDate;
	private String useTime;
	private String name;

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUseSellerName() {
		return useSellerName;
	}

	public void setUseSellerName(String useSellerName) {
		this.useSellerName = useSellerName;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setSellerType(String sellerType) {
		this.sellerType = sellerType;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUseEndDate(String useEndDate) {
		this.useEndDate = useEndDate;
	}

	public void setUseOrderId(String useOrderId) {
		this.useOrderId = useOrderId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUseStartDate(String useStartDate) {
		this.useStartDate = useStartDate;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
