/*
 * Tests the deals tab of the roaming screen. Each test first runs SplashActivity.PubAs to
 * completion, opens the screen through Roaming.open, waits for the tariffs list to get an adapter,
 * and then taps the deals tab. The deals shown come from the stored BP text, or from the deals
 * bundled with the app on first use. A refresh writes the server's list into BP, and only a later
 * open shows it. The second test covers a stored error answer, banners that stop turning away from
 * the deals tab, and a refresh sent to a wrong path that must keep the stored deals.
 */
package com.obbera.roaming;

import static com.obbera.roaming.Roaming.rows;
import static com.obbera.roaming.Roaming.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbera.common.Utils;

import com.obbera.fidelio.Device;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.R;
import com.obbera.fidelio.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class RoamingBonPlansTest {

	@Test
	public void dealsOpenAndClose() throws Exception {
		new SplashActivity.PubAs(RuntimeEnvironment.getApplication()).execute().get(); // the start stores the banners
		MainActivity a = Roaming.open();
		until("the tariffs", 20000, () -> ((ListView) a.findViewById(R.id.listContent)).getAdapter() != null);
		a.findViewById(R.id.bonplans).performClick();
		Device.run(300);
		// The banner pager holds two pages, which the 1 - shown check in the other test relies on.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.Actu_ViewPager)).getAdapter().getCount());
		ListView list = (ListView) a.findViewById(R.id.listBP);
		// First use: the deals bundled with the app.
		assertEquals(Arrays.asList("Appels à l'étranger", "Internet en voyage", "SMS illimités"),
				rows(list, list.getAdapter()));
		// rows reads through the adapter; the list's own children exist only after layout, and the
		// clicks below need them.
		until("the deals on screen", 3000, () -> list.getChildCount() == 3);

		View first = list.getChildAt(0), second = list.getChildAt(1);
		// Tapping a title opens its content and closes any other open deal. The arrow shows
		// icon_flesh_bonplan for the open deal and icon_flesh_bonplan2 for closed ones, and a
		// second tap on the same title closes it.
		first.findViewById(R.id.title).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.content).getVisibility());
		second.findViewById(R.id.title).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.content).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.content).getVisibility());
		assertEquals(R.drawable.icon_flesh_bonplan2, arrow(first));
		assertEquals(R.drawable.icon_flesh_bonplan, arrow(second));
		second.findViewById(R.id.title).performClick();
		assertEquals(View.GONE, second.findViewById(R.id.content).getVisibility());
		assertEquals(R.drawable.icon_flesh_bonplan2, arrow(second));

		// The deals refreshed from the server show from the next start on.
		until("the refresh", 10000, () -> Utils.getTextFile("BP", a).contains("Pass Europe"));
		MainActivity b = Roaming.open();
		until("the tariffs", 20000, () -> ((ListView) b.findViewById(R.id.listContent)).getAdapter() != null);
		b.findViewById(R.id.bonplans).performClick();
		Device.run(300);
		ListView refreshed = (ListView) b.findViewById(R.id.listBP);
		assertEquals(Arrays.asList("Appels à l'étranger", "Internet en voyage", "SMS illimités", "Pass Europe"),
				rows(refreshed, refreshed.getAdapter()));
	}

	@Test
	public void failedDealsThenReopened() throws Exception {
		new SplashActivity.PubAs(RuntimeEnvironment.getApplication()).execute().get();
		// The deals' service had answered an error, kept as the app keeps any answer.
		RuntimeEnvironment.getApplication().getSharedPreferences("fidelio_preferences", Context.MODE_PRIVATE).edit()
				.putString("BP", "{\"header\":{\"status\":\"KO\",\"message\":\"Service indisponible\"}}").commit();
		MainActivity a = Roaming.open();
		until("the tariffs", 20000, () -> ((ListView) a.findViewById(R.id.listContent)).getAdapter() != null);
		a.findViewById(R.id.bonplans).performClick();
		Device.run(300);
		// The stored KO answer shows its message as a toast, while a refresh still runs and
		// rewrites BP with a valid list.
		assertEquals("Service indisponible", ShadowToast.getTextOfLatestToast());
		until("the refresh", 10000, () -> Utils.getTextFile("BP", a).contains("Pass Europe"));

		// Away from the deals, their banners stay still.
		ViewPager banners = (ViewPager) a.findViewById(R.id.Actu_ViewPager);
		a.findViewById(R.id.tarifs).performClick();
		Device.run(300);
		// On the tariffs tab, 3 s of main-looper time must leave the banner page unchanged.
		int shown = banners.getCurrentItem();
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals(shown, banners.getCurrentItem());

		// Back, the deals load again and the banners turn; a refresh met with an error page keeps the deals.
		String bp = Utils.BP;
		Utils.BP = bp.replace("/bonPlan", "/absent"); // the server answers 404 with a page of text
		try {
			a.findViewById(R.id.bonplans).performClick();
			Device.run(300);
			ListView list = (ListView) a.findViewById(R.id.listBP);
			// The deals still show from the stored BP while the refresh is being sent to the wrong
			// path.
			assertEquals(Arrays.asList("Appels à l'étranger", "Internet en voyage", "SMS illimités", "Pass Europe"),
					rows(list, list.getAdapter()));
			shown = banners.getCurrentItem();
			ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
			// With two pages, 1 - shown is the other page: after 3 s on the deals tab the banner
			// has moved on by one.
			assertEquals(1 - shown, banners.getCurrentItem());
			// Device.run(1000) gives the failed refresh time to end before the check, after the
			// finally block, that BP still holds the earlier list.
			Device.run(1000);
		} finally {
			Utils.BP = bp;
		}
		assertTrue(Utils.getTextFile("BP", a).contains("Pass Europe"));
	}

	private static int arrow(View deal) {
		// The id of the resource the icon's drawable was created from tells which arrow is
		// showing.
		return shadowOf(((ImageView) deal.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}
}
