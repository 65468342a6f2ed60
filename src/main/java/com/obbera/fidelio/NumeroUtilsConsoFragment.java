/*
 * Shows a screen of service numbers that can be dialled. Each of five rows places a call through
 * Utils.call, or first asks for CALL_PHONE and keeps the pending number and row index until the
 * permission result arrives. onViewCreated sets the endpoint through init and then starts the
 * fetch and the post through mWSTask. setUpLayout parses the response held by the base class
 * (getmResponse) into three static NumeroList holders and fills the five rows from the first five
 * suivi_conso entries. It also starts an ad carousel that reposts itself, changes shared header
 * widgets on BaseActivity and static flags on MainActivity, and opens and closes an analytics
 * session in onStart and onStop.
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
import com.obbera.beans.Message;
import com.obbera.beans.Numero;
import com.obbera.beans.NumeroList;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.Log;
import com.obbera.common.Pub_Adapter;
import com.obbera.common.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumeroUtilsConsoFragment extends BaseFragment {
    RelativeLayout votreEcoute;
    LinearLayout forfaitPlafonn, forfaitNonPlafonn, abonnementClassique, forfaitArriyadi, optimis;
    /**
     * This is static, so it is shared across instances, and setUpLayout swaps in a new empty list
     * on every response.
     */
    public static ArrayList<Message> messages = new ArrayList<Message>();

    /**
     * These are static and rebuilt by setUpLayout. The position of each suiviConsoList entry
     * matches the row index passed to Utils.call, from 0 to 4. numeroSms holds at most one entry,
     * because "sms" is a single object and not an array.
     */
    public static NumeroList suiviConsoList, votreEcouteList, numeroSms;
    TextView TxtSuiviConso, TxtVotreEcoute, TxtForfaitPlafonn, TxtForfaitNonPlafonn, TxtAbonnClassique, TxtForfaitArriyadi,
            TxtOptimis, NumForfaitPlafonn, NumForfaitNonPlafonn, NumAbonnClassique, NumForfaitArriyadi, NumOptimis;
    Pub_Adapter pubAdapter;
    ViewPager pubPager;
    CirclePageIndicator pagerIndicator;
    /**
     * Set again in onCreateView and setUpLayout from getActivity(), and used to build the ad
     * adapter.
     */
    private FragmentActivity context = null;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * carousel runnable runs on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds the number to dial while a permission request is pending. A second row tap before the
     * result arrives overwrites it together with phoneIndex.
     */
    private String phoneNumber;
    private int phoneIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.num_utils_conso_fragment_layout, container, false);

        // The pause flag on MainActivity is cleared here and again on view creation, on resume and
        // on clicks, so the screen never starts out paused.
        MainActivity.pause = false;
        context = getActivity();
        // Logs an analytics event, then stores "9" under the ZONE key through Utils.
        FlurryAgent.onEvent("Numero Utiles - Numero Utiles"); //FLURRY feed
        Utils.saveTextFile("ZONE", "9", context);


        Utils.getTextFile("ZONE", context);


        // Hides the activity's loading label, since this screen manages its own content.
        MainActivity.txtChargement.setVisibility(View.GONE);
        //LOAD HELVETICA FONT
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "helvetica.ttf");

        // Changes the shared header owned by BaseActivity: the filter is hidden, the title is set,
        // MENU shows the back-button background but ignores taps, and rt becomes the visible back
        // control.
        BaseActivity.buttonFilter.setVisibility(View.GONE);
        BaseActivity.mHeaderTitle.setText(getString(R.string.numeros_utiles_title));
        BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
        BaseActivity.MENU.setClickable(false);
        BaseActivity.Retour.setVisibility(View.GONE);
        BaseActivity.rt.setVisibility(View.VISIBLE);
        BaseActivity.rt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               	MainActivity.pause=false;
                // The listener sits on a static activity view and can fire after this fragment is
                // detached, when getActivity() returns null, so the null case is logged instead of
                // dereferenced.
                if (NumeroUtilsConsoFragment.this.getActivity() != null) {
                    getActivity().onBackPressed();
                } else {
                    Log.d("NumeroUtil()", "NULL");
                }
            }
        });
        votreEcoute = (RelativeLayout) view.findViewById(R.id.btn_conso_votre_ecoute);
        votreEcoute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	MainActivity.pause=false;
                // Puts the listening-numbers fragment into the contenu_contact_conso container
                // without a back-stack entry.
                Utils.addSimpleFragmentWithoutBackStack(getActivity(), new NumeroUtilsEcouteFragment(), R.id.contenu_contact_conso);
            }
        });

        forfaitPlafonn = (LinearLayout) view.findViewById(R.id.layout_forfait_plafonn);
        forfaitNonPlafonn = (LinearLayout) view.findViewById(R.id.layout_forfait_non_plafonn);
        abonnementClassique = (LinearLayout) view.findViewById(R.id.layout_abonnement_classique);
        forfaitArriyadi = (LinearLayout) view.findViewById(R.id.layout_forfait_arriyadi);
        optimis = (LinearLayout) view.findViewById(R.id.layout_optimis);

        // Each row follows the same pattern. With permission it dials at once. Without it, the
        // number and index are saved and the fragment's own requestPermissions is used, so the
        // result comes back to this fragment's onRequestPermissionsResult. The dialled number
        // comes from a string resource, while the text shown in the row comes from the server.
        forfaitPlafonn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Utils.call(getString(R.string.num_forfait_plafonne), getActivity(), Utils.SUIVICONSOTYPE, 0);
                } else {
                    phoneNumber = getString(R.string.num_forfait_plafonne);
                    phoneIndex = 0;
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MainActivity.CALL_PERMISSION_REQUEST_CODE);
                }

            }
        });

        // Same flow as the first row, with index 1.
        forfaitNonPlafonn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Utils.call(getString(R.string.num_forfait_nplafonne), getActivity(), Utils.SUIVICONSOTYPE, 1);
                } else {
                    phoneNumber = getString(R.string.num_forfait_nplafonne);
                    phoneIndex = 1;
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MainActivity.CALL_PERMISSION_REQUEST_CODE);
                }
            }
        });

        // Same flow, with index 2.
        abonnementClassique.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Utils.call(getString(R.string.num_abonn_classique), getActivity(), Utils.SUIVICONSOTYPE, 2);
                } else {
                    phoneNumber = getString(R.string.num_abonn_classique);
                    phoneIndex = 2;
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MainActivity.CALL_PERMISSION_REQUEST_CODE);
                }
            }
        });

        // Same flow, with index 3.
        forfaitArriyadi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Utils.call(getString(R.string.num_forfait_ariyadi), getActivity(), Utils.SUIVICONSOTYPE, 3);
                } else {
                    phoneNumber = getString(R.string.num_forfait_ariyadi);
                    phoneIndex = 3;
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MainActivity.CALL_PERMISSION_REQUEST_CODE);
                }
            }
        });

        // Same flow, with index 4.
        optimis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Utils.call(getString(R.string.num_optimis), getActivity(), Utils.SUIVICONSOTYPE, 4);
                } else {
                    phoneNumber = getString(R.string.num_optimis);
                    phoneIndex = 4;
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MainActivity.CALL_PERMISSION_REQUEST_CODE);
                }

            }
        });


        // A failure here, such as a missing view, stops the remaining typefaces from being applied
        // but does not interrupt view creation.
        try {
            //APPLY FONT TO TEXT
            (((TextView) view.findViewById(R.id.txt_suivi_conso_conso)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.txt_votre_ecoute_conso)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.txt_forfait_plafonn)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.txt_forfait_non_plafonn)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.txt_abonn_classique)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.txt_forfait_arriyadi)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.txt_optimis)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.num_forfait_plafonn)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.num_forfait_non_plafonn)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.num_abonn_classique)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.num_forfait_arriyadi)))
                    .setTypeface(tf);
            (((TextView) view.findViewById(R.id.num_optimis)))
                    .setTypeface(tf);
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MainActivity.pause = false;
        // init must run first, because it sets the URL that the fetch below uses.
        init();
        mWSTask.getRemoteContent();
        mWSTask.postDataToServer(null);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MainActivity.CALL_PERMISSION_REQUEST_CODE) {
            // Only one permission is requested, so only the first result is checked. On denial
            // nothing is dialled and the pending number stays until it is overwritten.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utils.call(phoneNumber, getActivity(), Utils.SUIVICONSOTYPE, phoneIndex);
            }
        } else {
            // Other request codes go to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void init() {
        // The URL is set before super.init so it is already in place when the base initialisation
        // runs.
        this.setmURL("https://service.example/service.php/api/numero");
        super.init();
    }


    @Override
    public void setUpLayout() {
        // The response can arrive after the fragment is detached, when getActivity() would be
        // null, so the method does nothing in that case.
        if (!isAdded())
            return;
        AgencesFragment.mp = false;
        // Fresh containers stop a repeated response from adding duplicates to the lists from an
        // earlier one.
        messages = new ArrayList<Message>();
        suiviConsoList = new NumeroList();
        votreEcouteList = new NumeroList();
        numeroSms = new NumeroList();

        try {
            JSONObject res = new JSONObject(this.getmResponse());
            JSONObject header = res.getJSONObject("header");
            String status = header.getString("status");
            // Any status other than "ok" (compared case-insensitively) leaves all three lists
            // empty. A JSONException stops parsing where it happens. For example, if
            // "votre_ecoute" is missing, suiviConsoList is filled but votreEcouteList and
            // numeroSms stay empty.
            if (status.equalsIgnoreCase("ok")) {

                JSONObject response = res.getJSONObject("response");

                JSONArray suiviAr = response.getJSONArray("suivi_conso");

                // Each element must carry string fields numero, libelle and message. If one is
                // missing, getString throws and the loop ends with only the earlier entries added.
                for (int i = 0; i < suiviAr.length(); i++) {

                    Numero temp = new Numero();
                    temp.setNumero(suiviAr.getJSONObject(i).getString("numero"));
                    temp.setLibelle(suiviAr.getJSONObject(i).getString("libelle"));
                    temp.setMessage(suiviAr.getJSONObject(i).getString("message"));

                    suiviConsoList.addNumero(temp);
                }

                JSONArray votreAr = response.getJSONArray("votre_ecoute");

                for (int i = 0; i < votreAr.length(); i++) {

                    Numero temp = new Numero();
                    temp.setNumero(votreAr.getJSONObject(i).getString("numero"));
                    temp.setLibelle(votreAr.getJSONObject(i).getString("libelle"));
                    temp.setMessage(votreAr.getJSONObject(i).getString("message"));

                    votreEcouteList.addNumero(temp);
                }

                JSONObject numsms = response.getJSONObject("sms");
                Numero temp = new Numero();
                temp.setNumero(numsms.getString("numero"));
                temp.setLibelle(numsms.getString("libelle"));
                temp.setMessage(numsms.getString("message"));

                numeroSms.addNumero(temp);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The pager is looked up on the activity's view tree, not on this fragment's view.
            pubPager = (ViewPager) getActivity().findViewById(R.id.Actu_ViewPager);
            context = getActivity();
        } catch (Exception e) {
        }


        try {
            // The carousel is set up only when Utils.mListePUB3 has items.
            if (Utils.mListePUB3.size() != 0) {


                pubAdapter = new Pub_Adapter(context, Utils.mListePUB3);
                pubPager.setAdapter(pubAdapter);

                (new FicheProduitFragment.PubView(getActivity())).execute();

                // Moves the pager one page forward and wraps around. With 3 pages and the current
                // page at 2, (2+1)%3 gives 0, so it returns to the first page. It reposts itself
                // only while the fragment is visible, so the cycle ends once the screen is hidden.
                final Runnable pubRunnable = new Runnable() {
                    public void run() {

                        try {
                            int currentItem = pubPager.getCurrentItem();

                            int nbItem = pubPager.getAdapter().getCount();
                            if (nbItem != 0) {
                                int nextItem = (currentItem + 1) % (nbItem);
                                pubPager.setCurrentItem(nextItem, true);
                            } else {
                                pubPager.setCurrentItem(0, true);
                            }

                            // The runnable reposts itself, so the carousel keeps moving every 10
                            // seconds while this screen is shown.
                            if (isVisible()) mHandler.postDelayed(this, 10000);
                        } catch (Exception e) {
                        }
                    }

                };
                // Removing all pending callbacks first keeps repeated setUpLayout calls from
                // stacking several runnables, which would make the pages turn faster. The first
                // turn comes after 10000 ms.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(pubRunnable, 10000);

            }
        } catch (Exception e) {
        }

        try {
            // Rows are filled from suiviConsoList positions 0 to 4, matching the indices passed to
            // Utils.call. All labels are set before any numbers. With only three entries, labels 0
            // to 2 are set, get(3) throws, and no row numbers are updated at all.
            TxtForfaitPlafonn = (TextView) getActivity().findViewById(R.id.txt_forfait_plafonn);
            TxtForfaitPlafonn.setText(suiviConsoList.getNumeros().get(0).getLibelle());

            TxtForfaitNonPlafonn = (TextView) getActivity().findViewById(R.id.txt_forfait_non_plafonn);
            TxtForfaitNonPlafonn.setText(suiviConsoList.getNumeros().get(1).getLibelle());

            TxtAbonnClassique = (TextView) getActivity().findViewById(R.id.txt_abonn_classique);
            TxtAbonnClassique.setText(suiviConsoList.getNumeros().get(2).getLibelle());

            TxtForfaitArriyadi = (TextView) getActivity().findViewById(R.id.txt_forfait_arriyadi);
            TxtForfaitArriyadi.setText(suiviConsoList.getNumeros().get(3).getLibelle());

            TxtOptimis = (TextView) getActivity().findViewById(R.id.txt_optimis);
            TxtOptimis.setText(suiviConsoList.getNumeros().get(4).getLibelle());

            NumForfaitPlafonn = (TextView) getActivity().findViewById(R.id.num_forfait_plafonn);
            NumForfaitPlafonn.setText(suiviConsoList.getNumeros().get(0).getNumero());

            NumForfaitNonPlafonn = (TextView) getActivity().findViewById(R.id.num_forfait_non_plafonn);
            NumForfaitNonPlafonn.setText(suiviConsoList.getNumeros().get(1).getNumero());

            NumAbonnClassique = (TextView) getActivity().findViewById(R.id.num_abonn_classique);
            NumAbonnClassique.setText(suiviConsoList.getNumeros().get(2).getNumero());

            NumForfaitArriyadi = (TextView) getActivity().findViewById(R.id.num_forfait_arriyadi);
            NumForfaitArriyadi.setText(suiviConsoList.getNumeros().get(3).getNumero());

            NumOptimis = (TextView) getActivity().findViewById(R.id.num_optimis);
            NumOptimis.setText(suiviConsoList.getNumeros().get(4).getNumero());
        } catch (Exception e) {
        }


        // The base class's setUpLayout runs only after the lists and rows are filled.
        super.setUpLayout();
    }

    @Override
    public void onResume() {
        MainActivity.pause = false;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts an analytics session with the key from resources. The 10000 ms continuation lets
        // a session resume if the screen restarts within that window.
        FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));
        FlurryAgent.setContinueSessionMillis(10000);
    }

    @Override
    public void onStop() {
        // The session is ended before the platform stop runs, pairing with the start in onStart.
        FlurryAgent.onEndSession(getActivity());
        super.onStop();
    }
}
