/*
 * Builds a roaming screen with three tabs: tarifs, simulation and bonplans. Each tab is a header
 * block with a title and a footer bar. Clicking a tab restyles the header and swaps that tab's
 * child fragment into R.id.content. On creation it reconfigures the shared static header widgets
 * of BaseActivity and clears the MainActivity pause flag. It also rebuilds a static ad adapter
 * from Utils.mListePUB2. A Flurry session is opened in onStart and closed in onStop. The static
 * field current records the shown tab and is checked on each click.
 */
package com.obbera.fidelio;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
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
import com.obbera.roaming.RoamingBonPlans;
import com.obbera.roaming.RoamingSimulateur;
import com.obbera.roaming.RoamingSimulateur2;
import com.obbera.roaming.RoamingTarifs;
import com.viewpagerindicator.CirclePageIndicator;

public class RoamingFragment extends BaseFragment implements View.OnClickListener {
    //roaming
    public static String current = "tarifs";
    /**
     * Static, so one adapter is shared by every instance, and each view creation replaces it.
     */
    public static Pub_Adapter pubAdapter;
    RelativeLayout tarifs, simulation, bonplans;
    TextView tarifsTitle, simulationTitle, bonplansTitle;
    LinearLayout tarifsFooter, simulationFooter, bonplansFooter;
    RoamingSimulateur2 roamingSimulateur;
    CirclePageIndicator pagerIndicator;
    ViewPager pubPager;
    View view;
    private FragmentActivity context = null;
    // roaming
    private RoamingTarifs mRoamingTarifs;
    private RoamingSimulateur2 mRoamingSimulateur;
    private RoamingBonPlans mRoamingBonPlans;
    private final Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // view is kept in a field because initHeader finds the tab widgets through it, so it must
        // be assigned before initHeader runs.
        view = inflater.inflate(R.layout.roaming_fragment_layout, container, false);
        // The MainActivity pause flag is cleared again in onViewCreated and onResume, so it is
        // false whenever this screen is shown.
        MainActivity.pause = false;
        context = getActivity();
        FlurryAgent.onEvent("Roaming - Roaming");
        MainActivity.txtChargementCata.setVisibility(View.GONE);

        //Typeface helvetica font
        Typeface helvetica = Typeface.createFromAsset(getActivity().getAssets(),
                "helvetica.ttf");

        // These header widgets are static members of BaseActivity, shared across screens. Here the
        // filter and Retour are hidden, the title is set, and MENU gets a back background but is
        // made non-clickable.
        BaseActivity.buttonFilter.setVisibility(View.GONE);
        BaseActivity.mHeaderTitle.setText(getString(R.string.roaming_title));
        BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);

        BaseActivity.MENU.setClickable(false);
        BaseActivity.Retour.setVisibility(View.GONE);
        BaseActivity.rt.setVisibility(View.VISIBLE);
        // rt acts as the back control, and clicking it swaps the catalog fragment into
        // contentLayout.
        BaseActivity.rt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.pause = false;
                Utils.addSimpleFragment(getActivity(),
                        BaseActivity.mCatalogFragment, R.id.contentLayout);
            }
        });

        // initHeader commits the tarifs fragment into R.id.content, so the screen always opens on
        // that tab.
        initHeader();
        setupFragments();
        Utils.initBanners(getActivity());
        // get advertisement images from ressources
        // (run() executes this on the current thread)

        new Thread() {
            public void run() {
                pubAdapter = new Pub_Adapter(getActivity(), Utils.mListePUB2);
            }
        }.run();
        return view;
    }

    private void setupFragments() {
        // Reuses a fragment already registered under the RoamingSimulateur tag in the activity's
        // manager, and creates a new one only when none is found.
        roamingSimulateur = (RoamingSimulateur2) getActivity()
                .getSupportFragmentManager().findFragmentByTag(RoamingSimulateur.TAG);
        if (roamingSimulateur == null)
            roamingSimulateur = new RoamingSimulateur2();
    }

    public void initHeader() {
        // New child fragments are created on every view creation. onClick reuses these same three
        // objects for all later tab switches within this view.
        mRoamingTarifs = new RoamingTarifs();
        mRoamingSimulateur = new RoamingSimulateur2();
        mRoamingBonPlans = new RoamingBonPlans();

        tarifs= (RelativeLayout) view.findViewById(R.id.tarifs);
        simulation= (RelativeLayout) view.findViewById(R.id.simulation);
        bonplans= (RelativeLayout) view.findViewById(R.id.bonplans);
        tarifs.setOnClickListener(this);
        simulation.setOnClickListener(this);
        bonplans.setOnClickListener(this);
        tarifsTitle= (TextView) view.findViewById(R.id.tarifsTitle);
        simulationTitle= (TextView) view.findViewById(R.id.simulationTitle);
        bonplansTitle= (TextView) view.findViewById(R.id.bonplansTitle);
        tarifsFooter= (LinearLayout) view.findViewById(R.id.tarifsFooter);
        simulationFooter= (LinearLayout) view.findViewById(R.id.simulationFooter);
        bonplansFooter= (LinearLayout) view.findViewById(R.id.bonplansFooter);

        // deselectAll must come first because each select method highlights only its own tab and
        // never clears the others.
        deselectAll();
        selectTarif();
        // The child fragment goes through this fragment's manager, under the same tag later stored
        // in current.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content, mRoamingTarifs, "tarifs");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    private void selectTarif() {
        tarifs.setBackgroundColor(Color.parseColor("#ffffff"));
        tarifsTitle.setTextColor(getResources().getColor(R.color.roaming_selected));
        tarifsFooter.setVisibility(View.VISIBLE);
    }

    private void selectSimulation() {
        simulation.setBackgroundColor(Color.parseColor("#ffffff"));
        simulationTitle.setTextColor(getResources().getColor(R.color.roaming_selected));
        simulationFooter.setVisibility(View.VISIBLE);
    }

    private void selectBP() {
        bonplans.setBackgroundColor(Color.parseColor("#ffffff"));
        bonplansTitle.setTextColor(getResources().getColor(R.color.roaming_selected));
        bonplansFooter.setVisibility(View.VISIBLE);
    }

    private void deselectAll() {
        // #00000000 has zero alpha, so unselected tabs show the parent's background through them.
        tarifs.setBackgroundColor(Color.parseColor("#00000000"));
        simulation.setBackgroundColor(Color.parseColor("#00000000"));
        bonplans.setBackgroundColor(Color.parseColor("#00000000"));

        tarifsTitle.setTextColor(getResources().getColor(R.color.roaming_unselected));
        simulationTitle.setTextColor(getResources().getColor(R.color.roaming_unselected));
        bonplansTitle.setTextColor(getResources().getColor(R.color.roaming_unselected));

        tarifsFooter.setVisibility(View.GONE);
        simulationFooter.setVisibility(View.GONE);
        bonplansFooter.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MainActivity.pause = false;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        MainActivity.pause = false;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opened here with the key from the code_flurry string and closed in onStop, so the
        // session follows the fragment's visible lifetime.
        FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));
        // 10 * 1000 is 10000 ms. A session restarted within 10 seconds after onEndSession
        // continues instead of starting anew.
        FlurryAgent.setContinueSessionMillis(10 * 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tarifs:
                    // Tapping the tab already shown does nothing, so the same fragment is not
                    // replaced again. For example, with current at tarifs, a tap on simulation
                    // sets current to simulation, restyles the header and replaces the content
                    // with mRoamingSimulateur under the tag simulation.
                    if(!current.equals("tarifs")){
                        current = "tarifs";
                        deselectAll();
                        selectTarif();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.content, mRoamingTarifs, "tarifs");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.commit();
                    }
                    break;
                case R.id.simulation:
                    if(!current.equals("simulation")){
                        current = "simulation";
                        deselectAll();
                        selectSimulation();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.content, mRoamingSimulateur, "simulation");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.commit();
                    }
                    break;
                case R.id.bonplans:
                    if(!current.equals("bonplans")){
                        current = "bonplans";

                        deselectAll();
                        selectBP();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.content, mRoamingBonPlans, "bonplans");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.commit();
                    }
                    break;
            }
        }

    @Override
    public void onBackPressed() {
        System.out.println("aa");
        super.onBackPressed();
    }

}
