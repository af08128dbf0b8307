/*
 * Models one course category as a tree node with id, icon, parent id, name and a delete marker,
 * plus nested children of the same type and three boolean flags.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;

/**
 * A course category with its child categories, as the subject pickers show it.
 */
public class TeacherCourseList {
	private String id;
	private String icon;
	private String parentId;
	private String name;
	private String isDelete;
	/**
	 * Children are TeacherCourseList objects, so the tree has no fixed depth; the list is null
	 * until it is set.
	 */
	private List<TeacherCourseList> childList;
	/**
	 * colorUpdate, focus and select all start false and change only through their setters, apart
	 * from the category data.
	 */
	private boolean colorUpdate;
	private boolean focus;
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public List<TeacherCourseList> getChildList() {
		return childList;
	}

	public void setChildList(List<TeacherCourseList> childList) {
		this.childList = childList;
	}

	public boolean isColorUpdate() {
		return colorUpdate;
	}

	public void setColorUpdate(boolean colorUpdate) {
		this.colorUpdate = colorUpdate;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
