/*
 * Shows the layout of the useful-numbers menu and puts the shared header back into menu mode:
 * loading text, send and filter buttons are hidden, the back control is made unclickable, and the
 * menu button is made clickable and given its menu background.
 */
package com.obbera.fidelio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;

public class NumeroUtilsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		MainActivity.pause = false;
		View view = inflater.inflate(R.layout.num_utils_fragment_layout,
				container, false);

		MainActivity.txtChargement.setVisibility(View.GONE);
		BaseActivity.bnt_envoi.setVisibility(View.GONE);
		BaseActivity.buttonFilter.setVisibility(View.GONE);

		BaseActivity.rt.setClickable(false);

		BaseActivity.MENU.setClickable(true);
		BaseActivity.MENU
				.setBackgroundResource(R.drawable.header_menu_btn_bg);

		return view;
	}

	/**
	 * Clears the shared pause flag on each resume, as onCreateView does.
	 */
	public void onResume() {
		MainActivity.pause = false;
		super.onResume();
	}

}
