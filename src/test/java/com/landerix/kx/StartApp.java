/*
 * Runs the app's launcher activity under Robolectric against a Backend, which starts from the JSON
 * file named by the seed property if one is given. It then prints the visible texts of the
 * resulting window and draws that window into a PNG. The Backend is started before anything else
 * and stopped in the finally block, so it is stopped even when the launch returns early or throws.
 */
package com.landerix.kx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.Backend;

/**
 * The README's start command, not a test: runs the app under Robolectric against the backend
 * stand-in, launches the launcher intent, prints the screen's visible texts and writes
 * target/start.png. mvn -q test -Dtest=StartApp [-Dseed=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String seed = System.getProperty("seed");
		// Without -Dseed the Backend starts from an empty JSONObject. Otherwise the whole file is
		// read as UTF-8 and must parse as a single JSON object; a parse error throws before the
		// try, when no Backend has been started yet.
		Backend backend = Backend.start(seed == null ? new JSONObject()
				: new JSONObject(new String(Files.readAllBytes(new File(seed).toPath()), "UTF-8")), 0);
		try {
			System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// getLaunchIntentForPackage gives null when the manifest declares no MAIN/LAUNCHER
			// activity. Returning here still runs the finally block.
			if (launch == null) {
				System.out.println("no launcher activity declared yet");
				return;
			}
			Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() drives the activity through create, start, resume and visible. Idling the
			// main looper afterwards runs work those callbacks posted, before the view tree is
			// read.
			Activity activity = Robolectric.buildActivity(type, launch).setup().get();
			ShadowLooper.idleMainLooper();
			View root = activity.getWindow().getDecorView();
			System.out.println("Screen: " + type.getName());
			printTexts(root);
			// A zero width means no layout pass gave the decor view a size, and
			// Bitmap.createBitmap rejects zero dimensions. So the root is measured at exactly 480
			// by 800 and laid out from the origin first.
			if (root.getWidth() == 0) {
				root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			}
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			backend.stop();
		}
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE cuts off its whole subtree, because its children are never
		// visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// The text is printed if it is non-empty. Otherwise the hint is printed in brackets,
			// and a view with neither is skipped. For example, an empty field with hint Name
			// prints "  [Name]".
			if (text.length() > 0 || hint != null) {
				System.out.println("  " + (text.length() > 0 ? text : "[" + hint + "]"));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
