/*
 * Shows the logged-in account: it reads the phone number, points and contract end date from the
 * text files "Moncompte", "Point" and "DateFin" into three labels. It also turns the shared header
 * into a back-only header titled "Mon Compte". BaseActivityTest checks that logout deletes these
 * files, so a missing file yields null text here.
 */
package com.obbera.fidelio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbera.common.BaseActivity;
import com.obbera.common.Utils;

/**
 * "Mon Compte" screen of a logged-in user: the phone number, Fidelio points and contract end
 * stored by MesPointsFragment at login ("Moncompte", "Point", "DateFin").
 */
public class FragmentSuiviConso extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_suivi_conso, container, false);
		MainActivity.pause = false;
		// Hides the loading text another screen may have left visible.
		MainActivity.txtChargement.setVisibility(View.GONE);

		BaseActivity.mHeaderTitle.setText("Mon Compte");
		BaseActivity.bnt_envoi.setVisibility(View.GONE);
		BaseActivity.buttonFilter.setVisibility(View.GONE);
		// The menu button becomes a plain back-styled background and the separate rt view takes
		// the back action.
		BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
		BaseActivity.MENU.setClickable(false);
		BaseActivity.Retour.setVisibility(View.GONE);
		BaseActivity.rt.setVisibility(View.VISIBLE);
		BaseActivity.rt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The header view outlives this fragment, so a late click may find no activity.
				if (getActivity() != null)
					getActivity().onBackPressed();
			}
		});

		((TextView) v.findViewById(R.id.txt_suivi_telephone)).setText(Utils.getTextFile("Moncompte", getActivity()));
		((TextView) v.findViewById(R.id.txt_suivi_points)).setText(Utils.getTextFile("Point", getActivity()));
		((TextView) v.findViewById(R.id.txt_suivi_date_fin)).setText(Utils.getTextFile("DateFin", getActivity()));
		return v;
	}
}
