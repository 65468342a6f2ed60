/*
 * Tests the dashboard list of MainActivity under Robolectric. setUp installs Device and stores a
 * null entry under the widget request's cache key, so a test starts from the bundled widgets
 * unless it seeds the cache itself. start builds the activity step by step and hooks a fragment
 * lifecycle callback that records the titles of the first list frame, before any server answer can
 * replace them. Several helpers are public static because DetailFragmentTest uses them to start
 * with the server's widgets and to tap rows. Rows are read through the adapter wrapped by
 * HeaderViewListAdapter, since the pull-to-refresh list adds a header row.
 */
package com.obbera.fidelio;

import static org.junit.Assert.*;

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
import org.robolectric.annotation.GraphicsMode;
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

	/**
	 * The fifteen titles of the server's widgets in list order, upper-cased as the rows show them.
	 */
	public static final List<String> SERVER = Arrays.asList("CATALOGUE FIDELIO", "NOS AGENCES", "MON COMPTE",
			"RECHARGE PAR CODE", "SERVICE CLIENT", "MON SOLDE", "APPLICATION FIDELIO", "NOS OFFRES", "CLASSEMENT",
			"PAIEMENT DE FACTURE", "RECHARGE FIDELIO", "MES AVANTAGES", "PASS INTERNET", "IPHONE 15", "GUIDE FIDELIO");
	/**
	 * Titles of the widgets shipped with the app. They appear on the first frame when there is no
	 * cache entry, and they stay when the server fails.
	 */
	static final List<String> BUNDLED = Arrays.asList("CATALOGUE FIDELIO", "NOS AGENCES", "MON COMPTE", "PASS INTERNET");

	private Application app;
	private String url;
	/**
	 * Null until the dashboard's view is first created. The callback fills it only once, so later
	 * views do not overwrite it.
	 */
	private List<String> firstFrame;

	@Before
	public void setUp() {
		Device.install();
		app = RuntimeEnvironment.getApplication();
		// The exact request URL with its query, used as the key when seeding or clearing the
		// cached answer.
		url = app.getString(R.string.url_widg) + "?format=heure&version=1.5&version_app=2.4";
		CacheManager.sharedCacheManager(app).putCacheEntry(url, null, app);
	}

	/** Starts MainActivity, keeping the titles the dashboard shows as soon as its view exists. */
	private MainActivity start() {
		// Only create runs here, so the callback is registered before start and resume add the
		// dashboard's view. The false flag keeps it off child fragment managers.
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

	/** The widget rows as the dashboard's adapter makes them. */
	public static ListAdapter rows(ListView lv) {
		// Returns null before the list has an adapter, so titles gives an empty list instead of
		// throwing.
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Each row is built with getView and no convert view, so the titles follow the adapter
		// data whether or not the row is on screen.
		for (int i = 0; rows(lv) != null && i < rows(lv).getCount(); i++)
			out.add(text(rows(lv).getView(i, null, lv), R.id.titleTextView));
		return out;
	}

	/** Starts MainActivity and waits for the server's widgets. */
	public static MainActivity startWithServerWidgets() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls up to 100 steps until the titles equal SERVER exactly, then asserts once more.
		for (int i = 0; i < 100 && !titles(list(a)).equals(SERVER); i++)
			Device.run(100);
		assertEquals(SERVER, titles(list(a)));
		return a;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float y) {
		// Down and event times are both the current uptime. Only y varies, with x fixed at 100.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured as on a device
	public void dashboardShowsWidgetsAccountAndRefreshes() throws Exception {
		Utils.saveTextFile("Moncompte", "212677889900", app);
		Utils.saveTextFile("Point", "1200", app);
		Utils.saveTextFile("DateFin", "31/12/2027", app);
		MainActivity a = start();
		assertEquals(BUNDLED, firstFrame); // widget.json, without its 2015 offer
		assertEquals("Accueil", text(a.getWindow().getDecorView(), R.id.headerTitle));
		View account = a.findViewById(R.id.headMesPoint);
		assertEquals(View.VISIBLE, account.getVisibility());
		assertEquals("212677889900", text(account, R.id.textTel));
		assertEquals(1, ((TextView) account.findViewById(R.id.textTel)).getLineCount());
		assertEquals("1200", text(account, R.id.SoldeFidelio));
		assertEquals("31/12/2027", text(account, R.id.textEngagement));

		// The server's widgets, without the one that ended in 2015.
		for (int i = 0; i < 100 && !titles(list(a)).equals(SERVER); i++)
			Device.run(100);
		Device.run(1000); // the start's other answers
		ListView lv = list(a);
		// The header row may be visible, so child index header count minus first visible position
		// is the first widget row. With one header and first position 0, that is child 1.
		View row = lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()); // below the pull header
		assertEquals("CATALOGUE FIDELIO", text(row, R.id.titleTextView));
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
		// Row 1 of the wrapped adapter is the second widget, which shows its first action and
		// hides the second.
		View agences = rows(lv).getView(1, null, lv);
		assertEquals(View.GONE, agences.findViewById(R.id.action2).getVisibility());
		assertEquals(View.VISIBLE, agences.findViewById(R.id.action1).getVisibility());

		// Pull to refresh: the list is fetched again and replaced.
		ListAdapter before = lv.getAdapter();
		pull(a);
		// A different adapter instance shows that the list was rebuilt, not updated in place.
		assertNotSame(before, lv.getAdapter());
		assertEquals(SERVER, titles(lv));
	}

	/** Pulls the list down and lets it go, then waits for the refresh to end. */
	private static void pull(MainActivity a) {
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.widgetListView);
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		// Moving in 20-pixel steps from 20 to 600 pulls far enough to start a refresh, which the
		// isRefreshing check confirms right after release.
		for (int y = 20; y <= 600; y += 20)
			touch(pull, MotionEvent.ACTION_MOVE, y);
		touch(pull, MotionEvent.ACTION_UP, 600);
		assertTrue(pull.isRefreshing());
		for (int i = 0; i < 100 && pull.isRefreshing(); i++)
			Device.run(100);
		assertFalse(pull.isRefreshing());
	}

	/**
	 * Builds a widget valid from `from` to `to` hours relative to now, with dates in yyyy-MM-dd
	 * HH:mm and the other fields empty. For example, -1 and 1 give a window spanning the present.
	 */
	private static JSONObject widget(String titre, int from, int to) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		JSONObject w = new JSONObject().put("titre", titre).put("action_1_type", "none").put("action_2_type", "none")
				.put("date_debut", f.format(new Date(System.currentTimeMillis() + from * 3600000L)))
				.put("date_expiration", f.format(new Date(System.currentTimeMillis() + to * 3600000L)));
		for (String k : new String[] { "sous_titre_widget", "text", "icone", "image", "action_1_text", "action_2_text" })
			w.put(k, "");
		return w;
	}

	/** A cached answer shows first, keeping only widgets dated now; the server's answer then replaces it. */
	@Test
	public void cachedWidgetsFilteredByDateThenReplacedByServer() throws Exception {
		// Of the four cached widgets only the first is current: one has ended, one has not
		// started, and one has its start date in another format.
		JSONArray cached = new JSONArray().put(widget("Maintenant", -1, 1)).put(widget("Finie", -3, -1))
				.put(widget("Future", 1, 3)).put(widget("Mauvaise date", -1, 1).put("date_debut", "01/01/2015 00:00"));
		CacheManager.sharedCacheManager(app).putCacheEntry(url,
				"{\"header\":{\"status\":\"ok\"},\"response\":" + cached + "}", app);
		MainActivity a = start();
		assertEquals(Arrays.asList("MAINTENANT"), firstFrame);
		// No account values were saved, so the account header stays gone.
		assertEquals(View.GONE, a.findViewById(R.id.headMesPoint).getVisibility());
		for (int i = 0; i < 100 && !titles(list(a)).equals(SERVER); i++)
			Device.run(100);
		assertEquals(SERVER, titles(list(a)));
	}

	/** With no server answer, the bundled widgets stay and the failure is told; a failed pull ends, and pulls again. */
	@Test
	public void failedServerAnswerKeepsBundledWidgets() {
		String store = System.getProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStore"); // the stand-in server is no longer trusted
		try {
			MainActivity a = start();
			// Waits for any toast, then checks that it is the error.
			for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++)
				Device.run(100);
			assertEquals("Erreur!", ShadowToast.getTextOfLatestToast());
			Device.run(500);
			assertEquals(BUNDLED, titles(list(a)));
			// Two pulls check that a failed refresh ends, so the list can be pulled again.
			pull(a);
			pull(a);
		} finally {
			System.setProperty("javax.net.ssl.trustStore", store);
		}
	}
}
