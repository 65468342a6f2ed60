/*
 * Shows the roaming deals list and rotates an ad banner pager. The deals come from JSON text
 * cached in the file "BP", which is seeded from the bp.json asset on first use. loadBonPlansTask
 * parses that text into the static bonPlans and then starts a background POST; a 200 answer
 * overwrites the cache for a later load. initData reuses bonPlans while it holds deals.
 * onCreateView starts the banner rotation every 3 s, and onDestroyView stops it.
 */
package com.obbera.roaming;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obbera.adapters.BonPlanAdapter;
import com.obbera.beans.BonPlan;
import com.obbera.common.BaseFragment;
import com.obbera.common.Pub_Adapter;
import com.obbera.common.Utils;
import com.obbera.fidelio.R;
import com.obbera.fidelio.RoamingFragment;
import com.zenlenor.pushlibrary.utils.MobiHTTPSClient;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamingBonPlans extends BaseFragment {

	private View view;
	ListView listBP;
	private FragmentActivity context = null;
	/**
	 * Static, so the parsed list outlives this fragment. While it holds deals, initData reuses it
	 * without reloading.
	 */
	public static ArrayList<BonPlan> bonPlans;
	String json;
	Pub_Adapter pubAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Shares the banner adapter held in RoamingFragment's static field.
		this.pubAdapter = RoamingFragment.pubAdapter;
		super.onCreate(savedInstanceState);
	}

	ViewPager pubPager;
	CirclePageIndicator pagerIndicator;

	private final Handler mHandler = new Handler();
	
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.roaming_bon_plans, container, false);
		RoamingFragment.current = "bonplans";
		
		FlurryAgent.onEvent("Roaming - BonsPlans");
		
		// The pager is looked up in the activity's view, not this fragment's, so it lives outside
		// this layout.
		this.pubPager = (ViewPager) this.getActivity().findViewById(
				R.id.Actu_ViewPager);	
		

		   
		context = this.getActivity();
		try
		{
			// Rotation starts only when Utils.mListePUB2 has entries; any exception, such as a
			// null list or pager, skips it silently.
			if (Utils.mListePUB2.size() != 0) {

				pubPager.setAdapter(pubAdapter);

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						int pagerIndex = pubPager.getCurrentItem();
						int size = pubPager.getAdapter().getCount();
						if(size!=0)
						{
							// Wraps to the first page: with 3 pages, index 2 becomes 0. The
							// runnable reposts itself, so it runs every 3 s until the handler is
							// cleared.
							pagerIndex = (pagerIndex + 1) % size;
						}
						else
							pagerIndex=0;
						
						pubPager.setCurrentItem(pagerIndex, true);
						mHandler.postDelayed(this, 3000);
					}
				};
				mHandler.removeCallbacks(runnable);
				mHandler.postDelayed(runnable, 3000);

			}
		}
		catch(Exception e)
		{
			
		}
		
		initViews();
		initData();
		
		return view;
	}

	private void initViews() {
		listBP = (ListView) this.view.findViewById(R.id.listBP);
	}

	/**
	 * Runs on whatever thread calls run(). Its json and progress fields belong to this Runnable,
	 * separate from the fragment's json that the BP task uses.
	 */
	Runnable loadBonPlansTask = new Runnable() 
	{
		String json;
		ProgressDialog progress;
		
		@Override
		public void run() 
		{

			// On the UI thread, runOnUiThread runs the action at once, so the dialog already
			// exists when it is dismissed at the end.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 progress = ProgressDialog.show(getActivity(), "", "Veuillez patienter...", true);
					
				}
			});
			// The shared list is replaced before parsing, so a JSON error or a non-OK status
			// leaves it empty and the next initData loads again.
			bonPlans = new ArrayList<BonPlan>();
			// A missing cache file is seeded from the asset; otherwise the cached text is used,
			// which may come from an earlier network refresh.
			if(Utils.getTextFile("BP", getActivity()) == null)
			{
				json = Utils.getStringFromassets("bp.json", getActivity());
				Utils.saveTextFile("BP", json, getActivity());
			}
			else
			{
				json = Utils.getTextFile("BP", getActivity());
			}
			
			if(json.equals("error"))
			{
					Toast.makeText(getActivity(),
							"Une erreur s'est produite",
							Toast.LENGTH_SHORT).show();
			}
			else
			{
				try {
					JSONObject obj = new JSONObject(json);
					JSONObject headerj = obj.getJSONObject("header");
					
					if(headerj.getString("status").equals("OK") )
					{
						JSONArray bonplans = obj.getJSONArray("response");
						for(int i=0 ; i<bonplans.length() ; i++)
						{
							BonPlan bonplan = new BonPlan();
							JSONObject b = bonplans.getJSONObject(i);
							bonplan.setTitle(b.getString("titre"));
							bonplan.setContent(b.getString("description"));
							String icon = b.getString("icone_name");

							// split takes a regular expression, in which "." matches any
							// character, so dots are first turned into slashes. Example:
							// "roam.png" becomes "roam/png", then "roam", giving the icon name
							// "iroam".
							String file = icon.replace(".", "/");
							file = file.split("/")[0];

							icon = "i"+file;
							bonplan.setIcon(icon);
							bonPlans.add(bonplan);
							
						}
						
						listBP.setAdapter(new BonPlanAdapter(getActivity(), R.layout.roaming_bp_item, bonPlans));
					}
					else
					{
						Toast.makeText(getActivity(),
								headerj.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The refresh runs on its own thread; its result only rewrites the cache file and does
			// not change the list on screen.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new Thread(GetBP).start();
				}
			});
			try
			{
				// Any exception while closing the dialog is ignored.
				if (progress.isShowing())
				{
					progress.dismiss();	
				}
			}
			catch(Exception e)
			{
				
			} 
		}
	};
	
	private void initData() {
		if(bonPlans == null || bonPlans.isEmpty())
		{
			// run(), not start(), executes the task on the calling thread, so the list is filled
			// before onCreateView returns.
			new Thread(loadBonPlansTask).run();
		}
		else
			listBP.setAdapter(new BonPlanAdapter(getActivity(), R.layout.roaming_bp_item, bonPlans));		
	}
	
	/**
	 * Network refresh only: getBP's return value is dropped here, and the rewritten cache file is
	 * its lasting effect.
	 */
	Runnable GetBP = new Runnable()
	{
		@Override
		public void run() 
		{
			getBP();
		}
	};
	
	/**
	 * Returns the response text, or "error" if the request fails. The cache file is rewritten only
	 * after a full successful read of a 200 answer.
	 */
	private String getBP()
	{
		// "error" is returned when the request throws or the status is not 200.
		String result = "error";
		
		
		System.out.println("getBP thread");
		try
		{
			
			DefaultHttpClient client = MobiHTTPSClient.getHTTPClient();
			HttpPost httppost = new HttpPost(Utils.BP);
			httppost.setHeader("charset", "utf-8");
			HttpResponse response = client.execute(httppost);
			InputStream responseStream = response.getEntity().getContent();
			// Each line is re-joined with "\n", so the result ends with a newline; the body is
			// read in full before the status is checked.
			BufferedReader rd = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"),8);

			String webPage = null;
			StringBuilder data = new StringBuilder();
			while ((webPage = rd.readLine()) != null) {
		        data.append(webPage + "\n");
		    }
			responseStream.close();
			
			// Only a 200 answer is stored; any other status keeps the old cache.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				result = data.toString();
				Utils.saveTextFile("BP", result, getActivity());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	 
	@Override
	public void onDestroyView() {
		// Stops the banners' rotation; onCreateView starts it again.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
	    super.onStart();
	    // Each start opens a Flurry session with the app's key string, and onStop ends it.
	    FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));

	    // session timeout in milliseconds before onEndSession is called
	    FlurryAgent.setContinueSessionMillis(10000);
	}
	
	@Override
	public void onStop() {        
	    FlurryAgent.onEndSession(getActivity());   
	    super.onStop();
	}
	
	/**
	 * Another loader: onPreExecute resets the list and shows a dialog, doInBackground reads the
	 * cache text into the fragment's json, and onPostExecute parses it on the UI thread the same
	 * way loadBonPlansTask does.
	 */
	private class BP extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progress;
		@Override
		protected void onPreExecute() {
			bonPlans = new ArrayList<BonPlan>();
			progress = ProgressDialog.show(getActivity(), "", getText(R.string.loading		), true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			if(Utils.getTextFile("BP", getActivity()) == null)
			{
				json = Utils.getStringFromassets("bp.json", getActivity());
				Utils.saveTextFile("BP", json, getActivity());
			}
			else
			{
				json = Utils.getTextFile("BP", getActivity());
				// Unlike loadBonPlansTask, this starts the network refresh only when a cache file
				// already existed.
				new Thread(GetBP).start();
			}
				
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// json is set only in doInBackground, which runs before this, so it holds either the
			// asset text or the cached text.
			if(json.equals("error"))
			{
					Toast.makeText(getActivity(),
							"Une erreur s'est produite",
							Toast.LENGTH_SHORT).show();
			}
			else
			{
				try {
					JSONObject obj = new JSONObject(json);
					JSONObject headerj = obj.getJSONObject("header");
					
					if(headerj.getString("status").equals("OK") )
					{
						JSONArray bonplans = obj.getJSONArray("response");
						for(int i=0 ; i<bonplans.length() ; i++)
						{
							BonPlan bonplan = new BonPlan();
							JSONObject b = bonplans.getJSONObject(i);
							bonplan.setTitle(b.getString("titre"));
							bonplan.setContent(b.getString("description"));
							String icon = b.getString("icone_name");

							String file = icon.replace(".", "/");
							file = file.split("/")[0];

							icon = "i"+file;
							bonplan.setIcon(icon);
							bonPlans.add(bonplan);
							
						}
						
						listBP.setAdapter(new BonPlanAdapter(getActivity(), R.layout.roaming_bp_item, bonPlans));
					}
					else
					{
						Toast.makeText(getActivity(),
								headerj.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			
			try
			{
				if (progress.isShowing())
				{
					progress.dismiss();	
				}
			}
			catch(Exception e)
			{
			} 
			
			super.onPostExecute(result);
		}
		
	}
}
