/*
 * Tests the roaming cost simulator on the Simulation tab. openSimulator opens the Roaming screen,
 * waits for the tariffs, selects the tab and waits until the total reads 0DH. pick taps a country
 * in a list opened by its row, spin drags a WheelView with touch events until the wanted item is
 * centred, and contract sets the contract spinner. amounts then reads the five per-kind amounts in
 * a fixed order. The tests check the amounts against per-unit prices, a contract counted in
 * seconds, countries where a kind or the whole contract is unavailable, the spinner text size on
 * an xhdpi screen, and recovery from a failed download and from an unreadable stored copy.
 */
package com.obbera.roaming;

import static com.obbera.roaming.Roaming.until;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbera.common.Utils;
import com.obbera.fidelio.Device;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.R;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class RoamingSimulateur2Test {

	private MainActivity a;

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Order: tEmis, tRecus, tSms, tMms, tData, matching the order of the expected lists in the
	 * tests.
	 */
	private List<String> amounts() {
		return Arrays.asList(text(R.id.tEmis), text(R.id.tRecus), text(R.id.tSms), text(R.id.tMms), text(R.id.tData));
	}

	/** The Simulation tab, once the tariffs have loaded. */
	private void openSimulator() {
		a = Roaming.open();
		until("the tariffs", 20000, () -> ((ListView) a.findViewById(R.id.listContent)).getAdapter() != null);
		a.findViewById(R.id.simulation).performClick();
		// The tariffs for the simulator load separately, and the 0DH total marks that they are
		// ready.
		until("the simulator", 20000, () -> "0DH".equals(text(R.id.total)));
	}

	/** Leaves the Simulation tab for the tariffs' one and comes back. */
	private void reopen() {
		a.findViewById(R.id.tarifs).performClick();
		Device.run(500);
		a.findViewById(R.id.simulation).performClick();
	}

	/** Opens the country lists with row opener, and taps the country in the list. */
	private void pick(int opener, int list, String country) {
		a.findViewById(opener).performClick();
		Device.run(100);
		ListView l = (ListView) a.findViewById(list);
		// Rows are matched by their visible text, built through the adapter so that rows off
		// screen count too. The click passes the row position as both position and id.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (Roaming.text(l.getAdapter().getView(i, null, l)).trim().equals(country)) {
				l.performItemClick(null, i, i);
				Device.run(100);
				return;
			}
		throw new AssertionError(country + " not in the list");
	}

	/**
	 * Drags the wheel slowly, down or up, until the item is at its centre, then lets it go and
	 * waits for the amounts to follow.
	 */
	private void spin(int id, int item, boolean down) {
		WheelView wheel = (WheelView) a.findViewById(id);
		// The drag starts at the wheel's centre. Each move shifts y by 2 px (down when down is
		// true) and moves the event time on by 100 ms, which makes a slow drag. The drag stops
		// once the current item equals item, and fails after 20000 moves.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; wheel.getCurrentItem() != item; i++) {
			if (i > 20000)
				throw new AssertionError("wheel stuck at " + wheel.getCurrentItem());
			y += down ? 2 : -2;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// A last move at the same point, far later in time, followed by the release 500 ms after
		// it, makes the release read as still rather than as a fling, so the wheel stays on item.
		t += 30000000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
		// Device.run(500) lets the amounts follow the wheel.
		Device.run(500);
	}

	private void contract(int position) {
		((Spinner) a.findViewById(R.id.contrat)).setSelection(position);
		Device.run(200);
	}

	@Test
	public void simulatesACost() {
		openSimulator();
		assertEquals("Classique", ((Spinner) a.findViewById(R.id.contrat)).getSelectedItem());
		pick(R.id.r1, R.id.lDepuis, "France");
		pick(R.id.r2, R.id.lVers, "MAROC");
		assertEquals("France", text(R.id.depuis));
		assertEquals("MAROC", text(R.id.vers));
		// France to Maroc, Classique: 12, 6, 3, 5 and 0,25 DH per unit.
		spin(R.id.emis, 65, true);
		spin(R.id.recus, 10, false);
		spin(R.id.sms, 5, false);
		spin(R.id.mms, 2, false);
		spin(R.id.data, 14, false);
		// 110 min x 12, 10 min x 6, 5 x 3, 2 x 5, 50 x 20 Ko x 0,25.
		assertEquals(Arrays.asList("1320", "60", "15", "10", "12.5"), amounts());
		// The total is 1320 + 60 + 15 + 10 + 12.5 = 1417.5, and plus stays empty because nothing
		// here is billed apart.
		assertEquals("1417.5 DH", text(R.id.total));
		assertEquals("", text(R.id.plus));
	}

	@Test
	public void totalsFollowTheContractAndTheSourceFlags() {
		openSimulator();
		pick(R.id.r1, R.id.lDepuis, "France");
		pick(R.id.r2, R.id.lVers, "MAROC");
		spin(R.id.emis, 5, false);
		spin(R.id.sms, 3, false);
		spin(R.id.data, 6, false);
		// Forfait plafonné counts seconds: 5 min x 120 + 3 x 40 = 720 s; data, 10 x 20 Ko x 0,3, is in DH apart.
		contract(2);
		// 600 is 5 min × 120 s and 120 is 3 × 40 s, which makes 720 s, shown as 12 min 0 sec. The
		// data amount stays out of that total and is shown in plus.
		assertEquals(Arrays.asList("600", "0", "120", "0", "3"), amounts());
		assertEquals("12 min 0 sec", text(R.id.total));
		assertEquals("+ 3.0 DH hors forfait", text(R.id.plus));

		// États-Unis (zone 4) to Maroc on Jawal (30 and 6 DH): data is off there.
		contract(1);
		pick(R.id.r1, R.id.lDepuis, "États-Unis");
		// 5 min × 30 = 150 and 3 × 6 = 18, for a total of 168. In this case v5Valid is visible and
		// v1Valid hidden.
		assertEquals(Arrays.asList("150", "0", "18", "0", "0"), amounts());
		assertEquals("168DH", text(R.id.total));
		assertEquals(View.VISIBLE, a.findViewById(R.id.v5Valid).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.v1Valid).getVisibility());

		// Japon has no Jawal at all.
		pick(R.id.r1, R.id.lDepuis, "Japon");
		// Every amount drops to 0 and v1Valid becomes visible.
		assertEquals(Arrays.asList("0", "0", "0", "0", "0"), amounts());
		assertEquals("0DH", text(R.id.total));
		assertEquals(View.VISIBLE, a.findViewById(R.id.v1Valid).getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void contractAtItsSizeOnADenseScreen() {
		openSimulator();
		TextView row = (TextView) ((Spinner) a.findViewById(R.id.contrat)).getSelectedView();
		// getDimension already scales typecontrat for the xhdpi qualifier, so the row's pixel text
		// size must match it exactly (delta 0).
		assertEquals(a.getResources().getDimension(R.dimen.typecontrat), row.getTextSize(), 0);
	}

	@Test
	public void failedLoadsThenReopened() {
		// The tariffs can't be downloaded: the error shows, and no amount.
		String url = Utils.SIMUL;
		// Port 1 on the local host makes the tariffs download fail, as the awaited error toast
		// confirms. The finally block restores the static URL for later tests.
		Utils.SIMUL = "https://127.0.0.1:1/";
		try {
			a = Roaming.open();
			until("the tariffs", 20000, () -> ((ListView) a.findViewById(R.id.listContent)).getAdapter() != null);
			a.findViewById(R.id.simulation).performClick();
			until("the error", 20000, () -> "Une erreur s'est produite".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Utils.SIMUL = url;
		}
		Device.run(500);
		// With no tariffs loaded, every amount stays 0 and the total reads 0DH.
		assertEquals(Arrays.asList("0", "0", "0", "0", "0"), amounts());
		assertEquals("0DH", text(R.id.total));

		// They load again on return: here from a kept copy that can't be read, then from the copy
		// renewed after it.
		RuntimeEnvironment.getApplication().getSharedPreferences("fidelio_preferences", Context.MODE_PRIVATE).edit()
				.putString("SIMUL", "{\"header\":{\"status\":\"OK\"},\"response\":[{\"contrat\":\"Classique\"}]}").commit();
		// The reset clears the earlier error, so the next wait can succeed only on a new toast.
		ShadowToast.reset();
		reopen();
		until("the error again", 20000, () -> "Une erreur s'est produite".equals(ShadowToast.getTextOfLatestToast()));
		// The kept copy, which holds only a contract name, fails to load, yet a new copy is still
		// downloaded into SIMUL; it is recognised by its Jawal contract.
		until("the renewed copy", 20000, () -> Utils.getTextFile("SIMUL", a).contains("Jawal"));
		reopen();
		until("the simulator", 20000, () -> "0DH".equals(text(R.id.total)));
		spin(R.id.sms, 2, false);
		// With the renewed copy, item 2 on the SMS wheel gives 1 in tSms.
		assertEquals("1", text(R.id.tSms));
	}
}
