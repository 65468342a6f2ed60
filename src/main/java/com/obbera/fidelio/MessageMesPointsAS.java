/*
 * Loads the SMS contact entry on a background thread. It starts from the bundled
 * numeros_utiles.json asset; when online it replaces that with the server's answer and stores the
 * answer as a text file, and when offline it uses the stored copy instead. The JSON is then parsed
 * into the static numeroSms list. The task itself returns null and onPostExecute does nothing, so
 * results are reachable only through numeroSms.
 */
package com.obbera.fidelio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.obbera.beans.Numero;
import com.obbera.beans.NumeroList;
import com.obbera.common.ConnectivityUtil;
import com.obbera.common.MyHttpClient;
import com.obbera.common.Utils;
import com.obbera.ws.WSTask;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageMesPointsAS extends AsyncTask<Void, Void, JSONObject> {
	private static final String KEY_CONTENT = "TestFragment:Content";

	/**
	 * Set by the constructor. Because it is static, the most recently constructed task decides
	 * which Context every later run uses.
	 */
	public static Context context;

	WSTask ws;
	FragmentActivity mFragment;
	/**
	 * Replaced with a new list on each run, before parsing, so a parse failure or a status other
	 * than "ok" leaves it empty.
	 */
	public static NumeroList numeroSms;

	public MessageMesPointsAS(Context context) {
		super();
		MessageMesPointsAS.context = context;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@SuppressWarnings("deprecation")
	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject data = null;
		String json = null;
		
		// If the download fails, json still holds the bundled content.
		json = Utils.getStringFromassets("numeros_utiles.json", context);
		if (ConnectivityUtil.isOnline((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))) {

			InputStream inputStream = null;

			DefaultHttpClient httpClient = MyHttpClient
					.getHTTPClient();

			HttpPost httpPost = new HttpPost(
					"https://www.service-host.example/service.php/api/numero");

			
			try {
				HttpResponse response = httpClient.execute(httpPost);
				// A non-200 status throws HttpResponseException, which is caught as an
				// IOException, so json keeps the asset text and nothing is stored.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
					throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
				HttpEntity entity = response.getEntity();
				// HttpEntity stream object returned
				inputStream = entity.getContent();
				json = Utils.inputToStrint(inputStream);
				
				Utils.saveTextFile("numeros_utiles.json", json, context);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else {
	
			// Offline, the stored copy is used. When none exists, the asset text is stored so the
			// next offline run finds it.
			json = Utils.getTextFile("numeros_utiles.json", context);
			if (json == null) {
				json = Utils.getStringFromassets("numeros_utiles.json", context);
				Utils.saveTextFile("numeros_utiles.json", json, context);
			}
		}

		numeroSms=new NumeroList();

		try {
			data = new JSONObject(json);

			JSONObject header = data.getJSONObject("header");

			String status = header.getString("status");
			if (status.equalsIgnoreCase("ok")) {
				JSONObject response = data.getJSONObject("response");

				// Only the single "sms" object is read, so the list ends up holding at most one
				// Numero.
				JSONObject sms = response.getJSONObject("sms");
				
					
					Numero numero=new Numero();
					numero.setNumero(sms.getString("numero"));
					numero.setLibelle(sms.getString("libelle"));
					numero.setMessage(sms.getString("message"));
					numeroSms.addNumero(numero);

				
				
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Always returns null, whatever was parsed.
		return null;

	}

	@Override
	protected void onPostExecute(JSONObject result) {



		
		
		
			
	}
}
