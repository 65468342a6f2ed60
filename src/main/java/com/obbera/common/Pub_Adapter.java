/*
 * ViewPager adapter with one full-bleed image page per banner, loaded with Glide. Tapping a page
 * stores that banner's link in the static url field, then adds a FragmentPub to the content
 * layout. The static field is how the link reaches that fragment, so the last tap wins.
 */
package com.obbera.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obbera.beans.Pub;
import com.obbera.fidelio.FragmentPub;
import com.obbera.fidelio.R;

import java.util.ArrayList;

/**
 * One page per banner, showing its image. Tapping a banner keeps its link in url and opens it in
 * FragmentPub.
 */
public class Pub_Adapter extends PagerAdapter {

	/** Link of the banner last tapped; FragmentPub loads it. */
	public static String url;

	private FragmentActivity context;
	private ArrayList<Pub> pubs;

	public Pub_Adapter(FragmentActivity context, ArrayList<Pub> pubs) {
		this.context = context;
		this.pubs = pubs;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of an exception.
		return pubs == null ? 0 : pubs.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Pub pub = pubs.get(position);
		ImageView image = new ImageView(context);
		// FIT_XY stretches the banner to fill the page, so the aspect ratio is not kept.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		Glide.with(context).load(pub.getBanniere()).into(image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the fragment is added, so the fragment finds the link when it reads
				// the field.
				url = pub.getUrl();
				Utils.addSimpleFragment(context, new FragmentPub(), R.id.contentLayout);
			}
		});
		// The page view must be attached here and returned as the key; isViewFromObject then
		// matches pages by identity.
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key returned by instantiateItem is the view itself, so removing it is all that
		// destroying a page needs.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
