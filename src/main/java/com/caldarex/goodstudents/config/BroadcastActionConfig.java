/*
 * Holds the action strings for broadcasts sent and received within the app. Senders and receivers
 * match on the exact string, so changing a value breaks delivery to any receiver still registered
 * for the old one.
 */
package com.caldarex.goodstudents.config;

/**
 * Actions of the app's own broadcasts. Each value is distinct.
 */
public class BroadcastActionConfig {
	/** The action LaunchAppBroadcast's alarm intent carries, so both alarms reach AlarmReceiver. */
	public static final String ACTION_SERVICE_LISTENERS = "arui.alarm.action";
	/**
	 * Every action from here on is the package name plus the constant's own name, which keeps each
	 * new value distinct.
	 */
	public static final String CITY_SELECT = "com.caldarex.goodstudents.CITY_SELECT";
	public static final String FINISH_AGAIN_PAGE = "com.caldarex.goodstudents.FINISH_AGAIN_PAGE";
	public static final String FINISH_PAGE = "com.caldarex.goodstudents.FINISH_PAGE";
	public static final String FINSIH_WRITE_TASK = "com.caldarex.goodstudents.FINSIH_WRITE_TASK";
	public static final String LOCATION_UPDATE = "com.caldarex.goodstudents.LOCATION_UPDATE";
	public static final String ORDER_SLIDING_MENU = "com.caldarex.goodstudents.ORDER_SLIDING_MENU";
	public static final String QUERY_WX_PAY_STATE = "com.caldarex.goodstudents.QUERY_WX_PAY_STATE";
	public static final String REGISTER_SUCCESS = "com.caldarex.goodstudents.REGISTER_SUCCESS";
	public static final String SMS_RECEIVE = "com.caldarex.goodstudents.SMS_RECEIVE";
	public static final String UPDATA_TEACHER_LIST = "com.caldarex.goodstudents.UPDATA_TEACHER_LIST";
	public static final String UPDATA_XMPP_CONNECTION = "com.caldarex.goodstudents.UPDATA_XMPP_CONNECTION";
	public static final String UPDATE_COURSE_LIST = "com.caldarex.goodstudents.UPDATE_COURSE_LIST";
	public static final String UPDATE_DATA = "com.caldarex.goodstudents.UPDATE_DATA";
	public static final String UPDATE_MY_TASK_ANSWER_LIST = "com.caldarex.goodstudents.UPDATE_MY_TASK_ANSWER_LIST";
	/**
	 * Intent action matching is case-sensitive, so this mixed-case value must be used exactly as
	 * written.
	 */
	public static final String UPDATE_MY_TASK_Count = "com.caldarex.goodstudents.UPDATE_MY_TASK_Count";
	public static final String UPDATE_PAY_STATE = "com.caldarex.goodstudents.UPDATE_PAY_STATE";
	public static final String UPDATE_TASK_INFO = "com.caldarex.goodstudents.UPDATE_TASK_INFO";
	public static final String UPDATE_TEACHER_DETAIL_COMMENT = "com.caldarex.goodstudents.UPDATE_TEACHER_DETAIL_COMMENT";
	public static final String XMPP_MESSAGE = "com.caldarex.goodstudents.XMPP_MESSAGE";
	public static final String XMPP_MESSAGE_COUNT = "com.caldarex.goodstudents.XMPP_MESSAGE_COUNT";
	public static final String XMPP_MESSAGE_LIST_UPDATA = "com.caldarex.goodstudents.XMPP_MESSAGE_LIST_UPDATA";
	public static final String XMPP_PACKTER_LISTENER = "com.caldarex.goodstudents.XMPP_PACKTER_LISTENER";
}
