/*
 * Wraps three private SharedPreferences files: one holds the monitor JSON under a single key, one
 * holds failed reports as JSON under keys built from action and guid, and one maps ad ids to ad
 * JSON. Every write uses apply, which changes the in-memory values at once and writes them to disk
 * in the background.
 */
package com.veldania.juli.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.veldania.juli.bean.MonitorParams;

import java.util.Map;

/**
 * The SDK's stores: the monitor list, the reports that could not be sent, and the cached adverts
 * (ad id to ad JSON), which are also the flush map.
 */
public class AdStorage {

	private static final String SETTINGS = "juli_settings";
	private static final String FAILED_REPORTS = "juli_failed_reports";
	private static final String ADVERTS = "juli_adverts";
	private static final String MONITORS = "monitors";

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getMonitorsCache(Context context) {
		// Returns the empty string, not null, when no monitor list has been saved.
		return prefs(context, SETTINGS).getString(MONITORS, "");
	}

	public static void saveMonitors(String json, Context context) {
		prefs(context, SETTINGS).edit().putString(MONITORS, json).apply();
	}

	/**
	 * Keeps the report's query fields under its action and guid.
	 */
	public static void saveFailedReport(String action, MonitorParams params, Context context) {
		// For example, action adshow with guid g1 gives the key adshow_g1; a null guid gives
		// adshow_null, so such reports overwrite one another.
		prefs(context, FAILED_REPORTS).edit().putString(action + "_" + params.getGuid(), new Gson().toJson(params)).apply();
	}

	public static void saveAdvert(String id, String json, Context context) {
		prefs(context, ADVERTS).edit().putString(id, json).apply();
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> getCachedAdverts(Context context) {
		// The cast holds while only saveAdvert writes this file, since it stores only strings; the
		// map getAll returns must not be modified.
		return (Map<String, String>) prefs(context, ADVERTS).getAll();
	}

	public static Map<String, String> getFlushMap(Context context) {
		// Reads the same file as getCachedAdverts, so removeFlush on an id also drops that cached
		// advert.
		return getCachedAdverts(context);
	}

	public static void removeFlush(String id, Context context) {
		prefs(context, ADVERTS).edit().remove(id).apply();
	}
}
