/*
 * Builds the "A Propos" screen. onViewCreated runs init, which sets the service URL, then issues
 * requests on mWSTask and wires a share button that sends a text/plain intent. setUpLayout parses
 * the response into category entries (mApropos) and terms entries (static mCgu). It starts an ad
 * carousel over Utils.mListePUB4 that advances every 10 seconds through mHandler, and inflates one
 * row per category that opens DetailApropos. Facebook helpers log in and post to the feed, keeping
 * the session token in activity preferences. The header controls in BaseActivity are static and
 * shared, and a Flurry session runs from onStart to onStop.
 */
package com.obbera.fidelio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.obbera.beans.Apropos;
import com.obbera.beans.DataApropos;
import com.obbera.beans.Partage;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.ImageLoader;
import com.obbera.common.Pub_Adapter;
import com.obbera.common.Twitter_Dialog;
import com.obbera.common.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AproposFragment extends BaseFragment {
	
		ListView maListViewPerso;
		public  static String TITRE,Detail;
		public static ArrayList<Apropos> mCgu=new ArrayList<Apropos>() ;
		ImageLoader mLoader;
		private ArrayList<Apropos> mApropos=new ArrayList<Apropos>();
		ArrayList<Partage> partages = new ArrayList<Partage>();
		public static Partage pFacebook = new Partage();
		public static Partage pTwitter = new Partage();
		public static Partage pEmail = new Partage();
		ImageView iconeFacebook, iconeMail, iconeTwitter;
		
		public static String FACEBOOK_APP_ID = "";
		/**
		 * Static and created lazily by whichever of postToWall or loginToFacebook runs first. The
		 * first caller picks the app id: FACEBOOK_APP_ID for postToWall, the PartageAs id for
		 * loginToFacebook.
		 */
		public static  Facebook facebook = null;
		SharedPreferences mPrefs;
		private int certID;
		private Context mContext;
		ViewPager pubPager;
		Pub_Adapter pubAdapter;
		private FragmentActivity context = null;
		CirclePageIndicator pagerIndicator;
		Twitter_Dialog dialog;
		ProgressBar progress;
		private Context context2;
		/**
		 * Bound to the thread that creates the fragment. It runs the ad rotation, and setUpLayout
		 * clears it before scheduling again.
		 */
		private final Handler mHandler = new Handler();
		

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			MainActivity.pause=false;
			View v = inflater.inflate(R.layout.apropos_fragment_layout, container, false);
			FlurryAgent.onEvent("A Propos - A Propos");
			context = getActivity();

			MainActivity.txtChargementCata.setVisibility(View.GONE);
			// Stores "10" under the key "ZONE" through Utils each time the screen is built.
			Utils.saveTextFile("ZONE", "10", context);
			Utils.getTextFile("ZONE", context);
			mLoader = new ImageLoader(getActivity(), 100, R.raw.mykeystore);
			BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
			BaseActivity.MENU.setClickable(false);
			BaseActivity.Retour.setVisibility(View.GONE);
			BaseActivity.rt.setVisibility(View.VISIBLE);
			BaseActivity.rt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
			
			MainActivity.txtChargement.setVisibility(View.GONE);
			
			context2 = getActivity();
		      // Later lines here set the menu button back to menu style and make rt unclickable,
		      // reversing the back setup above. onViewCreated then switches to back mode again, so
		      // back mode is the final state.
		      BaseActivity.mHeaderTitle.setText("A Propos");        
		      BaseActivity.bnt_envoi.setVisibility(View.GONE);
		      BaseActivity.buttonFilter.setVisibility(View.GONE);
		      BaseActivity.rt.setClickable(false);
		      BaseActivity.MENU.setClickable(true);
		      BaseActivity.MENU.setBackgroundResource(R.drawable.header_menu_btn_bg);
			// Consume touches so they don't reach views underneath
			v.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			return v;
		}
		/**
		 * Calls web service
		 */
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
				MainActivity.pause=false;
			init();
			// mWSTask is not assigned in this class. Both requests go through the task prepared
			// during init.
			mWSTask.getRemoteContent();
			mWSTask.postDataToServer(null);
			BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
			BaseActivity.MENU.setClickable(false);
			BaseActivity.Retour.setVisibility(View.GONE);
			BaseActivity.rt.setVisibility(View.VISIBLE);
			BaseActivity.rt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					getActivity().onBackPressed();
				}
			});
		
			
			try {
				((RelativeLayout)getActivity().findViewById(R.id.layout_share)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Set to true before leaving for the chooser. onResume resets it to false.
						MainActivity.pause=true;
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
				    	shareIntent.setType("text/plain");
				    	// With no Facebook URL available, the text carries a fixed store link.
				    	// Otherwise it carries that URL.
				    	if (PartageAs.pFacebook.getUrl()==null){
				    		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Decouvrez l'application MT Fidelio: https://play.google.com/store/apps/details?id=com.obbera.fidelio");
							getActivity().startActivity(Intent.createChooser(shareIntent, "Partager avec"));
				    	}else {
				    		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Decouvrez l'application MT Fidelio: " + PartageAs.pFacebook.getUrl());
							getActivity().startActivity(Intent.createChooser(shareIntent, "Partager avec"));
				    	}
					}
				});
			} catch (Exception e) {
			}
			super.onViewCreated(view, savedInstanceState);
		}
		
		/**
		 * Web Service
		 */
		@Override
		public void init(){
			setmURL("https://www.service.example/service.php/api/apropo");
			// Unlike AgencesParVille, the task setup here is left to the base implementation.
			super.init();			
		}


		@Override
		public void setUpLayout(){
			AgencesFragment.mp=false;
			mApropos=new ArrayList<Apropos>();
			mCgu = new ArrayList<Apropos>();
			try {
				JSONObject resp = new JSONObject(getmResponse());
				// Expected shape is
				// {"header":{"status":"ok"},"response":{"apropos":[{"categorie","data":[{titre,texte,pdf,titre_pdf}]}],"cgu":{"data":[…]}}}.
				// The status is compared ignoring case, and any other status leaves both lists
				// empty. On a JSONException parsing stops. Categories already added stay in
				// mApropos, so rows are still built for them.
				String status = resp.getJSONObject("header").getString("status");
			if(status.equalsIgnoreCase("ok")){
				JSONObject response = resp.getJSONObject("response");
				JSONArray mJsonApropos = response.getJSONArray("apropos");
			

				for(int i = 0;i<mJsonApropos.length();i++){
					JSONObject JsonApropos = mJsonApropos.getJSONObject(i);
					Apropos apropos = new Apropos();
					apropos.setCategorie(JsonApropos.getString("categorie"));
					ArrayList<DataApropos> data = new ArrayList<DataApropos>();
					JSONArray mJsonData = JsonApropos.getJSONArray("data");
					for(int j = 0;j<mJsonData.length();j++){
						DataApropos dataApropos = new DataApropos();
						dataApropos.setTitre(mJsonData.getJSONObject(j).getString("titre"));
						dataApropos.setTexte(mJsonData.getJSONObject(j).getString("texte"));
						dataApropos.setPdf(mJsonData.getJSONObject(j).getString("pdf"));
						dataApropos.setTitre_pdf(mJsonData.getJSONObject(j).getString("titre_pdf"));
						data.add(dataApropos);
					}
					apropos.setData(data);
					mApropos.add(apropos);
				}

				JSONObject mJsonCgu = response.getJSONObject("cgu");
				
				ArrayList<DataApropos> data = new ArrayList<DataApropos>();
				JSONArray mJsonData = mJsonCgu.getJSONArray("data");
				for(int i = 0;i<mJsonData.length();i++){
					JSONObject JsonData = mJsonData.getJSONObject(i);
				
					Apropos cgu = new Apropos();
					DataApropos dataApropos = new DataApropos();
					dataApropos.setTitre(JsonData.getString("titre"));
					dataApropos.setTexte(JsonData.getString("texte"));
					dataApropos.setPdf(JsonData.getString("pdf"));
					dataApropos.setTitre_pdf(JsonData.getString("titre_pdf"));
					data.add(dataApropos);
					// Every pass hands setData the same data list, which by then holds the items
					// added so far. With three terms items, mCgu ends with three Apropos objects
					// built from that one list.
					cgu.setData(data);
					mCgu.add(cgu);
				}
			
			}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				// If this lookup fails, pubPager keeps its earlier value and the carousel block
				// may fail silently.
				pubPager = (ViewPager)getActivity().findViewById(R.id.Actu_ViewPager);
					context = getActivity();
				}catch (Exception e){}

				try {
					// The carousel only starts when there is at least one ad.
					if (Utils.mListePUB4.size() != 0) {

						pubAdapter = new Pub_Adapter(context, Utils.mListePUB4);
						pubPager.setAdapter(pubAdapter);

						new FicheProduitFragment.PubView(getActivity()).execute();


						// Advances the ad pager every 10 seconds
						final Runnable mUpdateResults = new Runnable() {
							public void run() {
								try {
									int index = pubPager.getCurrentItem();
									int indexCount = pubPager.getAdapter().getCount();
									if (indexCount != 0) {
										// Wraps to the first page after the last. With 3 pages,
										// index 2 becomes (2+1)%3 = 0.
										index = (index + 1) % indexCount;
										pubPager.setCurrentItem(index, true);
									} else {
										pubPager.setCurrentItem(0, true);
									}
								} catch (Exception ex) {
								}

								try {
									// Reschedules itself, so the rotation runs every 10 seconds
									// while this screen is shown.
									if (isVisible()) mHandler.postDelayed(this, 10000L);
								} catch (Exception exc) {
								}
							}
						};

						// Drops any rotation queued by an earlier setUpLayout. Without this, each
						// reload would add another chain and pages would turn faster.
						mHandler.removeCallbacksAndMessages(null);
						mHandler.postDelayed(mUpdateResults, 10000L);
					}
				}catch (Exception e){}
			try{
				
				LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.apropos_container);
				// Clearing first keeps repeated loads from duplicating the category rows.
				ll.removeAllViews();
				LayoutInflater inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// One row per category, in response order. The final loop variable lets each click
				// open the DetailApropos for its own category.
				for (final Apropos apropos : mApropos) {
					View rl = inflater.inflate(R.layout.adapter_apropos, null);
					TextView textView = (TextView) rl.findViewById(R.id.txt_list_apropos);
					textView.setText(apropos.getCategorie());
					rl.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Utils.addSimpleFragment(getActivity(), new DetailApropos(apropos), R.id.contenu_apropos);
							
						}
					});
					ll.addView(rl);
				}
			}catch (Exception e){}
			
			super.setUpLayout();
		}
	
		
		
		
		public void postToWall(String message) {
		if (facebook == null) {
			facebook = new Facebook(FACEBOOK_APP_ID);
		}
		// The dialog fields come from PartageAs.pFacebook, and the caller's text goes in as the
		// description.
		Bundle params = new Bundle();
			
		params.putString("caption","");
		params.putString("picture", PartageAs.pFacebook.getImage());
		params.putString("link", PartageAs.pFacebook.getUrl());
		params.putString("message", PartageAs.pFacebook.getMessage());
		params.putString("description", message);
		facebook.dialog(getActivity(), "feed", params,
				new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle response) {

					}

					@Override
					public void onFacebookError(FacebookError e) {
					}

					@Override
					public void onError(DialogError e) {
					}

					@Override
					public void onCancel() {
					}

				});
		String access_token = facebook.getAccessToken();
	}

	public void loginToFacebook() {
		if (facebook == null)
			facebook = new Facebook(PartageAs.pFacebook.getId_app());

		mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		// Zero means no expiry is stored, so none is applied to the session.
		long expires = mPrefs.getLong("access_expires", 0);

		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		// Asks for the "publish_stream" permission only when the session is not valid. On success,
		// the token and expiry are written under the same keys read above, so the next call can
		// reuse them.
		if (!facebook.isSessionValid()) {
			facebook.authorize(getActivity(), new String[] {
					 "publish_stream" },
					new Facebook.DialogListener() {

						@Override
						public void onCancel() {

						}

						@Override
						public void onComplete(Bundle values) {
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString("access_token",
									facebook.getAccessToken());
							editor.putLong("access_expires",
									facebook.getAccessExpires());
							editor.commit();
						}

						@Override
						public void onError(DialogError error) {

						}

						@Override
						public void onFacebookError(FacebookError fberror) {

						}
					});
		}
	}
	/**
	 * Returns true when the package manager knows the package, and false on NameNotFoundException.
	 */
	private boolean appInstalledOrNot(String packageName) {
		PackageManager pm = getActivity().getPackageManager();
		boolean app_installed;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts a Flurry session with the code in resources, which may continue for 10 seconds
		// after a stop. onStop ends it.
		FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));
		FlurryAgent.setContinueSessionMillis(10000L);
	}

	@Override
	public void onResume() {
		MainActivity.pause=false;
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
		
	
}
