/*
 * Drives MainActivity under Robolectric through its side menu: opening and closing with the button
 * and the Menu key, each item's screen and header title, Back with the menu open, logout and the
 * location permission guard on Agences. Each test starts a fresh activity and then lets time pass
 * with Device.run, so posted work and fragment transactions finish before it asserts. The helpers
 * locate the menu through one of its items and the current screen through the fragment in
 * contentLayout.
 */
package com.obbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.obbera.fidelio.*;

/** The application menu: open and shut, each item's screen and title, logout, Back. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	private Application app;
	private MainActivity a;

	@Before
	public void setUp() {
		Device.install();
		app = RuntimeEnvironment.getApplication();
	}

	private void start() {
		// setup() runs create, start, post-create, resume and visible, so the layout and first
		// screen exist.
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.run(300);
	}

	private boolean menuShown() {
		// The menu counts as open when its dashboard item is on screen; findViewById returns null
		// once the menu view has been removed.
		View item = a.findViewById(R.id.menu_item_dashboard);
		return item != null && item.isShown();
	}

	private void menuButton() {
		a.findViewById(R.id.menuBtn).performClick();
	}

	private Fragment shown() {
		return a.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
	}

	private String title() {
		// Trimmed because some screens pad the header title with spaces.
		return DashboardFragmentTest.text(a.getWindow().getDecorView(), R.id.headerTitle).trim();
	}

	/** Opens the menu with its button, taps the item and waits for the screen it adds. */
	private void choose(int item) {
		// Each item must be tapped from an open menu, and the menu must shut once the item is
		// tapped.
		menuButton();
		assertTrue(menuShown());
		a.findViewById(item).performClick();
		Device.run(700);
		assertFalse(menuShown());
	}

	private void menuKey() {
		// A full key press, down then up, toggles the menu like the button does.
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void menuOpensEachScreenWithItsTitle() {
		// Granted up front so Agences opens at once in the table below instead of asking first.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		start();
		assertFalse(menuShown());
		menuButton();
		assertTrue(menuShown());
		// menu_item_sev is the logout item and is hidden while logged out.
		assertEquals(View.GONE, a.findViewById(R.id.menu_item_sev).getVisibility()); // logged out: no logout
		menuButton();
		assertFalse(menuShown());
		menuKey();
		assertTrue(menuShown());
		menuKey();
		assertFalse(menuShown());
		// The Menu view is removed when shut rather than hidden, so repeated toggling adds no
		// copies.
		assertNull(a.findViewById(R.id.Menu)); // a shut menu leaves the screen; none piles up

		// Rows are item id, expected fragment class and expected header title. Accueil comes last,
		// so the walk ends back on the dashboard.
		Object[][] items = { { R.id.menu_item_one, CatalogFragment.class, "Catalogue" },
				{ R.id.menu_item_two, MesPointsFragment.class, "Mon Compte" },
				{ R.id.menu_item_three, AgencesFragment.class, "Agences" },
				{ R.id.menu_item_four, FragmentPaiment.class, "Paiement et Recharge" },
				{ R.id.menu_item_five, NumeroUtilsConsoFragment.class, "Num\u00e9ros utiles" },
				{ R.id.menu_item_six, AproposFragment.class, "A Propos" },
				{ R.id.menu_item_nine, RoamingFragment.class, "Roaming" },
				{ R.id.menu_item_dashboard, DashboardFragment.class, "Accueil" } };
		for (Object[] item : items) {
			choose((Integer) item[0]);
			assertEquals(item[1], shown().getClass());
			assertEquals(item[2], title());
		}
	}

	/** Back shuts an open menu and stays on the screen; only then does it go back. */
	@Test
	public void backClosesTheMenuFirst() {
		start();
		choose(R.id.menu_item_four);
		// The menu is opened over the payment screen so that the first Back has a menu to close.
		menuButton();
		a.onBackPressed();
		assertFalse(menuShown());
		assertEquals(FragmentPaiment.class, shown().getClass());
		a.onBackPressed();
		// The second Back pops the payment screen; the wait lets the transaction run before the
		// dashboard is checked.
		Device.run(300);
		assertEquals(DashboardFragment.class, shown().getClass());
	}

	/** Logged in: Mon compte shows the follow-up screen; logout clears the account and opens Mon compte. */
	@Test
	public void logoutClearsTheAccount() {
		// Saving these three files is what makes the app treat the user as logged in.
		Utils.saveTextFile("Moncompte", "0612345678", app);
		Utils.saveTextFile("Point", "1200", app);
		Utils.saveTextFile("DateFin", "31/12/2027", app);
		start();
		choose(R.id.menu_item_two);
		assertEquals(FragmentSuiviConso.class, shown().getClass());

		menuButton();
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_item_sev).getVisibility());
		// Shuts the menu again, because choose opens it itself.
		menuButton();
		choose(R.id.menu_item_sev);
		// Logout deletes all three files; getTextFile then returns null.
		assertNull(Utils.getTextFile("Moncompte", app));
		assertNull(Utils.getTextFile("Point", app));
		assertNull(Utils.getTextFile("DateFin", app));
		assertEquals(MesPointsFragment.class, shown().getClass());
		assertEquals("Mon Compte", title());
		menuButton();
		assertEquals(View.GONE, a.findViewById(R.id.menu_item_sev).getVisibility());
	}

	/** Agences asks for the location first; the screen opens only once it is granted. */
	@Test
	public void agencesWaitsForTheLocationPermission() {
		start();
		choose(R.id.menu_item_three);
		// Without the permission the tap only triggers a request, and the dashboard stays.
		assertEquals(DashboardFragment.class, shown().getClass());
		PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		assertEquals(242, request.requestCode);
		// -1 is PERMISSION_DENIED: the screen must still not open.
		a.onRequestPermissionsResult(242, request.requestedPermissions, new int[] { -1 });
		Device.run(700);
		assertEquals(DashboardFragment.class, shown().getClass());
		// Granted in the shadow too, since the app may check the permission again and not only
		// read the result array; 0 is PERMISSION_GRANTED.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		a.onRequestPermissionsResult(242, request.requestedPermissions, new int[] { 0 });
		Device.run(700);
		assertEquals(AgencesFragment.class, shown().getClass());
		assertEquals("Agences", title());
	}
}
