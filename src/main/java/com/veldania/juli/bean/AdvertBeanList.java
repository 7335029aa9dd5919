package com.veldania.juli.bean;

import java.util.List;

/**
 * Gson target for an advert list answer, whose entries sit under body.
 */
public class AdvertBeanList {

	private List<AdvertBean> body;

	public List<AdvertBean> getBody() {
		return body;
	}
}
