/*
 * Holds one personal task: name, id, content, counts, teacher list, time values, up to two image,
 * video and audio attachment addresses, author, location and solved-by data, a status flag, a
 * reward value and a distance. It has no logic; getters return the stored objects and setters
 * replace them unchecked, so a returned map or list is shared with this object.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;
import java.util.Map;

/**
 * <p>文件名: TaskPersonal.java</p>
 * <p>说	明: 个人任务信息的实体类</p>
 */
public class TaskPersonal {
	private String taskName;// 任务名称
	/**
	 * The only capitalised field; its accessors are getTaskId and setTaskId.
	 */
	private String TaskId;
	private String content;// 内容
	/**
	 * Counts here, as well as rewardpoints and mile, are Strings, so callers parse them before any
	 * arithmetic.
	 */
	private String totalsolution;// 总回答数
	/**
	 * Null until setTeacherList runs; each teacher is a String-to-String map.
	 */
	private List<Map<String, String>> teacherList;// 老师列表
	private String allCount;// 总数据
	private String createTime;
	private String attacheimgurl01;// 图片附件
	private String attacheimgurl02;// 图片附件
	private	String attachevideourl01;// 视频附件地址01
	private String attachevideourl02;// 视频附件地址02
	private String attacheaudiourl02;// 音频附件02地址
	private String attacheaudiourl01;// 音频附件01地址
	/**
	 * This map, mapUser and solvedMap start null explicitly; locationMap starts null implicitly,
	 * so all four read null until set.
	 */
	private Map<String, String> computeTimeMap = null;
	private Map<String,String> mapUser = null;
	private Map<String, String> locationMap;
	private Map<String, String> solvedMap = null;
	/**
	 * Kept as text, separate from solvedMap; setting one does not change the other.
	 */
	private String solveduserfloor;
	/**
	 * False until setStatus runs; read through isStatus.
	 */
	private boolean status;
	private String videoThumbnail;// 视频缩略图地址
	// 个人任务悬赏分
	private String rewardpoints;
	private String mile;// 和自己位置的距离
	public String getMile() {
		return mile;
	}
	public void setMile(String mile) {
		this.mile = mile;
	}
	
	public Map<String, String> getMapUser() {
		return mapUser;
	}
	public void setMapUser(Map<String, String> mapUser) {
		this.mapUser = mapUser;
	}
	
	public String getRewardpoints() {
		return rewardpoints;
	}
	public void setRewardpoints(String rewardpoints) {
		this.rewardpoints = rewardpoints;
	}
	public String getVideoThumbnail() {
		return videoThumbnail;
	}
	public void setVideoThumbnail(String videoThumbnail) {
		this.videoThumbnail = videoThumbnail;
	}
	public String getAttacheimgurl01() {
		return attacheimgurl01;
	}
	public void setAttacheimgurl01(String attacheimgurl01) {
		this.attacheimgurl01 = attacheimgurl01;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getAttacheimgurl02() {
		return attacheimgurl02;
	}
	public void setAttacheimgurl02(String attacheimgurl02) {
		this.attacheimgurl02 = attacheimgurl02;
	}
	public Map<String, String> getComputeTimeMap() {
		return computeTimeMap;
	}
	public void setComputeTimeMap(Map<String, String> computeTimeMap) {
		this.computeTimeMap = computeTimeMap;
	}
	public String getAttachevideourl01() {
		return attachevideourl01;
	}
	public void setAttachevideourl01(String attachevideourl01) {
		this.attachevideourl01 = attachevideourl01;
	}
	public Map<String, String> getLocationMap() {
		return locationMap;
	}
	public void setLocationMap(Map<String, String> locationMap) {
		this.locationMap = locationMap;
	}
	public Map<String, String> getSolvedMap() {
		return solvedMap;
	}
	public void setSolvedMap(Map<String, String> solvedMap) {
		this.solvedMap = solvedMap;
	}
	public String getSolveduserfloor() {
		return solveduserfloor;
	}
	public void setSolveduserfloor(String solveduserfloor) {
		this.solveduserfloor = solveduserfloor;
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public String getAttachevideourl02() {
		return attachevideourl02;
	}
	public void setAttachevideourl02(String attachevideourl02) {
		this.attachevideourl02 = attachevideourl02;
	}
	public String getAttacheaudiourl02() {
		return attacheaudiourl02;
	}
	public void setAttacheaudiourl02(String attacheaudiourl02) {
		this.attacheaudiourl02 = attacheaudiourl02;
	}
	public String getAttacheaudiourl01() {
		return attacheaudiourl01;
	}
	public void setAttacheaudiourl01(String attacheaudiourl01) {
		this.attacheaudiourl01 = attacheaudiourl01;
	}
	public String getTaskId() {
		return TaskId;
	}
	/**
	 * The parameter name differs in case from the field, so the plain assignment needs no this.
	 */
	public void setTaskId(String taskId) {
		TaskId = taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTotalsolution() {
		return totalsolution;
	}
	public void setTotalsolution(String totalsolution) {
		this.totalsolution = totalsolution;
	}
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<Map<String, String>> getTeacherList() {
		return teacherList;
	}
	public void setTeacherList(List<Map<String, String>> teacherList) {
		this.teacherList = teacherList;
	}
	public String getAllCount() {
		return allCount;
	}
	public void setAllCount(String allCount) {
		this.allCount = allCount;
	}
	
	
	
}
