/*
 * Drives the share pop-up behind action 2 of the first dashboard widget through each channel, and
 * checks the intent or dialog that each channel produces. It also checks the operator report
 * written by Services.saveOperatorData. The share helper depends on the catalogue field, which the
 * first test sets from the dashboard built by DashboardFragmentTest before calling it. Each share
 * call reopens the pop-up, so channels can be tried one after another. The whatsAppRL row only
 * becomes usable once its package is installed through the shadow package manager, so the order of
 * the last steps matters.
 */
package com.obbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.facebook.widget.WebDialog;
import com.obbera.fidelio.DashboardFragmentTest;
import com.obbera.fidelio.Device;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.R;

/** Action 2 of a widget: the share pop-up of Services.popUpPartage; the carrier report. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Share text the widget carries: the SMS body and the mail subject must equal it, and the
	 * tweet and whatsAppRL texts are built from it followed by ".\n".
	 */
	static final String TEXT = "Catalogue Fidelio.\n\u00c9changez vos points";
	/**
	 * Mail body; the whatsAppRL text is TEXT, then ".\n", then this string.
	 */
	static final String OFFER = "D\u00e9couvrez le Catalogue Fidelio : https://play.google.com/store/apps/details?id=com.obbera.fidelio&referrer=catalogue";

	/**
	 * Row view of the first dashboard widget; the test must set it before calling share, or share
	 * throws NullPointerException.
	 */
	private View catalogue;

	/** Opens the share pop-up of the catalogue widget, taps a channel and returns the intent sent. */
	private Intent share(int channel) {
		catalogue.findViewById(R.id.action2).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(channel).performClick();
		// Every channel except facebookRL must close the pop-up; with facebookRL the latest dialog
		// is the web dialog opened over it, which stays showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing() && channel != R.id.facebookRL);
		// An intent wrapped in EXTRA_INTENT (as a chooser wraps it) is unwrapped, a direct one is
		// returned as is, and null means no activity was started.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return sent != null && sent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
	}

	@Test
	public void shareOpensEachChannelWithTheOfferTexts() {
		Device.install();
		Application app = RuntimeEnvironment.getApplication();
		MainActivity a = DashboardFragmentTest.startWithServerWidgets();
		ListView lv = DashboardFragmentTest.list(a);
		// Row 0 is the widget whose share texts are TEXT and OFFER.
		catalogue = DashboardFragmentTest.rows(lv).getView(0, null, lv);

		Intent sms = share(R.id.smsRL);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(TEXT, sms.getStringExtra("sms_body"));
		Intent mail = share(R.id.mailRL);
		assertEquals(TEXT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(OFFER, mail.getStringExtra(Intent.EXTRA_TEXT));
		Intent tweet = share(R.id.twitterRL);
		// The tweet text travels as the text query parameter of the intent's data URI: TEXT, then
		// a second line carrying the store link.
		assertEquals(TEXT + ".\nD\u00e9couvrez le sur : https://play.google.com/store/apps/details?id=com.obbera.fidelio&referrer=catalogue",
				tweet.getData().getQueryParameter("text"));
		// facebookRL starts no activity, so share returns null; the next assertions find the web
		// feed dialog instead.
		assertNull(share(R.id.facebookRL));
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog); // no Facebook app: the web feed dialog
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// WhatsApp is offered only once installed.
		catalogue.findViewById(R.id.action2).performClick();
		// While the package is absent, the reopened pop-up hides the whatsAppRL row.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.whatsAppRL).getVisibility());
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(app.getPackageManager()).installPackage(whatsapp);
		// share clicks action 2 again, so this opens a fresh pop-up that now shows the row.
		Intent wa = share(R.id.whatsAppRL);
		assertEquals("com.whatsapp", wa.getPackage());
		assertEquals(TEXT + ".\n" + OFFER, wa.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The operator's name reaches the server as it is written. */
	@Test
	public void carrierReportKeepsTheOperatorsName() throws Exception {
		// A fresh udid on each run proves that the last line of the log comes from this call and
		// not from an earlier run.
		String udid = "udid-" + System.nanoTime();
		assertTrue(Services.saveOperatorData(RuntimeEnvironment.getApplication(), udid, "Op\u00e9rateur", "60401"));
		// Each line of the file is one JSON request; only the last one, just written, is checked.
		List<String> sent = Files.readAllLines(Paths.get("stubs/server/run/operateurs.jsonl"));
		JSONObject params = new JSONObject(sent.get(sent.size() - 1)).getJSONObject("params");
		assertEquals(udid, params.getString("udid"));
		// The accented name must come through unchanged, with no escaping or transcoding.
		assertEquals("Op\u00e9rateur", params.getString("op_name"));
	}
}
