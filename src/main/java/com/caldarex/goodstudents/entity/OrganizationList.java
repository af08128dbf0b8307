/*
 * Holds one row of the organisation list: id, name, photo, price, course count, distance text,
 * location map and flags for group buying and returned coupons, each with a getter and setter that
 * store the value as given.
 */
package com.caldarex.goodstudents.entity;

import java.util.Map;

/**
 * <p>说	明: 机构列表数据实体类</p>
 * 距离 mile 以米为单位的文字。
 */
public class OrganizationList {
	private String courseCount;// 开设课程数
	private String mechanismId;// 机构编号
	private String mile;// 距离(米)
	private String name;
	private String photo;
	private String price;
	/**
	 * Both flags start false, so a row whose data omits them reads as neither group-buy nor
	 * coupon-returning.
	 */
	private boolean group;// 是否团购
	private boolean returnCoupon;// 是否返券
	/**
	 * The map is kept as given; its x and y stay text and must be parsed before use as
	 * coordinates.
	 */
	private Map<String, String> locationMap;// x,y,info

	public String getCourseCount() {
		return courseCount;
	}

	public void setCourseCount(String courseCount) {
		this.courseCount = courseCount;
	}

	public String getMechanismId() {
		return mechanismId;
	}

	public void setMechanismId(String mechanismId) {
		this.mechanismId = mechanismId;
	}

	public String getMile() {
		return mile;
	}

	public void setMile(String mile) {
		this.mile = mile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public boolean isReturnCoupon() {
		return returnCoupon;
	}

	public void setReturnCoupon(boolean returnCoupon) {
		this.returnCoupon = returnCoupon;
	}

	public Map<String, String> getLocationMap() {
		return locationMap;
	}

	public void setLocationMap(Map<String, String> locationMap) {
		this.locationMap = locationMap;
	}
}
