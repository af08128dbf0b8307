/*
 * Carries the user profile from the data of get_user_info as plain text fields and a list of intro
 * pictures; the getters and setters store values as given and check nothing.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;
import java.util.Map;

/**
 * <p>文件名: GoodStudentsPersonal.java</p>
 * <p>说	明: 个人资料的实体类（get_user_info 的 data）</p>
 */
public class GoodStudentsPersonal {
	private String name;// 昵称
	private String sex;// 性别 "1"男 "0"女
	private String roleId;// 角色
	private String userId;// 用户id
	private String birthday;// 生日 YYYY-MM-DD
	/**
	 * The list stays null until it is set, since nothing here creates it, so readers must allow
	 * for null.
	 */
	private List<Map<String, String>> mImageList;// 介绍图片 id, image

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public List<Map<String, String>> getmImageList() {
		return mImageList;
	}

	public void setmImageList(List<Map<String, String>> mImageList) {
		this.mImageList = mImageList;
	}
}
