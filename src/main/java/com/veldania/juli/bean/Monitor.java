/*
 * Gson target for one monitor entry; an instance built with only an action serves as a lookup key
 * against parsed entries.
 */
package com.veldania.juli.bean;

/**
 * The server's URL for one report action; monitors are equal by action.
 */
public class Monitor {

	private String action;
	private String url;

	public Monitor(String action) {
		this.action = action;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		// A null action equals nothing, not even another monitor with a null action, while
		// hashCode gives it 0.
		return o instanceof Monitor && action != null && action.equals(((Monitor) o).action);
	}

	@Override
	public int hashCode() {
		return action == null ? 0 : action.hashCode();
	}
}
