/*
 * Holds the views of one staggered-grid cell, plus its position and image URL, so they can be
 * filled without looking each view up again.
 */
package com.obbera.common;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class StaggeredGridViewHolder {
    public ViewGroup nouveauteRL;
    public TextView marque;
    public TextView model;
    public TextView prix;
    public TextView promo;
    public TextView montion;
    public TextView points;
    public TextView labelPrix;
    public ImageView image_overlay;
    public ImageView image;
    public int position;
	public String imageURL;

};
