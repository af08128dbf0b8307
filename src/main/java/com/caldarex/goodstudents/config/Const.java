package com.caldarex.goodstudents.config;

/**
 * Keys shared by requests and saved preferences.
 */
public class Const {
	/** The role id's request parameter and its preference key. */
	public static final String ROLE_ID = "roleId";
}
