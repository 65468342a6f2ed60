/*
 * Fragment that hosts a MapView showing agency markers. It can also show the user's position with
 * a line to each agency, and the camera is fitted to all points placed. The map is built once in
 * onCreateView. The lifecycle overrides pass resume, pause and destroy on to the MapView, which
 * needs them to work and to release its resources.
 */
package com.obbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obbera.beans.Agence;
import com.obbera.fidelio.MainActivity;

import java.util.ArrayList;

/**
 * Map of the given agencies, one marker each (title = name), with the camera fitted to them. With
 * itineraire true it also marks the user's position (MainActivity.lat/lang) and draws a line from
 * it to each agency. Agencies whose coordinates do not parse are left out. The list is read when
 * the view is created, not in the constructor, so it may be built without a Context.
 */
public class MyMapFragment extends Fragment {

	private ArrayList<Agence> agences;
	private boolean itineraire;
	private MapView mapView;

	/**
	 * The framework recreates fragments through this public no-argument constructor; the recreated
	 * fragment then shows an empty list without routes.
	 */
	public MyMapFragment() {
		this(new ArrayList<Agence>(), false);
	}

	public MyMapFragment(ArrayList<Agence> agences) {
		this(agences, false);
	}

	public MyMapFragment(ArrayList<Agence> agences, boolean itineraire) {
		this.agences = agences;
		this.itineraire = itineraire;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		mapView.onCreate(savedInstanceState);
		final GoogleMap map = mapView.getMap();
		// Tracks whether any point went into the builder, because LatLngBounds.Builder.build()
		// throws when it is empty.
		boolean empty = true;
		final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		// Built from the static coordinates even when itineraire is false, but only used when it
		// is true.
		LatLng user = new LatLng(MainActivity.lat, MainActivity.lang);
		if (itineraire) {
			map.addMarker(new MarkerOptions().position(user).title("Ma position"));
			bounds.include(user);
			empty = false;
		}
		for (Agence agence : agences) {
			LatLng position;
			// A null or non-numeric latitude or longitude throws here, and that agency is skipped
			// without a marker or a route.
			try {
				position = new LatLng(Double.parseDouble(agence.getLatitude()),
						Double.parseDouble(agence.getLongitude()));
			} catch (Exception e) {
				continue;
			}
			map.addMarker(new MarkerOptions().position(position).title(agence.getNom()));
			bounds.include(position);
			empty = false;
			if (itineraire)
				map.addPolyline(new PolylineOptions().add(user, position).color(Color.BLUE).width(5));
		}
		if (!empty) {
			// Fitting to bounds needs the view laid out, so it waits for the first layout pass.
			mapView.post(new Runnable() {
				@Override
				public void run() {
					// The 50 px padding keeps markers at the edges inside the visible map.
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
				}
			});
		}
		return mapView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map starts drawing only after this call, and onPause below stops it before the
		// fragment pauses.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Frees the map's resources when the view goes away, since onCreateView builds a new
		// MapView each time.
		mapView.onDestroy();
		super.onDestroyView();
	}
}
