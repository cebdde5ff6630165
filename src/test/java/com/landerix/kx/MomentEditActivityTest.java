/*
 * Robolectric tests of MomentEditActivity, which lists the picture paths passed in EXTRA_PICTURES.
 * Helpers write 300×300 PNGs to the temp directory, start the activity with them, lay out the list
 * to reach row views, answer the image picker, and read the adapter back as file names. The tests
 * cover thumbnails, adding a picked picture at the top or the end, confirmed deletion, the panel,
 * pausing thumbnail loads during a fling, back, and opening PreviewVideoActivity with the list.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.rd.image.ImageFetcherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MomentEditActivityTest {
	private MomentEditActivity activity;

	/**
	 * Overwrites any file of the same name, so repeated calls with one name return the same path.
	 */
	private String png(String name) throws Exception {
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(ImageFetcherTest.png(300, 300));
		out.close();
		return file.getPath();
	}

	private void start(String... pictures) {
		Intent intent = new Intent().putStringArrayListExtra(MomentEditActivity.EXTRA_PICTURES,
				new ArrayList<String>(Arrays.asList(pictures)));
		// setup() moves the activity through create, start and resume, so the list is built before
		// a test touches it.
		activity = Robolectric.buildActivity(MomentEditActivity.class, intent).setup().get();
	}

	private View row(int i) {
		// The list has no real size under Robolectric until it is measured and laid out by hand;
		// 4000 px is tall enough for the few rows used here.
		activity.listView.measure(480, 4000);
		activity.listView.layout(0, 0, 480, 4000);
		// The child index matches the adapter position because nothing has scrolled.
		return activity.listView.getChildAt(i);
	}

	/** Clicks the button, answers the picker with a file, and returns the new list. */
	private String pick(int button, String path) {
		activity.findViewById(button).performClick();
		// The button must start a pick-for-result on external images, and the most recently
		// started one is taken.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Answers RESULT_OK with a file Uri, as if the user chose that picture.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		return adapterItems();
	}

	private String adapterItems() {
		String items = "";
		for (int i = 0; i < activity.adapter.getCount(); i++)
			items += new File((String) activity.adapter.getItem(i)).getName() + " ";
		return items.trim();
	}

	@Test
	public void listShowsTheGivenPicturesWithThumbnails() throws Exception {
		start(png("a.png"), png("b.png"));
		assertEquals("a.png b.png", adapterItems());
		// Waits on each row's thumbnail view through ImageFetcherTest.await.
		for (int i = 0; i < 2; i++)
			ImageFetcherTest.await((ImageView) row(i).findViewById(R.id.moment_edit_thumbnail));
	}

	@Test
	public void topButtonAddsThePickedPictureFirst() throws Exception {
		start(png("a.png"), png("b.png"));
		// The top button puts c.png before the two existing pictures.
		assertEquals("c.png a.png b.png", pick(R.id.moment_edit_top, png("c.png")));
	}

	@Test
	public void endButtonAddsThePickedPictureLastAndSelectsIt() throws Exception {
		start(png("a.png"), png("b.png"));
		assertEquals("a.png b.png c.png", pick(R.id.moment_edit_end, png("c.png")));
		// The new last row, at position 2, must also be selected.
		assertEquals(2, activity.listView.getSelectedItemPosition());
	}

	@Test
	public void deleteAsksAndConfirmingRemovesThatRow() throws Exception {
		start(png("a.png"), png("b.png"), png("c.png"));
		// Deleting row 1, which is b.png, first shows a confirmation dialog.
		row(1).findViewById(R.id.moment_edit_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Nothing is removed before the dialog is confirmed.
		assertEquals("a.png b.png c.png", adapterItems());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs posted main-thread work so that the removal reaches the adapter before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a.png c.png", adapterItems());
	}

	@Test
	public void tappingThePanelHidesIt() {
		start();
		// Works even with an empty list, because the panel is clicked directly.
		activity.panelView.performClick();
		assertEquals(View.GONE, activity.panelView.getVisibility());
	}

	@Test
	public void flingPausesThumbnailLoadingAndOtherStatesResumeIt() throws Exception {
		start();
		// Takes the listener the activity registered on the list so that scroll states can be fed
		// to it directly.
		AbsListView.OnScrollListener scroll = shadowOf(activity.listView).getOnScrollListener();
		scroll.onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		ImageView view = new ImageView(activity);
		activity.thumbnailFetcher.loadImage(png("a.png"), view);
		// During a fling, a load must not produce a bitmap within half a second.
		Thread.sleep(500);
		assertFalse(view.getDrawable() instanceof BitmapDrawable);
		// Touch scrolling resumes loading, so the pending image then arrives.
		scroll.onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		ImageFetcherTest.await(view);
	}

	@Test
	public void backLeaves() {
		start();
		activity.findViewById(R.id.moment_edit_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void actionStartsThePreviewWithTheListButNotWhenEmpty() throws Exception {
		start();
		activity.findViewById(R.id.moment_edit_action).performClick();
		// With an empty list, the action button starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A second start replaces the activity under test.
		start(png("a.png"), png("b.png"));
		activity.findViewById(R.id.moment_edit_action).performClick();
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
		// Calling png again rewrites the same files, so the paths equal those passed in.
		assertEquals(Arrays.asList(png("a.png"), png("b.png")), preview.getStringArrayListExtra(PreviewVideoActivity.EXTRA_PICTURES));
	}
}
