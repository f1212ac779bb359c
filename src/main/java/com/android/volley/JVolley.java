package com.android.volley;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

/**
 * The app's one request queue: JApi's calls and image loads. Its disk cache is
 * getCacheDir()+"/JVolley/", which the settings screen measures and clears.
 */
public class JVolley {

	private static JVolley instance;

	private final Context context;
	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;
	/** The image load each view is waiting for, so a reused row drops its old one. */
	private final Map<ImageView, ImageLoader.ImageContainer> loading = new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

	private JVolley(Context context) {
		this.context = context;
		File cacheDir = new File(context.getCacheDir() + "/JVolley/");
		cacheDir.mkdirs();
		requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
		requestQueue.start();
		imageLoader = new ImageLoader(requestQueue, new BitmapCache());
	}

	/**
	 * One instance per application. A new application (as each Robolectric test brings) gets a new
	 * queue; the old one is stopped.
	 */
	public static synchronized JVolley getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.requestQueue.stop();
			}
			instance = new JVolley(app);
		}
		return instance;
	}

	/**
	 * Queues a request under the caller's tag, so cancelFromRequestQueue can drop it.
	 */
	public <T> Request<T> addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		return requestQueue.add(request);
	}

	/**
	 * Cancels every queued or running request with this tag; their callbacks are not called.
	 */
	public void cancelFromRequestQueue(String tag) {
		requestQueue.cancelAll(tag);
	}

	/**
	 * Loads url into view. defaultResId shows while loading, errorResId on failure; 0 means none.
	 * A null or empty url only shows the default.
	 */
	public void LoadImage(String url, ImageView view, int defaultResId, int errorResId) {
		ImageLoader.ImageContainer old = loading.remove(view);
		if (old != null) {
			old.cancelRequest();
		}
		if (url == null || "".equals(url)) {
			if (defaultResId != 0) {
				view.setImageResource(defaultResId);
			}
			return;
		}
		loading.put(view, imageLoader.get(url, ImageLoader.getImageListener(view, defaultResId, errorResId)));
	}

	/**
	 * Decoded images in memory, up to 10 MB.
	 */
	private static class BitmapCache implements ImageLoader.ImageCache {

		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		@Override
		public Bitmap getBitmap(String url) {
			return cache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}
	}
}
