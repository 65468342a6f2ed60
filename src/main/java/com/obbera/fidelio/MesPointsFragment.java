/*
 * Shows the account sign-in form with phone, loyalty code, email and a terms checkbox, validates
 * it, and posts the three values as request headers through the fragment's WSTask to the auth
 * address set in onCreateView and init. setUpLayout parses the response held by getmResponse: an
 * "OK" status stores the returned phone, points and contract end date in text files and clears the
 * back stack, while any other status toasts the server message. The terms come from a stored "CGU"
 * text file, which is seeded from a bundled asset and refreshed by the CGU AsyncTask, and are
 * shown in a dialog whose buttons set the terms radio button. Many views and values sit in static
 * fields, so Clean and the CGU task rely on onCreateView having run first. Banners rotate on a
 * Handler that onDestroyView clears.
 */
package com.obbera.fidelio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.imageloader.ImageLoader;
import com.obbera.beans.DataApropos;
import com.obbera.beans.MesPoint;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.MyHttpClient;
import com.obbera.common.Pub_Adapter;
import com.obbera.common.Utils;
import com.obbera.ws.WSTask;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MesPointsFragment extends BaseFragment implements OnClickListener {
	public static String points_fidelio, dateFinContrat, telephone;
	public static EditText Email;
	/**
	 * Set in onCreateView from getActivity(). ReadCGU, the wait dialog and the static CGU task all
	 * read it, and the task has no other way to reach a Context.
	 */
	private static Context context2;
	public static String codefedilio;
	public static String Emailer;
	public static String CCG;
	public static RadioButton btnCCG;
	/**
	 * Set in onViewCreated; the header back listener reads it to get the input method manager, so
	 * that listener relies on onViewCreated having run.
	 */
	private static FragmentActivity context;
	public static boolean click, monComptes;
	CirclePageIndicator pagerIndicator;
	Pub_Adapter pubAdapter;
	ViewPager pubPager;
	/**
	 * Posts the banner rotation on the thread that built the fragment; onDestroyView removes every
	 * pending callback, so rotation stops with the view.
	 */
	private final Handler mHandler = new Handler();
	public static EditText TelEditText, CodeFidelioEditText;
	private Button obtenirCode, IdentifieButton;
	/**
	 * A new dialog is built on each fully valid tap. networkCallFailed and networkCallFinished
	 * dismiss it inside catch-all blocks, so a null dialog there is ignored.
	 */
	private ProgressDialog myPd_bar;
	static String json = "";
	/**
	 * Terms sections that the CGU dialog shows. ReadCGU replaces this list only when the stored
	 * JSON has an "ok" status, so it can stay empty.
	 */
	private ArrayList<DataApropos> aproposCGU = new ArrayList<DataApropos>();
	private CheckBox btnSaveSession;
	public static String tel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity.pause = false;
		View layout = inflater.inflate(R.layout.points_fragment_layout, container, false);
		FlurryAgent.onEvent("Mon compte - Mon compte");
		context2 = getActivity();

		MainActivity.txtChargementCata.setVisibility(View.GONE);
		Utils.saveTextFile("ZONE", "8", context2);
		Utils.getTextFile("ZONE", context2);

		// Starts the background download and, without waiting for it, fills aproposCGU from
		// whatever text is stored now. Any exception from either is swallowed so the form still
		// loads.
		try {
			new CGU().execute();
			ReadCGU();
		} catch (Exception e) {
		}

		AgencesFragment.mp = false;
		MainActivity.txtChargement.setVisibility(View.GONE);
		BaseActivity.bnt_envoi.setVisibility(View.GONE);
		BaseActivity.buttonFilter.setVisibility(View.GONE);

		BaseActivity.mHeaderTitle.setText("Mon Compte");
		BaseActivity.MENU.setClickable(false);
		BaseActivity.Retour.setVisibility(View.GONE);
		BaseActivity.rt.setVisibility(View.VISIBLE);
		BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
		// The header arrow hides the keyboard before going back. It uses the static context set in
		// onViewCreated, not getActivity().
		BaseActivity.rt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				getActivity().onBackPressed();
			}
		});
		TelEditText = (EditText) layout.findViewById(R.id.edText_numTel);
		TelEditText.getText().toString().replaceFirst("0", "212");
		CodeFidelioEditText = (EditText) layout.findViewById(R.id.edText_codeFidelio);
		// Gives the code field a phone-style numeric keypad while masking the typed digits like a
		// password.
		CodeFidelioEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		CodeFidelioEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

		Email = (EditText) layout.findViewById(R.id.edText_Tele);
		btnCCG = (RadioButton) layout.findViewById(R.id.radioButton1);
		// Tapping the radio button checks it and opens the terms dialog. The dialog's accept or
		// close button then decides whether it stays checked.
		btnCCG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CGU(getActivity());

			}
		});

		obtenirCode = (Button) layout.findViewById(R.id.bt_code);
		obtenirCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.ObtenirCode(getActivity(), "code");

			}
		});

		IdentifieButton = (Button) layout.findViewById(R.id.bt_identification);
		IdentifieButton.setText("S'IDENTIFIER");
		IdentifieButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Phone rules: empty is rejected; shorter than 10 characters is rejected; exactly 10
				// characters makes the field non-clickable.
				if (TelEditText.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(getActivity(), "Numero tel inconnu", Toast.LENGTH_SHORT).show();
					return;
				} else if (TelEditText.getText().toString().length() < 10) {
					Toast.makeText(getActivity(), "Numero tel incorrect", Toast.LENGTH_SHORT).show();
					return;
				} else if (TelEditText.getText().toString().length() == 10) {
					TelEditText.setClickable(false);
				}

				// The checks run in order and the first failure shows its toast and returns, so
				// each tap shows at most one message.
				if (CodeFidelioEditText.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(getActivity(), "Merci de tapper votre code fidelio", Toast.LENGTH_SHORT).show();
					return;
				} else if (Email.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(getActivity(), "Merci de saisir votre email correctement ", Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (!isValidEmail(Email.getText().toString())) {
					Toast.makeText(getActivity(), "Adresse email incorrecte ", Toast.LENGTH_SHORT).show();
					return;
				} else if (!btnCCG.isChecked()) {
					Toast toast = Toast.makeText(getActivity(), "Veuillez accepter le CGU ", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					return;
				} else if (!TelEditText.getText().toString().equalsIgnoreCase("")
						&& !CodeFidelioEditText.getText().toString().equalsIgnoreCase("")
						&& !Email.getText().toString().equalsIgnoreCase("") && isValidEmail(Email.getText().toString())
						&& btnCCG.isChecked()) {
					// Credentials are sent as request headers
					Header[] httpHeaders = new Header[3];
					// Each anonymous Header reads its field when getValue is called, not when the
					// header is built; getElements returns null.
					httpHeaders[0] = new Header() {
						@Override
						public String getValue() {
							return Email.getText().toString();
						}

						public HeaderElement[] getElements() throws org.apache.http.ParseException {
							return null;
						}

						@Override
						public String getName() {
							return "email";
						}
					};
					httpHeaders[1] = new Header() {
						@Override
						public String getValue() {
							// Only a leading "0" is replaced, e.g. "0612345678" becomes
							// "212612345678".
							return TelEditText.getText().toString().replaceFirst("^0", "212");
						}

						public HeaderElement[] getElements() throws org.apache.http.ParseException {
							return null;
						}

						@Override
						public String getName() {
							return "telephone";
						}
					};
					httpHeaders[2] = new Header() {
						@Override
						public String getValue() {
							return CodeFidelioEditText.getText().toString();
						}

						public HeaderElement[] getElements() throws org.apache.http.ParseException {
							return null;
						}

						@Override
						public String getName() {
							return "codeFidelio";
						}
					};

					// The form parameters are empty, so the three headers carry all the input. The
					// WSTask was given this fragment in init.
					mWSTask.post(getContext(), new RequestParams(), httpHeaders);
				}

				// The wait dialog is shown after post returns. The network callbacks below dismiss
				// it.
				myPd_bar = new ProgressDialog(context2);
				myPd_bar.setMessage("Chargement...");
				myPd_bar.setTitle("Veuillez patienter");
				myPd_bar.setProgress(0);
				myPd_bar.setMax(30);
				myPd_bar.show();
			}
		});
		Utils.initBanners(getActivity());
		// Sets the auth address on the base fragment before init builds the WSTask with the same
		// address.
		setmURL("https://www.service-host.example/service.php/api/auth?version=1.5");
		init();
		return layout;
	}

	@Override
	public void networkCallFailed() {
		// The base handling runs first. The catch covers a dialog that was never created, for
		// example when this call runs before any tap.
		super.networkCallFailed();
		try {
			myPd_bar.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void networkCallFinished(String response) {
		// The base class takes the response first, then the wait dialog is closed. An exception
		// from either is swallowed.
		try {
			super.networkCallFinished(response);
			myPd_bar.dismiss();
		} catch (Exception e) {
		}
	}

	/** After a logout the form is emptied here, once the view state it had is restored. */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (BaseActivity.desconnect) {
			BaseActivity.desconnect = false;
			Clean();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The pager is looked up in the activity's layout, not this fragment's, and is set up only
		// when Utils holds at least one banner.
		pubPager = (ViewPager) getActivity().findViewById(R.id.Actu_ViewPager);
		context = getActivity();
		try {
			if (Utils.mListePUB2.size() != 0) {
				pubAdapter = new Pub_Adapter(context, Utils.mListePUB2);
				pubPager.setAdapter(pubAdapter);

				// Advance the banner pager every 3 seconds
				Runnable r = new Runnable() {
					@Override
					public void run() {
						int p = pubPager.getCurrentItem();
						int pubNm = pubPager.getAdapter().getCount();
						if (pubNm != 0) {
							// For example, with 3 banners showing item 2, ++p gives 3 and 3 % 3
							// wraps back to item 0.
							pubPager.setCurrentItem(++p % pubNm, true);
						} else {
							// Reached only when the adapter reports zero items.
							pubPager.setCurrentItem(0, true);
						}
						// Reposting itself keeps the rotation going until the handler's callbacks
						// are removed.
						mHandler.postDelayed(this, 3000);
					}
				};

				mHandler.removeCallbacks(r);
				// The first tick comes after 3 seconds, and each run then schedules the next one.
				mHandler.postDelayed(r, 3000);

			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroyView() {
		// Dropping every pending tick before the view goes means the runnable never moves a pager
		// that belongs to a destroyed view.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void init() {
		// Builds the web-service task, passing it this fragment and the same auth address given to
		// setmURL.
		mWSTask = new WSTask("https://www.service-host.example/service.php/api/auth?version=1.5", this, getActivity());
		setmImageLoader(new ImageLoader());
	}

	private void clearBackStack() {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		// Walks the back stack from the top down, removing each fragment that an entry's tag finds
		// and popping the stack down to that entry; entries below the last match stay.
		for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
			FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(i);
			if (backEntry != null) {
				Fragment fragment = manager.findFragmentByTag(backEntry.getName());
				if (fragment != null) {
					FragmentTransaction ft = manager.beginTransaction();
					ft.remove(fragment);
					// commitAllowingStateLoss lets the removal go through even after the activity
					// has saved its state; the change is then not kept if that state is restored.
					ft.commitAllowingStateLoss();
					manager.popBackStackImmediate(backEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		}
	}

	@Override
	public void setUpLayout() { // traitement des donnees
		AgencesFragment.mp = false;
		try {
			ArrayList<MesPoint> moncompte = new ArrayList<MesPoint>();
			JSONObject data = new JSONObject(getmResponse());
			JSONObject header = data.getJSONObject("header");
			JSONObject response = data.getJSONObject("response");
			String status = header.getString("status");
			String message = header.getString("message");
			// The status is compared case-insensitively. On success the typed code is stored
			// first, then the three account files are set to null before they are rewritten.
			if (status.equalsIgnoreCase("OK")) {
				Utils.saveTextFile("AuthCodeFidelio", CodeFidelioEditText.getText().toString(), getActivity());
				Utils.saveTextFile("Moncompte", null, getActivity());
				Utils.saveTextFile("Point", null, getActivity());
				Utils.saveTextFile("DateFin", null, getActivity());
				// The list only ever holds this one entry, so index 0 is always the account just
				// parsed.
				MesPoint m = new MesPoint();
				m.setDateFinContrat(response.getString("dateFinContrat"));
				m.setPoints_fidelio(response.getString("points_fidelio"));
				m.setTelephone(response.getString("telephone"));
				moncompte.add(m);
				Utils.saveTextFile("Moncompte", moncompte.get(0).getTelephone(), getActivity());
				Utils.saveTextFile("Point", moncompte.get(0).getPoints_fidelio(), getActivity());
				Utils.saveTextFile("DateFin", moncompte.get(0).getDateFinContrat(), getActivity());
				// The back stack is cleared and the wait dialog dismissed only on success; on any
				// other status only the toast below runs.
				clearBackStack();
				myPd_bar.dismiss();
			} else {
				// The server's message is shown as it is, and the stored account files stay
				// unchanged.
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The base setUpLayout runs for every outcome, including a parse failure.
		super.setUpLayout();
	}

	public final static boolean isValidEmail(CharSequence Email) {
		if (Email == null) {
			return false;

		} else {
			return Patterns.EMAIL_ADDRESS.matcher(Email).matches();
		}
	}

	/**
	 * Static so it can run without an instance; needs onCreateView to have set the form's fields
	 * first.
	 */
	public static void Clean() {
		TelEditText.setText("");
		CodeFidelioEditText.setText("");
		Email.setText("");
		btnCCG.setChecked(false);
	}

	@Override
	public void onResume() {
		// Clears the activity's pause flag each time this screen resumes, as onCreateView does.
		MainActivity.pause = false;
		try {
			Utils.getTextFile("Moncompte", getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume(); // appelle onResume()
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session opens here and closes in onStop. setContinueSessionMillis(10000)
		// counts a return within 10 seconds as the same session.
		FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));
		FlurryAgent.setContinueSessionMillis(10000);
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(getActivity());
		super.onStop();
	}

	/**
	 * CGU
	 */
	private void ReadCGU() {


		// When nothing is stored yet, the bundled apropos.json asset becomes the stored "CGU"
		// text, so the dialog has content before any download succeeds.
		if (Utils.getTextFile("CGU", context2)==null) {
			Utils.saveTextFile("CGU", Utils.getStringFromassets("apropos.json", context2), context2);
		}
		try {
			if (Utils.getTextFile("CGU", context2)!=null) {
				// The stored text is read again here rather than reused, so a copy seeded just
				// above is picked up.
				JSONObject RealObject = new JSONObject(Utils.getTextFile("CGU", context2));

				JSONObject header = RealObject.getJSONObject("header");

				// The list is rebuilt only on an "ok" status; otherwise the previous list, empty
				// at first, stays.
				if (header.getString("status").equalsIgnoreCase("ok")) {
					JSONObject response = RealObject.getJSONObject("response");
					JSONObject abouts = response.getJSONObject("cgu");
					List<String> list_abouts = new ArrayList<String>();

					// Each entry needs titre, texte, pdf and titre_pdf. A missing key throws, and
					// the entries added before it stay in the new list.
					JSONArray result = abouts.getJSONArray("data");
					aproposCGU = new ArrayList<DataApropos>();
					for (int j = 0; j < result.length(); j++) {
						JSONObject item = result.getJSONObject(j);
						DataApropos dataApropos = new DataApropos();
						dataApropos.setTitre(item.getString("titre"));
						dataApropos.setTexte(item.getString("texte"));
						dataApropos.setPdf(item.getString("pdf"));
						dataApropos.setTitre_pdf(item.getString("titre_pdf"));
						aproposCGU.add(dataApropos);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*************** CGU **********/
	private void CGU(final Context context) {

		// Reloads the terms when the list is null or empty, for example when the first ReadCGU
		// found no "ok" status.
		if (aproposCGU == null) {
			ReadCGU();
		} else {
			if (aproposCGU.size() == 0) {
				ReadCGU();
			}
		}

		Typeface tf = Typeface.createFromAsset(context.getAssets(), "helvetica.ttf");
		final Dialog dialogappel = new Dialog(context);
		dialogappel.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_up_dialog_cgu, null, false);
		LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout parentLinearlayout = (LinearLayout) view.findViewById(R.id.detail_apropos_texte);

		// One row is inflated per section, and an empty title or text is hidden so no blank line
		// shows.
		for (DataApropos proposDetail : aproposCGU) {
			View Linearlayout = inflater2.inflate(R.layout.adapter_detail_apropos, null);
			TextView titre = (TextView) Linearlayout.findViewById(R.id.titre_data);
			titre.setText(proposDetail.getTitre());
			titre.setTypeface(tf);
			TextView texte = (TextView) Linearlayout.findViewById(R.id.texte_data);
			texte.setText(proposDetail.getTexte());
			texte.setTypeface(tf);
			if (texte.getText().equals("")) {
				texte.setVisibility(View.GONE);
			}
			if (titre.getText().equals("")) {
				titre.setVisibility(View.GONE);
			}
			parentLinearlayout.addView(Linearlayout);
		}

		dialogappel.setContentView(view);
		// A ColorDrawable with color 0 is fully transparent, so only the layout's own background
		// is visible.
		dialogappel.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialogappel.show();
		// bouton d'acceptation
		final Button accepter = (Button) view.findViewById(R.id.btn_appeler);
		accepter.setOnClickListener(new OnClickListener() { // lors de clique
			// sur le bouton btn
			public void onClick(View v) {
				// Accepting leaves the radio button checked, which is what the form's last check
				// requires.
				btnCCG.setChecked(true);
				dialogappel.dismiss();

			}
		});
		final Button fermer = (Button) view.findViewById(R.id.btn_annuler);
		fermer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closing undoes the check that the tap on the radio button had already made.
				btnCCG.setChecked(false);
				dialogappel.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	/************************* GET CGU **********************/

	public static class CGU extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the downloaded body, which is only passed on to saveTextFile.
		 */
		private String json = "";

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void doInBackground(Void... params) {
			InputStream inputStream = null;

			DefaultHttpClient httpClient = MyHttpClient.getHTTPClient();

			HttpPost httpPost = new HttpPost("https://www.service-host.example/service.php/api/apropo");

			try {
				HttpResponse response = httpClient.execute(httpPost);
				// A non-200 status throws HttpResponseException, a subclass of IOException, so it
				// lands in the IOException catch and nothing is stored.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
					throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
				HttpEntity entity = response.getEntity();
				// HttpEntity stream object returned
				inputStream = entity.getContent();
				json = Utils.inputToStrint(inputStream);

				// The write goes through the static context2, so onCreateView must have set it.
				// The new text is only used the next time ReadCGU runs, not by this task.
				Utils.saveTextFile("CGU", json, context2);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// onPostExecute does nothing, so an open terms dialog is not refreshed when the
			// download ends.
			return null;

		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

}
