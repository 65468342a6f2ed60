package com.obbera.fidelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbera.common.CacheManager;
import com.obbera.common.Utils;

/** The dashboard: widgets of url_widg, bundled or cached first, dated now, account header, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

	public static final List<String> SERVER = Arrays.asList("CATALOGUE FIDELIO", "NOS AGENCES", "MON COMPTE", "RECHARGE PAR CODE",
			"SERVICE CLIENT", "MON SOLDE", "APPLICATION FIDELIO", "NOS OFFRES", "CLASSEMENT", "PAIEMENT DE FACTURE",
			"RECHARGE FIDELIO", "MES AVANTAGES", "PASS INTERNET", "IPHONE 15", "GUIDE FIDELIO");

	private Application app;
	private String url;
	private List<String> firstFrame;

	@Before
	public void setUp() {
		Device.install();
		app = RuntimeEnvironment.getApplication();
		url = app.getString(R.string.url_widg) + "?format=heure&version=1.5&version_app=2.4";
		CacheManager.sharedCacheManager(app).putCacheEntry(url, null, app);
	}

	/** Starts MainActivity, keeping the titles the dashboard shows as soon as its view exists. */
	private MainActivity start() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle b) {
				if (f instanceof DashboardFragment && firstFrame == null)
					firstFrame = titles(((PullToRefreshListView) v.findViewById(R.id.widgetListView)).getRefreshableView());
			}
		}, false);
		return c.start().resume().visible().get();
	}

	public static ListView list(MainActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.widgetListView)).getRefreshableView();
	}

	public static ListAdapter widgets(ListView lv) {
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	public static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter w = widgets(lv);
		for (int i = 0; w != null && i < w.getCount(); i++)
			out.add(((TextView) w.getView(i, null, lv).findViewById(R.id.titleTextView)).getText().toString());
		return out;
	}

	public static List<String> waitForTitles(MainActivity a, List<String> wanted) {
		for (int i = 0; i < 100 && !titles(list(a)).equals(wanted); i++)
			Device.run(100);
		return titles(list(a));
	}

	/** The row on screen that shows the given title. */
	public static View row(ListView lv, String title) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.titleTextView);
			if (t != null && title.equals(t.getText().toString()))
				return lv.getChildAt(i);
		}
		throw new AssertionError("no row on screen shows " + title);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	/** Bundled widgets first, then the server's, dated now; the account header; a pull fetches again. */
	@Test
	public void dashboardShowsWidgetsAccountAndRefreshes() throws Exception {
		Utils.saveTextFile("Moncompte", "0612345678", app);
		Utils.saveTextFile("Point", "1200", app);
		Utils.saveTextFile("DateFin", "31/12/2027", app);
		MainActivity a = start();
		// widget.json, without its 2015 offer.
		assertEquals(Arrays.asList("CATALOGUE FIDELIO", "NOS AGENCES", "MON COMPTE", "PASS INTERNET"), firstFrame);
		assertEquals("Accueil", ((TextView) a.findViewById(R.id.headerTitle)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.headMesPoint).getVisibility());
		assertEquals("0612345678", text(a.findViewById(R.id.headMesPoint), R.id.textTel));
		assertEquals("1200", text(a.findViewById(R.id.headMesPoint), R.id.SoldeFidelio));
		assertEquals("31/12/2027", text(a.findViewById(R.id.headMesPoint), R.id.textEngagement));

		// The server's widgets, without the one that ended in 2015.
		assertEquals(SERVER, waitForTitles(a, SERVER));
		ListView lv = list(a);
		View row = row(lv, "CATALOGUE FIDELIO");
		assertEquals("\u00c9changez vos points", text(row, R.id.sousTitleTextView));
		assertEquals("Smartphones \u00e0 prix r\u00e9duit avec vos points Fidelio.", text(row, R.id.descTextView));
		assertEquals("Voir le catalogue", text(row, R.id.action1TextView));
		assertEquals("Partager", text(row, R.id.action2TextView));
		ImageView icon = (ImageView) row.findViewById(R.id.iconImageView);
		ImageView image = (ImageView) row.findViewById(R.id.WDImageView);
		for (int i = 0; i < 50 && (icon.getDrawable() == null || image.getDrawable() == null); i++)
			Device.run(100);
		assertNotNull(icon.getDrawable());
		assertNotNull(image.getDrawable());
		View agences = widgets(lv).getView(1, null, lv);
		assertEquals(View.GONE, agences.findViewById(R.id.action2).getVisibility());
		assertEquals(View.VISIBLE, agences.findViewById(R.id.action1).getVisibility());

		// Pull to refresh: the list is fetched again and replaced.
		Device.run(1000);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.widgetListView);
		ListAdapter before = lv.getAdapter();
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		for (int y = 20; y <= 600; y += 20)
			touch(pull, MotionEvent.ACTION_MOVE, y);
		touch(pull, MotionEvent.ACTION_UP, 600);
		assertTrue(pull.isRefreshing());
		for (int i = 0; i < 100 && pull.isRefreshing(); i++)
			Device.run(100);
		assertTrue(!pull.isRefreshing());
		assertNotSame(before, lv.getAdapter());
		assertEquals(SERVER, titles(lv));
	}

	private static String at(int days, String time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L)) + " " + time;
	}

	private static JSONObject widget(String titre, String debut, String fin) throws Exception {
		JSONObject w = new JSONObject().put("titre", titre).put("date_debut", debut).put("date_expiration", fin);
		for (String k : new String[] { "sous_titre_widget", "text", "icone", "image", "action_1_text", "action_2_text" })
			w.put(k, "");
		return w.put("action_1_type", "none").put("action_2_type", "none");
	}

	/** A cached answer shows first, keeping only widgets dated now; the server's answer then replaces it. */
	@Test
	public void cachedWidgetsFilteredByDateThenReplacedByServer() throws Exception {
		JSONArray cached = new JSONArray().put(widget("Maintenant", at(-1, "00:00"), at(1, "23:59")))
				.put(widget("Finie hier", at(-3, "00:00"), at(-1, "23:59")))
				.put(widget("Demain", at(1, "00:00"), at(3, "23:59")))
				.put(widget("Mauvaise date", "01/01/2015 00:00", "31/12/2035 23:59"));
		CacheManager.sharedCacheManager(app).putCacheEntry(url,
				new JSONObject().put("header", new JSONObject().put("status", "ok")).put("response", cached).toString(), app);
		MainActivity a = start();
		assertEquals(Arrays.asList("MAINTENANT"), firstFrame);
		assertEquals(View.GONE, a.findViewById(R.id.headMesPoint).getVisibility());
		assertEquals(SERVER, waitForTitles(a, SERVER));
	}

	/** With no server answer, the bundled widgets stay and the failure is told. */
	@Test
	public void failedServerAnswerKeepsBundledWidgets() {
		String store = System.getProperty("javax.net.ssl.trustStore");
		// The stand-in server's certificate is no longer trusted: every HTTPS call fails.
		System.clearProperty("javax.net.ssl.trustStore");
		try {
			MainActivity a = start();
			for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++)
				Device.run(100);
			assertEquals("Erreur!", ShadowToast.getTextOfLatestToast());
			Device.run(500);
			assertEquals(Arrays.asList("CATALOGUE FIDELIO", "NOS AGENCES", "MON COMPTE", "PASS INTERNET"), titles(list(a)));
		} finally {
			System.setProperty("javax.net.ssl.trustStore", store);
		}
	}
}
