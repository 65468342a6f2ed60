/*
 * Exercises Utils.actionWidget, both through taps on action 1 of the dashboard rows and through
 * widgets that act builds in place. For each action type it checks the screen, pop-up or started
 * intent the action leads to. The helpers share state: a, lv and rows must be set by the test
 * before tap or act is used. lastDialog lets popUp report only a dialog opened since its previous
 * call, and popUp dismisses that dialog so the next check starts clear. The last test covers the
 * word-capitalising, XML-checking and stream-copying helpers of Utils.
 */
package com.obbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbera.fidelio.*;

/** Utils.actionWidget: what action 1 of a widget opens; the text and stream helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity a;
	/**
	 * Dialog that popUp last returned, compared by identity so that a dialog still reported as the
	 * latest is not read twice.
	 */
	private Dialog lastDialog;
	private ListView lv;
	private ListAdapter rows;

	/**
	 * Fragment in contentLayout; its class tells which screen an action opened.
	 */
	private Fragment screen() {
		return a.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
	}

	/** The text of a view in the pop-up opened since the last call (then shut), or null when none opened. */
	private String popUp(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// No dialog at all, or the same dialog as last time, means the action opened no pop-up.
		if (d == null || d == lastDialog)
			return null;
		lastDialog = d;
		// Dismissed before its text is read so it does not stay over the next action; its views
		// can still be read afterwards.
		d.dismiss();
		return DashboardFragmentTest.text(d.getWindow().getDecorView(), id);
	}

	private Intent started() {
		// Each call removes the intent it returns from the shadow's queue, so a later call gives
		// null once nothing more was started.
		return shadowOf(app).getNextStartedActivity();
	}

	private void grant() {
		// Grants the permissions that the location, SMS and call actions check, so those actions
		// act instead of only requesting permission.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS,
				Manifest.permission.CALL_PHONE);
	}

	/** Taps action 1 of the dashboard row at the given index. */
	private void tap(int row) {
		rows.getView(row, null, lv).findViewById(R.id.action1).performClick();
		// Lets Device.run(600) pass before the caller inspects the outcome.
		Device.run(600);
	}

	@Test
	public void dashboardActionOneOpensItsScreen() throws Exception {
		Device.install();
		grant();
		a = DashboardFragmentTest.startWithServerWidgets();
		lv = DashboardFragmentTest.list(a);
		rows = DashboardFragmentTest.rows(lv);
		// Rows 0 to 2 open these screens in this order; the indexes follow the order of the server
		// widgets.
		Class<?>[] screens = { CatalogFragment.class, AgencesFragment.class, MesPointsFragment.class };
		for (int i = 0; i < screens.length; i++) {
			tap(i);
			assertEquals(screens[i], screen().getClass());
		}
		tap(3); // sms: the recharge code pop-up
		assertEquals("Saisissez le code de recharge", popUp(R.id.text1_pop_up));
		tap(4); // telephone
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:777", call.getDataString());
		tap(5); // ussd
		assertEquals("tel://*580%23", started().getDataString());
		tap(6); // store
		assertEquals("market://details?id=com.obbera.fidelio", started().getDataString());
		tap(7); // url
		assertEquals(WebViewFragment.class, screen().getClass());
		// The url action hands its address to WebViewFragment as the url argument.
		assertEquals("http://www.operator.example", screen().getArguments().getString("url"));
		// Kept so the next tap, which does nothing, can be shown to leave the very same fragment
		// instance.
		Fragment web = screen();
		tap(8); // classement: nothing
		assertSame(web, screen());
		assertNull(started());
		// null means no new dialog has opened since the last popUp call.
		assertNull(popUp(R.id.headTextView));
		tap(9);
		assertEquals(FragmentPub.class, screen().getClass());
		tap(10);
		assertEquals("Recharge Fidelio", popUp(R.id.headTextView));
		tap(11); // AVANTAGES, logged out
		assertEquals(MesPointsFragment.class, screen().getClass());
		tap(12);
		assertEquals(DetailFragment.class, screen().getClass());
		// The detail screen receives the whole widget as a JSON string under widgette.
		assertEquals("Pass Internet", new JSONObject(screen().getArguments().getString("widgette")).getString("titre"));

		tap(13); // FIDELIO_TERMINAL: the product, as from a push
		Intent push = started();
		// The product action restarts MainActivity with isPush set and stores the push type and id
		// in text files; a MainActivity built from that intent then shows
		// FicheProduitPushFragment.
		assertEquals(MainActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("true", push.getStringExtra("isPush"));
		assertEquals("c", Utils.getTextFile("typePush", app));
		assertEquals("103", Utils.getTextFile("idPush", app));
		a = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		Device.run(300);
		assertEquals(FicheProduitPushFragment.class, screen().getClass());
	}

	/**
	 * Builds a minimal widget from the base JSON plus action_1_type, its value and sms_text. The
	 * more arguments are key/value pairs, and the string "true" becomes the boolean true so that
	 * flags such as action_1_direct are JSON booleans. The widget is passed to actionWidget, then
	 * Device runs for 600.
	 */
	private void act(String type, String value, String smsText, String... more) throws Exception {
		JSONObject w = new JSONObject("{\"titre\":\"Titre\",\"type\":\"INFO\",\"action_1_direct\":false,"
				+ "\"popup_text_haut\":\"haut\",\"popup_text_bas\":\"bas\",\"android_store_type\":\"\"}")
				.put("action_1_type", type).put("action_1_value_android", value).put("sms_text", smsText);
		for (int i = 0; i < more.length; i += 2)
			w.put(more[i], more[i + 1].equals("true") ? (Object) true : more[i + 1]);
		// With a null type the widget carries no action_1_type key at all.
		if (type == null)
			w.remove("action_1_type");
		Utils.actionWidget(a, w);
		Device.run(600);
	}

	/** The branches behind action 1: permissions, the pop-up each value picks, the store kinds, login, bad data. */
	@Test
	public void actionWidgetBranches() throws Exception {
		Device.install();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		act("sms", "540", "CODE_RECHARGE"); // without the permission, only the request is made
		assertNull(popUp(R.id.text1_pop_up));
		// Each action type asks for its permission with its own request code, so the SMS and
		// telephone requests are told apart here.
		assertEquals(239, shadowOf(a).getLastRequestedPermission().requestCode);
		act("telephone", "777", "");
		assertEquals(241, shadowOf(a).getLastRequestedPermission().requestCode);
		// The permission request shows up as a started activity with the platform's
		// request-permissions action; nothing after it was started, so no call intent went out.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
		assertNull(started());

		grant();
		// Once granted, sms_text picks the result: text with both placeholders opens the
		// friend-account pop-up, a RECHARGEMOI widget opens its own pop-up, and plain text goes
		// straight out as an smsto intent.
		act("sms", "540", "CODE_RECHARGE NUMERO_TELEPHONE");
		assertEquals("LE COMPTE D'UN AMI", popUp(R.id.headTextView));
		act("sms", "540", "CODE_RECHARGE", "type", "RECHARGEMOI");
		assertEquals("Recharger mon compte", popUp(R.id.rechargeMoi));
		act("sms", "1212", "INFO");
		Intent sms = started();
		assertEquals("smsto:1212", sms.getDataString());
		assertEquals("INFO", sms.getStringExtra("sms_body"));
		// With action_1_direct true, no intent is started; a confirmation naming the number shows
		// instead.
		act("sms", "1212", "INFO", "action_1_direct", "true");
		assertNull(started());
		assertEquals("Vous allez envoyer un SMS au: 1212", popUp(android.R.id.message));
		// A ussd value holding NUMERO_TELEPHONE opens a pop-up headed by the widget's titre.
		act("ussd", "*110*NUMERO_TELEPHONE#", "", "titre", "Transfert");
		assertEquals("Transfert", popUp(R.id.headTextView));
		act("telephone", "*3*CODE_RECHARGE*NUMERO_TELEPHONE#", "", "popup_text_haut", "appel ami");
		assertEquals("appel ami", popUp(R.id.text1_pop_up));

		// The developper store type builds a developer page link from the value; autre starts
		// nothing.
		act("store", "dev", "", "android_store_type", "developper");
		assertEquals("https://play.google.com/store/apps/developer?id=dev", started().getDataString());
		act("store", "app", "", "android_store_type", "autre");
		assertNull(started());

		// A stored Moncompte number counts as logged in: CONSO opens the consumption screen, and
		// AVANTAGES opens a pop-up titled from titre instead of the MesPointsFragment seen when
		// logged out.
		Utils.saveTextFile("Moncompte", "0612345678", app); // logged in
		act("CONSO", "", "");
		assertEquals(FragmentSuiviConso.class, screen().getClass());
		act("AVANTAGES", "", "", "titre", "Mes avantages");
		assertEquals("Mes avantages", popUp(R.id.headTextView));

		Fragment before = screen();
		act(null, "http://x", ""); // no action_1_type: nothing
		assertSame(before, screen());
		assertNull(started());
		assertNull(popUp(R.id.headTextView));
	}

	/** One-letter words, an XML text, a copy whose source fails halfway. */
	@Test
	public void textAndStreamHelpers() {
		// The first letter of every word is upper-cased, one-letter words included.
		assertEquals("Voyage A Paris", Utils.UpperCaseWords("voyage a paris"));
		assertTrue(Utils.ValidateSyntaxXML("<pays><nom>Maroc</nom></pays>"));
		// Gives 1500 zero bytes, then fails the way a dropped connection would.
		InputStream cut = new InputStream() {
			private int left = 1500;

			@Override
			public int read() throws IOException {
				if (left-- <= 0)
					throw new IOException("connection lost");
				return 0;
			}
		};
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		try {
			Utils.CopyStream(cut, copy);
			// Reached only if CopyStream returns normally. fail throws an AssertionError, which is
			// an Error rather than an Exception, so the catch below does not swallow it.
			fail("the copy ended as if complete");
		} catch (Exception e) {
			assertEquals("connection lost", e.getMessage());
		}
		// Every byte read before the failure was written to the output.
		assertEquals(1500, copy.size());
	}
}
