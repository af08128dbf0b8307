package com.caldarex.goodstudents.config;

/**
 * App settings.
 */
public class Config {
	/** The service phone number that order details dial. */
	public static final String CONTECT = "4008001234";
}
