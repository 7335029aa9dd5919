/*
 * Endpoints under one base URL, each being BASE_URL followed by the action name that the tests
 * look up server queries by, such as adshow or adclick. These are compile-time constants, so Java
 * inlines them into the classes that read them, and changing one means rebuilding those classes
 * too.
 */
package com.veldania.juli.config;

/**
 * Each action's URL on the ad server, used when the monitor list has none for it.
 */
public class ApiConfig {

	public static final String BASE_URL = "http://api.adserver.example/adapi/";
	public static final String AD_SHOW = BASE_URL + "adshow";
	public static final String AD_CLICK = BASE_URL + "adclick";
	public static final String OPEN_APP = BASE_URL + "openapp";
	public static final String CLOSE_APP = BASE_URL + "closeapp";
	public static final String AD_GET = BASE_URL + "adget";
	public static final String AD_DOWNLOAD = BASE_URL + "addownload";
	public static final String AD_FLUSH = BASE_URL + "adflush";
}
