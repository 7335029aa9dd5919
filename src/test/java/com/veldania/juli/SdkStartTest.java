/*
 * Checks the SDK's start-up and reporting against the local ad server. On start, the SDK fetches
 * monitors from init and reports openapp, with signed parameters, to the monitor URL it was given.
 * Later reports go to their monitor URL, to a fallback when monitors are cleared, or into the
 * juli_failed_reports preferences when there is no network or the request fails. Each test first
 * waits for openapp, so start-up traffic is over before it changes AppData's shared state.
 */
package com.veldania.juli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.juli.application.JuliApplication;
import com.veldania.juli.bean.AdvertBean;
import com.veldania.juli.bean.Monitor;
import com.veldania.juli.bean.MonitorParams;
import com.veldania.juli.request.RequestManager;
import com.veldania.juli.request.report.AppData;
import com.veldania.juli.util.AdStorage;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import standin.AdServerStandIn;

public class SdkStartTest extends HostTest {

	@Test
	public void startLoadsMonitorsAndReportsOpenAppSigned() {
		awaitRequest("openapp");
		// The init request has no query, so the server logs its query as the text null.
		assertTrue(server.log.contains("/adapi/init null"));
		// The monitor list is also cached in storage, and it holds the server's /monitor/ URLs.
		assertTrue(AdStorage.getMonitorsCache(JuliApplication.context).contains("/monitor/openapp"));

		String query = server.queries("openapp").get(0);
		// The openapp report went to the monitor URL that init returned.
		assertTrue(server.log.contains("/monitor/openapp " + query));
		Map<String, String> params = AdServerStandIn.parse(query);
		assertEquals("juli-demo-app", params.get("sdk_id"));
		assertEquals("com.veldania.juli", params.get("package_name"));
		assertEquals("Juli", params.get("app_name"));
		// The signature covers everything before &sign=, with &secret= and the app secret
		// appended, e.g. sign("a=1&b=2&secret=juli-demo-secret"). This check relies on sign being
		// the last parameter.
		String signed = query.substring(0, query.indexOf("&sign="));
		assertEquals(RequestManager.sign(signed + "&secret=juli-demo-secret"), params.get("sign"));

		// While monitors are set, closeapp also goes through its monitor URL.
		AppData.getInstance().reportCloseApp();
		awaitRequest("closeapp");
		// Without a monitor for the action, ApiConfig's URL is used.
		AppData.getInstance().monitors = null;
		AppData.getInstance().reportCloseApp();
		// Reads the log directly, because queries("closeapp") would also match the earlier monitor
		// request.
		await("fallback", () -> server.log.stream().anyMatch(entry -> entry.startsWith("/adapi/closeapp ")));
	}

	@Test
	public void offlineReportIsKeptAsFailed() {
		awaitRequest("openapp");
		Context context = JuliApplication.context;
		// With no active network the report is stored at once, which is why the preferences are
		// read without waiting.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppData.getInstance().reportCloseApp();
		Map<String, ?> failed = context.getSharedPreferences("juli_failed_reports", Context.MODE_PRIVATE).getAll();
		assertEquals(1, failed.size());
		// A key is the action, an underscore, then an id, e.g. closeapp_ followed by the report's
		// guid.
		assertTrue(failed.keySet().iterator().next().startsWith("closeapp_"));
	}

	@Test
	public void failedReportsKeepTheirOwnActionAndParams() {
		awaitRequest("openapp");
		Context context = JuliApplication.context;
		AppData appData = AppData.getInstance();
		// Paths that the server does not serve, so both reports fail after the second has been sent.
		appData.monitors = new Gson().fromJson("[{action:adclick,url:'http://api.adserver.example/none'},"
				+ "{action:adshow,url:'http://api.adserver.example/none'}]", new TypeToken<List<Monitor>>() {}.getType());
		// The first ad in the server's data is the ad reported on.
		AdvertBean ad = new Gson().fromJson(server.ads.get(0), AdvertBean.class);
		appData.reportClick(ad, 0);
		appData.reportShow(ad, 0);
		SharedPreferences failed = context.getSharedPreferences("juli_failed_reports", Context.MODE_PRIVATE);
		// await idles the looper, and that is where the error answers arrive and the failures are
		// written.
		await("both failures", () -> failed.getAll().size() == 2);
		Set<String> actions = new TreeSet<String>();
		for (Map.Entry<String, ?> entry : failed.getAll().entrySet()) {
			// The key is split only at the first underscore, so its rest stays whole and must
			// equal the guid in its own params. This catches a failure saved under the other
			// report's action or params.
			String[] key = entry.getKey().split("_", 2);
			actions.add(key[0]);
			assertEquals(key[1], new Gson().fromJson(entry.getValue().toString(), MonitorParams.class).getGuid());
		}
		// TreeSet sorts the actions, so the string does not depend on the order of the preference
		// map.
		assertEquals("[adclick, adshow]", actions.toString());
	}
}
