/*
 * Drives MultLivePlayCenter inside a bare Robolectric activity against a Backend seeded with
 * activity A1, which has two cameras. setUp registers that data, builds the center and puts its
 * player view on screen; tearDown destroys the video before stopping the Backend. Playback starts
 * asynchronously, so tests poll with until, which idles the main looper between 20 ms sleeps.
 * awaitPlay takes a new mDefinitionSet reference together with a hidden loading layout as the sign
 * that a fresh auth result was played.
 */
package com.lecloud.skin.actionlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.skin.R;
import com.letvcloud.sdk.play.PlayController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class MultLivePlayCenterTest {

	static class Center extends MultLivePlayCenter {
		Center(Context context) {
			super(context);
		}

		PlayController controller() {
			return mPlayController;
		}

		Button fullHd() {
			return mFullHD;
		}
	}

	private Backend backend;
	private Activity activity;
	private Center center;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		// L1 offers rates 350 and 1000, while L2 offers only 350. The first test shows
		// watermarkPos 2 placing the watermark at top right, and the refresh test expects online 5
		// to rise to 6.
		backend.live.addActivity(new JSONObject("{activityId:'A1',activityName:'发布会',watermarkPos:2,online:5,lives:["
				+ "{liveId:'L1',streamId:'S1',title:'主机位',previewStreamPlayUrl:'rtmp://p/1',rates:{'350':'流畅','1000':'高清'}},"
				+ "{liveId:'L2',streamId:'S2',title:'侧机位',previewStreamPlayUrl:'rtmp://p/2',rates:{'350':'流畅'}}]}"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		center = new Center(activity);
		activity.setContentView(center.getPlayerView());
	}

	@After
	public void tearDown() {
		// destroyVideo comes first. The camera-list test shows it stops the preview players and
		// cancels refreshTimer.
		center.destroyVideo();
		backend.stop();
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// Polls up to 500 times, about 10 s in all, then fails through assertTrue if the condition
		// is still false.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** Waits for a new auth result to be played, then checks the live played. */
	private void awaitPlay(final String[] before, String liveId) throws Exception {
		final View loading = activity.findViewById(R.id.loadingLayout);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The comparison is by reference. Any newly assigned definition array counts as a
				// new result even if its contents are equal. A null before waits for the first
				// array to be assigned.
				return center.mDefinitionSet != before && loading.getVisibility() == View.GONE;
			}
		});
		assertEquals(liveId, center.controller().getLiveId());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void playActionShowsWatermarkAndPlaysFirstCamera() throws Exception {
		center.playAction("A1");
		awaitPlay(null, "L1");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return center.watermarkView.getVisibility() == View.VISIBLE;
			}
		});
		// The rules array is indexed by verb, and RelativeLayout.TRUE marks a rule that is set. So
		// top and right are set and left is not.
		int[] rules = ((RelativeLayout.LayoutParams) center.watermarkView.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals("350", center.mCurrentRateType);
	}

	@Test
	public void playVideoByLiveIdAndByStreamId() throws Exception {
		// With an empty name, the full-screen title comes from the auth result, here L2's title.
		center.playVideo("L2", "");
		awaitPlay(null, "L2");
		assertEquals("侧机位", text(R.id.full_title));
		String[] before = center.mDefinitionSet;
		// S1 is a stream id, not a live id. The controller's config carries it and getLiveId is
		// expected to be null.
		center.playVideo("S1", "直播", false);
		awaitPlay(before, null);
		assertEquals("S1", center.controller().getConfig().getStreamId());
		activity.findViewById(R.id.layout_player_view).performClick(); // shows the bars
		assertEquals("直播", text(R.id.full_title)); // the request's name, not the last auth title
		before = center.mDefinitionSet;
		center.playVideo("S2", "直播", false);
		awaitPlay(before, null);
		// S2 has only rate 350, so the half-screen definition button shows that rate's name.
		assertEquals("流畅", center.hdButton.getText().toString());
	}

	@Test
	public void authFailureShowsError51AndRetryPlaysAgain() throws Exception {
		// L9 is unknown to the Backend, so auth fails and the notice shows code 51. Once A2 adds
		// L9, the retry button hides the notice immediately and then plays L9.
		center.playVideo("L9", "");
		final View notice = activity.findViewById(R.id.layout_notice);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return notice.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("错误代码: 51", text(R.id.tv_error_code));
		backend.live.addActivity(new JSONObject("{activityId:'A2',lives:[{liveId:'L9',rates:{'800':'标清'}}]}"));
		activity.findViewById(R.id.btn_error_flash).performClick();
		assertEquals(View.GONE, notice.getVisibility());
		awaitPlay(null, "L9");
	}

	@Test
	@Config(qualifiers = "land")
	public void cameraListTogglesSwitchesAndDestroyStopsPreviews() throws Exception {
		center.playAction("A1");
		awaitPlay(null, "L1");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mutl_live_lay).getVisibility());
		View button = activity.findViewById(R.id.mutl_live_btn);
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.floating_right_mutl_live_lay);
		// Each click toggles the floating list, which holds one row per live of the activity.
		button.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getChildCount());
		TextView first = (TextView) list.getChildAt(0).findViewById(R.id.jiwei);
		TextView second = (TextView) list.getChildAt(1).findViewById(R.id.jiwei);
		assertEquals("机位二", second.getText().toString());
		button.performClick();
		assertEquals(View.GONE, list.getVisibility());

		String[] before = center.mDefinitionSet;
		// Clicking a row colours its label with action_mult_live_shape, resets the other label to
		// white, and switches the main player to that camera.
		list.getChildAt(1).performClick();
		assertEquals(activity.getResources().getColor(R.color.action_mult_live_shape), second.getCurrentTextColor());
		assertEquals(Color.WHITE, first.getCurrentTextColor());
		awaitPlay(before, "L2");

		// The first camera's preview keeps playing after the switch. destroyVideo must stop every
		// preview player.
		assertTrue(center.subLiveHolders.get(0).player.isPlaying());
		center.destroyVideo();
		for (SubLiveHolder holder : center.subLiveHolders) {
			assertFalse(holder.player.isPlaying());
		}
		// Timer.schedule throws IllegalStateException on a cancelled Timer, so reaching fail means
		// refreshTimer was still alive after destroyVideo.
		Field timer = MultLivePlayCenter.class.getDeclaredField("refreshTimer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(center)).schedule(new RefreshTimerTask(center), 1);
			fail("timer still running");
		} catch (IllegalStateException cancelled) {
			// cancelled by destroyVideo
		}
	}

	@Test
	public void aTenthCameraIsLabelledByItsNumber() throws Exception {
		// The second row is labelled 机位二, yet with ten lives the tenth row must read 机位10.
		JSONObject action = new JSONObject("{activityId:'A3',lives:[]}");
		for (int i = 0; i < 10; i++) {
			action.getJSONArray("lives").put(new JSONObject("{liveId:'T" + i + "',rates:{'350':'流畅'}}"));
		}
		backend.live.addActivity(action);
		center.playAction("A3");
		awaitPlay(null, "T0");
		center.toggleSubMultLiveView();
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.floating_right_mutl_live_lay);
		assertEquals("机位10", ((TextView) list.getChildAt(9).findViewById(R.id.jiwei)).getText().toString());
	}

	@Test
	public void lockKeepsOrientationAndBackButtonsFromActing() {
		View selector = activity.findViewById(R.id.iv_full_half_selected);
		View back = activity.findViewById(R.id.full_back);
		View lock = activity.findViewById(R.id.iv_video_lock);
		// While locked, the orientation selector and back do nothing: the orientation stays
		// unspecified and the activity keeps running. After unlocking, the selector requests
		// landscape and back finishes the activity.
		lock.performClick();
		selector.performClick();
		back.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertFalse(activity.isFinishing());
		lock.performClick();
		selector.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		back.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void informDialogOpensOnceAndItsButtonsAct() {
		View inform = activity.findViewById(R.id.iv_video_inform);
		// A second click while the dialog is showing opens no new one. After confirm dismisses it,
		// a later click shows the same Dialog instance again.
		inform.performClick();
		inform.performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_confirm_inform).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		inform.performClick();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_cancel_inform).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	@Config(qualifiers = "land")
	public void definitionChangeUpdatesBothButtonsAndSoundGoesOff() throws Exception {
		center.playVideo("L1", "");
		awaitPlay(null, "L1");
		center.fullHd().performClick(); // the landscape bar's button; the half-screen bar is hidden
		assertEquals("高清", center.hdButton.getText().toString());
		assertEquals("高清", center.fullHd().getText().toString());
		// The rate type follows the label shown on both buttons, and setSoundOff(true) brings the
		// controller's volume to 0.
		assertEquals("1000", center.mCurrentRateType);
		center.setSoundOff(true);
		assertEquals(0, center.controller().getVolume());
	}

	@Test
	public void refreshTimerShowsOnlineCountAndReportsActivity() throws Exception {
		center.playAction("A1");
		// The first run raises A1's online count on the Backend from the seeded 5 to 6. The second
		// run reads that value back into both count views.
		new RefreshTimerTask(center).run();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return backend.live.onlineCount("A1") == 6;
			}
		});
		new RefreshTimerTask(center).run();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return center.peopleCountText.getText().toString().equals("6人在线");
			}
		});
		assertEquals("6人在线", center.verticalPeopleCountText.getText().toString());
	}
}
