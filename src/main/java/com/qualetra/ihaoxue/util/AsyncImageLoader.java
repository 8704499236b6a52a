/*
 * Gives back a kept bitmap at once, or starts a fetch on the shared ThreadPoolWrap pool and
 * returns null. On success the bitmap is kept by URL and the callback runs on the main thread. The
 * map is static and nothing here removes an entry, so each loaded picture stays for the life of
 * the process.
 */
package com.qualetra.ihaoxue.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads pictures off the UI thread and keeps them by URL.
 */
public class AsyncImageLoader {
	private static final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();

	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	/**
	 * Gives the kept picture, or null while it loads; the callback then gets it on the UI thread.
	 */
	public static Bitmap loadDrawable(final String url, final ImageCallback callback) {
		// Two calls for the same URL before the first fetch finishes both start a fetch, and the
		// later put replaces the earlier bitmap.
		Bitmap cached = cache.get(url);
		if (cached != null) {
			return cached;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadPoolWrap.getThreadPool().executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A stream that does not decode leaves no entry and calls no callback.
					if (bitmap == null) {
						return;
					}
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(bitmap, url);
						}
					});
				} catch (IOException e) {
					// Read failures are only logged, and the callback is never called for them.
					Log.e("AsyncImageLoader", url + " " + e);
				}
			}
		});
		return null;
	}
}
