/*
 * Loops in 100 ms looper steps, turning each recorded activity start into a real Robolectric
 * activity and keeping the one built last as current. The loop stops at 20 s, or 5 s after
 * MainActivity is reached, whichever comes first. The final screen's decor view is then drawn in
 * native graphics mode into a bitmap and written as a PNG under target.
 */
package com.obbera.fidelio;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The host's part of a start, as a device's launcher does it: launches SplashActivity, drives the main looper in real
 * time, starts each activity that the app asks for, then prints the screen reached and saves a screenshot of it.
 * Not a test of the suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

	@Test
	public void start() throws Exception {
		Device.install();
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		// Long.MAX_VALUE means no settling deadline yet, so only the 20 s cap applies until
		// MainActivity starts.
		long settled = Long.MAX_VALUE;
		while (System.currentTimeMillis() < Math.min(end, settled)) {
			Device.run(100);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Implicit intents, such as one that views a link, have no component; they are
			// consumed but not built.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(type, next).setup().get();
				if (current instanceof MainActivity) {
					// Each MainActivity start moves the deadline again: reached at t = 3 s, the
					// loop ends near t = 8 s unless another start comes.
					settled = System.currentTimeMillis() + 5000;
				}
			}
		}
		View decor = current.getWindow().getDecorView();
		// A decor view that was never laid out measures 0, and createBitmap rejects zero sizes, so
		// each side is kept at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String screen = current.getClass().getSimpleName();
		if (current instanceof FragmentActivity) {
			// The fragment's name is added only for a FragmentActivity showing something in
			// contentLayout, giving for example "MainActivity / DashboardFragment".
			Fragment shown = ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.contentLayout);
			if (shown != null) {
				screen += " / " + shown.getClass().getSimpleName();
			}
		}
		System.out.println("Screen reached: " + screen);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
