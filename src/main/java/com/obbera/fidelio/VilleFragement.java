/*
 * Shows the list of cities that have agencies. A tap on a city fills the map and list areas of
 * AgencesFragment with that city's agencies. onCreateView sets up the shared header widgets held
 * as statics on BaseActivity, and onViewCreated calls init, which starts a WSTask fetch of the
 * agency endpoint. setUpLayout turns the text from getmResponse() into AgenceVille objects, each
 * with its Agence list, and binds them to the list view through VilleAdapter. A Flurry session
 * spans onStart to onStop.
 */
package com.obbera.fidelio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obbera.beans.Agence;
import com.obbera.beans.AgenceVille;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.MyMapFragment;
import com.obbera.common.Utils;
import com.obbera.ws.WSTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VilleFragement extends BaseFragment{
    public static boolean back = false;
    String longitude ; 
    ListView maListViewPerso ;
    private ArrayList<AgenceVille> mAgenceVille = new ArrayList<AgenceVille>();
    /**
     * Renders each AgenceVille as a row showing only its city name, with background colors
     * alternating by position.
     */
    class VilleAdapter extends ArrayAdapter<AgenceVille> {
		private Context context;
		private ArrayList<AgenceVille> villeA;

		public VilleAdapter(Context context,
				ArrayList<AgenceVille> villeA) {
			super(context, R.layout.adapter_ville, villeA);
			this.context = context;
			this.villeA = villeA;
		}
		/**
		 * 
		 * @param position
		 *            de l'element
		 * @param convertView
		 * @param parent
		 *            ViewGroup
		 * @return vue
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AgenceVille ville = villeA.get(position);
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(
					R.layout.adapter_ville, parent,
					false);
			 RelativeLayout listitem = (RelativeLayout)rowView.findViewById(R.id.row_ville);
			    // Modifie couleur des lignes de la liste
				if (position % 2 == 0) {
					listitem.setBackgroundColor(Color.WHITE);
				} else {
					listitem.setBackgroundColor(Color.parseColor("#F1F1F1"));
				}
				// Charge titre
				TextView name = (TextView) rowView
						.findViewById(R.id.nom_ville);
				name.setText(ville.getVille());
			
			return rowView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.pause = false;
		View rootview = inflater.inflate(R.layout.villes_layout, container,
				false);
		MainActivity.txtChargementCata.setVisibility(View.GONE);
		BaseActivity.mHeaderTitle.setText("Agences");
		BaseActivity.bnt_envoi.setVisibility(View.GONE);
	   	BaseActivity.buttonFilter.setVisibility(View.GONE);
		// setOnClickListener just below makes rt clickable again, so the false set here does not
		// last. A tap goes back only while the fragment is attached, since getActivity() is null
		// after detach.
		BaseActivity.rt.setClickable(false);
		BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
		BaseActivity.MENU.setClickable(false);
		BaseActivity.Retour.setVisibility(View.GONE);
		BaseActivity.rt.setVisibility(View.VISIBLE);
		BaseActivity.rt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity() != null)
					getActivity().onBackPressed();
			}
		});
		
		
		return rootview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// init starts the fetch before the base class handles onViewCreated.
		init();
		super.onViewCreated(view, savedInstanceState);
	}
	
	/*
	 * Initialiser les variables de classe
	 */
	@Override
	public void init() {
		setmURL("https://www.service.example/service.php/api/agence");
		mWSTask = new WSTask(getmURL(), this, getActivity());
		mWSTask.getRemoteContent();
	}



	@Override
	public void setUpLayout() {
		if (getActivity() != null) {
			// A fresh list on each call keeps a second response from adding duplicate cities, and
			// the adapter below is built on this new list.
			this.mAgenceVille = new ArrayList<AgenceVille>();
              try{
            	// The expected shape is a "response" array of cities. Each city has "ville" and an
            	// "agences" array whose items carry nom, activite, telephone, adresse, ville,
            	// latitude and longitude, and every key is required.
            	JSONArray array = new JSONObject(getmResponse()).getJSONArray("response");
            	for( int x=0; x < array.length(); x++){
            		AgenceVille agv = new AgenceVille();
            		agv.setVille(array.getJSONObject(x).getString("ville"));
            		JSONArray ListeAgence = array.getJSONObject(x).getJSONArray("agences");
            		for(int i=0; i<ListeAgence.length(); i++){
            			
            			Agence ag = new Agence();
                		JSONObject jsonAgence = ListeAgence.getJSONObject(i);
                		
                		ag.setNom(jsonAgence.getString("nom"));
                		ag.setActivite(jsonAgence.getString("activite"));
                		ag.setTelephone(jsonAgence.getString("telephone"));
                		ag.setAdresse(jsonAgence.getString("adresse"));
                		ag.setVille(jsonAgence.getString("ville"));
                		ag.setLatitude(jsonAgence.getString("latitude"));
                		ag.setLongitude(jsonAgence.getString("longitude"));
                		agv.addAgence(ag);
                		
                
            	     }	
            		 // A city is added only after all its agencies parse. If the second agency of
            		 // the third city lacks adresse, the first two cities stay listed, the third
            		 // is dropped and the error toast shows.
            		 this.mAgenceVille.add(agv);
            	}
              }catch(Exception ex){
            	  Toast.makeText(getActivity(), "Erreur!", Toast.LENGTH_SHORT).show();
            	  Log.d("VilleFragment: ", ex.getMessage());
              }
              
			try{
					// The list view is looked up through the activity rather than this fragment's
					// root view, so it must already be in the activity's view hierarchy when this
					// runs.
					maListViewPerso = (ListView) getActivity().findViewById(R.id.listv_villes);
					VilleAdapter adapter = new VilleAdapter(
					getActivity(), mAgenceVille);
					
					// Ajout de la liste au Listview	
							maListViewPerso.setAdapter(adapter);
							maListViewPerso
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, final int position, long id) {
											 try {
										      // The map shows the chosen city's agencies until
										      // AgencesParVille has loaded its own list.
										      Utils.addSimpleFragment(getActivity(), new MyMapFragment(
													mAgenceVille.get(position).getAgences()),R.id.layout_map);
										      // Both fragments go into AgencesFragment's
										      // containers. The tapped position indexes
										      // mAgenceVille directly, which matches the rows
										      // because the adapter was built on that same list.
										      Utils.addSimpleFragment(getActivity(), 
													   new AgencesParVille(mAgenceVille.get(position).getVille()),
														   R.id.layout_list);
										      AgencesFragment.bChoisirVille.setText(mAgenceVille.get(position).getVille());
										      
											      // A zero height with weight 1 sizes layout_map from
											      // its share of the parent LinearLayout's free space.
											      LinearLayout.LayoutParams params = 
											      new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

											    	AgencesFragment.layout_map.setLayoutParams(params);
											    	// Logs one Flurry event per tap, named "Ville -"
											    	// followed by the city name.
											    	FlurryAgent.onEvent("Ville -"+mAgenceVille.get(position).getVille());
											    	
													} catch (Exception ex) {
														 Log.d("VilleFragment: ", ex.getMessage());
													}

										}
										
						});
									// Before any tap, the city button shows its prompt and the map
									// gets the same weighted size it gets after a selection.
									AgencesFragment.bChoisirVille.setText("Choisir votre ville");
									LinearLayout.LayoutParams params = 
											      new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

											    	AgencesFragment.layout_map.setLayoutParams(params);
			}catch(Exception ex){
				 Log.d("VilleFragment: ", ex.getMessage());
			}
		}
		// The base setUpLayout runs even when the fragment has no activity and none of the steps
		// above ran.
		super.setUpLayout();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));
		// A session resumed within 10 000 ms of onEndSession continues the same Flurry session
		// instead of starting a new one.
		FlurryAgent.setContinueSessionMillis(10000);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
   
	
}
