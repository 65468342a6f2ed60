/*
 * Fills the product sheet from a Produit set before the view is built. onCreateView sets up the
 * shared header when MainActivity hosts it, then calls afficherProduit, which writes the text
 * lines, loads the image and rebuilds the list of characteristics. FicheProduitPushFragment reuses
 * afficherProduit after loading the product itself. Tapping the image hands its URL to
 * FragmentMarqueFullScreen through the static ImgProduit. The nested PubView task reloads banner
 * data off the main thread and then refreshes whatever pager the current screen shows.
 */
package com.obbera.fidelio;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbera.beans.Produit;
import com.obbera.beans.ProduitPropriete;
import com.obbera.common.BaseActivity;
import com.obbera.common.Utils;

/**
 * Product sheet of the catalogue: brand, model, image, required points, price, promotion, mention
 * and characteristics. Tapping the image shows it full screen.
 */
public class FicheProduitFragment extends Fragment {

	/** URL of the image FragmentMarqueFullScreen shows. */
	public static String ImgProduit = "";
	/**
	 * Set through setmProduit before onCreateView; if it is still null there, the sheet stays
	 * hidden until a subclass sets it and calls afficherProduit.
	 */
	private Produit mProduit;
	/**
	 * Kept so afficherProduit and subclasses can reach the inflated layout after onCreateView has
	 * returned.
	 */
	protected View mView;

	public void setmProduit(Produit produit) {
		mProduit = produit;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity.pause = false;
		mView = inflater.inflate(R.layout.fiche_produit_fragment, container, false);

		// The shared header exists only when the host is MainActivity (not PushActivity).
		if (BaseActivity.MENU != null) {
			// The spaces pad the title on both sides of the shared header.
			BaseActivity.mHeaderTitle.setText("   " + "Catalogue" + "   ");
			BaseActivity.buttonFilter.setVisibility(View.GONE);
			BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
			BaseActivity.MENU.setClickable(false);
			BaseActivity.Retour.setVisibility(View.GONE);
			BaseActivity.rt.setVisibility(View.VISIBLE);
			// The back arrow replaces the menu button, which is made unclickable above, so this
			// listener is the only way back from the header.
			BaseActivity.rt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}

		// With no product yet, nothing is filled in and the content view keeps the visibility set
		// by its layout.
		if (mProduit != null) {
			afficherProduit();
		}
		return mView;
	}

	protected void afficherProduit() {
		// Final so the image click listener can capture it.
		final Produit produit = mProduit;

		((TextView) mView.findViewById(R.id.fiche_produit_marque)).setText(produit.getmMarque());
		((TextView) mView.findViewById(R.id.fiche_produit_model)).setText(produit.getmModel());
		// The visibility test uses the raw value, not the built text, so a null or blank count
		// hides the line instead of showing "null points"; "1200" is shown as "1200 points".
		afficher(R.id.fiche_produit_points, produit.getmPointsRequis(), produit.getmPointsRequis() + " points");
		// Likewise "250" becomes "Prix : 250 DH", and a missing price never shows as "Prix : null
		// DH".
		afficher(R.id.fiche_produit_prix, produit.getmPrix(), "Prix : " + produit.getmPrix() + " DH");
		afficher(R.id.fiche_produit_promotion, produit.getmPromotion(), produit.getmPromotion());
		afficher(R.id.fiche_produit_mention, produit.getMention(), produit.getMention());

		ImageView image = (ImageView) mView.findViewById(R.id.fiche_produit_image);
		// Glide loads asynchronously and is tied to the host activity's lifecycle.
		Glide.with(getActivity()).load(produit.getmLargeImage()).into(image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static must hold the URL before the full-screen fragment is added, because
				// that fragment reads it.
				ImgProduit = produit.getmLargeImage();
				Utils.addSimpleFragment(getActivity(), new FragmentMarqueFullScreen(), R.id.contentLayout);
			}
		});

		LinearLayout proprietes = (LinearLayout) mView.findViewById(R.id.fiche_produit_proprietes);
		// Cleared first so a second call, such as the push subclass's after its download, does not
		// append the characteristics twice.
		proprietes.removeAllViews();
		if (produit.getProprietes() != null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (ProduitPropriete propriete : produit.getProprietes()) {
				String texte = texte(propriete);
				// A characteristic with none of its fields set gets no row.
				if (texte == null) {
					continue;
				}
				View ligne = inflater.inflate(R.layout.fiche_produit_propriete, proprietes, false);
				// Resource id 0 means no icon, so the layout's default image is kept.
				if (propriete.getIcon() != 0) {
					((ImageView) ligne.findViewById(R.id.fiche_produit_propriete_icon)).setImageResource(propriete.getIcon());
				}
				((TextView) ligne.findViewById(R.id.fiche_produit_propriete_text)).setText(texte);
				proprietes.addView(ligne);
			}
		}

		// Shown only after every field is set, so the sheet never appears half filled.
		mView.findViewById(R.id.fiche_produit_content).setVisibility(View.VISIBLE);
	}

	// An empty or missing value hides the line.
	private void afficher(int id, String valeur, String texte) {
		TextView tv = (TextView) mView.findViewById(id);
		if (valeur == null || valeur.trim().equals("")) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(texte);
		}
	}

	// Each characteristic sets one of these fields.
	private static String texte(ProduitPropriete p) {
		String[] valeurs = { p.getmEcran(), p.getmCamera(), p.getmCpu(), p.getmMemoire(), p.getmConnectivite(), p.getmOs() };
		for (String valeur : valeurs) {
			if (valeur != null) {
				return valeur;
			}
		}
		return null;
	}

	/**
	 * Reloads the stored banner data, then refreshes and shows the banner pager (R.id.Actu_ViewPager)
	 * whose Pub_Adapter the calling screen has just set.
	 */
	public static class PubView extends AsyncTask<Void, Void, Void> {

		/**
		 * Held until onPostExecute, which looks up the pager in this activity's current layout.
		 */
		private Activity mActivity;

		public PubView(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread, so initBanners may do slow work without blocking the UI.
			Utils.initBanners(mActivity);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On the main thread. If the current screen has no such pager, or its adapter is not
			// set yet, nothing happens.
			ViewPager pager = (ViewPager) mActivity.findViewById(R.id.Actu_ViewPager);
			if (pager != null && pager.getAdapter() != null) {
				pager.getAdapter().notifyDataSetChanged();
				pager.setVisibility(View.VISIBLE);
			}
		}
	}
}
