/*
 * Robolectric tests for the useful-numbers screen, the about screen, sharing the app, banner
 * rotation and the offline fallbacks, built on AccountTest's helpers. Each opener waits until
 * server-provided content is on screen, then drains the queue of started activities, so the next
 * nextStarted call returns only what the test's own tap started. Banner checks advance the main
 * looper's clock with idleFor, so ten seconds pass at once, and they count page selections through
 * a listener. The network is switched off by clearing the active network info, which the last test
 * uses to compare downloaded data with the app's defaults.
 */
package com.obbera.fidelio;

import static com.obbera.fidelio.AccountTest.finishLoaders;
import static com.obbera.fidelio.AccountTest.menu;
import static com.obbera.fidelio.AccountTest.openLogin;
import static com.obbera.fidelio.AccountTest.shown;
import static com.obbera.fidelio.AccountTest.start;
import static com.obbera.fidelio.AccountTest.text;
import static com.obbera.fidelio.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbera.common.BaseActivity;
import com.obbera.common.Utils;

/** Numéros utiles, À propos and sharing the app, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NumerosAproposTest {

	/**
	 * The link that follows this prefix in the shared text changes with where the data came from:
	 * see the offline test.
	 */
	static final String INVITE = "Decouvrez l'application MT Fidelio: ";

	/**
	 * Each call fetches the shadow of the current application, so no state is kept between tests.
	 */
	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	static Intent nextStarted() {
		return app().getNextStartedActivity();
	}

	static void openNumbers(MainActivity a) {
		menu(a, R.id.menu_item_five);
		// The plafonné label is the sign that the server rows have been bound, not just that the
		// layout is shown.
		waitFor("server rows", 5000, () -> shown(a) instanceof NumeroUtilsConsoFragment
				&& text(a, R.id.txt_forfait_plafonn).equals("Suivi forfait plafonné"));
		// The empty loop pops every queued start until none is left.
		while (nextStarted() != null) {
		}
	}

	static void openApropos(MainActivity a) {
		menu(a, R.id.menu_item_six);
		waitFor("categories", 5000, () -> shown(a) instanceof AproposFragment
				&& ((ViewGroup) a.findViewById(R.id.apropos_container)).getChildCount() == 3);
		while (nextStarted() != null) {
		}
	}

	static String row(ViewGroup list, int i, int id) {
		// Reads the text view with the given id inside the i-th child of the list.
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	static String shareText(MainActivity a) {
		openApropos(a);
		a.findViewById(R.id.layout_share).performClick();
		Intent chooser = nextStarted();
		// The app wraps its SEND intent in a chooser; the real intent travels in EXTRA_INTENT and
		// the shared body in its EXTRA_TEXT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		return share.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The banners of the zones, as the start screen stores them. */
	static void banners() throws Exception {
		// get() blocks until the splash screen's banner task is done, so what it stores exists
		// before initBanners reads it.
		new SplashActivity.PubAs(RuntimeEnvironment.getApplication()).execute().get();
		Utils.mListePUB1 = null;
		Utils.initBanners(RuntimeEnvironment.getApplication());
	}

	/** How many times the banner pager turns in the given time. */
	static int turns(ViewPager pager, int seconds) {
		// A one-element array, because the anonymous listener can only change a captured variable
		// through it.
		int[] turns = { 0 };
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				turns[0]++;
			}
		});
		// idleFor advances the paused main looper by the given time and runs everything that falls
		// due; with one turn every 10 s, 10 s gives 1 and 20 s gives 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		return turns[0];
	}

	/** The shown screen's banners, once all its answers have landed: they turn once every 10 seconds. */
	static ViewPager turningBanners(MainActivity a) {
		// One second of real time first lets pending answers land before any turns are counted.
		Device.run(1000);
		ViewPager pager = (ViewPager) a.findViewById(R.id.Actu_ViewPager);
		assertEquals(1, turns(pager, 10));
		return pager;
	}

	/** The banners of a screen that was left turn at most once more, then stay. */
	static void assertStops(ViewPager pager) {
		// The first 10 s absorbs a turn already scheduled; over the next 20 s a running pager
		// would turn twice, so 0 shows rotation has stopped.
		turns(pager, 10);
		assertEquals(0, turns(pager, 20));
	}

	static String codeMessage(MainActivity a) {
		openLogin(a);
		a.findViewById(R.id.bt_code).performClick();
		// The message shown in the code dialog comes from the loaded data, which is why it differs
		// online and offline.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_appel)).getText().toString();
	}

	@Test
	public void numbersShowTheServerRowsAndDialTheTappedOne() {
		// Granted before start, so a tap dials at once without a permission request.
		app().grantPermissions(Manifest.permission.CALL_PHONE);
		MainActivity a = start();
		openNumbers(a);
		assertEquals("Suivi forfait non plafonné", text(a, R.id.txt_forfait_non_plafonn));
		assertEquals("Suivi abonnement classique", text(a, R.id.txt_abonn_classique));
		assertEquals("Suivi forfait Arriyadi", text(a, R.id.txt_forfait_arriyadi));
		assertEquals("Suivi offre Optimis", text(a, R.id.txt_optimis));
		assertEquals("557", text(a, R.id.num_abonn_classique));

		a.findViewById(R.id.layout_abonnement_classique).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://557", call.getDataString());

		a.findViewById(R.id.btn_conso_votre_ecoute).performClick();
		waitFor("votre écoute", 3000, () -> a.getSupportFragmentManager()
				.findFragmentById(R.id.contenu_contact_conso) instanceof NumeroUtilsEcouteFragment);
		assertEquals("Service client mobile", text(a, R.id.txt_mobile));
		assertEquals("Service client fixe", text(a, R.id.txt_fixe));
		assertEquals("Renseignements téléphoniques", text(a, R.id.txt_renseignement));
		a.findViewById(R.id.layout_fixe).performClick();
		assertEquals("tel://778", nextStarted().getDataString());

		a.findViewById(R.id.btn_ecoute_suivi_conso).performClick();
		// layout_mobile belongs to the écoute layout, so its absence means the conso view is back.
		waitFor("suivi conso", 3000, () -> a.findViewById(R.id.layout_mobile) == null);
		assertTrue(shown(a) instanceof NumeroUtilsConsoFragment);
		assertNotNull(a.findViewById(R.id.layout_forfait_plafonn));
	}

	@Test
	public void bannersTurnOnceEveryTenSecondsAndStopOnceTheirScreenIsLeft() throws Exception {
		banners();
		MainActivity a = start();
		openNumbers(a);
		// These banners belong to the numbers screen; after its sub-screen and Back they must have
		// stopped.
		ViewPager pager = turningBanners(a);
		a.findViewById(R.id.btn_conso_votre_ecoute).performClick();
		waitFor("votre écoute", 3000, () -> a.findViewById(R.id.layout_mobile) != null);
		a.onBackPressed();
		waitFor("dashboard", 3000, () -> shown(a) instanceof DashboardFragment);
		assertStops(pager);

		openApropos(a);
		// A new pager from the about screen, checked the same way after a detail is opened and
		// closed.
		pager = turningBanners(a);
		((ViewGroup) a.findViewById(R.id.apropos_container)).getChildAt(0).performClick();
		waitFor("detail", 3000, () -> a.findViewById(R.id.text_titre_categorie) != null);
		BaseActivity.rt.performClick();
		// Once the detail title is gone the list is back, and the about screen's pager must have
		// stopped.
		waitFor("list again", 3000, () -> a.findViewById(R.id.text_titre_categorie) == null);
		assertStops(pager);
	}

	@Test
	public void callPermissionIsAskedAndARefusalDialsNothing() {
		MainActivity a = start();
		openNumbers(a);

		a.findViewById(R.id.layout_optimis).performClick();
		// The tap asks for CALL_PHONE first; that request start is consumed here.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
		assertEquals(Manifest.permission.CALL_PHONE, Drive.answer(a, false));
		// After a refusal nothing at all is started.
		assertNull(nextStarted());

		a.findViewById(R.id.layout_forfait_arriyadi).performClick();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
		assertEquals(Manifest.permission.CALL_PHONE, Drive.answer(a, true));
		// Granting starts the call for the row tapped before the request, so the tapped number is
		// kept while the request is pending.
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://558", call.getDataString());
	}

	@Test
	public void aproposListsTheCategoriesAndADetailShowsItsTexts() {
		MainActivity a = start();
		openApropos(a);
		ViewGroup list = (ViewGroup) a.findViewById(R.id.apropos_container);
		assertEquals("Le programme Fidelio", row(list, 0, R.id.txt_list_apropos));
		assertEquals("Nous contacter", row(list, 2, R.id.txt_list_apropos));

		list.getChildAt(1).performClick();
		waitFor("detail", 3000, () -> a.getSupportFragmentManager()
				.findFragmentById(R.id.contenu_apropos) instanceof DetailApropos);
		assertEquals("Gagner et utiliser ses points", text(a, R.id.text_titre_categorie));
		ViewGroup texts = (ViewGroup) a.findViewById(R.id.detail_apropos_texte);
		assertEquals(2, texts.getChildCount());
		assertEquals("Gagner des points", row(texts, 0, R.id.titre_data));
		assertEquals("Chaque dirham consommé ou rechargé vous rapporte des points Fidelio.",
				row(texts, 0, R.id.texte_data));
		assertEquals("Utiliser ses points", row(texts, 1, R.id.titre_data));
		// The static mCgu list holds the loaded sections; the first entry's first data item must
		// carry this title.
		assertEquals("Objet", AproposFragment.mCgu.get(0).getData().get(0).getTitre());

		BaseActivity.rt.performClick();
		waitFor("list again", 3000, () -> a.findViewById(R.id.text_titre_categorie) == null
				&& shown(a) instanceof AproposFragment
				&& ((ViewGroup) a.findViewById(R.id.apropos_container)).getChildCount() == 3);
	}

	@Test
	public void shareSendsTheAppLinkFromThePartageData() throws Exception {
		MainActivity a = start();
		// Loaders are finished first so the partage data is in place before the share is built.
		finishLoaders();
		assertEquals(INVITE + "https://www.backend.example/fidelio/app", shareText(a));
	}

	@Test
	public void offlineTheLoadersUseTheLastDownloadElseTheBundledCopy() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so the test can switch back online later.
		NetworkInfo online = cm.getActiveNetworkInfo();

		// No active network means offline for the app.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity a = start();
		finishLoaders();
		// Nothing has been downloaded yet in this test, so both texts are the app's defaults.
		assertEquals(INVITE + "https://play.google.com/store/apps/details?id=com.obbera.fidelio", shareText(a));
		assertEquals("Recevez votre code Fidelio par SMS en envoyant « code » au 1111.", codeMessage(a));

		shadowOf(cm).setActiveNetworkInfo(online);
		// One online start downloads and stores the data; once offline again, the stored copy wins
		// over the defaults.
		start();
		finishLoaders();
		shadowOf(cm).setActiveNetworkInfo(null);
		a = start();
		finishLoaders();
		assertEquals(INVITE + "https://www.backend.example/fidelio/app", shareText(a));
		assertEquals("Pour recevoir votre code Fidelio, envoyez « code » par SMS au 1111 (SMS gratuit).", codeMessage(a));
	}
}
