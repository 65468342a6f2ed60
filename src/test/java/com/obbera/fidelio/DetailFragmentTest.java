/*
 * Opens widget screens from the dashboard by tapping rows of the list built through
 * DashboardFragmentTest's helpers, then checks which fragment fills contentLayout and what it
 * shows. Row indices follow DashboardFragmentTest.SERVER: 14 is the guide, 12 the internet pass, 0
 * the catalogue, 2 the account and 3 the code recharge.
 */
package com.obbera.fidelio;

import static com.obbera.fidelio.DashboardFragmentTest.text;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

/** The widget detail opened from a dashboard row: its fields, its two actions and its PDF row. */
@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

	private MainActivity a;

	private Fragment screen() {
		return a.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
	}

	/** Taps the dashboard row of the widget at the given index (the list's row 0 is its pull header). */
	private void tapRow(int index) {
		ListView lv = DashboardFragmentTest.list(a);
		// The list position is index + 1 because row 0 is the header. The clicked view is built
		// fresh from the wrapped adapter.
		lv.performItemClick(DashboardFragmentTest.rows(lv).getView(index, null, lv), index + 1, index + 1);
		Device.run(300);
	}

	private void back() {
		// Pops back to the previous screen, then runs so the change can complete.
		a.onBackPressed();
		Device.run(300);
	}

	@Test
	public void detailShowsTheWidgetItsActionsAndItsPdf() {
		Device.install();
		a = DashboardFragmentTest.startWithServerWidgets();
		tapRow(14);
		assertEquals(DetailFragment.class, screen().getClass());
		View detail = screen().getView();
		assertEquals("Guide Fidelio", text(a.getWindow().getDecorView(), R.id.headerTitle));
		assertEquals("Tout sur vos points", text(detail, R.id.titre1TextView));
		assertEquals("Comment gagner et utiliser vos points.", text(detail, R.id.desc1TextView));
		assertEquals("LE GUIDE DU MEMBRE", text(detail, R.id.titre2TextView));
		assertTrue(text(detail, R.id.desc2TextView).startsWith("Chaque recharge vous rapporte des points"));
		assertEquals("Lire en ligne", text(detail, R.id.action1TextView));
		assertEquals("Partager", text(detail, R.id.action2TextView));
		assertEquals("Lire le guide", text(detail, R.id.titrePDFTextView));
		ImageView image = (ImageView) detail.findViewById(R.id.WDImageView);
		for (int i = 0; i < 50 && image.getDrawable() == null; i++)
			Device.run(100);
		assertNotNull(image.getDrawable());

		detail.findViewById(R.id.action2).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.twitterRL).isShown()); // the share pop-up
		ShadowDialog.getLatestDialog().dismiss();

		// The PDF row opens PDFFragment and passes the document's address in its url argument.
		detail.findViewById(R.id.pdf_LL).performClick();
		Device.run(300);
		assertEquals(PDFFragment.class, screen().getClass());
		assertEquals("https://www.service.example/pdf/guide_fidelio.pdf", screen().getArguments().getString("url"));

		back();
		assertEquals(DetailFragment.class, screen().getClass());
		// The detail's view is looked up again after going back, since it may have been recreated.
		screen().getView().findViewById(R.id.action1).performClick();
		Device.run(300);
		assertEquals(WebViewFragment.class, screen().getClass());
		assertEquals("http://www.operator.example/guide", screen().getArguments().getString("url"));
	}

	/** A row tap follows the widget's type; a widget without detail opens nothing; DETAILS hides action 1. */
	@Test
	public void rowTapFollowsTheWidgetType() {
		Device.install();
		a = DashboardFragmentTest.startWithServerWidgets();
		Fragment dashboard = screen();
		tapRow(3);
		// assertSame shows that no new screen replaced the dashboard.
		assertSame(dashboard, screen());
		tapRow(2);
		assertEquals(MesPointsFragment.class, screen().getClass());
		back();
		tapRow(0);
		assertEquals(CatalogFragment.class, screen().getClass());
		back();
		tapRow(12);
		assertEquals(DetailFragment.class, screen().getClass());
		assertEquals(View.GONE, screen().getView().findViewById(R.id.action1).getVisibility());
		assertEquals(View.GONE, screen().getView().findViewById(R.id.pdf_LL).getVisibility());
	}
}
