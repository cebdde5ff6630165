/*
 * Checks two skin widgets in a bare Robolectric activity. LeCloudNoticeView maps error codes to
 * message texts, and VerticalSeekBar turns touch positions into progress while firing its tracking
 * callbacks.
 */
package com.lecloud.skin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lecloud.skin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void noticeShowsEachErrorCodesMessage() {
		LeCloudNoticeView notice = new LeCloudNoticeView(activity, null);
		// Codes 51 and 2 have no message of their own and show player_failed_defualt. Every code
		// still appears after the error-code prefix.
		int[] codes = {1, 4, 5, 12, 480, 51, 2};
		String[] messages = {"SDK对接参数不正确", "→_→ 直播还没有开始，请稍候再试试吧", "→_→ 来晚了，观看满员啦，稍候再试试吧",
				"→_→抱歉，未授权，无法播放", "→_→ 离线视频已经损毁，需要重新下载哦", activity.getString(R.string.player_failed_defualt),
				activity.getString(R.string.player_failed_defualt)};
		for (int i = 0; i < codes.length; i++) {
			notice.showError(codes[i]);
			assertEquals(messages[i], ((TextView) notice.findViewById(R.id.tv_error_message)).getText().toString());
			assertEquals("错误代码: " + codes[i], ((TextView) notice.findViewById(R.id.tv_error_code)).getText().toString());
		}
		assertEquals(View.VISIBLE, notice.getVisibility());
		notice.hide(); // not in a shown window
		assertEquals(View.GONE, notice.getVisibility());
	}

	@Test
	public void verticalSeekBarTurnsTouchIntoProgress() {
		VerticalSeekBar bar = new VerticalSeekBar(activity, null);
		// The bar is 40 wide and 200 tall and tracks along y, so a touch at y=0 gives the maximum
		// progress, 100.
		bar.layout(0, 0, 40, 200);
		// The slots hold the last progress value, the number of start calls and the number of stop
		// calls.
		final int[] seen = {-1, 0, 0};
		bar.setListener(new TrackingListener() {
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				seen[1]++;
			}

			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				seen[2]++;
			}

			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				assertTrue(fromUser);
				seen[0] = progress;
			}
		});
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 0, 0));
		assertEquals(100, seen[0]);
		assertTrue(bar.getThumb().getBounds().left <= 200);
		int available = 200 - bar.getPaddingLeft() - bar.getPaddingRight();
		// The bar's left and right padding lie along its 200-pixel height. So y = 200 -
		// paddingLeft - available/4 is a quarter of the track up from its low end and should give
		// about 25. With no padding, for example, y is 150.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 200 - bar.getPaddingLeft() - available / 4, 0));
		assertEquals(25, seen[0], 1);
		// One down and one up event must produce exactly one start callback and one stop callback.
		assertEquals(1, seen[1]);
		assertEquals(1, seen[2]);
	}
}
