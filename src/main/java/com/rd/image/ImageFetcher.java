package com.rd.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images (http(s) URLs, file paths, content/file URIs) into ImageViews in the background,
 * sampled down to the fetcher's width and height, through an ImageCache when one is added.
 * The loading image shows until the image is there; loading waits while paused or flinging.
 */
public class ImageFetcher {
	private static final String TAG = "ImageFetcher";

	private final Context context;
	private final int imageWidth;
	private final int imageHeight;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/** What each view is to show last; a reused view drops its older loads. */
	private final Map<ImageView, Object> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());
	private final Object pauseLock = new Object();
	private boolean paused;
	private boolean flinging;
	private int loadingImage;
	private ImageCache imageCache;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		this.context = context.getApplicationContext();
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void addImageCache(Context context, ImageCache.ImageCacheBuilder builder) {
		imageCache = new ImageCache(builder);
	}

	public void setPaused(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			pauseLock.notifyAll();
		}
	}

	public void setFlinging(boolean flinging) {
		synchronized (pauseLock) {
			this.flinging = flinging;
			pauseLock.notifyAll();
		}
	}

	public void flushCache() {
		if (imageCache != null) {
			imageCache.flush();
		}
	}

	public void closeCache() {
		if (imageCache != null) {
			imageCache.close();
		}
	}

	/**
	 * Shows the image of data (a URL, path or Uri) in imageView: from memory at once, else loaded;
	 * no data leaves the loading image.
	 */
	public void loadImage(final Object data, final ImageView imageView) {
		final String key = String.valueOf(data);
		Bitmap bitmap = imageCache == null || data == null ? null : imageCache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			pending.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(loadingImage);
		if (data == null) {
			pending.remove(imageView);
			return;
		}
		pending.put(imageView, key);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (pauseLock) {
					while (paused || flinging) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (!key.equals(pending.get(imageView))) {
					return;
				}
				Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromDiskCache(key);
				boolean loaded = bitmap == null;
				if (loaded) {
					bitmap = processBitmap(key);
				}
				if (bitmap == null) {
					return;
				}
				if (imageCache != null) {
					imageCache.addBitmapToCache(key, bitmap, loaded);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(pending.get(imageView))) {
							pending.remove(imageView);
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private Bitmap processBitmap(String data) {
		InputStream in = null;
		try {
			Uri uri = Uri.parse(data);
			String scheme = uri.getScheme();
			if ("http".equals(scheme) || "https".equals(scheme)) {
				in = new URL(data).openStream();
			} else if (scheme == null) {
				in = new FileInputStream(data);
			} else {
				in = context.getContentResolver().openInputStream(uri);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			byte[] bytes = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			// the largest power of two that keeps both sides at least the requested size
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= imageWidth
					&& options.outHeight / (options.inSampleSize * 2) >= imageHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (IOException e) {
			Log.w(TAG, "load " + data, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
