/*
 * Keeps the context and WindowManager passed to init in static fields and reads device facts
 * through them on each call, caching nothing, so each getter asks the system again. Every getter
 * except getDeviceName and getOsVersion needs init to have run first, or the static context or
 * windowManager is null. Sizes come back as text in the form width,height, for example
 * "1080,1920".
 */
package com.veldania.juli.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.veldania.juli.componet.network.NetworkUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The screen and the device facts that the SDK sends with each request; init runs at the SDK's
 * start.
 */
public class ScreenUtil {

	public static WindowManager windowManager;
	public static DisplayMetrics displayMetrics = new DisplayMetrics();
	private static Context context;

	public static void init(Context vContext) {
		context = vContext;
		windowManager = (WindowManager) vContext.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * The status bar's height in pixels.
	 */
	public static int getTopBarHeight() {
		// Looks up the platform's own dimen in the android package; an id of 0 means no such
		// resource, and the method then returns 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * "width,height" of the whole display.
	 */
	public static String getDisplay() {
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics counts system decorations such as the navigation bar, so the result can
		// be larger than getVisibleDisplay, for example 1080,1920 against 1080,1794.
		windowManager.getDefaultDisplay().getRealMetrics(metrics);
		return metrics.widthPixels + "," + metrics.heightPixels;
	}

	/**
	 * "width,height" of the area that the app can draw in.
	 */
	public static String getVisibleDisplay() {
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics leaves out the areas the system draws over.
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels + "," + metrics.heightPixels;
	}

	public static String getResolution() {
		// For example, "1080,1920" becomes "1080*1920".
		return getDisplay().replace(",", "*");
	}

	public static String getAppName() {
		// loadLabel gives the manifest's label, possibly localized, or the package name when there
		// is no label.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getPackageName() {
		return context.getPackageName();
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The active network's ConnectivityManager type, -1 when offline.
	 */
	public static int getNetworkType() {
		NetworkInfo info = NetworkUtils.getNetworkInfo(context);
		// Type constants come from ConnectivityManager, such as TYPE_MOBILE 0 and TYPE_WIFI 1.
		return info == null ? -1 : info.getType();
	}

	public static String getSimOperatorName() {
		// Gives empty text when the SIM operator is unknown.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
	}

	/**
	 * The first IPv4 address that is not the loopback one.
	 */
	public static String getIpAddress() {
		try {
			// Interfaces and addresses are walked in the order the system lists them, so with
			// Wi-Fi and mobile both up that order decides the result; IPv6 addresses are skipped.
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(face.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (SocketException e) {
			// A socket error is printed and the empty string is returned.
			e.printStackTrace();
		}
		return "";
	}

	public static int getVersion() {
		try {
			// Returns the manifest's versionCode, or 0 if the package cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The IMEI where the app may read it, else the Android id.
	 */
	public static String getDeviceId() {
		try {
			// Without READ_PHONE_STATE this call throws SecurityException, which is caught below;
			// a null id, as on devices without telephony, also falls through to the Android id.
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (id != null)
				return id;
		} catch (SecurityException e) {
			// Android 10 and later keep the IMEI from apps.
		}
		// ANDROID_ID is a 64-bit value in hex text; from Android 8 it differs per app signing key
		// and user.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMacAddress() {
		WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// From Android 6 the platform returns a fixed placeholder address to apps in place of the
		// real one.
		return info == null ? "" : info.getMacAddress();
	}
}
