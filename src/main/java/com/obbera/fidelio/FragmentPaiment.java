/*
 * Payment and recharge hub. The payment and recharge buttons each set a static flag and push a
 * FragmentPub, which reads the flag while creating its view to pick the page it loads. The two
 * other buttons open the same amount picker, which passes the chosen amount to Utils.PopRecharge.
 * While the screen is visible, a banner pager filled from Utils.mListePUB1 moves forward every 10
 * seconds. The payment section is hidden when the arguments say so.
 */
package com.obbera.fidelio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.Pub_Adapter;
import com.obbera.common.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FragmentPaiment extends BaseFragment implements View.OnClickListener{

	private Button buttPaimet;
	private TextView rech;
	private Button buttRecharge, butPaiMoi, butpourAmis;
	/**
	 * Read in FragmentPub.onCreateView and cleared when that FragmentPub is destroyed. If both
	 * flags are true, the payment page wins.
	 */
	public static boolean paiment;
	/**
	 * Set by the recharge button and read by FragmentPub only when paiment is false.
	 */
	public static boolean Recharage;
	private FragmentActivity context = null;
	/**
	 * One handler per fragment, bound to the thread that creates the fragment. It drives the
	 * banner rotation, so removeCallbacksAndMessages(null) clears only this fragment's posts.
	 */
	private final Handler mHandler = new Handler();
	Pub_Adapter pubAdapter;
	ViewPager pubPager;
	CirclePageIndicator pagerIndicator;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_paiment, container, false);
		MainActivity.pause = false;
		FlurryAgent.onEvent("Paiement et Recharges");
		context = getActivity();
        // Stores "7" under the key "ZONE" through Utils on each view creation.
        Utils.saveTextFile("ZONE", "7", context);
        Utils.getTextFile("ZONE", context);
		MainActivity.txtChargementCata.setVisibility(View.GONE);
		MainActivity.txtChargement.setVisibility(View.GONE);

        BaseActivity.buttonFilter.setVisibility(View.GONE);
    	BaseActivity.bnt_envoi.setVisibility(View.GONE);
		BaseActivity.MENU.setClickable(false);
		BaseActivity.Retour.setVisibility(View.GONE);
		BaseActivity.rt.setVisibility(View.VISIBLE);
        BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
		BaseActivity.rt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		rech = (TextView) v.findViewById(R.id.txtRecharger);
		BaseActivity.mHeaderTitle.setText("Paiement et Recharge");

		buttPaimet = (Button) v
				.findViewById(R.id.bnt_Paiment);
		buttPaimet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag must be set before FragmentPub builds its view, because it is read
				// there. No arguments are passed, so FragmentPub shows its default title "Paiement
				// et Recharge".
				paiment = true;
				FragmentPub fragmPub = new FragmentPub();
				Utils.addSimpleFragment(getActivity(), fragmPub, R.id.contentLayout);
			}
		});

		buttRecharge = (Button) v
				.findViewById(R.id.button1);
		buttRecharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Recharage = true;
				FragmentPub fragmPub = new FragmentPub();
				Utils.addSimpleFragment(getActivity(), fragmPub, R.id.contentLayout);
			}
		});
		
		butPaiMoi = (Button) v
				.findViewById(R.id.editText1);
		butPaiMoi.setOnClickListener(this);
		
		butpourAmis = (Button) v
				.findViewById(R.id.editText2);
		butpourAmis.setOnClickListener(this);
		// Called in onCreateView, so it runs before onViewCreated reads Utils.mListePUB1.
		Utils.initBanners(getActivity());
		// With no arguments, getArguments() is null and the exception is swallowed, so the payment
		// section stays visible. With arguments but no "IsPaimentVisible" key, getBoolean returns
		// false and the section is hidden.
		try {
			if (getArguments().getBoolean("IsPaimentVisible") == false) {
				v.findViewById(R.id.iconpaiment).setVisibility(View.GONE);
				v.findViewById(R.id.txtPaimentF)
						.setVisibility(View.GONE);
				v.findViewById(R.id.txtSiparateurecharge)
						.setVisibility(View.GONE);
				v.findViewById(R.id.bnt_Paiment).setVisibility(View.GONE);

			}

		} catch (Exception ex) {

		}

		return v;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The pager is found in the activity's view hierarchy, not in this fragment's view. A null
		// pager or list ends in the empty catch, and no rotation starts.
		pubPager = (ViewPager) getActivity().findViewById(R.id.Actu_ViewPager);
		context = getActivity();
   
		
		try {
			// Rotation starts only when there is at least one banner.
			if (Utils.mListePUB1.size() != 0) {
				pubAdapter = new Pub_Adapter(context, Utils.mListePUB1);
				pubPager.setAdapter(pubAdapter);
		        // Starts FicheProduitFragment.PubView as a task bound to the activity, after the
		        // adapter is set.
		        new FicheProduitFragment.PubView(getActivity()).execute();
		        Runnable mUpdateResults  = new Runnable() {
		        	@Override
		        	public void run() {
						int pos = pubPager.getCurrentItem();
						int nb = pubPager.getAdapter().getCount();
						if (nb != 0) {
							// The position wraps around: with 3 banners on page 2, (2+1) % 3 = 0,
							// so the pager returns to the first banner.
							pubPager.setCurrentItem((++pos) % nb, true);
						} else {
							pubPager.setCurrentItem(0, true);
						}
						// Reposting itself keeps the rotation going for as long as this screen
						// is shown.
						if (isVisible()) mHandler.postDelayed(this, 10000); // advance the banner every 10 seconds
					}
		        };
		        // Drops any post still pending from an earlier onViewCreated on this fragment, so
		        // only one rotation chain runs at a time.
		        mHandler.removeCallbacksAndMessages(null);

				// The first move comes 10 seconds after the view is created.
				mHandler.postDelayed(mUpdateResults, 10000);
		        
		        
			}
		} catch (Exception e) {

		}
	}
	@Override
	public void setUpLayout() {
		super.setUpLayout();

	}

	/*REcharge option*/
	public Dialog rechargeDialog(Context context)
	{
		// Six fixed amounts. The index the dialog passes as which points into this list in this
		// order.
		final List<String> arrTypes = new ArrayList<String>();
		arrTypes.add("10 DH");
		arrTypes.add("20 DH");
		arrTypes.add("50 DH");
		arrTypes.add("100 DH");
		arrTypes.add("200 DH");
		arrTypes.add("300 DH");
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				context,
				android.R.layout.select_dialog_singlechoice, 
				arrTypes);
		AlertDialog.Builder  builder = new AlertDialog.Builder (context);
		builder.setTitle("Rechargez");
		// An icon of 0 means the dialog shows no icon.
		builder.setIcon(0);
		builder.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        // " DH" is removed, so "50 DH" becomes "50".
                        String typepiece = arrTypes.get(which).replace(" DH", "");
                        // The amount goes on as a plain number string, with an empty string as the
                        // third argument.
                        Utils.PopRecharge(getActivity(),
                                typepiece, "");
                    }
                });
		return builder.create();
	}

	public void setUpLayout(int size) {
		getActivity().getLayoutInflater();

	}

    public void onClick(View v) {
        switch(v.getId())
        {
            // Both buttons show the same picker. Each tap builds a new dialog from the context
            // saved during view creation.
            case R.id.editText1:
            {
                rechargeDialog(context).show();
                break;
            }
            case R.id.editText2:
            {
                rechargeDialog(context).show();
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));
        FlurryAgent.setContinueSessionMillis(10000);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }
}
