/*
 * Robolectric test of MusicArtistFragment inside MusicArtistActivity, backed by a fake media
 * ContentProvider and a local Backend that serves PNG art. It checks that the pull-to-refresh list
 * shows each artist with the default text colour and a loaded thumbnail, and that pausing the
 * activity holds back the fragment's ImageFetcher while resuming lets it continue. It also checks
 * that after destroy, a newly fetched image is shown but not written to the artist thumbnail disk
 * cache.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rd.image.ImageCache;
import com.rd.image.ImageFetcher;
import com.rd.image.ImageFetcherTest;
import com.rd.ui.ExtPullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class MusicArtistFragmentTest {
	private Backend backend;

	/** The media store: two artists, each with one album whose art is on the backend. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the projection the caller asks for, so the row values must line up
			// with it: an id and a name for artists, and a single art URL otherwise.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getLastPathSegment().equals("artists")) {
				cursor.addRow(new Object[] { 1, "Alpha" });
				cursor.addRow(new Object[] { 2, "Beta" });
			} else {
				// Builds the art URL from the query URI's fourth path segment, so each such URI
				// maps to its own image.
				cursor.addRow(new Object[] { "http://img.example/" + uri.getPathSegments().get(3) + ".png" });
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		// Four 100×100 images; the test also loads 3.png and 4.png directly for the pause and
		// destroy checks.
		for (int i = 1; i <= 4; i++) {
			backend.images.put("/" + i + ".png", ImageFetcherTest.png(100, 100));
		}
		// Registers Media under the authority "media", the one used by the platform's MediaStore
		// URIs.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void listsTheArtistsWithThumbnailsAndPausesResumesAndClosesTheCache() throws Exception {
		ActivityController<MusicArtistActivity> controller = Robolectric.buildActivity(MusicArtistActivity.class).setup();
		MusicArtistActivity activity = controller.get();
		// Lets posted main-thread work run before the list is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		MusicArtistFragment fragment = (MusicArtistFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ExtPullListView pullList = (ExtPullListView) fragment.getView().findViewById(R.id.kx_music_artist_listview);
		// Only pulling from the start is enabled.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pullList.getMode());
		ListView list = pullList.getRefreshableView();
		for (int i = 0; i < 2; i++) {
			// Skips the pull-to-refresh header rows so that index i is the i-th artist.
			View row = list.getChildAt(list.getHeaderViewsCount() + i);
			TextView name = (TextView) row.findViewById(R.id.kx_music_artist_name);
			assertEquals(i == 0 ? "Alpha" : "Beta", name.getText());
			assertEquals(new TextView(activity).getCurrentTextColor(), name.getCurrentTextColor()); // the theme's colour
			ImageFetcherTest.await((ImageView) row.findViewById(R.id.kx_music_artist_thumbnail));
		}

		ImageFetcher fetcher = ReflectionHelpers.getField(fragment, "imageFetcher");
		// While the activity is paused, loading 3.png must not reach the backend within half a
		// second.
		controller.pause();
		ImageView view = new ImageView(activity);
		fetcher.loadImage("http://img.example/3.png", view);
		Thread.sleep(500);
		assertEquals(0, backend.images.served("/3.png"));
		// Resuming lets the held load finish into the view.
		controller.resume();
		ImageFetcherTest.await(view);

		controller.pause().stop().destroy();
		// Forces the fetcher unpaused so the load below runs whatever the lifecycle left behind.
		fetcher.setPaused(false);
		fetcher.loadImage("http://img.example/4.png", view);
		ImageFetcherTest.await(view);
		File dir = new File(activity.getCacheDir(), "http_artist_thumbnail");
		// Cache files are named by the URL's hash key plus ".0": 3.png, loaded before destroy, is
		// on disk, and 4.png, loaded after, is not.
		assertTrue(new File(dir, ImageCache.hashKeyForUrl("http://img.example/3.png") + ".0").exists());
		assertFalse(new File(dir, ImageCache.hashKeyForUrl("http://img.example/4.png") + ".0").exists());
	}
}
