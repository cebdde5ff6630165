package com.landerix.kx.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landerix.kx.R;
import com.rd.model.AppItem;
import com.rd.util.AppEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final String P = "/openapi/plain/appdown/o/1/p/";
	private final Context app = RuntimeEnvironment.getApplication();
	private final byte[] apk = new byte[50000];
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Waits until notification id shows text, and gives its view. */
	private View await(int id, String text) throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf(nm).getNotification(id);
			View view = n == null ? null : n.contentView.apply(app, null);
			if (view != null && text.equals(((TextView) view.findViewById(R.id.tvProcess)).getText().toString())) {
				return view;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + text + " in notification " + id);
	}

	private UpdateService start(AppItem... items) {
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		for (AppItem item : items) {
			service.onStartCommand(new Intent().putExtra("appItem", item), 0, 1);
		}
		return service;
	}

	@Test
	public void downloadsWithProgressAndOffersInstall() throws Exception {
		backend.apps.files.put(P + "1", apk);
		start(AppItem.getkx());
		View view = await(1234, "下载完成 点击安装");
		assertEquals("快秀", ((TextView) view.findViewById(R.id.tvAppname)).getText().toString());
		assertEquals(100, ((ProgressBar) view.findViewById(R.id.pbDownload)).getProgress());
		File file = new File(AppEnv.getFilePath("update", "apk"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent install = shadowOf(shadowOf(nm).getNotification(1234).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
	}

	@Test
	public void resumesFromBreakPointWithRangeRequest() throws Exception {
		backend.apps.files.put(P + "3", apk);
		File file = new File(AppEnv.getFilePath("update", "apk"));
		Files.write(file.toPath(), "KEPT".getBytes());
		app.getSharedPreferences("breakPoint", 0).edit().putInt("position", 4).commit();
		start(AppItem.getsc());
		await(1234, "下载完成 点击安装");
		byte[] got = Files.readAllBytes(file.toPath());
		assertEquals("KEPT", new String(got, 0, 4));
		assertEquals(apk.length, got.length);
		assertEquals(apk[4], got[4]);
		assertEquals(0, app.getSharedPreferences("breakPoint", 0).getInt("position", -1));
	}

	@Test
	public void takesQueuedAppsInTurnAndReportsFailure() throws Exception {
		backend.apps.files.put(P + "1", apk);
		backend.apps.files.put(P + "3", apk);
		start(AppItem.getkx(), AppItem.getkxvideo(), AppItem.getsc());
		await(1234, "下载完成 点击安装");
		await(1235, "下载失败");
		View view = await(1236, "下载完成 点击安装");
		assertEquals("手游录屏大师", ((TextView) view.findViewById(R.id.tvAppname)).getText().toString());
	}

	@Test
	public void checksVersionOrReportsError() {
		backend.apps.version = "1.2.0";
		backend.apps.downloadUrl = "http://apps.example" + P + "1";
		Map<String, String> map = new VersionChecker(app).checkVersion();
		assertEquals("ok", map.get("requestState"));
		assertEquals("1.0", map.get("localVersion"));
		assertEquals("1.2.0", map.get("serverVersion"));
		assertEquals("http://apps.example" + P + "1", map.get("downUrl"));
		backend.apps.version = null;
		assertEquals("error", new VersionChecker(app).checkVersion().get("requestState"));
	}

	@Test
	public void isVersionNewerComparesCurrentWithTarget() {
		assertFalse(VersionChecker.isVersionNewer("1.2.3", "1.2.3"));
		assertFalse(VersionChecker.isVersionNewer("", "1.0.0"));
		assertTrue(VersionChecker.isVersionNewer("2.0.0", "1.9.9"));
		assertTrue(VersionChecker.isVersionNewer("1.3.0", "1.2.9"));
		assertTrue(VersionChecker.isVersionNewer("1.2.4", "1.2.3"));
		assertFalse(VersionChecker.isVersionNewer("1.2.3", "1.2.4"));
		assertFalse(VersionChecker.isVersionNewer("1.2.3", "2.0.0"));
	}
}
