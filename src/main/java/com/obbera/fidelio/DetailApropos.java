/*
 * Detail screen for one "A propos" category: it shows the category title, inflates one row per
 * DataApropos entry, and rotates an ad ViewPager every ten seconds when ads are loaded.
 * onCreateView switches the shared header to a back button that returns to AproposFragment.
 * onActivityCreated, which runs after it, fills the rows and starts the ad rotation. Both methods
 * touch static state on MainActivity and read views through the activity rather than through this
 * fragment's own view.
 */
package com.obbera.fidelio;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obbera.beans.Apropos;
import com.obbera.beans.DataApropos;
import com.obbera.common.BaseActivity;
import com.obbera.common.Pub_Adapter;
import com.obbera.common.Utils;

public class DetailApropos extends Fragment  {
	
	TextView titreCategory,titreData,texteData,titrePdf,textePdf;
	Apropos apropo;
	private FragmentActivity context = null;
	private final Handler mHandler = new Handler();
	Pub_Adapter pubAdapter;
	ViewPager pubPager;
	/**
	 * apropo must be non-null, because onCreateView and onActivityCreated both read it.
	 */
	public DetailApropos(Apropos apropo)
	{
		this.apropo = apropo;
	}
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		MainActivity.pause=false;
		View v = inflater.inflate(R.layout.detail_apropos_fragement_layout,
				container, false);
		FlurryAgent.onEvent("A Propos Detail - A Propos Detail");
		context =getActivity();
		MainActivity.txtChargementCata.setVisibility(View.GONE);
		// Stores "11" under "ZONE" in the text-file store shared with other screens.
		Utils.saveTextFile("ZONE", "11", context);
		Utils.getTextFile("ZONE", context);
		MainActivity.txtChargement.setVisibility(View.GONE);
		
		Typeface face=Typeface.createFromAsset(getActivity().getAssets(),"helvetica.ttf");
		((BaseActivity)getActivity()).MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
		((BaseActivity)getActivity()).MENU.setClickable(false);
		
		((BaseActivity)getActivity()).Retour.setVisibility(View.GONE);
		((BaseActivity)getActivity()).rt.setVisibility(View.VISIBLE);
		// Static flag that records that a detail screen is showing. It is shared across all
		// instances.
		Detail=true;
		((BaseActivity)getActivity()).rt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The category list replaces this screen without a back-stack entry.
				Utils.addSimpleFragmentSansStack(getActivity(), new AproposFragment(), R.id.contentLayout);
			}
		});
		
		titreCategory = (TextView)v. findViewById(R.id.text_titre_categorie);
		titreCategory.setText(apropo.getCategorie());
		titreCategory.setTypeface(face);
		
		// Consuming every touch keeps taps from reaching views stacked beneath this fragment.
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	
		
		
		return v;
	}
	public static boolean Detail;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseActivity)getActivity()).mHeaderTitle.setText("A Propos");
		// These lookups go through the activity, so they depend on the fragment's view already
		// being attached to the activity's hierarchy.
		LinearLayout layout = (LinearLayout)getActivity().findViewById(R.id.detail_apropos_texte);
		
		LayoutInflater inflaterdata = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		pubPager = (ViewPager)getActivity().findViewById(R.id.Actu_ViewPager);
		context =getActivity();
		
		try{
			// Rotation starts only when ads are loaded. Any exception, such as a missing pager, is
			// swallowed and leaves the screen without ads.
			if(Utils.mListePUB5.size() != 0){
		        		pubAdapter = new Pub_Adapter(context,Utils.mListePUB5);
		        		pubPager.setAdapter(pubAdapter);
			        	new FicheProduitFragment.PubView(getActivity()).execute();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								// Advances one page, wrapping with modulo. With 3 pages at index
								// 2, it moves to (2+1)%3 = 0. It reschedules itself only while the
								// fragment is visible.
								int i = pubPager.getCurrentItem();
								int j = pubPager.getAdapter().getCount();
								if (j!= 0) {
									pubPager.setCurrentItem((i + 1) % j, true);
								} else {
									pubPager.setCurrentItem(0, true);
								}
								if (isVisible()) mHandler.postDelayed(this, 10*1000); 
							}
						};

						mHandler.removeCallbacks(r);
						// The first page change happens ten seconds after the screen opens.
						mHandler.postDelayed(r, 10*1000); 
						}}
		catch(Exception e){}
		
		
		
		for (DataApropos data :apropo.getData()) {
			View AprDatas = inflaterdata.inflate(R.layout.adapter_detail_apropos, null);
			
			Typeface face=Typeface.createFromAsset(getActivity().getAssets(),"helvetica.ttf");
			titreData = (TextView) AprDatas.findViewById(R.id.titre_data);
			titreData.setText(data.getTitre());
			titreData.setTypeface(face);
			
			texteData = (TextView) AprDatas.findViewById(R.id.texte_data);
			texteData.setText(data.getTexte());
			texteData.setTypeface(face);
			
			// Rows whose title or text is empty are hidden, so they take no space.
			if(texteData.getText().equals(""))
				texteData.setVisibility(View.GONE);
			if(titreData.getText().equals(""))
				titreData.setVisibility(View.GONE);
			
			layout.addView(AprDatas);
			
			}
		}
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts a Flurry session with the key from resources. The continue interval lets a
		// restart within ten seconds resume the same session instead of opening a new one.
		FlurryAgent.onStartSession(getActivity(),
				 getString(R.string.code_flurry));
				// configure Flurry
				FlurryAgent.setContinueSessionMillis(10 * 1000);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the session opened in onStart.
		FlurryAgent.onEndSession(getActivity());
	}
}
