/*
 * Exercises Utils.actionWidget, which reads a widget's JSON and opens the matching pop-up, on a
 * started MainActivity. SMS actions either send through SmsManager or open the SMS composer to
 * 540. USSD and telephone actions place an ACTION_CALL with the code filled in. The recharge menu
 * leads to a web page, amount lists or a call, and the advantage action posts a request and shows
 * the server's answer. The tests type into the pop-ups' fields, press their footer and check the
 * sent SMS or the last started intent with the Drive helpers. Missing permissions must lead to a
 * request and no pop-up.
 */
package com.obbera.common;

import static com.obbera.fidelio.Drive.answer;
import static com.obbera.fidelio.Drive.lastStarted;
import static com.obbera.fidelio.Drive.pickContact;
import static com.obbera.fidelio.Drive.shown;
import static com.obbera.fidelio.Drive.smsService;
import static com.obbera.fidelio.Drive.start;
import static com.obbera.fidelio.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbera.fidelio.Device;
import com.obbera.fidelio.FragmentPub;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.R;

/** The recharge, call and advantage pop-ups that widget actions open. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/**
	 * Created once per test instance, so it is the application for that test's run.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Device.install();
		smsService();
		// Cleared so an SMS left over from another test cannot satisfy assertSms or break the
		// assertNull in the recharge test.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	@Test
	public void smsPopUpsSendTheCodeForMeOrAFriend() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
		MainActivity a = start();
		// Own line, sent in the background once confirmed.
		Utils.actionWidget(a, widget("sms", "RECH CODE_RECHARGE", true, "type", "INFO"));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Saisissez le code", text(popup, R.id.text1_pop_up));
		type(popup, R.id.editText1, "12345678901234");
		popup.findViewById(R.id.footerView).performClick();
		// Confirming the "Envoyer SMS" alert is the step that sends the SMS.
		alert("Envoyer SMS").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// "RECH CODE_RECHARGE" with code 12345678901234 becomes "RECH 12345678901234", sent to the
		// number 540 given by widget().
		assertSms("540", "RECH 12345678901234");

		// Me or a friend, through the SMS app.
		JSONObject rechargeMoi = widget("sms", "NUMERO_TELEPHONE CODE_RECHARGE", false, "type", "RECHARGEMOI");
		Utils.actionWidget(a, rechargeMoi);
		ShadowDialog.getLatestDialog().findViewById(R.id.rechargeMoi).performClick();
		popup = ShadowDialog.getLatestDialog();
		type(popup, R.id.editText1, "7788");
		popup.findViewById(R.id.footerView).performClick();
		assertComposer("7788");
		Utils.actionWidget(a, rechargeMoi);
		ShadowDialog.getLatestDialog().findViewById(R.id.rechargeAmi).performClick();
		popup = ShadowDialog.getLatestDialog();
		assertEquals("LE COMPTE D'UN AMI", text(popup, R.id.headTextView));
		type(popup, R.id.numeroEditText1, "0612345678");
		type(popup, R.id.codeRechargeEditText1, "4455");
		popup.findViewById(R.id.footerView).performClick();
		// For a friend the template becomes "0612345678 4455": the number, then the code.
		assertComposer("0612345678 4455");

		// Without the SMS permission it is asked for and no pop-up opens.
		shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
		// Resets the record of shown dialogs, so the assertNull only sees what the next action
		// opens.
		ShadowDialog.reset();
		Utils.actionWidget(a, rechargeMoi);
		assertNull(ShadowDialog.getLatestDialog());
		// The pending request must be for SEND_SMS; the false argument answers it as denied.
		assertEquals(Manifest.permission.SEND_SMS, answer(a, false));
	}

	@Test
	public void callPopUpsDialTheWholeCode() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		MainActivity a = start();
		// A friend's number and a code: the '#' ending the USSD code is dialled too.
		Utils.actionWidget(a, widget("ussd", "*555*NUMERO_TELEPHONE*CODE_RECHARGE#", false));
		Dialog popup = ShadowDialog.getLatestDialog();
		type(popup, R.id.numeroEditText1, "0612345678");
		type(popup, R.id.codeRechargeEditText1, "50");
		popup.findViewById(R.id.footerView).performClick();
		// "*555*NUMERO_TELEPHONE*CODE_RECHARGE#" becomes "*555*0612345678*50#".
		assertCall("*555*0612345678*50#");

		// A number picked from the contacts.
		Utils.actionWidget(a, widget("telephone", "*3*NUMERO_TELEPHONE#", false));
		popup = ShadowDialog.getLatestDialog();
		assertEquals("Recharge", text(popup, R.id.headTextView));
		// repView opens the contact picker; pickContact returns the chosen number to the activity.
		popup.findViewById(R.id.repView).performClick();
		pickContact(a, "+212 661-23-45-67");
		// "+212 661-23-45-67" is stored as "0661234567": the +212 prefix becomes 0 and spaces and
		// dashes are dropped.
		assertEquals("0661234567", text(popup, R.id.editText1));
		popup.findViewById(R.id.footerView).performClick();
		assertCall("*3*0661234567#");

		shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
		ShadowDialog.reset();
		Utils.actionWidget(a, widget("ussd", "*3*NUMERO_TELEPHONE#", false));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(Manifest.permission.CALL_PHONE, answer(a, false));
	}

	@Test
	public void rechargeMenuOffersThePageTheAmountsAndTheKinds() throws Exception {
		// All three permissions are granted, so none of the branches below stops at a permission
		// request.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
				Manifest.permission.READ_CONTACTS);
		MainActivity a = start();
		JSONObject menu = widget("RECHARGEFIDELIO", "", false);
		Utils.actionWidget(a, menu);
		assertEquals("Recharge", text(ShadowDialog.getLatestDialog(), R.id.headTextView));
		// action1 opens the online recharge page in FragmentPub instead of a pop-up.
		ShadowDialog.getLatestDialog().findViewById(R.id.action1).performClick();
		waitFor(a, FragmentPub.class, R.id.contentLayout);
		WebView page = (WebView) shown(a, R.id.contentLayout).getView().findViewById(R.id.webViewPub);
		assertEquals("https://payment.example/recharge/pel_recharge.jsp", shadowOf(page).getLastLoadedUrl());
		assertEquals("Recharge en ligne", BaseActivity.mHeaderTitle.getText().toString());

		// A plain recharge: the number must have 10 digits and start with 0.
		Utils.actionWidget(a, menu);
		ShadowDialog.getLatestDialog().findViewById(R.id.action2).performClick();
		Dialog popup = choose("Rechargez", "20 DH");
		// The video banner is created while the amount pop-up is open; the steps below check that
		// the pop-up still works afterwards.
		Utils.VideoBanner("http://video.example/clients/pratique/mt.mp4", a); // the catalogue's video banner, made while the pop-up is open
		// "061234" has 6 digits, not 10, so it is refused with a toast and nothing is sent.
		type(popup, R.id.numeroEditText1, "061234");
		popup.findViewById(R.id.footerView).performClick();
		assertEquals("Numéro non valide!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		type(popup, R.id.numeroEditText1, "0612345678");
		popup.findViewById(R.id.footerView).performClick();
		// Number and amount form "0612345678#20", sent directly to 540, and the pop-up closes.
		assertSms("540", "0612345678#20");
		assertFalse(popup.isShowing());

		// A kind adds its code; the number comes from the contacts.
		Utils.actionWidget(a, menu);
		ShadowDialog.getLatestDialog().findViewById(R.id.action3).performClick();
		// No title check: choose passes null when the kind list's title does not matter.
		choose(null, "Pass SMS");
		popup = choose("Rechargez", "50 DH");
		popup.findViewById(R.id.repView).performClick();
		// "+212612345678" becomes "0612345678".
		pickContact(a, "+212612345678");
		popup.findViewById(R.id.footerView).performClick();
		// Pass SMS appends "*1" to the body: "0612345678#50*1".
		assertSms("540", "0612345678#50*1");

		// Pass International is bought by a call to 550.
		Utils.actionWidget(a, menu);
		ShadowDialog.getLatestDialog().findViewById(R.id.action3).performClick();
		choose(null, "Pass International");
		// Pass International opens no amount list; it starts a call to 550.
		assertEquals("tel://550", lastStarted(app).getDataString());
	}

	@Test
	public void advantageIsPostedAndTheServersMessageShown() throws Exception {
		MainActivity a = start();
		// The saved account number is what makes the user known to the advantage request.
		Utils.saveTextFile("Moncompte", "212612345678", a);
		Utils.actionWidget(a, widget("AVANTAGES", "", false));
		ShadowDialog.getLatestDialog().findViewById(R.id.action1).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.text_avantage_confirmation_passe_internet), text(confirm, R.id.txt_appel));
		confirm.findViewById(R.id.btn_confirmer).performClick();
		// The answer comes from the network: this waits up to 50 times 100 ms for the result
		// dialog with a txt view.
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().findViewById(R.id.txt) == null; i++)
			Device.run(100);
		assertEquals("Votre demande de Pass Internet a bien été enregistrée.",
				text(ShadowDialog.getLatestDialog(), R.id.txt));
	}

	/** A widget whose action 1 is of the given type and value, with its pop-up texts. */
	private static JSONObject widget(String type, String value, boolean direct, String... more) throws Exception {
		JSONObject json = new JSONObject().put("action_1_type", type).put("titre", "Recharge")
				.put("popup_text_haut", "Saisissez le code").put("popup_text_bas", "Au dos de la carte")
				.put("action_1_direct", direct).put("type", "INFO");
		// For SMS the template goes in sms_text and 540 becomes the destination; other types put
		// the template itself in action_1_value_android.
		if (type.equals("sms"))
			json.put("sms_text", value).put("action_1_value_android", "540");
		else
			json.put("action_1_value_android", value);
		for (int i = 0; i < more.length; i += 2)
			json.put(more[i], more[i + 1]);
		return json;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static AlertDialog alert(String title) {
		// Looks through every shown dialog because several may be open at once; the newest is not
		// always the wanted one.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
				return (AlertDialog) dialog;
		throw new AssertionError("no dialog " + title);
	}

	/** Picks the item of the latest list dialog and returns the dialog it opens. */
	private static Dialog choose(String title, String item) {
		// Checks the title only when one is given.
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		if (title != null)
			assertEquals(title, shadowOf(list).getTitle().toString());
		for (int i = 0; i < list.getListView().getAdapter().getCount(); i++)
			if (item.equals(list.getListView().getAdapter().getItem(i)))
				shadowOf(list).clickOnItem(i);
		return ShadowDialog.getLatestDialog();
	}

	private static void assertSms(String to, String body) {
		// Runs pending main-looper work first, since the SMS is sent after the confirmation has
		// been handled.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals(to, sms.getDestinationAddress());
		// Multipart SMS are split into parts; joining them gives back the whole body to compare.
		assertEquals(body, String.join("", sms.getParts()));
	}

	private void assertComposer(String body) {
		Intent sms = lastStarted(app);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The composer must be addressed to 540, with the text in the sms_body extra.
		assertEquals("smsto:540", sms.getDataString());
		assertEquals(body, sms.getStringExtra("sms_body"));
	}

	private void assertCall(String code) {
		Intent call = lastStarted(app);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertTrue(call.getDataString().startsWith("tel://"));
		assertEquals("//" + code, call.getData().getSchemeSpecificPart());
	}
}
