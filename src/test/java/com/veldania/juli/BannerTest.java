/*
 * Drives BannerAd and BannerView against the test server and checks what they put on screen and
 * report. showBanner waits for either listener call and returns the ad; the tests then inspect the
 * activity's window views, the pager, and the queries the server has received. calls is shared
 * within a test and records "received" or "failed" followed by the error text.
 */
package com.veldania.juli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldania.juli.advert.BannerAd;
import com.veldania.juli.advert.BannerView;
import com.veldania.juli.autoscroll.AutoScrollPager;
import com.veldania.juli.ui.activity.JuliWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class BannerTest extends HostTest {

	private final List<String> calls = new ArrayList<String>();

	private BannerAd showBanner(Activity activity, int layout) {
		// The tests show the first setLayout argument choosing the window position: 1 gives TOP, 2
		// gives BOTTOM and 3 gives CENTER.
		BannerAd ad = new BannerAd(activity).setLayout(layout, 0);
		ad.setBannerListener(new BannerAd.BannerListener() {
			public void onReceivedAd(BannerAd ad) {
				calls.add("received");
			}

			public void onFailedToReceivedAd(BannerAd ad, String err) {
				calls.add("failed " + err);
			}
		});
		// Counting from the size before show lets showBanner run twice in one test and still wait
		// for the second banner's own result.
		int before = calls.size();
		ad.show();
		await("banner listener", () -> calls.size() > before);
		return ad;
	}

	@Test
	public void windowBannerShowsScrollsReportsAndCloses() {
		Activity activity = activity();
		showBanner(activity, 2);
		assertEquals("[received]", calls.toString());
		List<View> views = windowViews(activity);
		// The banner's container is the last view added to the activity's window.
		RelativeLayout container = (RelativeLayout) views.get(views.size() - 1);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
		assertEquals(Gravity.BOTTOM, params.gravity);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.width);
		// The banner spans the full width and is 50 dp high, for example 100 pixels at density
		// 2.0.
		assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), params.height);
		AutoScrollPager pager = (AutoScrollPager) container.getChildAt(0);
		assertEquals(1073741822, pager.getCurrentItem());
		idleFor(2000);
		// A single step after idling 2000 ms shows the auto-scroll runnable firing once in that
		// time.
		assertEquals(1073741823, pager.getCurrentItem());
		// server.queries gives the query strings sent for one action, so this waits for the second
		// adshow report.
		await("two adshow", () -> server.queries("adshow").size() == 2);

		// The container's second child is tapped as the close control, which removes the container
		// from the window.
		container.getChildAt(1).performClick();
		assertFalse(windowViews(activity).contains(container));
	}

	@Test
	public void bannerLayoutGivesGravity() {
		Activity activity = activity();
		showBanner(activity, 1);
		showBanner(activity, 3);
		List<View> views = windowViews(activity);
		// Layout 1 was shown first, so its view is second from last.
		assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) views.get(views.size() - 2).getLayoutParams()).gravity);
		assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams()).gravity);
	}

	@Test
	public void inlineBannerShowsAndHides() {
		Activity activity = activity();
		BannerView view = new BannerView(activity);
		view.setBannerViewListener(new BannerView.BannerViewListener() {
			public void onReceivedAd(BannerView ad) {
				calls.add("received");
			}

			public void onFailedToReceivedAd(BannerView ad, String err) {
				calls.add("failed " + err);
			}
		});
		// No show call is made here; the test only waits until the inline view calls its listener.
		await("inline banner", () -> !calls.isEmpty());
		assertEquals("[received]", calls.toString());
		assertTrue(view.getChildAt(0) instanceof AutoScrollPager);
		view.getChildAt(1).performClick();
		// Closing an inline banner hides it with GONE instead of removing it from its parent.
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void tapOnWebPageOpensPageReportsAndCloses() {
		// Keeps only web ads with ad_format 0, so whichever page is tapped opens a web page.
		server.ads.removeIf(ad -> !ad.get("type").getAsString().equals("web") || ad.get("ad_format").getAsInt() != 0);
		Activity activity = activity();
		showBanner(activity, 2);
		List<View> views = windowViews(activity);
		RelativeLayout container = (RelativeLayout) views.get(views.size() - 1);
		AutoScrollPager pager = (AutoScrollPager) container.getChildAt(0);
		// Pages appear only once the pager has added them, so the test waits for a child before
		// tapping.
		await("pages", () -> pager.getChildCount() > 0);
		((ImageView) pager.getChildAt(0)).performClick();

		// The intent the tap started is read without launching it, then built into a real activity
		// below to check the URL it loads.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(JuliWebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://www.example.com/offer/101", started.getStringExtra("url"));
		Activity page = Robolectric.buildActivity(JuliWebViewActivity.class, started).setup().get();
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.example.com/offer/101", shadowOf(webView).getLastLoadedUrl());
		awaitRequest("adclick");
		// The click report's query carries the tapped ad's ad_app_id.
		assertTrue(server.queries("adclick").get(0).contains("ad_app_id=101"));
		// The adapter sends the click report before telling the listener to close, so by now the
		// container is gone.
		assertFalse(windowViews(activity).contains(container));
	}

	@Test
	public void noBannerAdsGives2001() {
		// With every ad_format 0 ad removed the banner gets none, and the listener receives the
		// error code 2001.
		server.ads.removeIf(ad -> ad.get("ad_format").getAsInt() == 0);
		showBanner(activity(), 2);
		assertEquals("[failed 2001]", calls.toString());
	}
}
