/*
 * Stand-in for the social-login library's WeChat handler, written for this project: it takes the
 * auth code that WeChat hands back, has e fetch the token answer for it, and hands e its auth
 * listener (U) and platform flag (k).
 */
package com.umeng.socialize.weixin.a;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class a {

	/** The auth listener. */
	public Listener U;
	/** True when the login is for WEIXIN_CIRCLE. */
	public boolean k;

	public a(Listener listener, boolean circle) {
		this.U = listener;
		this.k = circle;
	}

	/**
	 * The auth code that WeChat hands back: its token is fetched off the main thread.
	 */
	public void b(String code) {
		new e(this, code).execute();
	}

	/**
	 * The token answer (JSON text) as a Bundle of its fields.
	 */
	Bundle a(String json) {
		Bundle bundle = new Bundle();
		try {
			JSONObject object = new JSONObject(json);
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				bundle.putString(key, object.getString(key));
			}
		} catch (JSONException e) {
			bundle.putString("error", e.getMessage());
		}
		return bundle;
	}

	public interface Listener {
		void a(Bundle bundle, SHARE_MEDIA platform);
	}
}
