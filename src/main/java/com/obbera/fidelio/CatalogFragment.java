/*
 * Shows the points catalogue: a brand carousel above a staggered grid of products, with a range
 * slider that narrows products by required points. onCreate schedules init() on the UI thread, and
 * init() wires the carousel and slider before calling the base class. setUpLayout then parses the
 * stored response once into mProduits and mMarques, and binds the grid to mFiltredProduits. Brand
 * clicks and slider moves both rebuild mFiltredProduits through filter(marque, Min, Max) from the
 * current brand and bounds, and a grid click opens the product sheet for that list's entry.
 * Several views and the last parsed product are kept in static fields, replaced on each inflation
 * or parse.
 */
package com.obbera.fidelio;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obbera.beans.Marque;
import com.obbera.beans.Produit;
import com.obbera.beans.ProduitPropriete;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.ConnectivityUtil;
import com.obbera.common.CoverFlow;
import com.obbera.common.CoverFlowImageAdapter;
import com.obbera.common.GridAdapter;
import com.obbera.common.RangeSeekBar;
import com.obbera.common.StaggeredGridView;
import com.obbera.common.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
		StaggeredGridView.OnItemClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "CatalogFragment";
	private CoverFlow mMarquesGallery;
	private StaggeredGridView mProduitsGrid;
	/**
	 * Every product parsed from the response; the filters read it and never change it.
	 */
	private ArrayList<Produit> mProduits;
	/**
	 * Products the grid shows; each filter call replaces it with a new list and hands that list to
	 * the adapter, so grid positions index into it.
	 */
	private ArrayList<Produit> mFiltredProduits;
	private TextView mMarqueSelectionne;
	private GridAdapter mGridAdapter;
	/**
	 * Brand value meaning no brand filter; filter(marque, Min, Max) compares against this constant
	 * by reference.
	 */
	private final static String TOUTES_LES_MARQUES = "Toutes les marques";
	private Context context;
	private ArrayList<Marque> mMarques;
	public static boolean isMenuViwed = false;
	private View mView;
	public static RelativeLayout layout;
	public static LinearLayout headerMespoints;
	public static TextView monSolde, finContrat;
	public static TextView Tel;
	private CoverFlowImageAdapter mCoverImageAdapter;
	public static Produit produit;
	public static ArrayList<ProduitPropriete> prop;
	public static RelativeLayout InfoError;
	private RelativeLayout filterError;
	public static RelativeLayout CnxError;
	ImageView imgCarossel;
	public ViewGroup mCatalogfiltreRL;
	private ViewGroup mCatalogfiltreSilderRL;
	private RangeSeekBar<Integer> mSimulatorSlider;
	private TextView mFiltreMin;
	private TextView mFiltreMax;
	ImageView clickBg;
	/**
	 * Set by a timer shortly after setUpLayout; until then carousel clicks only hide the gray
	 * overlay instead of filtering.
	 */
	private boolean startFilteing = false;
	ImageView imgData;
	/**
	 * Current lower and upper points bounds, both inclusive, kept in step with the slider, whose
	 * range is also 0 to 10000.
	 */
	Integer Min = 0;
	Integer Max = 10000;
	/**
	 * Brand currently selected in the carousel, used with Min and Max by every slider or carousel
	 * filter.
	 */
	String marque = TOUTES_LES_MARQUES;
	private RelativeLayout mLoadingRL;
	public static boolean filtering = false;
	private String propriete = null;
	public static final int STATUS_COMPLETE = 100;
	private boolean isFromWidget = false;
	public static final int STATUS_UPDATE = 101;
	private View headerView;
	public static RelativeLayout bgFilter;
	private ImageView imgFilter;
	private ArrayList<Produit> mFiltredProduitss;
	private ProgressBar probar;
	private static String agen;
	int increment;
	int progress;
	private ListView mList;
	private Switch mSwitch;

	private ImageView mBlurredImage;

	private ImageView mNormalImage;
	private static final int TOP_HEIGHT = 700;
	private static final String BLURRED_IMG_PATH = "blurred_image.png";
	private float alpha;

	public CatalogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainActivity.pause = false;
		FlurryAgent.onEvent("Catalogue - Catalogue");

		context = this.getActivity();

		mProduits = new ArrayList<Produit>();
		mMarques = new ArrayList<Marque>();
		mFiltredProduits = new ArrayList<Produit>();

		// Posts init() to the UI thread because it touches views; the timer cancels itself after
		// its one run so its background thread ends.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				CatalogFragment.this.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						init();
					}
				});
				timer.cancel();
			}

		}, 0);

		// A second one-shot timer, 10 ms later, starts the two background tasks on the UI thread
		// with the context captured above.
		Timer timer2 = new Timer();
		timer2.schedule(new TimerTask() {

			@Override
			public void run() {
				CatalogFragment.this.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						new PartageAs(context);
						new MessageMesPointsAS(context).execute();
					}
				});
				timer2.cancel();
			}

		}, 10);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		MainActivity.pause = false;
		mView = inflater.inflate(R.layout.catalog_fragment_grid_layout, container, false);

		final Typeface tf1 = Typeface.createFromAsset(getActivity().getAssets(), "helvetica.ttf");

		BaseActivity.mHeaderTitle.setText("   " + "Catalogue" + "   ");

		// Gray overlay behind the filter panel; hidden until initFiltreLayout opens the panel.
		bgFilter = (RelativeLayout) mView.findViewById(R.id.catalog_filtre_gray_rl);
		bgFilter.setVisibility(View.GONE);

		// The shared header shows a back button instead of the menu while the catalogue is shown.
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

		layout = (RelativeLayout) mView.findViewById(R.id.GeneralCataloge);

		layout.setBackgroundResource(R.drawable.catalog_produits_bg);

		headerMespoints = (LinearLayout) mView.findViewById(R.id.headMesPoint);
		InfoError = (RelativeLayout) mView.findViewById(R.id.Messageerror);
		imgData = (ImageView) mView.findViewById(R.id.data);
		imgData.setOnClickListener(this);
		filterError = (RelativeLayout) mView.findViewById(R.id.Message_filter);

		CnxError = (RelativeLayout) mView.findViewById(R.id.Message_CNX);

		InfoError.setVisibility(View.GONE);
		// Mes points //
		Tel = (TextView) mView.findViewById(R.id.textTel);
		Tel.setTypeface(tf1);
		monSolde = (TextView) mView.findViewById(R.id.SoldeFidelio);
		monSolde.setTypeface(tf1);
		finContrat = (TextView) mView.findViewById(R.id.textEngagement);
		finContrat.setTypeface(tf1);

		BaseActivity.buttonFilter.setVisibility(View.VISIBLE);

		// check the network //

		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		// Online, the loading texts stay until setUpLayout hides them; offline they are hidden,
		// and the connection error appears only when no products were loaded, so a fragment that
		// kept its products still shows them.
		if (ConnectivityUtil.isOnline(connManager)) {

			MainActivity.txtChargement.setVisibility(View.VISIBLE);
			MainActivity.txtChargementCata.setVisibility(View.VISIBLE);
			MainActivity.txtChargementCata.setText(getString(R.string.ChargementCatalogue));

		} else {

			MainActivity.txtChargement.setVisibility(View.GONE);
			MainActivity.txtChargementCata.setVisibility(View.GONE);
			if (mProduits.size() == 0) {
				CnxError.setVisibility(View.VISIBLE);
			}

		}

		// The points bar appears only when an account number was saved earlier; balance and end
		// date come from the same saved text files.
		if (Utils.getTextFile("Moncompte", getActivity()) != null) {
			BaseActivity.mHeaderTitle.setText("   " + "Catalogue" + "   ");
			headerMespoints.setVisibility(View.VISIBLE);
			Tel.setText(Utils.getTextFile("Moncompte", getActivity()));
			monSolde.setText(Utils.getTextFile("Point", getActivity()));
			finContrat.setText(Utils.getTextFile("DateFin", getActivity()));
		}
		// A non-empty filtered list means this instance already loaded data before its view was
		// rebuilt, so the layout is rebuilt from memory.
		if (mFiltredProduits.size() > 0) {
			mMarquesGallery.setAdapter(mCoverImageAdapter);
			setUpLayout();

		}

		Utils.initBanners(getActivity());

		flou();

		return mView;
	}

	private void updateView(int width) {
		// Scales the saved blurred image to the given width, keeping its aspect ratio: a 400×200
		// bitmap at width 800 becomes 800×400. The height is computed in float before the int
		// cast, so it is truncated only once.
		Bitmap blurredBitmap = BitmapFactory.decodeFile(getActivity().getFilesDir() + BLURRED_IMG_PATH);

		// Resize the bitmap to the required width
		Bitmap newBitmap = Bitmap.createScaledBitmap(blurredBitmap, width, (int) ((float) blurredBitmap.getHeight() * width / blurredBitmap
				.getWidth()), false);
		mBlurredImage.setImageBitmap(newBitmap);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// init() runs here as well as from the onCreate timer and the retry click; each call
		// rebinds listeners and builds a fresh slider.
		init();

		super.onViewCreated(view, savedInstanceState);

		Utils.getTextFile("IsVideoPosted", context);
		// When the video banner dialog is dismissed, both the normal and blurred images are
		// hidden.
		Utils.VideoBanner("http://video.example/clients/pratique/mt.mp4", getActivity())
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				mView.findViewById(R.id.normal_image).setVisibility(View.INVISIBLE);
				mView.findViewById(R.id.blurred_image).setVisibility(View.INVISIBLE);

			}
		});

	}

	@Override
	public void init() {

		// The catalogue endpoint is set before super.init() is called at the end of this method.
		setmURL("https://api.example/service.php/api/catalogue?version=1.5");

		// Highlights the catalogue entry in the host's menu; any failure, such as a host that is
		// not a BaseActivity, is ignored.
		try {
			((BaseActivity) getActivity()).setmSelectedMenuItem(R.id.menu_item_one);
		} catch (Exception e) {

		}

		mMarquesGallery = (CoverFlow) mView.findViewById(R.id.coverflow);

		mMarquesGallery.setOnItemSelectedListener(this);
		mMarquesGallery.setSpacing(0);
		mMarquesGallery.setSelection(0, true);
		mMarquesGallery.setAnimationDuration(0);
		mMarquesGallery.setOnItemClickListener(this);

		mMarquesGallery.setAdapter(mCoverImageAdapter);
		mMarqueSelectionne = (TextView) mView.findViewById(R.id.catalog_filtre_caroussel_marque_selectionne);

		mCatalogfiltreRL = (ViewGroup) mView.findViewById(R.id.catalog_filtre_rl);

		mCatalogfiltreSilderRL = (ViewGroup) mView.findViewById(R.id.catalog_filtre_slider_rl);
		mCatalogfiltreSilderRL.setBackgroundResource(R.drawable.catalog_filtre_slider_rl_bg_image);
		mSimulatorSlider = new RangeSeekBar<Integer>(0, 10000, getActivity());

		// Each move stores the new bounds and refilters with the current brand; dragging to 500
		// and 2000 keeps products needing 500 to 2000 points inclusive.
		mSimulatorSlider.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				// handle changed range values
				Min = minValue;
				Max = maxValue;
				filter(marque, Min, Max);
				mFiltreMax.setText("" + Max);
				mFiltreMin.setText("" + Min);
			}
		});
		mFiltreMax = (TextView) mView.findViewById(R.id.catalog_simulateur_max_tv);
		mFiltreMin = (TextView) mView.findViewById(R.id.catalog_simulateur_min_tv);

		super.init();
	}

	@Override
	public void setUpLayout() {

		AgencesFragment.mp = false;

		// Parsing happens only while mProduits is empty, so a later call, such as from
		// onCreateView after the view is rebuilt, reuses the products instead of adding them
		// again.
		if (mProduits.size() == 0) {

			MainActivity.txtChargement.setVisibility(View.VISIBLE);
			MainActivity.txtChargementCata.setVisibility(View.VISIBLE);
			try {

				// Expects a response member holding a catalogue array of products, a
				// complement_argent string saved to a text file, and a logos array of brand and
				// logo pairs. On a JSONException parsing stops, items read so far are kept and the
				// error is only logged.
				JSONObject root = new JSONObject(getmResponse());
				JSONArray jsonArray = root.getJSONObject("response").getJSONArray("catalogue");

				Utils.saveTextFile("complement_argent", root.getJSONObject("response").getString("complement_argent"), context);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					produit = lireProduit(jsonObject);

					mProduits.add(produit);

				}

				// An empty catalogue shows the information message; otherwise both the information
				// and connection messages are hidden.
				if (mProduits.size() == 0) {
					InfoError.setVisibility(View.VISIBLE);
				} else {
					InfoError.setVisibility(View.GONE);
					CnxError.setVisibility(View.GONE);

				}

				JSONArray logos = root.getJSONObject("response").getJSONArray("logos");

				for (int j = 0; j < logos.length(); j++) {
					Marque marque = new Marque(logos.getJSONObject(j).getString("marque"), logos.getJSONObject(j).getString("logo"));
					mMarques.add(marque);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		MainActivity.txtChargement.setVisibility(View.GONE);
		MainActivity.txtChargementCata.setVisibility(View.GONE);

		// Seeds the shown list with every product the first time; a list already filtered is kept.
		if (mFiltredProduits.size() == 0) {
			mFiltredProduits.addAll(mProduits);
		}

		// Logo entry 0 is treated as all brands by the carousel click handler.
		mCoverImageAdapter = new CoverFlowImageAdapter(getActivity(), mMarques);

		mMarquesGallery.setAdapter(mCoverImageAdapter);

		mProduitsGrid = (StaggeredGridView) mView.findViewById(R.id.staggeredGridView1);
		mProduitsGrid.setVisibility(View.VISIBLE);
		mProduitsGrid.setItemMargin(5); // set the GridView margin

		mProduitsGrid.setPadding(10, 0, 10, 0); // have the margin on the sides as well
		mProduitsGrid.setOnItemClickListener(this);

		mGridAdapter = new GridAdapter(getActivity(), mFiltredProduits);
		mProduitsGrid.setAdapter(mGridAdapter);
		mGridAdapter.notifyDataSetChanged();

		// Lets carousel clicks start filtering about 10 ms after the grid is bound; the flag is
		// set on the timer thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				startFilteing = true;
				timer.cancel();

			}

		};

		timer.schedule(task, 10);
		super.setUpLayout();

	}

	public void setUpLayout(int idx) {

		mLoadingRL.setVisibility(View.GONE);

	}

	/**
	 * Keeps products whose brand equals the given one ignoring case and gives the new list to the
	 * adapter; points bounds are not applied here.
	 */
	private void filter(String marque) {
		filtering = true;
		mFiltredProduits = new ArrayList<Produit>();
		for (Produit produit : mProduits) {

			if (produit.getmMarque().equalsIgnoreCase(marque)) {
				mFiltredProduits.add(produit);
			}

		}

		mGridAdapter.setmProduits(mFiltredProduits);
		layout.setBackgroundResource(R.drawable.catalog_produits_bg);

	}

	private void filter(String marque, Integer Min, Integer Max) {

		filtering = true;

		mFiltredProduits = new ArrayList<Produit>();

		// Taken when marque holds this very constant, as the field's initial value and
		// onItemClick's position 0 both do; any other string is matched as a brand name ignoring
		// case.
		if (marque == TOUTES_LES_MARQUES) {

			for (Produit produit : mProduits) {

				// Points text is trimmed and parsed, and bounds are inclusive: with Min 500 and
				// Max 2000, " 1500 " and "2000" pass and "2500" does not. A value that is not an
				// integer throws NumberFormatException out of this method.
				if (Integer.parseInt(produit.getmPointsRequis().trim()) >= Min && Integer.parseInt(produit.getmPointsRequis().trim()) <= Max) {

					mFiltredProduits.add(produit);

				}

			}
		} else {

			for (Produit produit : mProduits) {

				if (produit.getmMarque().equalsIgnoreCase(marque) && Integer.parseInt(produit.getmPointsRequis().trim()) >= Min && Integer.parseInt((produit.getmPointsRequis().trim())) <= Max) {

					mFiltredProduits.add(produit);

				}

			}

		}

		// An empty result shows the filter message over the grid.
		if (mFiltredProduits.size() == 0) {
			filterError.setVisibility(View.VISIBLE);
		} else {
			filterError.setVisibility(View.GONE);
		}

		try {
			mGridAdapter.setmProduits(mFiltredProduits);
			layout.setBackgroundResource(R.drawable.catalog_produits_bg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// filters on the current Min/Max fields; the arguments are not used
	private void filter(Integer min, Integer max) {

		mFiltredProduits = new ArrayList<Produit>();

		for (Produit produit : mProduits) {

			// Unlike the three-argument filter, the points text is not trimmed and neither brand
			// nor the empty-result message is handled.
			if (Integer.parseInt(produit.getmPointsRequis()) >= Min && Integer.parseInt(produit.getmPointsRequis()) <= Max) {

				mFiltredProduits.add(produit);

			}

		}

		mGridAdapter.setmProduits(mFiltredProduits);

	}

	public void initFiltreLayout() {

		// Toggles the filter panel: opening shows it with the slider and gray overlay, closing
		// hides both.
		if (mCatalogfiltreRL.getVisibility() == View.INVISIBLE) {

			mCatalogfiltreRL.setVisibility(View.VISIBLE);
			// The slider is removed before being added again, since a view can have only one
			// parent and addView throws if it already has one; removeView does nothing when it is
			// not a child.
			mCatalogfiltreSilderRL.removeView(mSimulatorSlider);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mSimulatorSlider.setLayoutParams(layoutParams);
			mCatalogfiltreSilderRL.addView(mSimulatorSlider);

			mCatalogfiltreSilderRL.setBackgroundResource(R.drawable.catalog_filtre_slider_rl_bg_image);
			RelativeLayout rl = (RelativeLayout) mView.findViewById(R.id.catalog_filtre_caroussel_rl);
			rl.setBackgroundColor(Color.parseColor("#FFFFFF"));

			bgFilter.setVisibility(View.VISIBLE);
		} else {

			mCatalogfiltreRL.setVisibility(View.INVISIBLE);

			bgFilter.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onItemClick(StaggeredGridView parent, final View view, int position, long id) {

		try {

			FicheProduitFragment ficheProduitFragment = new FicheProduitFragment();
			// The position indexes mFiltredProduits, the list the adapter was last given, so the
			// sheet opens the tapped product. Any failure, such as a stale position, is ignored
			// and nothing opens.
			ficheProduitFragment.setmProduit(mFiltredProduits.get(position));
			Utils.addSimpleFragment(getActivity(), ficheProduitFragment, R.id.contentLayout);
		} catch (Exception e) {

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Before setUpLayout's timer sets startFilteing, a click only hides the overlay and resets
		// the background.
		if (startFilteing) {
			bgFilter.setVisibility(View.INVISIBLE);

			// The label shows the logo entry's brand at the clicked position; position 0 selects
			// all brands, other positions take that entry's brand.
			mMarqueSelectionne.setText(mMarques.get(position).getmMarque());
			if (position == 0) {
				marque = TOUTES_LES_MARQUES;

				if (mFiltredProduits.size() == 0) {
					filterError.setVisibility(View.VISIBLE);
				}

			} else {
				try {

					marque = mMarques.get(position).getmMarque();
				} catch (Exception e) {

				}

			}

			// Exceptions from filtering, such as a points value that is not an integer, are
			// swallowed, leaving the adapter on its previous list.
			try {
				filter(marque, Min, Max);

			} catch (Exception e) {

			}

		} else {
			bgFilter.setVisibility(View.GONE);
			layout.setBackgroundResource(R.drawable.catalog_produits_bg);

		}
		// Every click, filtering or not, flips the filter panel between visible and invisible.
		mCatalogfiltreRL.setVisibility(mCatalogfiltreRL.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Opens an analytics session for the fragment's started lifetime, closed in onStop; a
		// restart within 10 seconds continues the same session.
		FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));
		FlurryAgent.setContinueSessionMillis(10000);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onClick(View v) {

		// The data image acts as a retry by running init() again.
		if (v.getId() == R.id.data) {

			init();
		}

	}

	public void setIsFromWidget(boolean b) {

		this.isFromWidget = b;

	}

	private void flou() {

	}

	/** Reads one product of the catalogue answer; the push product sheet reads its product the same way. */
	static Produit lireProduit(JSONObject jsonObject) throws JSONException {
		// Assigns the shared static produit and prop as it goes, so the last product read stays
		// reachable through them. Each listed field must be readable by getString, or a
		// JSONException stops the read.
		produit = new Produit();

		produit.setmId(jsonObject.getString("id"));
		produit.setmLargeImage(jsonObject.getString("large_image"));
		produit.setMention(jsonObject.getString("mention"));
		produit.setmMarque(jsonObject.getString("marque"));
		produit.setmModel(jsonObject.getString("model"));
		produit.setmNouveaute(jsonObject.getString("nouveaute"));
		produit.setmPointsRequis(jsonObject.getString("point_requis"));
		produit.setmPrix(jsonObject.getString("prix"));
		produit.setmPromotion(jsonObject.getString("promotion"));
		produit.setmSmallImage(jsonObject.getString("small_image"));

		JSONArray jsonProprietes = jsonObject.getJSONArray("proprietes");
		ArrayList<ProduitPropriete> proprietes = new ArrayList<ProduitPropriete>();

		prop = new ArrayList<ProduitPropriete>();

		for (int j = 0; j < jsonProprietes.length(); j++) {
			ProduitPropriete produitPropriete = new ProduitPropriete();
			JSONObject jo = jsonProprietes.getJSONObject(j);
			// Each property object is scanned key by key; a known key sets its value and an icon,
			// and a later known key in the same object replaces that icon.
			Iterator<String> keysItr = jo.keys();
			while (keysItr.hasNext()) {
				String key = keysItr.next();

				if (!jo.has(key))
					continue;

				if (key.equals("ecran")) {
					produitPropriete.setmEcran(jo.getString(key));
					produitPropriete.setIcon(R.drawable.fiche_produit_grandvv_icon);

				}

				if (key.equals("camera")) {
					produitPropriete.setmCamera(jo.getString(key));
					produitPropriete.setIcon(R.drawable.fiche_produit_appareil_icon);

				}

				if (key.equals("cpu")) {

					produitPropriete.setmCpu(jo.getString(key));
					produitPropriete.setIcon(R.drawable.fiche_produit_navigation_icon);

				}

				if (key.equals("memoire")) {

					produitPropriete.setmMemoire(jo.getString(key));
					produitPropriete.setIcon(R.drawable.fiche_produit_cloud_icon);

				}

				if (key.equals("connectivite")) {
					produitPropriete.setmConnectivite(jo.getString(key));
					produitPropriete.setIcon(R.drawable.fiche_produit_connecte_icon);

				}

				if (key.equals("os")) {
					produitPropriete.setmOs(jo.getString(key));
					produitPropriete.setIcon(R.drawable.fiche_produit_os_icon);

				}
				prop.add(produitPropriete);

			}
		}

		// The product receives the static prop list built here, which the next call replaces with
		// a new list.
		produit.setProprietes(prop);
		return produit;
	}
}
