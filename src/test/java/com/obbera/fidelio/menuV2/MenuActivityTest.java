/*
 * Checks MenuActivity's sliding menu under Robolectric. After setup the content frame holds a
 * ContentFragment and the menu frame a MenuFragment. The menu button and the menu key each toggle
 * the menu. switchContent replaces the content and closes the menu, and Back restores the previous
 * content. Device.run follows each action so that posted work, such as fragment transactions, has
 * run before the assertions.
 */
package com.obbera.fidelio.menuV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.obbera.fidelio.Device;
import com.obbera.fidelio.R;

/** The sliding-menu activity: content above, menu behind, toggled by the content's button and the menu key. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * Sends a full key press, down then up, through the decor view, so it reaches the activity as
	 * a hardware key would. Each call toggles the menu once.
	 */
	private static void pressMenuKey(MenuActivity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Device.run(100);
	}

	@Test
	public void menuButtonAndMenuKeyToggleTheMenu() {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Device.run(100);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContentFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuFragment);
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		activity.findViewById(R.id.menuButton).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		pressMenuKey(activity);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		pressMenuKey(activity);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void switchContentShowsTheFragmentAndBackRestoresTheContent() {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		activity.showMenu();
		Fragment other = new MenuFragment();
		// The switch closes the open menu. Back then brings ContentFragment back into the content
		// frame, which shows that the switch was added to the back stack.
		activity.switchContent(other);
		Device.run(100);
		assertEquals(other, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		activity.onBackPressed();
		Device.run(100);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContentFragment);
	}

	/** A menu choice left at once: its content is there on return. */
	@Test
	public void menuChoiceLeftWithinItsDelayShowsOnReturn() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		Fragment other = new MenuFragment();
		controller.get().switchContentMenu(other);
		// The state is saved and the activity stopped right after switchContentMenu, before its
		// delayed switch has run. Device.run(500) lets that delay pass while the activity is
		// stopped. After resuming, the chosen fragment must still be in the content frame.
		controller.pause().saveInstanceState(new Bundle()).stop();
		Device.run(500);
		controller.start().resume();
		Device.run(100);
		assertEquals(other, controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame));
	}
}
