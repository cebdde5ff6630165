package com.android.levolley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.android.levolley.d;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the player SDK's bundled image loader (the SDK can't be had): fetches an image over
 * HTTP on the queue, keeps it in the given cache and sets it on the view (its error image on failure).
 */
public class com9 {

	public interface ImageCache {
		Bitmap getBitmap(String url);

		void putBitmap(String url, Bitmap bitmap);
	}

	private final d queue;
	private final ImageCache cache;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public com9(d queue, ImageCache cache) {
		this.queue = queue;
		this.cache = cache;
	}

	void get(final String url, final NetworkImageView view) {
		Bitmap cached = cache.getBitmap(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		queue.add(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					// shown as the error image
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							cache.putBitmap(url, loaded);
							view.setImageBitmap(loaded);
						} else {
							view.showError();
						}
					}
				});
			}
		});
	}
}
