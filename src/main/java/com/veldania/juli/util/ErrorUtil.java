/*
 * A 503 answer gives "server error 503"; an error without a response, such as a timeout, falls
 * back to its message, or to toString when the message is null.
 */
package com.veldania.juli.util;

import android.content.Context;

import com.android.volley.VolleyError;

public class ErrorUtil {

	/**
	 * The text for a failed request: the server's status code, else the error's own message.
	 */
	public static String getMessage(VolleyError error, Context context) {
		if (error.networkResponse != null)
			return "server error " + error.networkResponse.statusCode;
		return error.getMessage() != null ? error.getMessage() : error.toString();
	}
}
