/*
 * Robolectric tests of the payment and recharge screen, opened from menu_item_four with Drive's
 * helpers. setUp installs the device, registers the SMS service proxy and clears the last sent
 * SMS, so a test starts with no message recorded. Pages open in FragmentPub's WebView inside
 * contentLayout. A recharge goes through an amount chooser, then a pop-up with a number field,
 * contact pick and send button; its outcome comes back when the test fires the SMS's sent
 * PendingIntent by hand.
 */
package com.obbera.fidelio;

import static com.obbera.fidelio.Drive.answer;
import static com.obbera.fidelio.Drive.openMenuItem;
import static com.obbera.fidelio.Drive.pickContact;
import static com.obbera.fidelio.Drive.shown;
import static com.obbera.fidelio.Drive.smsService;
import static com.obbera.fidelio.Drive.start;
import static com.obbera.fidelio.Drive.text;
import static com.obbera.fidelio.Drive.waitFor;
import static com.obbera.fidelio.NumerosAproposTest.assertStops;
import static com.obbera.fidelio.NumerosAproposTest.turns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.obbera.common.Utils;

/** Paiement et recharge: online pages, recharge by SMS, banners (menu "paiement"). */
@RunWith(RobolectricTestRunner.class)
public class PaiementTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Device.install();
		smsService();
		// The SmsManager shadow outlives a single test; clearing it keeps an earlier message from
		// satisfying the assertNull checks.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	@Test
	public void paymentAndRechargeButtonsOpenTheirPages() {
		MainActivity a = openPaiement();
		assertEquals("Paiement et Recharge", text(a, R.id.headerTitle));
		a.findViewById(R.id.bnt_Paiment).performClick();
		WebView page = page(a);
		// getLastLoadedUrl records the URL passed to loadUrl, so this proves which page the button
		// chose.
		assertEquals("https://payment.example/pel_mobile.jsp", shadowOf(page).getLastLoadedUrl());
		assertEquals("Paiement et Recharge", text(a, R.id.headerTitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.progressBarPub).getVisibility());
		// Only the chrome client's report of 100% progress hides the progress bar; nothing is
		// loaded for real.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, a.findViewById(R.id.progressBarPub).getVisibility());

		// Left by the system Back, the payment page no longer takes the place of the recharge page.
		a.onBackPressed();
		// After Back the recharge screen must be shown again before its second button is tried.
		waitFor(a, FragmentPaiment.class, R.id.contentLayout);
		a.findViewById(R.id.button1).performClick();
		assertEquals("https://payment.example/recharge/pel_recharge.jsp", shadowOf(page(a)).getLastLoadedUrl());
	}

	@Test
	public void rechargeBySmsSendsNumberAndAmountTo540() {
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
		MainActivity a = openPaiement();
		// Tapping editText2 opens the chooser here; the other test reaches it through editText1.
		Dialog popup = chooseAmount(a, R.id.editText2, "50 DH");
		popup.findViewById(R.id.button1).performClick();
		pickContact(a, "+212612345678");
		// The picked number arrives in international form and the field shows it locally:
		// +212612345678 becomes 0612345678.
		assertEquals("0612345678", ((EditText) popup.findViewById(R.id.editText1)).getText().toString());
		// A pick cancelled the next time keeps the number.
		popup.findViewById(R.id.button1).performClick();
		// A cancelled pick returns no data at all.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("0612345678", ((EditText) popup.findViewById(R.id.editText1)).getText().toString());
		popup.findViewById(R.id.btn_appeler).performClick();
		// Sending closes the pop-up.
		assertTrue(!popup.isShowing());

		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("540", sms.getDestinationAddress());
		// The body is the number, '#', then the amount without " DH": "50 DH" gives
		// "0612345678#50", sent as a single part.
		assertEquals(Arrays.asList("0612345678#50"), sms.getParts());
		sendResult(sms, Activity.RESULT_OK);
		// RESULT_OK gives the sent toast; any other code, such as RESULT_CANCELED, gives the
		// not-sent toast.
		assertEquals(a.getString(R.string.demande_envoyee), ShadowToast.getTextOfLatestToast());
		sendResult(sms, Activity.RESULT_CANCELED);
		assertEquals(a.getString(R.string.message_sms_non_envoye), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterARotationTheSentSmsShowsOneToast() {
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// recreate destroys the activity and builds a new one, so two instances have existed by
		// the time the SMS is sent.
		main.recreate();
		MainActivity.envoyerSMS(main.get(), "540", "0612345678#50");
		int shown = ShadowToast.shownToastCount();
		sendResult(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams(), Activity.RESULT_OK);
		// Exactly one more toast, not one per activity instance created.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void withoutSmsPermissionTheRechargeAsksAndSendsNothing() throws Exception {
		MainActivity a = openPaiement();
		Dialog popup = chooseAmount(a, R.id.editText1, "10 DH");
		((EditText) popup.findViewById(R.id.editText1)).setText("0661234567");
		popup.findViewById(R.id.btn_appeler).performClick();
		// The refusal answers the SEND_SMS request, and nothing has been sent.
		assertEquals(Manifest.permission.SEND_SMS, answer(a, false));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

		// A dashboard card asks again with the same code: granting it sends no refused recharge.
		Utils.actionWidget(a, new JSONObject().put("action_1_type", "sms"));
		assertEquals(Manifest.permission.SEND_SMS, answer(a, true));
		// Still nothing sent after the grant: the refused "0661234567#10" is not replayed.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
	}

	@Test
	public void bannersOfTheZoneRotateAndOpenTheirLink() throws Exception {
		// The start screen stores the banner data.
		new SplashActivity.PubAs(app).execute().get();
		// The splash task stores the banner data first, as at a real start.
		Utils.mListePUB1 = null;
		MainActivity a = openPaiement();
		ViewPager pager = (ViewPager) a.findViewById(R.id.Actu_ViewPager);
		// Two banners, starting on the first; 10 s of looper time turns to the second.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());

		// After the payment page, left by the system Back, a banner opens its own link.
		a.findViewById(R.id.bnt_Paiment).performClick();
		page(a);
		a.onBackPressed();
		waitFor(a, FragmentPaiment.class, R.id.contentLayout);
		pager = (ViewPager) a.findViewById(R.id.Actu_ViewPager);
		Device.run(300);
		// The expected link is picked by the pager's current item, index 0 or 1, before anything
		// is tapped.
		String link = Arrays.asList("http://push.example/img/bannieres/zone7_1_plein.png", "http://www.operator.example")
				.get(pager.getCurrentItem());
		// The visible page is the child whose left edge equals the pager's scroll position; only
		// that one is tapped.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				pager.getChildAt(i).performClick();
		assertEquals(link, shadowOf(page(a)).getLastLoadedUrl());

		// Back again, the banners turn once every 10 seconds, and no more once the screen is left.
		a.onBackPressed();
		waitFor(a, FragmentPaiment.class, R.id.contentLayout);
		pager = (ViewPager) a.findViewById(R.id.Actu_ViewPager);
		// Back on the screen, one turn per 10 s again with the new pager.
		assertEquals(1, turns(pager, 10));
		a.onBackPressed();
		waitFor(a, DashboardFragment.class, R.id.contentLayout);
		assertStops(pager);
	}

	private MainActivity openPaiement() {
		MainActivity a = start();
		// start already runs the looper, so the menu is ready to click.
		openMenuItem(a, R.id.menu_item_four);
		waitFor(a, FragmentPaiment.class, R.id.contentLayout);
		return a;
	}

	private static WebView page(MainActivity a) {
		// The page exists only once FragmentPub is in contentLayout, so the wait comes before the
		// lookup.
		waitFor(a, FragmentPub.class, R.id.contentLayout);
		return (WebView) shown(a, R.id.contentLayout).getView().findViewById(R.id.webViewPub);
	}

	/** Taps the button, picks the amount in the chooser and returns the recharge pop-up. */
	private static Dialog chooseAmount(MainActivity a, int button, String amount) {
		a.findViewById(button).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rechargez", shadowOf(chooser).getTitle().toString());
		// The index is the amount's place in the chooser's fixed list, "50 DH" giving 2; the next
		// assert checks the adapter agrees.
		int item = Arrays.asList("10 DH", "20 DH", "50 DH", "100 DH", "200 DH", "300 DH").indexOf(amount);
		assertEquals(amount, chooser.getListView().getAdapter().getItem(item));
		shadowOf(chooser).clickOnItem(item);
		// Picking an amount opens the recharge pop-up, which is then the latest dialog.
		return ShadowDialog.getLatestDialog();
	}

	private static void sendResult(ShadowSmsManager.TextMultipartParams sms, int result) {
		try {
			// The message was sent as one part, so the first sent intent is the only one;
			// PendingIntent.send delivers the given result code.
			sms.getSentIntents().get(0).send(result);
		} catch (Exception e) {
			// Failures are wrapped, so callers need not declare the checked exception.
			throw new AssertionError(e);
		}
		// The receiver runs on the main looper, so the looper runs before the toast is read.
		Device.run(100);
	}
}
