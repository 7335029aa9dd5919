/*
 * Walks through a host's calls in order: wait for the openapp report, show two splash ads of 3000
 * ms each, idle long enough for a splash to finish, then show a window banner and an inline
 * banner, and finally report that the app is closing. Each listener call adds one entry to calls,
 * and waitForCalls checks the running total, so every step waits for exactly one more call than
 * the step before.
 */
package com.veldania.juli;

import android.app.Activity;
import android.widget.FrameLayout;

import com.veldania.juli.advert.BannerAd;
import com.veldania.juli.advert.BannerView;
import com.veldania.juli.advert.SplashAd;
import com.veldania.juli.request.report.AppData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The example host (the README's start, left out of the test run): what a host app does with the
 * SDK, against the stand-in ad server. It prints each listener call and the server's log.
 */
public class ExampleHost extends HostTest {

	private final List<String> calls = new ArrayList<String>();

	private void call(String text) {
		calls.add(text);
		System.out.println("listener: " + text);
	}

	private void waitForCalls(int count) {
		await(count + " listener calls", () -> calls.size() >= count);
	}

	@Test
	public void run() {
		// No call here sends openapp, so the test waits for the report sent at start-up.
		awaitRequest("openapp");
		Activity activity = activity();
		FrameLayout content = new FrameLayout(activity);
		activity.setContentView(content);

		SplashAd.SplashListener splashListener = new SplashAd.SplashListener() {
			public void onReceivedAd(SplashAd ad) {
				call("splash received");
			}

			public void onFailedToReceivedAd(SplashAd ad, String err) {
				call("splash failed " + err);
			}

			public void onFinishAd(SplashAd ad) {
				call("splash finished");
			}
		};
		// Each pass waits for one more call, so the second splash is shown only after the first
		// has answered with received or failed.
		for (int i = 0; i < 2; i++) {
			SplashAd splash = new SplashAd(activity).setShowTimes(3000);
			splash.setSplashListener(splashListener);
			splash.show();
			waitForCalls(i + 1);
		}
		// Idling as long as setShowTimes lets a shown splash run out its time, which gives
		// onFinishAd as the third call.
		idleFor(3000);
		waitForCalls(3);

		BannerAd banner = new BannerAd(activity).setLayout(2, 0);
		banner.setBannerListener(new BannerAd.BannerListener() {
			public void onReceivedAd(BannerAd ad) {
				call("window banner received");
			}

			public void onFailedToReceivedAd(BannerAd ad, String err) {
				call("window banner failed " + err);
			}
		});
		banner.show();
		waitForCalls(4);

		BannerView bannerView = new BannerView(activity);
		bannerView.setBannerViewListener(new BannerView.BannerViewListener() {
			public void onReceivedAd(BannerView ad) {
				call("inline banner received");
			}

			public void onFailedToReceivedAd(BannerView ad, String err) {
				call("inline banner failed " + err);
			}
		});
		// The inline banner's answer is expected once it has been added to the layout, as the
		// fifth call overall.
		content.addView(bannerView);
		waitForCalls(5);

		// closeapp is sent directly through AppData rather than by an ad, and the server log is
		// printed only once the server has seen that report.
		AppData.getInstance().reportCloseApp();
		awaitRequest("closeapp");
		System.out.println("ad server log:");
		for (String entry : server.log)
			System.out.println("  " + entry);
	}
}
