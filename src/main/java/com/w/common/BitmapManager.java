/*
 * Shows images fetched over HTTP in ImageViews: loadBitmap tags the view with the address and
 * answers from the static cache when it can. Otherwise it shows the placeholder and starts a
 * thread that downloads the image, stores it in the cache and posts it to the main looper. The
 * view's tag is the state the worker and the main thread share. On the main thread it decides
 * whether the arrived bitmap still belongs to that view.
 */
package com.w.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads remote images into ImageViews off the main thread, with a cache shared by all instances.
 * The view shows the placeholder until its image arrives; a view rebound to another address in
 * the meantime keeps the newer one.
 */
public class BitmapManager {

	/**
	 * Guarded by synchronizing on the map itself, since worker threads write it while callers on
	 * other threads read it.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final Handler main = new Handler(Looper.getMainLooper());

	private final Bitmap defaultBitmap;

	public BitmapManager() {
		this(null);
	}

	public BitmapManager(Bitmap defaultBitmap) {
		this.defaultBitmap = defaultBitmap;
	}

	public void loadBitmap(String url, ImageView view) {
		loadBitmap(url, view, defaultBitmap);
	}

	public void loadBitmap(final String url, final ImageView view, Bitmap placeholder) {
		// Set before the cache lookup, so a download still running for an earlier address finds a
		// different tag and leaves this view alone.
		view.setTag(url);
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (placeholder != null) {
			view.setImageBitmap(placeholder);
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download leaves the placeholder showing and caches nothing, so the next
				// call for this address tries again.
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				main.post(new Runnable() {
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	public void removeBitmapFromCache(String url) {
		synchronized (cache) {
			cache.remove(url);
		}
	}

	/**
	 * Null on any failure: a bad address, a connect or read taking over 10 seconds, or data
	 * BitmapFactory cannot decode.
	 */
	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
