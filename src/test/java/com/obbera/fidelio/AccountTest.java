/*
 * Drives the Mon compte flow through MainActivity: the login form and its checks, the terms
 * dialog, the code request by SMS, the account screen once a number is stored, and log out. start
 * installs Device and builds the activity, and waitFor repeats Device.run until a condition holds
 * or a wall-clock deadline passes. Account state lives in the Utils text files Moncompte, Point
 * and DateFin, which login writes and storeAccount fills in advance. Downloads run as loaders on
 * AsyncTask's serial queue, so finishLoaders must come before checking what they stored.
 * ServerError replaces every HTTP answer with an error page.
 */
package com.obbera.fidelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbera.common.BaseActivity;
import com.obbera.common.Utils;

/** Mon compte: log in, the terms, the code by SMS, the account screen and log out, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static MainActivity start() {
		Device.install();
		// setup takes the activity through create, start and resume before Device runs for 200.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.run(200);
		return a;
	}

	/**
	 * The side menu must be opened before one of its items can be clicked.
	 */
	static void menu(Activity a, int item) {
		a.findViewById(R.id.menuBtn).performClick();
		a.findViewById(item).performClick();
	}

	static Fragment shown(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls done and runs Device for 100 between tries; it fails with the label what once ms of
	 * wall-clock time have passed, however many rounds that took.
	 */
	static void waitFor(String what, long ms, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Device.run(100);
		}
	}

	/** Lets the background loaders started so far (AsyncTask's serial queue) finish. */
	static void finishLoaders() throws InterruptedException {
		// The serial executor runs tasks in order, so this task runs only after every loader
		// queued before it; the latch shows that point was reached within 15 seconds.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(15, TimeUnit.SECONDS));
	}

	/**
	 * When no account is stored, menu_item_two leads to MesPointsFragment, the login form.
	 */
	static void openLogin(MainActivity a) {
		menu(a, R.id.menu_item_two);
		waitFor("login screen", 3000, () -> shown(a) instanceof MesPointsFragment);
	}

	/**
	 * Sets the four login inputs directly; the login form must be the screen shown.
	 */
	static void fill(Activity a, String tel, String code, String email, boolean terms) {
		((EditText) a.findViewById(R.id.edText_numTel)).setText(tel);
		((EditText) a.findViewById(R.id.edText_codeFidelio)).setText(code);
		((EditText) a.findViewById(R.id.edText_Tele)).setText(email);
		((RadioButton) a.findViewById(R.id.radioButton1)).setChecked(terms);
	}

	/**
	 * Writes the same three account files that a login writes, so a test can start as logged in.
	 */
	static void storeAccount(String tel, String points, String end) {
		Utils.saveTextFile("Moncompte", tel, RuntimeEnvironment.getApplication());
		Utils.saveTextFile("Point", points, RuntimeEnvironment.getApplication());
		Utils.saveTextFile("DateFin", end, RuntimeEnvironment.getApplication());
	}

	@Test
	public void goodLoginStoresTheAccountAndLogoutEmptiesTheForm() {
		MainActivity a = start();
		openLogin(a);
		fill(a, "0612345678", "4821", "amina.alaoui@mail.example", true);
		a.findViewById(R.id.bt_identification).performClick();
		// Waits until the dashboard is in place and holds its textTel view.
		waitFor("dashboard", 8000, () -> shown(a) instanceof DashboardFragment && a.findViewById(R.id.textTel) != null);

		// A number typed from 06 is stored in the 212 form: the leading 0 is replaced, so
		// 0612345678 becomes 212612345678.
		assertEquals("212612345678", Utils.getTextFile("Moncompte", a));
		assertEquals("3250", Utils.getTextFile("Point", a));
		assertEquals("31/12/2027", Utils.getTextFile("DateFin", a));
		// The typed code is stored as well, as AuthCodeFidelio.
		assertEquals("4821", Utils.getTextFile("AuthCodeFidelio", a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.headMesPoint).getVisibility());
		assertEquals("212612345678", text(a, R.id.textTel));
		assertEquals("3250", text(a, R.id.SoldeFidelio));
		assertEquals("31/12/2027", text(a, R.id.textEngagement));

		// Log out: the login form shows again, emptied.
		menu(a, R.id.menu_item_sev);
		waitFor("login screen", 3000, () -> shown(a) instanceof MesPointsFragment && a.findViewById(R.id.edText_numTel) != null);
		for (int id : new int[] { R.id.edText_numTel, R.id.edText_codeFidelio, R.id.edText_Tele })
			assertEquals("", text(a, id));
		assertFalse(((RadioButton) a.findViewById(R.id.radioButton1)).isChecked());

		// Logged in again with a number written from 212: it is sent as written.
		fill(a, "212650102030", "5174", "karim.idrissi@mail.example", true);
		a.findViewById(R.id.bt_identification).performClick();
		// Waits for Moncompte to be written; the next line checks that it holds the new number and
		// not the previous account.
		waitFor("second login", 8000, () -> Utils.getTextFile("Moncompte", a) != null);
		assertEquals("212650102030", Utils.getTextFile("Moncompte", a));
	}

	@Test
	public void termsDialogAcceptsAndRefusesThenShowsTheDownloadedTerms() throws Exception {
		MainActivity a = start();
		openLogin(a);
		RadioButton terms = (RadioButton) a.findViewById(R.id.radioButton1);

		// Clicking the terms button opens the dialog. btn_appeler accepts the terms and checks the
		// button; btn_annuler refuses them and leaves it unchecked.
		terms.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ViewGroup rows = (ViewGroup) d.findViewById(R.id.detail_apropos_texte);
		// The terms shown at first begin with Objet; the downloaded ones checked later have four
		// articles and end with Résiliation.
		assertEquals("Objet", ((TextView) rows.getChildAt(0).findViewById(R.id.titre_data)).getText().toString());
		d.findViewById(R.id.btn_appeler).performClick();
		assertTrue(terms.isChecked());
		assertFalse(d.isShowing());

		terms.performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_annuler).performClick();
		assertFalse(terms.isChecked());
		assertFalse(d.isShowing());

		// The terms downloaded while the screen was open are the ones shown at the next start.
		finishLoaders();
		MainActivity next = start();
		openLogin(next);
		next.findViewById(R.id.radioButton1).performClick();
		rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.detail_apropos_texte);
		assertEquals(4, rows.getChildCount());
		assertEquals("Résiliation", ((TextView) rows.getChildAt(3).findViewById(R.id.titre_data)).getText().toString());
	}

	@Test
	public void obtenirCodeSendsCodeTo1111OnceSmsIsAllowed() throws Exception {
		Drive.smsService();
		MainActivity a = start();
		// The code message is downloaded at start; waiting for the loaders means the dialog shows
		// the downloaded text checked below.
		finishLoaders();
		openLogin(a);

		a.findViewById(R.id.bt_code).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Pour recevoir votre code Fidelio, envoyez « code » par SMS au 1111 (SMS gratuit).",
				((TextView) d.findViewById(R.id.txt_appel)).getText().toString());
		d.findViewById(R.id.btn_appeler).performClick();
		assertFalse(d.isShowing());
		// Accepting the dialog sends nothing until SEND_SMS is granted; Drive.answer is expected
		// to report that this was the permission asked for.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertEquals(Manifest.permission.SEND_SMS, Drive.answer(a, true));

		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("1111", sms.getDestinationAddress());
		// The message can be split into parts; joined, they must spell code.
		assertEquals("code", String.join("", sms.getParts()));
		// Firing the first sent intent with RESULT_OK reports the SMS as sent, and the app then
		// shows the demande_envoyee toast.
		sms.getSentIntents().get(0).send(Activity.RESULT_OK);
		Device.run(200);
		assertEquals(a.getString(R.string.demande_envoyee), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void monCompteWhileLoggedInShowsTheAccountScreen() {
		// With a stored account, menu_item_two opens the account screen instead of the login form.
		storeAccount("212661234567", "820", "30/06/2027");
		MainActivity a = start();
		menu(a, R.id.menu_item_two);
		waitFor("account screen", 3000, () -> shown(a) instanceof FragmentSuiviConso);

		assertEquals("Mon Compte", BaseActivity.mHeaderTitle.getText().toString());
		assertEquals("212661234567", text(a, R.id.txt_suivi_telephone));
		assertEquals("820", text(a, R.id.txt_suivi_points));
		assertEquals("30/06/2027", text(a, R.id.txt_suivi_date_fin));
	}

	@Test
	public void loginChecksEachStopWithTheirToast() {
		MainActivity a = start();
		openLogin(a);
		// Each row is phone, code, email, y or n for the terms, and the toast expected. Fields are
		// checked in this order and the first failure gives the toast: an empty number is unknown,
		// while 612345 and 061 are both incorrect. The trailing spaces in some toasts must match
		// exactly.
		String[][] cases = {
				{ "", "4821", "amina.alaoui@mail.example", "y", "Numero tel inconnu" },
				{ "612345", "4821", "amina.alaoui@mail.example", "y", "Numero tel incorrect" },
				{ "061", "4821", "amina.alaoui@mail.example", "y", "Numero tel incorrect" },
				{ "0612345678", "", "amina.alaoui@mail.example", "y", "Merci de tapper votre code fidelio" },
				{ "0612345678", "4821", "", "y", "Merci de saisir votre email correctement " },
				{ "0612345678", "4821", "amina.alaoui@", "y", "Adresse email incorrecte " },
				{ "0612345678", "4821", "amina.alaoui@mail.example", "n", "Veuillez accepter le CGU " } };
		for (String[] c : cases) {
			// Reset so each case reads its own toast and not one left over from the case before.
			ShadowToast.reset();
			fill(a, c[0], c[1], c[2], c[3].equals("y"));
			a.findViewById(R.id.bt_identification).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		Device.run(500);
		assertTrue(shown(a) instanceof MesPointsFragment);
		// None of the refused cases may have stored an account.
		assertNull(Utils.getTextFile("Moncompte", a));
	}

	@Test
	public void termsKeptWithAnErrorStatusOpenAnEmptyDialog() throws Exception {
		MainActivity a = start();
		finishLoaders();
		// Kept terms whose header status is KO.
		Utils.saveTextFile("CGU", "{\"header\":{\"status\":\"KO\",\"message\":\"Service indisponible\"}}", a);
		CountDownLatch answer = new CountDownLatch(1); // the terms' download has not answered yet
		// This task holds the serial executor, so no loader queued after it, the terms download
		// included, can run and replace the kept file until the finally block counts down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			openLogin(a);
			a.findViewById(R.id.radioButton1).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			// Terms with a KO status open a dialog that holds no articles.
			assertEquals(0, ((ViewGroup) d.findViewById(R.id.detail_apropos_texte)).getChildCount());
		} finally {
			// Released even when an assertion fails, so loaders in later tests are not stuck
			// behind the blocked task.
			answer.countDown();
		}
	}

	/** The back end answering every request of the app's Apache HTTP client with a server error page. */
	@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
	public static class ServerError {
		@Implementation
		protected HttpResponse execute(HttpUriRequest request) throws IOException {
			// A 500 status with an HTML body, so the answer is neither a success status nor JSON.
			BasicHttpResponse error = new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, "Internal Server Error");
			error.setEntity(new StringEntity("<html><body>Erreur interne</body></html>"));
			return error;
		}
	}

	/**
	 * instrumentedPackages makes Robolectric instrument org.apache.http.impl.client, which lets
	 * ServerError shadow AbstractHttpClient even though that class is outside the Android SDK.
	 */
	@Test
	@Config(instrumentedPackages = "org.apache.http.impl.client", shadows = ServerError.class)
	public void aServerErrorPageReplacesNeitherTheCodeMessageNorTheTerms() throws Exception {
		MainActivity a = start();
		finishLoaders();
		// After the error page, the code message is still the built-in text.
		assertEquals("Recevez votre code Fidelio par SMS en envoyant « code » au 1111.", NumerosAproposTest.codeMessage(a));

		finishLoaders();
		MainActivity next = start();
		openLogin(next);
		next.findViewById(R.id.radioButton1).performClick();
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.detail_apropos_texte);
		// The terms still open on their first article, Objet.
		assertEquals("Objet", ((TextView) rows.getChildAt(0).findViewById(R.id.titre_data)).getText().toString());
	}

	@Test
	public void bannersTurnOnlyWhileTheLoginScreenShows() throws Exception {
		// Runs the splash screen's banner loader to completion before start, waiting on get.
		new SplashActivity.PubAs(RuntimeEnvironment.getApplication()).execute().get(); // the start stores the banners
		Utils.mListePUB1 = null;
		MainActivity a = start();
		openLogin(a);
		ViewPager left = (ViewPager) a.findViewById(R.id.Actu_ViewPager);
		menu(a, R.id.menu_item_five);
		waitFor("numbers", 3000, () -> shown(a) instanceof NumeroUtilsConsoFragment);
		// While the numbers screen shows, the pager of the login screen left behind must not move
		// during 4 seconds of main-looper time.
		int item = left.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(item, left.getCurrentItem());

		openLogin(a);
		ViewPager pager = (ViewPager) a.findViewById(R.id.Actu_ViewPager);
		// Back on the login screen, a new pager starts at item 0 and has turned to item 1 after 4
		// seconds.
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void refusedLoginShowsTheServerMessage() {
		MainActivity a = start();
		openLogin(a);
		// The server refuses this code: its message comes back as the toast, nothing is stored,
		// and the login form stays.
		fill(a, "0612345678", "1234", "amina.alaoui@mail.example", true);
		ShadowToast.reset();
		a.findViewById(R.id.bt_identification).performClick();
		waitFor("refusal", 8000, () -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Code Fidelio ou e-mail incorrect", ShadowToast.getTextOfLatestToast());
		assertNull(Utils.getTextFile("Moncompte", a));
		assertTrue(shown(a) instanceof MesPointsFragment);
	}
}
