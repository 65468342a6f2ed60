/*
 * Sends form-encoded POSTs to server endpoints named in string resources and turns the JSON
 * replies into booleans, strings or Rank lists; it also builds a share pop-up for an offer. The
 * two low-level callers, callPostWebServiceAtUrl and callWebServiceAtUrl, try up to five times
 * with a doubling wait and return null when they give up. saveOperatorData, sendPhoneNumber,
 * signIn, ranking and doesFacebookExist call them directly, so they block the calling thread
 * through those waits. registerPushBW and UpdateFacebookId instead hand their parameters to WSTask
 * and ignore the outcome. popUpPartage keeps its dialog, title text and image URL in static fields
 * that its click handlers read and change.
 */
package com.obbera.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.obbera.beans.Rank;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.R;
import com.obbera.ws.WSTask;
import com.loopj.android.http.RequestParams;
import com.zenlenor.pushlibrary.utils.MobiHTTPSClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {

	/**
	 * The share dialog built by the latest popUpPartage call; the dialog's own onCreate and its
	 * close button reach it back through this field.
	 */
	public static Dialog mDialog;
	/**
	 * Share title built in the dialog's onCreate from the offer; the click handlers read it, and
	 * for catalogue offers extend it.
	 */
	public static String text = "";
	/**
	 * Picture URL for the Facebook share dialog, set empty when the offer has no image field.
	 */
	public static String imagePartage = "";

	/**
	 * Posts the parameters as a UTF-8 form and returns the response body, or null when the form
	 * can't be built, all five attempts fail, or the thread is interrupted while waiting. A null
	 * map sends a POST with no body. Unlike callWebServiceAtUrl, it prints a non-200 reply's body
	 * to standard error before retrying.
	 */
	public static String callPostWebServiceAtUrl(Context context, String url,
			final Map<String, String> parameters) {
		DefaultHttpClient httpClient = null;
		HttpPost postRequest = null;

		try {
			httpClient = MobiHTTPSClient.getHTTPClient();
			postRequest = new HttpPost(url);

			if (parameters != null) {
				Set<Entry<String, String>> entries = parameters.entrySet();
				Iterator<Entry<String, String>> iterator = entries.iterator();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					String key = entry.getKey();
					String value = entry.getValue();

					nameValuePairs.add(new BasicNameValuePair(key, value));
				}

				// The form is encoded as UTF-8, as in callWebServiceAtUrl.
				postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}

			int statusCode;
			// The first wait is 2000 to 2999 ms. With a start of 2500, the sleeps after failed
			// attempts 1 to 4 are 2500, 5000, 10000 and 20000 ms, about 37.5 s before the last
			// try.
			long delay = 2000 + Constants.random.nextInt(1000);
			for (int i = 1; i <= 5; i++) {
				try {
					// 2. make POST request to the given URL
					HttpResponse httpResponse = httpClient
							.execute(postRequest);
					statusCode = httpResponse.getStatusLine().getStatusCode();
					// Any status other than 200 is turned into an IOException, so the catch below
					// handles it like a network failure and retries.
					if (statusCode != HttpStatus.SC_OK) {
						String input = convertStreamToString(httpResponse
								.getEntity().getContent());
						System.err.println("Server Response " + input);
						throw new IOException("Post failed with error code "
								+ statusCode);
					}
					// 4. return result
					return convertStreamToString(httpResponse.getEntity()
							.getContent());
				} catch (IOException e) {
					// There is no sleep after the fifth failure; the method gives up at once.
					if (i == 5)
						return null;
					// wait before retrying, doubling the delay each time
					try {
						Thread.sleep(delay);
					} catch (InterruptedException ie) {
						// Restores the interrupt flag so callers can still see it, and abandons
						// the remaining attempts.
						Thread.currentThread().interrupt();
						return null;
					}
				}
				// Reached only after a failed attempt, because a success returns from inside the
				// loop.
				delay *= 2;
			}

		} catch (IOException e) {
			// Catches errors raised outside the retry loop, such as building the form entity; the
			// method then falls through to return null.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads the whole stream as UTF-8, line by line, and closes it in every case. readLine drops
	 * each line ending and a "\n" is appended back, so "a\r\nb" becomes "a\nb\n". On a read error,
	 * the text read so far is returned.
	 */
	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"), 8192);
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Uses the same request and retry scheme as callPostWebServiceAtUrl. It also sets the entity's
	 * Content-Encoding header to UTF-8, reads the body with Utils.convertStreamToString, and drops
	 * error bodies without printing them.
	 */
	public static String callWebServiceAtUrl(Context context, String url,
			final Map<String, String> parameters) {
		DefaultHttpClient httpClient = null;
		HttpPost postRequest = null;

		try {
			httpClient = MobiHTTPSClient.getHTTPClient();
			postRequest = new HttpPost(url);

			if (parameters != null) {
				Set<Entry<String, String>> entries = parameters.entrySet();
				Iterator<Entry<String, String>> iterator = entries.iterator();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					String key = entry.getKey();
					String value = entry.getValue();

					nameValuePairs.add(new BasicNameValuePair(key, value));
				}

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				entity.setContentEncoding(HTTP.UTF_8);
				postRequest.setEntity(entity);
			}

			int statusCode;
			long delay = 2000 + Constants.random.nextInt(1000);
			for (int i = 1; i <= 5; i++) {
				try {
					// 2. make POST request to the given URL
					HttpResponse httpResponse = httpClient
							.execute(postRequest);
					statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode != HttpStatus.SC_OK) {

						throw new IOException("Post failed with error code "
								+ statusCode);
					}
					// 4. return result
					return Utils.convertStreamToString(httpResponse.getEntity()
							.getContent());
				} catch (IOException e) {
					if (i == 5)
						return null;
					// wait before retrying, doubling the delay each time
					try {
						Thread.sleep(delay);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						return null;
					}
				}
				delay *= 2;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reports the operator name and code for a device id. Returns true only when the reply parses
	 * as JSON whose header.status is exactly "OK"; returns false for no reply, bad JSON, a missing
	 * field or any other status.
	 */
	public static Boolean saveOperatorData(Context context,
			final String udid, final String operator_name,
			final String operator_code) {

		System.out.println("SAVING**********************");
		// Anonymous HashMap subclass filled by an instance initializer that captures the final
		// arguments; it declares serialVersionUID because HashMap is Serializable.
		Map<String, String> parameters = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("udid", udid);
				put("op_name", operator_name);
				put("op_code", operator_code);

			}
		};

		// Uses the POST variant, which logs error bodies.
		String resp = callPostWebServiceAtUrl(context,
				context.getString(R.string.url_carrier), parameters);
		if (resp != null) {
			System.out.println("resp**********************");
			try {
				JSONObject jsonObject = new JSONObject(resp);
				JSONObject header = jsonObject.getJSONObject("header");
				if (header.getString("status").equals("OK")) {

					return true;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;

	}

	/**
	 * Sends the device id and phone number with fixed app and os values, and returns true or false
	 * by the same header.status rule as saveOperatorData.
	 */
	public static Boolean sendPhoneNumber(Context context,
			final String udid, final String phoneNumber) {

		Map<String, String> parameters = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("udid", udid);
				put("nd", phoneNumber);
				put("app", "jawal");
				put("os", "android");

			}
		};
		String resp = null;
		resp = callWebServiceAtUrl(context,
				context.getString(R.string.url_authentication), parameters);
		if (resp != null) {
			try {
				JSONObject jsonObject = new JSONObject(resp);
				JSONObject header = jsonObject.getJSONObject("header");
				if (header.getString("status").equals("OK")) {

					return true;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;

	}

	/**
	 * Sends the Facebook profile fields to the sign-in endpoint and returns true or false by the
	 * same header.status rule as saveOperatorData. Null arguments go into the map as they are.
	 */
	public static Boolean signIn(Context context, final String fbId,
			final String fbToken, final String username, final String firstName,
			final String lastName, final String email1,final String email2, final String sexe, final String avatar) {
		Map<String, String> parameters = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("fb_id", fbId);
				put("fb_token", fbToken);
				put("fb_email_1", email1);
				put("fb_email_2", email2);
				put("fb_username", username);
				put("fb_first_name", firstName);
				put("fb_last_name", lastName);
				put("fb_sexe", sexe);
				put("fb_avatar", avatar);

			}
		};
		String resp = null;
		resp = callWebServiceAtUrl(context,
				context.getString(R.string.URL_JawalSignin), parameters);
		if (resp != null) {
			try {
				JSONObject jsonObject = new JSONObject(resp);
				JSONObject header = jsonObject.getJSONObject("header");
				if (header.getString("status").equals("OK")) {

					return true;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;

	}

	/**
	 * Fetches the ranking for a Facebook id. Any non-null reply is saved through
	 * Utils.saveTextFile under the endpoint URL string and then parsed, with no status check here.
	 * Returns null when the call fails.
	 */
	public static ArrayList<Rank> ranking(Context context, final String facebookID) {
		Map<String, String> parameters = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{

				put("fb_id", facebookID);
			}
		};
		String resp = null;
		{
			resp = callWebServiceAtUrl(context, context.getString(R.string.URL_RANKING),
					parameters);
			if (resp != null) {
				// keep a local copy of the ranking response
				Utils.saveTextFile(context.getString(R.string.URL_RANKING), resp, context);
				return Rank.parseRanks(resp);
			}

		}

		return null;
	}
	/**
	 * Asks the server whether the Facebook id and token are known, and returns fb_id and
	 * fb_full_name from the reply joined by ";". For example, id 123 and name Full Name give
	 * "123;Full Name". Returns null otherwise.
	 */
	public static String doesFacebookExist(Context context,
			final String facebookID, final String accessToken) {

		Map<String, String> parameters = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{

				put("fb_id", facebookID);
				put("access_token", accessToken);

			}
		};
		String resp = null;
		resp = callWebServiceAtUrl(context,
				context.getString(R.string.URL_FACEBOOK_AUTHENTICATION),
				parameters);
		if (resp != null) {
			try {
				JSONObject jsonObject = new JSONObject(resp);
				JSONObject header = jsonObject.getJSONObject("header");
				// The response object is read before the status check, so a reply without it
				// yields null even when the status is OK.
				JSONObject response = jsonObject.getJSONObject("response");
				if (header.getString("status").equals("OK")) {

					return response.getString("fb_id") + ";"
							+ response.getString("fb_full_name");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Posts an empty parameter set to the push endpoint through WSTask; the callback does nothing,
	 * so neither the result nor a failure reaches the caller.
	 */
	public static void UpdateFacebookId(final Context context) {
		NetworkJobCallBack callBack = new NetworkJobCallBack() {

			@Override
			public void networkCallStarted() {

			}

			@Override
			public void networkCallFinished(String result) {

			}

			@Override
			public void networkCallFailed() {

			}

			@Override
			public void onBackPressed() {

			}
		};

		WSTask task = new WSTask(context.getString(R.string.url_bw_push), callBack,
				context);
		RequestParams params = new RequestParams();
		task.post(params);

	}

	/**
	 * Registers the device push token for a Facebook id at the same endpoint as UpdateFacebookId,
	 * with app set to "3"; the empty callback ignores the outcome.
	 */
	public static void registerPushBW(Context context, final String fbId,
			final String tokenDevice) {

		WSTask task = new WSTask(context.getString(R.string.url_bw_push),
				new NetworkJobCallBack() {

					@Override
					public void networkCallStarted() {

					}

					@Override
					public void networkCallFinished(String result) {

					}

					@Override
					public void networkCallFailed() {

					}

					@Override
					public void onBackPressed() {

					}
				}, context);
		RequestParams params = new RequestParams();
		params.put("fb_id", fbId);
		params.put("token_device", tokenDevice);
		params.put("app", "3");
		task.post(params);

	}
	/**
	 * Shows a full-screen share pop-up for an offer JSON, with close, Facebook, Twitter, mail, SMS
	 * and messaging-app buttons. optString returns an empty string for a missing field, so a
	 * catalogue offer without full_text gets the fixed store promotion as its description.
	 */
	public static void popUpPartage(final Activity context, final JSONObject value) {
		
		final Boolean isCatalogue = value.optString("type").equals("CATALOGUE");
		
		
		String origOfferText = value.optString("full_text");
		final String offerText = 
						origOfferText.equals("") && isCatalogue ? "Découvrez le Catalogue Fidelio : https://play.google.com/store/apps/details?id=com.obbera.fidelio&referrer=catalogue"
								: origOfferText;
				
		// The subclass does its setup in onCreate, which runs during show(), so mDialog is already
		// assigned when onCreate reads it.
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_partage_application);
				// Sets both dimensions to MATCH_PARENT so the translucent dialog covers the whole
				// window.
				android.view.WindowManager.LayoutParams layoutParams = mDialog
						.getWindow().getAttributes();
				layoutParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
				layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.getWindow().setAttributes(layoutParams);
				try {
					// The title is "titre" and "sous_titre_widget" joined by ".\n"; if either
					// field is missing, the whole title becomes empty.
					text = value.getString("titre")+".\n"+value.getString("sous_titre_widget");
					
				} catch (JSONException e) {
					e.printStackTrace();
					text = "";
				}
				try {
					imagePartage = value.getString("image");
					
				} catch (JSONException e) {
					e.printStackTrace();
					imagePartage = "";
				}
				findViewById(R.id.close).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDialog.dismiss();

							}
						});
				findViewById(R.id.facebookRL).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(final View view) {
								
								// For catalogue offers, the store suffix is appended to the static
								// text field itself before it is used as the post name.
								if (isCatalogue)
									text = text + " \n Découvrez le sur : https://play.google.com/store/apps/details?id=com.obbera.fidelio&referrer=catalogue";
								// Uses the native share dialog when Facebook reports it can be
								// presented; otherwise opens the feed web dialog with the same
								// link, name and description. Either way, the pop-up is then
								// dismissed.
								if (FacebookDialog.canPresentShareDialog(
										context,
										FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
									// Publish the post using the Share Dialog
								
											FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
													context)
													.setDescription(offerText)
													.setLink("http://www.portal.example/Pages/index.aspx")
													.setPicture(imagePartage)
													.setName(text)
													.build();
											MainActivity.uiHelper.trackPendingDialogCall(shareDialog
													.present());
										
									

								} else {
									Bundle postParams = new Bundle();
									postParams.putString("link",
											"http://www.portal.example/Pages/index.aspx");
									postParams.putString("name", text);
									postParams.putString("description", offerText);

									showDialogWithoutNotificationBar(context,
											"feed", postParams);

								}
								dismiss();

							}
						});
				findViewById(R.id.twitterRL).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (isCatalogue)
									text = text + ".\nDécouvrez le sur : https://play.google.com/store/apps/details?id=com.obbera.fidelio&referrer=catalogue";
								// The text is URL-encoded into the tweet intent's query string and
								// opened with ACTION_VIEW, so whichever app or browser handles
								// that URL receives it.
								Uri uri = Uri.parse("https://twitter.com/intent/tweet?text="+ Uri.encode(text));
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(intent);
								dismiss();
							}
						});
				findViewById(R.id.mailRL).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Opens a mail chooser with the title as subject and the offer description
						// as body.
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/html");
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,text);
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, offerText);
						context.startActivity(Intent.createChooser(emailIntent,
								"Send Email"));
						dismiss();
					}
				});
				findViewById(R.id.smsRL).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 // An empty smsto: address opens the SMS composer with the title filled in
						 // and no recipient.
						 Uri uri = Uri.parse("smsto:");
						  Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						  it.putExtra("sms_body", text);
						  context.startActivity(it);
						  dismiss();
					}
				});
				findViewById(R.id.whatsAppRL).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						// Restricted to that one package, and the button is hidden below when the
						// package isn't installed.
						shareIntent.setPackage("com.whatsapp");
						shareIntent.putExtra(Intent.EXTRA_TEXT,text+ ".\n"+offerText);
						context.startActivity(Intent.createChooser(shareIntent, "Share with"));
						dismiss();
					}
				});
                if (!Utils.isApplicationInstalled(context,"com.whatsapp")){
                    findViewById(R.id.whatsAppRL).setVisibility(View.GONE);
                }
			}
		};
		// Must run before show(), because the window feature has to be requested before onCreate
		// sets the content view.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.show();
	}
	/**
	 * Opens a Facebook web dialog for the given action and parameters under the app id from
	 * resources, with the full-screen flag set on its window so the status bar is hidden. The
	 * completion listener takes no action on success, cancellation or error.
	 */
	public static void showDialogWithoutNotificationBar(Context context, String action, Bundle postParams) {
		WebDialog.OnCompleteListener onCompleteListener = new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
						// cancelled by the user: nothing to do
					}
					else {
						// other errors are ignored
					}
				}
			}
		};

		WebDialog feedDialog = (
				new WebDialog.Builder(context, context.getString(R.string.app_id),
						action, postParams))
						.setOnCompleteListener(onCompleteListener)
						.build();
		Window dialog_window= feedDialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		feedDialog.show();
	}
}
