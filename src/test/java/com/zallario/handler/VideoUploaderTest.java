/*
 * Exercises VideoUploader against a Backend started per test, with a session user whose guid is
 * "me" saved first. submit writes two pictures into a cache folder and sends the video info,
 * returning the new fid from the reply; other tests override backend routes to simulate failures.
 * Asynchronous results reach the shared callback on the main looper and are collected in results,
 * which await waits on by idling that looper.
 */
package com.zallario.handler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rd.http.NameValuePair;
import com.rd.http.RequestCallback;
import com.rd.model.VideoPlatform;
import com.rd.net.ApiClient;
import com.rd.user.UserInfo;
import com.rd.user.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class VideoUploaderTest {
	private Backend backend;
	private final Context context = RuntimeEnvironment.getApplication();
	private final File dir = new File(context.getCacheDir(), "pics");
	private final List<String> results = new ArrayList<String>();
	/**
	 * Bound to the main looper, so results only arrive when the test idles it, as await does.
	 */
	private final RequestCallback callback = new RequestCallback(Looper.getMainLooper()) {
		@Override
		public void onSuccess(String content) {
			results.add(content);
		}

		@Override
		public void onFailure(Throwable error) {
			results.add("failed");
		}
	};

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		UserInfo user = new UserInfo();
		user.setUid("1");
		user.setGuid("me");
		UserSession.getInstance().saveUserInfo(user);
		dir.mkdirs();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void submitHoldsTheVideoUploadsTheFirstPictureAndRemovesTheCopies() throws Exception {
		String fid = submit(null);
		shadowOf(Looper.getMainLooper()).idle();
		// Without a start image the first picture's bytes ("one") are stored for the fid.
		assertEquals("one", new String(backend.uploads.pictures.get(fid)));
		// Both pictures written by submit are still in the folder afterwards.
		assertEquals("[one.jpg, two.jpg]", names());
		// Reads the signed video list for guid "me" to check the submitted fid and title were
		// recorded.
		String mine = ApiClient.getSigned("http://kx.56show.com/kuaixiu/openapi/upfile/getvideolist",
				new NameValuePair("guid", "me"));
		assertTrue(mine, mine.contains("\"fid\":\"" + fid + "\"") && mine.contains("标题"));
	}

	@Test
	public void theVideoStartImageReplacesTheFirstPicture() throws Exception {
		File start = write("start.jpg", "start");
		String fid = submit(start.getPath());
		assertEquals("start", new String(backend.uploads.pictures.get(fid)));
		assertEquals("[one.jpg, two.jpg]", names());
	}

	@Test
	public void anEmptyAnswerIsAskedOnceMore() throws Exception {
		// A one-element array so the anonymous route can count calls.
		final int[] calls = {0};
		backend.on("api.upload.example", "/openapi/upfile/addinfo", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) throws Exception {
				// The first call gets a 500, the second goes to the normal handler; submit still
				// returns code 0, and exactly 2 calls shows one retry.
				return ++calls[0] == 1 ? Backend.Reply.status(500) : backend.uploads.addInfo(call);
			}
		});
		submit(null);
		assertEquals(2, calls[0]);
	}

	@Test
	public void weiboPostsForEveryPlatformButSimi() throws Exception {
		backend.uploads.videos.put("f1", new HashMap<String, String>());
		// For SIMI nothing is posted and null is returned.
		assertNull(VideoUploader.uploadWeibo(VideoPlatform.SIMI, "f1", "看看", "sina"));
		assertTrue(backend.uploads.weiboPosts.isEmpty());
		JSONObject reply = new JSONObject(VideoUploader.uploadWeibo(VideoPlatform.RD, "f1", "看看", "sina"));
		assertEquals(0, reply.getInt("code"));
		assertEquals("看看", backend.uploads.weiboPosts.get(0).get("weiboText"));
	}

	@Test
	public void uploadPlatformMapsServToRdAndOssToAlioss() throws Exception {
		// A null callback is refused with false before any request.
		assertFalse(VideoUploader.fetchUploadPlatform(null));
		assertTrue(VideoUploader.fetchUploadPlatform(callback));
		await(1);
		// After the first answer "rd", switching the backend to "oss" yields "alioss"; a result
		// code of 1 then yields a failure.
		backend.uploads.platform = "oss";
		VideoUploader.fetchUploadPlatform(callback);
		await(2);
		backend.on("api.upload.example", "/openapi/oauth2/uploadswitch", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				return Backend.result(1, "关闭");
			}
		});
		VideoUploader.fetchUploadPlatform(callback);
		await(3);
		assertEquals("[rd, alioss, failed]", results.toString());
	}

	@Test
	public void uploadStatusIsTheLastItems() throws Exception {
		assertFalse(VideoUploader.fetchUploadStatus("f1", null));
		// Only the last entry of the status list, "1", reaches the callback; an unknown fid such
		// as "f9" reports failure.
		backend.uploads.statuses.put("f1", Arrays.asList("0", "1"));
		assertTrue(VideoUploader.fetchUploadStatus("f1", callback));
		await(1);
		VideoUploader.fetchUploadStatus("f9", callback);
		await(2);
		assertEquals("[1, failed]", results.toString());
	}

	private String submit(String startImage) throws Exception {
		String[] pics = {write("one.jpg", "one").getPath(), write("two.jpg", "two").getPath()};
		// Asserts code 0 so every caller gets a successful submit, then returns data.fid.
		JSONObject reply = new JSONObject(VideoUploader.submitVideoInfo(context, 3, VideoPlatform.RD, "v1", "北京",
				"标题", "12", pics, startImage));
		assertEquals(0, reply.getInt("code"));
		return reply.getJSONObject("data").getString("fid");
	}

	private File write(String name, String text) throws Exception {
		return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
	}

	private String names() {
		String[] names = dir.list();
		Arrays.sort(names);
		return Arrays.toString(names);
	}

	private void await(int count) throws InterruptedException {
		// Up to 300 rounds of idle plus 10 ms; it never fails itself, leaving a shortfall to the
		// assertion that follows.
		for (int i = 0; i < 300 && results.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
