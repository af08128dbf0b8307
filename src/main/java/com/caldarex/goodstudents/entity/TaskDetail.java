/*
 * Bundles one task's detail: the poster, the time since posting, the chosen teachers, the
 * location, the answer list and the task content itself, each kept as a map or list exactly as
 * given.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;
import java.util.Map;

/**
 * 任务详情的实体类
 */
public class TaskDetail {
	/**
	 * All six start as null, so a detail whose data lacks a part returns null for that part.
	 */
	private Map<String, String> userMap = null;// 发布者
	private Map<String, String> computeTimeMap = null;// 发布距今的时间
	private List<Map<String, String>> teacherList = null;// 指定的老师
	private Map<String, String> locationMap = null;// 发布位置
	private List<CommentList> commentList = null;// 解答列表
	private Map<String, String> taskMap = null;// 任务内容

	public Map<String, String> getUserMap() {
		return userMap;
	}

	public void setUserMap(Map<String, String> userMap) {
		this.userMap = userMap;
	}

	public Map<String, String> getComputeTimeMap() {
		return computeTimeMap;
	}

	public void setComputeTimeMap(Map<String, String> computeTimeMap) {
		this.computeTimeMap = computeTimeMap;
	}

	public List<Map<String, String>> getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(List<Map<String, String>> teacherList) {
		this.teacherList = teacherList;
	}

	public Map<String, String> getLocationMap() {
		return locationMap;
	}

	public void setLocationMap(Map<String, String> locationMap) {
		this.locationMap = locationMap;
	}

	public List<CommentList> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentList> commentList) {
		this.commentList = commentList;
	}

	public Map<String, String> getTaskMap() {
		return taskMap;
	}

	public void setTaskMap(Map<String, String> taskMap) {
		this.taskMap = taskMap;
	}

	@Override
	public String toString() {
		// Answers appear only as a count, 0 when the list is null, which keeps the text short
		// however many there are; the maps print through their own toString.
		return "TaskDetail [userMap=" + userMap + ", computeTimeMap="
				+ computeTimeMap + ", teacherList=" + teacherList
				+ ", locationMap=" + locationMap + ", commentList="
				+ (commentList == null ? 0 : commentList.size())
				+ ", taskMap=" + taskMap + "]";
	}
}
