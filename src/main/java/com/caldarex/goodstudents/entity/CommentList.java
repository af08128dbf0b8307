/*
 * Holds one comment: text, times, author data, up to two image, video and audio attachment
 * addresses, a score, and nested replies in subList of the same type, so a thread forms a tree. It
 * has no logic; every getter returns the stored reference, so changing a returned map or list
 * changes this object too.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;
import java.util.Map;

/**
 * <p>文件名: CommentList.java</p>
 * <p>说	明: 动态评论列表信息的实体类</p>
 */
public class CommentList {
	private String createTime;
	private String body;
	/**
	 * Keys and values are kept as given; nothing here computes or checks them.
	 */
	private Map<String, String> computeTimeMap;
	private String type;
	private String id;
	private String parentId;
	private Map<String, String> userMap = null;
	private String dialogId;
	private String editTime;
	/**
	 * Starts as an empty string rather than null, unlike the other String fields, so it reads
	 * non-null before setTotalreply runs.
	 */
	private String totalreply = "";
	private String attacheimgurl01;
	private String attacheimgurl02;
	private String attachevideourl01;
	private String attachevideourl02;
	private String attacheaudiourl02;// 音频附件02地址
	private String attacheaudiourl01;// 音频附件01地址
	/**
	 * Null until setSubList runs; each nested entry can hold its own subList, and this class sets
	 * no depth limit.
	 */
	private List<CommentList> subList = null;// 子评论
	/**
	 * False until set; its accessors are isStandard and setStandard, following the JavaBeans
	 * naming for booleans.
	 */
	private boolean isStandard = false;
	private String videoThumbnail;// 视频缩略图地址
	/**
	 * Stored as text with no numeric check or parsing.
	 */
	private String star;// 打分
	
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public String getVideoThumbnail() {
		return videoThumbnail;
	}
	public void setVideoThumbnail(String videoThumbnail) {
		this.videoThumbnail = videoThumbnail;
	}
	public boolean isStandard() {
		return isStandard;
	}
	public void setStandard(boolean isStandard) {
		this.isStandard = isStandard;
	}
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<CommentList> getSubList() {
		return subList;
	}
	public void setSubList(List<CommentList> subList) {
		this.subList = subList;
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
	public String getAttachevideourl01() {
		return attachevideourl01;
	}
	public void setAttachevideourl01(String attachevideourl01) {
		this.attachevideourl01 = attachevideourl01;
	}
	public String getAttachevideourl02() {
		return attachevideourl02;
	}
	public void setAttachevideourl02(String attachevideourl02) {
		this.attachevideourl02 = attachevideourl02;
	}
	public String getAttacheimgurl02() {
		return attacheimgurl02;
	}
	public void setAttacheimgurl02(String attacheimgurl02) {
		this.attacheimgurl02 = attacheimgurl02;
	}
	public String getAttacheimgurl01() {
		return attacheimgurl01;
	}
	public void setAttacheimgurl01(String attacheimgurl01) {
		this.attacheimgurl01 = attacheimgurl01;
	}
	public String getTotalreply() {
		return totalreply;
	}
	public void setTotalreply(String totalreply) {
		this.totalreply = totalreply;
	}
	public String getDialogId() {
		return dialogId;
	}
	public void setDialogId(String dialogId) {
		this.dialogId = dialogId;
	}
	/**
	 * Null until setUserMap runs.
	 */
	public Map<String, String> getUserMap() {
		return userMap;
	}
	public void setUserMap(Map<String, String> userMap) {
		this.userMap = userMap;
	}
	public String getEditTime() {
		return editTime;
	}
	public void setEditTime(String editTime) {
		this.editTime = editTime;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Map<String, String> getComputeTimeMap() {
		return computeTimeMap;
	}
	public void setComputeTimeMap(Map<String, String> computeTimeMap) {
		this.computeTimeMap = computeTimeMap;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	
	
	
}
