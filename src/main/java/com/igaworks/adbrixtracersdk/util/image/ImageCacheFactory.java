/*
 * Hands out one LruCache per name from a single shared instance, making it on the first request.
 * get is synchronized, so two threads asking for the same new name get the same cache.
 */
package com.igaworks.adbrixtracersdk.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Named in-memory image caches, each made on first use and sized to an eighth of the heap.
 */
public class ImageCacheFactory {
	private static final ImageCacheFactory instance = new ImageCacheFactory();
	private final Map<String, LruCache<String, Bitmap>> caches = new HashMap<String, LruCache<String, Bitmap>>();

	public static ImageCacheFactory getInstance() {
		return instance;
	}

	public synchronized LruCache<String, Bitmap> get(String name) {
		LruCache<String, Bitmap> cache = caches.get(name);
		if (cache == null) {
			// Each cache holds up to an eighth of the heap in bytes, for example 32 MB of bitmaps
			// with a 256 MB heap. sizeOf counts entries in bytes to match.
			cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
			caches.put(name, cache);
		}
		return cache;
	}
}
