/*
 * Shows the agencies of one city as a list and on a map. onActivityCreated calls init, which
 * starts a WSTask request to the agency service. setUpLayout reads the JSON from getmResponse,
 * groups agencies by city, keeps the city given to the constructor, lists the agency names and
 * places a MyMapFragment with all of them in layout_map. Tapping a row puts a map of that single
 * agency and a FragmentAgenceDetail in the two panes and enlarges the map. The header widgets of
 * BaseActivity and MainActivity, and AgencesFragment.layout_map, are static and shared with other
 * screens, so each visit sets them again.
 */
package com.obbera.fidelio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.obbera.beans.Agence;
import com.obbera.beans.AgenceVille;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.MyMapFragment;
import com.obbera.common.Utils;
import com.obbera.ws.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgencesParVille extends BaseFragment {

	ListView maListViewPerso;
	String longitude;
	/**
	 * Static and shared by every instance; setUpLayout replaces it on each load. The row click
	 * handler indexes it by list position, so it must stay in the same order as the adapter rows.
	 */
	public static ArrayList<Agence> mAgenceVille= new ArrayList<Agence>();
	String ville;
	/**
	 * Built once when the class loads, from whatever list mAgenceVille held at that moment.
	 */
	public static MyMapFragment mapFragment = new MyMapFragment(mAgenceVille);
	public static boolean  Detail ;

	/**
	 * Constructor
	 * @param ville: name of the city.
	 */
	public AgencesParVille(String ville) {
		super();
		this.ville=ville;
	}

	/**
	 * With this constructor ville stays null.
	 */
	public AgencesParVille() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		MainActivity.pause=false;
		View v = inflater.inflate(R.layout.agences_par_ville_layout, container, false);

		// Turns the header's menu button into a disabled back-style button and shows rt as the
		// working back control.
		AgencesFragment.layout_map.setVisibility(View.VISIBLE);
		MainActivity.txtChargementCata.setVisibility(View.GONE);
		BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
		BaseActivity.MENU.setClickable(false);
		BaseActivity.Retour.setVisibility(View.GONE);
		BaseActivity.rt.setVisibility(View.VISIBLE);

		BaseActivity.rt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends rt taps to the activity's normal back handling.
				getActivity().onBackPressed();
			}


		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs init here because WSTask needs getActivity(), which is set by this point.
		init();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Web Service
	 */
	@Override
	public void init(){
		setmURL("https://www.service.example/service.php/api/agence");
		// Passes this fragment and the activity to the task, then starts the fetch.
		mWSTask = new WSTask(getmURL(), this, getActivity());
		mWSTask.getRemoteContent();

	}


	@Override
	public void setUpLayout(){
		mAgenceVille=new ArrayList<Agence>();
		ArrayList<AgenceVille> res=new ArrayList<AgenceVille>();

		// Expected shape is {"response":[{"ville":…, "agences":[{nom, activite, telephone,
		// adresse, ville, latitude, longitude}]}]}. getString throws when a key is missing and the
		// catch shows a toast. A city is added to res only after all its agencies have parsed. For
		// example, if the second city's third agency lacks "telephone", res holds only the first
		// city.
		try {
			JSONObject mJsonResponse = new JSONObject(getmResponse());
			JSONArray mJsonVilles = mJsonResponse.getJSONArray("response");
			for (int i=0;i<mJsonVilles.length();i++) {
				AgenceVille av = new AgenceVille();
				av.setVille(mJsonVilles.getJSONObject(i).getString("ville"));
				JSONArray mJsonAgences = mJsonVilles.getJSONObject(i).getJSONArray("agences");
				for (int j=0;j<mJsonAgences.length();j++) {
					Agence ag = new Agence();
					JSONObject Jsonagenc = mJsonAgences.getJSONObject(j);
					ag.setNom(Jsonagenc.getString("nom"));
					ag.setActivite(Jsonagenc.getString("activite"));
					ag.setTelephone(Jsonagenc.getString("telephone"));
					ag.setAdresse(Jsonagenc.getString("adresse"));
					ag.setVille(Jsonagenc.getString("ville"));
					ag.setLatitude(Jsonagenc.getString("latitude"));
					ag.setLongitude(Jsonagenc.getString("longitude"));
					av.addAgence(ag);
				}
				res.add(av);
			}

		}catch (Exception e){
			Toast.makeText(getActivity(), "Erreur!", Toast.LENGTH_SHORT).show();
		}
		// Swaps in the agencies of the city matching ville, as chosen by
		// AgenceVille.getAgencesByVille.
		mAgenceVille = AgenceVille.getAgencesByVille(res, ville).getAgences();
		try{

			// The list is looked up through the activity, not the fragment's inflated view.
			maListViewPerso = (ListView) getActivity().findViewById(R.id.listv_agences_ville);
			ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map;
			// Builds one row map per agency under key "agence_ville", in mAgenceVille order, so
			// row i is agency i.
			for (Agence element : mAgenceVille) {
				map = new HashMap<String, String>();
				map.put("agence_ville", element.getNom());
				listItem.add(map);
			}

			// Création d'un SimpleAdapter qui se chargera de mettre les items
			// présents dans notre liste (listItem) dans la vue affichageitem
			SimpleAdapter mSchedule = new SimpleAdapter(getActivity()
					.getBaseContext(), 
					listItem,
					R.layout.adapter_agences_ville,
					new String[] { "agence_ville" },
					new int[] { R.id.nom_agence_ville });
			// On attribut à notre listView l'adapter que l'on vient de créer
			maListViewPerso.setAdapter(mSchedule);

			maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					final Agence agence=mAgenceVille.get(position);
					ArrayList<Agence> agenceSingle = new ArrayList<Agence>();
					agenceSingle.add(agence);
					// Both panes are replaced without a back-stack entry, so back does not undo
					// the detail view.
					Utils.addSimpleFragmentWithoutBackStack(getActivity(), new MyMapFragment(agenceSingle), R.id.layout_map);
					Utils.addSimpleFragmentWithoutBackStack(getActivity(), new FragmentAgenceDetail(agence, "AgencesParVille"), R.id.layout_list);

					// A weight of 2f for the map here, against the 1f used in the city view below.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f);
					AgencesFragment.layout_map.setLayoutParams(lp);
				}
			});
		}catch (Exception e){}

		// The all-agencies map goes in only when the city has agencies. Otherwise layout_map keeps
		// whatever it showed before.
		if (mAgenceVille.size()!=0){
			Utils.addSimpleFragmentWithoutBackStack(getActivity(), new MyMapFragment(mAgenceVille), R.id.layout_map);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
			AgencesFragment.layout_map.setLayoutParams(lp);

		}
		super.setUpLayout();
	}

}
