package com.obbera.fidelio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obbera.beans.Produit;
import com.obbera.beans.ProduitPropriete;
import com.obbera.common.NetworkJobCallBack;
import com.obbera.ws.WSTask;

import java.util.ArrayList;
import java.util.Iterator;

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
		View view = super.onCreateView(inflater, container, savedInstanceState);
		new WSTask(URL_CATALOGUE, this, getActivity()).getRemoteContent();
		return view;
	}

	@Override
	public void networkCallStarted() {
		mView.findViewById(R.id.fiche_produit_progress).setVisibility(View.VISIBLE);
	}

	@Override
	public void networkCallFinished(String response) {
		if (getActivity() == null) {
			return;
		}
		mView.findViewById(R.id.fiche_produit_progress).setVisibility(View.GONE);
		String id = getArguments().getString("id");
		try {
			JSONArray catalogue = new JSONObject(response).getJSONObject("response").getJSONArray("catalogue");
			for (int i = 0; i < catalogue.length(); i++) {
				JSONObject jsonObject = catalogue.getJSONObject(i);
				if (jsonObject.getString("id").equals(id)) {
					setmProduit(lireProduit(jsonObject));
					afficherProduit();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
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

	private Produit lireProduit(JSONObject jsonObject) throws JSONException {
		Produit produit = new Produit();
		produit.setmId(jsonObject.getString("id"));
		produit.setmLargeImage(jsonObject.getString("large_image"));
		produit.setmSmallImage(jsonObject.getString("small_image"));
		produit.setMention(jsonObject.getString("mention"));
		produit.setmMarque(jsonObject.getString("marque"));
		produit.setmModel(jsonObject.getString("model"));
		produit.setmNouveaute(jsonObject.getString("nouveaute"));
		produit.setmPointsRequis(jsonObject.getString("point_requis"));
		produit.setmPrix(jsonObject.getString("prix"));
		produit.setmPromotion(jsonObject.getString("promotion"));

		ArrayList<ProduitPropriete> proprietes = new ArrayList<ProduitPropriete>();
		JSONArray jsonArray = jsonObject.getJSONArray("proprietes");
		for (int j = 0; j < jsonArray.length(); j++) {
			JSONObject jo = jsonArray.getJSONObject(j);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String valeur = jo.getString(key);
				ProduitPropriete propriete = new ProduitPropriete();
				if (key.equals("ecran")) {
					propriete.setmEcran(valeur);
					propriete.setIcon(R.drawable.fiche_produit_grandvv_icon);
				} else if (key.equals("camera")) {
					propriete.setmCamera(valeur);
					propriete.setIcon(R.drawable.fiche_produit_appareil_icon);
				} else if (key.equals("cpu")) {
					propriete.setmCpu(valeur);
					propriete.setIcon(R.drawable.fiche_produit_navigation_icon);
				} else if (key.equals("memoire")) {
					propriete.setmMemoire(valeur);
					propriete.setIcon(R.drawable.fiche_produit_cloud_icon);
				} else if (key.equals("connectivite")) {
					propriete.setmConnectivite(valeur);
					propriete.setIcon(R.drawable.fiche_produit_connecte_icon);
				} else if (key.equals("os")) {
					propriete.setmOs(valeur);
					propriete.setIcon(R.drawable.fiche_produit_os_icon);
				} else {
					continue;
				}
				proprietes.add(propriete);
			}
		}
		produit.setProprietes(proprietes);
		return produit;
	}
}
