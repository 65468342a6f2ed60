/*
 * Checks that CenterLockHorizontalScrollview reports a scroll stop exactly once. A 5000-pixel-wide
 * row gives the view room to scroll, and it is moved to 300 and left still. After
 * startScrollerTask and 100 ms of main-looper time, the listener has fired once and the position
 * is unchanged.
 */
package com.obbera.roaming;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

@RunWith(RobolectricTestRunner.class)
public class CenterLockHorizontalScrollviewTest {

	@Test
	public void stopReportedAfterOneStillCheck() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CenterLockHorizontalScrollview scroll = new CenterLockHorizontalScrollview(a, null);
		LinearLayout row = new LinearLayout(a);
		row.addView(new View(a), new LinearLayout.LayoutParams(5000, 10));
		scroll.addView(row);
		a.setContentView(scroll);
		ShadowLooper.idleMainLooper();
		scroll.scrollTo(300, 0);
		int[] stops = { 0 };
		// The lambda can't assign a local int, so the count lives in a one-element array.
		scroll.setOnScrollStoppedListener((first, last) -> stops[0]++);
		scroll.startScrollerTask();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(300, scroll.getScrollX());
		assertEquals(1, stops[0]);
	}
}
