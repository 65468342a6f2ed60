/*
 * Adapter for the product catalogue. It inflates one card layout per product and caches the card's
 * child views in a holder stored as the view's tag. Each call to getView then refills the card
 * from the Produit at that position. setmProduits swaps in a new list reference and notifies
 * observers, so a StaggeredGridView using this adapter rebuilds all its cards.
 */
package com.obbera.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbera.beans.Produit;
import com.obbera.fidelio.R;

import java.util.ArrayList;

/**
 * One catalogue card per product: image, brand, model, required points and the "new" badge.
 */
public class GridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Produit> mProduits;

	public GridAdapter(Context context, ArrayList<Produit> produits) {
		mContext = context;
		mProduits = produits;
	}

	/**
	 * Replaces the shown list and refreshes the grid.
	 */
	public void setmProduits(ArrayList<Produit> produits) {
		// Keeps the caller's list itself, so the caller must not change it afterwards without
		// calling this method or notifyDataSetChanged again.
		mProduits = produits;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProduits.size();
	}

	@Override
	public Object getItem(int position) {
		return mProduits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StaggeredGridViewHolder holder;
		// The first use of a card inflates it and looks up its views once. A recycled card reuses
		// the holder stored in its tag, so findViewById does not run again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_produit, parent, false);
			holder = new StaggeredGridViewHolder();
			holder.nouveauteRL = (ViewGroup) convertView.findViewById(R.id.grid_item_nouveaute);
			holder.image = (ImageView) convertView.findViewById(R.id.grid_item_image);
			holder.marque = (TextView) convertView.findViewById(R.id.grid_item_marque);
			holder.model = (TextView) convertView.findViewById(R.id.grid_item_model);
			holder.points = (TextView) convertView.findViewById(R.id.grid_item_points);
			convertView.setTag(holder);
		} else {
			holder = (StaggeredGridViewHolder) convertView.getTag();
		}

		Produit produit = mProduits.get(position);
		// The holder records which position and image URL the card currently shows, so that a
		// reused card is tied to its new product.
		holder.position = position;
		holder.imageURL = produit.getmSmallImage();
		holder.marque.setText(produit.getmMarque());
		holder.model.setText(produit.getmModel());
		// Concatenates the raw value, so a null points field displays as "null points".
		holder.points.setText(produit.getmPointsRequis() + " points");
		// The badge shows only when the value is exactly "1"; null, "0" and any other value hide
		// it.
		holder.nouveauteRL.setVisibility("1".equals(produit.getmNouveaute()) ? View.VISIBLE : View.GONE);
		// Loading into the holder's view cancels any load still pending for that view, so a
		// recycled card does not show the previous product's image.
		Glide.with(mContext).load(holder.imageURL).into(holder.image);
		return convertView;
	}
}
