/*
 * Drives the agencies screen behind menu_item_three: agencies near the user, cities and their
 * agencies, an agency's detail and call, and the route on the map. setUp enables both location
 * providers. openAgences stores a last known position, grants fine location and starts a fresh
 * MainActivity, and that position decides which agencies from the server are listed. rows reads a
 * list by joining the texts of each row, and waitRows polls until the expected count shows. The
 * map is checked by drawing it into a bitmap canvas and reading what its shadow recorded.
 */
package com.obbera.fidelio;

import static com.obbera.fidelio.Drive.answer;
import static com.obbera.fidelio.Drive.lastStarted;
import static com.obbera.fidelio.Drive.openMenuItem;
import static com.obbera.fidelio.Drive.shown;
import static com.obbera.fidelio.Drive.start;
import static com.obbera.fidelio.Drive.text;
import static com.obbera.fidelio.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.common.BaseFragment;

/** Agences: near me, by city, detail and call, itinerary (menu "agences"). */
@RunWith(RobolectricTestRunner.class)
public class AgencesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Location manager whose shadow supplies positions and provider states.
	 */
	private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void setUp() {
		Device.install();
		// Static, so it is reset before each test to keep one test's value from reaching the next.
		MainActivity.invitationDenied = false;
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void nearMeListsAgenciesWithin5kmByDistanceAndMarksThemOnTheMap() {
		// Near Maarif: Sidi Maarouf (5.6 km) and the Rabat agencies are out of reach.
		MainActivity a = openAgences(at(LocationManager.NETWORK_PROVIDER, 33.583, -7.625));
		// Rows read name|distance, nearest first: under 1 km in metres, otherwise in whole
		// kilometres, and only agencies within 5 km are kept.
		assertEquals(Arrays.asList("Agence Maarif|742 m", "Agence Casa Centre|3 km", "Espace Ain Diab|4 km"),
				waitRows(a, R.id.listv_agences_autour, 3));
		// The map marks the same agencies in the same order as the list.
		assertEquals(Arrays.asList("Agence Maarif", "Agence Casa Centre", "Espace Ain Diab"), mapTitles(a));
		assertEquals("Agences", ((TextView) a.findViewById(R.id.headerTitle)).getText().toString());
	}

	@Test
	public void aNewPositionFiltersTheServerListAgain() {
		// A first screen at a Casablanca position; the second, at a Rabat position, must filter
		// again rather than show the first result.
		openAgences(at(LocationManager.NETWORK_PROVIDER, 33.583, -7.625));
		// Same process, new screen, position in Rabat.
		MainActivity a = openAgences(at(LocationManager.NETWORK_PROVIDER, 34.005, -6.845));
		assertEquals(Arrays.asList("Agence Agdal|721 m", "Agence Rabat Hassan|3 km"),
				waitRows(a, R.id.listv_agences_autour, 2));
	}

	@Test
	public void aCityShowsItsAgenciesInTheListAndOnTheMap() {
		MainActivity a = openAgences(at(LocationManager.NETWORK_PROVIDER, 33.583, -7.625));
		waitRows(a, R.id.listv_agences_autour, 3);
		a.findViewById(R.id.b_choisir_ville).performClick();
		assertEquals(Arrays.asList("Casablanca", "Rabat"), waitRows(a, R.id.listv_villes, 2));
		tap(a, R.id.listv_villes, 0);
		// Casablanca holds four agencies.
		assertEquals(4, waitRows(a, R.id.listv_agences_ville, 4).size());
		// Back returns to the city list for the next choice.
		a.onBackPressed();
		waitRows(a, R.id.listv_villes, 2);
		tap(a, R.id.listv_villes, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The map is the chosen city's from the tap on, before its list has loaded.
		List<String> rabat = Arrays.asList("Agence Rabat Hassan", "Agence Agdal", "Espace Hay Riad");
		assertEquals(rabat, mapTitles(a));
		assertEquals(rabat, waitRows(a, R.id.listv_agences_ville, 3));
		assertEquals(rabat, mapTitles(a));
		// The city button then shows the chosen city's name.
		assertEquals("Rabat", ((TextView) a.findViewById(R.id.b_choisir_ville)).getText().toString());
	}

	@Test
	public void anAnswerThatCannotBeReadShowsTheError() {
		// Rabat's agency lacks its fields.
		String answer = "{\"header\":{\"status\":\"OK\"},\"response\":[{\"ville\":\"Casablanca\",\"agences\":[{\"nom\":"
				+ "\"Agence Maarif\",\"activite\":\"\",\"telephone\":\"\",\"adresse\":\"\",\"ville\":\"Casablanca\","
				+ "\"latitude\":\"33.5866\",\"longitude\":\"-7.6322\"}]},{\"ville\":\"Rabat\",\"agences\":[{\"nom\":\"Agence Agdal\"}]}]}";
		// Still looking for the position, the screen gets an answer of which no agency can be read: the wait ends.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity a = start();
		openMenuItem(a, R.id.menu_item_three);
		waitFor(a, AgencesFragment.class, R.id.contentLayout);
		// With no position known yet, the loading layout shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading_layout).getVisibility());
		// An answer whose only agency cannot be read still ends the wait: the error shows and the
		// loading layout hides.
		readError(a, R.id.contentLayout, "{\"header\":{\"status\":\"OK\"},\"response\":[{\"ville\":\"Rabat\",\"agences\":[{\"nom\":\"Agence Agdal\"}]}]}");
		assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());

		a = openAgences(at(LocationManager.NETWORK_PROVIDER, 33.583, -7.625));
		waitRows(a, R.id.listv_agences_autour, 3);
		// The near-me screen gets an answer with one readable agency and one unreadable one, and
		// shows the error.
		readError(a, R.id.contentLayout, answer);
		a.findViewById(R.id.b_choisir_ville).performClick();
		waitRows(a, R.id.listv_villes, 2);
		tap(a, R.id.listv_villes, 0);
		waitRows(a, R.id.listv_agences_ville, 4);
		readError(a, R.id.layout_list, answer);
		// The city screen keeps only what it could read, here the single Casablanca agency.
		assertEquals(Arrays.asList("Agence Maarif"), rows(a, R.id.listv_agences_ville));
		a.onBackPressed();
		waitRows(a, R.id.listv_villes, 2);
		readError(a, R.id.layout_list, answer);
		// Rabat is dropped from the cities because none of its agencies could be read.
		assertEquals(Arrays.asList("Casablanca"), rows(a, R.id.listv_villes));
	}

	/** The screen in the container gets the answer from the server: "Erreur!" shows. */
	private static void readError(MainActivity a, int container, String answer) {
		// Cleared so only the toast caused by this answer is read; the fragment in the container
		// must be a BaseFragment or the cast fails.
		ShadowToast.reset();
		((BaseFragment) shown(a, container)).networkCallFinished(answer);
		assertEquals("Erreur!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAgencyShowsItsDetailAndIsCalledOnItsNormalisedNumberOncePermitted() {
		MainActivity a = openAgences(at(LocationManager.NETWORK_PROVIDER, 33.583, -7.625));
		waitRows(a, R.id.listv_agences_autour, 3);
		tap(a, R.id.listv_agences_autour, 0);
		waitFor(a, FragmentAgenceDetail.class, R.id.layout_list);
		assertEquals("Agence Maarif", text(a, R.id.nom_agence_detail));
		assertEquals("Agence commerciale", text(a, R.id.activite_agence_detail));
		assertEquals("12 rue Ibnou Majid", text(a, R.id.txt_adresse_agence_detail));

		// Cleared so the null check below sees only a dialog opened after this point.
		ShadowAlertDialog.reset();
		a.findViewById(R.id.b_appeler_agence).performClick();
		// The call button asks for CALL_PHONE first; when it is refused, no dialog opens.
		assertEquals(Manifest.permission.CALL_PHONE, answer(a, false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a.findViewById(R.id.b_appeler_agence).performClick();
		answer(a, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Veuillez appeler: 0522253030", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.run(200);
		Intent call = lastStarted(app);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://0522253030", call.getDataString());

		// Offline with the network provider off, the error page shows instead of the detail.
		a.onBackPressed();
		waitRows(a, R.id.listv_agences_autour, 3);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// The second row, an agency other than the one already shown, tapped while offline.
		tap(a, R.id.listv_agences_autour, 1);
		waitFor(a, MessageErreurAgence.class, R.id.layout_list);
	}

	@Test
	public void itineraryDrawsTheRouteFromTheUserToTheAgency() {
		MainActivity a = openAgences(at(LocationManager.NETWORK_PROVIDER, 33.583, -7.625));
		waitRows(a, R.id.listv_agences_autour, 3);
		tap(a, R.id.listv_agences_autour, 1);
		waitFor(a, FragmentAgenceDetail.class, R.id.layout_list);
		a.findViewById(R.id.b_itineraire).performClick();
		Device.run(300);
		// Drawing the map records the marker titles, circles and lines on the canvas shadow.
		ShadowLegacyCanvas drawn = drawMap(a);
		assertEquals(Arrays.asList("Ma position", "Agence Casa Centre"), titles(drawn));
		// Exactly one line is drawn: the route.
		assertEquals(1, drawn.getLinePaintHistoryCount());
		// The line starts at the user's marker and ends at the agency's.
		assertEquals(drawn.getDrawnCircle(0).centerX, drawn.getDrawnLine(0).startX, 0.5);
		assertEquals(drawn.getDrawnCircle(1).centerX, drawn.getDrawnLine(0).stopX, 0.5);
	}

	@Test
	public void withoutLocationPermissionOrPositionTheScreenWaits() {
		// Permission refused: the request is made and the dashboard stays.
		MainActivity a = start();
		openMenuItem(a, R.id.menu_item_three);
		// The request is refused, and answer returns the permission that was asked for.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answer(a, false));
		Device.run(600);
		assertTrue(shown(a, R.id.contentLayout) instanceof DashboardFragment);

		// No position and the network provider off: the GPS settings are offered, then a fix fills the list.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		openMenuItem(a, R.id.menu_item_three);
		// This time the permission is granted, but no position is known and the network provider
		// is off.
		answer(a, true);
		waitFor(a, AgencesFragment.class, R.id.contentLayout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.gps_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.run(200);
		// The dialog's positive button opens the location source settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted(app).getAction());
		// A GPS fix reaching the screen fills the list with the three agencies near it.
		shadowOf(locations).simulateLocation(at(LocationManager.GPS_PROVIDER, 33.583, -7.625));
		assertEquals(3, waitRows(a, R.id.listv_agences_autour, 3).size());

		// A later screen starts at once from the last GPS fix.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		a = start();
		openMenuItem(a, R.id.menu_item_three);
		assertEquals(3, waitRows(a, R.id.listv_agences_autour, 3).size());
	}

	private Location at(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private MainActivity openAgences(Location position) {
		// Stored under its own provider, so the screen finds it as that provider's last known
		// location.
		shadowOf(locations).setLastKnownLocation(position.getProvider(), position);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity a = start();
		openMenuItem(a, R.id.menu_item_three);
		return a;
	}

	/** The texts of each row of the list, joined by "|", once it holds the given number of rows. */
	static List<String> waitRows(MainActivity a, int list, int count) {
		// At most 80 rounds of Device.run(100). Whatever rows exist then are returned, so a wrong
		// count fails in the caller's assertion rather than as a timeout.
		for (int i = 0; i < 80 && rows(a, list).size() != count; i++)
			Device.run(100);
		return rows(a, list);
	}

	static List<String> rows(MainActivity a, int id) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) a.findViewById(id);
		// No list view or no adapter yet gives an empty list, which waitRows treats as not ready.
		if (list == null || list.getAdapter() == null)
			return rows;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			// Each row view is built fresh from the adapter, so rows outside the visible area are
			// read too.
			collect(list.getAdapter().getView(i, null, list), texts);
			rows.add(String.join("|", texts));
		}
		return rows;
	}

	/**
	 * Walks the views depth first: a TextView's text is added, then each child in order.
	 */
	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	/** Taps a row once the list shows its rows. */
	static void tap(MainActivity a, int id, int position) {
		ListView list = (ListView) a.findViewById(id);
		// Waits up to 20 rounds for the list to lay out children; the click itself uses a fresh
		// view from the adapter, with the position doubling as the id.
		for (int i = 0; i < 20 && list.getChildCount() == 0; i++)
			Device.run(100);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static ShadowLegacyCanvas drawMap(MainActivity a) {
		// The map is the first child of layout_map.
		View map = ((ViewGroup) a.findViewById(R.id.layout_map)).getChildAt(0);
		// The bitmap only gives the canvas a surface; the assertions read the draw calls the
		// shadow records, not pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		// Shadow.extract returns the legacy canvas shadow, which keeps the history of draw calls.
		return Shadow.extract(canvas);
	}

	private static List<String> titles(ShadowLegacyCanvas drawn) {
		List<String> titles = new ArrayList<String>();
		// Texts come back in the order they were drawn.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
			titles.add(drawn.getDrawnTextEvent(i).text);
		return titles;
	}

	/** The marker titles the map draws. */
	static List<String> mapTitles(MainActivity a) {
		return titles(drawMap(a));
	}
}
