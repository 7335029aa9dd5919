/*
 * Stand-in for the WeChat sign-in service's token exchange, written for this project: the sign-in
 * service is not rebuilt, and no network is used. The token answer is made from the code.
 */
package com.umeng.socialize.weixin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class a {

	public static String a(String code) {
		try {
			return new JSONObject().put("access_token", "token-" + code).put("openid", "openid-" + code)
					.put("expires_in", "7200").toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
