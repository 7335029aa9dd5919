package com.veldania.juli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.veldania.juli.application.JuliApplication;
import com.veldania.juli.request.RequestManager;
import com.veldania.juli.request.report.AppData;
import com.veldania.juli.util.AdStorage;

import org.junit.Test;

import java.util.Map;

import standin.AdServerStandIn;

public class SdkStartTest extends HostTest {

	@Test
	public void startLoadsMonitorsAndReportsOpenAppSigned() {
		awaitRequest("openapp");
		assertTrue(server.log.contains("/adapi/init null"));
		assertTrue(AdStorage.getMonitorsCache(JuliApplication.context).contains("/monitor/openapp"));

		String query = server.queries("openapp").get(0);
		assertTrue(server.log.contains("/monitor/openapp " + query));
		Map<String, String> params = AdServerStandIn.parse(query);
		assertEquals("juli-demo-app", params.get("sdk_id"));
		assertEquals("com.veldania.juli", params.get("package_name"));
		assertEquals("Juli", params.get("app_name"));
		String signed = query.substring(0, query.indexOf("&sign="));
		assertEquals(RequestManager.sign(signed + "&secret=juli-demo-secret"), params.get("sign"));

		AppData.getInstance().reportCloseApp();
		awaitRequest("closeapp");
		// Without a monitor for the action, ApiConfig's URL is used.
		AppData.getInstance().monitors = null;
		AppData.getInstance().reportCloseApp();
		await("fallback", () -> server.log.stream().anyMatch(entry -> entry.startsWith("/adapi/closeapp ")));
	}

	@Test
	public void offlineReportIsKeptAsFailed() {
		awaitRequest("openapp");
		Context context = JuliApplication.context;
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppData.getInstance().reportCloseApp();
		Map<String, ?> failed = context.getSharedPreferences("juli_failed_reports", Context.MODE_PRIVATE).getAll();
		assertEquals(1, failed.size());
		assertTrue(failed.keySet().iterator().next().startsWith("closeapp_"));
	}
}
