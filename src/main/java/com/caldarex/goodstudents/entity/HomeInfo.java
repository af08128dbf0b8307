/*
 * Models one home category as a tree node: ids, parent id, name and icon addresses, plus nested
 * child categories of the same type.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;

/**
 * A home category with its child categories.
 */
public class HomeInfo {
	private String icon;
	private String id;
	private String parentId;
	private String name;
	private String small_icon;
	private String small_active_icon;
	/**
	 * Children are full HomeInfo objects, so the tree can go to any depth; the list is null for a
	 * node whose children were never set.
	 */
	private List<HomeInfo> childCategory;
	/**
	 * It starts false and changes only through setColorUpdate, apart from the category data.
	 */
	private boolean colorUpdate;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getSmall_icon() {
		return small_icon;
	}

	public void setSmall_icon(String small_icon) {
		this.small_icon = small_icon;
	}

	public void setSmall_active_icon(String small_active_icon) {
		this.small_active_icon = small_active_icon;
	}

	public List<HomeInfo> getChildCategory() {
		return childCategory;
	}

	public void setChildCategory(List<HomeInfo> childCategory) {
		this.childCategory = childCategory;
	}

	public boolean isColorUpdate() {
		return colorUpdate;
	}

	public void setColorUpdate(boolean colorUpdate) {
		this.colorUpdate = colorUpdate;
	}
}
