/*
 * Shared helpers for the roaming screen tests. open clears the static caches held by
 * RoamingTarifs, RoamingSimulateur2, RoamingBonPlans, RoamingFragment and Utils, installs the
 * device, registers an accelerometer and builds MainActivity. It then taps the menu and its
 * Roaming item. The controller is kept in a static field so that focus can act on the same
 * activity, which means focus works only after open. until polls a condition with Device.run
 * between tries. rows and text flatten list rows into the visible texts a user would read.
 */
package com.obbera.roaming;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obbera.common.BaseActivity;
import com.obbera.common.Utils;
import com.obbera.fidelio.Device;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.R;
import com.obbera.fidelio.RoamingFragment;

/** Opens the Roaming screen as a user does, on a device like the app's, and reads what it shows. */
final class Roaming {

	private static ActivityController<MainActivity> activity;

	private Roaming() {
	}

	/** The activity's window has the focus again, as when a dialog over it has closed. */
	static void focus() {
		activity.windowFocusChanged(true);
	}

	/**
	 * A new start of the app (the roaming data and banners the process kept are dropped), with the menu's
	 * "Roaming" item tapped.
	 */
	static MainActivity open() {
		RoamingTarifs.payss = null;
		RoamingTarifs.contrats = null;
		RoamingTarifs.titleContrats = null;
		RoamingSimulateur2.contrats = null;
		RoamingBonPlans.bonPlans = null;
		// current goes back to "tarifs", so every open starts from the same tab, which the tests'
		// wait for the tariffs list expects.
		RoamingFragment.current = "tarifs";
		Utils.tag = false;
		Utils.mListePUB1 = null;
		Utils.mListePUB2 = null;
		Device.install();
		Context app = RuntimeEnvironment.getApplication();
		// The accelerometer is registered before the activity is built, so it is present from the
		// activity's creation on.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = activity.get();
		// Device.run(300) lets the new activity settle before the static BaseActivity.MENU view is
		// clicked.
		Device.run(300);
		BaseActivity.MENU.performClick();
		a.findViewById(R.id.menu_item_nine).performClick();
		return a;
	}

	/** Drives the main looper until the condition holds, for at most ms milliseconds. */
	static void until(String what, long ms, Callable<Boolean> condition) {
		// An exception from the condition counts as "not yet", so a view or file that is still
		// missing just retries. The deadline is checked only after a failed try, so the condition
		// always runs at least once, and the assertion fails only once the wall-clock time has run
		// out.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			try {
				if (condition.call())
					return;
			} catch (Exception notYet) {
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Device.run(100);
		}
	}

	/** Each row of the list as it shows when scrolled to: its visible texts joined by spaces. */
	static List<String> rows(ViewGroup list, ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(text(adapter.getView(i, null, list)).trim());
		return rows;
	}

	static String text(View v) {
		// Hidden views and empty TextViews give nothing. Each non-empty text ends with a space, so
		// a row with the texts "A" and "B" reads "A B " before rows trims it. Views that are
		// neither texts nor groups also give nothing.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(text(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}
}
