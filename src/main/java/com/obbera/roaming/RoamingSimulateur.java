/*
 * Simulates the cost of roaming use for a chosen contract and a chosen pair of departure and
 * destination zones. A background thread reads a tariff sheet, from the cached "SIMUL" file or
 * from an HTTP POST, and parses it into the static contrats list. Back on the UI thread, later()
 * builds five wheels (calls made, calls received, SMS, MMS, data) and a contract spinner. Each
 * country pick, wheel scroll or contract pick then prices the rows as quantity times rate plus an
 * added fee. The total is shown either in DH or as a duration. The row sums somme1 to somme5 and
 * devise are shared fields, so each listener can rebuild the total from the sums it did not
 * change.
 */
package com.obbera.roaming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.beans.CalculSimulateur;
import com.obbera.beans.Contrat2;
import com.obbera.beans.Pays;
import com.obbera.beans.Simulateur;
import com.obbera.beans.Tarif2;
import com.obbera.common.BaseFragment;
import com.obbera.common.Utils;
import com.obbera.fidelio.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamingSimulateur extends BaseFragment implements View.OnClickListener {

	/**
	 * The five tariff keys in a fixed order. Index i here matches index i of each parsed tariff
	 * list and of calculs: 0 is calls made, 1 calls received, 2 SMS, 3 MMS, 4 data.
	 */
	public static ArrayList<String> type;
	/**
	 * Rebuilt by every updateData call. The wheel listeners read it by index, so updateData must
	 * have run before the first scroll, which later() ensures by ending with updateData(0).
	 */
	public static ArrayList<CalculSimulateur> calculs;
	/**
	 * Keeps at most one decimal digit, so 12.34 becomes "12.3". The output uses the locale's
	 * decimal separator, which is why each formatted value has "," replaced by "." before it is
	 * parsed back.
	 */
	DecimalFormat df = new DecimalFormat("###.#");
	ListView lVers, lDepuis;
	RechercheAdapter adapter1, adapter2;
	private View view;
	public static String TAG = "simulateur";
	EditText depuis, vers;
	/**
	 * The v*Valid overlays are shown when a row's tariff is not visible. Each one gets a touch
	 * listener that returns true, so every touch on a shown overlay is consumed there.
	 */
	LinearLayout recherche, r1, r2, v1Valid, v2Valid, v3Valid, v4Valid,
			v5Valid;
	TextView tv1, tv2, tv3, tv4, tv5, tEmis, tRecus, tSms, tMms, tData,
			tdevise, total, plus;

	Spinner contrat;
	ArrayList<Pays> data, listPaysDepuis, listPaysVers;
	ArrayList<String> listEmis, listRecus, listSMS, listMMS, listData;
	ArrayList<Integer> listEmisVal, listRecusVal, listDataVal;
	WheelView emis, recus, sms, mms, dataW;
	public static ArrayList<String> titleContrats = null;
	/**
	 * Selected index of each wheel. These survive a view rebuild because they are fragment fields,
	 * and later() passes them to the new adapters so the highlighted item stays the same.
	 */
	int current1 = 0, current2 = 0, current3 = 0, current4 = 0, current5 = 0;
	/**
	 * Zone ids matched against zone_emission and zone_reception in updateData. "1" is also the
	 * zone id given to the MAROC entry of the destination list.
	 */
	String source = "1", destination = "1";
	int contratId = 0;
	public static ArrayList<Contrat2> contrats = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view must be inflated first, because initViews and later() look up every widget in
		// it.
		view = inflater.inflate(R.layout.roaming_simulateur, container, false);

		source = "1";
		destination = "1";

		initViews();

		// contrats is static, so the tariff sheet is loaded once per process, or again after a
		// failed load. Later views rebuild the wheels straight from it.
		if (contrats == null || contrats.isEmpty()) {

			new Thread(loader).start();

		} else {
			later();

		}

		return view;

	}

	/**
	 * Background loader: shows a progress dialog, gets the JSON, parses it into titleContrats,
	 * contrats and type, then hands back to the UI thread to build the wheels.
	 */
	Runnable loader = new Runnable() {
		boolean pays, refresh;
		// Assigned inside a runOnUiThread task. The final UI task is posted from this same thread
		// afterwards, so it runs after the dialog was shown.
		ProgressDialog progress;
		String json;

		@Override
		public void run() {

			// The activity is kept, as getActivity() is null once the fragment is detached (by a
			// rotation, for example) while this thread runs.
			final Activity activity = getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					progress = ProgressDialog.show(activity, "",
							"Veuillez patienter...", true);
				}
			});

			// A cached copy is used first. refresh then marks that a fresh copy should be fetched in
			// the background after the screen is drawn.
			if (Utils.getTextFile("SIMUL", activity) == null) {
				System.out.println("SIMUL");
				json = getSimul();
				refresh = false;
			} else {
				System.out.println("simul found");
				json = Utils.getTextFile("SIMUL", activity);
				refresh = true;
			}

			// Fresh lists are created before parsing, so a reload never appends to contracts from
			// an earlier load.
			titleContrats = new ArrayList<String>();
			contrats = new ArrayList<Contrat2>();
			type = new ArrayList<String>();
			type.add("appels_emis");
			type.add("appels_recus");
			type.add("sms_emis");
			type.add("mms_emis");
			type.add("data");

			// getSimul returns the literal "error" on any exception. No JSON parse is tried then,
			// and contrats stays empty. Toasts are shown from the UI thread.
			final Runnable erreur = new Runnable() {
				public void run() {
					Toast.makeText(activity, "Une erreur s'est produite",
							Toast.LENGTH_SHORT).show();
				}
			};
			if (json.equals("error")) {
				activity.runOnUiThread(erreur);

			} else {
				try {
					// Expected shape: a "header" object with "status" and "message", and a
					// "response" array of contracts. Each contract has "contrat" and "tarifs", and
					// each tarif has two zones and a "tarifs" object keyed by the names in type. A
					// missing key throws JSONException, and contracts parsed before the throw stay
					// in contrats.
					JSONObject jObj = new JSONObject(json);
					JSONObject header = jObj.getJSONObject("header");
					// Any status other than "OK" shows the server's message, and contrats stays
					// empty.
					if (header.getString("status").equals("OK")) {
						JSONArray jarrayContrats = jObj.getJSONArray("response");
						for (int i = 0; i < jarrayContrats.length(); i++) {
							JSONObject jobjContrat = jarrayContrats.getJSONObject(i);
							Contrat2 contrat = new Contrat2();
							String contratName = jobjContrat.getString("contrat");
							// titleContrats and contrats are filled in the same order, so a
							// title's index is also its contract's index.
							titleContrats.add(contratName);
							contrat.setContrat(contratName);

							ArrayList<Tarif2> tarifs = new ArrayList<Tarif2>();

							JSONArray jarrayTarifs = jobjContrat.getJSONArray("tarifs");
							for (int j = 0; j < jarrayTarifs.length(); j++) {
								Tarif2 tarif = new Tarif2();
								JSONObject jobjTarifs = jarrayTarifs.getJSONObject(j);
								tarif.setZone_emission(jobjTarifs
										.getString("zone_emission"));
								tarif.setZone_reception(jobjTarifs
										.getString("zone_reception"));

								ArrayList<Simulateur> tarifsVal = new ArrayList<Simulateur>();
								// "appels_emis" "appels_recus" "sms_emis"
								// "mms_emis" "data"
								JSONObject jobjTarif = jobjTarifs.getJSONObject("tarifs");
								// Iterating over type fixes the order of tarifsVal, which
								// updateData relies on when it reads values by index.
								for (String t : type) {
									JSONObject jobjType = jobjTarif.getJSONObject(t);

									Simulateur sim = new Simulateur();
									sim.setBase(jobjType.getString("base"));
									sim.setType(t);
									sim.setLabel(jobjType.getString("label"));
									sim.setTarif(jobjType.getString("tarif"));
									sim.setRemarque(jobjType.getString("remarque"));
									sim.setFrais(jobjType.getString("frais_ajoute"));
									sim.setDevise(jobjType.getString("devise"));
									sim.setVisible(jobjType.getString("visible"));

									tarifsVal.add(sim);

								}
								tarif.setTarifsValues(tarifsVal);

								tarifs.add(tarif);
							}

							contrat.setTarifs(tarifs);

							contrats.add(contrat);

						}

					} else {
						final String message = header.getString("message");
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(activity,
										message, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} catch (JSONException e) {

					e.printStackTrace();
					activity.runOnUiThread(erreur);
				}
			}

			activity.runOnUiThread(new Runnable() {
				public void run() {

					// later() needs contrats filled, so it runs only after parsing. The refresh
					// thread starts after it, so the screen keeps the cached data while the cache
					// is renewed. A fragment detached meanwhile has no views to fill, and runs
					// later() when it is shown again.
					if (isAdded())
						later();

					if (refresh)
						new Thread(GetSimul).start();

					// Exceptions raised while checking or dismissing the dialog are ignored.
					try {
						if (progress.isShowing())
							progress.dismiss();
					} catch (Exception e) {

					}

				}
			});
		}

	};
	/**
	 * Background refresh. getSimul writes the new body to the "SIMUL" file on success, but its
	 * return value is dropped here, so the fresh copy is only read the next time loader runs.
	 */
	Runnable GetSimul = new Runnable() {
		@Override
		public void run() {
			getSimul();
		}
	};

	/**
	 * id is the spinner position. The method resolves the contract and zone pair into calculs,
	 * then redraws all five rows, the total and the currency label.
	 */
	private void updateData(int id) {
		// get tarifs
		String contratName = RoamingTarifs.titleContrats.get(id);
		ArrayList<Tarif2> tarifs = new ArrayList<Tarif2>();

		for (Contrat2 ctr : contrats) {
			if (ctr.getContrat().equals(contratName)) {
				tarifs = ctr.getTarifs();
				break;
			}
		}

		ArrayList<Simulateur> tarifsValues = new ArrayList<Simulateur>();

		// Takes the first tarif whose emission and reception zones equal source and destination.
		for (Tarif2 s : tarifs) {
			if (s.getZone_emission().equals(source)
					&& s.getZone_reception().equals(destination)) {
				tarifsValues = s.getTarifsValues();
				break;
			}
		}
		System.out.println(tarifsValues);

		// get all params and calculate
		calculs = new ArrayList<CalculSimulateur>();

		for (int i = 0; i < type.size(); i++) {
			CalculSimulateur cc = new CalculSimulateur();
			// Expects the matched tarif to hold one Simulateur per entry of type, in the same
			// order. If no zone pair matched, as after a failed load, tarifsValues is empty and each type
			// counts as a hidden row at 0 DH.
			Simulateur ss = i < tarifsValues.size() ? tarifsValues.get(i) : new Simulateur(type.get(i), "false", "", "0", "DH", "", "", "0");

			// Comma decimals are accepted, so "1,5" gives 1.5. An unparseable or missing value
			// counts as 0.
			try {
				double val = Double
						.parseDouble(ss.getFrais().replace(",", "."));
				cc.setAjout(val);
			} catch (Exception e) {
				cc.setAjout(0);
			}

			try {
				double val = Double
						.parseDouble(ss.getTarif().replace(",", "."));
				cc.setVal(val);
			} catch (Exception e) {
				cc.setVal(0);
			}

			cc.setDevise(ss.getDevise());
			// Only the exact string "true" makes a row visible.
			cc.setVisible(ss.getVisible().equals("true"));

			calculs.add(cc);

		}

		// The currency of the first row alone decides the display mode. "dh" in any case gives
		// "DH", and anything else gives an empty string, which switches the total to duration
		// mode.
		devise = calculs.get(0).getDevise().toLowerCase().equals("dh") ? "DH"
				: "";

		// Index 0 always gives "0" with no fee. Otherwise the minutes value is multiplied by the
		// rate and the fee is added. Example: index 61 is "1H10", worth 70, so a rate of 2.5 and a
		// fee of 1 give 70*2.5+1 = 176, shown as "176".
		String val1 = emis.getCurrentItem() != 0 ? df.format(listEmisVal.get(
				emis.getCurrentItem()).intValue()
				* calculs.get(0).getVal()
				+ calculs.get(0).getAjout()) : "0";
		// The sum is parsed back from the rounded text, so the total adds the one-decimal values
		// the user sees.
		somme1 = Double.parseDouble(val1.replace(",", "."));
		tEmis.setText(val1);
		tv1.setText(calculs.get(0).getDevise());
		v1Valid.setVisibility(calculs.get(0).isVisible() ? View.GONE
				: View.VISIBLE);

		String val2 = recus.getCurrentItem() != 0 ? ""
				+ df.format(listRecusVal.get(recus.getCurrentItem()).intValue()
						* calculs.get(1).getVal()
						+ calculs.get(1).getAjout()) : "0";
		somme2 = Double.parseDouble(val2.replace(",", "."));
		tRecus.setText(val2);
		tv2.setText(calculs.get(1).getDevise());
		v2Valid.setVisibility(calculs.get(1).isVisible() ? View.GONE
				: View.VISIBLE);

		// SMS and MMS labels are plain counts, so the quantity is parsed from the label itself.
		String val3 = sms.getCurrentItem() != 0 ? ""
				+ df.format(Integer.parseInt(listSMS.get(sms.getCurrentItem()))
						* calculs.get(2).getVal() + calculs.get(2).getAjout())
				: "0";
		somme3 = Double.parseDouble(val3.replace(",", "."));
		tSms.setText(val3);
		tv3.setText(calculs.get(2).getDevise());
		v3Valid.setVisibility(calculs.get(2).isVisible() ? View.GONE
				: View.VISIBLE);

		String val4 = mms.getCurrentItem() != 0 ? ""
				+ df.format(Integer.parseInt(listMMS.get(mms.getCurrentItem()))
						* calculs.get(3).getVal() + calculs.get(3).getAjout())
				: "0";
		somme4 = Double.parseDouble(val4.replace(",", "."));
		tMms.setText(val4);
		tv4.setText(calculs.get(3).getDevise());
		v4Valid.setVisibility(calculs.get(3).isVisible() ? View.GONE
				: View.VISIBLE);

		// listDataVal holds kilobytes divided by 20, so the rate multiplies 20 Ko blocks. For
		// example, "1Mo" gives 1000/20 = 50.
		String val5 = dataW.getCurrentItem() != 0 ? ""
				+ df.format(listDataVal.get(dataW.getCurrentItem()).intValue()
						* calculs.get(4).getVal() + calculs.get(4).getAjout())
				: "0";
		somme5 = Double.parseDouble(val5.replace(",", "."));
		tData.setText(val5);
		tv5.setText(calculs.get(4).getDevise());
		v5Valid.setVisibility(calculs.get(4).isVisible() ? View.GONE
				: View.VISIBLE);

		// Data is left out here because duration mode reports it separately.
		double t = somme1 + somme2 + somme3 + somme4;

		// In DH mode, data is added in and the total is a money amount. Otherwise the four
		// non-data sums are read as seconds and formatted by getTime, and any data cost goes into
		// the plus line. For example, t = 3725.6 truncates to 3725, shown as "1H 2MIN 5SEC".
		if (devise.toLowerCase().equals("dh")) {
			t += somme5;
			plus.setText("");
			total.setText(df.format(t));
		} else {
			plus.setText(somme5 != 0 ? "* Plus " + somme5 + "dh hors forfait"
					: "");
			int i = (int) t;
			total.setText(getTime(i));
		}
		tdevise.setText(devise);

	}

	/**
	 * Splits seconds into days, hours and minutes, dropping zero parts except seconds. Example:
	 * 90061 gives 1 day (86400), leaving 3661, so 1H, then 61, so 1MIN 1SEC: "1J 1H 1MIN 1SEC". 0
	 * gives "0SEC".
	 */
	private String getTime(int seconds) {
		int days = seconds / (24 * 3600);
		seconds -= days * (24 * 3600);
		int hours = seconds / 3600;
		seconds -= hours * 3600;
		int min = seconds / 60;
		seconds -= min * 60;
		return "" + (days == 0 ? "" : days + "J ")
				+ (hours == 0 ? "" : hours + "H ") + (min == 0 ? "" : min
						+ "MIN ") + seconds + "SEC";
	}

	/**
	 * Binds the widgets, builds the two country lists from RoamingTarifs.payss, and wires the
	 * search fields and lists to updateData.
	 */
	private void initViews() {
		recherche = (LinearLayout) view.findViewById(R.id.recherche);

		recherche.setVisibility(View.GONE);
		// The tag holds the panel's open state as a Boolean. show, hide, recherche and
		// ouvrirRecherche cast it, so it must be set before any click can arrive.
		recherche.setTag(false);
		Utils.recherche2 = recherche;

		r1 = (LinearLayout) view.findViewById(R.id.r1);
		r1.setOnClickListener(this);
		r2 = (LinearLayout) view.findViewById(R.id.r2);
		r2.setOnClickListener(this);

		depuis = (EditText) view.findViewById(R.id.depuis);
		depuis.setOnClickListener(this);
		vers = (EditText) view.findViewById(R.id.vers);
		vers.setOnClickListener(this);
		lVers = (ListView) view.findViewById(R.id.lVers);
		lDepuis = (ListView) view.findViewById(R.id.lDepuis);

		data = new ArrayList<Pays>();
		// Copied element by element, so later filtering never changes RoamingTarifs.payss.
		for (Pays p : RoamingTarifs.payss) {
			data.add(p);
		}
		// The destination list is a copy, so the MAROC entry added below lands in it alone, as in
		// updateAdapter2.
		listPaysDepuis = data;
		listPaysVers = (ArrayList<Pays>) data.clone();

		Pays p = new Pays();
		p.setZone_id("1");
		p.setPays("MAROC");
		p.setDrapeau("i1a50ec7dd968f00075b53c1811f13288");
		listPaysVers.add(p);

		adapter1 = new RechercheAdapter(getActivity(), R.layout.elem_recherche,
				listPaysDepuis);
		adapter2 = new RechercheAdapter(getActivity(), R.layout.elem_recherche,
				listPaysVers);
		lDepuis.setAdapter(adapter1);
		lVers.setAdapter(adapter2);

		// Every edit refilters the departure list against the typed text.
		depuis.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateAdapter1();
			}
		});
		vers.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateAdapter2();
			}
		});
		lDepuis.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// position indexes listPaysDepuis, which is always the list shown by the current
				// adapter, because updateAdapter1 replaces both together.
				depuis.setText(listPaysDepuis.get(position).getPays());
				source = listPaysDepuis.get(position).getZone_id();
				// Reprices with the contract currently selected, then closes the search panel.
				updateData(contrat.getSelectedItemPosition());
				hide();
			}
		});
		lVers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				vers.setText(listPaysVers.get(position).getPays());
				destination = listPaysVers.get(position).getZone_id();
				updateData(contrat.getSelectedItemPosition());
				hide();
			}
		});

		tEmis = (TextView) view.findViewById(R.id.tEmis);
		tv1 = (TextView) view.findViewById(R.id.v1);
		v1Valid = (LinearLayout) view.findViewById(R.id.v1Valid);
		v1Valid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		tRecus = (TextView) view.findViewById(R.id.tRecus);
		tv2 = (TextView) view.findViewById(R.id.v2);
		v2Valid = (LinearLayout) view.findViewById(R.id.v2Valid);
		v2Valid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		tSms = (TextView) view.findViewById(R.id.tSms);
		tv3 = (TextView) view.findViewById(R.id.v3);
		v3Valid = (LinearLayout) view.findViewById(R.id.v3Valid);
		v3Valid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		tMms = (TextView) view.findViewById(R.id.tMms);
		tv4 = (TextView) view.findViewById(R.id.v4);
		v4Valid = (LinearLayout) view.findViewById(R.id.v4Valid);
		v4Valid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		tData = (TextView) view.findViewById(R.id.tData);
		tv5 = (TextView) view.findViewById(R.id.v5);
		v5Valid = (LinearLayout) view.findViewById(R.id.v5Valid);
		v5Valid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		total = (TextView) view.findViewById(R.id.total);
		tdevise = (TextView) view.findViewById(R.id.devise);
		plus = (TextView) view.findViewById(R.id.plus);

	}

	/**
	 * The r1 and r2 rows toggle the search panel, while the two text fields only open it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r1:
			recherche();
			break;
		case R.id.r2:
			recherche();
			break;
		case R.id.depuis:
			ouvrirRecherche();
			break;

		case R.id.vers:
			ouvrirRecherche();
			break;

		}

	}

	private void ouvrirRecherche() {
		if (!(Boolean) recherche.getTag())
			show();

	}

	private void recherche() {
		if ((Boolean) recherche.getTag())
			hide();
		else
			show();

	}

	/**
	 * Both lists are refiltered with the current text before the panel appears. Utils.tag mirrors
	 * the open state.
	 */
	private void show() {
		Utils.tag = true;
		updateAdapter1();
		updateAdapter2();
		recherche.setTag(true);
		recherche.setVisibility(View.VISIBLE);

	}

	private void hide() {

		Utils.tag = false;
		recherche.setTag(false);
		recherche.setVisibility(View.GONE);
	}

	/**
	 * Case-insensitive substring filter over data, so empty text keeps every country. A new
	 * adapter is set each time.
	 */
	private void updateAdapter1() {
		System.out.println("adap1");
		listPaysDepuis = new ArrayList<Pays>();
		ArrayList<Pays> list = (ArrayList<Pays>) data.clone();
		System.out.println(depuis.getText().toString().toLowerCase());
		for (Pays p : list) {
			if (p.getPays().toLowerCase()
					.contains(depuis.getText().toString().toLowerCase())) {
				listPaysDepuis.add(p);
			}
		}
		adapter1 = new RechercheAdapter(getActivity(), R.layout.elem_recherche,
				listPaysDepuis);
		lDepuis.setAdapter(adapter1);
	}

	/**
	 * MAROC is appended to a fresh copy on each call, so only the destination list offers it, and
	 * only when it matches the typed text.
	 */
	private void updateAdapter2() {
		System.out.println("adap2");
		listPaysVers = new ArrayList<Pays>();
		ArrayList<Pays> list = (ArrayList<Pays>) data.clone();
		Pays p = new Pays();
		p.setZone_id("1");
		p.setPays("MAROC");
		p.setDrapeau("i1a50ec7dd968f00075b53c1811f13288");
		list.add(p);
		for (Pays p2 : list) {
			if (p2.getPays().toLowerCase()
					.contains(vers.getText().toString().toLowerCase())) {
				listPaysVers.add(p2);

			}
		}
		adapter2 = new RechercheAdapter(getActivity(), R.layout.elem_recherche,
				listPaysVers);
		lVers.setAdapter(adapter2);
	}

	/**
	 * Country row adapter. getView inflates a new row on every call and finds the flag drawable by
	 * the name from getDrapeau, falling back to "defaultflag" when the lookup gives 0. It then
	 * scales the flag by the is_siii integer: 1 keeps the size, 2 scales by 0.8, 4 by 1.3, and any
	 * other value by 0.7. For example, a 100 px flag with value 2 is drawn 80 px wide.
	 */
	public class RechercheAdapter extends ArrayAdapter<Pays> {

		ArrayList<Pays> data;
		Context context;
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public int getCount() {
			return data.size();
		}

		public Pays getItem(int position) {
			return data.get(position);
		}

		public RechercheAdapter(Context context, int layout,
				ArrayList<Pays> data) {
			super(context, layout, data);

			this.data = data;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Pays p = data.get(position);
			view = inflater.inflate(R.layout.elem_recherche, null);

			ImageView drap = (ImageView) view.findViewById(R.id.drap);
			System.out.println(p.getDrapeau());
			int drawableResourceId = getResources().getIdentifier(
					p.getDrapeau(), "drawable",
					getActivity().getPackageName());
			if (drawableResourceId == 0) {
				drawableResourceId = getActivity().getResources()
						.getIdentifier("defaultflag", "drawable",
								getActivity().getPackageName());
			}
			// The cast requires the resource to be a BitmapDrawable.
			Bitmap bitmap = Bitmap.createBitmap(((BitmapDrawable) getActivity()
					.getResources().getDrawable(drawableResourceId))
					.getBitmap());
			Bitmap bit = null;

			if (getActivity().getResources().getInteger(R.integer.is_siii) == 1) {
				bit = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 1,
						bitmap.getHeight() * 1, true);
			} else if (getActivity().getResources().getInteger(
					R.integer.is_siii) == 2) {
				bit = Bitmap.createScaledBitmap(bitmap,
						(int) (((double) bitmap.getWidth()) * 0.8),
						(int) (((double) bitmap.getHeight()) * 0.8), true);
			} else if (getActivity().getResources().getInteger(
					R.integer.is_siii) == 4) {
				bit = Bitmap.createScaledBitmap(bitmap,
						(int) (((double) bitmap.getWidth()) * 1.3),
						(int) (((double) bitmap.getHeight()) * 1.3), true);
			} else {
				bit = Bitmap.createScaledBitmap(bitmap,
						(int) (((double) bitmap.getWidth()) * 0.7),
						(int) (((double) bitmap.getHeight()) * 0.7), true);
			}
			drap.setImageBitmap(bit);

			TextView name = (TextView) view.findViewById(R.id.nom);
			name.setText(p.getPays());

			return view;
		}
	}

	/**
	 * Adapter for wheel view
	 * */
	private class WheelAdapter extends AbstractWheelTextAdapter {
		/**
		 * current is the index drawn in the valid color. visible makes the ind text read "Ko".
		 */
		ArrayList<String> data;
		int current;
		boolean visible;

		protected WheelAdapter(Context context, ArrayList<String> data,
				int current, boolean visible) {
			super(context, R.layout.simul, NO_RESOURCE);
			this.data = data;
			this.current = current;
			this.visible = visible;
			setItemTextResource(R.id.ind);
		}

		/**
		 * Reuses cachedView when given. Both text views are rewritten on every call, so a reused
		 * view never keeps an old color or unit.
		 */
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			String n = data.get(index);
			View view = cachedView;
			if (view == null) {
				view = super.getItem(index, cachedView, parent);
			}
			TextView tv = (TextView) view.findViewById(R.id.val);

			if (current == index)
				tv.setTextColor(getResources().getColor(R.color.valid));
			else
				tv.setTextColor(getResources().getColor(R.color.nonvalid));
			tv.setText(n);

			TextView ind = (TextView) view.findViewById(R.id.ind);
			if (visible)
				ind.setText("Ko");
			else
				ind.setText("");
			System.out.println("getItem");
			return view;
		}

		@Override
		public int getItemsCount() {
			return data.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}

	}

	//
	///////////////////////////////// simulateur//////////////////////////
	//

	double somme1 = 0, somme2 = 0, somme3 = 0, somme4 = 0, somme5 = 0;
	String devise = "DH";

	/**
	 * POSTs without a body to Utils.SIMUL and joins the reply lines, each followed by "\n". On
	 * success the body is saved to the "SIMUL" cache and returned. Any exception returns "error"
	 * and saves nothing. The connection manager is shut down in every case.
	 */
	public String getSimul() {
		String result = "error";
		String URL = Utils.SIMUL;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(URL);
			httpPost.setHeader("charset", "utf-8");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
			Utils.saveTextFile("SIMUL", result, getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the connection also when reading the body failed.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Builds the wheel labels with a parallel value list of the same length, adapters and scroll
	 * listeners, then the contract spinner. It ends with updateData(0), so calculs exists before
	 * any listener reads it.
	 */
	private void later() {
		System.out.println("later");
		listEmis = new ArrayList<String>();
		listEmisVal = new ArrayList<Integer>();

		// Minutes 0 to 59, then 10-minute steps up to 1H50, then whole hours up to 5H: 70 entries,
		// each label at the same index as its minute value.
		for (int i = 0; i <= 59; i++) {
			listEmis.add(i + "");
			listEmisVal.add(i);
		}
		listEmis.add("1H");
		listEmisVal.add(60);

		listEmis.add("1H10");
		listEmisVal.add(70);
		listEmis.add("1H20");
		listEmisVal.add(80);
		listEmis.add("1H30");
		listEmisVal.add(90);
		listEmis.add("1H40");
		listEmisVal.add(100);
		listEmis.add("1H50");
		listEmisVal.add(110);

		listEmis.add("2H");
		listEmisVal.add(120);
		listEmis.add("3H");
		listEmisVal.add(180);
		listEmis.add("4H");
		listEmisVal.add(240);
		listEmis.add("5H");
		listEmisVal.add(300);

		emis = (WheelView) view.findViewById(R.id.emis);
		emis.setViewAdapter(new WheelAdapter(getActivity(), listEmis, current1,
				false));
		emis.setCyclic(true);
		emis.setVisibleItems(3);
		OnWheelScrollListener emisListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			// Stores the new index and swaps in a new adapter so the highlight moves. It then
			// reprices this row and rebuilds the total from the stored sums of the other rows.
			@Override
			public void onScrollingFinished(WheelView wheel) {
				System.out.println("finished");
				System.out.println(emis.getCurrentItem());
				current1 = emis.getCurrentItem();
				emis.setViewAdapter(new WheelAdapter(getActivity(), listEmis,
						current1, false));

				String val1 = emis.getCurrentItem() != 0 ? df.format(listEmisVal
						.get(emis.getCurrentItem()).intValue()
						* calculs.get(0).getVal()
						+ calculs.get(0).getAjout()) : "0";
				somme1 = Double.parseDouble(val1.replace(",", "."));

				double t = somme1 + somme2 + somme3 + somme4;
				if (devise.toLowerCase().equals("dh")) {
					t += somme5;
					plus.setText("");
					total.setText(df.format(t));
				} else {
					plus.setText(somme5 != 0 ? "* Plus " + somme5
							+ "dh hors forfait" : "");
					int i = (int) t;
					total.setText(getTime(i));
				}
				tEmis.setText(val1);
				tv1.setText(calculs.get(0).getDevise());
				tdevise.setText(devise);
			}
		};
		emis.addScrollingListener(emisListener);

		listRecus = new ArrayList<String>();
		listRecusVal = new ArrayList<Integer>();
		// Received calls use the same minute scale as calls made.
		listRecus = (ArrayList<String>) listEmis.clone();
		listRecusVal = (ArrayList<Integer>) listEmisVal.clone();

		recus = (WheelView) view.findViewById(R.id.recus);
		recus.setViewAdapter(new WheelAdapter(getActivity(), listRecus,
				current2, false));
		recus.setCyclic(true);
		recus.setVisibleItems(3);
		OnWheelScrollListener recusListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				System.out.println("finished");
				System.out.println(recus.getCurrentItem());
				current2 = recus.getCurrentItem();
				recus.setViewAdapter(new WheelAdapter(getActivity(), listRecus,
						current2, false));

				String val2 = recus.getCurrentItem() != 0 ? ""
						+ df.format(listRecusVal.get(recus.getCurrentItem())
								.intValue() * calculs.get(1).getVal()
								+ calculs.get(1).getAjout()) : "0";
				somme2 = Double.parseDouble(val2.replace(",", "."));

				double t = somme1 + somme2 + somme3 + somme4;
				if (devise.toLowerCase().equals("dh")) {
					t += somme5;
					plus.setText("");
					total.setText(df.format(t));
				} else {
					plus.setText(somme5 != 0 ? "* Plus " + somme5
							+ "dh hors forfait" : "");
					int i = (int) t;
					total.setText(getTime(i));
				}
				tRecus.setText(val2);
				tv2.setText(calculs.get(1).getDevise());
				tdevise.setText(devise);
			}
		};
		recus.addScrollingListener(recusListener);

		listSMS = new ArrayList<String>();
		// Counts 0 to 50, which is 51 entries. The MMS wheel uses the same range.
		for (int i = 0; i <= 50; i++) {
			listSMS.add(i + "");
		}
		sms = (WheelView) view.findViewById(R.id.sms);
		sms.setViewAdapter(new WheelAdapter(getActivity(), listSMS, current3,
				false));
		sms.setCyclic(true);
		sms.setVisibleItems(3);
		OnWheelScrollListener smsListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				System.out.println("finished");
				System.out.println(sms.getCurrentItem());
				current3 = sms.getCurrentItem();
				sms.setViewAdapter(new WheelAdapter(getActivity(), listSMS,
						current3, false));

				String val3 = sms.getCurrentItem() != 0 ? ""
						+ df.format(Integer.parseInt(listSMS.get(sms
								.getCurrentItem()))
								* calculs.get(2).getVal()
								+ calculs.get(2).getAjout()) : "0";
				somme3 = Double.parseDouble(val3.replace(",", "."));

				double t = somme1 + somme2 + somme3 + somme4;
				if (devise.toLowerCase().equals("dh")) {
					t += somme5;
					plus.setText("");
					total.setText(df.format(t));
				} else {
					plus.setText(somme5 != 0 ? "* Plus " + somme5
							+ "dh hors forfait" : "");
					int i = (int) t;
					total.setText(getTime(i));
				}
				tSms.setText(val3);
				tv3.setText(calculs.get(2).getDevise());
				tdevise.setText(devise);
			}
		};
		sms.addScrollingListener(smsListener);

		listMMS = new ArrayList<String>();
		for (int i = 0; i <= 50; i++) {
			listMMS.add(i + "");
		}
		mms = (WheelView) view.findViewById(R.id.mms);
		mms.setViewAdapter(new WheelAdapter(getActivity(), listMMS, current4,
				false));
		mms.setCyclic(true);
		mms.setVisibleItems(3);
		OnWheelScrollListener mmsListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				System.out.println("finished");
				System.out.println(mms.getCurrentItem());
				current4 = mms.getCurrentItem();
				mms.setViewAdapter(new WheelAdapter(getActivity(), listMMS,
						current4, false));
				String val4 = mms.getCurrentItem() != 0 ? ""
						+ df.format(Integer.parseInt(listMMS.get(mms
								.getCurrentItem()))
								* calculs.get(3).getVal()
								+ calculs.get(3).getAjout()) : "0";
				somme4 = Double.parseDouble(val4.replace(",", "."));

				double t = somme1 + somme2 + somme3 + somme4;
				if (devise.toLowerCase().equals("dh")) {
					t += somme5;
					plus.setText("");
					total.setText(df.format(t));
				} else {
					plus.setText(somme5 != 0 ? "* Plus " + somme5
							+ "dh hors forfait" : "");
					int i = (int) t;
					total.setText(getTime(i));
				}
				tMms.setText(val4);
				tv4.setText(calculs.get(3).getDevise());
				tdevise.setText(devise);
			}
		};
		mms.addScrollingListener(mmsListener);

		listData = new ArrayList<String>();
		listDataVal = new ArrayList<Integer>();
		// Steps: 0 to 100 Ko by 20, 200 to 900 Ko, 1 to 10 Mo, 20 to 100 Mo by 10, 200 to 900 Mo,
		// then 1Go. Each value is kilobytes divided by 20, taking 1 Mo as 1000 Ko; for example
		// "300Mo" gives 300000/20 = 15000.
		for (int i = 0; i <= 100; i = i + 20) {
			listData.add(i + "Ko");
			listDataVal.add(i / 20);
		}
		for (int i = 200; i <= 900; i = i + 100) {
			listData.add(i + "Ko");
			listDataVal.add(i / 20);
		}
		for (int i = 1; i <= 10; i++) {
			listData.add(i + "Mo");
			listDataVal.add((i * 1000) / 20);
		}
		for (int i = 20; i <= 100; i = i + 10) {
			listData.add(i + "Mo");
			listDataVal.add((i * 1000) / 20);
		}
		for (int i = 200; i <= 900; i = i + 100) {
			listData.add(i + "Mo");
			listDataVal.add((i * 1000) / 20);
		}

		listData.add("1Go");
		listDataVal.add(50000);

		dataW = (WheelView) view.findViewById(R.id.data);
		dataW.setViewAdapter(new WheelAdapter(getActivity(), listData,
				current5, true));
		dataW.setCyclic(true);
		dataW.setVisibleItems(3);
		OnWheelScrollListener dataListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				System.out.println("finished");
				System.out.println(dataW.getCurrentItem());
				current5 = dataW.getCurrentItem();
				dataW.setViewAdapter(new WheelAdapter(getActivity(), listData,
						current5, true));
				String val5 = dataW.getCurrentItem() != 0 ? ""
						+ df.format(listDataVal.get(dataW.getCurrentItem())
								.intValue() * calculs.get(4).getVal()
								+ calculs.get(4).getAjout()) : "0";
				somme5 = Double.parseDouble(val5.replace(",", "."));
				tData.setText(val5);
				tv5.setText(calculs.get(4).getDevise());

				// In DH mode the data cost joins the total. Otherwise it is shown only on the plus
				// line, and the total stays the duration of the other four rows.
				if (devise.toLowerCase().equals("dh")) {
					double t = somme1 + somme2 + somme3 + somme4 + somme5;
					plus.setText("");
					total.setText(df.format(t));
				} else {
					plus.setText(somme5 != 0 ? "* Plus " + somme5
							+ "dh hors forfait" : "");
					double t = somme1 + somme2 + somme3 + somme4;
					int i = (int) t;
					total.setText(getTime(i));
				}
			}
		};
		dataW.addScrollingListener(dataListener);

		// The spinner lists RoamingTarifs.titleContrats, and choosing an entry reprices every row
		// for that position. Any exception from recoloring the first child is ignored.
		contrat = (Spinner) view.findViewById(R.id.contrat);
		ContratAdapter adapter = new ContratAdapter(
				RoamingTarifs.titleContrats);
		contrat.setAdapter(adapter);
		contrat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				contratId = position;
				updateData(contratId);
				try {
					((TextView) parentView.getChildAt(0)).setTextColor(
							getResources().getColor(R.color.spinnersel));
				} catch (Exception e) {

				}

			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});

		updateData(0);
	}

	/**
	 * Spinner adapter that reuses convertView and styles each label with the spinner color and
	 * typecontrat size. BaseAdapter's drop-down view defaults to getView, so the open list uses
	 * the same styling.
	 */
	private class ContratAdapter extends BaseAdapter implements SpinnerAdapter {

		private final List<String> data;

		public ContratAdapter(List<String> d) {
			data = d;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label;

			if (convertView != null) {
				label = (TextView) convertView;
			} else {
				label = (TextView) getActivity().getLayoutInflater().inflate(
						android.R.layout.simple_dropdown_item_1line, parent,
						false);
			}
			label.setTextColor(getResources().getColor(R.color.spinner));
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.typecontrat));
			label.setText(data.get(position));
			return label;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

}
