/*
 * Holds one Volley queue made by init and shared through getInstance, which throws until init has
 * run. Each request wraps its URL in a private GsonRequest that always uses GET, decodes the body
 * with the charset from the response headers, parses it with Gson into the given class and
 * delivers the object to the listener. The second request form takes a retry policy in place of an
 * error listener.
 */
package com.veldania.juli.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's one request queue: GETs whose JSON answers Gson turns into the asked class.
 */
public class RequestManager {

	private static RequestManager instance;
	private final RequestQueue requestQueue;

	private RequestManager(Context context) {
		requestQueue = Volley.newRequestQueue(context);
	}

	public static void init(Context context) {
		instance = new RequestManager(context);
	}

	public static RequestManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("RequestManager Not initialized");
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public <T> void request(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		requestQueue.add(new GsonRequest<T>(url, clazz, listener, errorListener));
	}

	public <T> void request(String url, Class<T> clazz, Response.Listener<T> listener, RetryPolicy retryPolicy) {
		// Volley skips error delivery when the error listener is null, so a request sent this way
		// reports only success.
		GsonRequest<T> request = new GsonRequest<T>(url, clazz, listener, null);
		request.setRetryPolicy(retryPolicy);
		requestQueue.add(request);
	}

	public RetryPolicy getRetryPolicy() {
		// A 10000 ms first timeout, 2 retries and the default backoff multiplier of 1 give up to
		// three attempts, with timeouts of 10, 20 and 40 seconds, since each retry adds the
		// current timeout times the multiplier.
		return new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	}

	/**
	 * The MD5 hex digest of the text.
	 */
	public static String sign(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class GsonRequest<T> extends Request<T> {

		private final Class<T> clazz;
		private final Response.Listener<T> listener;

		GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
			super(Method.GET, url, errorListener);
			this.clazz = clazz;
			this.listener = listener;
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// Uses the charset named in Content-Type, falling back to UTF-8 when the header
				// names none.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				// Gson returns null for an empty body, and that null then reaches the listener;
				// keys the class lacks are ignored and missing ones keep their default values.
				return Response.success(new Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			// Volley calls this on the main thread by default, so listeners may touch views.
			listener.onResponse(response);
		}
	}
}
