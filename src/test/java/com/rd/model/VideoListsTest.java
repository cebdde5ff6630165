/*
 * Runs the video list, user video, related video, category, score and contact loaders against the
 * backend's video list routes. A single Recorder implements every listener they take and turns
 * each callback into a short token appended to log. run idles the main looper until a given token
 * appears, returns the log as text and clears it, so each assertion sees only the events since the
 * previous run. setUp saves a session user with guid me before each test, and answer registers a
 * route with a fixed body, which the tests use to reach the error paths.
 */
package com.rd.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.landerix.lib.R;
import com.rd.login.ScoreAdapter;
import com.rd.user.UserInfo;
import com.rd.user.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.VideoListRoutes;

@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {
	private Backend backend;
	private VideoListRoutes lists;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Ordered callback tokens since the last run; run clears it each time it reads it.
	 */
	private final List<String> log = new ArrayList<String>();
	private final Recorder recorder = new Recorder();

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		lists = backend.videoLists;
		// Score and contact tests look up this guid in the backend.
		login("me");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void categoryPagesToTheLastInBothOrdersAndTheOldApiKeepsPlayableOnly() {
		// Twelve videos in category 3, with v2 the only one added with false as the last argument,
		// plus one video in category 4 that must never be listed.
		for (int i = 1; i <= 12; i++) {
			lists.addVideo("v" + i, "u", "t", 3, i != 2);
		}
		lists.addVideo("other", "u", "t", 4, true);
		VideoItems items = VideoItems.getInstance();
		items.initlize(context, recorder);
		items.startGetPageVideos(3, true, false);
		// Nine ids arrive because v2 is left out of v1 to v10; the second page holds only v11 and
		// v12, after which nextPage returns false and the next event is finish.
		assertEquals("[v1, v3, v4, v5, v6, v7, v8, v9, v10, page]", run("page"));
		assertTrue(items.nextPage());
		assertEquals("[v11, v12, page]", run("page"));
		assertFalse(items.nextPage());
		assertEquals("[finish]", run("finish"));

		// false reverses the order, so the list starts from v12.
		items.startGetPageVideos(3, false, false);
		assertTrue(run("page").startsWith("[v12, v11,"));
		// With the list route answering {result:1}, the next load reports nothing but error.
		answer("kx.56show.com", "/kuaixiu/openapi/app/appselectshuju", "{result:1}");
		items.startGetPageVideos(3, true, false);
		assertEquals("[error]", run("error"));

		// A separately constructed VideoItems lists v2 as well, so only the getInstance loader
		// leaves it out.
		VideoItems newApi = new VideoItems();
		newApi.initlize(context, recorder);
		newApi.startGetPageVideos(3, true, false);
		assertTrue(run("page").startsWith("[v1, v2, v3,"));
	}

	@Test
	public void userVideosOnBothApisWithCountAndMessages() throws Exception {
		// b is added with false yet both appear, b first, after a count of 2.
		lists.addVideo("a", "u", "t", 1, true);
		lists.addVideo("b", "u", "t", 1, false);
		MyVideoItems mine = MyVideoItems.getInstance();
		mine.initlize(context, recorder, "u");
		mine.startGetPageVideos(false);
		assertEquals("[count:2, b, a, page]", run("page"));
		// The private static UserSession.state is set by reflection, and state 2 must give the
		// same events as the default.
		java.lang.reflect.Field state = UserSession.class.getDeclaredField("state");
		state.setAccessible(true);
		state.setInt(null, 2);
		mine.startGetPageVideos(false);
		assertEquals("[count:2, b, a, page]", run("page"));

		// An unknown user gives count 0 followed by its own message, while an empty user gives a
		// different error with no count.
		mine.initlize(context, recorder, "nobody");
		mine.startGetPageVideos(false);
		assertEquals("[count:0, error:尚未发布任何视频！]", run("error:尚未发布任何视频！"));
		mine.initlize(context, recorder, "");
		mine.startGetPageVideos(false);
		assertEquals("[error:获取已发布视频失败！]", run("error:获取已发布视频失败！"));
		// Back on state 1, a body with result 2 passes its data text through as the error message.
		state.setInt(null, 1);
		answer("kx.56show.com", "/kuaixiu/openapi/mutual/getvideo", "{result:2,data:维护中}");
		mine.startGetPageVideos(false);
		assertEquals("[error:维护中]", run("error:维护中"));
	}

	@Test
	public void relatedVideosPageUntilAShortPage() throws Exception {
		// Twelve candidates r0 to r11; r0 is the video passed in and never comes back on either
		// page.
		for (int i = 0; i < 12; i++) {
			lists.addVideo("r" + i, "u", "t", 5, true);
		}
		RelevantVideoItems related = RelevantVideoItems.getInstance();
		related.initlize(context, recorder);
		related.startGetPageVideos(ParseJsonUtils.ParseToVideoItem(new JSONObject("{fid: r0}")));
		String first = run("page");
		// Highest first, so the first page runs from r11 down to r2 and the short second page
		// holds r1 alone.
		assertTrue(first, first.startsWith("[start, r11, r10,") && first.endsWith("r2, page]"));
		assertTrue(related.nextPage());
		assertEquals("[finish, r1, page]", run("page"));
		assertFalse(related.nextPage());
		// An unknown fid and a non-JSON body each give start followed by error.
		related.startGetPageVideos(ParseJsonUtils.ParseToVideoItem(new JSONObject("{fid: gone}")));
		assertEquals("[start, error]", run("error"));
		answer("kx.56show.com", "/kuaixiu/openapi/upfile/relationlist", "oops");
		related.startGetPageVideos(ParseJsonUtils.ParseToVideoItem(new JSONObject("{fid: r0}")));
		assertEquals("[start, error]", run("error"));
	}

	@Test
	public void categoriesWithUpdateMarksAndNullOnFailure() {
		// With no categories the call returns null rather than an empty list.
		assertNull(VideoTypeItem.getAllVideoTypes(1));
		lists.addCategory("1", "搞笑");
		lists.addCategory("2", "音乐");
		lists.addVideo("x", "u", "t", 1, true);
		lists.addVideo("y", "u", "t", 2, true);
		// Each category has one video, yet only the second reports an update, and its id must read
		// back as the number 2.
		List<VideoTypeItem> types = VideoTypeItem.getAllVideoTypes(1);
		assertEquals("音乐", types.get(1).getName());
		assertEquals(2, types.get(1).getIdAsNumber());
		assertFalse(types.get(0).hasUpdated());
		assertTrue(types.get(1).hasUpdated());
	}

	@Test
	public void vipImageAndScoreOrTheServersError() {
		// The HD image and score/next are reported, and vip.png is not.
		lists.setScore("me", 120, 200, "vip.png", "vip_hd.png");
		new ScoreInfoCallback(recorder);
		assertEquals("[vip_hd.png, 120/200]", run("120/200"));
		// A guid with no score gives the server's message, and a {code:0} body gives the generic
		// failure.
		login("nobody");
		new ScoreInfoCallback(recorder);
		assertEquals("[error:暂无积分]", run("error:暂无积分"));
		answer("kx.56show.com", "/kuaixiu/openapi/upfile/getscorelist", "{code:0}");
		new ScoreInfoCallback(recorder);
		assertEquals("[error:获取积分失败！]", run("error:获取积分失败！"));
	}

	@Test
	public void scoreRowsShortenLongNames() {
		ScoreAdapter adapter = new ScoreAdapter(context);
		// The eleven-character name becomes its first seven characters plus three dots, ten in
		// all, while the two-character name stays whole.
		adapter.addScore(new ScoreInfo("01-02", "+5", "一二三四五六七八九十壹"));
		adapter.addScore(new ScoreInfo("01-03", "+1", "点赞"));
		View row = adapter.getView(0, null, null);
		assertEquals("一二三四五六七...", ((TextView) row.findViewById(R.id.score_name)).getText().toString());
		assertEquals("+5", ((TextView) row.findViewById(R.id.score_value)).getText().toString());
		assertEquals("01-02", ((TextView) row.findViewById(R.id.score_time)).getText().toString());
		row = adapter.getView(1, null, null);
		assertEquals("点赞", ((TextView) row.findViewById(R.id.score_name)).getText().toString());
	}

	@Test
	public void contactsArriveOneByOneThenTheListIsDoneOrAnError() {
		// Each of the two friends of me arrives in its own callback, and cleanContactList, logged
		// as done, closes the list.
		lists.addFriend("me", "f1", "小红", "a.png", "hi", "1分钟前");
		lists.addFriend("me", "f2", "小明", "b.png", "yo", "2分钟前");
		BaseContactHandler contacts = BaseContactHandler.getInstance();
		contacts.initlize(context, "http://api.example/app/openapi/mutual/getfriend", recorder);
		contacts.startGetContactPage("me");
		assertEquals("[start, 小红 f1 a.png hi 1分钟前, 小明 f2 b.png yo 2分钟前, done]", run("done"));
		// The none path is never registered, and the load ends in start then error.
		contacts.initlize(context, "http://api.example/app/openapi/mutual/none", recorder);
		contacts.startGetContactPage("me");
		assertEquals("[start, error]", run("error"));
		// In the first answer the entry with only a guid is dropped and the full entry is
		// reported; a non-JSON body and a result of 0 both give error.
		String[] answers = {"{result:1,data:[{guid:f3},{guid:f1,nickname:小红,avatar:a.png,info:hi,formattime:x}]}", "oops", "{result:0,data:失败}"};
		String[] events = {"[start, 小红 f1 a.png hi x, done]", "[start, error]", "[start, error]"};
		for (int i = 0; i < answers.length; i++) {
			answer("api.example", "/app/openapi/mutual/getfriend", answers[i]);
			contacts.initlize(context, "http://api.example/app/openapi/mutual/getfriend", recorder);
			contacts.startGetContactPage("me");
			assertEquals(events[i], run(i == 0 ? "done" : "error"));
		}
	}

	/**
	 * The loader's next request to this host and path gets text as its body.
	 */
	private void answer(String host, String path, final String text) {
		backend.on(host, path, new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) { return Backend.Reply.text(text); }
		});
	}

	/**
	 * uid is fixed at 1, and only the guid differs between session users.
	 */
	private void login(String guid) {
		UserInfo user = new UserInfo();
		user.setUid("1");
		user.setGuid(guid);
		UserSession.getInstance().saveUserInfo(user);
	}

	/** The events up to the given one, then a fresh log. */
	private String run(String last) {
		// Gives up after about 10 s and returns the log anyway, so a missing token shows up as a
		// mismatch in the caller's assertion.
		for (int i = 0; i < 500 && !log.contains(last); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		String events = log.toString();
		log.clear();
		return events;
	}

	/**
	 * onGetPageStart logs nothing; the three onError overloads log either error or error:msg, and
	 * cleanContactList logs done.
	 */
	private class Recorder implements VideoItems.VideoItemLoadListener, VideoItemInfoLoadListener,
			KXContactDateLoadListener, ScoreInfoCallback.onlyScoreListener {
		public void onStart() { log.add("start"); }
		public void onFinish() { log.add("finish"); }
		public void onGetPageStart() { }
		public void onGetPageFinish(boolean first) { log.add("page"); }
		public void onError(boolean first) { log.add("error"); }
		public void onError(String msg, boolean first) { log.add("error:" + msg); }
		public void onError(String msg) { log.add("error:" + msg); }
		public void onGetCount(int count) { log.add("count:" + count); }
		public void onGotVideoItem(IVideoItemInfo info) { log.add(info.getFid()); }
		public void cleanContactList(boolean reset) { log.add("done"); }
		public void onGetContactItem(IContactInfo c) {
			log.add(c.getContactNickName() + " " + c.getContactGuid() + " " + c.getContactHeadImageUrl()
					+ " " + c.getContactInfo() + " " + c.getContactTime());
		}
		public void getVipimg(String url) { log.add(url); }
		public void getScore(int score, int next) { log.add(score + "/" + next); }
	}
}
