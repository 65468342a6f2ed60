/*
 * Roaming cost simulator screen: the user picks a departure country, a destination country and a
 * contract, then sets five wheels (calls made, calls received, SMS, MMS, data) and reads a price
 * per item and a total. Country data is read from RoamingTarifs when the fragment is created,
 * while per-contract tariffs come from a JSON document that loadRunnable reads from the cached
 * SIMUL file or fetches through getSimul, parsing it into the static contrats list. Once parsing
 * ends, later binds the spinner and wheels and calls updateData, which finds the tarif for the
 * source and destination zone ids and fills calculs and the somme fields. After that, the end of
 * each wheel scroll recomputes only its own item through one of the Update tasks, which reuse
 * calculs and the other somme values left by the last calculation. The country search panel
 * (recherche) is opened and closed through show and hide, with its open state kept both in its tag
 * and in Utils.tag.
 */
package com.obbera.roaming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

import com.flurry.android.FlurryAgent;
import com.obbera.beans.CalculSimulateur;
import com.obbera.beans.Contrat2;
import com.obbera.beans.Pays;
import com.obbera.beans.Simulateur;
import com.obbera.beans.Tarif2;
import com.obbera.common.BaseFragment;
import com.obbera.common.Utils;
import com.obbera.fidelio.R;
import com.obbera.fidelio.RoamingFragment;
import com.zenlenor.pushlibrary.utils.MobiHTTPSClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on r1 and r2, the two buttons that toggle the country search panel.
 */
public class RoamingSimulateur2 extends BaseFragment implements View.OnClickListener {

	/**
	 * Root inflated in onCreateView; every findViewById in this class goes through it, so it must
	 * be set before initViews and later run.
	 */
	private View view;
	/**
	 * Adapters behind lDepuis and lVers; each filter pass replaces them rather than updating them.
	 */
	RechercheAdapter adapter1, adapter2;
	public static String TAG = "simulateur";

	/**
	 * Contract spinner, bound in later; its selected position chooses both the flag set read from
	 * pdepuis and the contract name used by updateData.
	 */
	Spinner contrat;
	private WheelView emis, recus, sms, mms, dataW;
	/**
	 * Static, so these outlive the fragment instance: loadRunnable rebuilds them and later
	 * instances reuse them. type fixes the order of the five tariff keys, which is also the index
	 * order of calculs.
	 */
	public static ArrayList<String> type, titleContrats;
	/**
	 * Parsed contracts with their tariffs per zone pair; empty after a failed or refused load,
	 * which makes the next onCreateView load again.
	 */
	public static ArrayList<Contrat2> contrats;
	/**
	 * Rebuilt by each updateData with five entries in type order; the Update tasks read it by
	 * index without rebuilding it.
	 */
	public static ArrayList<CalculSimulateur> calculs;
	/**
	 * Last computed amount per item: somme1 calls made, somme2 calls received, somme3 SMS, somme4
	 * MMS, somme5 data. updateData sets all five, and each Update task replaces one and rebuilds
	 * the total from the other four.
	 */
	double somme1 = 0, somme2 = 0, somme3 = 0, somme4 = 0, somme5 = 0;

	/**
	 * Minute values aligned by index with the listEmis labels; for example index 61 is labelled
	 * 1H10 and holds 70.
	 */
	private ArrayList<Integer> listEmisVal;
	ArrayList<Integer> listRecusVal, listDataVal;
	private ArrayList<String> listEmis;
	/**
	 * Wheel labels; listRecus mirrors listEmis, and listData pairs with listDataVal by index.
	 */
	ArrayList<String> listRecus, listSMS, listMMS, listData;

	LinearLayout recherche;
	/**
	 * Destination and departure country fields; what is typed filters the matching list by name
	 * prefix.
	 */
	EditText vers, depuis;
	TextView tEmis, tRecus, tSms, tMms, tData, total, tv1, tv2, tv3, tv4, tv5, plus;
	TextView tdevise;
	/**
	 * One overlay per item, numbered like somme; made VISIBLE when the item is not offered for the
	 * chosen country and contract, and each consumes every touch it receives (see initViews).
	 */
	LinearLayout v1Valid, v2Valid, v3Valid, v4Valid, v5Valid;
	/**
	 * No grouping and at most one decimal, rounded. Its decimal separator follows the default
	 * locale, which is why every formatted result is passed through replace(",", ".") before
	 * Double.parseDouble.
	 */
	DecimalFormat df = new DecimalFormat("###.#");
	String v1, v2;
	/**
	 * current1 to current5 hold each wheel's selected index, used to highlight it; contratId
	 * records the spinner position.
	 */
	int contratId = 0, current1 = 0, current2 = 0, current3 = 0, current4 = 0, current5 = 0;

	/**
	 * Whether each item is priced; false forces that item's amount to 0 in updateData.
	 */
	boolean emisActive, recusActive, smsActive, mmsActive, dataActive;

	LinearLayout r1, r2;
	ListView lVers, lDepuis;
	/**
	 * data is the sorted country list without Maroc, built once in onCreate; listPaysDepuis and
	 * listPaysVers are the filtered lists whose positions the item clicks read.
	 */
	ArrayList<Pays> listPaysVers, listPaysDepuis, data;
	/**
	 * Either DH or empty, set by updateData from the calls-made tariff; it decides whether the
	 * total is shown as money or as a duration.
	 */
	String devise = "DH";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The wheel contents are built here, before any view exists, so they survive view
		// recreation for as long as this fragment instance lives.
		listEmis = new ArrayList<String>();
		listEmisVal = new ArrayList<Integer>();
		// Indexes 0 to 59 hold 0 to 59 minutes; the entries after them step by 10 minutes up to 2
		// hours, then by an hour up to 10 hours, 75 entries in all.
		for (int a = 0; a <= 59; a++) {
			listEmis.add(a + "Min");
			listEmisVal.add(a);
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
		listEmis.add("6H");
		listEmisVal.add(360);
		listEmis.add("7H");
		listEmisVal.add(420);
		listEmis.add("8H");
		listEmisVal.add(480);
		listEmis.add("9H");
		listEmisVal.add(540);
		listEmis.add("10H");
		listEmisVal.add(600);

		listRecus = new ArrayList<String>();
		listRecusVal = new ArrayList<Integer>();

		// Calls received reuse the labels and minute values of calls made.
		listRecus = (ArrayList<String>) listEmis.clone();
		listRecusVal = (ArrayList<Integer>) listEmisVal.clone();

		listSMS = new ArrayList<String>();
		// SMS and MMS labels are plain counts 0 to 100, so index equals count and updateData
		// parses the label back to a number.
		for (int a = 0; a <= 100; a++)
			listSMS.add(a + "");

		listMMS = new ArrayList<String>();
		for (int a = 0; a <= 100; a++)
			listMMS.add(a + "");

		listData = new ArrayList<String>();
		listDataVal = new ArrayList<Integer>();
		// listDataVal counts 20 Ko blocks, with 1 Mo taken as 1000 Ko: 100Ko gives 5, 1Mo gives
		// 1000/20 = 50 and 1Go gives 50000. The data price is this count times the data tarif.
		for (int a = 0; a <= 100; a += 20) {
			listData.add(a + "Ko");
			listDataVal.add(a / 20);
		}
		for (int a = 200; a <= 900; a += 100) {
			listData.add(a + "Ko");
			listDataVal.add(a / 20);
		}
		for (int a = 1; a <= 10; a++) {
			listData.add(a + "Mo");
			listDataVal.add(a * 1000 / 20);
		}
		for (int a = 20; a <= 100; a += 10) {
			listData.add(a + "Mo");
			listDataVal.add(a * 1000 / 20);
		}
		for (int a = 200; a <= 900; a += 100) {
			listData.add(a + "Mo");
			listDataVal.add(a * 1000 / 20);
		}
		listData.add("1Go");
		listDataVal.add(1000 * 1000 / 20);
		
		// RoamingTarifs.payss is read here, at creation, so it must already be filled. Maroc is
		// left out of the departure list; updateAdapter2 adds an entry for it to the destinations
		// only.
		data = new ArrayList<Pays>();
		for (Pays p : RoamingTarifs.payss) {
			if (!p.getPays().toLowerCase().equals("maroc")) {
				data.add(p);
			}
			// The France entry becomes the default departure country; later reads its flags as
			// soon as the tariffs are shown, so that path needs this entry to exist.
			if (p.getPays().toLowerCase().equals("france"))
				pdepuis = p;
		}
		// Sorted in CustomComparator's case-sensitive name order.
		Collections.sort(data, new CustomComparator());

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.layout_simulateur, container, false);

		RoamingFragment.current = "simulation";
		FlurryAgent.onEvent("Roaming - Simulateur");
		// show stays false until the user touches one of the search fields, so text set by code
		// before then does not open the panel.
		show = false;

		// With RoamingTarifs.ALLOK false, no view is looked up and the bare layout is returned.
		if (RoamingTarifs.ALLOK) {
			// Every wheel starts at index 0 on a new view, which prices each item at 0.
			current1 = current2 = current3 = current4 = current5 = 0;
			initViews();
			// contrats is static, so a fragment recreated in the same process skips the load and
			// goes straight to later.
			if (contrats == null || contrats.isEmpty()) {
				// loadRunnable ends by posting later to the UI thread.
				new Thread(loadRunnable).start();
			} else {
				later();
			}
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		System.out.println("dhzoiufhzeohfe    CREATED");
		// The views exist only when onCreateView found the data loaded.
		if (recherche != null)
			hide();
		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews() {

		// The panel starts hidden with tag false; recherche() reads the tag as the open state, so
		// tag and visibility change together everywhere.
		recherche = (LinearLayout) view.findViewById(R.id.recherche);
		recherche.setVisibility(View.GONE);
		recherche.setTag(false);
		// Shared through Utils so code outside this class can reach the panel.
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

		// Both lists start as the same data list; the update methods later give each its own
		// filtered list.
		listPaysDepuis = listPaysVers = data;

		adapter1 = new RechercheAdapter(getActivity(), R.layout.elem_recherche, listPaysDepuis);
		adapter2 = new RechercheAdapter(getActivity(), R.layout.elem_recherche, listPaysVers);

		lDepuis.setAdapter(adapter1);
		lVers.setAdapter(adapter2);

		depuis.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing in a field the user has touched opens the closed panel, with both lists
				// filtered by their current text. Utils.tag is true while the panel is open, so
				// this runs once per opening.
				if (show) {
					if (!Utils.tag) {
						updateAdapter1("", false);
						updateAdapter2("", false);

						recherche.setTag(true);
						Utils.tag = true;
						recherche.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit refilters the departure list by the field's prefix, whether or not the
				// panel is open.
				updateAdapter1("", false);
			}
		});

		vers.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (show) {
					if (!Utils.tag) {
						Utils.tag = true;
						updateAdapter1("", false);
						updateAdapter2("", false);

						recherche.setTag(true);
						recherche.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateAdapter2("", false);
			}
		});

		// Returns false so the touch still reaches the EditText; it only records that the fields
		// were used.
		vers.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				show = true;
				return false;
			}
		});
		
		depuis.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				show = true;
				return false;
			}
		});
		
		lDepuis.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes listPaysDepuis, the rows of the current filter.
				pdepuis = listPaysDepuis.get(position);
				depuis.setText(pdepuis.getPays());
				// The zone id becomes source, which updateData matches against each tarif's
				// zone_emission.
				source = pdepuis.getZone_id();
				
				// Clearing all flags first means a spinner position outside 0 to 2 leaves every
				// item unpriced while the overlays keep their previous state.
				dataActive = false;
				mmsActive = false;
				smsActive = false;
				recusActive = false;
				emisActive = false;

				// Positions 0, 1 and 2 read the classique, jawal and plafonne flags of the
				// departure country. A main flag of "false" blocks all five items; otherwise calls
				// and SMS are priced and MMS and data follow their own flags. For example,
				// jawal_active "true" with jawal_data_active "false" under position 1 prices every
				// item but data.
				switch (contrat.getSelectedItemPosition()) {
				case 0:
					String classique_active = pdepuis.getClassique_active();
					String classique_data_active = pdepuis.getClassique_data_active();
					String classique_mms_active = pdepuis.getClassique_mms_active();

					// Only the exact string "false" disables; any other value, such as "true" or
					// "0", counts as active.
					if (classique_active.equals("false")) {
						v1Valid.setVisibility(View.VISIBLE);
						v2Valid.setVisibility(View.VISIBLE);
						v3Valid.setVisibility(View.VISIBLE);
						v4Valid.setVisibility(View.VISIBLE);
						v5Valid.setVisibility(View.VISIBLE);
						
						dataActive = false;
						mmsActive = false;
						smsActive = false;
						recusActive = false;
						emisActive = false;

					} else {
						v1Valid.setVisibility(View.GONE);
						emisActive = true;
						v2Valid.setVisibility(View.GONE);
						recusActive = true;
						v3Valid.setVisibility(View.GONE);
						smsActive = true;
						if (classique_mms_active.equals("false")) {
							v4Valid.setVisibility(View.VISIBLE);
							mmsActive = false;
						} else {
							v4Valid.setVisibility(View.GONE);
							mmsActive = true;
						}
						if (classique_data_active.equals("false")) {
							v5Valid.setVisibility(View.VISIBLE);
							dataActive = false;
						} else {
							v5Valid.setVisibility(View.GONE);
							dataActive = true;
						}
					}
					break;
				case 1:
					String jawal_active = pdepuis.getJawal_active();
					String jawal_data_active = pdepuis.getJawal_data_active();
					String jawal_mms_active = pdepuis.getJawal_mms_active();

					if (jawal_active.equals("false")) {
						v1Valid.setVisibility(View.VISIBLE);
						v2Valid.setVisibility(View.VISIBLE);
						v3Valid.setVisibility(View.VISIBLE);
						v4Valid.setVisibility(View.VISIBLE);
						v5Valid.setVisibility(View.VISIBLE);
						
						dataActive = false;
						mmsActive = false;
						smsActive = false;
						recusActive = false;
						emisActive = false;

					} else {
						v1Valid.setVisibility(View.GONE);
						emisActive = true;
						v2Valid.setVisibility(View.GONE);
						recusActive = true;
						v3Valid.setVisibility(View.GONE);
						smsActive = true;
						if (jawal_mms_active.equals("false")) {
							v4Valid.setVisibility(View.VISIBLE);
							mmsActive = false;
						} else {
							v4Valid.setVisibility(View.GONE);
							mmsActive = true;

						}
						if (jawal_data_active.equals("false")) {
							v5Valid.setVisibility(View.VISIBLE);
							dataActive = false;
						} else {
							v5Valid.setVisibility(View.GONE);
							dataActive = true;
						}
					}
					break;
				case 2:
					String plafonne_active = pdepuis.getPlafonne_active();
					String plafonne_data_active = pdepuis.getPlafonne_data_active();
					String plafonne_mms_active = pdepuis.getPlafonne_mms_active();

					if (plafonne_active.equals("false")) {
						v1Valid.setVisibility(View.VISIBLE);
						v2Valid.setVisibility(View.VISIBLE);
						v3Valid.setVisibility(View.VISIBLE);
						v4Valid.setVisibility(View.VISIBLE);
						v5Valid.setVisibility(View.VISIBLE);
						
						dataActive = false;
						mmsActive = false;
						smsActive = false;
						recusActive = false;
						emisActive = false;

					} else {
						v1Valid.setVisibility(View.GONE);
						emisActive = true;
						v2Valid.setVisibility(View.GONE);
						recusActive = true;
						v3Valid.setVisibility(View.GONE);
						smsActive = true;
						if (plafonne_mms_active.equals("false")) {
							v4Valid.setVisibility(View.VISIBLE);
							mmsActive = false;
						} else {
							v4Valid.setVisibility(View.GONE);
							mmsActive = true;
						}
						if (plafonne_data_active.equals("false")) {
							v5Valid.setVisibility(View.VISIBLE);
							dataActive = false;
						} else {
							v5Valid.setVisibility(View.GONE);
							dataActive = true;
						}
					}
					break;

				default:
					break;
				}

				// Recomputes every item and the total for the new source zone with the flags just
				// set.
				updateData(contrat.getSelectedItemPosition(), emisActive, recusActive, smsActive, mmsActive, dataActive);
				
				System.out.println("----" + vers.getText() + "----");

				// hide() comes after setText, whose text watchers still see Utils.tag true and so
				// only refilter the list without reopening the panel.
				hide();
			}
		});

		lVers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a destination changes only destination; the item flags stay those of the
				// departure country and contract.
				Pays p = listPaysVers.get(position);
				vers.setText(p.getPays());
				destination = p.getZone_id();
				updateData(contrat.getSelectedItemPosition(), emisActive, recusActive, smsActive, mmsActive, dataActive);
				
				System.out.println("----" + depuis.getText() + "----");

				hide();
			}
		});

		tEmis = (TextView) view.findViewById(R.id.tEmis);
		tv1 = (TextView) view.findViewById(R.id.v1);
		v1Valid = (LinearLayout) view.findViewById(R.id.v1Valid);
		// Returning true consumes every touch the overlay receives, so while VISIBLE it takes the
		// touches within its bounds; the four overlays below do the same.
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
		// Hidden from the start, although updateData and most Update tasks still set its text.
		tdevise.setVisibility(View.GONE);

		plus = (TextView) view.findViewById(R.id.plus);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// r1 toggles the panel for the departure field, r2 for the destination field.
		case R.id.r1:
			recherche("1");
			break;
		case R.id.r2:
			recherche("2");
			break;

		default:
			break;
		}
	}

	private void recherche(String champ) {
		// The tag, not the visibility, tells whether the panel is open; it always holds a Boolean,
		// set in initViews, show, hide and the text watchers.
		if ((Boolean) recherche.getTag()) {
			hide();
		} else {
			show(champ);
		}
	}

	private void show(String champ) {
		// Utils.tag is set before the field is cleared, so onTextChanged in the text watchers does
		// not treat the cleared text as typing.
		Utils.tag = true;
		// The chosen field is emptied and its list shows every country; the other list is filtered
		// by its field's current text.
		if (champ.equals("1")) {
			updateAdapter1(null, true);
			updateAdapter2(null, false);
		} else {
			updateAdapter1(null, false);
			updateAdapter2(null, true);
		}

		recherche.setTag(true);
		recherche.setVisibility(View.VISIBLE);
	}

	private void hide() {
		// Clearing the shared flag lets the next typing in a touched field reopen the panel.
		Utils.tag = false;
		recherche.setTag(false);
		recherche.setVisibility(View.GONE);

	}

	private void updateAdapter1(String saisie, boolean vider) {
		
		System.out.println("adap1");
		// The clone leaves data itself unchanged while a list is built from it.
		ArrayList<Pays> payss = (ArrayList<Pays>) data.clone();
		// Only a null saisie with vider true clears the field; every other call, including those
		// passing an empty string, filters by the field's current text rather than by saisie.
		if (saisie == null && vider) {
			adapter1 = new RechercheAdapter(getActivity(), R.layout.elem_recherche, payss);
			// Clearing the text fires afterTextChanged, which calls this method again in filtering
			// mode and so also resets listPaysDepuis to every country.
			if (vider)
				depuis.setText("");
		} else {
			listPaysDepuis = new ArrayList<Pays>();
			System.out.println(depuis.getText().toString().toLowerCase());
			for (Pays p : payss) {
				// Case-insensitive prefix match on the name: with "fr" typed, France is kept and a
				// name such as "Afrique" is not.
				if (p.getPays().toLowerCase().startsWith(depuis.getText().toString().toLowerCase()))
					listPaysDepuis.add(p);
			}
			adapter1 = new RechercheAdapter(getActivity(), R.layout.elem_recherche, listPaysDepuis);
		}
		lDepuis.setAdapter(adapter1);

	}

	private void updateAdapter2(String saisie, boolean vider) {
		System.out.println("adap2");
		ArrayList<Pays> payss = (ArrayList<Pays>) data.clone();
		// Destination-only entry for Maroc with zone id "1", the same id source and destination
		// start from. It is appended after the sorted countries, so it is listed last.
		Pays pp = new Pays();
		pp.setZone_id("1");
		pp.setPays("MAROC");
		pp.setDrapeau("i1a50ec7dd968f00075b53c1811f13288");
		payss.add(pp);
		if (saisie == null && vider) {
			adapter2 = new RechercheAdapter(getActivity(), R.layout.elem_recherche, payss);
			if (vider)
				vers.setText("");
		} else {
			listPaysVers = new ArrayList<Pays>();
			for (Pays p : payss) {
				if (p.getPays().toLowerCase().startsWith(vers.getText().toString().toLowerCase()))
					listPaysVers.add(p);
			}
			adapter2 = new RechercheAdapter(getActivity(), R.layout.elem_recherche, listPaysVers);
		}
		lVers.setAdapter(adapter2);

	}

	public class CustomComparator implements Comparator<Pays> {
		@Override
		public int compare(Pays o1, Pays o2) {
			// Case-sensitive String order: names starting with a lower-case or accented letter
			// sort after plain capitals.
			return o1.getPays().compareTo(o2.getPays());
		}
	}

	/**
	 * Row adapter for both country lists; it keeps its own reference to the list so getCount and
	 * getItem read the same rows the click handlers index.
	 */
	public class RechercheAdapter extends ArrayAdapter<Pays> {

		Context context;
		/**
		 * Evaluated when the adapter is built, so the fragment must be attached to an activity at
		 * that moment.
		 */
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<Pays> data;

		public RechercheAdapter(Context context, int layoutId, ArrayList<Pays> data) {
			super(context, layoutId, data);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Pays getItem(int position) {
			return data.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Pays p = data.get(position);

			// A new row is inflated on every call; convertView is not reused.
			View v = inflater.inflate(R.layout.elem_recherche, null);

			ImageView im = (ImageView) v.findViewById(R.id.drap);
			System.out.println(p.getDrapeau());
			Drawable d;
			// A base64 flag, when present, wins over the drawable named by getDrapeau; an unknown
			// name, for which getIdentifier returns 0, falls back to defaultflag.
			if (p.getDrapeau64() != null) {
				d = Utils.getBitmapFromBase64FullSize(p.getDrapeau64(), getContext());
			} else {
				int id = getResources().getIdentifier(p.getDrapeau(), "drawable", getActivity().getPackageName());
				if (id == 0)
					id = getResources().getIdentifier("defaultflag", "drawable", getActivity().getPackageName());
				d = getResources().getDrawable(id);
			}

			// The cast expects a BitmapDrawable from both sources. The copy is then scaled by the
			// R.integer.is_siii value: 1 keeps the size, 2 scales by 0.8, 4 by 1.3 and any other
			// value by 0.7, truncating to int. A 40x30 flag with value 2 becomes 32x24.
			Bitmap b = Bitmap.createBitmap(((BitmapDrawable) d).getBitmap());
			if (getActivity().getResources().getInteger(R.integer.is_siii) == 1) {

				b = Bitmap.createScaledBitmap(b, b.getWidth() * 1, b.getHeight() * 1, true);

			} else if (getActivity().getResources().getInteger(R.integer.is_siii) == 2) {

				b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * 0.8), (int) (b.getHeight() * 0.8), true);

			} else if (getActivity().getResources().getInteger(R.integer.is_siii) == 4) {

				b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * 1.3), (int) (b.getHeight() * 1.3), true);

			} else {

				b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * 0.7), (int) (b.getHeight() * 0.7), true);

			}
			im.setImageBitmap(b);

			TextView tv = (TextView) v.findViewById(R.id.nom);
			tv.setText(p.getPays());

			return v;

		}

	}

	/**
	 * show is cleared in onCreateView and set by touches on the search fields; it gates the text
	 * watchers.
	 */
	boolean showing = false, show = false;

	/**
	 * Runs on the thread started in onCreateView and does the blocking file and network work
	 * there; every view update is posted to the UI thread.
	 */
	Runnable loadRunnable = new Runnable() {

		// Written by the first runnable posted to the UI thread and read by the last; both are
		// posted in order from this thread, so progress is set by the time it is dismissed.
		ProgressDialog progress;
		boolean pays, refresh;
		String json;

		@Override
		public void run() {
			// The activity is kept, as getActivity() is null once the fragment is detached (by a
			// rotation, for example) while this thread runs.
			final Activity activity = getActivity();
			activity.runOnUiThread(new Runnable() { // UI

						@Override
						public void run() {
							progress = ProgressDialog.show(activity, "", "Veuillez patienter...", true);

						}
					});

			// With no cached "SIMUL" file, the tariffs are fetched now on this worker thread. With
			// a cached copy, that copy is parsed, and refresh starts a background download after
			// display. That refresh only rewrites the file, so its content is used on a later
			// load.
			if (Utils.getTextFile("SIMUL", activity) == null) {
				System.out.println("SIMUL");
				// getSimul blocks here on the network and also stores its result as the SIMUL
				// file.
				json = getSimul();
				refresh = false;
			} else {
				System.out.println("simul found");
				json = Utils.getTextFile("SIMUL", activity);
				refresh = true;
			}

			// These lists are static and are rebuilt on each load. onCreateView skips the load
			// while contrats holds contracts, so parsing happens once per process unless it fails.
			titleContrats = new ArrayList<String>();
			contrats = new ArrayList<Contrat2>();
			type = new ArrayList<>();
			type.add("appels_emis");
			type.add("appels_recus");
			type.add("sms_emis");
			type.add("mms_emis");
			type.add("data");

			// getSimul returns "error" on any failure. In that case, contrats stays empty, the
			// error is shown and later() still runs.
			final Runnable erreur = new Runnable() { // UI
				@Override
				public void run() {
					Toast.makeText(activity, "Une erreur s'est produite", Toast.LENGTH_SHORT).show();
				}
			};
			if (!json.equals("error")) {
				JSONObject jObj;
				try {
					// Expected shape: a header with status and, on refusal, message, plus a
					// response array of objects with contrat and tarifs, each tarif holding
					// zone_emission, zone_reception and a tarifs object keyed by the five types.
					jObj = new JSONObject(json);
					final JSONObject header = jObj.getJSONObject("header");
					String status = header.getString("status");

					// Only status OK is parsed; any other status shows header.message and leaves
					// contrats empty, so the next onCreateView loads again.
					if (status.equals("OK")) {
						JSONArray jarrayContrats = jObj.getJSONArray("response");
						for (int i = 0; i < jarrayContrats.length(); i++) {
							JSONObject jobjContrat = jarrayContrats.getJSONObject(i);
							Contrat2 c = new Contrat2();
							String contratName = jobjContrat.getString("contrat");
							// titleContrats gets each contract name in response order, while
							// updateData looks names up in RoamingTarifs.titleContrats.
							titleContrats.add(contratName);
							c.setContrat(contratName);
							ArrayList<Tarif2> tarifs = new ArrayList<Tarif2>();
							JSONArray jarrayTarifs = jobjContrat.getJSONArray("tarifs");
							for (int j = 0; j < jarrayTarifs.length(); j++) {
								Tarif2 t = new Tarif2();
								JSONObject jobjTarifs = jarrayTarifs.getJSONObject(j);
								t.setZone_emission(jobjTarifs.getString("zone_emission"));
								t.setZone_reception(jobjTarifs.getString("zone_reception"));
								ArrayList<Simulateur> tarifsVal = new ArrayList<Simulateur>();
								JSONObject jobjTarif = jobjTarifs.getJSONObject("tarifs");
								// Every tarif object must hold all five type keys, each with all
								// the fields read below. A missing key throws JSONException, which
								// ends the whole parse, keeps only the contracts added so far and
								// shows the error.
								for (String s : type) {
									JSONObject sims = jobjTarif.getJSONObject(s);
									Simulateur sim = new Simulateur();
									sim.setBase(sims.getString("base"));
									sim.setType(s);
									sim.setLabel(sims.getString("label"));
									sim.setTarif(sims.getString("tarif"));
									sim.setRemarque(sims.getString("remarque"));
									sim.setFrais(sims.getString("frais_ajoute"));
									sim.setDevise(sims.getString("devise"));
									sim.setVisible(sims.getString("visible"));
									tarifsVal.add(sim);
								}
								t.setTarifsValues(tarifsVal);
								tarifs.add(t);
							}
							c.setTarifs(tarifs);
							contrats.add(c);
						}
					} else
						activity.runOnUiThread(new Runnable() { // UI
									@Override
									public void run() {
										try {
											Toast.makeText(activity, header.getString("message"), Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
				} catch (JSONException e) {
					e.printStackTrace();
					activity.runOnUiThread(erreur);
				}
			} else
				activity.runOnUiThread(erreur);

			// later() touches views, so it has to run on the UI thread after parsing. A fragment
			// detached meanwhile has no views to fill, and runs later() when it is shown again.
			activity.runOnUiThread(new Runnable() { // UI

				@Override
				public void run() {

					if (isAdded())
						later();

					if (refresh) {
						new Thread(GetSimul).start();
					}

					// The catch swallows any failure of dismiss, such as an activity window
					// already gone.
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
	 * Runs getSimul only to refresh the SIMUL file; the returned string is dropped.
	 */
	Runnable GetSimul = new Runnable() {
		@Override
		public void run() {
			getSimul();
		}
	};

	/**
	 * Blocking POST to Utils.SIMUL, so it must run off the UI thread. It returns the body with a
	 * "\n" after each line and saves it as SIMUL; any exception leaves the result "error", which
	 * loadRunnable checks for. The body is saved without looking at the HTTP status, and
	 * loadRunnable judges it by its header.status field.
	 */
	public String getSimul() {
		String resultat = "error";
		DefaultHttpClient client = MobiHTTPSClient.getHTTPClient();

		try {

			HttpPost post = new HttpPost(Utils.SIMUL);
			post.setHeader("charset", "utf-8");
			HttpResponse response = client.execute(post);
			InputStream input;
			input = response.getEntity().getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null)
				sb.append(line + "\n");

			input.close();
			resultat = sb.toString();
			// Saved only after the whole body is read, so a failed read leaves the previous cached
			// copy in place.
			Utils.saveTextFile("SIMUL", resultat, getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the connection also when reading the body failed.
			client.getConnectionManager().shutdown();
		}
		return resultat;
	}

	/**
	 * Departure country whose flags decide which items are priced; the France entry from onCreate
	 * until the user picks another.
	 */
	Pays pdepuis;
	/**
	 * Zone ids matched against zone_emission and zone_reception; both start at "1", the id of the
	 * Maroc destination entry.
	 */
	String source = "1", destination = "1";

	/**
	 * Binds the spinner and wheels to the loaded tariffs and shows the first calculation; it needs
	 * view, the views from initViews and a non-null pdepuis.
	 */
	private void later() {
		System.out.println("later");

		// The spinner lists RoamingTarifs.titleContrats. Its positions feed both the flag switch
		// and updateData.
		contrat = (Spinner) view.findViewById(R.id.contrat);
		ContratAdapter dataAdapter = new ContratAdapter(RoamingTarifs.titleContrats);

		contrat.setAdapter(dataAdapter);
		contrat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				contratId = position;
				// Recolours the selected text; the catch covers a missing or non-TextView first
				// child.
				try {
					((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.spinnersel));
				} catch (Exception e) {
				}

				// Same flag rules as the departure list click, plus the mention text, shown only
				// for position 2. There is no default branch, so another position keeps the
				// previous flags and overlays.
				switch (contrat.getSelectedItemPosition()) {
				case 0:
					String classique_active = pdepuis.getClassique_active();
					String classique_data_active = pdepuis.getClassique_data_active();
					String classique_mms_active = pdepuis.getClassique_mms_active();

					TextView t = (TextView) RoamingSimulateur2.this.view.findViewById(R.id.mention);
					t.setVisibility(View.INVISIBLE);

					if (classique_active.equals("false")) {
						v1Valid.setVisibility(View.VISIBLE);
						v2Valid.setVisibility(View.VISIBLE);
						v3Valid.setVisibility(View.VISIBLE);
						v4Valid.setVisibility(View.VISIBLE);
						v5Valid.setVisibility(View.VISIBLE);
						
						dataActive = false;
						mmsActive = false;
						smsActive = false;
						recusActive = false;
						emisActive = false;

					} else {
						v1Valid.setVisibility(View.GONE);
						emisActive = true;
						v2Valid.setVisibility(View.GONE);
						recusActive = true;
						v3Valid.setVisibility(View.GONE);
						smsActive = true;
						if (classique_mms_active.equals("false")) {
							v4Valid.setVisibility(View.VISIBLE);
							mmsActive = false;
						} else {
							v4Valid.setVisibility(View.GONE);
							mmsActive = true;
						}
						if (classique_data_active.equals("false")) {
							v5Valid.setVisibility(View.VISIBLE);
							dataActive = false;
						} else {
							v5Valid.setVisibility(View.GONE);
							dataActive = true;
						}
					}
					break;
				case 1:
					String jawal_active = pdepuis.getJawal_active();
					String jawal_data_active = pdepuis.getJawal_data_active();
					String jawal_mms_active = pdepuis.getJawal_mms_active();

					TextView t2 = (TextView) RoamingSimulateur2.this.view.findViewById(R.id.mention);
					t2.setVisibility(View.INVISIBLE);

					if (jawal_active.equals("false")) {
						v1Valid.setVisibility(View.VISIBLE);
						v2Valid.setVisibility(View.VISIBLE);
						v3Valid.setVisibility(View.VISIBLE);
						v4Valid.setVisibility(View.VISIBLE);
						v5Valid.setVisibility(View.VISIBLE);
						
						dataActive = false;
						mmsActive = false;
						smsActive = false;
						recusActive = false;
						emisActive = false;

					} else {
						v1Valid.setVisibility(View.GONE);
						emisActive = true;
						v2Valid.setVisibility(View.GONE);
						recusActive = true;
						v3Valid.setVisibility(View.GONE);
						smsActive = true;
						if (jawal_mms_active.equals("false")) {
							v4Valid.setVisibility(View.VISIBLE);
							mmsActive = false;
						} else {
							v4Valid.setVisibility(View.GONE);
							mmsActive = true;

						}
						if (jawal_data_active.equals("false")) {
							v5Valid.setVisibility(View.VISIBLE);
							dataActive = false;
						} else {
							v5Valid.setVisibility(View.GONE);
							dataActive = true;
						}
					}
					break;
				case 2:
					String plafonne_active = pdepuis.getPlafonne_active();
					String plafonne_data_active = pdepuis.getPlafonne_data_active();
					String plafonne_mms_active = pdepuis.getPlafonne_mms_active();

					TextView t3 = (TextView) RoamingSimulateur2.this.view.findViewById(R.id.mention);
					t3.setVisibility(View.VISIBLE);

					if (plafonne_active.equals("false")) {
						v1Valid.setVisibility(View.VISIBLE);
						v2Valid.setVisibility(View.VISIBLE);
						v3Valid.setVisibility(View.VISIBLE);
						v4Valid.setVisibility(View.VISIBLE);
						v5Valid.setVisibility(View.VISIBLE);
						
						dataActive = false;
						mmsActive = false;
						smsActive = false;
						recusActive = false;
						emisActive = false;

					} else {
						v1Valid.setVisibility(View.GONE);
						emisActive = true;
						v2Valid.setVisibility(View.GONE);
						recusActive = true;
						v3Valid.setVisibility(View.GONE);
						smsActive = true;
						if (plafonne_mms_active.equals("false")) {
							v4Valid.setVisibility(View.VISIBLE);
							mmsActive = false;
						} else {
							v4Valid.setVisibility(View.GONE);
							mmsActive = true;
						}
						if (plafonne_data_active.equals("false")) {
							v5Valid.setVisibility(View.VISIBLE);
							dataActive = false;
						} else {
							v5Valid.setVisibility(View.GONE);
							dataActive = true;
						}
					}
					break;
				}

				updateData(position, emisActive, recusActive, smsActive, mmsActive, dataActive);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		emis = (WheelView) view.findViewById(R.id.emis);
		// Each wheel gets its current index for highlighting, wraps around and shows three items.
		emis.setViewAdapter(new WheelAdapter(getActivity(), listEmis, current1, false));
		emis.setCyclic(true);
		emis.setVisibleItems(3);
		OnWheelScrollListener emisListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				System.out.println("finished");
				System.out.println(emis.getCurrentItem());
				// The adapter is rebuilt because WheelAdapter fixes its highlighted index at
				// construction.
				current1 = emis.getCurrentItem();
				emis.setViewAdapter(new WheelAdapter(getActivity(), listEmis, current1, false));
				UpdateEmis update = new UpdateEmis();
				// doInBackground and onPostExecute are called directly, so the whole update runs
				// synchronously on the UI thread; the task itself is never executed.
				update.onPostExecute(update.doInBackground());
			}
		};
		emis.addScrollingListener(emisListener);

		recus = (WheelView) view.findViewById(R.id.recus);
		recus.setViewAdapter(new WheelAdapter(getActivity(), listRecus, current2, false));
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
				recus.setViewAdapter(new WheelAdapter(getActivity(), listRecus, current2, false));
				UpdateRecus update = new UpdateRecus();
				update.onPostExecute(update.doInBackground());
			}
		};
		recus.addScrollingListener(recusListener);

		sms = (WheelView) view.findViewById(R.id.sms);
		sms.setViewAdapter(new WheelAdapter(getActivity(), listSMS, current3, false));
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
				sms.setViewAdapter(new WheelAdapter(getActivity(), listSMS, current3, false));
				UpdateSMS update = new UpdateSMS();
				update.onPostExecute(update.doInBackground());
			}
		};
		sms.addScrollingListener(smsListener);

		mms = (WheelView) view.findViewById(R.id.mms);
		mms.setViewAdapter(new WheelAdapter(getActivity(), listMMS, current4, false));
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
				mms.setViewAdapter(new WheelAdapter(getActivity(), listMMS, current4, false));
				UpdateMMS update = new UpdateMMS();
				update.onPostExecute(update.doInBackground());
			}
		};
		mms.addScrollingListener(mmsListener);

		dataW = (WheelView) view.findViewById(R.id.data);
		// Only the data wheel passes true, which puts "Ko" in each item's ind text.
		dataW.setViewAdapter(new WheelAdapter(getActivity(), listData, current5, true));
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
				dataW.setViewAdapter(new WheelAdapter(getActivity(), listData, current5, true));
				UpdateData update = new UpdateData();
				update.onPostExecute(update.doInBackground());
			}
		};
		dataW.addScrollingListener(dataListener);

		// The first display always uses the classique flags and contract position 0, the spinner's
		// initial selection.
		String classique_active = pdepuis.getClassique_active();
		String classique_data_active = pdepuis.getClassique_data_active();
		String classique_mms_active = pdepuis.getClassique_mms_active();

		if (classique_active.equals("false")) {
			v1Valid.setVisibility(View.VISIBLE);
			v2Valid.setVisibility(View.VISIBLE);
			v3Valid.setVisibility(View.VISIBLE);
			v4Valid.setVisibility(View.VISIBLE);
			v5Valid.setVisibility(View.VISIBLE);
			
			dataActive = false;
			mmsActive = false;
			smsActive = false;
			recusActive = false;
			emisActive = false;

		} else {
			v1Valid.setVisibility(View.GONE);
			emisActive = true;
			v2Valid.setVisibility(View.GONE);
			recusActive = true;
			v3Valid.setVisibility(View.GONE);
			smsActive = true;
			if (classique_mms_active.equals("false")) {
				v4Valid.setVisibility(View.VISIBLE);
				mmsActive = false;
			} else {
				v4Valid.setVisibility(View.GONE);
				mmsActive = true;
			}
			if (classique_data_active.equals("false")) {
				v5Valid.setVisibility(View.VISIBLE);
				dataActive = false;
			} else {
				v5Valid.setVisibility(View.GONE);
				dataActive = true;
			}
		}

		// hide closes the panel and resets Utils.tag after the first calculation.
		updateData(0, emisActive, recusActive, smsActive, mmsActive, dataActive);
		hide();
	}

	private void updateData(int position, boolean emisActive, boolean recusActive, boolean smsActive, boolean mmsActive, boolean dataActive) {
		// The contract name comes from RoamingTarifs.titleContrats, not from this class's list. It
		// must match a contrat name parsed by loadRunnable, or tarifs stays empty.
		String contratsName = RoamingTarifs.titleContrats.get(position);

		ArrayList<Tarif2> tarifs = new ArrayList<Tarif2>();
		// The first contract with that name wins; with no match, tarifs stays empty.
		for (Contrat2 c : contrats) {
			if (c.getContrat().equals(contratsName)) {
				tarifs = c.getTarifs();
				break;
			}
		}
		ArrayList<Simulateur> tarifsValues = new ArrayList<Simulateur>();
		for (Tarif2 tv : tarifs) {
			// The first tarif whose zone pair equals source and destination exactly is used; a
			// pair with no entry leaves every item at the fallback below.
			if (tv.getZone_emission().equals(source) && tv.getZone_reception().equals(destination)) {
				tarifsValues = tv.getTarifsValues();
				break;
			}
		}
		System.out.println(tarifsValues);

		calculs = new ArrayList<CalculSimulateur>();

		// calculs is indexed 0 to 4 in the order of type: emitted calls, received calls, SMS, MMS,
		// data. The matching zone pair must have one Simulateur per type. With no match, as after
		// a failed load, tarifsValues is empty and each type counts 0 DH.
		for (int x = 0; x < type.size(); x++) {
			CalculSimulateur cs = new CalculSimulateur();

			Simulateur ss = x < tarifsValues.size() ? tarifsValues.get(x) : new Simulateur(type.get(x), "false", "", "0", "DH", "", "", "0");

			try {
				// Fees and unit price accept a comma decimal, so "1,5" becomes 1.5; anything
				// unparsable, including null, counts as 0.
				cs.setAjout(Double.parseDouble(ss.getFrais().replace(",", ".")));
			} catch (Exception e) {
				cs.setAjout(0);
			}
			try {
				cs.setVal(Double.parseDouble(ss.getTarif().replace(",", ".")));
			} catch (Exception e) {
				cs.setVal(0);
			}
			cs.setDevise(ss.getDevise());
			// Only the exact string "true" makes an item visible.
			cs.setVisible(ss.getVisible().equals("true"));
			calculs.add(cs);
		}
		// The currency of the first item, calls made, decides the display mode of the whole total.
		devise = (calculs.get(0).getDevise().toLowerCase().equals("dh")) ? "DH" : "";
		String vemis = "0";
		if (emisActive) {
			// Index 0 means none used and gives 0 without adding the fee. Otherwise amount =
			// minutes × val + ajout: index 61 (70 min) at val 2.5 with ajout 1 gives 176.
			if (emis.getCurrentItem() != 0)
				vemis = (df.format((double) listEmisVal.get(emis.getCurrentItem()) * calculs.get(0).getVal() + calculs.get(0).getAjout()));
		}
		// Parsing the formatted text makes somme1 hold the rounded amount shown, and replace
		// undoes a locale comma.
		somme1 = Double.parseDouble(vemis.replace(",", "."));
		tEmis.setText(vemis);
		// The unit label beside each amount is that item's own devise, even when devise, the
		// display mode, is empty.
		tv1.setText(calculs.get(0).getDevise());

		String vrecus = "0";
		if (recusActive) {
			if (recus.getCurrentItem() != 0)
				vrecus = df.format(listRecusVal.get(recus.getCurrentItem()) * calculs.get(1).getVal() + calculs.get(1).getAjout());
		}
		somme2 = Double.parseDouble(vrecus.replace(",", "."));
		tRecus.setText(vrecus);
		tv2.setText(calculs.get(1).getDevise());

		String vsms = "0";
		if (smsActive) {
			// The SMS count is its label parsed back to an int, which equals the wheel index.
			if (sms.getCurrentItem() != 0)
				vsms = df.format((double) (Integer.parseInt(listSMS.get(sms.getCurrentItem()))) * calculs.get(2).getVal() + calculs.get(2).getAjout());
		}
		somme3 = Double.parseDouble(vsms.replace(",", "."));
		tSms.setText(vsms);
		tv3.setText(calculs.get(2).getDevise());

		String vmms = "0";
		if (mmsActive) {
			if (mms.getCurrentItem() != 0)
				vmms = df.format((double) (Integer.parseInt(listMMS.get(mms.getCurrentItem()))) * calculs.get(3).getVal() + calculs.get(3).getAjout());
		}
		somme4 = Double.parseDouble(vmms.replace(",", "."));
		tMms.setText(vmms);
		tv4.setText(calculs.get(3).getDevise());

		String vdata = "0";
		if (dataActive) {
			// Data amount = 20 Ko blocks × val + ajout: the 1Mo entry gives 50 × val + ajout.
			if (dataW.getCurrentItem() != 0)
				vdata = df.format((double) listDataVal.get(dataW.getCurrentItem()) * calculs.get(4).getVal() + calculs.get(4).getAjout());
		}
		somme5 = Double.parseDouble(vdata.replace(",", "."));
		tData.setText(vdata);
		tv5.setText(calculs.get(4).getDevise());

		// The total starts from the four non-data items.
		double sommet = somme1 + somme2 + somme3 + somme4;

		// In DH mode data joins the money total; otherwise the four items' sum is truncated to int
		// and shown by getTime as a duration, and the data amount goes into plus on its own.
		if (devise.toLowerCase().equals("dh")) {
			sommet += somme5;
			plus.setText("");
			total.setText(df.format(sommet) + "DH");
		} else {
			plus.setText((somme5 == 0) ? " + 0 DH hors forfait" : "+ " + somme5 + " DH hors forfait");
			total.setText(getTime(((Double) sommet).intValue()));
		}
		tdevise.setText(devise);
	}

	/**
	 * Reads time as seconds and leaves out zero hours and minutes but always shows seconds: 3725
	 * gives "1 h 2 min 5 sec" and 45 gives "45 sec".
	 */
	private String getTime(int time) {
		int h, m, s;
		h = time / 3600;
		int left = time - (h * 3600);
		m = left / 60;
		left = left - (m * 60);
		s = left;
		String tHour = "";
		tHour += (h == 0) ? "" : h + " h ";
		tHour += (m == 0) ? "" : m + " min ";
		tHour += s + " sec";
		return tHour;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session opened here is closed in onStop; setContinueSessionMillis(10000) lets
		// a restart within 10 seconds continue the same session.
		FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));
		FlurryAgent.setContinueSessionMillis(10000);
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(getActivity());
		super.onStop();
	}

	/**
	 * Recomputes only calls made, keeping the other somme fields from the last calculation, so the
	 * other items count unchanged in the total.
	 */
	class UpdateEmis extends AsyncTask<Void, Void, Void> {

		String vemis, t, p;

		@Override
		protected Void doInBackground(Void... arg0) {

			// This mirrors the emitted-calls block of updateData, run by the wheel's listener on the
			// UI thread. Only the strings are built here, and the views are set in onPostExecute.
			if (emis.getCurrentItem() != 0)
				vemis = (df.format((double) listEmisVal.get(emis.getCurrentItem()) * calculs.get(0).getVal() + calculs.get(0).getAjout()));
			else
				vemis = "0";
			// Same rounding round trip as updateData, so somme1 matches the shown text.
			somme1 = Double.parseDouble(vemis.replace(",", "."));
			double sommet = somme1 + somme2 + somme3 + somme4;

			if (devise.toLowerCase().equals("dh")) {
				sommet += somme5;
				p = "";
				t = df.format(sommet) + " DH";
			} else {
				p = (somme5 == 0) ? " + 0 DH hors forfait" : " + " + somme5 + " DH hors forfait";
				t = getTime(((Double) sommet).intValue());
			}

			return null;
		}

		/**
		 * Sets the views on the calling thread, which is the UI thread because the wheel listener
		 * calls this directly.
		 */
		@Override
		protected void onPostExecute(Void result) {
			tEmis.setText(vemis);
			tv1.setText(calculs.get(0).getDevise());
			tdevise.setText(devise);
			plus.setText(p);
			total.setText(t);

			super.onPostExecute(result);
		}
	}

	/**
	 * Same as UpdateEmis for calls received, using listRecusVal and calculs index 1 and replacing
	 * somme2.
	 */
	class UpdateRecus extends AsyncTask<Void, Void, Void> {

		String vrecus, t, p;

		@Override
		protected Void doInBackground(Void... arg0) {

			if (recus.getCurrentItem() != 0)
				vrecus = df.format(listRecusVal.get(recus.getCurrentItem()) * calculs.get(1).getVal() + calculs.get(1).getAjout());
			else
				vrecus = "0";
			somme2 = Double.parseDouble(vrecus.replace(",", "."));
			double sommet = somme1 + somme2 + somme3 + somme4;

			if (devise.toLowerCase().equals("dh")) {
				sommet += somme5;
				p = "";
				t = df.format(sommet) + " DH";
			} else {
				p = (somme5 == 0) ? " + 0 DH hors forfait" : " + " + somme5 + " DH hors forfait";
				t = getTime(((Double) sommet).intValue());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			tRecus.setText(vrecus);
			tv2.setText(calculs.get(1).getDevise());
			tdevise.setText(devise);
			plus.setText(p);
			total.setText(t);

			super.onPostExecute(result);
		}
	}

	/**
	 * Same as UpdateEmis for SMS, using the parsed listSMS label and calculs index 2 and replacing
	 * somme3.
	 */
	class UpdateSMS extends AsyncTask<Void, Void, Void> {

		String vsms, t, p;

		@Override
		protected Void doInBackground(Void... arg0) {

			if (sms.getCurrentItem() != 0)
				vsms = df.format((double) (Integer.parseInt(listSMS.get(sms.getCurrentItem()))) * calculs.get(2).getVal() + calculs.get(2).getAjout());
			else
				vsms = "0";
			somme3 = Double.parseDouble(vsms.replace(",", "."));
			double sommet = somme1 + somme2 + somme3 + somme4;

			if (devise.toLowerCase().equals("dh")) {
				sommet = sommet + somme5;
				p = "";
				t = df.format(sommet) + " DH";
			} else {
				p = (somme5 == 0) ? " + 0 DH hors forfait" : " + " + somme5 + " DH hors forfait";
				t = getTime(((Double) sommet).intValue());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			tSms.setText(vsms);
			tv3.setText(calculs.get(2).getDevise());
			tdevise.setText(devise);
			plus.setText(p);
			total.setText(t);

			super.onPostExecute(result);
		}
	}

	/**
	 * Same as UpdateEmis for MMS, using the parsed listMMS label and calculs index 3 and replacing
	 * somme4.
	 */
	class UpdateMMS extends AsyncTask<Void, Void, Void> {

		String vmms, t, p;

		@Override
		protected Void doInBackground(Void... arg0) {

			if (mms.getCurrentItem() != 0)
				vmms = df.format((double) (Integer.parseInt(listMMS.get(mms.getCurrentItem()))) * calculs.get(3).getVal() + calculs.get(3).getAjout());
			else
				vmms = "0";
			somme4 = Double.parseDouble(vmms.replace(",", "."));
			double sommet = somme1 + somme2 + somme3 + somme4;

			if (devise.toLowerCase().equals("dh")) {
				sommet += somme5;
				p = "";
				t = df.format(sommet) + " DH";
			} else {
				p = (somme5 == 0) ? " + 0 DH hors forfait" : " + " + somme5 + " DH hors forfait";
				t = getTime(((Double) sommet).intValue());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			tMms.setText(vmms);
			tv4.setText(calculs.get(3).getDevise());
			tdevise.setText(devise);
			plus.setText(p);
			total.setText(t);

			super.onPostExecute(result);
		}
	}

	/**
	 * Same as UpdateEmis for data, using the 20 Ko block count and calculs index 4 and replacing
	 * somme5; unlike the other tasks it leaves tdevise unchanged.
	 */
	class UpdateData extends AsyncTask<Void, Void, Void> {

		String vdata, t, p;

		@Override
		protected Void doInBackground(Void... arg0) {

			if (dataW.getCurrentItem() != 0)
				vdata = df.format((double) listDataVal.get(dataW.getCurrentItem()) * calculs.get(4).getVal() + calculs.get(4).getAjout());
			else
				vdata = "0";

			somme5 = Double.parseDouble(vdata.replace(",", "."));
			double sommet = somme1 + somme2 + somme3 + somme4;
			if (devise.toLowerCase().equals("dh")) {
				sommet += somme5;
				t = df.format(sommet) + " DH";
				p = "";
			} else {
				p = (somme5 == 0) ? " + 0 DH hors forfait" : " + " + somme5 + " DH hors forfait";
				t = getTime(((Double) sommet).intValue());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			tData.setText(vdata);

			tv5.setText(calculs.get(4).getDevise());
			plus.setText(p);
			total.setText(t);

			super.onPostExecute(result);
		}
	}

	/**
	 * Spinner adapter over contract names; BaseAdapter's default getDropDownView returns getView,
	 * so the dropdown rows share this style.
	 */
	private class ContratAdapter extends BaseAdapter implements SpinnerAdapter {
		private final List<String> data;

		public ContratAdapter(List<String> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				// Recycled views are reused, and the colour and size are applied on each call; the
				// size from the dimen resource is set in pixels.
				view = getActivity().getLayoutInflater().inflate(android.R.layout.simple_dropdown_item_1line, viewGroup, false);
			}
			TextView tv = (TextView) view;
			tv.setTextColor(getResources().getColor(R.color.spinner));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.typecontrat));

			tv.setText(data.get(i));

			return view;
		}

	}

	/**
	 * Wheel item adapter; the simul layout has a val text for the label and an ind text for the
	 * unit.
	 */
	private class WheelAdapter extends AbstractWheelTextAdapter {

		ArrayList<String> data;
		int current;
		boolean visible;

		protected WheelAdapter(Context context, ArrayList<String> data, int current, boolean visible) {
			// NO_RESOURCE leaves the item text id unset until setItemTextResource points it at
			// ind.
			super(context, R.layout.simul, NO_RESOURCE);
			this.data = data;
			this.current = current;
			this.visible = visible;
			setItemTextResource(R.id.ind);
		}

		@Override
		public int getItemsCount() {
			return data.size();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			String label;
			label = data.get(index);

			View view = cachedView;
			if (view == null) {
				// super.getItem is called only for a new view, to inflate it; both texts are then
				// set here on every call.
				view = super.getItem(index, cachedView, parent);
			}

			TextView tv = (TextView) view.findViewById(R.id.val);
			// Only the index given at construction gets the valid colour; every other item gets
			// nonvalid.
			if (current == index) {
				tv.setTextColor(getResources().getColor(R.color.valid));
			} else {
				tv.setTextColor(getResources().getColor(R.color.nonvalid));
			}
			tv.setText(label);

			tv = (TextView) view.findViewById(R.id.ind);
			if (visible)
				tv.setText("Ko");
			else
				tv.setText("");

			System.out.println("getItem");
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Returns empty because getItem sets the texts itself.
			return "";
		}
	}
}
