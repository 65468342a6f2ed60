// Stands in for the Google Maps Android API v2 renderer (com.google.android.gms.maps.GoogleMap).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Holds what was added to the map; its MapView draws it within the camera's bounds. */
public final class GoogleMap {

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	CameraUpdate camera;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		view.invalidate();
		return polyline;
	}

	public void moveCamera(CameraUpdate update) {
		// Accepted before layout here; the real map throws IllegalStateException for
		// newLatLngBounds while its size is 0.
		camera = update;
		view.invalidate();
	}
}
