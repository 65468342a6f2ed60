/*
 * Shows a fixed agencies error screen. It inflates its layout, sets the shared header title to
 * "Agences" with the menu button active, hides the send and filter buttons, and makes the back
 * control unclickable. It gives the first message a bold typeface and the second a regular one,
 * both loaded from assets each time the view is created. It keeps no state beyond the two text
 * views, and onViewCreated adds nothing to the base behaviour.
 */
package com.obbera.fidelio;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;

public class MessageErreurAgence extends BaseFragment {
	TextView textErreur1,textErreur2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity.pause = false ;
		View layout = inflater.inflate(R.layout.message_erreur_agences, container, false);
		BaseActivity.mHeaderTitle.setText("Agences");
		BaseActivity.bnt_envoi.setVisibility(View.GONE);
		BaseActivity.buttonFilter.setVisibility(View.GONE);
		BaseActivity.rt.setClickable(false);
		BaseActivity.MENU.setClickable(true);
		BaseActivity.MENU.setBackgroundResource(R.drawable.header_menu_btn_bg);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "helvetica.ttf");
		Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaBold.ttf");
		textErreur1 = (TextView) layout.findViewById(R.id.txt_erreur1);
		textErreur2 = (TextView) layout.findViewById(R.id.txt_erreur2);
		textErreur1.setTypeface(tf2);
		textErreur2.setTypeface(tf);
		
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) { 
		super.onViewCreated(view, savedInstanceState);
		
	}
}
