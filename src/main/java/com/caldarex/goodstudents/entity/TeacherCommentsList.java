/*
 * Holds one comment on a teacher or organisation: text, star rating, time, praise count, the
 * commenter and the commented user, plus two page-wide totals repeated in every entry.
 */
package com.caldarex.goodstudents.entity;

import java.util.Map;

/**
 * <p>说	明: 老师/机构评论数据实体类</p>
 * allCommentCount 与 avgStar 是整页的合计,每条都带一份。
 */
public class TeacherCommentsList {
	private String id;// 评论编号(机构详情)
	/**
	 * id has only a setter, so commentId is the identifier that can be read back from an instance.
	 */
	private String commentId;// 评论编号,点赞时用
	private String body;// 内容
	/**
	 * star and totalPraise are ints that start at 0, so an unset rating reads as zero stars.
	 */
	private int star;// 评分
	private String commentTime;// 发表时间
	private int totalPraise;// 赞数
	/**
	 * Though named as a list, this holds a single commenter as one map.
	 */
	private Map<String, String> userList;// 评论人 userId,name,photo,roleId
	private String allCommentCount;// 评论总数
	private String avgStar;// 平均分
	private String commentUserId;// 被评论者编号
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public int getTotalPraise() {
		return totalPraise;
	}

	public void setTotalPraise(int totalPraise) {
		this.totalPraise = totalPraise;
	}

	public Map<String, String> getUserList() {
		return userList;
	}

	public void setUserList(Map<String, String> userList) {
		this.userList = userList;
	}

	public String getAllCommentCount() {
		return allCommentCount;
	}

	public void setAllCommentCount(String allCommentCount) {
		this.allCommentCount = allCommentCount;
	}

	public String getAvgStar() {
		return avgStar;
	}

	public void setAvgStar(String avgStar) {
		this.avgStar = avgStar;
	}

	/**
	 * commentUserId and type can be set but not read back here.
	 */
	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
