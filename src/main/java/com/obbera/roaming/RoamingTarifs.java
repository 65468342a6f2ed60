/*
 * Shows roaming tariffs between a chosen source country and a destination. A background Runnable
 * loads the country list and the contract tariffs into static lists shared by every instance,
 * taking each from a cached text file when one exists and from the server otherwise. On the main
 * thread it then wires the two search boxes. A continent, picked on the map image or derived from
 * a searched country, fills an endless flag Gallery, and selecting a flag or searching a country
 * calls setPaysValue. setPaysValue rebuilds the per-contract rows for the source and destination
 * zones and hands them to a sectioned list adapter, while the static ALLOK flag tells the map
 * handler whether that data can be used.
 */
package com.obbera.roaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.foound.amazinglistview.AmazingAdapter;
import com.foound.amazinglistview.AmazingListView;
import com.obbera.beans.Contrat;
import com.obbera.beans.Pays;
import com.obbera.beans.Tarif;
import com.obbera.beans.TarifValue;
import com.obbera.common.BaseFragment;
import com.obbera.common.Utils;
import com.obbera.fidelio.R;
import com.obbera.fidelio.RoamingFragment;
import com.zenlenor.pushlibrary.utils.MobiHTTPSClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for the icon, top bar, search buttons and title bar,
 * dispatched by view id in onClick. Most fields are views looked up once in initViews, and the
 * static lists keep parsed server data across instances.
 */
public class RoamingTarifs extends BaseFragment implements OnClickListener {

	/**
	 * Root view inflated in onCreateView; initViews looks every child up through it, so it must be
	 * set first.
	 */
	private View view;
	FrameLayout screen;
	LinearLayout icon;
	RelativeLayout top, llmap;
	ScrollView rechercheSV;
	LinearLayout layoutPays, recherche, rechercheSource;
	TextView continent, pays;
	ValuesAdapter valuesAdapter;
	Gallery horizontal;
	CircularArrayAdapter adapter;
	GalleryAdapter gadapter;
	/**
	 * Countries of the continent last chosen in setPays, in payss order; the Gallery, its
	 * selection handler and the source search all index into it.
	 */
	ArrayList<Pays> selectedContinent = new ArrayList<Pays>();
	/**
	 * Collects every view inflated by GalleryAdapter.getView.
	 */
	ArrayList<View> views;
	/**
	 * preSource and preDest are the zone ids tariffs are matched on; preDest starts at "1", the
	 * zone also given to the default destination and to the MAROC entry. selectedPays is the name
	 * whose flag is drawn highlighted.
	 */
	String preSource = "", preDest = "1", selectedPays = "";
	/**
	 * Flat list of every row built by setPaysValue, title rows included; valuesAdapter holds this
	 * same list object.
	 */
	ArrayList<TarifValue> VALUES;
	/**
	 * Rows per contract title, each list starting with its title row; SectionComposerAdapter reads
	 * it through getAllData.
	 */
	HashMap<String, ArrayList<TarifValue>> VALUESMAP;
	public static ArrayList<String> titleContrats;
	public static ArrayList<Contrat> contrats;
	public static ArrayList<Pays> payss;
	/**
	 * True while loaded data can be used; onCreate and the load task reset it, and the map click
	 * handler reads it to choose between setPays and only showing the continent name.
	 */
	public static boolean ALLOK = false;
	AmazingListView listContent;
	Pays source, destination;
	SensorManager mSensorManager;
	ShakeListener mShake;
	ImageView recherche2;
	TextView destinat;
	ArrayList<String> suggestions;
	AutoCompleteTextView auto, auto2;
	AutoComplete autoComplete;
	/**
	 * Screen size divided by the last touch point on the map, recorded on ACTION_DOWN and tested
	 * by the map click handler.
	 */
	float x, y;
	ImageView map;
	/**
	 * Screen size in pixels, read once in onCreateView.
	 */
	int width, height;
	RelativeLayout ltitle;
	/**
	 * Inflated from tarif_title and given to the list as its pinned header.
	 */
	View header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reset before the view is built, so the map acts only on continent names until
		// onCreateView or the load task confirms there is data.
		ALLOK = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.roaming_tarifs, container, false);

		this.header = inflater.inflate(R.layout.tarif_title, container, false);

		// Static field recording this screen as the current roaming screen.
		RoamingFragment.current = "tarifs";
		FlurryAgent.onEvent("Roaming - Tarifs");

		// Width and height feed the ratio computed in the map touch listener.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		this.width = display.getWidth();
		this.height = display.getHeight();
		// The default destination is only a zone id "1", the same zone as the MAROC entry built in
		// autoComplete; setPaysValue needs a destination before any country is chosen.
		this.destination = new Pays();
		this.destination.setZone_id("1");
		// Only builds the listener; it is registered in onResume and removed in onPause.
		initShaker();
		// Views must exist before loading starts, because the load task ends by calling
		// autoComplete, which uses them.
		initViews();

		// payss and contrats are static, so data loaded once is reused by later instances. Loading
		// runs while either is still null or empty, as a failed load leaves them.
		if (payss == null || payss.isEmpty() || contrats == null || contrats.isEmpty()) {
			new Thread(loadTarifsTask).start();
		} else {
			ALLOK = true;

			// Data is already loaded, so the search boxes are wired at once on the main thread.
			autoComplete();
		}

		return view;
	}

	/**
	 * Fills the Gallery with Europe, then sets up both search boxes from payss: auto picks the
	 * destination and auto2 the source. It requires payss and titleContrats loaded and the views
	 * set up, so it runs only after a load ends with ALLOK or when the static lists were already
	 * filled.
	 */
	private void autoComplete() {
		// Europe is the continent first shown; setPays also calls setPaysValue with its first
		// country as source.
		setPays("europe");

		suggestions = new ArrayList<String>();
		for (Pays p : payss) {
			suggestions.add(p.getPays());
		}

		// MAROC is offered only as a destination: it is not in payss, so it never appears in the
		// source list, and it carries only a zone id, "1", and a name.
		Pays m = new Pays();
		m.setZone_id("1");
		m.setPays("MAROC");
		suggestions.add(m.getPays());

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.autocomplete, suggestions);
		auto.setAdapter(adapter);

		// Sets "Rech." as the keyboard action label; the editor action listener below runs the
		// search.
		auto.setImeActionLabel("Rech.", KeyEvent.KEYCODE_ENTER);

		// Picking a suggestion lower-cases the text and matches it case-insensitively, MAROC
		// first, then the first equal name in payss.
		auto.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				String value = auto.getText().toString().toLowerCase();

				Pays s = null;
				if (value.toLowerCase().equals("maroc")) {
					s = new Pays();
					s.setZone_id("1");
					s.setPays("MAROC");
				} else
					for (Pays p : payss) {
						if (p.getPays().toLowerCase().equals(value)) {
							s = p;
							break;
						}
					}

				// Closes the search overlay: clears the shared Utils.tag flag, hides both panels,
				// removes the dim foreground, empties and hides the box, and hides the soft
				// keyboard.
				recherche2.setTag(false);
				Utils.tag = false;
				recherche.setVisibility(View.GONE);
				rechercheSV.setVisibility(View.GONE);
				screen.getForeground().setAlpha(0);
				auto.setText("");
				auto.setVisibility(View.GONE);
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(auto.getWindowToken(),
						0);

				destinat.setText(s.getPays());
				// The new destination is paired with the current source; setPaysValue stores both
				// and rebuilds the list.
				destination = s;
				setPaysValue(source, destination);

			}
		});

		// The keyboard action on the destination box does the same lookup as a pick. Empty text
		// does nothing, and an unmatched name shows a toast and leaves the overlay open. True is
		// returned in every case, so the action is always consumed.
		auto.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				System.out.println("Recherche...");
				if (!auto.getText().toString().toLowerCase().equals("")) {
					boolean found = false;
					Pays s = null;
					if (auto.getText().toString().toLowerCase()
							.equals("maroc")) {
						s = new Pays();
						s.setZone_id("1");
						s.setPays("MAROC");
						found = true;
					} else
						for (Pays p : payss) {
							if (p.getPays()
									.toLowerCase()
									.equals(auto.getText().toString()
											.toLowerCase())) {

								s = p;
								found = true;
								break;

							}
						}
					if (found) {

						recherche2.setTag(false);
						Utils.tag = false;
						recherche.setVisibility(View.GONE);
						rechercheSV.setVisibility(View.GONE);
						screen.getForeground().setAlpha(0);
						auto.setText("");
						auto.setVisibility(View.GONE);
						InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								auto.getWindowToken(), 0);

						destinat.setText(s.getPays());
						destination = s;
						setPaysValue(source, destination);

					} else {
						Toast.makeText(getActivity(), "Pays non trouv\u00e9", Toast.LENGTH_SHORT)
								.show();
					}

				}

				return true;
			}
		});

		/******** AUTOCOMPLETE 2 *******/

		suggestions = new ArrayList<String>();
		for (Pays p : payss) {
			suggestions.add(p.getPays());
		}

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(),
				R.layout.autocomplete, suggestions);
		auto2.setAdapter(adapter2);

		auto2.setImeActionLabel("Rech.", KeyEvent.KEYCODE_ENTER);

		// Picking a source looks the country up in payss, shows its continent on the map and
		// scrolls the Gallery to its flag.
		auto2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				String value = auto2.getText().toString().toLowerCase();
				System.out.println(value + "  + " + position);
				Pays s = null;
				for (Pays p : payss) {
					if (p.getPays().toLowerCase().equals(value)) {

						s = p;
						break;
					}
				}

				Utils.tag = false;
				recherche.setVisibility(View.GONE);
				rechercheSV.setVisibility(View.GONE);
				screen.getForeground().setAlpha(0);
				auto2.setText("");
				auto2.setVisibility(View.GONE);
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						auto2.getWindowToken(), 0);

				pays.setText(s.getPays());

				// This local continent string hides the field of the same name, hence
				// RoamingTarifs.this.continent below. An unknown name gives "", which
				// setMapOfContinent treats as afrique.
				String continent = getContinentOfPays(s.getPays());

				// setMapOfContinent calls setPays, which rebuilds selectedContinent for this
				// continent and refreshes the list with its first country before the chosen one is
				// applied.
				setMapOfContinent(continent);

				RoamingTarifs.this.continent
						.setText(continent.toUpperCase());

				// Index of the chosen country in selectedContinent; the last match wins, and j
				// stays 0 when none matches.
				int j = 0;

				for (int i = 0; i < selectedContinent.size(); i++) {
					if (selectedContinent.get(i).getPays().toLowerCase()
							.equals(s.getPays().toLowerCase())) {
						j = i;
					}
				}

				// Adding size * 100 moves the position away from the start of the endless adapter
				// while keeping position % size at j. With 12 countries and j = 3 the position is
				// 1203, and 1203 % 12 = 3.
				horizontal.setSelection(j + selectedContinent.size() * 100);
				// source is assigned here, then setPaysValue stores it again together with the
				// current destination.
				source = s;

				setPaysValue(source, destination);

			}
		});

		// The keyboard action on the source box takes the same steps as a pick when the name
		// matches and shows a toast otherwise; true is returned in every case.
		auto2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				System.out.println("Recherche...");
				if (!auto2.getText().toString().equals("")) {
					boolean found = false;
					Pays s = null;
					for (Pays p : payss) {
						if (p.getPays()
								.toLowerCase()
								.equals(auto2.getText().toString()
										.toLowerCase())) {

							s = p;
							found = true;
							break;

						}
					}
					if (found) {

						Utils.tag = false;
						recherche.setVisibility(View.GONE);
						rechercheSV.setVisibility(View.GONE);
						screen.getForeground().setAlpha(0);
						auto2.setText("");
						auto2.setVisibility(View.GONE);
						InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								auto2.getWindowToken(), 0);

						pays.setText(s.getPays());

						String continent = getContinentOfPays(s.getPays());

						setMapOfContinent(continent);

						RoamingTarifs.this.continent
								.setText(continent.toUpperCase());

						int j = 0;

						for (int i = 0; i < selectedContinent.size(); i++) {
							if (selectedContinent.get(i).getPays()
									.toLowerCase()
									.equals(s.getPays().toLowerCase())) {
								j = i;
							}
						}

						horizontal.setSelection(j + selectedContinent.size()
								* 100);
						source = s;

						setPaysValue(source, destination);

					} else {
						Toast.makeText(getActivity(), "Pays non trouv\u00e9", Toast.LENGTH_SHORT)
								.show();
					}
					return true;
				}

				return true;
			}
		});

	}

	/******** SHAKE LISTENER *************/

	private void initShaker() {
		// The sensor manager is kept because onResume and onPause register and unregister mShake
		// with it.
		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		mShake = new ShakeListener();
		// On a shake, shows the capital of the current source country in a dialog whose Ok button
		// only closes it.
		mShake.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				System.out.println("shake!");
				// No country is shown until a load has succeeded.
				if (source == null)
					return;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(source.getCapitale());
				builder.setTitle("Capitale : " + source.getPays());
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Looks up every child of view and sets initial states: search panels hidden, the dim
	 * foreground at alpha 0, and the search buttons and toggles wired to this class's onClick.
	 */
	private void initViews() {
		this.map = (ImageView) view.findViewById(R.id.map);
		// The touch listener only records the touch point and returns false, so the click listener
		// below still fires and reads x and y.
		this.map.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("touch");
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Ratio of screen size to touch coordinate: a touch at 400 on a 720 pixel wide
					// screen gives x = 1.8. Smaller coordinates give larger ratios.
					x = width / event.getX();
					y = height / event.getY();

					System.out.println("Touch coordinates : " + width
							/ event.getX() + "x" + height / event.getY());

				}
				return false;
			}
		});

		// Each continent has a box of x and y ratio ranges. The five checks are independent, so
		// several can match, and the last matching one sets the final image and continent. For
		// example, x = 1.8 and y = 12 match europe and then asie.
		this.map.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (x <= 2.29 && x >= 1.58 && y <= 20.51 && y >= 10) {
					map.setImageResource(R.drawable.europe);

					// Without data only the continent name is shown; with data setPays also fills
					// the Gallery and the tariff list.
					if (ALLOK)
						setPays("europe");
					else
						setContinentValue("europe".toUpperCase());
				}

				if (x <= 1.60 && x >= 1.23 && y <= 6 && y >= 3.8) {
					map.setImageResource(R.drawable.australia);

					if (ALLOK)
						setPays("oceanie");
					else
						setContinentValue("oceanie".toUpperCase());

				}

				if (x <= 10.00 && x >= 2.38 && y <= 22 && y >= 3.42) {
					map.setImageResource(R.drawable.america);

					if (ALLOK)
						setPays("amerique");
					else
						setContinentValue("amerique".toUpperCase());

				}

				if (x <= 1.88 && x >= 1.10 && y <= 21 && y >= 5.21) {
					map.setImageResource(R.drawable.assia);

					if (ALLOK)
						setPays("asie");
					else
						setContinentValue("asie".toUpperCase());

				}

				if (x <= 2.31 && x >= 1.75 && y <= 8 && y >= 3.87) {
					map.setImageResource(R.drawable.afrique);

					if (ALLOK)
						setPays("afrique");
					else
						setContinentValue("afrique".toUpperCase());

				}

			}
		});
		icon = (LinearLayout) view.findViewById(R.id.icon);
		icon.setOnClickListener(this);
		this.top = (RelativeLayout) view.findViewById(R.id.top);
		this.top.setOnClickListener(this);
		layoutPays = (LinearLayout) view.findViewById(R.id.layoutPays);
		// The tag records whether the country panel covers the map; onClick reads it and the
		// animation listeners change it.
		layoutPays.setTag(false);
		horizontal = (Gallery) view.findViewById(R.id.horizontal);

		continent = (TextView) view.findViewById(R.id.continent);
		pays = (TextView) view.findViewById(R.id.pays);
		destinat = (TextView) view.findViewById(R.id.destination);

		llmap = (RelativeLayout) view.findViewById(R.id.llmap);
		recherche = (LinearLayout) view.findViewById(R.id.rechercheLayout);
		recherche.setVisibility(View.GONE);
		rechercheSource = (LinearLayout) view.findViewById(R.id.rechercheSource);
		rechercheSource.setOnClickListener(this);

		// The search panels and the screen are also stored in static Utils fields, which then hold
		// references to this fragment's views.
		Utils.recherche = recherche;
		Utils.rechercheSource = rechercheSource;

		rechercheSV = (ScrollView) view.findViewById(R.id.rechercheSV);
		rechercheSV.setVisibility(View.GONE);
		Utils.rechercheSV = rechercheSV;

		recherche2 = (ImageView) view.findViewById(R.id.recherche2);
		recherche2.setOnClickListener(this);
		recherche2.setTag(false);

		screen = (FrameLayout) view.findViewById(R.id.screen);
		// The foreground drawable over the whole screen dims it while a search panel is open;
		// alpha 0 makes it invisible.
		screen.setForeground(getResources().getDrawable(R.drawable.rect));

		screen.getForeground().setAlpha(0);

		Utils.screen = screen;
		auto = (AutoCompleteTextView) view.findViewById(R.id.auto);
		// Threshold 0 for both boxes. AutoCompleteTextView applies 1 for values of 0 or less, so
		// suggestions follow the first typed character.
		auto.setThreshold(0);

		auto2 = (AutoCompleteTextView) view.findViewById(R.id.auto2);
		auto2.setThreshold(0);

		this.listContent = (AmazingListView) view
				.findViewById(R.id.listContent);

		this.VALUES = new ArrayList<TarifValue>();
		this.VALUESMAP = new HashMap<String, ArrayList<TarifValue>>();

		// The adapter keeps this same VALUES list, and its constructor appends three blank rows,
		// which the first setPaysValue clears.
		this.valuesAdapter = new ValuesAdapter(getActivity(), VALUES);
		ltitle = (RelativeLayout) view.findViewById(R.id.ltitle);
		ltitle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. icon and top toggle the country panel, recherche2 and ltitle open
		// the destination box, and rechercheSource opens both boxes. Utils.tag is the shared open
		// flag, so a click on any of the last three while it is set closes the panels.
		switch (v.getId()) {
		case R.id.icon:
			System.out.println("icon");
			// When the tag is false, closeAnnimation runs and, at its end, places the panel under
			// the top bar and hides the map. The tag changes only when the animation ends.
			if (!(Boolean) layoutPays.getTag()) {
				closeAnnimation();
			} else
				openAnnimation();

			break;
		case R.id.top:
			System.out.println("icon");
			if (!(Boolean) layoutPays.getTag()) {
				closeAnnimation();
			} else
				openAnnimation();

			break;
		case R.id.recherche2:
			if (!Utils.tag) {
				recherche2.setTag(true);
				Utils.tag = true;
				recherche.setVisibility(View.VISIBLE);
				rechercheSV.setVisibility(View.VISIBLE);
				auto.setText("");
				auto.setVisibility(View.VISIBLE);
				auto2.setVisibility(View.GONE);
				// Foreground alpha runs from 0 to 255, and 180 dims more than the 100 used by the
				// other two buttons.
				screen.getForeground().setAlpha(180);

				screen.postInvalidate();

				recherche.postInvalidate();

			} else {
				Utils.tag = false;
				recherche2.setTag(false);
				auto.setVisibility(View.GONE);
				recherche.setVisibility(View.GONE);
				rechercheSV.setVisibility(View.GONE);
				screen.getForeground().setAlpha(0);

			}
			break;
		case R.id.rechercheSource:
			if (!Utils.tag) {
				recherche2.setTag(true);
				Utils.tag = true;
				recherche.setVisibility(View.VISIBLE);
				rechercheSV.setVisibility(View.VISIBLE);
				auto2.setText("");
				auto2.setVisibility(View.VISIBLE);
				auto.setVisibility(View.VISIBLE);
				screen.getForeground().setAlpha(100);

				screen.postInvalidate();

				recherche.postInvalidate();

			} else {
				Utils.tag = false;
				recherche2.setTag(false);
				auto2.setVisibility(View.GONE);
				recherche.setVisibility(View.GONE);
				rechercheSV.setVisibility(View.GONE);
				screen.getForeground().setAlpha(0);

			}
			break;
		case R.id.ltitle:
			if (!Utils.tag) {
				recherche2.setTag(true);
				Utils.tag = true;
				recherche.setVisibility(View.VISIBLE);
				rechercheSV.setVisibility(View.VISIBLE);
				auto.setText("");
				auto.setVisibility(View.VISIBLE);
				auto2.setVisibility(View.GONE);
				screen.getForeground().setAlpha(100);

				screen.postInvalidate();

				recherche.postInvalidate();

			} else {
				Utils.tag = false;
				recherche2.setTag(false);
				auto.setVisibility(View.GONE);
				recherche.setVisibility(View.GONE);
				rechercheSV.setVisibility(View.GONE);
				screen.getForeground().setAlpha(0);

			}
		}

	}

	/**
	 * Rotates the icon with R.anim.rotate. When the rotation ends, the tag becomes true,
	 * layoutPays is placed below the top bar and the map is hidden, so the country panel takes its
	 * space. setFillAfter keeps the icon in its rotated state.
	 */
	private void closeAnnimation() {
		Animation rotate = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate);

		rotate.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				layoutPays.setTag(true);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.BELOW, R.id.top);
				layoutPays.setLayoutParams(params);
				llmap.setVisibility(View.INVISIBLE);
			}
		});

		rotate.setFillAfter(true);

		icon.startAnimation(rotate);
	}

	/**
	 * Reverses closeAnnimation: rotates back with rotate_in, then puts layoutPays below the map
	 * again, shows the map and sets the tag to false.
	 */
	private void openAnnimation() {
		Animation rotate = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_in);

		rotate.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				layoutPays.setTag(false);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.BELOW, R.id.llmap);
				layoutPays.setLayoutParams(params);
				llmap.setVisibility(View.VISIBLE);
			}
		});

		rotate.setFillAfter(true);

		icon.startAnimation(rotate);
	}

	/**
	 * Grows v from height 0 to its measured height: at interpolated time 0.5 a 300 pixel target
	 * gives 150, and at 1 the height becomes WRAP_CONTENT. With a duration of 0 it reaches the
	 * final state on its first frame.
	 */
	public static void expand(final View v) {
		v.measure(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		final int targtetHeight = v.getMeasuredHeight();

		// Height 0 before the view is shown, so it starts collapsed.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				v.getLayoutParams().height = interpolatedTime == 1 ? RelativeLayout.LayoutParams.WRAP_CONTENT
						: (int) (targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(0);
		v.startAnimation(a);
	}

	/**
	 * Makes a blocking network call and is run here only from background threads. Returns the body
	 * with "\n" after each line, or "error" if anything throws or the server answers other than 200.
	 * On success the body is cached as "PAYS".
	 */
	public String getPays() {
		String result = "error";
		try {
			DefaultHttpClient httpclient = MobiHTTPSClient.getHTTPClient();
			HttpPost httppost = new HttpPost(Utils.PAYS);
			httppost.setHeader("charset", "utf-8");

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			// The body is read before the status is checked; a reply other than 200 leaves result
			// as "error" and writes no cache.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = sb.toString();
				Utils.saveTextFile("PAYS", result, getActivity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Takes a continent id as found in Pays.getContinent_id(), compared exactly, case included,
	 * and does nothing while payss is null. Rebuilds selectedContinent and a fresh endless
	 * adapter, selects a start position, shows the continent name and refreshes the list with the
	 * first country as source, so the continent needs at least one country.
	 */
	public void setPays(String continent) {

		if (payss != null) {
			System.out.println(continent);
			selectedContinent = new ArrayList<Pays>();
			for (Pays pays : payss) {
				if (pays.getContinent_id().equals(continent))
					selectedContinent.add(pays);
			}
			System.out.println(selectedContinent.size());
			views = new ArrayList<View>();
			adapter = new CircularArrayAdapter(getActivity(), R.layout.pays,
					selectedContinent);
			gadapter = new GalleryAdapter(getActivity(), selectedContinent);
			horizontal.setAdapter(adapter);

			horizontal.setCallbackDuringFling(false);
			// Selection callbacks are off during a fling; position % size maps the endless Gallery
			// position back to a country.
			horizontal.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("selected");
					int p = position % selectedContinent.size();
					Pays pays = selectedContinent.get(p);
					selectedPays = pays.getPays();
					// Redrawing lets getView move the highlight to the new selectedPays.
					adapter.notifyDataSetChanged();
					RoamingTarifs.this.pays.setText(pays.getPays());
					setPaysValue(selectedContinent.get(position
							% selectedContinent.size()), destination);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// Europe starts at 0 + size * 100, which is index 0. Other continents start at
			// adapter.MIDDLE, also index 0, because MIDDLE is a multiple of size.
			if (continent.toLowerCase().equals("europe"))
				horizontal.setSelection((0 + selectedContinent.size() * 100));
			else
				horizontal.setSelection(adapter.MIDDLE);

			setContinentValue(continent);
			// The first country becomes the source at once, without waiting for the Gallery
			// selection callback.
			setPaysValue(selectedContinent.get(0), destination);
		}

	}

	/**
	 * Shows only the continent name and clears the country name; the map handler uses this when no
	 * data is loaded.
	 */
	private void setContinentValue(String continent) {
		RoamingTarifs.this.continent.setText(continent.toUpperCase());
		RoamingTarifs.this.pays.setText("");
	}

	/**
	 * Stores source and destination with their zone ids, then rebuilds VALUES and VALUESMAP. Each
	 * contract title gets a title row, followed by the values of the first tariff whose emission
	 * zone is the source zone and whose reception zone is the destination zone. A new
	 * SectionComposerAdapter is set at the end because it takes the sections when it is created.
	 */
	private void setPaysValue(Pays source, Pays destination) {
		System.out.println("refresh");
		this.preSource = source.getZone_id();
		this.preDest = destination.getZone_id();
		this.source = source;
		this.destination = destination;
		// Clearing also removes the three blank rows ValuesAdapter put there.
		this.VALUES.clear();
		// Sections follow the order of titleContrats. Indexes 0, 1 and 2 are gated by the source
		// country's classique_active, jawal_active and plafonne_active flags. Later contracts get
		// only their title row.
		for (int i = 0; i < titleContrats.size(); i++) {
			String title = titleContrats.get(i);
			// Title row of the section, first both in VALUES and in this title's list.
			TarifValue titre = new TarifValue("", "", title, "", "0", "", "",
					"");
			ArrayList<TarifValue> valu = new ArrayList<TarifValue>();
			this.VALUESMAP.put(title, valu);
			VALUES.add(titre);
			valu.add(titre);
			ArrayList<Tarif> tarifs = new ArrayList<Tarif>();
			// No contract with this title leaves tarifs empty, and no zone match leaves
			// tarifsValues empty, so such a section holds only its title.
			for (Contrat c : contrats) {
				if (c.getContrat().equals(title)) {
					tarifs = c.getTarifs();
					break;
				}
			}
			ArrayList<TarifValue> tarifsValues = new ArrayList<TarifValue>();
			for (Tarif t : tarifs) {
				if (t.getZone_emission().equals(preSource)
						&& t.getZone_reception().equals(preDest)) {
					tarifsValues = t.getTarifsValues();
					break;
				}
			}
			ArrayList<TarifValue> tVal = new ArrayList<TarifValue>();
			// When the flag is the string "false", each row keeps only its label and shows "-" as
			// tarif; any other value keeps the server rows as they are.
			if (i == 0) {
				if (this.source.getClassique_active().equals("false")) {
					for (TarifValue t : tarifsValues) {
						TarifValue tv = new TarifValue();
						tv.setBase("");
						tv.setDevise("");
						tv.setFrais_ajoute("");
						tv.setIcone("");
						tv.setLabel(t.getLabel());
						tv.setRemarque("");
						tv.setTarif("-");
						tVal.add(tv);
					}
					valu.addAll(tVal);
					VALUES.addAll(tVal);
				} else {
					valu.addAll(tarifsValues);
					VALUES.addAll(tarifsValues);
				}
			} else if (i == 1) {
				if (this.source.getJawal_active().equals("false")) {
					for (TarifValue t : tarifsValues) {
						TarifValue tv = new TarifValue();
						tv.setBase("");
						tv.setDevise("");
						tv.setFrais_ajoute("");
						tv.setIcone("");
						tv.setLabel(t.getLabel());
						tv.setRemarque("");
						tv.setTarif("-");
						tVal.add(tv);
					}
					valu.addAll(tVal);
					VALUES.addAll(tVal);
				} else {
					valu.addAll(tarifsValues);
					VALUES.addAll(tarifsValues);
				}
			} else if (i == 2) {
				if (this.source.getPlafonne_active().equals("false")) {
					for (TarifValue t : tarifsValues) {
						TarifValue tv = new TarifValue();
						tv.setBase("");
						tv.setDevise("");
						tv.setFrais_ajoute("");
						tv.setIcone("");
						tv.setLabel(t.getLabel());
						tv.setRemarque("");
						tv.setTarif("-");
						tVal.add(tv);
					}
					valu.addAll(tVal);
					VALUES.addAll(tVal);
				} else {
					valu.addAll(tarifsValues);
					VALUES.addAll(tarifsValues);
				}
			}

			// The last section gets two blank rows at its end, in VALUESMAP only, not in VALUES.
			if (i == titleContrats.size() - 1) {
				TarifValue null1 = new TarifValue("", "", "", "", "", "", "",
						"");
				valu.add(null1);
				valu.add(null1);

			}

			this.VALUESMAP.put(title, valu);
		}

		System.out.println("notify");
		// The pinned header is set before the adapter.
		this.listContent.setPinnedHeaderView(header);

		this.listContent.setAdapter(new SectionComposerAdapter());
		System.out.println("end nofity");

	}

	/**
	 * Runs on a new thread started from onCreateView. It reads countries, then tariffs, each from
	 * its cache file or the network, and parses them into the static lists. On the main thread it
	 * then starts cache refreshes, builds the search boxes if all went well and closes the
	 * progress dialog.
	 */
	Runnable loadTarifsTask = new Runnable() {
		String json;
		ProgressDialog progress;
		// Record whether a cached file was used, so that the final step refreshes it in the
		// background.
		boolean paysFromCache, taxFromCache;

		@Override
		public void run() {
			// ALLOK is set true before any work. Each failure path resets it to false, a malformed
			// answer at once and the others inside a runOnUiThread task. Those tasks are queued on
			// the main thread before the final task below, so the final ALLOK check already sees any
			// failure.
			ALLOK = true;
			// Kept for the whole load: getActivity() is null once the user has left the screen.
			final Activity activity = getActivity();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Posted to the main thread, so progress is set before the final step runs,
					// because both tasks are queued there in order.
					progress = ProgressDialog
							.show(activity, "",
									"Veuillez patienter...", true);

				}

			});
			// get pays
			payss = new ArrayList<Pays>();
			// A cached file is used at once and refreshed in the background later (paysFromCache = true).
			// With no cache the data is fetched now, and getPays has already saved it.
			if (Utils.getTextFile("PAYS", activity) == null) {
				json = getPays();
				paysFromCache = false;
			} else {
				json = Utils.getTextFile("PAYS", activity);
				paysFromCache = true;
			}
			// "error" is the value getPays and getTaxation return when the request throws or is
			// answered other than 200. Nothing is cached in that case.
			if (json.equals("error")) {

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ALLOK = false;
						Toast.makeText(activity,
								activity.getResources().getString(R.string.verifier_internet), Toast.LENGTH_SHORT)
								.show();

					}
				});

			} else
				try {

					// Expected shape: header.status, "OK" on success, and a response object with
					// one array per continent key listed below. A missing key or field throws
					// JSONException and empties payss.
					JSONObject json2 = new JSONObject(json);
					final JSONObject header = json2.getJSONObject("header");
					String status = header.getString("status");
					if (status.equals("OK")) {
						JSONObject response = json2.getJSONObject("response");
						ArrayList<String> continents = new ArrayList<String>();
						// payss is filled continent by continent in this order, and within each
						// continent in the order of the server's array.
						continents.add("afrique");
						continents.add("amerique");
						continents.add("asie");
						continents.add("europe");
						continents.add("oceanie");

						for (String s : continents) {
							JSONArray listePays = response.getJSONArray(s);

							for (int i = 0; i < listePays.length(); i++) {
								Pays p = new Pays();

								JSONObject paysJson = listePays.getJSONObject(i);
								p.setId(paysJson.getString("id"));
								p.setPays(paysJson.getString("pays"));
								p.setPays_ligne_2(paysJson.getString("pays_ligne_2"));
								p.setCapitale(paysJson.getString("capitale"));
								p.setContinent_id(paysJson.getString("continent_id"));
								p.setZone_id(paysJson.getString("zone_id"));
								// Flag name is "i" plus drapeau_name up to its first dot or slash,
								// so "fr.png" gives "ifr".
								p.setDrapeau("i"
										+ paysJson.getString("drapeau_name")
												.replace(".", "/").split("/")[0]);

								// When no drawable has that name, the flag is downloaded from the
								// drapeau URL and kept as a base64 string, and a failed download
								// only prints its stack trace. With a local drawable, drapeau64 is
								// null, which the adapters read as a cue to use the resource.
								if (activity.getResources().getIdentifier(p.getDrapeau(),
										"drawable",
										activity.getPackageName()) == 0) {
									try {
										p.setDrapeau64(Utils
												.imageToBase64String(Utils
														.drawableFromUrl(
																paysJson.getString("drapeau"),
																"",
																activity)));
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									p.setDrapeau64(null);
								}

								// The *_active flags are kept as strings; setPaysValue compares
								// classique_active, jawal_active and plafonne_active with "false".
								p.setClassique_active(paysJson
										.getString("classique_active"));

								p.setClassique_data_active(paysJson
										.getString("classique_data_active"));

								p.setClassique_mms_active(paysJson
										.getString("classique_mms_active"));

								p.setJawal_active(paysJson.getString("jawal_active"));

								p.setJawal_data_active(paysJson
										.getString("jawal_data_active"));

								p.setJawal_mms_active(paysJson
										.getString("jawal_mms_active"));

								p.setPlafonne_active(paysJson
										.getString("plafonne_active"));

								p.setPlafonne_data_active(paysJson
										.getString("plafonne_data_active"));

								p.setPlafonne_mms_active(paysJson
										.getString("plafonne_mms_active"));

								payss.add(p);
							}
						}

					} else {

						// A status other than "OK" shows the header's message as a toast and fails
						// the load.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									ALLOK = false;
									Toast.makeText(activity,
											header.getString("message"), Toast.LENGTH_SHORT)
											.show();

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});

					}

				} catch (JSONException e) {
					// A parse error leaves nothing half filled: payss is emptied.
					e.printStackTrace();
					ALLOK = false;
					payss.clear();
				}

			// get TAXATION
			if (Utils.getTextFile("TAXATION", activity) == null) {
				System.out.println("taxation not found");
				json = getTaxation();
				taxFromCache = false;
			} else {
				System.out.println("taxation found");
				json = Utils.getTextFile("TAXATION", activity);
				taxFromCache = true;
			}
			// Both lists are replaced before parsing, so after a failed load they are empty, not
			// null. The check in onCreateView then loads them again.
			titleContrats = new ArrayList<String>();
			contrats = new ArrayList<Contrat>();
			// An "error" answer leaves both fresh lists empty and fails the load in a main-thread
			// task.
			if (json.equals("error")) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							ALLOK = false;
							Toast.makeText(activity,
									activity.getResources().getString(R.string.verifier_internet), Toast.LENGTH_SHORT).show();

						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}
				});

			} else
				try {

					// Expected shape: header.status and a response array of contracts, each with a
					// contrat title and tarifs keyed by zone_emission and zone_reception, each of
					// which holds its own tarifs array of values.
					JSONObject json2 = new JSONObject(json);
					final JSONObject header = json2.getJSONObject("header");
					String status = header.getString("status");
					if (status.equals("OK")) {
						JSONArray response = json2.getJSONArray("response");
						for (int i = 0; i < response.length(); i++) {
							JSONObject contratJson = response.getJSONObject(i);
							Contrat c = new Contrat();
							String title = contratJson.getString("contrat");
							// titleContrats keeps the server's order, which fixes the section
							// order and the indexes 0, 1 and 2 that setPaysValue gates.
							titleContrats.add(title);
							c.setContrat(title);
							ArrayList<Tarif> listTarif = new ArrayList<Tarif>();
							JSONArray tarifs = contratJson.getJSONArray("tarifs");
							for (int j = 0; j < tarifs.length(); j++) {
								Tarif ta = new Tarif();
								JSONObject tr = tarifs.getJSONObject(j);
								ta.setZone_emission(tr
										.getString("zone_emission"));
								ta.setZone_reception(tr
										.getString("zone_reception"));

								ArrayList<TarifValue> listTarifsValue = new ArrayList<TarifValue>();
								JSONArray tarifsValue = tr
										.getJSONArray("tarifs");
								for (int k = 0; k < tarifsValue.length(); k++) {
									TarifValue tav = new TarifValue();
									JSONObject trvv = tarifsValue
											.getJSONObject(k);
									// Icon name is "i" plus the last path segment of icone up to
									// its first dot, so "a/b/call.png" becomes "icall".
									String iconn[] = trvv.getString("icone")
											.split("/");
									tav.setIcone("i"
											+ iconn[iconn.length - 1].replace(
													".", "/").split("/")[0]);

									tav.setLabel(trvv.getString("label"));
									tav.setTarif(trvv.getString("tarif"));
									tav.setDevise(trvv.getString("devise"));
									tav.setBase(trvv.getString("base"));
									tav.setRemarque(trvv.getString("remarque"));
									tav.setFrais_ajoute(trvv
											.getString("frais_ajoute"));
									listTarifsValue.add(tav);
								}
								ta.setTarifsValues(listTarifsValue);

								listTarif.add(ta);
							}
							c.setTarifs(listTarif);

							contrats.add(c);
						}

					} else {

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									ALLOK = false;
									Toast.makeText(activity,
											header.getString("message"), Toast.LENGTH_SHORT)
											.show();

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});

					}

				} catch (JSONException e) {
					e.printStackTrace();
					ALLOK = false;
					contrats.clear();
				}

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Refreshes run only for data that was served from cache, after a failed load
					// too. The next opening of the screen reads the updated file.
					if (paysFromCache)
						new Thread(GetPAYS).start();

					if (taxFromCache)
						new Thread(GetTaxation).start();

					// isAdded() is checked because the fragment can be detached while loading, and
					// autoComplete needs its Activity and views.
					if (ALLOK && isAdded()) {
						autoComplete();

					}

					// Any exception while closing the dialog is ignored.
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
	 * Background refresh of the country cache; getPays saves the new file on success, and the
	 * returned string is not read here.
	 */
	Runnable GetPAYS = new Runnable() {

		@Override
		public void run() {

			getPays();

		}
	};
	/**
	 * Background refresh of the tariff cache through getTaxation, which saves the file on success.
	 */
	Runnable GetTaxation = new Runnable() {

		@Override
		public void run() {

			getTaxation();

		}
	};

	/**
	 * Same steps as getPays against Utils.TAXATION, cached as "TAXATION": returns the body with
	 * "\n" after each line, or "error" when anything throws or the status is not 200.
	 */
	public String getTaxation() {
		String result = "error";
		try {
			DefaultHttpClient httpclient = MobiHTTPSClient.getHTTPClient();
			HttpPost httppost = new HttpPost(Utils.TAXATION);
			httppost.setHeader("charset", "utf-8");

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = sb.toString();

				Utils.saveTextFile("TAXATION", result, getActivity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the continent id of the first country whose name equals p ignoring case, or "" when
	 * none does.
	 */
	public String getContinentOfPays(String p) {
		String continent_id = "";
		for (Pays pays : payss) {
			if (pays.getPays().toLowerCase().equals(p.toLowerCase())) {
				continent_id = pays.getContinent_id();
				break;
			}
		}
		return continent_id;
	}

	/**
	 * Shows the map image for a continent and fills the Gallery through setPays, comparing without
	 * case. Any other value, "" included, falls through to afrique.
	 */
	public void setMapOfContinent(String continent) {
		if (continent.toLowerCase().equals("europe")) {
			map.setImageResource(R.drawable.europe);

			setPays("europe");
		} else if (continent.toLowerCase().equals("oceanie")) {
			map.setImageResource(R.drawable.australia);

			setPays("oceanie");
		} else if (continent.toLowerCase().equals("amerique")) {
			map.setImageResource(R.drawable.america);

			setPays("amerique");
		} else if (continent.toLowerCase().equals("asie")) {
			map.setImageResource(R.drawable.assia);

			setPays("asie");
		} else {
			map.setImageResource(R.drawable.afrique);

			setPays("afrique");
		}
	}

	/**
	 * Endless adapter for the Gallery: it reports Integer.MAX_VALUE items and maps each position
	 * to data by modulo, so scrolling wraps around the continent's countries.
	 */
	public class CircularArrayAdapter extends ArrayAdapter<Pays> {
		public final int MIDDLE;

		public final static int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
		private ArrayList<Pays> data;

		public CircularArrayAdapter(Context context, int textViewResourceId,
				ArrayList<Pays> data) {
			super(context, textViewResourceId, data);
			this.data = data;
			// MIDDLE is the largest multiple of data.size() not above HALF_MAX_VALUE, so it maps
			// to index 0. With HALF_MAX_VALUE 1073741823 and 5 countries, 1073741823 % 5 = 3 and
			// MIDDLE = 1073741820. data must not be empty, because a size of 0 makes the modulo
			// throw ArithmeticException.
			this.MIDDLE = HALF_MAX_VALUE - HALF_MAX_VALUE % data.size();

		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Pays getItem(int position) {
			// The same modulo as the constructor, so position 1203 with 12 countries returns index
			// 3.
			return this.data.get(position % this.data.size());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Pays item = getItem(position);

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.pays, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			LinearLayout si = (LinearLayout) view.findViewById(R.id.selected);
			FrameLayout v = (FrameLayout) view.findViewById(R.id.paysview);
			v.setForeground(getResources().getDrawable(R.drawable.rect));
			// The country named selectedPays shows its marker with no dimming; every other flag
			// gets the rect foreground at alpha 100.
			if (selectedPays.equals(item.getPays())) {
				si.setVisibility(View.VISIBLE);
				v.getForeground().setAlpha(0);
			} else {
				si.setVisibility(View.INVISIBLE);
				v.getForeground().setAlpha(100);
			}

			System.out.println("ddd" + item.getDrapeau());

			Drawable dr = null;

			// A base64 flag is decoded; otherwise the drawable named by getDrapeau is used, or
			// defaultflag when that name has no resource.
			if (item.getDrapeau64() != null)
				dr = Utils.getBitmapFromBase64FullSize(item.getDrapeau64(),
						getContext());
			else {

				int resID = getResources().getIdentifier(item.getDrapeau(),
						"drawable", getActivity().getPackageName());

				if (resID == 0)
					resID = getResources().getIdentifier("defaultflag",
							"drawable", getActivity().getPackageName());
				dr = getResources().getDrawable(resID);

			}

			// The bitmap is copied, then scaled by R.integer.is_siii: 1 keeps the size, 2 gives
			// 0.8, 4 gives 1.3 and any other value 0.7, so a 100 by 60 flag becomes 70 by 42. The
			// cast requires a BitmapDrawable.
			Bitmap mutableBitmap = Bitmap
					.createBitmap(((BitmapDrawable) dr).getBitmap());

			Bitmap bitmap = null;

			if (getResources().getInteger(R.integer.is_siii) == 1) {
				bitmap = Bitmap.createScaledBitmap(mutableBitmap,
						mutableBitmap.getWidth() * 1,
						mutableBitmap.getHeight() * 1, true);
			} else if (getResources().getInteger(R.integer.is_siii) == 2) {
				bitmap = Bitmap.createScaledBitmap(mutableBitmap,
						(int) (mutableBitmap.getWidth() * 0.8),
						(int) (mutableBitmap.getHeight() * 0.8), true);
			} else if (getResources().getInteger(R.integer.is_siii) == 4) {
				bitmap = Bitmap.createScaledBitmap(mutableBitmap,
						(int) (mutableBitmap.getWidth() * 1.3),
						(int) (mutableBitmap.getHeight() * 1.3), true);
			} else
				bitmap = Bitmap.createScaledBitmap(mutableBitmap,
						(int) (mutableBitmap.getWidth() * 0.7),
						(int) (mutableBitmap.getHeight() * 0.7), true);

			img.setImageBitmap(bitmap);

			return view;
		}
	}

	/**
	 * Sectioned adapter for the AmazingListView. all is taken from getAllData when the adapter is
	 * created, so each setPaysValue creates a new one. Positions run over the sections' lists in
	 * order, each section starting with its title row.
	 */
	class SectionComposerAdapter extends AmazingAdapter {

		List<Pair<String, List<TarifValue>>> all = getAllData();

		public SectionComposerAdapter() {

		}

		@Override
		public int getCount() {
			// Sum of the section sizes, with title and blank rows counted as items.
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public TarifValue getItem(int position) {
			// Walks the sections with c as the first position of the current one: with sizes 4, 3
			// and 5, position 5 falls in section 1 at index 1. Past the end it returns null.
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return all.get(i).second.get(position - c);
				}
				c += all.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			TarifValue t = getItem(position);
			View v = null;

			// A devise of "0" marks a title row, drawn with tarif_title; any other row uses
			// tarif_desc.
			if (t.getDevise().equals("0")) {
				LayoutInflater vi = LayoutInflater.from(getActivity());
				convertView = vi.inflate(R.layout.tarif_title, null);
				TextView to = (TextView) convertView.findViewById(R.id.title);
				to.setText(t.getLabel());
				v = convertView;

			} else {
				LayoutInflater vi = LayoutInflater.from(getActivity());
				convertView = vi.inflate(R.layout.tarif_desc, null);
				TextView label = (TextView) convertView.findViewById(R.id.label);
				TextView remarque = (TextView) convertView
						.findViewById(R.id.remarque);
				TextView tarif = (TextView) convertView.findViewById(R.id.tarif);
				TextView devise = (TextView) convertView
						.findViewById(R.id.devise);
				TextView base = (TextView) convertView.findViewById(R.id.base);
				ImageView icon = (ImageView) convertView
						.findViewById(R.id.icon);

				LinearLayout div = (LinearLayout) convertView
						.findViewById(R.id.div);

				System.out.println(t);
				label.setText(t.getLabel());
				remarque.setText(t.getRemarque());
				tarif.setText(t.getTarif());
				devise.setText(t.getDevise());
				base.setText(t.getBase());
				int resID = getResources().getIdentifier(t.getIcone(),
						"drawable", getActivity().getPackageName());
				// A named icon is drawn; with no matching resource and an empty label, as in the
				// blank rows, the icon and divider are hidden.
				if (resID != 0) {
					icon.setImageBitmap(((BitmapDrawable) getResources()
							.getDrawable(resID)).getBitmap());

				} else if (t.getLabel().equals("")) {
					icon.setVisibility(View.INVISIBLE);
					div.setVisibility(View.GONE);
				}
				v = convertView;
			}

			return v;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {

			// The section title is shown only when the list asks for a header on this row; any
			// exception is ignored.
			try {
				if (displaySectionHeader) {
					TextView section = (TextView) view.findViewById(R.id.title);
					view.findViewById(R.id.title).setVisibility(View.VISIBLE);
					section.setText(getSections()[getSectionForPosition(position)]);

				} else {
					view.findViewById(R.id.title).setVisibility(View.GONE);

				}
			} catch (Exception e) {
			}

		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView section = (TextView) header;
			section.setText(getSections()[getSectionForPosition(position)]);
			// The fade alpha goes into the top byte of an ARGB colour: alpha 255 gives 0xFF4C4C4C
			// for the background and opaque white text.
			section.setBackgroundColor(alpha << 24 | (0x4c4c4c));
			section.setTextColor(alpha << 24 | (0xffffff));

		}

		@Override
		public int getPositionForSection(int section) {
			// The section index is clamped into range before the sizes are walked; with sizes 4, 3
			// and 5, section 2 starts at 7.
			if (section < 0)
				section = 0;
			if (section >= all.size())
				section = all.size() - 1;
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) {
					return c;
				}
				c += all.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Inverse of getPositionForSection, returning -1 for a position past the last section.
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c += all.get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
			// Section names are the contract titles, in titleContrats order.
			String[] res = new String[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}

			return res;
		}

	}

	/**
	 * One pair per contract title, in titleContrats order, each with the list last stored by
	 * setPaysValue.
	 */
	public List<Pair<String, List<TarifValue>>> getAllData() {
		List<Pair<String, List<TarifValue>>> s = new ArrayList<Pair<String, List<TarifValue>>>();

		for (int i = 0; i < titleContrats.size(); i++) {
			s.add(getOneSection(i));
		}
		return s;
	}

	/**
	 * Pairs the title at position with its list in VALUESMAP; the list is null for a title that
	 * setPaysValue has not stored yet.
	 */
	public Pair<String, List<TarifValue>> getOneSection(int position) {
		return new Pair<String, List<TarifValue>>(titleContrats.get(position),
				VALUESMAP.get(titleContrats.get(position)));
	}

	/**
	 * Plain adapter over a flat TarifValue list with the same row drawing as
	 * SectionComposerAdapter.
	 */
	public class ValuesAdapter extends BaseAdapter {
		Context context;
		ArrayList<TarifValue> data;

		ValuesAdapter(Context context, ArrayList<TarifValue> data) {
			this.context = context;
			this.data = data;
			// Three blank rows are appended to the caller's list itself; built on VALUES, they
			// stay until setPaysValue clears it.
			TarifValue null1 = new TarifValue("", "", "", "", "", "", "", "");
			this.data.add(null1);
			this.data.add(null1);
			this.data.add(null1);
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("pos " + position);
			TarifValue t = this.data.get(position);
			View v = null;

			// Same title and row rules as getAmazingView.
			if (t.getDevise().equals("0")) {
				LayoutInflater vi = LayoutInflater.from(getActivity());
				convertView = vi.inflate(R.layout.tarif_title, null);
				TextView to = (TextView) convertView.findViewById(R.id.title);
				to.setText(t.getLabel());
				v = convertView;

			} else {
				LayoutInflater vi = LayoutInflater.from(getActivity());
				convertView = vi.inflate(R.layout.tarif_desc, null);
				TextView label = (TextView) convertView.findViewById(R.id.label);
				TextView remarque = (TextView) convertView
						.findViewById(R.id.remarque);
				TextView tarif = (TextView) convertView.findViewById(R.id.tarif);
				TextView devise = (TextView) convertView
						.findViewById(R.id.devise);
				TextView base = (TextView) convertView.findViewById(R.id.base);
				ImageView icon = (ImageView) convertView
						.findViewById(R.id.icon);
				LinearLayout div = (LinearLayout) convertView
						.findViewById(R.id.div);

				label.setText(t.getLabel());
				remarque.setText(t.getRemarque());
				tarif.setText(t.getTarif());
				devise.setText(t.getDevise());
				base.setText(t.getBase());
				int resID = getResources().getIdentifier(t.getIcone(),
						"drawable", getActivity().getPackageName());
				if (resID != 0) {
					icon.setImageBitmap(((BitmapDrawable) getResources()
							.getDrawable(resID)).getBitmap());

				} else if (t.getLabel().equals("")) {
					icon.setVisibility(View.INVISIBLE);
					div.setVisibility(View.GONE);
				}
				v = convertView;
			}

			return v;
		}

	}

	/**
	 * Adapter over a country list of fixed length, drawing flags the same way as
	 * CircularArrayAdapter.
	 */
	public class GalleryAdapter extends BaseAdapter {
		Context context;
		ArrayList<Pays> data;

		GalleryAdapter(Context context, ArrayList<Pays> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The item is read from selectedContinent, not from data, so position must be in range
			// for the current continent.
			Pays item = selectedContinent.get(position);

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.pays, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			LinearLayout si = (LinearLayout) view.findViewById(R.id.selected);
			FrameLayout v = (FrameLayout) view.findViewById(R.id.paysview);
			v.setForeground(getResources().getDrawable(R.drawable.rect));

			if (selectedPays.equals(item.getPays())) {
				si.setVisibility(View.VISIBLE);
				v.getForeground().setAlpha(0);
			} else {
				si.setVisibility(View.INVISIBLE);
				v.getForeground().setAlpha(100);
			}

			// Every inflated view is also added to views.
			views.add(view);

			Drawable dr = null;

			if (item.getDrapeau64() != null)
				dr = Utils.getBitmapFromBase64FullSize(item.getDrapeau64(),
						getActivity());
			else {

				int resID = getResources().getIdentifier(item.getDrapeau(),
						"drawable", getActivity().getPackageName());

				if (resID == 0)
					resID = getResources().getIdentifier("defaultflag",
							"drawable", getActivity().getPackageName());
				dr = getResources().getDrawable(resID);

			}

			Bitmap mutableBitmap = Bitmap
					.createBitmap(((BitmapDrawable) dr).getBitmap());

			Bitmap bitmap = null;

			// Same scaling rule as CircularArrayAdapter, read through the stored context.
			if (context.getResources().getInteger(R.integer.is_siii) == 1) {
				bitmap = Bitmap.createScaledBitmap(mutableBitmap,
						mutableBitmap.getWidth() * 1,
						mutableBitmap.getHeight() * 1, true);
			} else if (context.getResources().getInteger(R.integer.is_siii) == 2) {
				bitmap = Bitmap.createScaledBitmap(mutableBitmap,
						(int) (mutableBitmap.getWidth() * 0.8),
						(int) (mutableBitmap.getHeight() * 0.8), true);
			} else if (context.getResources().getInteger(R.integer.is_siii) == 4) {
				bitmap = Bitmap.createScaledBitmap(mutableBitmap,
						(int) (mutableBitmap.getWidth() * 1.3),
						(int) (mutableBitmap.getHeight() * 1.3), true);
			} else
				bitmap = Bitmap.createScaledBitmap(mutableBitmap,
						(int) (mutableBitmap.getWidth() * 0.7),
						(int) (mutableBitmap.getHeight() * 0.7), true);

			img.setImageBitmap(bitmap);

			return view;
		}

	}

	@Override
	public void onResume() {
		// Registers the shake listener for accelerometer events at UI rate; onPause removes it, so
		// shakes are handled only while the fragment is resumed.
		mSensorManager.registerListener(mShake,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		super.onResume();
	}

	/**
	 * ArrayAdapter over Pays that draws each country name in an itm row.
	 */
	public class AutoComplete extends ArrayAdapter<Pays> {
		private ArrayList<Pays> data;

		public AutoComplete(Context context, int textViewResourceId,
				ArrayList<Pays> data) {
			super(context, textViewResourceId, data);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Pays getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Pays item = data.get(position);

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.itm, null);
			TextView tt = (TextView) view.findViewById(R.id.tt);
			tt.setText(item.getPays());
			return view;
		}

	}

	@Override
	public void onPause() {
		mSensorManager.unregisterListener(mShake);
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop; 10000 ms is the session
		// continuation time given to the agent.
		FlurryAgent.onStartSession(getActivity(),
				getString(R.string.code_flurry));
		FlurryAgent.setContinueSessionMillis(10000);
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(getActivity());
		super.onStop();
	}

}
