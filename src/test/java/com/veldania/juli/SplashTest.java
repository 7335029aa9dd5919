/*
 * Drives SplashAd on a plain Activity against the local ad server. A first show on an empty cache
 * fails with 2001, while its adflush fills the cache and loads the images. A second show then
 * draws a cached ad as a window view. Listener calls are recorded in order, so each test asserts
 * the whole sequence. One test checks the cache refresh and the end after the show time; the other
 * taps a download ad and checks the download, the reports and the close.
 */
package com.veldania.juli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldania.juli.advert.SplashAd;
import com.veldania.juli.util.AdStorage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SplashTest extends HostTest {

	/**
	 * JUnit makes a new test instance per test, so each test starts with an empty list. The
	 * listener fills it on the main looper.
	 */
	private final List<String> calls = new ArrayList<String>();

	private SplashAd splash(Activity activity) {
		// A 3000 ms show time, which idleFor(3000) later runs out.
		SplashAd ad = new SplashAd(activity).setShowTimes(3000);
		ad.setSplashListener(new SplashAd.SplashListener() {
			public void onReceivedAd(SplashAd ad) {
				calls.add("received");
			}

			public void onFailedToReceivedAd(SplashAd ad, String err) {
				calls.add("failed " + err);
			}

			public void onFinishAd(SplashAd ad) {
				calls.add("finished");
			}
		});
		return ad;
	}

	/** The first show on an empty cache fills it; the next one, after serverChange, shows a cached ad. */
	private RelativeLayout showCached(Activity activity, Runnable serverChange) {
		splash(activity).show();
		await("2001", () -> calls.contains("failed 2001"));
		// ad_format=1 must sit directly between mac and sign in the first refresh query.
		assertTrue(server.queries("adflush").get(0).matches(".*&mac=[^&]*&ad_format=1&sign=.*"));
		// Waits until the image of ad 201 has been requested, a sign that the cache is being
		// filled.
		await("images", () -> !server.queries("201.png").isEmpty());
		serverChange.run();
		splash(activity).show();
		// received is already in the list without any wait, so a cached ad is shown synchronously.
		assertEquals("[failed 2001, received]", calls.toString());
		List<View> views = windowViews(activity);
		// The splash is the last view added to the window, after the decor view.
		return (RelativeLayout) views.get(views.size() - 1);
	}

	@Test
	public void splashShowsCachedAdRefreshesCacheAndEnds() {
		Activity activity = activity();
		// 202 leaves the server and 203 joins it before the refresh that the show sends.
		RelativeLayout container = showCached(activity, () -> {
			server.ads.removeIf(ad -> ad.get("ad_app_id").getAsString().equals("202"));
			// A deep copy, so changing its id leaves the ad it was copied from untouched.
			JsonObject added = server.ads.get(2).deepCopy();
			added.addProperty("ad_app_id", "203");
			server.ads.add(added);
		});
		assertEquals("跳过 >", ((TextView) container.getChildAt(1)).getText().toString());
		awaitRequest("adshow");
		// The cache ends as 201 and 203, in either order: 202 was reported expired and dropped,
		// and 203 was new.
		await("cache refresh", () -> AdStorage.getCachedAdverts(activity).keySet().toString().matches("\\[20[13], 20[13]\\]"));
		// The refresh sent the ids cached before the change, joined by underscores, which is how
		// the server's flush splits them.
		assertTrue(server.queries("adflush").get(1).matches(".*ad_app_id=20[12]_20[12]&.*"));

		// Runs out the 3000 ms show time on the looper's clock; that ends the ad and removes its
		// view.
		idleFor(3000);
		assertEquals("[failed 2001, received, finished]", calls.toString());
		assertFalse(windowViews(activity).contains(container));
	}

	@Test
	public void tapOnDownloadSplashDownloadsReportsAndCloses() {
		// Leaves only ad 201 on the server, so the cached splash is the one whose tap downloads.
		server.ads.removeIf(ad -> !ad.get("ad_app_id").getAsString().equals("201"));
		Activity activity = activity();
		RelativeLayout container = showCached(activity, () -> {});
		// Child 0 takes the tap. The click starts the download, sends the click and download
		// reports, and closes the splash.
		container.getChildAt(0).performClick();

		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// The first DownloadManager request points at ad 201's apk.
		assertEquals("http://api.adserver.example/files/201.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
		awaitRequest("adclick");
		awaitRequest("addownload");
		assertEquals("[failed 2001, received, finished]", calls.toString());
		assertFalse(windowViews(activity).contains(container));
	}
}
