/*
 * Adapter that gives the CoverFlow one ImageView per brand, loaded with Glide from the brand's
 * image reference. The item id is simply the position.
 */
package com.obbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obbera.beans.Marque;

import java.util.ArrayList;

/**
 * One logo per brand for the CoverFlow. Item i is mMarques.get(i).
 */
@SuppressWarnings("deprecation")
public class CoverFlowImageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Marque> mMarques;

	public CoverFlowImageAdapter(Context context, ArrayList<Marque> marques) {
		mContext = context;
		mMarques = marques;
	}

	@Override
	public int getCount() {
		return mMarques.size();
	}

	@Override
	public Object getItem(int position) {
		return mMarques.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The gallery passes back views this adapter created, so the cast holds. A recycled view
		// keeps its size and scale type, and only its image is reloaded.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			imageView = new ImageView(mContext);
			// A fixed size of 110 x 70 dp converted to pixels; at density 2.0 that is 220 x 140
			// px, and the cast truncates fractions.
			imageView.setLayoutParams(new Gallery.LayoutParams((int) (110 * density), (int) (70 * density)));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// Glide replaces any pending load on a recycled view, so a reused view does not end up
		// showing an older brand's logo.
		Glide.with(mContext).load(mMarques.get(position).getmImage()).into(imageView);
		return imageView;
	}
}
