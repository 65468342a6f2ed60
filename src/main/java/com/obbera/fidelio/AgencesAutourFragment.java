/*
 * Shows agencies passed in by the constructor as a list of name and distance rows, and opens a
 * detail or error fragment when a row is tapped. onCreateView sets the shared header buttons
 * through BaseActivity statics and fills the ListView straight away. The list and the loading and
 * map layouts come from AgencesFragment. A tap stores the chosen agency in the static
 * agenceSingle, fills layout_list, and gives AgencesFragment.layout_map more height, which
 * onViewCreated sets back.
 */
package com.obbera.fidelio;

import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obbera.beans.Agence;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.ConnectivityUtil;
import com.obbera.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AgencesAutourFragment extends BaseFragment {
	public static final String TAG = AgencesAutourFragment.class
			.getSimpleName();

	TextView distance, nom_agence;
	ListView maListViewPerso;
	public static ArrayList<Agence> agenceSingle;
	/**
	 * Row positions index straight into this list, so its order must match the adapter rows built
	 * from it.
	 */
	private ArrayList<Agence> mAgenceAutour = new ArrayList<Agence>();

	private RelativeLayout layout_map;
	private RelativeLayout loading_layout;
	FragmentActivity autourContext;
	String latitude, longitude;

	/**
	 * Leaves autourContext and both layouts unset, and the agency list empty.
	 */
	public AgencesAutourFragment() {

	}

	/**
	 * Keeps the caller's list by reference, so a list that AgencesFragment assigns later does not
	 * reach this instance.
	 */
	public AgencesAutourFragment(FragmentActivity activity,
			RelativeLayout loading_layout, RelativeLayout layout_map,
			ArrayList<Agence> mAgenceAutour) {
		autourContext = activity;
		this.layout_map = layout_map;
		this.loading_layout = loading_layout;
		this.mAgenceAutour = mAgenceAutour;
	}

	private void initLayoutVisibility(Boolean isLoading) {
		if (isLoading) {
			// Show only the loading layout
			loading_layout.setVisibility(View.VISIBLE);
			layout_map.setVisibility(View.GONE);
		} else {
			// Show only the main layout
			loading_layout.setVisibility(View.GONE);
			layout_map.setVisibility(View.VISIBLE);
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

		View v = inflater.inflate(R.layout.agences_autour_fragment, container,
				false);

		maListViewPerso = (ListView) v.findViewById(R.id.listv_agences_autour);

		latitude = Double.toString(MainActivity.lat);
		longitude = Double.toString(MainActivity.lang);

		BaseActivity.mHeaderTitle.setText("Agences");
		BaseActivity.bnt_envoi.setVisibility(View.GONE);
		BaseActivity.buttonFilter.setVisibility(View.GONE);
		BaseActivity.rt.setClickable(false);
		BaseActivity.MENU.setClickable(true);
		BaseActivity.MENU.setBackgroundResource(R.drawable.header_menu_btn_bg);

		// The list is built while the view is created, so mAgenceAutour must already hold the
		// agencies by then.
		setListViewFragment();
		return v;

	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Puts the map back to weight 1 each time this list is shown, undoing the weight of 2 set
		// when a row is tapped.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		AgencesFragment.layout_map.setLayoutParams(params);
	}

	@Override
	public void init() {
		setmURL("https://api.example/service.php/api/agence");
		super.init();
	}

	@SuppressWarnings("unused")
	private Fragment getEnglobingFragment() {

		// Returns null when detached, when contentLayout holds no fragment, or when the lookup
		// throws.
		if (getActivity() != null && this.isAdded()) {

			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			Fragment mFragment = null;

			try {
				mFragment = fragmentManager.findFragmentById(R.id.contentLayout);
			} catch (Exception e) {
				Log.d("Exception :", "while getting the englobing fragment");
				return null;
			}

			return mFragment;
		}

		return null;

	}

	@Override
	public void setUpLayout() {
		super.setUpLayout();
	}

	private void convertToListItems(ArrayList<HashMap<String, String>> listItem) {

		// Builds one map per agency in list order, so row i matches mAgenceAutour index i.
		for (Agence agence : mAgenceAutour) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("titre", agence.getNom());
			map.put("distance", agence.getDistance());
			listItem.add(map);
		}

	}

	private void setListViewFragment() {
		try {

			ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
			convertToListItems(listItem);

			// Key "titre" fills the nom_agence view and key "distance" fills the distance view of
			// each adapter_agences row.
			SimpleAdapter mSchedule = new SimpleAdapter(getActivity()
					.getBaseContext(), listItem, R.layout.adapter_agences,
					new String[] { "titre", "distance" }, new int[] {
							R.id.nom_agence, R.id.distance });

			maListViewPerso.setAdapter(mSchedule);

			maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {

					// A tap can arrive after the fragment has detached, when no activity services
					// can be reached.
					if (getActivity() != null) {

						Agence agence = mAgenceAutour.get(position);

						// The static agenceSingle is replaced on each click with a one-element list holding
						// the chosen agency.
						agenceSingle = new ArrayList<Agence>();
						agenceSingle.add(agence);

						LocationManager locationManager = (LocationManager) getActivity()
								.getSystemService(Context.LOCATION_SERVICE);

						// Test for Network and GPS connectivity
						final ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						// The error fragment appears only when the device is offline and the
						// network location provider is also off; either condition alone leads to
						// the detail fragment.
						if (!ConnectivityUtil.isOnline(connectivityManager)
								&& !locationManager
										.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
							Utils.addSimpleFragment(getActivity(),
									new MessageErreurAgence(),
									R.id.layout_list);

						}
						else {
							initLayoutVisibility(false);
							Utils.addSimpleFragment(getActivity(),
									new FragmentAgenceDetail(agence, "AgencesAutourFragment"),
								R.id.layout_list);

						}

						// The font goes only to the first distance and nom_agence views in the
						// activity's hierarchy, not to every row.
						Typeface tf = Typeface.createFromAsset(getActivity()
								.getAssets(), "helvetica.ttf");

						distance = (TextView) getActivity().findViewById(
								R.id.distance);

						nom_agence = (TextView) getActivity().findViewById(
								R.id.nom_agence);

						distance.setTypeface(tf);
						nom_agence.setTypeface(tf);

						// Weight 2 doubles the map's share next to the same siblings.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.0f);
						AgencesFragment.layout_map.setLayoutParams(params);
					}

				}
			});

			// An exception thrown before this line is only logged, so the loading layout keeps its
			// previous state.
			initLayoutVisibility(false);
		} catch (Exception e) {
			String error = e.getMessage();
			Log.d(TAG, error);
		}
	}

}
