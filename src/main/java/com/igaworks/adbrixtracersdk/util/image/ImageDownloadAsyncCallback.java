package com.igaworks.adbrixtracersdk.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Receives a downloaded image on the main thread: it is cached under its url and shown in the
 * view (each when given), the progress bar is hidden, then onResultCustom gets it (null on
 * failure).
 */
public abstract class ImageDownloadAsyncCallback {
	final String url;
	private final ImageView imageView;
	final LruCache<String, Bitmap> cache;
	private final ProgressBar progressBar;

	public ImageDownloadAsyncCallback(String url, ImageView imageView, LruCache<String, Bitmap> cache, ProgressBar progressBar) {
		this.url = url;
		this.imageView = imageView;
		this.cache = cache;
		this.progressBar = progressBar;
	}

	void onResult(Bitmap bitmap) {
		if (bitmap != null && cache != null) cache.put(url, bitmap);
		if (bitmap != null && imageView != null) imageView.setImageBitmap(bitmap);
		if (progressBar != null) progressBar.setVisibility(View.GONE);
		onResultCustom(bitmap);
	}

	public abstract void onResultCustom(Bitmap bitmap);
}
