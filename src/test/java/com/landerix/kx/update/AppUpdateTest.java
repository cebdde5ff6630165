/*
 * Exercises app recommendation, ad download and self-update code against a Backend: the
 * per-product app list and its Parcel round trip, and opening or downloading an advertised APK
 * through ApkDownloadConfiguration. It also covers VersionChecker's server query and version
 * comparison, and UpdateService's notification-driven download with resume and queueing. The test
 * class is itself the download listener and records every callback as a string in events. Waiting
 * helpers therefore look at the last entry and idle the main looper between short sleeps, so that
 * results posted from download threads reach the listener and the notifications.
 */
package com.landerix.kx.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landerix.kx.R;
import com.rd.image.ImageCache;
import com.rd.model.ApkDownloadConfiguration;
import com.rd.model.AppItem;
import com.rd.model.VideoTypeAdvertisItem;
import com.rd.user.UserSession;
import com.rd.util.AppEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest implements ApkDownloadConfiguration.OnApkDownloadListener {
	private static final String APPDOWN_PATH = "/openapi/plain/appdown/o/1/p/";
	private static final String AD = "http://apps.example/ad/game.apk";
	private static final String MD5 = ImageCache.hashKeyForUrl("a game"); // the MD5 of "a game"
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Filled in setUp from a Random seeded with 7, so every test serves the same 50000-byte body.
	 */
	private final byte[] apk = new byte[50000];
	private final List<String> events = new ArrayList<String>();
	/**
	 * The place an ad download is expected on disk: the download directory plus the hash key of
	 * the ad URL with a ".0" suffix. Tests either write it beforehand or inspect it after the
	 * download.
	 */
	private final File adFile = new File(AppEnv.getDownloadDir(), ImageCache.hashKeyForUrl(AD) + ".0");
	private final File updateFile = new File(AppEnv.getFilePath("update", "apk"));
	private final ApkDownloadConfiguration config = new ApkDownloadConfiguration(app);
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		// Serves the bytes "a game" at the ad URL's path, so a finished download of AD has the
		// digest held in MD5.
		backend.apps.files.put("/ad/game.apk", "a game".getBytes());
		new java.util.Random(7).nextBytes(apk);
		config.setOnApkDownloadListener(this);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	public void downloadApkProgress(int progress, int count) {
		events.add(progress + "/" + count);
	}

	public void downloadApkSuccess(String apkPath) {
		events.add("ok " + apkPath);
	}

	public void downloadApkFailed(String errStr) {
		events.add(errStr);
	}

	private VideoTypeAdvertisItem ad(String md5) {
		return new VideoTypeAdvertisItem("com.example.game", AD, 6, md5, "好玩的游戏");
	}

	/** Answers the dialog with yes and waits for the download's end. */
	private String confirmAndAwait() throws InterruptedException {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls up to 500 times, 10 ms apart, while no event has arrived or the last event still
		// has the form n/100. If time runs out, the returned value is that progress string.
		// events.get throws if nothing arrived at all.
		for (int i = 0; i < 500 && (events.isEmpty() || events.get(events.size() - 1).matches("\\d+/100")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return events.get(events.size() - 1);
	}

	/** Waits until notification id shows text, and gives its view. */
	private View await(int id, String text) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf(nm).getNotification(id);
			// The RemoteViews are inflated into a real view so the status text can be read. Each
			// pass inflates again, so the view returned reflects the latest notification update.
			View view = n == null ? null : n.contentView.apply(app, null);
			if (view != null && text.equals(((TextView) view.findViewById(R.id.tvProcess)).getText().toString())) {
				return view;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + text + " in notification " + id);
	}

	private void startUpdate(AppItem... items) {
		// A single created service receives every item in turn, all with startId 1, so the items
		// queue on one instance in the order given.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		for (AppItem item : items) {
			service.onStartCommand(new Intent().putExtra("appItem", item), 0, 1);
		}
	}

	@Test
	public void recommendsTheAppsOfEachProduct() {
		// Each case pairs a UserSession.state and a process name with the expected names and URL
		// tails, concatenated in list order. The fourth case runs as com.rd.kxlp with state 2 and
		// expects two apps.
		String[] expected = {"秀拍客 p/2", "快秀 p/1", "手游录屏大师 p/3", "快秀 p/1秀拍客 p/2"};
		int[] states = {1, 2, 3, 2};
		for (int i = 0; i < states.length; i++) {
			ReflectionHelpers.setStaticField(UserSession.class, "state", states[i]);
			app.getApplicationInfo().processName = i == 3 ? "com.rd.kxlp" : "com.landerix.kx";
			List<AppItem> items = new ArrayList<AppItem>();
			AppItem.loadAllApps(items);
			// Writing the list into a Parcel and reading it back through AppItem.CREATOR checks
			// that name and download URL survive parcelling.
			Parcel parcel = Parcel.obtain();
			parcel.writeTypedList(items);
			parcel.setDataPosition(0);
			String got = "";
			for (AppItem item : parcel.createTypedArrayList(AppItem.CREATOR)) {
				// replaceFirst drops everything through "/o/1/" and puts a space in its place. So
				// a URL ending in APPDOWN_PATH + "2" contributes " p/2".
				got += item.getName() + item.getDownloadUrl().replaceFirst(".*/o/1/", " ");
			}
			assertEquals(expected[i], got);
		}
	}

	@Test
	public void launchesAnInstalledAdOrInstallsADownloadedOne() throws Exception {
		// With the file on disk and no such package installed, the ad starts an activity whose
		// data is that file. Once the package has a MAIN/LAUNCHER activity, the same call starts
		// that component instead.
		Files.write(adFile.toPath(), "a game".getBytes());
		config.onOpenOrDownloadApp(ad(MD5));
		assertEquals(adFile.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		config.onOpenOrDownloadApp(ad(MD5));
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void asksOnMobileDataThenDownloadsChecksAndInstallsAnAd() throws Exception {
		// Without the Wi-Fi network set up in the next test, the confirmation dialog carries the
		// mobile-data text. Answering yes then downloads the ad and starts an activity on adFile.
		config.onOpenOrDownloadApp(ad(MD5));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("移动数据"));
		assertEquals("ok " + adFile, confirmAndAwait());
		// The event before the success string must be the final progress step, 100/100.
		assertEquals("100/100", events.get(events.size() - 2));
		assertEquals(adFile.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void adMd5MismatchOnWifiFailsAndDeletesTheFile() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a connected Wi-Fi network, the dialog message instead begins with the last argument
		// given to the ad item.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A digest that the served bytes cannot produce makes the download end in the failure
		// event. The file is deleted and no activity is started.
		config.onOpenOrDownloadApp(ad("0123456789abcdef0123456789abcdef"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("好玩的游戏"));
		assertEquals("下载失败", confirmAndAwait());
		assertFalse(adFile.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void checksVersionOrReportsError() {
		// Copying into a TreeMap sorts the keys, so the result prints in a fixed order. With no
		// version on the Backend, the same call reports requestState error.
		backend.apps.version = "1.2.0";
		backend.apps.downloadUrl = "http://apps.example" + APPDOWN_PATH + "1";
		assertEquals("{downUrl=http://apps.example" + APPDOWN_PATH + "1, localVersion=1.0, requestState=ok, serverVersion=1.2.0}",
				new TreeMap<String, String>(new VersionChecker(app).checkVersion()).toString());
		backend.apps.version = null;
		assertEquals("error", new VersionChecker(app).checkVersion().get("requestState"));
	}

	@Test
	public void isVersionNewerTellsWhetherCurrentIsNewerThanTarget() {
		// True only when the first argument is strictly newer. Equal versions and an empty current
		// version give false. Parts are compared from the left, so 1.3.0 beats 1.2.9 even though
		// its last part is lower.
		assertFalse(VersionChecker.isVersionNewer("1.2.3", "1.2.3"));
		assertFalse(VersionChecker.isVersionNewer("", "1.0.0"));
		assertTrue(VersionChecker.isVersionNewer("2.0.0", "1.9.9"));
		assertTrue(VersionChecker.isVersionNewer("1.3.0", "1.2.9"));
		assertTrue(VersionChecker.isVersionNewer("1.2.4", "1.2.3"));
		assertFalse(VersionChecker.isVersionNewer("1.2.3", "1.2.4"));
		assertFalse(VersionChecker.isVersionNewer("200.1.0", "200.2.0"));
	}

	@Test
	public void updateDownloadsWithProgressAndOffersInstall() throws Exception {
		backend.apps.files.put(APPDOWN_PATH + "1", apk);
		// The test goes on after this null-intent start, so the service must accept it without
		// failing.
		Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 1); // a sticky restart
		// Neither the stale 60000-byte file nor the break point saved for the sc URL may be reused
		// for kx. The finished file must equal the 50000-byte apk exactly, so the download has to
		// start over from zero.
		Files.write(updateFile.toPath(), new byte[60000]); // a longer file and another app's break point
		app.getSharedPreferences("breakPoint", Context.MODE_PRIVATE).edit().putInt("position", 4).putString("url", AppItem.getsc().getDownloadUrl()).commit();
		startUpdate(AppItem.getkx());
		// Id 1234 is the notification of the first item the service receives. The wait ends once
		// its status shows the finished text.
		View view = await(1234, "下载完成 点击安装");
		assertEquals("快秀", ((TextView) view.findViewById(R.id.tvAppname)).getText().toString());
		assertEquals(100, ((ProgressBar) view.findViewById(R.id.pbDownload)).getProgress());
		assertArrayEquals(apk, Files.readAllBytes(updateFile.toPath()));
		// The contentIntent is a PendingIntent, and its saved intent opens updateFile with the APK
		// MIME type.
		Intent install = shadowOf(shadowOf(nm).getNotification(1234).contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(updateFile.getPath(), install.getData().getPath());
	}

	@Test
	public void updateResumesFromBreakPointWithRangeRequest() throws Exception {
		backend.apps.files.put(APPDOWN_PATH + "3", apk);
		// Four kept bytes plus a break point at position 4 for the same URL mean only the rest
		// should be fetched. The expected file is apk with its first four bytes replaced by
		// "KEPT", which holds only if those bytes were not downloaded again. After completion the
		// stored position is back to 0.
		Files.write(updateFile.toPath(), "KEPT".getBytes());
		app.getSharedPreferences("breakPoint", Context.MODE_PRIVATE).edit().putInt("position", 4).putString("url", AppItem.getsc().getDownloadUrl()).commit();
		startUpdate(AppItem.getsc());
		await(1234, "下载完成 点击安装");
		System.arraycopy("KEPT".getBytes(), 0, apk, 0, 4);
		assertArrayEquals(apk, Files.readAllBytes(updateFile.toPath()));
		assertEquals(0, app.getSharedPreferences("breakPoint", Context.MODE_PRIVATE).getInt("position", -1));
	}

	@Test
	public void updateTakesQueuedAppsInTurnAndReportsFailure() throws Exception {
		backend.apps.files.put(APPDOWN_PATH + "1", apk);
		backend.apps.files.put(APPDOWN_PATH + "3", apk);
		// The three items get notification ids 1234, 1235 and 1236 in queue order. Only p/1 and
		// p/3 are served, so the middle item fails and the third still completes after it.
		startUpdate(AppItem.getkx(), AppItem.getkxvideo(), AppItem.getsc());
		await(1234, "下载完成 点击安装");
		await(1235, "下载失败");
		await(1236, "下载完成 点击安装");
	}
}
