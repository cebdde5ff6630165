/*
 * Two-level bitmap cache: an LruCache in memory sized in kilobytes, and a DiskLruCache folder that
 * stores JPEG copies under the MD5 of each key. If the disk cache fails to open, the field stays
 * null and only the memory level works. Disk reads and writes are synchronized on the instance,
 * and close ends disk use for good.
 */
package com.rd.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.rd.util.HashUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoded images in memory (a share of the heap) and on disk (a named cache folder).
 */
public class ImageCache {
	private static final String TAG = "ImageCache";
	/**
	 * A 10 MB limit for the disk folder.
	 */
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private final LruCache<String, Bitmap> memCache;
	private DiskLruCache diskCache;

	ImageCache(ImageCacheBuilder builder) {
		memCache = new LruCache<String, Bitmap>(builder.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in KB to match memCacheSize: a 200×200 ARGB_8888 bitmap is
				// 160000 bytes, which counts as 156.
				return bitmap.getByteCount() / 1024;
			}
		};
		try {
			// App version 1 and one value per entry; value index 0 holds the compressed image.
			diskCache = DiskLruCache.open(builder.diskCacheDir, 1, 1, DISK_CACHE_SIZE);
		} catch (IOException e) {
			Log.w(TAG, "disk cache " + builder.diskCacheDir, e);
		}
	}

	/** The MD5 of the url in hex: a name safe for files and disk cache keys. */
	public static String hashKeyForUrl(String url) {
		return HashUtil.digest("MD5", url);
	}

	Bitmap getBitmapFromMemCache(String data) {
		return memCache.get(data);
	}

	synchronized Bitmap getBitmapFromDiskCache(String data) {
		if (diskCache == null) {
			return null;
		}
		try {
			// Keys on disk are hashes, so any URL maps to a name the disk cache accepts.
			DiskLruCache.Snapshot snapshot = diskCache.get(hashKeyForUrl(data));
			if (snapshot == null) {
				return null;
			}
			InputStream in = snapshot.getInputStream(0);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closing the snapshot also closes its stream, and this happens after decoding has
				// finished.
				snapshot.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "disk read " + data, e);
			return null;
		}
	}

	synchronized void addBitmapToCache(String data, Bitmap bitmap, boolean toDisk) {
		// Memory is always filled; the disk is written only when toDisk is true, which lets a
		// bitmap that was just read from disk skip being written again.
		memCache.put(data, bitmap);
		if (diskCache == null || !toDisk) {
			return;
		}
		try {
			DiskLruCache.Editor editor = diskCache.edit(hashKeyForUrl(data));
			if (editor != null) {
				OutputStream out = editor.newOutputStream(0);
				// The bitmap is re-encoded as JPEG at quality 85, so any transparency is not kept
				// on disk.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.close();
				editor.commit();
			}
		} catch (IOException e) {
			Log.w(TAG, "disk write " + data, e);
		}
	}

	synchronized void flush() {
		try {
			if (diskCache != null) {
				diskCache.flush();
			}
		} catch (IOException e) {
			Log.w(TAG, "flush", e);
		}
	}

	synchronized void close() {
		try {
			if (diskCache != null) {
				diskCache.close();
				// Once this is null, later disk reads return null and writes skip the disk.
				diskCache = null;
			}
		} catch (IOException e) {
			Log.w(TAG, "close", e);
		}
	}

	/** Where and how much an ImageCache keeps. */
	public static class ImageCacheBuilder {
		final File diskCacheDir;
		/**
		 * Defaults to 5 MB in memory if setMemCachePercent is never called.
		 */
		int memCacheSize = 5 * 1024; // KB

		public ImageCacheBuilder(Context context, String uniqueName) {
			// The folder sits under the app's cache directory, named by uniqueName.
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/** The memory cache's share of the heap (0.1 for one tenth). */
		public void setMemCachePercent(float percent) {
			// With 0.1 and a 256 MB heap: 0.1 × 268435456 / 1024 = 26214.4, which rounds to 26214
			// KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
