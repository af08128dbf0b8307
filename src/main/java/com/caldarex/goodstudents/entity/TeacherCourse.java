/*
 * Holds one course offering as shown to a student: course identity and text, teacher contact data,
 * sign-up and teaching dates, price, location and participant data, plus per-user flags. Each
 * private field is read and written only through its own getter and setter. There is no
 * validation, parsing or derived value, so dates, times, hours and price stay strings exactly as
 * the caller supplied them. Lists and maps are stored and returned by reference, so a caller that
 * changes a returned collection changes what every holder of this object sees. Nothing here ties
 * fields together; keeping them consistent is up to the code that fills the object.
 */
package com.caldarex.goodstudents.entity;

import java.util.List;
import java.util.Map;

/**
 * Field defaults matter to readers: the list and map fields start null and stay null until a
 * setter is called, every String starts null, and every boolean starts false except isSameTime,
 * which starts true.
 */
public class TeacherCourse {

	/**
	 * 辅导地点列表
	 * 
	 * @uml.property name="locationList"
	 */
	private Map<String, String> locationList;

	/**
	 * 教学时间
	 * 
	 * @uml.property name="teachdurationtimeList"
	 */
	private List<Map<String, String>> teachdurationtimeList = null;

	/**
	 * 总课时
	 * 
	 * @uml.property name="totalHours"
	 */
	private String totalHours;
	/**
	 * @uml.property name="teacherStartTime"
	 */
	private String teacherStartTime;
	/**
	 * @uml.property name="teachEndTime"
	 */
	private String teachEndTime;

	/**
	 * 备注
	 * 
	 * @uml.property name="remark"
	 */
	private String remark;

	/**
	 * @return
	 * @uml.property name="remark" Getter of the property <tt>remark</tt>
	 */
	public String getRemark() {
		// Returns null until setRemark is called; no empty-string default is applied.
		return remark;
	}

	/**
	 * @param remark
	 * @uml.property name="remark" Setter of the property <tt>remark</tt>
	 */
	public void setRemark(String remark) {
		// Stores the value as given, including null; nothing trims or checks it.
		this.remark = remark;
	}

	public String getTeacherStartTime() {
		// Raw string with no comparison against teachEndTime, so an end earlier than the start is
		// stored as is.
		return teacherStartTime;
	}

	public void setTeacherStartTime(String teacherStartTime) {
		this.teacherStartTime = teacherStartTime;
	}

	public String getTeachEndTime() {
		return teachEndTime;
	}

	public void setTeachEndTime(String teachEndTime) {
		this.teachEndTime = teachEndTime;
	}

	/**
	 * 课程编号
	 * 
	 * @uml.property name="coursenum"
	 */
	private String coursenum;

	/**
	 * 结课日期
	 * 
	 * @uml.property name="teachEndDate"
	 */
	private String teachEndDate;

	/**
	 * 报名截止日期
	 * 
	 * @uml.property name="signUpEndDate"
	 */
	private String signUpEndDate;

	/**
	 * 报名开始日期
	 * 
	 * @uml.property name="signUpStartDate"
	 */
	private String signUpStartDate;

	/**
	 * @return
	 * @uml.property name="teachEndDate"
	 */
	public String getTeachEndDate() {
		// teachEndDate, signUpEndDate and signUpStartDate are independent strings; the class never
		// checks that sign-up closes before teaching ends, and never derives isExpired from them.
		return teachEndDate;
	}

	/**
	 * @param teachEndDate
	 * @uml.property name="teachEndDate"
	 */
	public void setTeachEndDate(String teachEndDate) {
		this.teachEndDate = teachEndDate;
	}

	/**
	 * @return
	 * @uml.property name="signUpEndDate"
	 */
	public String getSignUpEndDate() {
		return signUpEndDate;
	}

	/**
	 * @param signUpEndDate
	 * @uml.property name="signUpEndDate"
	 */
	public void setSignUpEndDate(String signUpEndDate) {
		this.signUpEndDate = signUpEndDate;
	}

	/**
	 * @return
	 * @uml.property name="signUpStartDate"
	 */
	public String getSignUpStartDate() {
		// Returns whatever string was last set; turning it into a date is the caller's job.
		return signUpStartDate;
	}

	/**
	 * @param signUpStartDate
	 * @uml.property name="signUpStartDate"
	 */
	public void setSignUpStartDate(String signUpStartDate) {
		this.signUpStartDate = signUpStartDate;
	}

	/**
	 * 用户ID
	 * 
	 * @uml.property name="userId"
	 */
	private String userId;

	/**
	 * 教师姓名
	 * 
	 * @uml.property name="teacherName"
	 */
	private String teacherName;
	/**
	 * allCount is public, so it can be written directly as well as through setAllCount; both paths
	 * change the same field.
	 */
	public String allCount;

	/**
	 * 手机号码
	 * 
	 * @uml.property name="phone"
	 */
	private String phone;

	/**
	 * 用户头像
	 * 
	 * @uml.property name="photo"
	 */
	private String photo;

	/**
	 * 用户信息
	 * 
	 * @uml.property name="userMap"
	 */
	private Map<String, String> userMap = null;

	/**
	 * 辅导用途
	 * 
	 * @uml.property name="purpose"
	 */
	private String purpose;

	/**
	 * @return
	 * @uml.property name="purpose"
	 */
	public String getPurpose() {
		return purpose;
	}

	/**
	 * @param purpose
	 * @uml.property name="purpose"
	 */
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	/**
	 * 课程ID
	 * 
	 * @uml.property name="courseId"
	 */
	private String courseId;

	/**
	 * @return
	 * @uml.property name="courseId"
	 */
	public String getCourseId() {
		// courseId, courseID and coursenum are three separate fields; setting one never updates
		// the others, so callers must read the one the filling code wrote.
		return courseId;
	}

	/**
	 * @param courseId
	 * @uml.property name="courseId"
	 */
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	/**
	 * 是否报名
	 * 
	 * @uml.property name="isSignUp"
	 */
	private boolean isSignUp;

	/**
	 * @return
	 * @uml.property name="isSignUp"
	 */
	public boolean isSignUp() {
		// Follows the JavaBeans boolean pattern: isSignUp and setSignUp expose a property named
		// signUp, and the value defaults to false.
		return isSignUp;
	}

	/**
	 * @param isSignUp
	 * @uml.property name="isSignUp"
	 */
	public void setSignUp(boolean isSignUp) {
		this.isSignUp = isSignUp;
	}

	/**
	 * @uml.property name="isCollect"
	 */
	private boolean isCollect;

	/**
	 * @return
	 * @uml.property name="isCollect"
	 */
	public boolean isCollect() {
		// Defaults to false; only setCollect changes it.
		return isCollect;
	}

	/**
	 * @param isCollect
	 * @uml.property name="isCollect"
	 */
	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	/**
	 * 参与者列表
	 * 
	 * @uml.property name="participationList"
	 */
	private List<Map<String, String>> participationList = null;

	/**
	 * 课程编号
	 * 
	 * @uml.property name="courseID"
	 */
	private String courseID;

	/**
	 * 适合对象
	 * 
	 * @uml.property name="suit"
	 */
	private String suit;

	/**
	 * 课程时间
	 * 
	 * @uml.property name="teachTime"
	 */
	private String teachTime;

	/**
	 * 开课时间
	 * 
	 * @uml.property name="teachStartDate"
	 */
	private String teachStartDate;

	/**
	 * @return
	 * @uml.property name="teachTime"
	 */
	public String getTeachTime() {
		return teachTime;
	}

	/**
	 * @param teachTime
	 * @uml.property name="teachTime"
	 */
	public void setTeachTime(String teachTime) {
		this.teachTime = teachTime;
	}

	/**
	 * 单位
	 * 
	 * @uml.property name="unit"
	 */
	private String unit;

	/**
	 * @return
	 * @uml.property name="unit"
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * @param unit
	 * @uml.property name="unit"
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * 课程是否过期
	 * 
	 * @uml.property name="isExpired"
	 */
	private boolean isExpired;

	/**
	 * @return
	 * @uml.property name="isExpired"
	 */
	public boolean isExpired() {
		// isExpired is stored, not computed: it looks at no date field, so it reflects only what
		// setExpired last received.
		return isExpired;
	}

	/**
	 * @param isExpired
	 * @uml.property name="isExpired"
	 */
	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	/**
	 * 报名价格
	 * 
	 * @uml.property name="price"
	 */
	private String price;

	/**
	 * @return
	 * @uml.property name="price"
	 */
	public String getPrice() {
		// Price is kept as text, so any arithmetic needs parsing by the caller, and a null or
		// non-numeric value passes through unchanged.
		return price;
	}

	/**
	 * @param price
	 * @uml.property name="price"
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * @uml.property name="address"
	 */
	private String address;

	/**
	 * @uml.property name="number"
	 */
	private String number;

	/**
	 * @return
	 * @uml.property name="number"
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @param number
	 * @uml.property name="number"
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * 课程描述
	 * 
	 * @uml.property name="description"
	 */
	private String description;

	/**
	 * 课程名称
	 * 
	 * @uml.property name="name"
	 */
	private String name;

	/**
	 * 是否一样时间
	 * 
	 * @uml.property name="isSameTime"
	 */
	private boolean isSameTime = true;

	/**
	 * @uml.property name="isTeachHome"
	 */
	private boolean isTeachHome;

	/**
	 * @return
	 * @uml.property name="isTeachHome"
	 */
	public boolean isTeachHome() {
		// A plain flag with no link to address or locationList; both kinds of location data can be
		// set at the same time.
		return isTeachHome;
	}

	/**
	 * @param isTeachHome
	 * @uml.property name="isTeachHome"
	 */
	public void setTeachHome(boolean isTeachHome) {
		this.isTeachHome = isTeachHome;
	}

	/**
	 * @return
	 * @uml.property name="address"
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 * @uml.property name="address"
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the userId.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            The userId to set.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return
	 * @uml.property name="suit"
	 */
	public String getSuit() {
		return suit;
	}

	/**
	 * @param suit
	 * @uml.property name="suit"
	 */
	public void setSuit(String suit) {
		this.suit = suit;
	}

	/**
	 * @return
	 * @uml.property name="teachStartDate"
	 */
	public String getTeachStartDate() {
		return teachStartDate;
	}

	/**
	 * @param teachStartDate
	 * @uml.property name="teachStartDate"
	 */
	public void setTeachStartDate(String teachStartDate) {
		this.teachStartDate = teachStartDate;
	}

	/**
	 * @return
	 * @uml.property name="coursenum"
	 */
	public String getCoursenum() {
		return coursenum;
	}

	/**
	 * @param coursenum
	 * @uml.property name="coursenum"
	 */
	public void setCoursenum(String coursenum) {
		this.coursenum = coursenum;
	}

	/**
	 * @return
	 * @uml.property name="courseID"
	 */
	public String getCourseID() {
		return courseID;
	}

	/**
	 * @param courseID
	 * @uml.property name="courseID"
	 */
	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}

	/**
	 * @return
	 * @uml.property name="participationList"
	 */
	public List<Map<String, String>> getParticipationList() {
		// Returns the stored list itself, not a copy, or null if none was set; changes made
		// through it are seen by this object.
		return participationList;
	}

	/**
	 * @param participationList
	 * @uml.property name="participationList"
	 */
	public void setParticipationList(List<Map<String, String>> participationList) {
		// Keeps the caller's list reference, so later changes to that list show up here.
		this.participationList = participationList;
	}

	/**
	 * @return
	 * @uml.property name="teacherName"
	 */
	public String getTeacherName() {
		return teacherName;
	}

	/**
	 * @param teacherName
	 * @uml.property name="teacherName"
	 */
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	/**
	 * @return
	 * @uml.property name="phone"
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone
	 * @uml.property name="phone"
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return
	 * @uml.property name="photo"
	 */
	public String getPhoto() {
		return photo;
	}

	/**
	 * @param photo
	 * @uml.property name="photo"
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * @return
	 * @uml.property name="allCount"
	 */
	public String getAllCount() {
		return allCount;
	}

	/**
	 * @param allCount
	 * @uml.property name="allCount"
	 */
	public void setAllCount(String allCount) {
		this.allCount = allCount;
	}

	/**
	 * @return
	 * @uml.property name="userMap"
	 */
	public Map<String, String> getUserMap() {
		// Returns the map itself or null; this class never checks its String-to-String entries for
		// any keys.
		return userMap;
	}

	/**
	 * @param userMap
	 *            用户信息集合
	 * @uml.property name="userMap"
	 */
	public void setUserMap(Map<String, String> userMap) {
		this.userMap = userMap;
	}

	/**
	 * @return
	 * @uml.property name="isSameTime"
	 */
	public boolean isSameTime() {
		// Unlike the other flags this one starts true, so an object that never calls setSameTime
		// reports true.
		return isSameTime;
	}

	/**
	 * @param isSameTime
	 * @uml.property name="isSameTime"
	 */
	public void setSameTime(final boolean isSameTime) {
		this.isSameTime = isSameTime;
	}

	/**
	 * @return
	 * @uml.property name="teachdurationtimeList"
	 */
	public List<Map<String, String>> getTeachdurationtimeList() {
		// Null until set; the elements are String-to-String maps whose keys this class never
		// reads.
		return teachdurationtimeList;
	}

	/**
	 * @param teachdurationtimeList
	 * @uml.property name="teachdurationtimeList"
	 */
	public void setTeachdurationtimeList(List<Map<String, String>> teachdurationtimeList) {
		this.teachdurationtimeList = teachdurationtimeList;
	}

	/**
	 * @return
	 * @uml.property name="totalHours"
	 */
	public String getTotalHours() {
		// Total hours as text; it is not computed from teachdurationtimeList or the dates.
		return totalHours;
	}

	/**
	 * @param totalHours
	 * @uml.property name="totalHours"
	 */
	public void setTotalHours(String totalHours) {
		this.totalHours = totalHours;
	}

	/**
	 * @return
	 * @uml.property name="locationList"
	 */
	public Map<String, String> getLocationList() {
		// Holds a Map of String pairs, not a List; it starts null and is returned by reference.
		return locationList;
	}

	/**
	 * @param locationList
	 * @uml.property name="locationList"
	 */
	public void setLocationList(Map<String, String> locationList) {
		// Stores the caller's map reference without copying it.
		this.locationList = locationList;
	}

}
