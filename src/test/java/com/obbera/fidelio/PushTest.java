/*
 * Robolectric tests of push messaging: registration on the push server, delivery to
 * GCMIntentService, the notification's open intent, the screens MainActivity and PushActivity show
 * for each push type, and the advanced popup. Robolectric only records service starts, so delivery
 * sends the RECEIVE broadcast, waits for the service start the app asks for and then runs that
 * service by hand. Server-side checks read its JSON-lines record files and count the lines holding
 * a value. until polls with Device.run, so network answers arrive in real time between checks.
 */
package com.obbera.fidelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obbera.common.BaseActivity;
import com.obbera.common.Utils;

/** Push: registration on the push server, messages, the screens they open and the advanced popup. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The broadcast action the push library listens for.
	 */
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * Set in setUp, after install, so every test uses the same application the app sees.
	 */
	private Application app;

	@Before
	public void setUp() {
		Device.install();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Lets lambda conditions throw checked exceptions, as the file reads in count do.
	 */
	interface Condition {
		boolean met() throws Exception;
	}

	/** Drives the main looper in short steps until the condition holds, for at most the given time. */
	private static boolean until(long millis, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked first, so one that already holds costs no time; a timeout
		// returns false and the caller decides whether to assert.
		while (!condition.met()) {
			if (System.currentTimeMillis() > end)
				return false;
			Device.run(100);
		}
		return true;
	}

	/** Runs the service start the app has just asked for, as the system would. */
	private void runStartedService() throws Exception {
		final Intent[] started = new Intent[1];
		// The assignment inside the lambda stores the intent taken off the queue, since a later
		// call would return the next one.
		until(3000, () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		Intent service = started[0];
		assertNotNull("no service started", service);
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// Runs the service with flags 0 and start id 1, as a single first start.
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
	}

	/** A GCM message as the push service broadcasts it to the app. */
	private void deliver(Intent message) throws Exception {
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		app.sendBroadcast(message);
		runStartedService();
	}

	private Notification notificationShown() throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(5000, () -> !shadowOf(nm).getAllNotifications().isEmpty());
		// Exactly one notification is expected once any appears.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** Delivers a push of the given type and id, then taps its notification. */
	private MainActivity openPush(String type, String id) throws Exception {
		deliver(new Intent(RECEIVE).putExtra("typePush", type).putExtra("idPush", id).putExtra("message", "Nouveau"));
		// The saved intent inside the PendingIntent is what a tap would start.
		Intent open = shadowOf(notificationShown().contentIntent).getSavedIntent();
		return Robolectric.buildActivity(MainActivity.class, open).setup().get();
	}

	private static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	private static List<String> records(String name) throws Exception {
		File file = new File("stubs/server/run/" + name + ".jsonl");
		// A missing file means nothing recorded yet, so counts are 0.
		return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
	}

	/**
	 * Counts lines holding the value as a substring, so the value must be specific enough to match
	 * only the lines meant.
	 */
	private static int count(String name, String value) throws Exception {
		int n = 0;
		for (String line : records(name))
			if (line.contains(value))
				n++;
		return n;
	}

	@Test
	public void registrationReachesThePushServer() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash screen asks for the registration service, which is then run here.
		runStartedService();
		assertTrue("not registered on the push server", until(10000, () -> GCMRegistrar.isRegisteredOnServer(app)));
		final String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.length() > 0);
		assertEquals(regId, GCMIntentService.regId);
		// The value is matched with the server's formatting, a space after the colon included.
		assertEquals(1, count("devices", "\"regId\": \"" + regId + "\""));

		// Known id, not yet on the server (an earlier attempt failed): the next start registers it again.
		GCMRegistrar.setRegisteredOnServer(app, false);
		// A second record with the same id shows the start sent it again, while the id itself is
		// kept.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue("not registered again", until(10000, () -> GCMRegistrar.isRegisteredOnServer(app)));
		assertEquals(2, count("devices", "\"regId\": \"" + regId + "\""));
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void widgetPushOpensItsDetailAndPdf() throws Exception {
		deliver(new Intent(RECEIVE).putExtra("typePush", "w").putExtra("idPush", "20").putExtra("message", "Le magazine est paru"));
		Notification notification = notificationShown();
		// Type and id are saved to text files before the notification is shown.
		assertEquals("w", Utils.getTextFile("typePush", app));
		assertEquals("20", Utils.getTextFile("idPush", app));
		assertEquals("Le magazine est paru", shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// isPush travels as the string "true", not as a boolean extra.
		assertEquals("true", open.getStringExtra("isPush"));

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		// The fragment appears before its data arrives; a non-empty title shows the data has been
		// bound.
		assertTrue("detail not filled", until(10000, () -> shown(main) instanceof DetailPushFragment
				&& text(shown(main), R.id.titre1TextView).length() > 0));
		Fragment detail = shown(main);
		assertEquals("Magazine Fidelio", BaseActivity.mHeaderTitle.getText().toString());
		assertEquals("Numéro de juin", text(detail, R.id.titre1TextView));
		assertEquals("Le magazine des membres Fidelio est paru.", text(detail, R.id.desc1TextView));
		assertEquals("AU SOMMAIRE", text(detail, R.id.titre2TextView));
		assertEquals("Les nouveautés du catalogue et les offres du mois.", text(detail, R.id.desc2TextView));
		assertEquals("Voir le catalogue", text(detail, R.id.action1TextView));
		assertEquals("Partager", text(detail, R.id.action2TextView));
		assertEquals("Lire le magazine", text(detail, R.id.titrePDFTextView));
		View pdf = detail.getView().findViewById(R.id.pdf_LL);
		assertEquals(View.VISIBLE, pdf.getVisibility());

		pdf.performClick();
		assertTrue("PDF not opened", until(3000, () -> shown(main) instanceof PDFFragment));
		// The PDF screen receives its address as the "url" argument.
		assertEquals("https://www.service.example/pdf/magazine_juin.pdf", shown(main).getArguments().getString("url"));
	}

	@Test
	public void productPushOpensTheProductSheet() throws Exception {
		final MainActivity main = openPush("c", "103");
		assertTrue("product not shown", until(10000, () -> shown(main) instanceof FicheProduitPushFragment
				&& text(shown(main), R.id.fiche_produit_model).length() > 0));
		Fragment sheet = shown(main);
		assertEquals("Apple", text(sheet, R.id.fiche_produit_marque));
		assertEquals("iPhone 15", text(sheet, R.id.fiche_produit_model));
		assertEquals("9500 points", text(sheet, R.id.fiche_produit_points));
		assertEquals("Prix : 10490 DH", text(sheet, R.id.fiche_produit_prix));
	}

	@Test
	public void catalogueAndUnknownPushTypes() throws Exception {
		// A catalogue push carries an empty id.
		final MainActivity catalogue = openPush("lc", "");
		assertTrue("catalogue not shown", until(5000, () -> shown(catalogue) instanceof CatalogFragment));

		MainActivity other = openPush("x", "1");
		Device.run(1500);
		// An unknown type leaves the dashboard, and an empty back stack shows no screen was pushed
		// on top.
		assertTrue(shown(other) instanceof DashboardFragment);
		assertEquals(0, other.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void productPushInPushActivityAndBack() throws Exception {
		// Saved as the receiver would save them, so PushActivity has a push to show without any
		// extras.
		Utils.saveTextFile("typePush", "c", app);
		Utils.saveTextFile("idPush", "105", app);
		final PushActivity push = Robolectric.buildActivity(PushActivity.class).setup().get();
		assertTrue("product not shown", until(10000, () -> shown(push) instanceof FicheProduitPushFragment
				&& text(shown(push), R.id.fiche_produit_model).length() > 0));
		assertEquals("Nova 11", text(shown(push), R.id.fiche_produit_model));

		push.onBackPressed();
		// Back finishes PushActivity and starts MainActivity in its place.
		assertTrue(push.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private PushPopupActivity openAdvanced(String name, String idEnvoi) throws Exception {
		// The advanced push carries the popup's name, the send id reported on click, and the app
		// id.
		deliver(new Intent(RECEIVE).putExtra("advanced", name).putExtra("idEnvoi", idEnvoi).putExtra("appId", "3"));
		final Intent[] started = new Intent[1];
		// The popup's start is polled, and taken off the queue in the same step.
		assertTrue("popup not started", until(5000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(PushPopupActivity.class.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(PushPopupActivity.class, started[0]).setup().get();
	}

	@Test
	public void advancedPushPopupOpensItsLinkAndReportsTheClick() throws Exception {
		// Registering first gives a regId for the click report to carry.
		GCMRegistrar.register(app, Constant.GCM_PUSH_SENDER_ID);
		runStartedService();
		until(5000, () -> GCMRegistrar.getRegistrationId(app).length() > 0);
		String regId = GCMRegistrar.getRegistrationId(app);
		// nanoTime makes the send id unique from one run to the next, so older lines in the record
		// file cannot satisfy the count of 1.
		final String idEnvoi = "E" + System.nanoTime();
		PushPopupActivity popup = openAdvanced("1", idEnvoi);
		assertEquals("Points doublés ce week-end", ((TextView) popup.findViewById(R.id.txtPushTitle)).getText().toString());
		assertEquals("Chaque recharge vous rapporte le double de points jusqu'à dimanche.",
				((TextView) popup.findViewById(R.id.txtPushContent)).getText().toString());
		Button positive = (Button) popup.findViewById(R.id.btnPositivePushButton);
		assertEquals("Voir l'offre", positive.getText().toString());
		assertEquals("Fermer", ((Button) popup.findViewById(R.id.btnNegativePushButton)).getText().toString());
		// The popup's window background must be transparent.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) popup.getWindow().getDecorView().getBackground()).getColor());

		// Standard output is captured to check the address the app prints; the finally block
		// restores it even when an assert fails.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			positive.performClick();
			Intent view = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://www.operator.example", view.getDataString());
			assertTrue(popup.isFinishing());
			// Waits for exactly one record of this click on the server.
			assertTrue("click not reported", until(5000, () -> count("push_actions", idEnvoi) == 1));
		} finally {
			System.setOut(stdout);
		}
		// The device id and position go to the push server over HTTPS.
		assertTrue(printed.toString(), printed.toString().contains("https://push.example/scripte_php/registerPushAction.php?"));
		// The last record is taken as this click's report.
		String report = records("push_actions").get(records("push_actions").size() - 1);
		assertTrue(report, report.contains("\"id_device\": \"" + regId + "\"") && report.contains("\"id_App\": \"3\""));
	}

	@Test
	public void advancedPushMapSmsCloseAndMissing() throws Exception {
		// Position 1 puts the positive button first; its action is a map position.
		PushPopupActivity map = openAdvanced("2", "G1");
		LinearLayout buttons = (LinearLayout) map.findViewById(R.id.advancedPushButtons);
		// The positive button must come first in this popup.
		assertEquals(R.id.btnPositivePushButton, buttons.getChildAt(0).getId());
		assertEquals(R.id.btnNegativePushButton, buttons.getChildAt(1).getId());
		map.findViewById(R.id.btnPositivePushButton).performClick();
		Intent geo = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals("geo:34.0000,-6.8500", geo.getDataString());

		// Position 2 keeps the layout's order; the action is an SMS; the negative button ("Close") closes.
		PushPopupActivity sms = openAdvanced("3", "S1");
		assertEquals(R.id.btnNegativePushButton, ((LinearLayout) sms.findViewById(R.id.advancedPushButtons)).getChildAt(0).getId());
		sms.findViewById(R.id.btnNegativePushButton).performClick();
		assertTrue(sms.isFinishing());
		// Closing starts nothing.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		// Opened again with the same send id, this time to try the positive button.
		sms = openAdvanced("3", "S1");
		sms.findViewById(R.id.btnPositivePushButton).performClick();
		Intent message = shadowOf(app).getNextStartedActivity();
		assertEquals("sms:1111", message.getDataString());

		// A push whose XML the server does not have opens nothing.
		deliver(new Intent(RECEIVE).putExtra("advanced", "99").putExtra("idEnvoi", "N1").putExtra("appId", "3"));
		// 1.5 s of real time for the failed lookup to settle before checking that nothing started.
		Device.run(1500);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
