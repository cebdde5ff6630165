/*
 * Robolectric tests of PreviewVideoActivity, started with two empty temporary .jpg paths. Playback
 * state is read through static MobileSlideEditorJni calls, and each click is followed by running
 * the main looper so posted work lands before assertions. The tests cover play, pause and back,
 * the filter and edit tabs with brightness, the MV list including a WebMvActivity result, stored
 * display options, the title dialog, trimming at the playback position, and saving, whose output
 * file is read as UTF-8 text.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.activity.WebMvActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {
	private PreviewVideoActivity activity;
	private String picture;

	@Before
	public void setUp() throws Exception {
		ArrayList<String> pictures = new ArrayList<String>();
		// The first path is kept so its line can be found in the saved output.
		pictures.add(picture = File.createTempFile("pic", ".jpg").getPath());
		pictures.add(File.createTempFile("pic", ".jpg").getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class)
				.putStringArrayListExtra(PreviewVideoActivity.EXTRA_PICTURES, pictures);
		activity = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void clickItem(int listId, int index) {
		((ViewGroup) ((ViewGroup) activity.findViewById(listId)).getChildAt(0)).getChildAt(index).performClick();
		idle();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String saved() throws Exception {
		// Polls up to 200 times at 50 ms, about ten seconds, while committing is true, and idles
		// the looper each time so work posted back to the main thread can run.
		for (int i = 0; i < 200 && activity.committing; i++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse(activity.committing);
		// Reads the file that activity.video points to as text.
		return new String(Files.readAllBytes(activity.video.toPath()), "UTF-8");
	}

	@Test
	public void previewPlaysThePicturesTapPausesAndBackLeaves() throws Exception {
		assertTrue(activity.playing);
		// Two pictures at 2000 ms each give 4000 ms of playback.
		assertEquals(4000, MobileSlideEditorJni.getPlaybackDuration());
		// The first tap pauses, so the position must not move over the next 30 ms.
		click(R.id.preview_view);
		int position = MobileSlideEditorJni.getPlaybackCurrentPosition();
		Thread.sleep(30);
		assertEquals(position, MobileSlideEditorJni.getPlaybackCurrentPosition());
		click(R.id.preview_view);
		assertTrue(activity.playing);
		click(R.id.preview_back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void filterAndEditTabsApplyAndCommitSavesThem() throws Exception {
		// The MV tab is opened first so the test can check that switching to filter hides the MV
		// list.
		click(R.id.preview_tab_mv);
		click(R.id.preview_tab_filter);
		assertTrue(shown(R.id.priview_bottom_layout_listView));
		assertFalse(shown(R.id.priview_mv_layout_listView));
		clickItem(R.id.priview_bottom_layout_listView, 2);
		assertEquals(2, activity.filterIndex);
		click(R.id.preview_tab_edit);
		assertTrue(shown(R.id.preview_edit_panel));
		assertFalse(shown(R.id.priview_bottom_layout_listView));
		SeekBar brightness = (SeekBar) activity.findViewById(R.id.preview_brightness);
		// Brightness starts at 50.
		assertEquals(50, brightness.getProgress());
		brightness.setProgress(80);
		click(R.id.preview_commit);
		assertTrue(activity.committed);
		// The first picture's saved line holds its 2000 ms duration, filter 2, brightness 80 and
		// the untouched contrast of 50.
		assertTrue(saved().contains("media=" + picture + " duration=2000 filter=2 brightness=80 contrast=50"));
	}

	@Test
	public void mvListAppliesOneRemovesItAndOpensMore() {
		click(R.id.preview_tab_mv);
		assertTrue(shown(R.id.priview_mv_layout_listView));
		// Item 1 applies the MV named 浪漫 and keeps playback running.
		clickItem(R.id.priview_mv_layout_listView, 1);
		assertEquals("浪漫", activity.mediaEditor.mv.name);
		assertTrue(activity.playing);
		// Item 0 clears the MV.
		clickItem(R.id.priview_mv_layout_listView, 0);
		assertNull(activity.mediaEditor.mv);
		// Item 4 opens WebMvActivity with request code 5, and the Uri it returns becomes the MV
		// path.
		clickItem(R.id.priview_mv_layout_listView, 4);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WebMvActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(5, started.requestCode);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("http://mv.example/sea.mp4")));
		idle();
		assertEquals("http://mv.example/sea.mp4", activity.mediaEditor.mv.path);
	}

	@Test
	public void optionsAreStoredCheckedAndAppliedOnDismiss() {
		click(R.id.preview_edit);
		activity.optionThree.performClick();
		assertTrue(activity.optionThree.isChecked());
		assertFalse(activity.optionTwo.isChecked());
		// Choosing option three stores 3 under "option" in the "preview" preferences.
		assertEquals(3, activity.getSharedPreferences("preview", Context.MODE_PRIVATE).getInt("option", 0));
		// The done button is reached through the options view's root view rather than the
		// activity's own layout.
		activity.optionFour.getRootView().findViewById(R.id.preview_options_done).performClick();
		idle();
		// Dismissing applies the option, making playback 6000 ms instead of 4000.
		assertEquals(6000, MobileSlideEditorJni.getPlaybackDuration());
		assertTrue(activity.optionThree.isChecked());
	}

	@Test
	public void titleDialogSetsTheTitleOrThePlaceholder() {
		TextView title = activity.titleView;
		for (String text : new String[] { "海边", "" }) {
			click(R.id.preview_title);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(text);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			// Empty input shows the placeholder text instead of a title.
			assertEquals(text.isEmpty() ? "点击编辑标题" : text, title.getText().toString());
		}
	}

	@Test
	public void trimCutsAtThePreviewPositionAndMakesItWholeAgain() {
		// Pauses first so that the seek to 1500 ms holds.
		click(R.id.preview_view);
		MobileSlideEditorJni.seekPlayback(1500);
		// The first trim cuts playback to 1500 ms, and the second restores the full 4000 ms.
		click(R.id.preview_trim);
		assertEquals(1500, MobileSlideEditorJni.getPlaybackDuration());
		click(R.id.preview_trim);
		assertEquals(4000, MobileSlideEditorJni.getPlaybackDuration());
	}

	@Test
	public void nextSavesWithTheTitleAndHandsTheVideoBack() throws Exception {
		activity.titleView.setText("海边");
		click(R.id.preview_next);
		// The title is saved as its own title= line.
		assertTrue(saved().contains("title=海边\n"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result Uri's path is the saved video file.
		assertEquals(activity.video.getPath(), shadowOf(activity).getResultIntent().getData().getPath());
	}
}
