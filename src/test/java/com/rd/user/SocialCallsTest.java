/*
 * Drives the user-side social calls (follow, favourite, comment, third-party binding, config,
 * scores, token login, avatar, friends and location) against a Backend that is started before each
 * test with two accounts and stopped after it. Callbacks append tagged strings to the shared log;
 * run(tag) idles the main looper until an event with that prefix appears and takes it off the log,
 * while toast() waits for the next toast. Because most calls report back asynchronously, each call
 * is followed by run or toast before its result is asserted. login swaps the session user, so
 * tests act as either account in turn.
 */
package com.rd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.rd.listener.ResultListener;
import com.rd.model.ConfigType;
import com.rd.model.IVideoItemInfo;
import com.rd.model.ParseJsonUtils;
import com.rd.model.VideoPlatform;
import com.rd.net.MainThreadCallback;
import com.rd.util.DialogHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import server.AccountRoutes;
import server.Backend;
import server.SocialRoutes;

@RunWith(RobolectricTestRunner.class)
public class SocialCallsTest {
	private Backend backend;
	private SocialRoutes social;
	private AccountRoutes.User me, you;
	/**
	 * Built through setup(), so the activity is resumed and can host the unfollow dialog and the
	 * toasts.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Synchronized because callbacks may append from other threads while run scans it; iterating
	 * such a list also needs the explicit lock taken in run.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		social = backend.social;
		me = backend.accounts.addUser("13800000001", null, "pw");
		you = backend.accounts.addUser("13800000002", null, "pw");
		// The search in friendsSearchCentreStatusBlacklistAndMedia looks this name up, and the
		// centre assertion expects it back.
		you.uname = "小红";
		login(me);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void followThenUnfollowThroughTheDialogAndARefusedUnfollow() {
		FollowHelper follow = new FollowHelper(activity, new FollowHelper.FollowListener() {
			public void onFollowResult(boolean ok, String msg) { log.add("follow:" + ok + msg); }
			public void onUnfollowResult(boolean ok, String msg) { log.add("unfollow:" + ok + msg); }
		});
		// Passing false means not yet following, so the follow is sent straight away; the listener
		// gets an empty message on success, giving "follow:" + true + "" = "follow:true".
		follow.toggleFollow(false, you.guid);
		assertEquals("follow:true", run("follow"));
		for (String expected : new String[] {"unfollow:true", "unfollow:false您还没有关注TA"}) {
			// With true a confirmation dialog appears first, and the unfollow only goes out once
			// its positive button is clicked; the second round is refused because the first
			// already removed the follow.
			follow.toggleFollow(true, you.guid);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(expected, run("unfollow"));
		}
	}

	@Test
	public void favouriteOnceThenDeleteAndFailures() throws Exception {
		// org.json accepts the unquoted key and value, so this yields a video whose fid is "v1".
		IVideoItemInfo video = ParseJsonUtils.ParseToVideoItem(new JSONObject("{fid: v1}"));
		Runnable done = new Runnable() {
			public void run() { log.add("favorited"); }
		};
		// The second favourite of the same video is answered with "already favourited", and the
		// done runnable runs only for the first, as the single "favorited" entry shows.
		for (String toast : new String[] {"收藏成功", "已经收藏过了"}) {
			FavoriteApi.favoriteVideo(activity, video, done);
			assertEquals(toast, toast());
		}
		assertEquals("[favorited]", log.toString());
		String url = "http://api.videoapp.example/service/openapi/upfile/delfavorite";
		assertEquals("{\"code\":0,\"data\":\"已取消收藏\"}", FavoriteApi.deleteFavorite(url, "v1"));
		// Replacing the route with a plain-text body checks that a non-JSON answer ends in the
		// failure toast; stopping the backend then checks the same toast for a failed connection.
		backend.on("api.videoapp.example", "/service/openapi/upfile/favoritevideo", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) { return Backend.Reply.text("busy"); }
		});
		FavoriteApi.favoriteVideo(activity, video, done);
		assertEquals("收藏失败！", toast());
		backend.stop();
		FavoriteApi.favoriteVideo(activity, video, done);
		assertEquals("收藏失败！", toast());
	}

	@Test
	public void commentWithPermissionThenReplyCountsInMessages() {
		ResultListener auth = new ResultListener() {
			public void onSuccess() { log.add("auth:ok"); }
			public void onFailure(String msg) { log.add("auth:" + msg); }
		};
		UserUtils.requestDiscussAuth(auth, "v1");
		assertEquals("auth:ok", run("auth"));
		CommentApi.addComment(callback("comment"), VideoPlatform.RD, "v1", "好看", "");
		assertEquals("comment:{\"code\":0,\"data\":{\"id\":1}}", run("comment"));
		login(you);
		// Acting as the second account, this replies to comment id 1 created above and follows the
		// first account, so the first account's counts become fans 1 and discussions 1.
		CommentApi.postComment(callback("reply"), "v1", "谢谢", "1");
		UserUtils.setIdol(callback("idol"), me.guid);
		// These results are not asserted, but both replies must arrive before the counts are
		// fetched.
		run("reply");
		run("idol");
		login(me);
		MessageApi.fetchMessageCount(callback("count"));
		assertEquals("count:{\"code\":0,\"data\":{\"fanscount\":1,\"likecount\":0,\"discusscount\":1}}", run("count"));
		// With no session user the permission check fails locally with "please log in first".
		UserSession.getInstance().clear();
		UserUtils.requestDiscussAuth(auth, "v1");
		assertEquals("auth:请先登录", run("auth"));
	}

	@Test
	public void bindAndUnbindAWeiboAccountFollowingTheOfficialOneAndShowTheUser() throws Exception {
		HashMap<String, Object> weibo = new HashMap<String, Object>();
		weibo.put("userID", "wb1");
		weibo.put("nickname", "微博用户,北京");
		weibo.put("token", "t1");
		weibo.put("expiresTime", "1700000000000");
		ShareSDK.setUser(SinaWeibo.NAME, weibo);
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		PlatformActionListener listener = new PlatformActionListener() {
			public void onComplete(Platform p, int action, HashMap<String, Object> user) { log.add("sdk:" + action + user.get("nickname")); }
			public void onError(Platform p, int action, Throwable error) { }
			public void onCancel(Platform p, int action) { }
		};
		sina.setPlatformActionListener(listener);
		// Copies the seeded entries into the platform's db, so its token "t1" makes it valid for
		// the follow done during binding; the profile event this raises is then cleared from the
		// log.
		sina.showUser(null);
		log.clear();
		ThirdPartyBinder.bindPlatform(sina, new ThirdPartyBinder.BindListener() {
			public void onBindResult(int select, String content) { log.add("bind:" + select + content.contains("\"code\":0")); }
		});
		// The follow reports an empty map, so the nickname is appended as "null".
		assertEquals("sdk:" + Platform.ACTION_FOLLOWING_USER + "null", run("sdk"));
		assertEquals("bind:1true", run("bind"));
		assertTrue(me.weibo.toString().contains("\"weibouid\":\"wb1\""));
		// The nickname contains a comma and must reach the stored record unsplit.
		assertEquals("微博用户,北京", me.weibo.getJSONObject(0).getJSONObject("extinfo").getString("name"));
		ThirdPartyBinder.unbindPlatform(sina, new ThirdPartyBinder.UnbindListener() {
			public void onUnbindResult(int select, String content) { log.add("unbind:" + select + content.contains("\"code\":0")); }
		});
		assertEquals("unbind:1true", run("unbind"));
		assertEquals(0, me.weibo.length());

		UserInfo user = new UserInfo();
		ThirdPartyAccount account = new ThirdPartyAccount();
		account.setSelect(1);
		account.setToken("t1");
		account.setUid("wb1");
		user.putAccount(1, account);
		// Only the account stored under select 1 is used; its event carries the seeded nickname
		// because the stub returns the account set above.
		UserUtils.showWeiboUser(user, listener);
		assertEquals("sdk:" + Platform.ACTION_USER_INFOR + "微博用户,北京", run("sdk"));
	}

	@Test
	public void userConfigSetAndFetchedKeysLandInChatSettings() throws Exception {
		UserUtils.setUserConfig(ConfigType.CHAT, "T");
		UserUtils.setUserConfig(ConfigType.FAV, "T");
		// Up to 400 idles of at least 20 ms each (about 8 s) until both settings have been applied
		// locally.
		for (int i = 0; i < 400 && !(ChatSettings.isFav() && "T".equals(ChatSettings.getChat())); i++) {
			idle();
		}
		assertEquals("T", me.config.getString("chat"));
		assertTrue(ChatSettings.isFav());
		// Changes the server-side config directly, so only a fetch can bring these values to
		// ChatSettings.
		me.config.put("favorite", "F").put("pusher", "P,M").put("idolopen", "F");
		UserUtils.fetchUserConfig();
		for (int i = 0; i < 400 && ChatSettings.isFav(); i++) {
			idle();
		}
		assertFalse(ChatSettings.isFav());
		assertEquals("P,M", ChatSettings.getPusher());
		assertFalse(ChatSettings.isIdolOpen());
		assertEquals("A", ChatSettings.getObserver());
	}

	@Test
	public void scoresForLikeCommentShareAndWelcome() {
		UserUtils.reportLike(activity, "v1");
		assertEquals("积分+1", toast());
		UserUtils.reportComment(activity, "v1");
		assertEquals("积分+2", toast());
		UserUtils.reportShare(activity);
		assertEquals("积分+3", toast());
		// A real token from the backend lets autoLogin succeed and earn the welcome bonus.
		UserSession.getInstance().setToken(backend.accounts.login(me));
		UserUtils.autoLogin(activity);
		assertEquals("欢迎回来，积分+5", toast());
		for (int i = 0; i < 400 && social.shares.size() < 2; i++) {
			idle();
		}
		// 1 + 2 + 3 + 5 = 11 points from the four calls above.
		assertEquals(11, me.score);
		assertEquals("{1=1, 2=1}", social.shares.toString());
	}

	@Test
	public void failedTokenLoginClosesTheSpinnerAndTellsTheUser() {
		DialogHelper.showLoading(activity, "正在登录...");
		// An expired token must both dismiss the loading dialog and show "login expired, please
		// log in again"; with the backend stopped the toast is the plain "login failed".
		UserUtils.loginWithToken(activity, "expired");
		assertEquals("登录已失效，请重新登录", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		backend.stop();
		UserUtils.loginWithToken(activity, "t");
		assertEquals("登录失败", toast());
	}

	@Test
	public void avatarUploadReachesTheSession() throws Exception {
		File file = File.createTempFile("avatar", ".jpg");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		UserUtils.AvatarUploadCallback callback = new UserUtils.AvatarUploadCallback() {
			public void onSuccess(String path) { log.add(path); }
			public void onFailure() { log.add("failed"); }
		};
		UserUtils.uploadAvatar(file.getPath(), callback);
		// Read without polling, so the callback is expected before uploadAvatar returns.
		assertEquals(me.avatar, log.get(0));
		assertEquals(me.avatar, UserSession.getInstance().getAvstar());
		UserSession.getInstance().clear();
		// With the session cleared the upload reports failure as the second log entry.
		UserUtils.uploadAvatar(file.getPath(), callback);
		assertEquals("failed", log.get(1));
	}

	@Test
	public void friendsSearchCentreStatusBlacklistAndMedia() throws Exception {
		backend.videoLists.addFriend(me.guid, you.guid, "小红", "a.png", "hi", "刚刚");
		UserUtils.getFriends(callback("friends"), me.guid, 1);
		assertTrue(run("friends").contains(you.guid));
		UserUtils.findUsers(callback("find"), "小红", 1);
		assertTrue(run("find").contains("\"guid\":\"" + you.guid + "\",\"uname\":\"小红\""));
		UserUtils.setIdol(callback("idol"), you.guid);
		run("idol");
		UserUtils.getIdolStatus(callback("status"), you.guid);
		assertEquals("status:{\"result\":1,\"idol\":1}", run("status"));
		UserUtils.setBlacklist(you.guid, callback("black"));
		run("black");
		UserUtils.getUserCenter(activity, callback("centre"), you.guid);
		// substring(7) strips the "centre:" prefix that callback adds (seven characters).
		JSONObject centre = new JSONObject(run("centre").substring(7)).getJSONObject("data");
		assertEquals("小红 1 1", centre.getString("uname") + " " + centre.getInt("idol") + " " + centre.getInt("blacklist"));
		social.media.put(me.guid, "http://cdn.example/me.mp3");
		// The first delete removes the seeded media and answers result 1; the second finds none
		// and answers result 0.
		for (String expected : new String[] {"media:{\"result\":1", "media:{\"result\":0"}) {
			UserUtils.deleteMedia(callback("media"));
			assertTrue(run("media").startsWith(expected));
		}
		login(you);
		UserUtils.setIdol(callback("idol"), me.guid);
		// The first account blacklisted the second above, so the second account's follow is
		// refused with "the other party has blacklisted you".
		assertTrue(run("idol").contains("对方已将你拉黑"));
	}

	@Test
	public void deviceLocationIsUploadedWithTheVideo() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.25);
		here.setLongitude(121.5);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		UserUtils.uploadLocation(activity, "v1");
		for (int i = 0; i < 400 && social.coords.isEmpty(); i++) {
			idle();
		}
		JSONObject coord = social.coords.get(0);
		// Coordinates come back as strings, so 121.5 and 31.25 are compared in their printed form.
		assertEquals("v1 121.5 31.25", coord.getString("fid") + " " + coord.getString("longitude") + " " + coord.getString("latitude"));
	}

	/**
	 * Saves a session user with only uid and guid, no token, which is enough for these calls to
	 * act as that account.
	 */
	private void login(AccountRoutes.User user) {
		UserInfo info = new UserInfo();
		info.setUid(user.uid);
		info.setGuid(user.guid);
		UserSession.getInstance().saveUserInfo(info);
	}

	/**
	 * Prefixes each result with the tag and a colon so run can pick it out; failures log the
	 * throwable's toString.
	 */
	private MainThreadCallback callback(final String tag) {
		return new MainThreadCallback() {
			public void onSuccess(String content) { log.add(tag + ":" + content); }
			public void onFailure(Throwable e) { log.add(tag + ":" + e); }
		};
	}

	/**
	 * Runs the pending main-looper tasks, then sleeps 20 ms to give background threads time; an
	 * interrupt is rethrown unchecked so the test fails.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first logged event with this tag (taken off the log). */
	private String run(String tag) {
		// Matching is by prefix, so one tag must not begin another; after 250 rounds (at least 5
		// s) it gives null, which fails the caller's assertEquals.
		for (int i = 0; i < 250; i++) {
			synchronized (log) {
				for (String event : log) {
					if (event.startsWith(tag)) {
						// Removing while iterating is fine only because the loop returns at once.
						log.remove(event);
						return event;
					}
				}
			}
			idle();
		}
		return null;
	}

	private String toast() {
		// Resets first so a toast from an earlier call is not returned.
		ShadowToast.reset();
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
