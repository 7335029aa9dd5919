/*
 * Advances the pager on its own: startAutoScroll posts a runnable on the main looper that moves to
 * the next item and reposts itself after interval milliseconds, so paging continues until those
 * callbacks are removed.
 */
package com.veldania.juli.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

/**
 * A ViewPager that moves on a page each interval once startAutoScroll has run.
 */
public class AutoScrollPager extends ViewPager {

	private long interval = 3000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scroller = new Runnable() {
		public void run() {
			setCurrentItem(getCurrentItem() + 1);
			// Reposting after each move keeps the cycle going, and a new interval set in between
			// takes effect at the next post.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollPager(Context context) {
		super(context);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Removing any pending run first means calling startAutoScroll twice still leaves one
		// cycle, not two.
		handler.removeCallbacks(scroller);
		handler.postDelayed(scroller, interval);
	}
}
