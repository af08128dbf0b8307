/*
 * Holds one teacher entry: profile text and media, contact, distance, price, counts, score, a
 * favourite flag, location, category fields and first-course data. It only stores values; getters
 * hand back the stored objects unchanged, and setters replace them without checks.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;
import java.util.Map;

/**
 * <p>文件名: NearbyTeacher.java</p>
 * <p>说	明: 附近老师数据实体类</p>
 */
public class NearbyTeacher {
	private String introduction_image;
	/**
	 * commentCount, mile, price, collectCount and star are all Strings, so any arithmetic or
	 * numeric formatting needs parsing by the caller.
	 */
	private String commentCount;
	private String introduction_video;
	private String photo;
	private String shortName;
	private String roleId;
	private String mile;
	private String userId;
	private String name;
	private String skill;
	private String price;// 价格
	/**
	 * Separate from firstCourseMap; setting one leaves the other unchanged.
	 */
	private String firstCourse;// 第一节课
	private String phone;
	private String collectCount;// 收藏总数
	private String star;// 分数
	/**
	 * Null until setmList runs; the accessors keep the m prefix, as getmList and setmList.
	 */
	private List<Map<String, String>> mList = null;
	/**
	 * False until setCollect runs; read through isCollect.
	 */
	private boolean isCollect;
	/**
	 * Null until setmLocation runs.
	 */
	private Map<String, String> mLocation = null;
	/**
	 * This field and the four after it start as empty strings rather than null, so they read
	 * non-null before being set.
	 */
	private String classifyType = "";// 分类类型
	private String classID = ""; // 分类id
	private String classifyPrentId = "";// 分类父id
	private String classifyIcon = "";// 分类图标
	private String classifyIsDelete = "";// 分类是否删除
	/**
	 * Null until set, independent of the firstCourse string.
	 */
	private Map<String, String> firstCourseMap = null;
	/**
	 * Explicitly null, matching the default other reference fields get implicitly.
	 */
	private String subRoleName = null;// 角色名称
	public String getCollectCount() {
		return collectCount;
	}
	public void setCollectCount(String collectCount) {
		this.collectCount = collectCount;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	/**
	 * Returns the stored list itself, so edits to it show through this object.
	 */
	public List<Map<String, String>> getmList() {
		return mList;
	}
	public void setmList(List<Map<String, String>> mList) {
		this.mList = mList;
	}
	public boolean isCollect() {
		return isCollect;
	}
	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}
	public String getIntroduction_video() {
		return introduction_video;
	}
	public void setIntroduction_video(String introduction_video) {
		this.introduction_video = introduction_video;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getIntroduction_image() {
		return introduction_image;
	}
	public void setIntroduction_image(String introduction_image) {
		this.introduction_image = introduction_image;
	}
	public String getFirstCourse() {
		return firstCourse;
	}
	public void setFirstCourse(String firstCourse) {
		this.firstCourse = firstCourse;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSkill() {
		return skill;
	}
	public void setSkill(String skill) {
		this.skill = skill;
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
	/**
	 * Returns the value exactly as stored; no unit or format is applied here.
	 */
	public String getMile() {
		return mile;
	}
	public void setMile(String mile) {
		this.mile = mile;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	/**
	 * Returns the stored map, not a copy.
	 */
	public Map<String, String> getmLocation() {
		return mLocation;
	}
	public void setmLocation(Map<String, String> mLocation) {
		this.mLocation = mLocation;
	}
	
	public String getClassifyType() {
		return classifyType;
	}
	public void setClassifyType(String classifyType) {
		this.classifyType = classifyType;
	}
	public String getClassID() {
		return classID;
	}
	public void setClassID(String classID) {
		this.classID = classID;
	}
	public String getClassifyIcon() {
		return classifyIcon;
	}
	public void setClassifyIcon(String classifyIcon) {
		this.classifyIcon = classifyIcon;
	}
	public String getClassifyIsDelete() {
		return classifyIsDelete;
	}
	public void setClassifyIsDelete(String classifyIsDelete) {
		this.classifyIsDelete = classifyIsDelete;
	}
	public String getClassifyPrentId() {
		return classifyPrentId;
	}
	public void setClassifyPrentId(String classifyPrentId) {
		this.classifyPrentId = classifyPrentId;
	}
	public Map<String, String> getFirstCourseMap() {
		return firstCourseMap;
	}
	public void setFirstCourseMap(Map<String, String> firstCourseMap) {
		this.firstCourseMap = firstCourseMap;
	}
	public String getSubRoleName() {
		return subRoleName;
	}
	public void setSubRoleName(String subRoleName) {
		this.subRoleName = subRoleName;
	}
	
	
	
	
}
