/*
 * Drives the launch path under Robolectric and checks what it leaves behind: the screen started
 * next, the values saved through Utils text files, and the lines added to per-name report files.
 * Each test builds SplashActivity or Intertial_Fragment and then polls, calling Device.run between
 * checks, until the expected effect appears; most waits give up after 100 rounds. Saved values
 * persist across launches within a test, so a second launch sees the interstitial data and the
 * carrier marker saved by the first. The helpers put carrier data on the shadow TelephonyManager,
 * format dates relative to now, and read report files line by line.
 */
package com.obbera.fidelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.obbera.common.Utils;

/** Launch: splash, interstitial, the pub zones, the carrier report and the push registration. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Application app;

	@Before
	public void setUp() {
		Device.install();
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the splash and returns the class name of the screen it opens after its wait. */
	private String launch() {
		// setup() takes the activity through create, start and resume. The loop polls up to 100
		// times, calling Device.run(100) each time, and returns the first started activity.
		// getNextStartedActivity consumes the intent it returns, so a later call sees only
		// activities started after it.
		Robolectric.buildActivity(SplashActivity.class).setup();
		for (int i = 0; i < 100; i++) {
			Device.run(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				return next.getComponent().getClassName();
		}
		// Reached when 100 rounds passed and no activity was started.
		throw new AssertionError("the splash opened no screen");
	}

	/**
	 * Stores udid under the ANDROID_ID key and gives the shadow TelephonyManager an operator name
	 * and code. A test that skips this call launches with no operator name, and the refused-report
	 * test relies on that.
	 */
	private void operator(String udid) {
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, udid);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("Operateur Test");
		shadowOf(tm).setNetworkOperator("60401");
	}

	private static String day(int offset) {
		// offset is in days, converted at 86400000 ms per day and formatted as dd/MM/yyyy. For
		// example, day(30) is the date 30 days from now and day(-1) is yesterday, in the same form
		// the app stores under dateExpirationInter.
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** What the app reported to the stand-in server under that name. */
	private static List<String> reports(String name) throws Exception {
		// Each line is one report. A missing file reads as an empty list, so a count taken before
		// any report is 0.
		File f = new File("stubs/server/run/" + name + ".jsonl");
		return f.exists() ? Files.readAllLines(f.toPath()) : Collections.<String>emptyList();
	}

	/**
	 * Returns the value saved under key as soon as it is non-null, or null after 100 rounds, so
	 * the caller's assertEquals shows what never arrived.
	 */
	private String waitFor(String key) {
		for (int i = 0; i < 100 && Utils.getTextFile(key, app) == null; i++)
			Device.run(100);
		return Utils.getTextFile(key, app);
	}

	@Test
	public void firstLaunchOpensMainAndStoresThenTheInterstitialShows() throws Exception {
		// nanoTime makes the udid unique to this run, so the last line of the carrier reports can
		// be matched to this launch even when the file holds earlier ones.
		String udid = "udid-" + System.nanoTime();
		operator(udid);
		assertEquals(MainActivity.class.getName(), launch());

		// The pub URL's interstitial and banner zones are stored.
		assertEquals("http://push.example/img/pub/interstitiel.png", waitFor("PUB"));
		assertEquals(day(30), Utils.getTextFile("dateExpirationInter", app));
		assertEquals("http://www.operator.example", Utils.getTextFile("json_url", app));
		assertTrue(Utils.getTextFile("json_pub", app).contains("\"Zones\""));
		// The carrier is reported, then marked as sent.
		assertEquals("1", waitFor("operator_info_sent"));
		List<String> carriers = reports("operateurs");
		assertTrue(carriers.get(carriers.size() - 1).contains(udid));
		// The push registration reaches GCMIntentService, which adds the device on the push server.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !GCMRegistrar.isRegisteredOnServer(app); i++)
			Device.run(100);
		List<String> devices = reports("devices");
		assertTrue(devices.get(devices.size() - 1).contains(registration.getStringExtra("registration_id")));

		// Next launch: the stored interstitial has not expired; the carrier is not sent again.
		int sent = carriers.size();
		assertEquals(Intertial_Fragment.class.getName(), launch());
		Intertial_Fragment inter = Robolectric.buildActivity(Intertial_Fragment.class).setup().get();
		assertEquals(View.GONE, inter.findViewById(R.id.textView1).getVisibility());
		ImageView image = (ImageView) inter.findViewById(R.id.intertitial);
		// The interstitial image arrives asynchronously, so the loop polls until a drawable is
		// set.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++)
			Device.run(100);
		assertNotNull(image.getDrawable());
		// Tapping the image starts an ACTION_VIEW intent on the stored json_url and leaves the
		// interstitial open. Only the close button finishes it and starts MainActivity.
		image.performClick();
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.operator.example", link.getDataString());
		assertFalse(inter.isFinishing());
		inter.findViewById(R.id.closeImageView).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(inter.isFinishing());
		assertEquals(sent, reports("operateurs").size());
	}

	/** The stored expiry date picks the screen. */
	@Test
	public void interstitialExpiryDatePicksTheScreen() {
		Utils.saveTextFile("PUB", "http://push.example/img/pub/interstitiel.png", app);
		Utils.saveTextFile("dateExpirationInter", day(1), app);
		// With PUB saved and an expiry date of tomorrow, the splash opens the interstitial.
		assertEquals(Intertial_Fragment.class.getName(), launch());
		// This launch also fetches the pub data, which rewrites dateExpirationInter. Waiting for
		// that rewrite keeps it from overwriting the past date set on the next line.
		for (int i = 0; i < 100 && day(1).equals(Utils.getTextFile("dateExpirationInter", app)); i++)
			Device.run(100); // until PubAs has stored the server's date
		Utils.saveTextFile("dateExpirationInter", day(-1), app);
		// An expiry date of yesterday makes the splash skip the interstitial.
		assertEquals(MainActivity.class.getName(), launch());
	}

	/** Without a tap, the interstitial leaves for MainActivity after 10 s, only once. */
	@Test
	public void interstitialTimerOpensMainOnce() {
		Intertial_Fragment inter = Robolectric.buildActivity(Intertial_Fragment.class).setup().get();
		// 9 s of main-looper time starts nothing; 2 s more goes past the 10 s timer.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Closing after the timer has fired starts nothing more, so MainActivity opens only once.
		inter.findViewById(R.id.closeImageView).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Left by Back before its 10 s, it opens nothing afterwards.
		ActivityController<Intertial_Fragment> left = Robolectric.buildActivity(Intertial_Fragment.class).setup();
		// Back and a full teardown before 10 s must cancel the timer, so 11 s of idling starts
		// nothing.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Left and re-entered during its wait, the splash opens the next screen once. */
	@Test
	public void splashLeftAndReenteredOpensTheNextScreenOnce() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Pausing, stopping and resuming during the wait must not queue a second opening. After
		// 3000 ms exactly one started activity is queued.
		splash.pause().stop().start().resume();
		Device.run(3000);
		assertNotNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A carrier report the server refuses leaves no marker, so the next launch sends it again. */
	@Test
	public void refusedCarrierReportIsRetriedOnNextLaunch() throws Exception {
		// The report file is read from a fixed path and can already hold lines, so the count is
		// taken first.
		int before = reports("operateurs").size();
		launch(); // no operator name: the server answers KO
		Device.run(1500);
		// No marker and no new line: the refused report left nothing behind.
		assertNull(Utils.getTextFile("operator_info_sent", app));
		assertEquals(before, reports("operateurs").size());
		// With operator data set, the next launch reports again and writes the marker.
		operator("udid-retry");
		launch();
		assertEquals("1", waitFor("operator_info_sent"));
	}
}
