package com.igaworks.adbrixtracersdk.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image off the main thread and hands it to its callback, taking it from the callback's
 * cache when it is there already.
 */
public class ImageDownloader {
	private final Handler main = new Handler(Looper.getMainLooper());

	/** The placeholder and the progress bar, when given, show while the image loads. */
	public void download(final String url, ImageView imageView, Bitmap placeholder, ProgressBar progressBar,
			final ImageDownloadAsyncCallback callback) {
		Bitmap cached = callback.cache == null ? null : callback.cache.get(url);
		if (cached != null) {
			callback.onResult(cached);
			return;
		}
		if (imageView != null && placeholder != null) imageView.setImageBitmap(placeholder);
		if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap image = bitmap;
				main.post(new Runnable() {
					public void run() {
						callback.onResult(image);
					}
				});
			}
		}).start();
	}
}
