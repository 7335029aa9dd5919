/*
 * Gson target for the adflush answer; the outer object's body is parsed as another AdFlushBean, so
 * the lists are read through getBody(), not from the top level.
 */
package com.veldania.juli.bean;

import java.util.List;

/**
 * The adflush answer: the body holds the new ads and the client's ids split into expired and
 * unexpired.
 */
public class AdFlushBean {

	private AdFlushBean body;
	private List<AdvertBean> flush_ad;
	private List<Integer> expired_id;
	private List<Integer> unexpired_id;

	public AdFlushBean getBody() {
		return body;
	}

	public List<AdvertBean> getFlush_ad() {
		return flush_ad;
	}

	public List<Integer> getExpired_id() {
		return expired_id;
	}

	public List<Integer> getUnexpired_id() {
		return unexpired_id;
	}
}
