/*
 * Drives the Tarifs tab of MainActivity under Robolectric as a user would, with map taps,
 * searches, shakes and tab switches, and then reads the views it shows. Each test sets the field
 * a, through openTarifs or Roaming.open, before any helper runs, because every helper finds its
 * views in that activity. Rows on screen come from Roaming.rows over the list and its adapter. A
 * non-null adapter is taken as the sign that tariffs are shown. Tests that start from bad data
 * first write a saved answer under PAYS in the app's preferences and then open the tab. They wait
 * for the effect of that answer and check that the data loads again after a tab switch.
 */
package com.obbera.roaming;

import static com.obbera.roaming.Roaming.rows;
import static com.obbera.roaming.Roaming.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.common.Utils;
import com.obbera.fidelio.Device;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.R;
import com.obbera.fidelio.RoamingFragment;

@RunWith(RobolectricTestRunner.class)
public class RoamingTarifsTest {

	/**
	 * The activity under test, replaced by each test through openTarifs or Roaming.open; calling
	 * list, text, tapMap or search before that fails with a NullPointerException.
	 */
	private MainActivity a;

	private ListView list() {
		return (ListView) a.findViewById(R.id.listContent);
	}

	private List<String> shown() {
		// The text of each row, as Roaming.rows renders it from the list and its adapter; the full
		// expected lists below end in two empty strings after the last block.
		return rows(list(), list().getAdapter());
	}

	/**
	 * Throws ClassCastException if id names a view that is not a TextView, and
	 * NullPointerException if the current layout has no such view.
	 */
	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The Tarifs tab, once its countries and tariffs have loaded. */
	private void openTarifs() {
		a = Roaming.open();
		// The list gets an adapter only once tariffs are shown, so this poll with a limit of 20000
		// is the readiness check; the bad-data tests below assert that it stays null.
		until("the tariffs", 20000, () -> list().getAdapter() != null);
	}

	/** A tap at a point of the map given as the screen size divided by the point, as the map reads it. */
	private void tapMap(double x, double y) {
		Display d = a.getWindowManager().getDefaultDisplay();
		View map = a.findViewById(R.id.map);
		long t = SystemClock.uptimeMillis();
		// Each argument divides the display size: on a 480×800 display, tapMap(2, 5) touches (240,
		// 160), halfway across and a fifth of the way down.
		float px = (float) (d.getWidth() / x), py = (float) (d.getHeight() / y);
		// A DOWN and then an UP 50 later at the same point, so the map sees a tap with no
		// movement.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
		// Runs the device for 200 so the app handles the tap before the caller reads any view.
		Device.run(200);
	}

	/**
	 * Opens the search bar with opener, types name into field and fires the search IME action; it
	 * never picks from the dropdown, unlike the Tunisie step of tariffsOfAPairOfCountries.
	 */
	private void search(int opener, int field, String name) {
		a.findViewById(opener).performClick();
		AutoCompleteTextView auto = (AutoCompleteTextView) a.findViewById(field);
		auto.setText(name);
		auto.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Device.run(200);
	}

	@Test
	public void tariffsOfAPairOfCountries() {
		openTarifs();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.contentLayout) instanceof RoamingFragment);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("tarifs") instanceof RoamingTarifs);
		assertEquals("France", text(R.id.pays));
		assertEquals("MAROC", text(R.id.destination));
		// The default pair is France to MAROC: three contracts, each a title row followed by five
		// rates, so there are 18 rows plus the two trailing empty ones, 20 in all.
		assertEquals(Arrays.asList("Classique", "Appels émis 12 DH /min", "Appels reçus 6 DH /min", "SMS 3 DH /sms",
				"MMS 5 DH /mms", "Internet 0,25 DH /20 Ko", "Jawal", "Appels émis 14,4 DH /min",
				"Appels reçus 7,2 DH /min", "SMS 3,6 DH /sms", "MMS 6 DH /mms", "Internet 0,3 DH /20 Ko",
				"Forfait plafonné", "Appels émis 120 sec /min", "Appels reçus 60 sec /min", "SMS 40 sec /sms",
				"MMS 60 sec /mms", "Internet 0,3 DH /20 Ko", "", ""), shown());

		// Africa on the map: its first country, Sénégal (zone 3).
		tapMap(2, 5);
		assertEquals("AFRIQUE", text(R.id.continent));
		assertEquals("Sénégal", text(R.id.pays));
		// Only the second row is checked: the Classique outgoing-call rate becomes 18 DH for
		// Sénégal, where it was 12 for France.
		assertEquals("Appels émis 18 DH /min", shown().get(1));

		// The destination picked from the search's dropdown: Tunisie (zone 2), and the screen undimmed.
		a.findViewById(R.id.recherche2).performClick();
		FrameLayout screen = (FrameLayout) a.findViewById(R.id.screen);
		// Opening the destination search dims the screen with a foreground alpha of 180; picking a
		// suggestion brings it back to 0 below.
		assertEquals(180, screen.getForeground().getAlpha());
		AutoCompleteTextView auto = (AutoCompleteTextView) a.findViewById(R.id.auto);
		Roaming.focus();
		auto.requestFocus();
		auto.setText("Tunis");
		// Filtering of suggestions finishes later, so the count is polled; a count of exactly 1
		// means that "Tunis" matches a single entry.
		until("the suggestions", 3000, () -> auto.getAdapter().getCount() == 1);
		auto.showDropDown();
		// showDropDown creates the popup, Robolectric's latest ListPopupWindow gives its list, and
		// a click on position 0 picks the only suggestion.
		ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		suggestions.performItemClick(null, 0, 0);
		Device.run(200);
		assertEquals("Tunisie", text(R.id.destination));
		assertEquals(0, screen.getForeground().getAlpha());
		// After the pick, the search panel is GONE rather than just hidden.
		assertEquals(View.GONE, a.findViewById(R.id.rechercheSV).getVisibility());
		assertEquals(Arrays.asList("Classique", "Appels émis 23 DH /min", "Appels reçus 9 DH /min"),
				shown().subList(0, 3));

		// The map folds, then unfolds.
		a.findViewById(R.id.icon).performClick();
		// The fold finishes later, so visibility is polled up to 3000; the folded map is
		// INVISIBLE, not GONE.
		until("the map folded", 3000, () -> a.findViewById(R.id.llmap).getVisibility() == View.INVISIBLE);
		a.findViewById(R.id.top).performClick();
		until("the map unfolded", 3000, () -> a.findViewById(R.id.llmap).getVisibility() == View.VISIBLE);
	}

	private void shake() {
		SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Sends three accelerometer readings on x (30, then 0, then 30) straight to the listeners
		// the activity registered, and then runs the device so that any dialog can appear.
		for (float x : new float[] { 30, 0, 30 })
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { x, 0, 0 }).build());
		Device.run(200);
	}

	private static SharedPreferences.Editor prefs() {
		// The same preferences file where the app keeps its answers under PAYS; the tests call
		// commit, which writes at once, so the value is in place before Roaming.open reads it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("fidelio_preferences", Context.MODE_PRIVATE).edit();
	}

	@Test
	public void shakeShowsTheCapital() {
		openTarifs();
		shake();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The title names the country shown, which is France by default, and the message gives its
		// capital.
		assertEquals("Capitale : France", shadowOf(dialog).getTitle().toString());
		assertEquals("Paris", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void contractFlagsAndUnknownCountry() {
		openTarifs();
		// Japon (zone 4): classique on, jawal and plafonné off, so those show "-".
		search(R.id.rechercheSource, R.id.auto2, "japon");
		assertEquals("Japon", text(R.id.pays));
		assertEquals("ASIE", text(R.id.continent));
		// Contracts switched off for a country show "-" in place of each rate, yet their title
		// rows stay in the list.
		assertEquals(Arrays.asList("Classique", "Appels émis 25 DH /min", "Appels reçus 13 DH /min", "SMS 5 DH /sms",
				"MMS 8 DH /mms", "Internet 0,75 DH /20 Ko", "Jawal", "Appels émis -", "Appels reçus -", "SMS -", "MMS -",
				"Internet -", "Forfait plafonné", "Appels émis -", "Appels reçus -", "SMS -", "MMS -", "Internet -", "",
				""), shown());

		search(R.id.recherche2, R.id.auto, "Atlantide");
		// An unknown name only gives a toast: the destination keeps its previous value, MAROC.
		assertEquals("Pays non trouvé", ShadowToast.getTextOfLatestToast());
		assertEquals("MAROC", text(R.id.destination));
	}

	@Test
	public void failedLoadThenReopened() {
		// The countries' service answered an error, kept as the app keeps any answer.
		prefs().putString("PAYS", "{\"header\":{\"status\":\"KO\",\"message\":\"Service indisponible\"}}").commit();
		// Opened only after the KO answer is stored; the toast awaited below carries the header's
		// message.
		a = Roaming.open();
		until("the error", 20000, () -> "Service indisponible".equals(ShadowToast.getTextOfLatestToast()));
		Device.run(500);
		// Until the data loads, a tap on the map only names the continent.
		tapMap(2, 5);
		assertEquals("AFRIQUE", text(R.id.continent));
		// Still no adapter, so no tariffs are shown, yet the tap above named the continent.
		assertEquals(null, list().getAdapter());

		// The simulator has nothing to show, and the tariffs, refreshed meanwhile, load again on return.
		a.findViewById(R.id.simulation).performClick();
		Device.run(500);
		// The simulator total is "0" because no tariffs were loaded.
		assertEquals("0", text(R.id.total));
		// Waits up to 10000 for the saved PAYS text to hold an OK status, written by the app's
		// refresh while the test sits on the simulator.
		until("the refresh", 10000, () -> Utils.getTextFile("PAYS", a).contains("\"OK\""));
		a.findViewById(R.id.tarifs).performClick();
		until("the tariffs", 20000, () -> list().getAdapter() != null);
		assertEquals("France", text(R.id.pays));
	}

	@Test
	public void malformedCountriesThenShake() throws Exception {
		// A countries' answer cut short after Africa's first country.
		String senegal = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/pays.json")),
				StandardCharsets.UTF_8)).getJSONObject(0).toString();
		prefs().putString("PAYS", "{\"header\":{\"status\":\"OK\"},\"response\":{\"afrique\":[" + senegal + "]}}")
				.commit();
		a = Roaming.open();
		// contrats being filled shows that the tariffs' data loaded, even though the cut-short
		// countries produce no list, as the next assert checks.
		until("the tariffs' data", 20000, () -> !RoamingTarifs.contrats.isEmpty());
		Device.run(500);
		assertEquals(null, list().getAdapter());
		// With no country shown, a shake opens no capital.
		shake();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The countries, refreshed meanwhile, load again on return.
		until("the refresh", 10000, () -> Utils.getTextFile("PAYS", a).contains("oceanie"));
		// Leaving for Bon plans and coming back to Tarifs is the path this test uses to get the
		// refreshed countries shown.
		a.findViewById(R.id.bonplans).performClick();
		Device.run(500);
		a.findViewById(R.id.tarifs).performClick();
		until("the tariffs", 20000, () -> list().getAdapter() != null);
	}

	@Test
	public void errorPageIsNotKept() {
		String pays = Utils.PAYS;
		// Utils.PAYS is a static URL, so it is swapped only inside try and is always restored in
		// finally, even when the wait times out; later tests see the normal URL.
		Utils.PAYS = pays.replace("/pays", "/absent"); // the server answers 404 with a page of text
		try {
			a = Roaming.open();
			// A 404 page of text ends in the verifier_internet toast rather than in the server's
			// own message.
			until("the error", 20000, () -> a.getString(R.string.verifier_internet).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Utils.PAYS = pays;
		}
		// Going to the simulator and back must still load the tariffs, which shows that the error
		// page was not stored as PAYS.
		a.findViewById(R.id.simulation).performClick();
		Device.run(500);
		a.findViewById(R.id.tarifs).performClick();
		until("the tariffs", 20000, () -> list().getAdapter() != null);
	}
}
