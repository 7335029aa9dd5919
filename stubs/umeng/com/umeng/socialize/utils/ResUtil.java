/*
 * Stand-in for the social-login library's resource helper, written for this project: its clean-up
 * of a file, run by l off the caller's thread.
 */
package com.umeng.socialize.utils;

import java.io.File;

public class ResUtil {

	/** Deletes the file off the caller's thread. */
	public static void b(File file) {
		new Thread(new l(file)).start();
	}

	static void a(File file) {
		file.delete();
	}
}
