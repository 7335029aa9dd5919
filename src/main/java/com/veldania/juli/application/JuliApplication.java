/*
 * Reads the app id and signing secret from the host manifest's meta-data into static fields when
 * the process starts, then brings up the SDK's singletons in a fixed order: screen facts, the
 * request queue, the image loader that needs that queue, and finally AppData.
 */
package com.veldania.juli.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.veldania.juli.manager.ImageManager;
import com.veldania.juli.request.RequestManager;
import com.veldania.juli.request.report.AppData;
import com.veldania.juli.util.ScreenUtil;

/**
 * The SDK's start: named in the host's manifest, whose meta-data JULI_APP_ID and JULI_SECRET give
 * the app id and the secret that signs each request.
 */
public class JuliApplication extends Application {

	public static Context context;
	public static String appId;
	public static String secret;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Using get with String.valueOf accepts a value the manifest stores as a number as
			// well as one stored as text.
			appId = String.valueOf(metaData.get("JULI_APP_ID"));
			secret = String.valueOf(metaData.get("JULI_SECRET"));
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ScreenUtil.init(this);
		RequestManager.init(this);
		// Must follow RequestManager.init, because ImageManager's constructor takes its queue from
		// RequestManager.getInstance(), which throws until init has run.
		ImageManager.init();
		AppData.init(this);
	}
}
