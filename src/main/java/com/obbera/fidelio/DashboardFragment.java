/*
 * Home screen that lists dashboard widgets taken from a JSON web service, with pull-to-refresh and
 * a header showing stored account data. onCreateView sets the service URL, wires the views through
 * init, seeds the list from the bundled widget.json when nothing is cached, and then asks mWSTask
 * to fetch. setUpLayout parses whatever response is current, keeps only widgets inside their date
 * window, and rebuilds the adapter. A row click opens a screen chosen by the widget's "type". The
 * static TextViews and the uiHelper in MainActivity are shared beyond this instance.
 */
package com.obbera.fidelio;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbera.adapters.WDAdapter;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.CacheManager;
import com.obbera.common.Service;
import com.obbera.common.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BaseFragment {

	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private boolean isHeaderVisible=true;
	private View headDashboardView;
	private View mView;
	private RelativeLayout headerView;
	private ImageView backgroundImageView;
	private ImageView mBlurredImage;
	private ImageView mNormalImage;
	private static final String BLURRED_IMG_PATH = "blurred_image.png";
	private static final int TOP_HEIGHT = 1000;
	private ArrayList<JSONObject> values;
	private ImageView headImageView;
	private View sdView;
	private View backHeadView;
	/**
	 * Static, so its value is shared by every instance and by other classes.
	 */
	public static int type=1;
	public static final int HOME_TYPE=1;
	public static final int BON_PLAN_TYPE=2;
	public static final int MON_COMPTE_TYPE=3;
	public static final int SERVICE_TYPE=4;
	/**
	 * Set before a refresh and when the list is seeded from assets.
	 */
	private boolean isFromrefresh = false;
	/**
	 * These static fields always point at the views of the most recently created dashboard.
	 */
	public static TextView Tel;
	public static TextView monSolde;
	public static TextView finContrat;
	 LinearLayout headerMespoints;
	public static boolean vid;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated without a parent. It must exist before init runs, because init
		// looks up children in mView.
		mView = inflater.inflate(R.layout.fragment_dashboard, null);
		super.onCreateView(inflater, container, savedInstanceState);
		String url = getString(R.string.url_widg)+"?format=heure&version=1.5&version_app=2.4";
		// The URL is stored before init and the cache lookup, because the cache entry is keyed by
		// this same string.
		setmURL(url);
		init();
		// With no cache entry, the bundled widget.json is shown at once, so the list is never
		// empty while the first request runs.
		if(CacheManager.sharedCacheManager(getActivity()).getCacheEntry(url,getActivity())==null){
			isFromrefresh = true;
			String response = Utils.getStringFromassets("widget.json", getActivity());
			setmResponse(response);
			setUpLayout();
		}
		// The remote fetch and the local update run whether or not the list was seeded.
		mWSTask.getRemoteContent();
		mWSTask.UpdateLocalData();
		Service.updateFacebookId(getActivity()); 
		((BaseActivity)getActivity()).MENU.setClickable(true);
		((BaseActivity)getActivity()).MENU.setBackgroundResource(R.drawable.header_menu_btn_bg);
		((BaseActivity) getActivity()).rt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					((BaseActivity) getActivity()).showApplicationMenu(null);
			}
		});
		
	
		

	// The Facebook helper lives on MainActivity and is created only once. On that first creation
	// init runs a second time, reattaching the same listeners and calling super.init again.
	if (MainActivity.uiHelper== null) {
		MainActivity.uiHelper = new UiLifecycleHelper(getActivity(), callback);
		MainActivity.uiHelper.onCreate(savedInstanceState);
		init();
try {
		PackageInfo info = getActivity().getPackageManager().getPackageInfo(
		        "com.obbera.fidelio", 
		        PackageManager.GET_SIGNATURES);
		for (Signature signature : info.signatures) {
		    MessageDigest md = MessageDigest.getInstance("SHA");
		    md.update(signature.toByteArray());
		}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	
	
	// The font is loaded from assets every time the view is created.
	Typeface face=Typeface.createFromAsset(getActivity().getAssets(),"helvetica.ttf");
	
	
		
		 headerMespoints =(LinearLayout) mView.findViewById(R.id.headMesPoint);
		
		Tel = (TextView) mView.findViewById(R.id.textTel);
		Tel.setTypeface(face);
		 monSolde= (TextView) mView.findViewById(R.id.SoldeFidelio);
		
		
		monSolde.setTypeface(face);
		
		 finContrat = (TextView) mView.findViewById(R.id.textEngagement);
		finContrat.setTypeface(face);
		
		// The stored "Moncompte" file decides whether the points header is shown and filled.
		// Without it, the header keeps its layout default.
		if(Utils.getTextFile("Moncompte", getActivity()) != null){
			
			headerMespoints.setVisibility(View.VISIBLE);
			
			Tel.setText(Utils.getTextFile("Moncompte", getActivity()));
			monSolde.setText(Utils.getTextFile("Point", getActivity()));
			finContrat.setText(Utils.getTextFile("DateFin", getActivity()));
			
		}
		
		
		
		
		// Any failure while marking the menu item is swallowed, so the view is still returned.
		try{
			((BaseActivity) getActivity()).setmSelectedMenuItem(R.id.menu_item_dashboard);}
catch(Exception e){}
		return mView;
		
		
	}
	
	
	/**
	 * Ends the Flurry session started in onStart. The two calls must stay paired.
	 */
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity());
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Sets the header title, hides the filter button, and attaches the refresh and click listeners
	 * to views found in mView.
	 */
	@Override
	public void init() {
		((BaseActivity)getActivity()).mHeaderTitle.setText(
				getString(R.string.menu_item_dashboard_title));

		((BaseActivity)getActivity()).buttonFilter.setVisibility(View.GONE);
		headDashboardView = mView.findViewById(R.id.head);


		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.widgetListView);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.

				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				mPullRefreshListView.setLastUpdatedLabel(label);


				// The flag is set before UpdateLocalData, so the reload it triggers is seen as
				// coming from a pull.
				isFromrefresh=true;
				mWSTask.UpdateLocalData();

			}
		});

		mListView = mPullRefreshListView.getRefreshableView();

		// List positions run one ahead of values, so a row maps to values.get(position-1). For
		// example, the first widget row at position 1 reads values.get(0).
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Only widgets with has_detail true react to a click. "type" is matched
					// case-insensitively. Any other type opens DetailFragment with the widget's
					// full JSON under "widgette".
					if(values.get(position-1).getBoolean("has_detail")){
						if(values.get(position-1).getString("type").equalsIgnoreCase("CATALOGUE"))
							((MainActivity) getActivity()).addCatalogFragmentSansMenu(true);
						else if(values.get(position-1).getString("type").equalsIgnoreCase("AGENCE"))
							((MainActivity) getActivity()).addAgenceFragmentSansMenu();
						else if(values.get(position-1).getString("type").equalsIgnoreCase("CONSO"))
						{
							// Consumption tracking needs a stored account. Without one, the user
							// is sent to the account screen instead.
							if(Utils.getTextFile("Moncompte", getActivity()) != null){
							
								((MainActivity) getActivity()).addSuiviConsoFragment();
							}
							else {
								
								((MainActivity)getActivity()).openMonCompte();							
								
							}
						}
						else{
							DetailFragment frag = new DetailFragment();
							Bundle args = new Bundle();
							args.putString("widgette", values.get(position-1).toString());
							frag.setArguments(args);
							Utils.addSimpleFragment(getActivity(), frag, R.id.contentLayout);
						}
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});



		super.init();
	}

	@Override
	public void setUpLayout() {
		super.setUpLayout();

		// With the fragment detached, nothing is parsed, and the refresh indicator is not cleared
		// either.
		if(getActivity()!=null){
			try {
				// Logs the URL and the whole response at error level.
				Log.e("url", getmURL());
				Log.e("ssss", getmResponse());

				JSONObject data = new JSONObject(getmResponse());
				// Unless the header status is "ok" (in any case), the old list and adapter stay as
				// they are.
				if(data.getJSONObject("header").getString("status").equalsIgnoreCase("ok")){//status
					values = new ArrayList<JSONObject>();
					JSONArray list = data.getJSONArray("response");

					// A widget is kept only while the current time falls inside its start and
					// expiry window.
					for (int i = 0; i < list.length(); i++) {
						if(isWidgetActive(list.getJSONObject(i).getString("date_expiration"),list.getJSONObject(i).getString("date_debut")))
							values.add(list.getJSONObject(i));
					}

					WDAdapter adapter = new WDAdapter(getActivity(), R.layout.adapter_widget,values);
					SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
					swingBottomInAnimationAdapter.setAbsListView(mListView);
					// Every branch installs the newly built adapter, so the list always reflects
					// the latest values.
					if(mListView.getAdapter() != null)
					{
						if(isFromrefresh)
						{
							mListView.setAdapter(swingBottomInAnimationAdapter);
						}
						else
						{
							mListView.setAdapter(swingBottomInAnimationAdapter);
						}
					}
					else
					{
						mListView.setAdapter(swingBottomInAnimationAdapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Called even when parsing failed, so the pull-to-refresh spinner always stops.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	
	@Override
	public void networkCallFailed() {
		super.networkCallFailed();
		// Stops the spinner when the request fails, because setUpLayout will not run to do it.
		mPullRefreshListView.onRefreshComplete();
	}

	private void startScrollAnimation() {

		mListView.smoothScrollToPosition(5);
	}

/**
 * Both dates are parsed as "yyyy-MM-dd HH:mm" in the device's default time zone, and both bounds
 * are inclusive. The parsed times have zero seconds, so an expiry equal to the current minute
 * already counts as past once any seconds have elapsed. A date that cannot be parsed makes the
 * widget inactive.
 */
private boolean isWidgetActive(String date_expiration,String date_debut){
	Date now=new Date();

	SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm");
	Date dateExpr=null;
	Date dateDebut=null;
	try {
		dateExpr=format.parse(date_expiration);

		dateDebut = format.parse(date_debut);
		return (now.compareTo(dateDebut) >=0 && now.compareTo(dateExpr) <=0) ;
	} catch (ParseException e) {
		e.printStackTrace();
	}
	return false;
}	
	

/**
 * The callback body is empty, so changes in Facebook session state have no effect here.
 */
protected Session.StatusCallback callback = new Session.StatusCallback() {
	@Override
	public void call(Session session, SessionState state, Exception exception) {} 
	};

}
