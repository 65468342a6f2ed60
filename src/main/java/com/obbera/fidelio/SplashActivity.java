/*
 * Opens the app. onCreate records the network operator, device ID, phone number and screen size
 * into static fields and text files. It also uploads the carrier data in the background until one
 * upload has succeeded. Each onStart launches PubAs to fetch interstitial ad data into text files
 * and picks the next screen from what those files already hold. It then starts a thread that waits
 * about two seconds before finishing this activity and opening that screen, and onStop clears
 * splashTread so a pending wait opens nothing. onStart also runs the GCM registration check.
 */
package com.obbera.fidelio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.obbera.beans.Intertitial;
import com.obbera.beans.MesPoint;
import com.obbera.beans.Partage;
import com.obbera.common.BaseActivity;
import com.obbera.common.Constants;
import com.obbera.common.Log;
import com.obbera.common.MyHttpClient;
import com.obbera.common.Services;
import com.obbera.common.Utils;
import com.obbera.ws.WSTask;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * _active gates the splash loop: while it is true, each 100 ms sleep counts toward
	 * _splashTime; once it is false, the loop exits at its next check.
	 */
	protected boolean _active = true;
	int myProgress = 0;
	/**
	 * Duration of wait *
	 */
	protected int _splashTime = 2000;
	/** The wait of the latest start; onStop drops it, and a dropped wait opens no screen. */
	private volatile Thread splashTread;

	Intent intent = null;
	private AccountManager mAccountManager;
	public static Partage pFacebook = new Partage();
	public static Partage pTwitter = new Partage();
	public static Partage pEmail = new Partage();
	public static String PUB;
	public static String actualdate;
	private String operatorName, operatorCode, udid;
	private int counter;
	private Timer mTimer;
	public static String phone = null;
    public static String with = null, hieght = null;
	public static  double lat ;
	public static double lang ; 
	private RelativeLayout parentView;
	public static int screenWidth=0,screenHeight=0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mAccountManager = AccountManager.get(this);

		Crashlytics.start(this);
		CatalogFragment.isMenuViwed = false;
		setContentView(R.layout.splash_layout);
		
	
		// Reset to "false" every time this activity is created, so the flag starts cleared on each
		// splash.
		Utils.saveTextFile("IsVideoPosted", "false", this);
		
		TelephonyManager tel = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		operatorCode = tel.getNetworkOperator();
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		
		parentView = (RelativeLayout) findViewById(R.id.parent_view);
		
		operatorName = tel.getNetworkOperatorName();
		operatorCode = tel.getNetworkOperator();

		// udid holds the ANDROID_ID value, which SaveCarrier sends together with the operator name
		// and code.
		udid = Settings.System.getString( super.getContentResolver(), Settings.Secure.ANDROID_ID ); 
		// The carrier upload runs only while no "operator_info_sent" file exists. SaveCarrier
		// writes that file only after a successful save, so a failed upload is tried again the
		// next time this activity is created.
		if (Utils.getTextFile("operator_info_sent", this) == null) {
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time on a shared serial
			// executor; the thread pool lets this upload run alongside PubAs and the GCM task
			// instead of queueing behind them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new SaveCarrier().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new SaveCarrier().execute();
		}
		
		Utils.getTextFile("Moncompte", context);
		
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager)getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE); 
		// getLine1Number can throw, for example a SecurityException without phone-state
		// permission. The exception is swallowed and the static phone keeps its previous value,
		// which is null on a first run.
		try{
			phone = mTelephonyMgr.getLine1Number();
		}catch(Exception ex){}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
	    screenWidth = displaymetrics.widthPixels;
	    screenHeight = displaymetrics.heightPixels;
	    
	    // Dimensions are written only when non-zero and then read back into with and hieght as
	    // strings, so a zero reading keeps the last good size; a 1080-pixel width is stored as
	    // "1080".
	    if (screenWidth != 0)
		 Utils.saveTextFile("with", ""+screenWidth, context);	
		
	    if (screenHeight != 0)
			 Utils.saveTextFile("hieght", ""+screenHeight, context);	
		
	    with = Utils.getTextFile("with", context);	
	    hieght = Utils.getTextFile("hieght", context);	
	    
		}
	
	
	
	/**
	 * Relies on onCreate having set parentView. The ad fetch started here runs in the background,
	 * so the "PUB" and "dateExpirationInter" reads just below may still see what an earlier launch
	 * saved.
	 */
	public void startSplashScreen() {
		new PubAs(this).execute();
		final String param = Utils.getTextFile("PUB", this);
		String dateExpiration = Utils.getTextFile("dateExpirationInter", this);
		
		// With no stored ad image, the next screen is MainActivity; an ad with no expiration date
		// also leads to MainActivity.
		if (param==null) {//premier lancement
			intent = new Intent(SplashActivity.this,
					MainActivity.class);
		} else { // test date d'expiration de popup
			if ( dateExpiration == null)
			{
				intent = new Intent(SplashActivity.this,
						MainActivity.class);
			}
			else
			{
				// dd/MM/yyyy parses to midnight at the start of that day, so the interstitial
				// opens only while now is at or before that instant. From the first millisecond of
				// the expiration day on, MainActivity opens, as it also does when the text does
				// not parse.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				Date currentDate = new Date();
					try {
				    
						if (currentDate.compareTo(dateFormat.parse(dateExpiration)) <= 0)
							intent = new Intent(SplashActivity.this,
									Intertial_Fragment.class);
						else
							intent = new Intent(SplashActivity.this,
									  MainActivity.class);
					} catch (ParseException e) {
						e.printStackTrace();
						intent = new Intent(SplashActivity.this,
								  MainActivity.class);
					}
		    }
		}

		splashTread = new Thread() {

			@Override
			public void run() {
				try {
					// waited grows by 100 only after a sleep with _active true, so with
					// _splashTime 2000 the loop ends after 20 sleeps, about two seconds.
					int waited = 0;
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}

					
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					 
					// Runs in finally so the next screen opens even when the thread is
					// interrupted, unless onStop has dropped this wait.
					if (splashTread == this) {
						finish();
						startActivity(intent);
					}
				}

			}
		};
		
		// Setting a listener makes the root view clickable, so taps on the splash land here and do
		// nothing.
		parentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});

	splashTread.start();
	}

 

	private void openBrowser() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.operator.example"));
		startActivity(i);
		 
	}

	/**
	 * POSTs to the address stored in the "URL" file. When the header status is OK, it stores the
	 * response's telephone, points_fidelio and dateFinContrat as user data of an account named
	 * "Fidelio".
	 */
	private class ajourPoint extends AsyncTask<Void, Void, Void> {
		String json = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... unused) {

			String urlPoint = Utils.getTextFile("URL", context);
			DefaultHttpClient httpclient = MyHttpClient.getHTTPClient();
			HttpPost httppost = new HttpPost(urlPoint);
			try {
				// A network failure leaves json empty, which makes the JSONObject constructor
				// below throw, so nothing is stored.
				HttpResponse res = httpclient.execute(httppost);
				json = Utils.inputToStrint(res.getEntity().getContent());
			} catch (ClientProtocolException e) {
				json = "";
				e.printStackTrace();
			} catch (IOException e) {
				json = "";
				e.printStackTrace();
			}

			try {
				List<MesPoint> liste_pts = new ArrayList<MesPoint>();
				JSONObject obj = new JSONObject(json);
				JSONObject header = obj.getJSONObject("header");
				JSONObject response = obj.getJSONObject("response");

				if (header.getString("status").equalsIgnoreCase("OK")) {
					MesPoint point = new MesPoint();
					point.setDateFinContrat(response.getString("dateFinContrat"));
					point.setPoints_fidelio(response.getString("points_fidelio"));
					point.setTelephone(response.getString("telephone"));

					liste_pts.add(point);
					Account mAccount = new Account("Fidelio", "com.obbera.fidelio");
					Bundle bundle = new Bundle();
					bundle.putString("telephone", liste_pts.get(0).getTelephone());
					bundle.putString("Point", liste_pts.get(0).getPoints_fidelio());
					bundle.putString("DateFin", liste_pts.get(0).getDateFinContrat());
					// addAccountExplicitly returns false when the account already exists, so once
					// it has been added, this call does not rewrite its user data.
					mAccountManager.addAccountExplicitly(mAccount, "fidelio", bundle);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	 
	/**
	 * Takes its Context through the constructor, since as a static class it holds no reference to
	 * an enclosing activity; startSplashScreen passes the activity itself.
	 */
	public static class PubAs extends AsyncTask<Void, Void, Void> {
		String json = "";
		private Context context;

		public PubAs(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... unused) {

			Log.v("URL PUB",  "URL; "+Constants.getUrlPub(context));
			String urlPube = Constants.getUrlPub(context);
			DefaultHttpClient httpclient = MyHttpClient.getHTTPClient();
			HttpPost httppost = new HttpPost(urlPube);
			try {
				HttpResponse res = httpclient.execute(httppost);
				json = Utils.inputToStrint(res.getEntity().getContent());
			} catch (ClientProtocolException e) {
				json = "";
				e.printStackTrace();
			} catch (IOException e) {
				json = "";
				e.printStackTrace();
			}

			try {
				// Needs header.status equal to "ok" in any letter case, plus
				// response.Interstitielle.data with all five fields; any missing key throws
				// JSONException and nothing is saved.
				JSONObject obj = new JSONObject(json);
				JSONObject header = obj.getJSONObject("header");
				if (header.getString("status").equalsIgnoreCase("ok")) {
					JSONObject response = obj.getJSONObject("response");
					if (header.getString("status").equalsIgnoreCase("OK")) {
						JSONObject interstitielle = response
								.getJSONObject("Interstitielle");
						JSONObject data = interstitielle.getJSONObject("data");

						Intertitial i = new Intertitial();
						i.setDateDeDebut(data.getString("dateDeDebut"));
						i.setDateExpiration(data.getString("dateExpiration"));
						i.setImage(data.getString("image"));
						i.setType(data.getString("type"));
						i.setUrl(data.getString("url"));

						// PUB is set even when the image is empty, but the files are written only
						// for a non-empty image. An empty one therefore leaves the previous ad and
						// expiry date in place for the next startSplashScreen.
						PUB = i.getImage();

						if (!PUB.equalsIgnoreCase("")) {
							Utils.saveTextFile("PUB", i.getImage(), context);
							Utils.saveTextFile("json_pub", json, context);
							Utils.saveTextFile("json_url", i.getUrl(), context);
							Utils.saveTextFile("dateExpirationInter", i.getDateExpiration(), context);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	private Boolean interruptedByClient = false;

	@Override
	public void onStart() {
		super.onStart();
		// Each start rebuilds the chosen screen and a new wait thread, so returning to this
		// activity after onStop runs a fresh two-second splash.
		interruptedByClient = false;
		startSplashScreen();
		startGCM();

	}

	@Override
	public void onStop() {
		super.onStop();
		// Dropping the reference is what cancels the wait. The old thread still sleeps out its
		// time, but its finally block sees that splashTread no longer points at it and opens
		// nothing.
		splashTread = null;
	}

	public final int delay = 2500;

	/**
	 * Holds the server re-registration task while it runs; its onPostExecute clears it.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * checkDevice and checkManifest throw if the device or manifest cannot use GCM. They run
	 * before any registration attempt; a device without GCM skips the registration.
	 */
	public void startGCM() {

		try {
			GCMRegistrar.checkDevice(this);
		} catch (UnsupportedOperationException e) {
			return;
		}
		GCMRegistrar.checkManifest(this);

		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty registration ID means the device has none yet, so GCM registration is
		// requested. Otherwise the ID is sent to the app server only if GCMRegistrar has not
		// recorded a server registration.
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			// Device is already registered on GCM, check server.
			if (!GCMRegistrar.isRegisteredOnServer(this)) {
				// Try to register again, but not on the UI thread.

				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// The ID is stored on GCMIntentService before addDevice sends it, off the
						// UI thread.
						GCMIntentService.regId = regId;

						GCMIntentService.addDevice(SplashActivity.this, regId);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute();
			}
		}
	}

	/**
	 * Builds six WSTask objects, for the agence list (with and without andr=true), message,
	 * partage, apropo and numero. Each gets this activity in both argument slots.
	 */
	public void startNetwork(View v) {
		new WSTask("https://www.service.example/service.php/api/agence", this, this);
		new WSTask("https://www.service.example/service.php/api/agence?andr=true", this, this);
		new WSTask("https://www.service.example/service.php/api/message", this, this);
		new WSTask("https://www.service.example/service.php/api/partage", this, this);
		new WSTask("https://www.service.example/service.php/api/apropo", this, this);
		new WSTask("https://www.service.example/service.php/api/numero", this, this);
	}
	
	class SaveCarrier extends AsyncTask<Void, Void, Void> {
		@SuppressWarnings("static-access")
		@Override
		protected Void doInBackground(Void... params) {
			// The flag file is written only when saveOperatorData reports success, and that file
			// is what ends the retries in onCreate.
			if (Services.saveOperatorData(SplashActivity.this, udid, operatorName,
					operatorCode)){
				Utils.saveTextFile("operator_info_sent", "1", SplashActivity.this);
                System.out.println("SAVED**********************");
            }
            else{
            	 System.out.println("not SAVED**********************");
            }
			return null;
		}
		
	}
}
