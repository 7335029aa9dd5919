/*
 * Builds one Volley ImageLoader on the shared request queue, backed by an in-memory cache, and
 * passes image requests to it; getInstance throws until init has run.
 */
package com.veldania.juli.manager;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.juli.request.RequestManager;

/**
 * Loads ad images over RequestManager's queue and keeps them in memory.
 */
public class ImageManager {

	private static ImageManager instance;
	private final ImageLoader imageLoader;

	private ImageManager() {
		// LruCache's default sizeOf counts each entry as 1, so this keeps the 20 most recently
		// used bitmaps whatever their byte size.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		imageLoader = new ImageLoader(RequestManager.getInstance().getRequestQueue(), new ImageLoader.ImageCache() {
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Runs after RequestManager.init, whose queue it uses.
	 */
	public static void init() {
		instance = new ImageManager();
	}

	public static ImageManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("ImageManager Not initialized");
		}
		return instance;
	}

	public void loadImage(String url, ImageLoader.ImageListener listener) {
		// Volley's ImageLoader.get must be called on the main thread; it answers from the cache
		// straight away when it can and otherwise queues a request.
		imageLoader.get(url, listener);
	}
}
