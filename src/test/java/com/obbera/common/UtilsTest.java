package com.obbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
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
import android.widget.TextView;

import com.obbera.fidelio.AgencesFragment;
import com.obbera.fidelio.CatalogFragment;
import com.obbera.fidelio.DashboardFragmentTest;
import com.obbera.fidelio.DetailFragment;
import com.obbera.fidelio.Device;
import com.obbera.fidelio.FicheProduitPushFragment;
import com.obbera.fidelio.FragmentPub;
import com.obbera.fidelio.FragmentSuiviConso;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.MesPointsFragment;
import com.obbera.fidelio.R;
import com.obbera.fidelio.WebViewFragment;

/** Utils.actionWidget: what action 1 of a widget opens. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private Application app;
	private MainActivity a;
	private Dialog lastDialog;

	@Before
	public void setUp() {
		Device.install();
		app = RuntimeEnvironment.getApplication();
	}

	private Fragment screen() {
		return a.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
	}

	/** The text of a view in the pop-up opened since the last call, or null when none opened. */
	private String popUp(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || d == lastDialog)
			return null;
		lastDialog = d;
		d.dismiss();
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	private void grant() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS,
				Manifest.permission.CALL_PHONE);
	}

	@Test
	public void dashboardActionOneOpensItsScreen() throws Exception {
		grant();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		DashboardFragmentTest.waitForTitles(a, DashboardFragmentTest.SERVER);
		ListView lv = DashboardFragmentTest.list(a);
		ListAdapter rows = DashboardFragmentTest.widgets(lv);
		Class<?>[] screens = { CatalogFragment.class, AgencesFragment.class, MesPointsFragment.class };
		for (int i = 0; i < screens.length; i++) {
			rows.getView(i, null, lv).findViewById(R.id.action1).performClick();
			Device.run(600);
			assertEquals(screens[i], screen().getClass());
		}
		rows.getView(3, null, lv).findViewById(R.id.action1).performClick(); // sms: the recharge code pop-up
		assertEquals("Saisissez le code de recharge", popUp(R.id.text1_pop_up));
		rows.getView(4, null, lv).findViewById(R.id.action1).performClick(); // telephone
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:777", call.getDataString());
		rows.getView(5, null, lv).findViewById(R.id.action1).performClick(); // ussd
		assertEquals("tel://*580%23", started().getDataString());
		rows.getView(6, null, lv).findViewById(R.id.action1).performClick(); // store
		assertEquals("market://details?id=com.obbera.fidelio", started().getDataString());
		rows.getView(7, null, lv).findViewById(R.id.action1).performClick(); // url
		Device.run(300);
		assertEquals(WebViewFragment.class, screen().getClass());
		assertEquals("http://www.operator.example", screen().getArguments().getString("url"));
		Fragment web = screen();
		rows.getView(8, null, lv).findViewById(R.id.action1).performClick(); // classement: nothing
		Device.run(300);
		assertSame(web, screen());
		assertNull(started());
		assertNull(popUp(R.id.headTextView));
		rows.getView(9, null, lv).findViewById(R.id.action1).performClick(); // PAIEMENT
		Device.run(300);
		assertEquals(FragmentPub.class, screen().getClass());
		rows.getView(10, null, lv).findViewById(R.id.action1).performClick(); // RECHARGEFIDELIO
		assertEquals("Recharge Fidelio", popUp(R.id.headTextView));
		rows.getView(11, null, lv).findViewById(R.id.action1).performClick(); // AVANTAGES, logged out
		Device.run(300);
		assertEquals(MesPointsFragment.class, screen().getClass());
		rows.getView(12, null, lv).findViewById(R.id.action1).performClick(); // DETAILS
		Device.run(300);
		assertEquals(DetailFragment.class, screen().getClass());
		assertEquals("Pass Internet", new JSONObject(screen().getArguments().getString("widgette")).getString("titre"));

		rows.getView(13, null, lv).findViewById(R.id.action1).performClick(); // FIDELIO_TERMINAL: as from a push
		Intent push = started();
		assertEquals(MainActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("true", push.getStringExtra("isPush"));
		assertEquals("c", Utils.getTextFile("typePush", app));
		assertEquals("103", Utils.getTextFile("idPush", app));
		a = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		Device.run(300);
		assertEquals(FicheProduitPushFragment.class, screen().getClass());
	}

	private static JSONObject widget(String type, String value, String smsText) throws Exception {
		JSONObject w = new JSONObject("{\"titre\":\"Titre\",\"type\":\"INFO\",\"action_1_direct\":false,"
				+ "\"popup_text_haut\":\"haut\",\"popup_text_bas\":\"bas\",\"android_store_type\":\"\"}");
		return w.put("action_1_type", type).put("action_1_value_android", value).put("sms_text", smsText);
	}

	private void act(JSONObject w) {
		Utils.actionWidget(a, w);
		Device.run(600);
	}

	/** The branches behind action 1: permissions, the pop-up each value picks, the store kinds, login, bad data. */
	@Test
	public void actionWidgetBranches() throws Exception {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without the permission, only the request is made.
		act(widget("sms", "540", "CODE_RECHARGE"));
		assertNull(popUp(R.id.text1_pop_up));
		assertEquals(239, shadowOf(a).getLastRequestedPermission().requestCode);
		act(widget("telephone", "777", ""));
		assertEquals(241, shadowOf(a).getLastRequestedPermission().requestCode);
		// Only the permission request was started, no SMS app and no call.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
		assertNull(started());

		grant();
		act(widget("sms", "540", "CODE_RECHARGE NUMERO_TELEPHONE").put("titre", "ami"));
		assertEquals("LE COMPTE D'UN AMI", popUp(R.id.headTextView));
		act(widget("sms", "540", "CODE_RECHARGE").put("type", "RECHARGEMOI"));
		assertEquals("Recharger mon compte", popUp(R.id.rechargeMoi));
		act(widget("sms", "1212", "INFO"));
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:1212", sms.getDataString());
		assertEquals("INFO", sms.getStringExtra("sms_body"));
		act(widget("sms", "1212", "INFO").put("action_1_direct", true));
		assertNull(started());
		assertEquals("Vous allez envoyer un SMS au: 1212", popUp(android.R.id.message));
		act(widget("ussd", "*110*NUMERO_TELEPHONE#", "").put("titre", "Transfert"));
		assertEquals("Transfert", popUp(R.id.headTextView));
		act(widget("telephone", "*3*CODE_RECHARGE*NUMERO_TELEPHONE#", "").put("popup_text_haut", "appel ami"));
		assertEquals("appel ami", popUp(R.id.text1_pop_up));

		act(widget("store", "dev", "").put("android_store_type", "developper"));
		assertEquals("https://play.google.com/store/apps/developer?id=dev", started().getDataString());
		act(widget("store", "app", "").put("android_store_type", "autre"));
		assertNull(started());

		// Logged in: CONSO follows the consumption, AVANTAGES opens its pop-up.
		Utils.saveTextFile("Moncompte", "0612345678", app);
		act(widget("CONSO", "", ""));
		assertEquals(FragmentSuiviConso.class, screen().getClass());
		act(widget("AVANTAGES", "", "").put("titre", "Mes avantages"));
		assertEquals("Mes avantages", popUp(R.id.headTextView));

		// A widget without action_1_type does nothing.
		Fragment before = screen();
		JSONObject bad = widget("url", "http://x", "");
		bad.remove("action_1_type");
		act(bad);
		assertSame(before, screen());
		assertNull(started());
		assertNull(popUp(R.id.headTextView));
	}
}
