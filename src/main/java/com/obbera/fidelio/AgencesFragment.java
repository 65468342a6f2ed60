/*
 * Finds the user's position, downloads the agency list, and shows the nearby agencies in a map
 * pane and a list pane. onResume looks for a known location and otherwise registers a one-shot GPS
 * listener, or asks MainActivity for its GPS dialog. Once coordinates exist, getLocationAndProceed
 * starts a WSTask. networkCallFinished then stores the response, parses it into the static
 * mAgenceAutour, narrows it with AgenceVille.getAutour and adds the child fragments. Layouts,
 * widgets and the agency list are public statics read directly by AgencesAutourFragment. Two
 * header tabs switch layout_list between the nearby list and a city chooser.
 */
package com.obbera.fidelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obbera.beans.Agence;
import com.obbera.beans.AgenceVille;
import com.obbera.common.BaseFragment;
import com.obbera.common.MyMapFragment;
import com.obbera.common.Utils;
import com.obbera.ws.LocationCriteria;
import com.obbera.ws.WSTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgencesFragment extends BaseFragment implements LocationListener {
	public static final String TAG = AgencesFragment.class.getSimpleName();

	/**
	 * True while the nearby tab is active. Each tab's click handler acts only when the other tab
	 * was active, so repeated taps on the same tab reload nothing.
	 */
	public Boolean isAutour = true;
	TextView chargement;
	/**
	 * Handed to the child fragments by reference. parseApiResponse and setNearByAgencies each
	 * assign a new list, so fragments built earlier keep the older one.
	 */
	public static ArrayList<Agence> mAgenceAutour = new ArrayList<Agence>();
	/**
	 * Set true when a response is laid out and cleared in onDestroy.
	 */
	public static boolean mp = false;

	public static ArrayList<Agence> mAgenceAutourFragment = new ArrayList<Agence>();

	public static Button bAutour;
	public static TextView bChoisirVille;
	public static RelativeLayout layout_list;
	public static RelativeLayout layout_map;
	public static RelativeLayout layout_list_agences_parville;

	/**
	 * Zero means not yet located. getLocationAndProceed looks the position up again whenever
	 * either value is 0.
	 */
	private double latitude = 0, longitude = 0;

	public static RelativeLayout loading_layout;
	public static TextView loading_message;
	public static TextView loadingTextView;

	/**
	 * Last known location read in onResume, used by getLocationAndProceed when a fresh lookup
	 * returns null.
	 */
	private Location cachedLocation;

	// Location Criteria
	public static LocationCriteria mLocationCriteria;
	private LocationManager locationManager;
	private String provider;

	private LocationListener listener;
	public static ImageView triangle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		// One-shot listener: the first fix stores the coordinates here and in MainActivity,
		// continues the flow, then unregisters itself, so later fixes are ignored.
		listener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				Log.d(TAG, "onStatusChanged");

			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.d(TAG, "onProviderEnabled");

			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.d(TAG, "onProviderDisabled");

			}

			@Override
			public void onLocationChanged(Location location) {

				latitude = location.getLatitude();
				longitude = location.getLongitude();
				MainActivity.lang = location.getLongitude();
				MainActivity.lat = location.getLatitude();
				getLocationAndProceed();
				// getLocationAndProceed runs before unregistering; with latitude and longitude
				// just set, it starts the download directly unless either value is 0.
				unregisterListener(this);
				Log.d(TAG, location.toString());

			}

		};

	}

	/**
	 * Location updates are requested only with the listener field, so these fragment-level
	 * callbacks do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Bound to the main looper, so a message sent from the polling thread brings
	 * getLocationAndProceed back onto the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			getLocationAndProceed();
		};
	};
	/**
	 * Same hop to the main thread, used when polling ends without any location.
	 */
	@SuppressLint("HandlerLeak")
	private Handler gpsNotAvailableHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			showGpsNotAvailable();
		};
	};

	/**
	 * Errors from removeUpdates are caught and logged rather than passed to the lifecycle
	 * callback.
	 */
	private void unregisterListener(LocationListener listener) {
		if (locationManager != null) {
			try {

				locationManager.removeUpdates(listener);

			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		cachedLocation = getLocation(getActivity().getApplicationContext());
		// Without a known position, the one-shot listener waits for a GPS fix.
		if (cachedLocation == null)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);

		// With no known location and the network provider off, the user is sent to the activation
		// dialog instead of proceeding. Otherwise the flow continues unless
		// MainActivity.invitationDenied is set.
		if (cachedLocation == null && !isGPSAvailable()) {

			if (getActivity() != null
					&& getActivity() instanceof MainActivity) {

				((MainActivity) getActivity()).showGpsActivationDialog();

			}
		} else if (!MainActivity.invitationDenied) {

			getLocationAndProceed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops GPS updates while the fragment is not in the foreground; onResume registers again
		// if there is still no location.
		unregisterListener(listener);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.pause = false;

		View v = inflater.inflate(R.layout.agences_fragment_layout, container,
				false);

		FlurryAgent.onEvent("Agences - Agences");

		MainActivity.txtChargementCata.setVisibility(View.GONE);
		MainActivity.txtChargement.setVisibility(View.GONE);

		AgencesFragment.loading_layout = (RelativeLayout) v
				.findViewById(R.id.loading_layout);
		if (AgencesFragment.loading_layout != null)
			AgencesFragment.loading_message = (TextView) AgencesFragment.loading_layout
					.findViewById(R.id.loading_message);

		layout_map = (RelativeLayout) v.findViewById(R.id.layout_map);
		layout_list = (RelativeLayout) v.findViewById(R.id.layout_list);

		// The loading layout stays visible until setUpFragments or networkCallFailed hides it.
		initLayoutVisibility(true);

		// The map starts at weight 1; AgencesAutourFragment raises it to 2 when an agency is
		// tapped.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		layout_map.setLayoutParams(params);

		bChoisirVille = (TextView) getActivity().findViewById(
				R.id.b_choisir_ville);

		loadingTextView = (TextView) v.findViewById(R.id.loading_message);

		bChoisirVille = (TextView) v.findViewById(R.id.b_choisir_ville);
		layout_list_agences_parville = (RelativeLayout) v
				.findViewById(R.id.layout_list_agence_ville);

		// Returning to the nearby tab rebuilds both panes from the current static list without a
		// new download.
		v.findViewById(R.id.autour_moi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v1) {
				if (isAutour == false) {

					isAutour = true;
					// Toggle
					v.findViewById(R.id.autour_moi).setBackgroundResource(
							R.drawable.background_silver);
					v.findViewById(R.id.b_choisir_ville).setBackgroundResource(
							R.drawable.background_silver_normal);

					// Load the fragment - Autour of me
					Utils.addSimpleFragmentWithoutBackStack(getActivity(),
							new AgencesAutourFragment(getActivity(),
									AgencesFragment.loading_layout,
									AgencesFragment.layout_map,
									mAgenceAutour), R.id.layout_list);
					Utils.addSimpleFragmentWithoutBackStack(getActivity(),
							new MyMapFragment(mAgenceAutour, false),
							R.id.layout_map);

				}

			}
		});

		// The city tab replaces only the list pane, so the map keeps showing the last nearby
		// agencies.
		v.findViewById(R.id.b_choisir_ville).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v1) {
						if (isAutour == true) {

							isAutour = false;

							v.findViewById(R.id.b_choisir_ville)
									.setBackgroundResource(
											R.drawable.background_silver);
							v.findViewById(R.id.autour_moi)
									.setBackgroundResource(
											R.drawable.background_silver_normal);

							// Load the fragment - Choose your city
							Utils.addSimpleFragmentWithoutBackStack(
									getActivity(), new VilleFragement(),
									R.id.layout_list);

						}

					}
				});

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		MainActivity.pause = false;

	}

	private void launchTreatment() {
		init();
	}

	@Override
	public void init() {
		setmURL("https://api.example/service.php/api/agence");
		// Each call starts a fresh request, with this fragment passed as the callback target.
		mWSTask = new WSTask(getmURL(), this, getActivity());
		mWSTask.getRemoteContent();
	}

	@Override
	public void onDestroy() {
		mp = false;
		super.onDestroy();
	}

	private void initLayoutVisibility(Boolean isLoading) {
		if (isLoading) {
			// Show only the loading layout
			AgencesFragment.loading_layout.setVisibility(View.VISIBLE);
			layout_map.setVisibility(View.GONE);
		} else {
			// Show only the main layout
			AgencesFragment.loading_layout.setVisibility(View.GONE);
			layout_map.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing once detached. Otherwise it hides the loading layout and puts the map and list
	 * fragments into their panes, both built on the current static list.
	 */
	private void setUpFragments() {

		if (isAdded() && getActivity() != null) {

			initLayoutVisibility(false);
			Log.e("Setting up", "Before");
			// Adding the map fragment to the activity

			Utils.addSimpleFragmentWithoutBackStack(getActivity(),
					new MyMapFragment(mAgenceAutour), R.id.layout_map);

			Utils.addSimpleFragmentWithoutBackStack(getActivity(),
					new AgencesAutourFragment(getActivity(), loading_layout,
							layout_map, mAgenceAutour), R.id.layout_list);

			getView().findViewById(R.id.layout_map).setVisibility(View.VISIBLE);

			getView().findViewById(R.id.layout_list)
					.setVisibility(View.VISIBLE);
			Log.e("Setting up", "After");
		}
	}

	@SuppressWarnings("unused")
	private void addFragmentWithChildFragmentManager(Fragment f, int layoutID) {

		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(layoutID, f);
		transaction.commitAllowingStateLoss();
		fm.executePendingTransactions();

	}

	/**
	 * The child fragments are built only when parsing leaves at least one agency. A failed response
	 * ends the loading layout through networkCallFailed; on an empty one, nothing calls
	 * initLayoutVisibility(false), so the loading layout set in onCreateView stays visible.
	 */
	public void setUpLayout() {

		mp = true;
		// Parsing has to come first, because the size check below reads the list it rebuilds.
		parseApiResponse();

		
		  if (AgencesFragment.mAgenceAutour!=null && AgencesFragment.mAgenceAutour.size() > 0) { 
			  setNearByAgencies(); 
			  } 
		  

		super.setUpLayout();
	}

	@Override
	public void networkCallFailed() {
		Toast.makeText(getActivity(), "Erreur!", Toast.LENGTH_LONG).show();
		// Also ends the loading state, so the map layout replaces the loading layout.
		initLayoutVisibility(false);
	}

	@Override
	public void networkCallFinished(String response) {
		// The response is stored before setUpLayout, because parseApiResponse reads it back
		// through getmResponse.
		setmResponse(response);
		setUpLayout();
	}

	/**
	 * Returns true only when the network location provider is enabled; the GPS provider is not
	 * checked.
	 */
	private Boolean isGPSAvailable() {

		LocationManager locMgr = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);

		if (!locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER))// NETWORK_PROVIDER
			return false;
		else
			return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		isAutour = true;
		// Reset the boolean flag back to true
		FlurryAgent.onStartSession(getActivity(),getString(R.string.code_flurry));
		// Flurry keeps a session alive across a pause of up to 10000 ms, that is 10 seconds.
		FlurryAgent.setContinueSessionMillis(10000);
		Log.e("onStart()", "launching treatment");

	}

	/**
	 * Returns the last known network location, else the last known GPS location, or null. It never
	 * starts a new location request.
	 */
	public static Location getLocation(Context context) {

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Location loc = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (loc != null)
			return loc;
		else
			return locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Writes the progress text only if onCreateView found the message view.
	 */
	private void sendMessage(String text) {
		if (AgencesFragment.loading_message != null)
			AgencesFragment.loading_message.setText(text);

	}
	/**
	 * Also turns the text red. It is skipped when detached, since getActivity could then be null.
	 */
	private void sendErrorMessage(String text) {
		if (isAdded()) {
			if (AgencesFragment.loading_message != null) {
				AgencesFragment.loading_message.setText(text);
				AgencesFragment.loading_message.setTextColor(getActivity()
						.getResources().getColor(R.color.red));
			}
		}
	}

	private void showGpsNotAvailable() {
		sendErrorMessage("N'a pas pu récuperer vos coordonnées GPS ...");
	}

	/**
	 * Polls up to 20 times at 500 ms intervals, about 10 seconds, and stops at the first non-null
	 * getLocation. The Thread is started with run(), so the loop executes on the calling thread,
	 * here the GpsAsyncTask worker, and no extra thread is created.
	 */
	private void loopLocationRequests() {// Method to loop looking for the
											// locationRequests

		new Thread() {
			Boolean found = false;

			public void run() {
				try {
					int counter = 0;
					while (!found && counter < 20) {
						// try to find the coordinates here
						sleep(500);
						if (getLocation(getActivity()) != null) {
							found = true;
							handler.sendMessage(new Message());
						}
						counter++;
					}
					if (!found) {
						gpsNotAvailableHandler.sendMessage(new Message());
					}
				} catch (InterruptedException e1) {
					Log.e(TAG, e1.getMessage());
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			};
		}.run();

	}

	/**
	 * Lookup order: stored fields, then last known network or GPS location, then the location
	 * cached in onResume, and only then background polling. When a poll succeeds, handler calls
	 * back into this method, and getLocation then returns non-null.
	 */
	private void getLocationAndProceed() {

		// Example: latitude 43.6 with longitude 3.9 skips the lookup, while latitude 0 with
		// longitude 5 falls through to it.
		if (latitude != 0 && longitude != 0) {
			launchTreatment();
		} else {

			Location loc = getLocation(getActivity().getApplicationContext());

			if (loc == null)
				loc = cachedLocation;

			if (loc == null) {
				sendMessage("Entrain de récupérer vos coordonnées GPS ...");
				// Polling runs off the UI thread, and the loading message stays until handler or
				// gpsNotAvailableHandler reports the result.
				new GpsAsyncTask().execute();

			} else {
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
				// Coordinates are copied into MainActivity statics, which AgencesAutourFragment
				// reads when building its view.
				MainActivity.lang = loc.getLongitude();
				MainActivity.lat = loc.getLatitude();
				launchTreatment();
			}
		}

	}

	/**
	 * Runs the polling loop on the AsyncTask background thread, so its sleep calls do not block
	 * the UI.
	 */
	class GpsAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			loopLocationRequests();
			return null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	private void parseApiResponse() {

		// Parsing runs only while the fragment is attached. Each response refills the shared static
		// list with the server's agencies, which setNearByAgencies then filters.
		if (this.isAdded() && getActivity() != null) {
			mAgenceAutour = new ArrayList<Agence>();
			ArrayList<String> items = new ArrayList<String>();

			try {
				JSONObject json = new JSONObject(getmResponse());
				JSONObject header = json.getJSONObject("header");
				String status = header.getString("status");

				// A status other than ok, in any letter case, leaves the list empty, so
				// setUpLayout builds no child fragments.
				if (status.equalsIgnoreCase("ok")) {
					JSONArray jArray = json.getJSONArray("response");

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject jObject = jArray.getJSONObject(i);

						// The response is an array of groups, each holding an agences array. Every
						// group's agencies are flattened into one list.
						JSONArray innerArray = jObject.getJSONArray("agences");

						for (int j = 0; j < innerArray.length(); j++) {

							Agence agence = new Agence();
							agence.setNom(innerArray.getJSONObject(j).getString(
									"nom"));
							agence.setActivite(innerArray.getJSONObject(j)
									.getString("activite"));
							agence.setTelephone(innerArray.getJSONObject(j)
									.getString("telephone"));
							agence.setAdresse(innerArray.getJSONObject(j)
									.getString("adresse"));
							agence.setVille(innerArray.getJSONObject(j)
									.getString("ville"));
							// Coordinates are kept as the strings read from the JSON, not parsed
							// into numbers.
							agence.setLatitude(innerArray.getJSONObject(j)
									.getString("latitude"));
							agence.setLongitude(innerArray.getJSONObject(j)
									.getString("longitude"));

							mAgenceAutour.add(agence);
						}

					}

				}
			} catch (JSONException e) {
				// Agencies added before the failing entry stay in the list, so setUpLayout can
				// still build fragments after the error toast.
				e.printStackTrace();
				networkCallFailed();
			}

		}

	}

	private void setNearByAgencies() {

		Log.e("Latitude & Logitude", MainActivity.lat + ", " + MainActivity.lang);
		Log.e("Length of mAgenceAutour", String.valueOf(AgencesFragment.mAgenceAutour.size()));
		// Coordinates are passed as text, for example 43.6 becomes "43.6". The fragment's own
		// fields are used, which are set together with the MainActivity values logged above.
		AgencesFragment.mAgenceAutour =	AgenceVille.getAutour(
				AgencesFragment.mAgenceAutour, latitude + "", longitude + "");

		Log.e("setUpFragments before", "");
		// Fragments are added only after the list has been narrowed, so both panes show the
		// filtered agencies.
		setUpFragments();
		Log.e("setUpFragments after", "");
		Log.e("Length of mAgenceAutour", String.valueOf(AgencesFragment.mAgenceAutour.size()));
		
	}

}
