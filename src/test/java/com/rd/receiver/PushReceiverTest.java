/*
 * Broadcasts push-event intents of each type to the application and checks what the receiver does
 * with them: token uploads to the backend, log lines under the PushReceiver tag, counts saved in
 * PushCounter with follow-up broadcasts, and likes for video ids. send idles the main looper after
 * each broadcast so the receiver has run before any assertion. The backend requests the receiver
 * makes finish later, which is why those tests poll or sleep.
 */
package com.rd.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rd.user.PushCounter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private Backend backend;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Every event uses the same action, and the type extra selects how it is handled.
	 */
	private Intent push(String type) {
		return new Intent("com.tencent.android.tpush.action.PUSH_EVENT").putExtra("type", type);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * custom_content carries the JSON payload; passing null puts a null extra.
	 */
	private Intent shown(String custom) {
		return push("showed").putExtra("title", "快秀").putExtra("content", "新消息").putExtra("custom_content", custom);
	}

	/**
	 * Every broadcast intent recorded so far, the test's own pushes included.
	 */
	private List<String> sentActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	@Test
	public void registrationUploadsTheTokenOnlyOnSuccess() throws Exception {
		// The register event with errorCode 10004 must upload nothing, so the only upload is
		// tok-1.
		send(push("register").putExtra("errorCode", 10004).putExtra("token", "bad"));
		send(push("register").putExtra("token", "tok-1"));
		for (int i = 0; i < 300 && backend.push.uploads.isEmpty(); i++) {
			Thread.sleep(10);
		}
		// The extra wait after the first upload gives a late second upload time to arrive before
		// the count is checked.
		Thread.sleep(200);
		assertEquals(1, backend.push.uploads.size());
		Map<String, String> upload = backend.push.uploads.get(0);
		assertEquals("tok-1", upload.get("devicetoken"));
		assertEquals("2", upload.get("product"));
		assertEquals("2", upload.get("os"));
	}

	@Test
	public void resultsAndMessagesAreLogged() {
		send(push("unregister"));
		send(push("settag").putExtra("tagName", "vip"));
		send(push("deletetag").putExtra("errorCode", 5).putExtra("tagName", "vip"));
		send(push("text").putExtra("content", "你好").putExtra("custom_content", "{}"));
		send(push("clicked").putExtra("content", "点开").putExtra("custom_content", "{\"a\":1}"));
		StringBuilder logs = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushReceiver")) {
			logs.append(item.msg).append('\n');
		}
		assertTrue(logs.toString(), logs.indexOf("反注册成功\n") >= 0);
		assertTrue(logs.indexOf("\"vip\"设置成功\n") >= 0);
		assertTrue(logs.indexOf("\"vip\"删除失败,错误码：5\n") >= 0);
		assertTrue(logs.indexOf("onTextMessage===========你好///{}") >= 0);
		assertTrue(logs.indexOf("onNotifactionClickedResult///////////点开.......{\"a\":1}") >= 0);
	}

	@Test
	public void shownCountsAreSavedAndBroadcast() {
		// ptype M carries the three counts, which must be saved and announced by two broadcasts.
		send(shown("{\"ptype\":\"M\",\"fanscount\":11,\"likecount\":12,\"discusscount\":13}"));
		assertEquals(11, PushCounter.getFansCount());
		assertEquals(12, PushCounter.getLikeCount());
		assertEquals(13, PushCounter.getDiscussCount());
		assertTrue(sentActions().contains("tuisongcountreceiver"));
		assertTrue(sentActions().contains("点击msg中选项,清除对应的count"));
	}

	@Test
	public void shownVideoIdsAreLiked() throws Exception {
		// ptype S and ptype R each lead to a like for their fid.
		send(shown("{\"ptype\":\"S\",\"fid\":\"v1\"}"));
		send(shown("{\"ptype\":\"R\",\"fid\":\"v2\"}"));
		for (int i = 0; i < 300 && backend.videoShare.likes.size() < 2; i++) {
			Thread.sleep(10);
		}
		assertTrue(backend.videoShare.likes.containsKey("v1"));
		assertTrue(backend.videoShare.likes.containsKey("v2"));
	}

	@Test
	public void shownWithoutCustomContentChangesNothing() throws Exception {
		// Counts saved beforehand must survive a shown event with no custom content, with no count
		// broadcast and no like; the sleep gives any stray request time to arrive.
		PushCounter.saveCounts(1, 2, 3);
		send(shown(null));
		Thread.sleep(200);
		assertEquals(1, PushCounter.getFansCount());
		assertEquals(3, PushCounter.getDiscussCount());
		assertFalse(sentActions().contains("tuisongcountreceiver"));
		assertTrue(backend.videoShare.likes.isEmpty());
	}
}
