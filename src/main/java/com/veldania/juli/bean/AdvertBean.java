/*
 * Gson target for one advert; Gson fills the fields from JSON keys of the same names, and the
 * fields are only read through the getters.
 */
package com.veldania.juli.bean;

/**
 * One ad; type is "download", "web" or another kind that is only reported.
 */
public class AdvertBean {

	private String img_url;
	private String event_url;
	/**
	 * Compared with equals against "download" and "web", so a null or any other type gets only the
	 * click report.
	 */
	private String type;
	private boolean splashClick;
	private String ad_app_id;
	private String ad_user_id;
	private String trans_id;

	public String getImg_url() {
		return img_url;
	}

	public String getEvent_url() {
		return event_url;
	}

	public String getType() {
		return type;
	}

	public boolean isSplashClick() {
		return splashClick;
	}

	public String getAd_app_id() {
		return ad_app_id;
	}

	public String getAd_user_id() {
		return ad_user_id;
	}

	public String getTrans_id() {
		return trans_id;
	}
}
