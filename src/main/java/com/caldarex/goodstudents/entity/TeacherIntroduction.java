/*
 * Groups a teacher's introduction: a list of pictures, one video entry and a text description.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;
import java.util.Map;

/**
 * <p>说	明: 老师简介: 图片、视频和文字</p>
 */
public class TeacherIntroduction {
	private List<Map<String, String>> imageList;// id,image
	/**
	 * One map with image and url, not a list, and it can be set but not read back here.
	 */
	private Map<String, String> videoList;// image,url
	private String description;

	public List<Map<String, String>> getImageList() {
		return imageList;
	}

	public void setImageList(List<Map<String, String>> imageList) {
		this.imageList = imageList;
	}

	public void setVideoList(Map<String, String> videoList) {
		this.videoList = videoList;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
