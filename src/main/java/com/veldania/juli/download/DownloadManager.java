/*
 * Wraps the platform DownloadManager in a lazily created singleton: getInstance builds it on the
 * first call and returns the same object afterwards, and each download call enqueues one request
 * whose notification stays visible once the file is done.
 */
package com.veldania.juli.download;

import android.content.Context;
import android.net.Uri;

/**
 * Hands ad downloads to the system's download manager.
 */
public class DownloadManager {

	private static DownloadManager instance;
	private final android.app.DownloadManager manager;

	private DownloadManager(Context context) {
		// Taking the application context keeps the singleton from holding the Activity that first
		// asked for it.
		manager = (android.app.DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	public void download(String url) {
		android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		manager.enqueue(request);
	}
}
