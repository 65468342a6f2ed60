/*
 * Exercises the catalogue screen of MainActivity under Robolectric. Each test installs Device,
 * builds the activity and opens the catalogue through the menu, then reads or taps the views of
 * whichever fragment currently fills contentLayout. The helpers poll between Device.run steps
 * until the expected fragment or grid content appears, and they fail after a bounded number of
 * steps rather than hanging. The grid is read column by column and put back into adapter order, so
 * expected model lists compare in order. The filter tests follow one sequence: open the panel with
 * the header's filter button, then pick a brand in the cover flow or drag the points slider.
 */
package com.obbera.fidelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.beans.Marque;
import com.obbera.common.BaseActivity;
import com.obbera.common.CacheManager;
import com.obbera.common.CoverFlow;
import com.obbera.common.RangeSeekBar;
import com.obbera.common.Utils;

/** The catalogue from the menu, against the stand-in server's catalogue.json (7 products, 4 brands). */
@RunWith(RobolectricTestRunner.class)
public class CatalogFragmentTest {

	/**
	 * The offline test seeds the cache under this exact key, so the catalogue finds a kept answer
	 * with no products.
	 */
	private static final String URL = "https://api.example/service.php/api/catalogue?version=1.5";
	/**
	 * Every model in adapter order when no filter applies; lists are compared whole, so both order
	 * and count matter.
	 */
	private static final List<String> ALL = Arrays.asList("Galaxy A15", "Galaxy S24", "iPhone 15", "iPhone 13", "Nova 11",
			"G22", "105");

	/**
	 * Set by start or by the push test; every view lookup goes through it, so one of them must run
	 * before the helpers are used.
	 */
	private MainActivity activity;

	private void start() {
		// Device.install runs before the activity is built so that the activity starts with it in
		// place; the final run lets the start's work proceed before the menu is used.
		Device.install();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.run(300);
	}

	/** Menu, then the "catalogue" item; waits until the fragment shows its grid (with products when expected). */
	private View openCatalogue(boolean withProducts) {
		BaseActivity.MENU.performClick();
		activity.findViewById(R.id.menu_item_one).performClick();
		// Polls at most 100 times. When withProducts is false an empty grid is accepted, which the
		// offline test needs because it expects no products.
		for (int i = 0; i < 100; i++) {
			Device.run(100);
			Fragment f = shown();
			if (f instanceof CatalogFragment && f.getView() != null && (!withProducts || !models().isEmpty())) {
				Device.run(100);
				return f.getView();
			}
		}
		// Naming the fragment that was found turns a timeout into a clue about which screen was
		// reached instead.
		throw new AssertionError("catalogue not shown, found " + shown());
	}

	private Fragment shown() {
		// The fragment in contentLayout changes as screens are replaced, so callers query it each
		// time instead of keeping the result.
		return activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
	}

	private <T extends Fragment> T waitFor(Class<T> type) {
		// Polls at most 50 steps for the given type, then asserts and casts. The assertion message
		// names what was shown instead.
		for (int i = 0; i < 50 && !type.isInstance(shown()); i++) {
			Device.run(100);
		}
		assertTrue("shown: " + shown(), type.isInstance(shown()));
		return type.cast(shown());
	}

	private View view(int id) {
		// Throws NullPointerException if no fragment is shown or its view does not exist yet.
		return shown().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The models the grid shows, in adapter order (items go to the two columns in turn). */
	private List<String> models() {
		List<List<TextView>> columns = new ArrayList<>();
		// The staggered grid's first child holds one ViewGroup per column, and each column holds
		// item views that carry a grid_item_model text.
		ViewGroup grid = (ViewGroup) ((ViewGroup) view(R.id.staggeredGridView1)).getChildAt(0);
		for (int c = 0; c < grid.getChildCount(); c++) {
			List<TextView> column = new ArrayList<>();
			ViewGroup col = (ViewGroup) grid.getChildAt(c);
			for (int i = 0; i < col.getChildCount(); i++) {
				column.add((TextView) col.getChildAt(i).findViewById(R.id.grid_item_model));
			}
			columns.add(column);
		}
		List<String> out = new ArrayList<>();
		int total = 0;
		for (List<TextView> column : columns) {
			total += column.size();
		}
		// Items alternate between columns, so item i is row i / n of column i % n. With two
		// columns and 7 items, item 5 is row 2 of column 1 and item 6 is row 3 of column 0. This
		// works only while no column is shorter than a column after it.
		for (int i = 0; i < total; i++) {
			out.add(columns.get(i % columns.size()).get(i / columns.size()).getText().toString());
		}
		return out;
	}

	private void tapProduct(String model) {
		// Clicks the first item in any column whose model text equals the given one exactly,
		// including case.
		ViewGroup grid = (ViewGroup) ((ViewGroup) view(R.id.staggeredGridView1)).getChildAt(0);
		for (int c = 0; c < grid.getChildCount(); c++) {
			ViewGroup col = (ViewGroup) grid.getChildAt(c);
			for (int i = 0; i < col.getChildCount(); i++) {
				if (((TextView) col.getChildAt(i).findViewById(R.id.grid_item_model)).getText().toString().equals(model)) {
					col.getChildAt(i).performClick();
					return;
				}
			}
		}
		throw new AssertionError(model + " not in the grid");
	}

	private void tapBrand(int position) {
		// The selected view is passed, but the position is what picks the brand. Position 0 is the
		// all-brands entry.
		CoverFlow flow = (CoverFlow) view(R.id.coverflow);
		flow.performItemClick(flow.getSelectedView(), position, position);
		Device.run(100);
	}

	/** Drags one thumb of the points slider from one value to another, as a finger does. */
	private void drag(int from, int to) {
		ViewGroup panel = (ViewGroup) view(R.id.catalog_filtre_slider_rl);
		View bar = null;
		for (int i = 0; i < panel.getChildCount(); i++) {
			if (panel.getChildAt(i) instanceof RangeSeekBar) {
				bar = panel.getChildAt(i);
			}
		}
		assertNotNull("slider in the filter panel", bar);
		// The drag assumes a 12 dp inset at each end of the bar, and a value v in 0..10000 maps to
		// x = r + v / 10000 * w. With density 1 and a width of 224, r is 12, w is 200, and 5000
		// lands at x = 112.
		float r = 12 * bar.getResources().getDisplayMetrics().density;
		float w = bar.getWidth() - 2 * r;
		// A bar with no width would put every value at the same point, so the test stops if layout
		// gave the slider no size.
		assertTrue(w > 0);
		float y = bar.getHeight() / 2f;
		// Down, move and up at increasing event times form one gesture. The value from should be
		// where a thumb sits, for example 0 or 10000 at the ends.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r + from / 10000f * w, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, r + to / 10000f * w, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, r + to / 10000f * w, y, 0));
		Device.run(100);
	}

	private void openFilter() {
		// The filter button is a static field of BaseActivity. The visibility assertion makes sure
		// each filter step starts from an open panel.
		BaseActivity.buttonFilter.performClick();
		Device.run(200);
		assertEquals(View.VISIBLE, view(R.id.catalog_filtre_rl).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured as on a device
	public void browseShowsProductsBrandsAndAccount() {
		Context app = RuntimeEnvironment.getApplication();
		// Account values are saved before start so that the header can show them once the
		// catalogue opens.
		Utils.saveTextFile("Moncompte", "212677889900", app);
		Utils.saveTextFile("Point", "4300", app);
		Utils.saveTextFile("DateFin", "31/12/2027", app);
		start();
		openCatalogue(true);

		assertEquals("Catalogue", BaseActivity.mHeaderTitle.getText().toString().trim());
		assertEquals(View.VISIBLE, BaseActivity.buttonFilter.getVisibility());
		assertEquals(ALL, models());
		CoverFlow flow = (CoverFlow) view(R.id.coverflow);
		List<String> brands = new ArrayList<>();
		for (int i = 0; i < flow.getAdapter().getCount(); i++) {
			brands.add(((Marque) flow.getAdapter().getItem(i)).getmMarque());
		}
		// The all-brands entry comes first, ahead of the four brands, and tapBrand positions index
		// into this list.
		assertEquals(Arrays.asList("Toutes les marques", "Samsung", "Apple", "Huawei", "NOKIA"), brands);
		assertEquals(View.VISIBLE, view(R.id.headMesPoint).getVisibility());
		assertEquals("212677889900", text(R.id.textTel));
		// A line count of 1 checks that the number fits on one line, which relies on the native
		// text measuring chosen above.
		assertEquals(1, ((TextView) view(R.id.textTel)).getLineCount());
		assertEquals("4300", text(R.id.SoldeFidelio));
		assertEquals("31/12/2027", text(R.id.textEngagement));
		assertEquals(View.GONE, view(R.id.Message_CNX).getVisibility());
	}

	@Test
	public void offlineShowsConnectionMessageAndRetryLoads() {
		Context app = RuntimeEnvironment.getApplication();
		// A catalogue kept from an earlier session that had no product, and no way to the server now.
		CacheManager.sharedCacheManager(app).putCacheEntry(URL,
				"{\"response\":{\"complement_argent\":\"0\",\"catalogue\":[],\"logos\":[]}}", app);
		// There is no active network, and the trust store is cleared so the HTTPS request fails.
		// The old value is put back in finally, so the retry below and later tests can reach the
		// server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStore");
		try {
			start();
			openCatalogue(false);
			// Waits up to 50 steps for the error toast raised by the failed request.
			for (int i = 0; i < 50 && !"Erreur!".equals(ShadowToast.getTextOfLatestToast()); i++) {
				Device.run(100);
			}
			assertEquals("Erreur!", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("javax.net.ssl.trustStore", trustStore);
		}
		// With an empty kept answer and a failed request, both messages show and the grid stays
		// empty.
		assertEquals(View.VISIBLE, view(R.id.Message_CNX).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.Messageerror).getVisibility());
		assertEquals(0, models().size());

		// The data view acts as the retry. Once the trust store is restored, retrying loads every
		// product and hides both messages.
		view(R.id.data).performClick();
		for (int i = 0; i < 50 && models().isEmpty(); i++) {
			Device.run(100);
		}
		assertEquals(ALL, models());
		assertEquals(View.GONE, view(R.id.Message_CNX).getVisibility());
		assertEquals(View.GONE, view(R.id.Messageerror).getVisibility());
	}

	@Test
	public void timersEndOnceTheirTaskHasRun() {
		// Snapshots the threads alive before the test. A Timer- thread that appeared later and is
		// still alive after the extra run fails the test.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		start();
		openCatalogue(true);
		Device.run(300);
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertTrue(t.getName(), before.contains(t) || !t.getName().startsWith("Timer-"));
	}

	@Test
	public void filterKeepsBrandWithinRange() {
		start();
		openCatalogue(true);
		openFilter();
		// Picking a brand also closes the panel, which the INVISIBLE check confirms, so the filter
		// is reopened before the drag.
		tapBrand(1);
		assertEquals("Samsung", text(R.id.catalog_filtre_caroussel_marque_selectionne));
		assertEquals(Arrays.asList("Galaxy A15", "Galaxy S24"), models());
		assertEquals(View.INVISIBLE, view(R.id.catalog_filtre_rl).getVisibility());

		openFilter();
		// Moving the upper thumb from the end to the middle sets the maximum to 5000. The Samsung
		// choice is kept, so only one product remains.
		drag(10000, 5000);
		assertEquals("5000", text(R.id.catalog_simulateur_max_tv));
		assertEquals(Arrays.asList("Galaxy A15"), models());
	}

	@Test
	public void filterRules() {
		start();
		openCatalogue(true);
		openFilter();
		// Bounds are kept: 150 and 1200 are points of products.
		drag(0, 150);
		drag(10000, 1200);
		assertEquals("150", text(R.id.catalog_simulateur_min_tv));
		assertEquals("1200", text(R.id.catalog_simulateur_max_tv));
		// Only three products fall within 150..1200, and they stay in catalogue order.
		assertEquals(Arrays.asList("Galaxy A15", "G22", "105"), models());
		// The logo's brand "NOKIA" matches the products' "Nokia".
		tapBrand(4);
		assertEquals(Arrays.asList("G22", "105"), models());
		// No Apple product within 150..1200: the "no result" message.
		openFilter();
		tapBrand(2);
		assertEquals(0, models().size());
		// An empty result shows Message_filter in addition to the empty grid.
		assertEquals(View.VISIBLE, view(R.id.Message_filter).getVisibility());
		// All brands again, within the same range.
		openFilter();
		tapBrand(0);
		assertEquals("Toutes les marques", text(R.id.catalog_filtre_caroussel_marque_selectionne));
		assertEquals(Arrays.asList("Galaxy A15", "G22", "105"), models());
		assertEquals(View.GONE, view(R.id.Message_filter).getVisibility());
	}

	@Test
	public void productSheetShowsTappedProduct() {
		start();
		openCatalogue(true);
		tapProduct("iPhone 13");
		// Waits until the product sheet replaces the catalogue, then runs once more before its
		// fields are read.
		waitFor(FicheProduitFragment.class);
		Device.run(100);

		assertEquals("Apple", text(R.id.fiche_produit_marque));
		assertEquals("iPhone 13", text(R.id.fiche_produit_model));
		assertEquals("6200 points", text(R.id.fiche_produit_points));
		assertEquals("Prix : 6990 DH", text(R.id.fiche_produit_prix));
		assertEquals(View.GONE, view(R.id.fiche_produit_promotion).getVisibility());
		assertEquals("Offre réservée aux membres Fidelio", text(R.id.fiche_produit_mention));
		ViewGroup rows = (ViewGroup) view(R.id.fiche_produit_proprietes);
		List<String> texts = new ArrayList<>();
		List<Integer> icons = new ArrayList<>();
		// Each property row pairs a text with an icon. Icons are checked by the drawable resource
		// they were made from, so rows and icons must appear in the same order.
		for (int i = 0; i < rows.getChildCount(); i++) {
			texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.fiche_produit_propriete_text)).getText().toString());
			icons.add(shadowOf(((ImageView) rows.getChildAt(i).findViewById(R.id.fiche_produit_propriete_icon)).getDrawable())
					.getCreatedFromResId());
		}
		assertEquals(Arrays.asList("6.1\"", "12 MP", "A15 Bionic", "128 Go", "5G", "iOS"), texts);
		assertEquals(Arrays.asList(R.drawable.fiche_produit_grandvv_icon, R.drawable.fiche_produit_appareil_icon,
				R.drawable.fiche_produit_navigation_icon, R.drawable.fiche_produit_cloud_icon,
				R.drawable.fiche_produit_connecte_icon, R.drawable.fiche_produit_os_icon), icons);
	}

	@Test
	public void productImageOpensFullScreen() {
		start();
		openCatalogue(true);
		tapProduct("Nova 11");
		waitFor(FicheProduitFragment.class);
		Device.run(100);
		view(R.id.fiche_produit_image).performClick();
		waitFor(FragmentMarqueFullScreen.class);

		assertEquals("https://api.example/img/catalogue/105_l.png", FicheProduitFragment.ImgProduit);
		ImageView full = (ImageView) view(R.id.imageFull);
		// The full-screen image starts as the default icon, and polling until it changes shows
		// that the image has loaded.
		for (int i = 0; i < 50 && shadowOf(full.getDrawable()).getCreatedFromResId() == R.drawable.default_wd_icon; i++) {
			Device.run(100);
		}
		assertNotEquals(R.drawable.default_wd_icon, shadowOf(full.getDrawable()).getCreatedFromResId());

		// Tapping the full image goes back to the sheet of the same product.
		full.performClick();
		waitFor(FicheProduitFragment.class);
		Device.run(100);
		assertEquals("Nova 11", text(R.id.fiche_produit_model));
	}

	/** A push of type "lc" opens the catalogue whose filter the header's button drives. */
	@Test
	public void pushOpensCatalogueWithItsFilter() {
		Context app = RuntimeEnvironment.getApplication();
		// typePush is saved before the activity is built, and the intent carries isPush, so the
		// catalogue opens without going through the menu.
		Utils.saveTextFile("typePush", "lc", app);
		Device.install();
		activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("isPush", "true"))
				.setup().get();
		// Polls until the catalogue shows products, since no openCatalogue call waits here.
		for (int i = 0; i < 50 && !(shown() instanceof CatalogFragment && !models().isEmpty()); i++) {
			Device.run(100);
		}
		assertEquals(ALL, models());
		openFilter();
	}
}
