/*
 * Shows a screen of five phone rows, each with a label and a number, that the user can tap to
 * dial. onCreateView sets up the shared header controls in BaseActivity, applies the bundled font
 * and wires each row to Utils.call with a row index from 0 to 4. If CALL_PHONE is not yet granted,
 * the row stores its number and index in phoneNumber and phoneIndex, and
 * onRequestPermissionsResult then places that call. onActivityCreated fills the labels and numbers
 * from entries 0 to 4 of NumeroUtilsConsoFragment.votreEcouteList and starts a paging ad carousel
 * when Utils.mListePUB3 has items. onStart and onStop open and close the Flurry session.
 */
package com.obbera.fidelio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.Pub_Adapter;
import com.obbera.common.Utils;
import com.viewpagerindicator.CirclePageIndicator;

public class NumeroUtilsEcouteFragment extends BaseFragment {

	RelativeLayout suiviConso;
	ViewPager pubPager;
	Pub_Adapter pubAdapter;
	private FragmentActivity context = null;
	TextView TxtMobile, TxtFixe, TxtInternet, TxtEntreprises,
			TxtRenseignement, NumMobile, NumFixe, NumInternet, NumEntreprises,
			NumRenseignement, TxtVotreEcoute, TxtSuiviConso;
	LinearLayout appelMobile, appelFixe, appelInternet, appelEntreprise,
			appelRenseignement;
	/**
	 * Runs on the main thread, so the carousel Runnable can change the ViewPager directly.
	 */
	private final Handler mHandler = new Handler();
	CirclePageIndicator pagerIndicator;
	/**
	 * Holds the number of the last row tapped while CALL_PHONE was missing, so the permission
	 * result can dial it.
	 */
	private String phoneNumber;
	/**
	 * Row index from 0 to 4 that goes with phoneNumber and is passed on to Utils.call.
	 */
	private int phoneIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Resets the shared MainActivity.pause flag; onActivityCreated and onResume reset it
		// again.
		MainActivity.pause = false;
		View view = inflater.inflate(R.layout.num_utils_ecoute_fragment_layout,
				container, false);

		FlurryAgent.onEvent("Numero Utiles - Numero Utiles");
		context = getActivity();

		// Writes "9" to the "ZONE" text file through Utils.
		Utils.saveTextFile("ZONE","9",context);
		Utils.getTextFile("ZONE",context);


		MainActivity.txtChargementCata.setVisibility(View.GONE);
		AgencesFragment.mp = false;

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"helvetica.ttf");

		BaseActivity.buttonFilter.setVisibility(View.GONE);
		BaseActivity.mHeaderTitle.setText(getString(R.string.numeros_utiles_title));
		BaseActivity.MENU
				.setBackgroundResource(R.drawable.header_back_btn_bg);
		BaseActivity.MENU.setClickable(false);
		BaseActivity.Retour.setVisibility(View.GONE);

		BaseActivity.rt.setVisibility(View.VISIBLE);

		// The shared header back control is pointed at this screen's back navigation.
		// getActivity() is checked because a click can arrive after the fragment has been
		// detached.
		BaseActivity.rt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}

			}
		});

		suiviConso = (RelativeLayout) view
				.findViewById(R.id.btn_ecoute_suivi_conso);

		// Replaces the content area with NumeroUtilsConsoFragment without a back stack entry.
		suiviConso.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.addSimpleFragmentWithoutBackStack(
						getActivity(), new NumeroUtilsConsoFragment(),
						R.id.contentLayout);

			}
		});

		((TextView) view.findViewById(R.id.txt_sui_conso)).setTypeface(tf);
		((TextView) view.findViewById(R.id.txt_votre_ecoute)).setTypeface(tf);
		((TextView) view.findViewById(R.id.txt_mobile)).setTypeface(tf);
		((TextView) view.findViewById(R.id.txt_fixe)).setTypeface(tf);
		((TextView) view.findViewById(R.id.txt_internet)).setTypeface(tf);
		((TextView) view.findViewById(R.id.txt_entreprises)).setTypeface(tf);
		((TextView) view.findViewById(R.id.txt_renseignement)).setTypeface(tf);

		((TextView) view.findViewById(R.id.num_mobile)).setTypeface(tf);
		((TextView) view.findViewById(R.id.num_fixe)).setTypeface(tf);
		((TextView) view.findViewById(R.id.num_internet)).setTypeface(tf);
		((TextView) view.findViewById(R.id.num_entreprises)).setTypeface(tf);
		((TextView) view.findViewById(R.id.num_renseignement)).setTypeface(tf);

		appelMobile = (LinearLayout) view.findViewById(R.id.layout_mobile);
		appelFixe = (LinearLayout) view.findViewById(R.id.layout_fixe);
		appelInternet = (LinearLayout) view
				.findViewById(R.id.layout_internet);
		appelEntreprise = (LinearLayout) view
				.findViewById(R.id.layout_entreprise);
		appelRenseignement = (LinearLayout) view
				.findViewById(R.id.layout_renseignement);

		// Each row dials a number taken from its string resource, not the text shown in the row.
		// The index passed is the row's position in the same order used for votreEcouteList.
		appelMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
						== PackageManager.PERMISSION_GRANTED) {
					Utils.call(getString(R.string.num_mobile),
							getActivity(), Utils.ECOUTETYPE, 0);
				} else {
					// Only one pending call is kept, so a second tap before the permission answer
					// replaces the first number and index.
					phoneNumber = getString(R.string.num_mobile);
					phoneIndex = 0;
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
							MainActivity.CALL_PERMISSION_REQUEST_CODE);
				}

			}
		});

		appelFixe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
						== PackageManager.PERMISSION_GRANTED) {
					Utils.call(getString(R.string.num_fixe),
							getActivity(), Utils.ECOUTETYPE, 1);
				} else {
					phoneNumber = getString(R.string.num_fixe);
					phoneIndex = 1;
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
							MainActivity.CALL_PERMISSION_REQUEST_CODE);
				}
			}
		});

		appelInternet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
						== PackageManager.PERMISSION_GRANTED) {
					Utils.call(getString(R.string.num_internet),
							getActivity(), Utils.ECOUTETYPE, 2);
				} else {
					phoneNumber = getString(R.string.num_internet);
					phoneIndex = 2;
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
							MainActivity.CALL_PERMISSION_REQUEST_CODE);
				}
			}
		});

		appelEntreprise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
						== PackageManager.PERMISSION_GRANTED) {
					Utils.call(getString(R.string.num_entreprises),
							getActivity(), Utils.ECOUTETYPE, 3);
				} else {
					phoneNumber = getString(R.string.num_entreprises);
					phoneIndex = 3;
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
							MainActivity.CALL_PERMISSION_REQUEST_CODE);
				}
			}
		});

		appelRenseignement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
						== PackageManager.PERMISSION_GRANTED) {
					Utils.call(getString(R.string.num_renseignements),
							getActivity(), Utils.ECOUTETYPE, 4);
				} else {
					phoneNumber = getString(R.string.num_renseignements);
					phoneIndex = 4;
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
							MainActivity.CALL_PERMISSION_REQUEST_CODE);
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.pause = false;
		// The pager is looked up in the activity layout, not in this fragment's view.
		pubPager = (ViewPager) getActivity().findViewById(R.id.Actu_ViewPager);
		context = getActivity();

		// Any exception here, such as a null ad list or a missing pager, is caught and ignored, so
		// the number rows are still filled below.
		try {

			// The adapter and carousel are set up only when the shared ad list has at least one
			// item.
			if (Utils.mListePUB3.size() != 0) {

				pubAdapter = new Pub_Adapter(context, Utils.mListePUB3);

				pubPager.setAdapter(pubAdapter);

				new FicheProduitFragment.PubView(getActivity()).execute();

				// Moves the carousel one page every 10 s and wraps around. For example, with 3
				// pages, page 2 goes to (2 + 1) % 3 = 0. It reposts itself, so it keeps cycling
				// while this screen is shown.
				final Runnable Update = new Runnable() {
					public void run() {

						java.lang.Integer currentPage = pubPager
								.getCurrentItem();
						java.lang.Integer NombrePub = pubPager.getAdapter()
								.getCount();
						// Guards the modulo against a zero count. With an empty adapter the pager
						// is set to page 0 instead.
						if (NombrePub != 0) {
							pubPager.setCurrentItem(
									(currentPage + 1) % NombrePub, true);
						} else {
							pubPager.setCurrentItem(0, true);
						}

						// Once isVisible() is false the Runnable is not posted again, so cycling
						// stops after the screen is hidden.
						if (isVisible()) mHandler.postDelayed(this, 10000);
					}
				};

				mHandler.removeCallbacks(Update);
				mHandler.postDelayed(Update, 10000);
			}
		} catch (Exception e) {

		}

		// Label i and number i come from list entry i, for i from 0 to 4, matching the rows top to
		// bottom. If the list is null or has fewer than five entries, the exception is caught:
		// views set before that point keep the new text and the rest keep their layout text.
		try {
			// The views are found through the activity because the fragment view is attached by
			// the time onActivityCreated runs.
			TxtMobile = (TextView) getActivity().findViewById(
					R.id.txt_mobile);
			TxtMobile.setText(NumeroUtilsConsoFragment.votreEcouteList
					.getNumeros().get(0).getLibelle());

			TxtFixe = (TextView) getActivity().findViewById(R.id.txt_fixe);
			TxtFixe.setText(NumeroUtilsConsoFragment.votreEcouteList
					.getNumeros().get(1).getLibelle());

			TxtInternet = (TextView) getActivity().findViewById(
					R.id.txt_internet);
			TxtInternet.setText(NumeroUtilsConsoFragment.votreEcouteList
					.getNumeros().get(2).getLibelle());

			TxtEntreprises = (TextView) getActivity().findViewById(
					R.id.txt_entreprises);
			TxtEntreprises
					.setText(NumeroUtilsConsoFragment.votreEcouteList
							.getNumeros().get(3).getLibelle());

			TxtRenseignement = (TextView) getActivity().findViewById(
					R.id.txt_renseignement);
			TxtRenseignement
					.setText(NumeroUtilsConsoFragment.votreEcouteList
							.getNumeros().get(4).getLibelle());

			NumMobile = (TextView) getActivity().findViewById(R.id.num_mobile);
			NumMobile.setText(NumeroUtilsConsoFragment.votreEcouteList
					.getNumeros().get(0).getNumero());

			NumFixe = (TextView) getActivity().findViewById(R.id.num_fixe);
			NumFixe.setText(NumeroUtilsConsoFragment.votreEcouteList
					.getNumeros().get(1).getNumero());

			NumInternet = (TextView) getActivity().findViewById(
					R.id.num_internet);
			NumInternet
					.setText(NumeroUtilsConsoFragment.votreEcouteList
							.getNumeros().get(2).getNumero());

			NumEntreprises = (TextView) getActivity().findViewById(
					R.id.num_entreprises);
			NumEntreprises
					.setText(NumeroUtilsConsoFragment.votreEcouteList
							.getNumeros().get(3).getNumero());

			NumRenseignement = (TextView) getActivity().findViewById(
					R.id.num_renseignement);
			NumRenseignement
					.setText(NumeroUtilsConsoFragment.votreEcouteList
							.getNumeros().get(4).getNumero());

		} catch (Exception e) {

		}

	}

	public void onResume() {

		MainActivity.pause = false;
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with onEndSession in onStop, so each start and stop of the fragment opens and
		// closes one Flurry session.
		FlurryAgent.onStartSession(getActivity(),
				getString(R.string.code_flurry));
		FlurryAgent.setContinueSessionMillis(10000);
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(getActivity());
		super.onStop();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MainActivity.CALL_PERMISSION_REQUEST_CODE:
				// grantResults is empty when the permission request was interrupted
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the number and index saved by the row that asked for permission. If
					// permission is denied, nothing is dialled.
					Utils.call(phoneNumber,
							getActivity(), Utils.ECOUTETYPE, phoneIndex);
				}
				break;

			default:
				// Other request codes go to the default handling.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
