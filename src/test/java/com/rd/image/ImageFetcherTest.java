/*
 * Tests ImageFetcher against the Backend's image server. It covers a download scaled for a 200x200
 * request, later loads from the memory cache and from a new fetcher's disk cache, and a failed
 * download that leaves the loading image. The public static png and await helpers build PNG bytes
 * with ImageIO and poll a view until it holds a BitmapDrawable.
 */
package com.rd.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.landerix.kx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
	private Backend backend;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	public static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A TYPE_INT_RGB image starts all black; only its width and height matter here.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Waits up to 10 s for a loaded image in view. */
	public static Bitmap await(ImageView view) throws InterruptedException {
		// Polls up to 200 times, sleeping 50 ms and then idling the main looper, so a bitmap
		// posted from a worker thread gets applied.
		for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private ImageFetcher fetcher() {
		ImageFetcher fetcher = new ImageFetcher(app, 200, 200);
		fetcher.setLoadingImage(R.drawable.loading_img);
		// Every fetcher uses a cache named thumbs. A second fetcher therefore finds on disk what
		// the first one stored.
		fetcher.addImageCache(app, new ImageCache.ImageCacheBuilder(app, "thumbs"));
		return fetcher;
	}

	@Test
	public void imageComesFromTheBackendOnceSizedThenFromMemoryThenDisk() throws Exception {
		backend.images.put("/a.png", png(900, 800));
		String url = "http://img.example/a.png";
		ImageFetcher fetcher = fetcher();
		ImageView view = new ImageView(app);
		fetcher.loadImage(url, view);
		// 225 is 900 divided by 4, and 800 divided by 4 is 200. The image is reduced by a factor
		// of 4, and neither side drops below the requested 200.
		assertEquals(225, await(view).getWidth());

		ImageView fromMemory = new ImageView(app);
		fetcher.loadImage(url, fromMemory);
		// The same fetcher sets the bitmap from memory at once, with no wait.
		assertTrue(fromMemory.getDrawable() instanceof BitmapDrawable);

		ImageView fromDisk = new ImageView(app);
		// A fresh fetcher starts with empty memory but reads the shared disk cache, so the Backend
		// still counts a single request.
		fetcher().loadImage(url, fromDisk);
		await(fromDisk);
		assertEquals(1, backend.images.served("/a.png"));
	}

	@Test
	public void failedDownloadKeepsTheLoadingImage() throws Exception {
		ImageView view = new ImageView(app);
		fetcher().loadImage("http://img.example/missing.png", view);
		// Nothing is served at that path. After a second and one idle, the view must still show
		// the loading_img resource.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.loading_img, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
