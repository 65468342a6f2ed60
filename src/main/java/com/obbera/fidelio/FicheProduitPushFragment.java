/*
 * Opens the product sheet from a push when only the product id is known. The parent's onCreateView
 * runs with no product, so only the header is set up. Then the whole catalogue is fetched through
 * WSTask, and this fragment receives the network callbacks. When the response arrives, the entry
 * whose "id" equals the "id" argument is turned into a Produit and drawn with the parent's
 * afficherProduit. If nothing matches or the JSON is malformed, a toast reports it.
 */
package com.obbera.fidelio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obbera.common.NetworkJobCallBack;
import com.obbera.ws.WSTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product sheet opened from a push: loads the catalogue and shows the product whose id is the "id"
 * argument (the stored "idPush").
 */
public class FicheProduitPushFragment extends FicheProduitFragment implements NetworkJobCallBack {

	private static final String URL_CATALOGUE = "https://api.example/service.php/api/catalogue?version=1.5";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mProduit is normally null here, so the parent draws no product and only prepares mView,
		// which the callbacks below need.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Fetches the catalogue on every view creation; the callbacks below show the progress bar
		// and the result.
		new WSTask(URL_CATALOGUE, this, getActivity()).getRemoteContent();
		return view;
	}

	@Override
	public void networkCallStarted() {
		mView.findViewById(R.id.fiche_produit_progress).setVisibility(View.VISIBLE);
	}

	@Override
	public void networkCallFinished(String response) {
		// The response can arrive after the fragment has left its activity; touching views or
		// showing a toast would then fail.
		if (getActivity() == null) {
			return;
		}
		mView.findViewById(R.id.fiche_produit_progress).setVisibility(View.GONE);
		// The "id" argument is required; without arguments this call throws.
		String id = getArguments().getString("id");
		try {
			JSONArray catalogue = new JSONObject(response).getJSONObject("response").getJSONArray("catalogue");
			for (int i = 0; i < catalogue.length(); i++) {
				JSONObject jsonObject = catalogue.getJSONObject(i);
				// A catalogue entry without "id" throws JSONException and ends the search, leading
				// to the toast below.
				if (jsonObject.getString("id").equals(id)) {
					setmProduit(CatalogFragment.lireProduit(jsonObject));
					afficherProduit();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when no entry matches or parsing failed.
		Toast.makeText(getActivity(), "Produit introuvable", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void networkCallFailed() {
		if (getActivity() != null) {
			mView.findViewById(R.id.fiche_produit_progress).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
	}
}
