/*
 * Finds resource ids by type and name at run time in the running app's package; getIdentifier
 * returns 0 when no such resource exists.
 */
package com.veldania.juli.request;

import android.content.Context;

public class JuliResources {

	public static class ResourceFinder {

		/**
		 * The id of the app's resource of that type ("dimen", "drawable", ...) and name.
		 */
		public static int getResourceId(Context context, String type, String name) {
			return context.getResources().getIdentifier(name, type, context.getPackageName());
		}
	}
}
