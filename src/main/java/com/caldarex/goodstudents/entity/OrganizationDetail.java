/*
 * Collects one organisation's detail page: name, location, distance, star rating, comment count,
 * partner flag, offered lessons, comments and introduction text and pictures. Counts, distance and
 * rating stay text, so callers must parse them before any arithmetic. College, course count,
 * photo, price, skill, sub-role name and teach years can only be set, not read back.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;
import java.util.Map;

/**
 * <p>说	明: 机构详情数据实体类</p>
 * locationMap 的键是 X(经度), Y(纬度), info。
 */
public class OrganizationDetail {
	/**
	 * Keys follow the class note, X, Y and info, and all values are text.
	 */
	private Map<String, String> locationMap;
	private String college;
	private String commentsCount;// 评论数
	private String courseCount;
	private String name;
	private String userId;
	/**
	 * Because it is text, a distance such as "1500" must be parsed before it can be shown as 1.5
	 * km.
	 */
	private String mile;// 距离(米)
	private String star;// 评分
	/**
	 * admit starts false, so data that never sets it reads as not a partner.
	 */
	private boolean admit;// 是否合作机构
	private String photo;
	private List<Map<String, String>> categoryList;// lessonName,categoryId,isReturnCoupon,isGroupon
	private String price;
	private String skill;
	private String subRoleName;
	private String teachYear;
	/**
	 * Each entry repeats the page's comment total and average star, so a non-empty list gives both
	 * from its first entry.
	 */
	private List<TeacherCommentsList> commentList;// 评论
	private String description;// 机构介绍
	/**
	 * Like categoryList, this stays null until it is set and holds one map per picture.
	 */
	private List<Map<String, String>> introductionList;// 图片 id,image

	public Map<String, String> getLocationMap() {
		return locationMap;
	}

	public void setLocationMap(Map<String, String> locationMap) {
		this.locationMap = locationMap;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}

	public void setCourseCount(String courseCount) {
		this.courseCount = courseCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMile() {
		return mile;
	}

	public void setMile(String mile) {
		this.mile = mile;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public boolean isAdmit() {
		return admit;
	}

	public void setAdmit(boolean admit) {
		this.admit = admit;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public List<Map<String, String>> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Map<String, String>> categoryList) {
		this.categoryList = categoryList;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public void setSubRoleName(String subRoleName) {
		this.subRoleName = subRoleName;
	}

	public void setTeachYear(String teachYear) {
		this.teachYear = teachYear;
	}

	public List<TeacherCommentsList> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<TeacherCommentsList> commentList) {
		this.commentList = commentList;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Map<String, String>> getIntroductionList() {
		return introductionList;
	}

	public void setIntroductionList(List<Map<String, String>> introductionList) {
		this.introductionList = introductionList;
	}
}
