package com.obbera.fidelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/** The widget detail opened from a dashboard row: its fields, its two actions and its PDF row. */
@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

	private MainActivity a;

	private Fragment screen() {
		return a.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
	}

	private String text(int id) {
		return ((TextView) screen().getView().findViewById(id)).getText().toString();
	}

	/** Taps the dashboard row at the given widget index, as the user does. */
	private void tapRow(int index) {
		ListView lv = DashboardFragmentTest.list(a);
		lv.performItemClick(DashboardFragmentTest.widgets(lv).getView(index, null, lv), index + 1, index + 1);
		Device.run(300);
	}

	@Test
	public void detailShowsTheWidgetItsActionsAndItsPdf() {
		Device.install();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		DashboardFragmentTest.waitForTitles(a, DashboardFragmentTest.SERVER);
		tapRow(14);
		assertEquals(DetailFragment.class, screen().getClass());
		assertEquals("Guide Fidelio", ((TextView) a.findViewById(R.id.headerTitle)).getText().toString());
		assertEquals("Tout sur vos points", text(R.id.titre1TextView));
		assertEquals("Comment gagner et utiliser vos points.", text(R.id.desc1TextView));
		assertEquals("LE GUIDE DU MEMBRE", text(R.id.titre2TextView));
		assertTrue(text(R.id.desc2TextView).startsWith("Chaque recharge vous rapporte des points"));
		assertEquals("Lire en ligne", text(R.id.action1TextView));
		assertEquals("Partager", text(R.id.action2TextView));
		assertEquals("Lire le guide", text(R.id.titrePDFTextView));
		ImageView image = (ImageView) screen().getView().findViewById(R.id.WDImageView);
		for (int i = 0; i < 50 && image.getDrawable() == null; i++)
			Device.run(100);
		assertNotNull(image.getDrawable());

		View detail = screen().getView();
		detail.findViewById(R.id.action2).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.twitterRL).isShown());
		ShadowDialog.getLatestDialog().dismiss();

		detail.findViewById(R.id.pdf_LL).performClick();
		Device.run(300);
		assertEquals(PDFFragment.class, screen().getClass());
		assertEquals("https://www.service.example/pdf/guide_fidelio.pdf", screen().getArguments().getString("url"));

		a.onBackPressed();
		Device.run(300);
		assertEquals(DetailFragment.class, screen().getClass());
		screen().getView().findViewById(R.id.action1).performClick();
		Device.run(300);
		assertEquals(WebViewFragment.class, screen().getClass());
		assertEquals("http://www.operator.example/guide", screen().getArguments().getString("url"));
	}

	/** A row tap follows the widget's type; a widget without detail opens nothing; DETAILS hides action 1. */
	@Test
	public void rowTapFollowsTheWidgetType() {
		Device.install();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		DashboardFragmentTest.waitForTitles(a, DashboardFragmentTest.SERVER);
		Fragment dashboard = screen();
		tapRow(3);
		assertEquals(dashboard, screen());
		tapRow(2);
		assertEquals(MesPointsFragment.class, screen().getClass());
		a.onBackPressed();
		Device.run(300);
		tapRow(0);
		assertEquals(CatalogFragment.class, screen().getClass());
		a.onBackPressed();
		Device.run(300);
		tapRow(12);
		assertEquals(DetailFragment.class, screen().getClass());
		assertEquals(View.GONE, screen().getView().findViewById(R.id.action1).getVisibility());
		assertEquals(View.GONE, screen().getView().findViewById(R.id.pdf_LL).getVisibility());
	}
}
