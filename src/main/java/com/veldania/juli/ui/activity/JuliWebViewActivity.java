/*
 * open starts the activity with the URL in an extra, and onCreate fills the window with a WebView
 * that loads that URL.
 */
package com.veldania.juli.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a "web" ad's page.
 */
public class JuliWebViewActivity extends Activity {

	private static final String EXTRA_URL = "url";

	public static void open(Context context, String url) {
		Intent intent = new Intent(context, JuliWebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		// NEW_TASK lets open be called with a context that is not an Activity, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}
