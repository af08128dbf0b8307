/*
 * Holds one teacher's personal detail page: contact and profile fields, distance, location,
 * rating, follow state, price and skill, work and education history, medals, certifications and
 * the introduction. Counts, rating, price and distance stay text. Only some fields have getters,
 * so birthday, star, price, course count, name and user id, among others, can be set but not read
 * back from this class.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;
import java.util.Map;

/**
 * <p>说	明: 老师个人详情数据实体类</p>
 * 距离 mile 以米为单位的整数文字。
 */
public class TeacherPersonageDetail {
	private String collectCount;
	private String birthday;
	private String phone;
	/**
	 * As whole metres in text, "2300" has to be parsed and divided by 1000 to give 2.3 km.
	 */
	private String mile;// 距离(米)
	private String subRoleName;
	private String teachCategory;
	/**
	 * The field comment names only "0", and this class does not check the value.
	 */
	private String sex;// "0" 女
	private String videoCount;
	private Map<String, String> locationMap;// x,y,info
	private String star;
	private String college;
	/**
	 * collect starts false, so a detail without this value reads as not followed.
	 */
	private boolean collect;// 当前用户是否已关注
	private String photo;
	private String price;
	private String skill;
	private String roleId;
	/**
	 * workExperienceList and educationList share the map keys start, end and desc, so the same
	 * reading code fits both.
	 */
	private List<Map<String, String>> workExperienceList;// start,end,desc
	/**
	 * signList and vList also share their keys: id, icon and name.
	 */
	private List<Map<String, String>> signList;// 勋章 id,icon,name
	private List<Map<String, String>> educationList;// start,end,desc
	private List<Map<String, String>> vList;// 认证 id,icon,name
	/**
	 * myStar can be set but has no getter here.
	 */
	private boolean myStar;
	private String courseCount;
	private String name;
	private String userId;
	private String teachYear;
	/**
	 * Despite its name this is one TeacherIntroduction object, holding the picture list, the video
	 * map and the description.
	 */
	private TeacherIntroduction introductionList;// 简介

	public void setCollectCount(String collectCount) {
		this.collectCount = collectCount;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMile() {
		return mile;
	}

	public void setMile(String mile) {
		this.mile = mile;
	}

	public void setSubRoleName(String subRoleName) {
		this.subRoleName = subRoleName;
	}

	public void setTeachCategory(String teachCategory) {
		this.teachCategory = teachCategory;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setVideoCount(String videoCount) {
		this.videoCount = videoCount;
	}

	public Map<String, String> getLocationMap() {
		return locationMap;
	}

	public void setLocationMap(Map<String, String> locationMap) {
		this.locationMap = locationMap;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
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

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public List<Map<String, String>> getWorkExperienceList() {
		return workExperienceList;
	}

	public void setWorkExperienceList(List<Map<String, String>> workExperienceList) {
		this.workExperienceList = workExperienceList;
	}

	public List<Map<String, String>> getSignList() {
		return signList;
	}

	public void setSignList(List<Map<String, String>> signList) {
		this.signList = signList;
	}

	public List<Map<String, String>> getEducationList() {
		return educationList;
	}

	public void setEducationList(List<Map<String, String>> educationList) {
		this.educationList = educationList;
	}

	public List<Map<String, String>> getvList() {
		return vList;
	}

	public void setvList(List<Map<String, String>> vList) {
		this.vList = vList;
	}

	public void setMyStar(boolean myStar) {
		this.myStar = myStar;
	}

	public void setCourseCount(String courseCount) {
		this.courseCount = courseCount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTeachYear(String teachYear) {
		this.teachYear = teachYear;
	}

	public TeacherIntroduction getIntroductionList() {
		return introductionList;
	}

	public void setIntroductionList(TeacherIntroduction introductionList) {
		this.introductionList = introductionList;
	}
}
