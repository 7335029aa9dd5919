/*
 * Stand-in for the social-login library's background task, written for this project: b() runs off
 * the main thread, and a(result) gets its result on the main thread.
 */
package com.umeng.socialize.common;

import android.os.AsyncTask;

public abstract class o extends AsyncTask<Void, Void, Object> {

	protected abstract Object b();

	protected void a(Object result) {
	}

	@Override
	protected final Object doInBackground(Void... params) {
		return b();
	}

	@Override
	protected final void onPostExecute(Object result) {
		a(result);
	}
}
