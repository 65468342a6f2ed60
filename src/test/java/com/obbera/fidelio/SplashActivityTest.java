package com.obbera.fidelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	/** Starts the splash and returns the screen it opens after its wait. */
	private Intent launch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		for (int i = 0; i < 100; i++) {
			Device.run(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				return next;
		}
		throw new AssertionError("the splash opened no screen");
	}

	private static String day(int offset) {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private static List<String> reports(String name) throws Exception {
		File f = new File("stubs/server/run/" + name + ".jsonl");
		return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : java.util.Collections.<String>emptyList();
	}

	private static String waitFor(String key, Context ctx) {
		for (int i = 0; i < 100 && Utils.getTextFile(key, ctx) == null; i++)
			Device.run(100);
		return Utils.getTextFile(key, ctx);
	}

	@Test
	public void firstLaunchOpensMainStoresPubReportsCarrierAndRegistersThenInterstitialShows() throws Exception {
		String udid = "udid-" + System.nanoTime();
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, udid);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("Operateur Test");
		shadowOf(tm).setNetworkOperator("60401");

		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// PubAs stored the interstitial and the banner zones of the pub URL.
		assertEquals("http://push.example/img/pub/interstitiel.png", waitFor("PUB", app));
		assertEquals(day(30), Utils.getTextFile("dateExpirationInter", app));
		assertEquals("http://www.operator.example", Utils.getTextFile("json_url", app));
		assertTrue(Utils.getTextFile("json_pub", app).contains("\"Zones\""));

		// The carrier is reported once, then marked as sent.
		assertEquals("1", waitFor("operator_info_sent", app));
		List<String> carriers = reports("operateurs");
		assertTrue(carriers.get(carriers.size() - 1).contains(udid));
		assertTrue(carriers.get(carriers.size() - 1).contains("Operateur Test"));

		// The push registration goes to GCMIntentService, which adds the device on the push server.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		String regId = registration.getStringExtra("registration_id");
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !GCMRegistrar.isRegisteredOnServer(app); i++)
			Device.run(100);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		List<String> devices = reports("devices");
		assertTrue(devices.get(devices.size() - 1).contains(regId));

		// Next launch: the stored interstitial has not expired, so it shows; the carrier is not sent again.
		int carriersBefore = reports("operateurs").size();
		next = launch();
		assertEquals(Intertial_Fragment.class.getName(), next.getComponent().getClassName());
		Intertial_Fragment inter = Robolectric.buildActivity(Intertial_Fragment.class, next).setup().get();
		assertEquals(View.GONE, inter.findViewById(R.id.textView1).getVisibility());
		ImageView image = (ImageView) inter.findViewById(R.id.intertitial);
		for (int i = 0; i < 100 && image.getDrawable() == null; i++)
			Device.run(100);
		assertNotNull("the interstitial image is shown", image.getDrawable());

		image.performClick();
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.operator.example", link.getDataString());
		assertTrue(!inter.isFinishing());

		inter.findViewById(R.id.closeImageView).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(inter.isFinishing());
		assertEquals(carriersBefore, reports("operateurs").size());
	}

	/** The stored expiry date picks the screen; a bad date or none goes to MainActivity. */
	@Test
	public void interstitialExpiryDatePicksTheScreen() {
		Utils.saveTextFile("PUB", "http://push.example/img/pub/interstitiel.png", app);
		Utils.saveTextFile("operator_info_sent", "1", app);

		Utils.saveTextFile("dateExpirationInter", day(1), app);
		assertEquals(Intertial_Fragment.class.getName(), launch().getComponent().getClassName());

		Utils.saveTextFile("PUB", "http://push.example/img/pub/interstitiel.png", app);
		Utils.saveTextFile("dateExpirationInter", day(-1), app);
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	/** Without a tap, the interstitial leaves for MainActivity after 10 s, only once. */
	@Test
	public void interstitialTimerOpensMainOnce() {
		Utils.saveTextFile("PUB", "http://push.example/img/pub/interstitiel.png", app);
		Intertial_Fragment inter = Robolectric.buildActivity(Intertial_Fragment.class).setup().get();
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		inter.findViewById(R.id.closeImageView).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A carrier report the server refuses leaves no marker, so the next launch sends it again. */
	@Test
	public void refusedCarrierReportIsRetriedOnNextLaunch() throws Exception {
		// No operator name: the server answers KO.
		int before = reports("operateurs").size();
		launch();
		Device.run(1500);
		assertNull(Utils.getTextFile("operator_info_sent", app));
		assertEquals(before, reports("operateurs").size());

		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "udid-retry");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("Operateur Test");
		shadowOf(tm).setNetworkOperator("60401");
		launch();
		assertEquals("1", waitFor("operator_info_sent", app));
	}
}
