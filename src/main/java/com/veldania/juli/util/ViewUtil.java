/*
 * Converts density-independent pixels through the display's metrics, truncating to an int, so 50
 * dp at density 2.0 gives 100; loadImage goes through the shared ImageManager, so
 * ImageManager.init must have run.
 */
package com.veldania.juli.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.juli.manager.ImageManager;

public class ViewUtil {

	public static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Shows defaultRes until the image arrives, and on error.
	 */
	public static void loadImage(String url, ImageView imageView, int defaultRes) {
		ImageManager.getInstance().loadImage(url, ImageLoader.getImageListener(imageView, defaultRes, defaultRes));
	}
}
