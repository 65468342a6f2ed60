/*
 * Shows one agency's name, activity and address and lets the user phone it, asking for the
 * CALL_PHONE permission first when it is missing. The agency and a source tag come in through the
 * two-argument constructor. The tag decides whether the route button opens a map or is hidden.
 * onCreateView also switches the shared header controls, held statically on BaseActivity and
 * MainActivity, into back mode. A call runs AppelDialog, then a permission check or request, then
 * onRequestPermissionsResult, then callAgence, which asks for confirmation before dialing.
 */
package com.obbera.fidelio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obbera.beans.Agence;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.Log;
import com.obbera.common.MyMapFragment;
import com.obbera.common.Utils;

public class FragmentAgenceDetail extends BaseFragment {

	private static final String TAG = FragmentAgenceDetail.class.getSimpleName();

	private String agencePhonenumber;
	/**
	 * Starts as an empty Agence so the field is non-null even when the no-argument constructor is
	 * used.
	 */
	Agence agence = new Agence();
	/**
	 * With this empty default neither tag branch in onCreateView matches, so the labels keep their
	 * layout text and only the call button is wired.
	 */
	String test_fragment = "";
	TextView balloon_title, balloon_snipet;
	public static boolean Detail;

	/**
	 * Both values are kept as given. A null test_fragment would make the equals calls in
	 * onCreateView throw.
	 */
	public FragmentAgenceDetail(Agence agence, String test_fragment) {
		this.agence = agence;
		this.test_fragment = test_fragment;
	}

	/**
	 * A fragment built this way keeps the empty Agence and empty tag set by the field
	 * initializers.
	 */
	public FragmentAgenceDetail() {

	}

	TextView AgenceName, AgenceActivite, AgenceAdresse, AgenceDistance;
	Button Itineraire, Appeler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.pause = false;
		View v = inflater.inflate(R.layout.detail_agence_fragment, container,
				false);
		FlurryAgent.onEvent("Agences Détail - Agences Détail");
		MainActivity.txtChargementCata.setVisibility(View.GONE);
		MainActivity.txtChargement.setVisibility(View.GONE);
		// Header goes into back mode: the menu button takes the back background and stops taking
		// clicks, Retour hides and rt becomes the visible back control.
		BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
		BaseActivity.MENU.setClickable(false);
		BaseActivity.Retour.setVisibility(View.GONE);
		BaseActivity.rt.setVisibility(View.VISIBLE);

		// rt's listener is replaced each time a view is created, so the header back always acts on
		// the fragment shown last.
		BaseActivity.rt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// The font is loaded from assets on every view creation and applied to the three labels
		// and two buttons below.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"helvetica.ttf");

		AgenceName = (TextView) v.findViewById(R.id.nom_agence_detail);
		AgenceActivite = (TextView) v
				.findViewById(R.id.activite_agence_detail);
		AgenceAdresse = (TextView) v
				.findViewById(R.id.txt_adresse_agence_detail);

		Itineraire = (Button) v.findViewById(R.id.b_itineraire);
		Appeler = (Button) v.findViewById(R.id.b_appeler_agence);

		AgenceName.setTypeface(tf);
		AgenceActivite.setTypeface(tf);
		AgenceAdresse.setTypeface(tf);
		Itineraire.setTypeface(tf);
		Appeler.setTypeface(tf);

		// The tag is compared as an exact, case-sensitive string. Any other value skips both
		// branches.
		if (test_fragment.equals("AgencesAutourFragment")) {

			AgenceName.setText(agence.getNom());
			AgenceActivite.setText(agence.getActivite());
			AgenceAdresse.setText(agence.getAdresse());

			Itineraire.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The map is built from the static AgencesAutourFragment.agenceSingle, not
					// from this fragment's agence field, and is placed into R.id.layout_map.
					Utils.addSimpleFragmentWithoutBackStack(getActivity(),
							new MyMapFragment(AgencesAutourFragment.agenceSingle, true),
							R.id.layout_map);

				}
			});

		} else if (test_fragment.equals("AgencesParVille")) {
			AgenceName.setText(agence.getNom());
			AgenceActivite.setText(agence.getActivite());
			AgenceAdresse.setText(agence.getAdresse());
			// With the route button gone, the call button is given full width with 10-pixel side
			// margins.
			Itineraire.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 10, 0);
			Appeler.setLayoutParams(lp);

		}

		// The call listener is attached after the branch, so it applies for every tag, including
		// the empty default.
		Appeler = (Button) v.findViewById(R.id.b_appeler_agence);

		Appeler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AppelDialog();
			}

		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults)
	{
		// Only MainActivity.CALL_PERMISSION_REQUEST_CODE is handled here. A denial, or an empty
		// result array from a cancelled request, does nothing, so the user must tap Appeler again.
		if(requestCode == MainActivity.CALL_PERMISSION_REQUEST_CODE)
		{
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				callAgence();
			}
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void AppelDialog() {
		// When the permission is already granted, the confirmation dialog opens at once. Otherwise
		// the fragment's own requestPermissions is used so the answer comes back to
		// onRequestPermissionsResult above.
		if(ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
		{
			callAgence();
		}
		else
		{
			requestPermissions(
					new String[] {android.Manifest.permission.CALL_PHONE},
					MainActivity.CALL_PERMISSION_REQUEST_CODE);
		}
	}

	private void callAgence()
	{
		// The intent is built before the dialog and held final so the positive button's listener
		// can start it later.
		final Intent callIntent = new Intent(Intent.ACTION_CALL);
		Log.d(TAG, "agence original phone number: " + agence.getTelephone());
		// The raw number goes through Utils.ValidatePhoneNumber. The two logs show it before and
		// after, and both the dialog and the tel URI use the processed value.
		String phone = Utils.ValidatePhoneNumber(agence.getTelephone());
		Log.d(TAG, "agence validated phone number: " + phone);
		callIntent.setData(Uri.parse("tel://" + phone));
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setTitle("Appel");
		alertDialogBuilder.setMessage("Veuillez appeler: " + phone);
		// Annuler has no listener, so it only dismisses the dialog and no call is made.
		alertDialogBuilder.setNegativeButton("Annuler", null);
		alertDialogBuilder.setPositiveButton("Appeler",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(callIntent);
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));
		FlurryAgent.setContinueSessionMillis(10000);
	}
	
	@Override
	public void onStop() {
		// The Flurry session ends before super.onStop, mirroring onStart, which opens it after
		// super.onStart.
		FlurryAgent.onEndSession(getActivity());
		super.onStop();
	}

}
