/*
 * Gives the Robolectric tests a common base. One ad server is kept in a static field for the whole
 * JVM, and each test's @After hook reloads it after a short quiet period. The helpers build a
 * resumed Activity and list the views on its window. await is the only loop that lets asynchronous
 * work run: it checks a condition, drains the main looper, sleeps, and repeats. Waiting on a
 * request or on state therefore always goes through it.
 */
package com.veldania.juli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AdServerStandIn;

/**
 * What a host app has: the stand-in ad server, started before Robolectric creates JuliApplication
 * from the manifest, and a plain Activity. Volley answers on the paused main looper, so waiting
 * idles it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	protected static AdServerStandIn server;

	@BeforeClass
	public static void startServer() throws IOException {
		// The null check keeps a single server across test classes. Without it, a second class
		// would try to bind the same port again and fail.
		if (server == null)
			server = new AdServerStandIn();
	}

	/** Lets answers still on their way arrive in this test, not in the next one. */
	@After
	public void resetServer() throws IOException {
		// Spends 300 ms of wall time inside await, so the looper keeps being idled and late
		// answers are handled before reset clears the ads and the log. The condition always turns
		// true well before await's 10 s limit.
		long end = System.currentTimeMillis() + 300;
		await("quiet", () -> System.currentTimeMillis() > end);
		server.reset();
	}

	protected static Activity activity() {
		// setup drives the activity through create, start, resume and visible, so its window is
		// attached and windowViews can find its views.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The views added to the activity's window manager, its decor view first. */
	protected static List<View> windowViews(Activity activity) {
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
	}

	/**
	 * Checks the condition, then idles the main looper and sleeps 20 ms, and repeats. After 10 s
	 * of wall time it throws an AssertionError that names what it was waiting for. A condition
	 * that is already true returns at once, without idling.
	 */
	protected static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed, so the wait cannot go on
				// looping.
				throw new AssertionError(e);
			}
		}
	}

	protected static void awaitRequest(String action) {
		// Passes once any logged path ends in that action. For example, awaitRequest("openapp") is
		// satisfied by a logged "/monitor/openapp ..." entry.
		await(action, () -> !server.queries(action).isEmpty());
	}

	protected static void idleFor(long millis) {
		// Moves the paused looper's clock forward by millis and runs whatever falls due, with no
		// real sleep. This is how timers such as the splash's show time are run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
