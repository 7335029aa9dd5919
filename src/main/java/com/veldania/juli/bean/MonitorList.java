package com.veldania.juli.bean;

import java.util.List;

/**
 * Gson target for the monitor list answer, whose entries sit under body.
 */
public class MonitorList {

	private List<Monitor> body;

	public List<Monitor> getBody() {
		return body;
	}
}
