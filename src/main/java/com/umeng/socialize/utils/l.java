/*
 * Runnable that hands its stored File to ResUtil.a when run.
 */
package com.umeng.socialize.utils;

import java.io.File;

class l implements Runnable {
	private final File a;

	l(File file) {
		this.a = file;
	}

	@Override
	public void run() {
		ResUtil.a(this.a);
	}
}
