// Stands in for the Google Maps Android API v2 renderer (com.google.android.gms.maps.MapView).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * A plain view: each marker is a labelled dot and each polyline a line, placed linearly by
 * latitude and longitude within the bounds of the last camera update (nothing is placed before
 * one). A zero span puts the points in the middle.
 */
public class MapView extends View {

	private final GoogleMap map = new GoogleMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public MapView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
	}

	public GoogleMap getMap() {
		return map;
	}

	/**
	 * Empty here, while the real MapView must get these lifecycle calls to show its map; drawing
	 * here works without them.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (map.camera == null)
			return;
		for (Polyline line : map.polylines) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			for (int i = 1; i < line.getPoints().size(); i++) {
				LatLng a = line.getPoints().get(i - 1), b = line.getPoints().get(i);
				canvas.drawLine(x(a), y(a), x(b), y(b), paint);
			}
		}
		paint.setTextSize(12 * density);
		for (Marker marker : map.markers) {
			float x = x(marker.getPosition()), y = y(marker.getPosition());
			paint.setColor(Color.RED);
			canvas.drawCircle(x, y, 6 * density, paint);
			if (marker.getTitle() != null) {
				paint.setColor(Color.BLACK);
				canvas.drawText(marker.getTitle(), x + 9 * density, y + 4 * density, paint);
			}
		}
	}

	private float x(LatLng p) {
		LatLngBounds b = map.camera.bounds;
		return place(p.longitude, b.southwest.longitude, b.northeast.longitude, getWidth());
	}

	private float y(LatLng p) {
		LatLngBounds b = map.camera.bounds;
		return getHeight() - place(p.latitude, b.southwest.latitude, b.northeast.latitude, getHeight());
	}

	private float place(double value, double min, double max, int size) {
		int pad = map.camera.padding;
		if (max == min)
			return size / 2f;
		// Linear in latitude, where the real map uses a Mercator projection, so points away from
		// the equator land elsewhere. With padding 10, size 200, min 0, max 10 and value 5, the
		// result is 10 + 180 × 0.5 = 100.
		return (float) (pad + (size - 2 * pad) * (value - min) / (max - min));
	}
}
