/*
 * Hosts the app's fragment screens under a shared header bar and a drop-down menu that slides in
 * below the header. Subclasses hand over the root and content views through the setters. Then
 * `initHeader` adds the header and `init` builds the fragment instances. Tapping a menu row runs
 * `handleMenuClick`, which swaps a fragment into `R.id.contentLayout` through
 * `Utils.addSimpleFragment`, updates the row highlights and closes the menu. The menu flag, the
 * selected row id and many static view and fragment fields are shared by all of these paths. The
 * agencies screen first asks for fine location permission, and `onActivityResult` passes a picked
 * contact's phone number to a `ContactCallback`.
 */
package com.obbera.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.adapters.callBacks.ContactCallback;
import com.obbera.fidelio.AgencesFragment;
import com.obbera.fidelio.AproposFragment;
import com.obbera.fidelio.CatalogFragment;
import com.obbera.fidelio.DashboardFragment;
import com.obbera.fidelio.FicheProduitFragment;
import com.obbera.fidelio.FragmentMarqueFullScreen;
import com.obbera.fidelio.FragmentPaiment;
import com.obbera.fidelio.FragmentPub;
import com.obbera.fidelio.FragmentSuiviConso;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.MesPointsFragment;
import com.obbera.fidelio.NumeroUtilsConsoFragment;
import com.obbera.fidelio.R;
import com.obbera.fidelio.RoamingFragment;
import com.obbera.ws.WSTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens built on this class must call `setmParentView` and `setMcontentLayout` before
 * `initHeader` or `showApplicationMenu`, because both add views to the parent and animate the
 * content layout.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener,
		NetworkJobCallBack {

	public BaseActivity() {
	}

	private static final String TAG = "BaseActivity";
	/**
	 * Used both as the slide duration in milliseconds and as the delay before a menu-chosen
	 * fragment is added, so the new screen appears once the menu has finished sliding away.
	 */
	private final int DURATION_ANIMATION_MENU = 400;

	public RelativeLayout mMenuItemDashboard;
	/**
	 * Static, and bound again on each `initMenuItems` call, so it refers to the row in the most
	 * recently inflated menu.
	 */
	public static RelativeLayout mMenuItemOne;
	RelativeLayout mMenuItemTwo, mMenuItemThree, mMenuItemFour,
			mMenuItemFive, mMenuItemSix, mMenuItemNine;

	/**
	 * The logout row; it is visible only while a "Moncompte" text file exists.
	 */
	public static RelativeLayout mMenuItemSev;

	ImageButton mMenuItemOneIcon, mMenuItemTwoIcon, mMenuItemThreeIcon,
			mMenuItemFourIcon, mMenuItemFiveIcon, mMenuItemSixeIcon,
			mMenuItemSevIcon, mMenuItemNineIcon;

	/**
	 * Toggled by `showApplicationMenu`; `onBackPressed` and `showFilter` read it to decide whether
	 * to close the menu first.
	 */
	private boolean isMenuVisible;
	/**
	 * Id of the last clicked menu row. It starts at the dashboard row in `init` and is looked up
	 * in each newly inflated menu to mark that row selected.
	 */
	private int mSelectedMenuItem;

	/**
	 * Root container: the header is appended to it, the menu is inserted at index 1, and the
	 * loading overlay is appended on demand.
	 */
	private ViewGroup mParentView;
	/**
	 * Looked up in `onCreate`, then replaced by a freshly inflated layout each time the menu is
	 * shown.
	 */
	public static LinearLayout mApplicationMenu;
	public static TextView mHeaderTitle;
	private RelativeLayout mApplicationHeader;
	public static Button MENU;
	public static Button bnt_envoi;
	public static Button buttonFilter;
	public static Button Retour;
	public static TextView rt;
	public static TextView txtFilter;

	/**
	 * The content layout.
	 */
	private RelativeLayout mcontentLayout;
	/**
	 * The fragments of the menu elements.
	 */
	public static CatalogFragment mCatalogFragment;
	public static MesPointsFragment mPointsFragment;
	private NumeroUtilsConsoFragment mNumUtilsFragment;
	public static AgencesFragment mAgencesFragment;
	private AproposFragment mAproposFragment;
	protected DashboardFragment mDashboardFragment;
	public static FicheProduitFragment mFicheProduitFragment;
	public static FragmentPaiment mPaimentFragment;
	public static FragmentMarqueFullScreen mFullScreen;
	public static FragmentPub mFragementPub;
	public static BaseActivity baseActivity;
	private RoamingFragment mRoamingFragment;
	// all menu activities fragment are here.
	private ArrayList<BaseFragment> menuFragments;
	/**
	 * The loading layout.
	 */
	private RelativeLayout mLoadingLayout;
	/**
	 * Only stored and returned through `getmWSTask` and `setmWSTask`.
	 */
	private WSTask mWSTask;
	/**
	 * Set to this activity in `onCreate`; used to get the input method service and to read and
	 * write the Utils text files.
	 */
	public static Context context;
	public static boolean detail = true;
	/**
	 * Set to true when the logout row is tapped.
	 */
	public static boolean desconnect = false;
	private MainActivity activity;
	/**
	 * Remembers how the agencies screen was requested, so that `onRequestPermissionsResult` can
	 * reopen it the same way, delayed or immediate.
	 */
	private boolean showAgencesFragmentFronMenu;
	/**
	 * Receives the phone number chosen in `onActivityResult`; when it is null, the number is
	 * dropped.
	 */
	private ContactCallback contactCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		// Registers this activity in a static Utils field.
		Utils.fragmentActivity = this;
		mApplicationMenu = (LinearLayout) findViewById(R.id.Menu);
		context = this;

		Log.d(TAG, "ActivityNavigator => " + getClass().getSimpleName());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only the location request is handled here; any other code goes to the superclass.
		switch (requestCode) {
		case MainActivity.LOCATION_PERMISSION_REQUEST_CODE: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted, so the agencies screen is opened in the mode saved by
				// `addAgenceFragment` or `addAgenceFragmentSansMenu`. On denial nothing is shown.
				showAgencesFragment(showAgencesFragmentFronMenu);

			}
			// Returns without calling the superclass for the location request.
			return;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Creates and initializes the header layout.
	 */
	public void initHeader() {
		// create the layout and add it to the view.
		mApplicationHeader = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.header, null);
		// Full width, height of the header's own content, pinned to the top.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		mApplicationHeader.setLayoutParams(params);

		// get header elements.
		mHeaderTitle = (TextView) mApplicationHeader
				.findViewById(R.id.headerTitle);
		mHeaderTitle.setText("   Fidelio   ");
		MENU = (Button) mApplicationHeader.findViewById(R.id.menuBtn);
		MENU.setVisibility(View.VISIBLE);
		bnt_envoi = (Button) mApplicationHeader.findViewById(R.id.bnt_envoi);
		// The send button and the back controls start hidden; screens that need them change their
		// visibility through the static fields.
		bnt_envoi.setVisibility(View.GONE);
		buttonFilter = (Button) mApplicationHeader.findViewById(R.id.button2);
		Retour = (Button) mApplicationHeader.findViewById(R.id.imaRt);
		Retour.setVisibility(View.GONE);
		rt = (TextView) mApplicationHeader.findViewById(R.id.txtClick);
		rt.setVisibility(View.GONE);
		// Taps land in `onClick`, so this text goes through `handleMenuClick`'s default branch,
		// which records its id and toggles the menu.
		rt.setOnClickListener(this);

		// The header is appended as the last child of the parent view, which must already be set.
		mParentView.addView(mApplicationHeader);

	}

	public void init() {
		// The menu starts closed, so the first `showApplicationMenu` call takes the show branch.
		setMenuVisible(false);
		super.setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mSelectedMenuItem = R.id.menu_item_dashboard;

		// init elements.
		mCatalogFragment = new CatalogFragment();
		mPointsFragment = new MesPointsFragment();
		mNumUtilsFragment = new NumeroUtilsConsoFragment();
		mAgencesFragment = new AgencesFragment();
		mAproposFragment = new AproposFragment();
		mDashboardFragment = new DashboardFragment();
		mFicheProduitFragment = new FicheProduitFragment();
		mPaimentFragment = new FragmentPaiment();
		mFullScreen = new FragmentMarqueFullScreen();
		mFragementPub = new FragmentPub();
		mRoamingFragment = new RoamingFragment();

		// Holds seven menu screens; the dashboard, product sheet, full-screen and ad fragments are
		// not in it.
		menuFragments = new ArrayList<>();
		menuFragments.add(mCatalogFragment);
		menuFragments.add(mPointsFragment);
		menuFragments.add(mNumUtilsFragment);
		menuFragments.add(mAgencesFragment);
		menuFragments.add(mAproposFragment);
		menuFragments.add(mPaimentFragment);
		menuFragments.add(mRoamingFragment);
	}

	/**
	 * Initializes the application menu item.
	 */
	public void initMenuItems() {

		// get items from the view.
		mMenuItemDashboard = (RelativeLayout) findViewById(R.id.menu_item_dashboard);
		mMenuItemOne = (RelativeLayout) findViewById(R.id.menu_item_one);
		mMenuItemTwo = (RelativeLayout) findViewById(R.id.menu_item_two);
		mMenuItemThree = (RelativeLayout) findViewById(R.id.menu_item_three);
		mMenuItemFour = (RelativeLayout) findViewById(R.id.menu_item_four);
		mMenuItemFive = (RelativeLayout) findViewById(R.id.menu_item_five);
		mMenuItemSix = (RelativeLayout) findViewById(R.id.menu_item_six);

		mMenuItemSev = (RelativeLayout) findViewById(R.id.menu_item_sev);
		// Hidden by default and shown only when the stored account entry is non-null;
		// `setVisibilityMenu` below applies the same check.
		mMenuItemSev.setVisibility(View.GONE);

		if (Utils.getTextFile("Moncompte", context) != null) {
			mMenuItemSev.setVisibility(View.VISIBLE);
		} else {
			mMenuItemSev.setVisibility(View.GONE);
		}

		mMenuItemNine = (RelativeLayout) findViewById(R.id.menu_item_nine);

		// set onClick listener.
		mMenuItemOne.setOnClickListener(this);
		mMenuItemTwo.setOnClickListener(this);
		mMenuItemThree.setOnClickListener(this);
		mMenuItemFour.setOnClickListener(this);
		mMenuItemFive.setOnClickListener(this);
		mMenuItemSix.setOnClickListener(this);
		mMenuItemSev.setOnClickListener(this);
		mMenuItemNine.setOnClickListener(this);

		// set mMenuItemDashboard item onClick Listener.
		mMenuItemDashboard.setOnClickListener(this);

		// get menu items icons.
		mMenuItemOneIcon = (ImageButton) findViewById(R.id.menu_item_one_icon);
		mMenuItemTwoIcon = (ImageButton) findViewById(R.id.menu_item_two_icon);
		mMenuItemThreeIcon = (ImageButton) findViewById(R.id.menu_item_three_icon);
		mMenuItemFourIcon = (ImageButton) findViewById(R.id.menu_item_four_icon);
		mMenuItemFiveIcon = (ImageButton) findViewById(R.id.menu_item_five_icon);
		mMenuItemSixeIcon = (ImageButton) findViewById(R.id.menu_item_six_icon);
		mMenuItemSevIcon = (ImageButton) findViewById(R.id.menu_item_sev_icon);
		mMenuItemNineIcon = (ImageButton) findViewById(R.id.menu_item_nine_icon);

		// Repeats the account check and also makes row two visible when no account is stored.
		setVisibilityMenu();

	}

	/**
	 * Shows the application menu
	 *
	 * @param view
	 *            the menu btn.
	 */
	public void showApplicationMenu(View view) {
		// 350 dp is converted to pixels for the current screen, so on a density of 2.0 `px` is
		// 700. This is how far the content slides down to make room for the menu.
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				350.0f, r.getDisplayMetrics());
		float px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				400f, r.getDisplayMetrics());
		// hide the catalog filter.
		try {
			// Any exception, such as the catalog views not existing yet, is printed and ignored,
			// so the menu still toggles.
			mCatalogFragment.mCatalogfiltreRL.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			CatalogFragment.bgFilter.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Close branch: the flag is cleared first, then the content slides back up while the menu
		// plays slide_out and is removed from the parent.
		if (isMenuVisible()) {

			setMenuVisible(false);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_out);
			// The content starts `px` below its place and moves back to 0 over 400 ms; fillAfter
			// keeps it at the end position.
			float fromXDelta = 0, toXDelta = 0, fromYDelta = px, toYDelta = 0;
			Animation slideUp = new TranslateAnimation(fromXDelta, toXDelta,
					fromYDelta, toYDelta);
			slideUp.setDuration(DURATION_ANIMATION_MENU);
			slideUp.reset();
			slideUp.setFillAfter(true);
			slideUp.setFillBefore(true);

			mcontentLayout.startAnimation(slideUp);
			mApplicationMenu.startAnimation(animation);
			mApplicationMenu.setVisibility(View.GONE);
			mParentView.removeView(mApplicationMenu);

		}// show menu
		else {

			// Open branch: a new menu layout is inflated on each opening, so its rows and
			// listeners must be bound again further down.
			MENU.setBackgroundResource(R.drawable.header_menu_btn_bg);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_top);
			// create the layout and add it to the view.
			mApplicationMenu = (LinearLayout) getLayoutInflater().inflate(
					R.layout.application_menu, null);
			mApplicationMenu.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Placed under the header, with a -4 margin so the two overlap slightly.
			params.addRule(RelativeLayout.BELOW, R.id.applicationHeader);
			params.topMargin = -4;
			mApplicationMenu.setLayoutParams(params);
			// Inserted at child index 1, so it is drawn after the first child and before children
			// added later at the end.
			mParentView.addView(mApplicationMenu, 1);

			// The content is pushed down by `px` (350 dp) and stays there while the menu is open,
			// because fillAfter keeps the translated position.
			float fromXDelta = 0, toXDelta = 0, fromYDelta = 0, toYDelta = px;
			Animation slideUp = new TranslateAnimation(fromXDelta, toXDelta,
					fromYDelta, toYDelta);
			slideUp.setDuration(DURATION_ANIMATION_MENU);
			slideUp.reset();
			slideUp.setFillAfter(true);
			slideUp.setFillBefore(true);

			mcontentLayout.startAnimation(slideUp);
			mApplicationMenu.startAnimation(animation);

			// Binds the new rows, then marks the last chosen row as selected by looking up
			// `mSelectedMenuItem` in the new layout.
			initMenuItems();
			((RelativeLayout) mApplicationMenu.findViewById(mSelectedMenuItem))
					.setSelected(true);
			setMenuVisible(true);
		}

	}

	/**
	 * show filter <code>mCatalogFragment.initFiltreLayout()</code>.
	 *
	 * @param view
	 *            the filter btn.
	 */
	public void showFilter(View view) {

		// After the filter is built, an open menu is closed so that it does not cover the filter.
		mCatalogFragment.initFiltreLayout();

		if (isMenuVisible) {
			showApplicationMenu(null);
		}

	}

	/**
	 * Switch to another activity.
	 *
	 * @param pActivity
	 *            the application activity.
	 */

	public void goToActivity(Class pActivity) {
		// Keeps the current activity on the stack.
		goToActivity(pActivity, false);
	}

	public void goToActivity(Class pActivity, boolean finishCurrent) {
		Intent i = new Intent(this, pActivity);
		if (finishCurrent) {
			// When the current activity is finished, CLEAR_TOP removes any activities above an
			// existing instance of the target, and `finish` then closes this one.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(i);
		if (finishCurrent) {
			finish();
		}
	}

	public void showLoadingView(boolean show) {
		if (show) {
			// Each show inflates a new overlay. Only the latest one is kept in `mLoadingLayout`,
			// so after two shows in a row a single hide removes just the second.
			mLoadingLayout = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.loading, null);
			mParentView.addView(mLoadingLayout);
		} else {
			mParentView.removeView(mLoadingLayout);
		}
	}

	/**
	 * Opens the screen for the clicked row, sets the selected state of the rows and icons, stores
	 * the id, toggles the menu, and returns the clicked id.
	 */
	private int handleMenuClick(View v) {

		switch (v.getId()) {

		// The dashboard clears the selection of rows one to six and their icons.
		case R.id.menu_item_dashboard: {

			addDashBoardFragment();
			MENU.setBackgroundResource(R.drawable.btn_menu);
			mMenuItemOne.setSelected(false);
			mMenuItemTwo.setSelected(false);
			mMenuItemThree.setSelected(false);
			mMenuItemFour.setSelected(false);
			mMenuItemFive.setSelected(false);
			mMenuItemSix.setSelected(false);

			mMenuItemOneIcon.setSelected(false);
			mMenuItemTwoIcon.setSelected(false);
			mMenuItemThreeIcon.setSelected(false);
			mMenuItemFourIcon.setSelected(false);
			mMenuItemFiveIcon.setSelected(false);
			mMenuItemSixeIcon.setSelected(false);
		}
			break;
		case R.id.menu_item_one:

			// Opened from the menu, not from a widget, so the catalog is added after the menu
			// delay.
			addCatalogFragment(false);
			MENU.setBackgroundResource(R.drawable.btn_menu);
			mMenuItemOne.setSelected(true);
			mMenuItemTwo.setSelected(false);
			mMenuItemThree.setSelected(false);
			mMenuItemFour.setSelected(false);
			mMenuItemFive.setSelected(false);
			mMenuItemOneIcon.setSelected(true);
			mMenuItemTwoIcon.setSelected(false);
			mMenuItemThreeIcon.setSelected(false);
			mMenuItemFourIcon.setSelected(false);
			mMenuItemFiveIcon.setSelected(false);

			break;
		case R.id.menu_item_two:

			addMesPointsFragment();
			MENU.setBackgroundResource(R.drawable.btn_menu);
			mMenuItemOne.setSelected(false);
			mMenuItemTwo.setSelected(true);
			mMenuItemThree.setSelected(false);
			mMenuItemFour.setSelected(false);
			mMenuItemFive.setSelected(false);
			mMenuItemOneIcon.setSelected(false);
			mMenuItemTwoIcon.setSelected(true);
			mMenuItemThreeIcon.setSelected(false);
			mMenuItemFourIcon.setSelected(false);
			mMenuItemFiveIcon.setSelected(false);

			break;
		case R.id.menu_item_three:

			addAgenceFragment();
			MENU.setBackgroundResource(R.drawable.btn_menu);
			mMenuItemOne.setSelected(false);
			mMenuItemTwo.setSelected(false);
			mMenuItemThree.setSelected(true);
			mMenuItemFour.setSelected(false);
			mMenuItemFive.setSelected(false);
			mMenuItemOneIcon.setSelected(false);
			mMenuItemTwoIcon.setSelected(false);
			mMenuItemThreeIcon.setSelected(true);
			mMenuItemFourIcon.setSelected(false);
			mMenuItemFiveIcon.setSelected(false);

			break;
		case R.id.menu_item_four:

			addPaimentFragment();
			MENU.setBackgroundResource(R.drawable.btn_menu);
			mMenuItemOne.setSelected(false);
			mMenuItemTwo.setSelected(false);
			mMenuItemThree.setSelected(false);
			mMenuItemFour.setSelected(true);
			mMenuItemFive.setSelected(false);
			mMenuItemOneIcon.setSelected(false);
			mMenuItemTwoIcon.setSelected(false);
			mMenuItemThreeIcon.setSelected(false);
			mMenuItemFourIcon.setSelected(true);
			mMenuItemFiveIcon.setSelected(false);

			break;
		case R.id.menu_item_five:

			addNumUtilsFragment();
			MENU.setBackgroundResource(R.drawable.btn_menu);
			mMenuItemOne.setSelected(false);
			mMenuItemTwo.setSelected(false);
			mMenuItemThree.setSelected(false);
			mMenuItemFour.setSelected(false);
			mMenuItemFive.setSelected(true);
			mMenuItemOneIcon.setSelected(false);
			mMenuItemTwoIcon.setSelected(false);
			mMenuItemThreeIcon.setSelected(false);
			mMenuItemFourIcon.setSelected(false);
			mMenuItemFiveIcon.setSelected(true);

			break;
		case R.id.menu_item_six:

			addAProposFragment();
			MENU.setBackgroundResource(R.drawable.btn_menu);
			mMenuItemOne.setSelected(false);
			mMenuItemTwo.setSelected(false);
			mMenuItemThree.setSelected(false);
			mMenuItemFour.setSelected(false);
			mMenuItemFive.setSelected(false);
			mMenuItemSix.setSelected(true);
			mMenuItemOneIcon.setSelected(false);
			mMenuItemTwoIcon.setSelected(false);
			mMenuItemThreeIcon.setSelected(false);
			mMenuItemFourIcon.setSelected(false);
			mMenuItemFiveIcon.setSelected(false);
			mMenuItemSixeIcon.setSelected(true);

			break;
		case R.id.menu_item_nine:

			addRoamingFragment();
			MENU.setBackgroundResource(R.drawable.btn_menu);
			mMenuItemOne.setSelected(false);
			mMenuItemTwo.setSelected(false);
			mMenuItemThree.setSelected(false);
			mMenuItemFour.setSelected(false);
			mMenuItemFive.setSelected(false);
			mMenuItemSix.setSelected(false);
			mMenuItemNine.setSelected(true);
			mMenuItemOneIcon.setSelected(false);
			mMenuItemTwoIcon.setSelected(false);
			mMenuItemThreeIcon.setSelected(false);
			mMenuItemFourIcon.setSelected(false);
			mMenuItemFiveIcon.setSelected(false);
			mMenuItemSixeIcon.setSelected(false);
			mMenuItemNineIcon.setSelected(true);

			break;
		// Logout: the three stored entries are overwritten with null, then the account screen is
		// opened. `addMesPointsFragment` checks the "Moncompte" entry again to pick the screen.
		case R.id.menu_item_sev: {
			Utils.saveTextFile("Moncompte", null, context);
			Utils.saveTextFile("Point", null, context);
			Utils.saveTextFile("DateFin", null, context);
			desconnect = true;
			addMesPointsFragment();
			mMenuItemSev.setVisibility(View.GONE);
			// Only this branch gives the menu button the back-arrow background.
			MENU.setBackgroundResource(R.drawable.btn_retour);
			mMenuItemOne.setSelected(false);
			mMenuItemTwo.setSelected(false);
			mMenuItemThree.setSelected(false);
			mMenuItemFour.setSelected(false);
			mMenuItemFive.setSelected(false);
			mMenuItemSix.setSelected(false);
			mMenuItemSev.setSelected(true);
			mMenuItemOneIcon.setSelected(false);
			mMenuItemTwoIcon.setSelected(false);
			mMenuItemThreeIcon.setSelected(false);
			mMenuItemFourIcon.setSelected(false);
			mMenuItemFiveIcon.setSelected(false);
			mMenuItemSixeIcon.setSelected(false);
			mMenuItemSevIcon.setSelected(true);
		}
			break;
		default:
			break;
		}

		// Recorded for every view, including clicks that match no case, so the next menu opening
		// marks this id.
		mSelectedMenuItem = v.getId();
		// The menu is open when one of its rows is tapped, so this call takes the close branch.
		showApplicationMenu(null);

		return v.getId();

	}

	@Override
	public void onClick(View v) {
		// Marked selected before dispatch, which highlights the tapped view even for ids with no
		// case.
		v.setSelected(true);
		handleMenuClick(v);

	}

	/**
	 * Return all backstack fragments
	 *
	 * @return A list of Fragments
	 */
	private List<Fragment> getBackStackFragments() {
		List<Fragment> listOfFragments = new ArrayList<Fragment>();

		FragmentManager fm = getSupportFragmentManager();
		// The framework's list replaces the empty list created above.
		listOfFragments = fm.getFragments();

		return listOfFragments;
	}

	/**
	 * Returns the fragment currently attached to the content container, or null when there is none
	 * or the lookup throws.
	 */
	private Fragment getEnglobingFragment() {
		FragmentManager fm = getSupportFragmentManager();
		try {
			Fragment fragment = fm
					.findFragmentById(R.id.contentLayout);
			return fragment;
		} catch (Exception e) {
			Log.d("Exception :", "while getting the englobing fragment");
			return null;
		}
	}

	/**
	 * Removes the fragment with the given tag and pops one back-stack entry, unless the content
	 * shows `MesPointsFragment`. Returns true only when something was removed.
	 */
	private Boolean deleteTheseFragmentOnTop(String fragmentTag) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentByTag(fragmentTag);
		Fragment englobingFragment = getEnglobingFragment();
		if (frag != null && englobingFragment != null
				&& !(englobingFragment instanceof MesPointsFragment)) {

			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.remove(frag);
			fragmentTransaction.commit();
			fm.popBackStackImmediate();
			return true;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		try {
			Fragment en = this.getEnglobingFragment();
			// The numbers screen is removed and popped directly. This return skips the menu check
			// and the default back handling.
			if ((en != null) && (en instanceof NumeroUtilsConsoFragment)) {
				FragmentTransaction fragmentTransaction = fm
						.beginTransaction();
				fragmentTransaction.remove(en);
				fragmentTransaction.commit();
				fm.popBackStackImmediate();
				return;
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());

		}

		int backStackEntryCount = fm.getBackStackEntryCount();
		List<FragmentManager.BackStackEntry> backStackEntries = new ArrayList<FragmentManager.BackStackEntry>();
		for (int i = 0; i < backStackEntryCount; i++) {
			backStackEntries.add(fm.getBackStackEntryAt(i));
		}

		// Resets a static flag in `MainActivity` on every back press that gets this far.
		MainActivity.pause = false;

		// An open menu is closed by the back press instead of leaving the screen.
		if (isMenuVisible) {
			showApplicationMenu(null);
			isMenuVisible = false;
		} else {
			super.onBackPressed();
			Log.e(TAG, "After popping()");

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// The hardware menu key toggles the app's own menu, and any exception is ignored.
			showApplicationMenu(null);
		} catch (Exception e) {
		}

		// Returning false means no system options menu is shown.
		return false;
	}

	public void addCatalogFragment(final boolean isFromWidget) {
		// The soft keyboard is hidden using the root view's window token, so `mParentView` must be
		// set.
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		try {
			// The static catalog layout may be null before the catalog view exists; the exception
			// is swallowed.
			CatalogFragment.layout
					.setBackgroundResource(R.drawable.catalog_produits_bg);
		} catch (Exception e) {

		}
		mHeaderTitle.setText("   Fidelio   ");
		mCatalogFragment.setIsFromWidget(isFromWidget);
		Handler handle = new Handler();
		// Delayed by the menu animation time so the catalog is added after the menu has closed.
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.addSimpleFragment(BaseActivity.this, mCatalogFragment,
						R.id.contentLayout);
			}
		}, DURATION_ANIMATION_MENU);

		MENU.setBackgroundResource(R.drawable.btn_menu);
	}

	public void addCatalogFragmentSansMenu(final boolean isFromWidget) {
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		try {
			CatalogFragment.layout
					.setBackgroundResource(R.drawable.catalog_produits_bg);
		} catch (Exception e) {

		}
		mHeaderTitle.setText("   Fidelio   ");
		mCatalogFragment.setIsFromWidget(isFromWidget);

		// Added at once, because no menu animation is running on this path.
		Utils.addSimpleFragment(BaseActivity.this, mCatalogFragment,
				R.id.contentLayout);

		MENU.setBackgroundResource(R.drawable.btn_menu);
	}

	public void setVisibilityMenu() {
		// A non-null account entry means logged in: the logout row is shown. Otherwise it is
		// hidden and row two is shown.
		if (Utils.getTextFile("Moncompte", context) != null) {
			mMenuItemSev.setVisibility(View.VISIBLE);
		} else {
			mMenuItemSev.setVisibility(View.GONE);
			mMenuItemTwo.setVisibility(View.VISIBLE);
		}
	}

	public void addMesPointsFragment() {
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		mHeaderTitle.setText("Mon Compte");
		// With a stored account, a new consumption-tracking fragment is added after the delay;
		// without one, the shared points fragment is added instead.
		if (Utils.getTextFile("Moncompte", context) != null) {
			Handler handle = new Handler();
			handle.postDelayed(new Runnable() {

				@Override
				public void run() {
					addSuiviConsoFragment();
				}
			}, DURATION_ANIMATION_MENU);
		} else {
			Handler handle = new Handler();
			handle.postDelayed(new Runnable() {

				@Override
				public void run() {
					Utils.addSimpleFragment(BaseActivity.this, mPointsFragment,
							R.id.contentLayout);
				}
			}, DURATION_ANIMATION_MENU);

		}

	}

	public void openMonCompte() {
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		mHeaderTitle.setText("Mon Compte");
		// A fresh instance carrying "conso" = "yes" is added immediately, leaving the shared
		// `mPointsFragment` untouched.
		Fragment f = new MesPointsFragment();

		Bundle bndl = new Bundle();
		bndl.putString("conso", "yes");

		f.setArguments(bndl);
		Utils.addSimpleFragment(BaseActivity.this, f, R.id.contentLayout);
	}

	public void addMesPointssansMenuFragment() {
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		mHeaderTitle.setText("Mon Compte");
		Utils.addSimpleFragment(BaseActivity.this, mPointsFragment,
				R.id.contentLayout);

	}

	public void addPaimentFragment() {
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		mHeaderTitle.setText("Paiement et Recharge");
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.addSimpleFragment(BaseActivity.this, mPaimentFragment,
						R.id.contentLayout);
			}
		}, DURATION_ANIMATION_MENU);

	}

	public void addNumUtilsFragment() {
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);

		mHeaderTitle.setText(getString(R.string.numeros_utiles_title));
		// A new instance each time, which is the type `onBackPressed` checks for to remove the
		// numbers screen directly.
		mNumUtilsFragment = new NumeroUtilsConsoFragment();
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.addSimpleFragment(BaseActivity.this, mNumUtilsFragment,
						R.id.contentLayout);
			}
		}, DURATION_ANIMATION_MENU);

	}

	public void addAgenceFragment() {
		// The mode is saved before the permission check so that the permission callback can reuse
		// it.
		this.showAgencesFragmentFronMenu = true;
		showAgencesFragment(true);
	}

	public void addAgenceFragmentSansMenu() {
		this.showAgencesFragmentFronMenu = false;
		showAgencesFragment(false);
	}

	/**
	 *Affiche la page des agences et effectue une demande dautorisation de gps si nécessaire.
	 * @param showFromMenu
	 *            whether the fragment is added after the menu animation delay.
	 */
	private void showAgencesFragment(boolean showFromMenu) {

		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		// With fine location granted, the agencies screen is added, delayed when it comes from the
		// menu. Otherwise permission is requested, and the result returns through
		// `onRequestPermissionsResult`, which calls this method again.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission
						.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED) {
			// The title changes only on the granted path; while permission is requested, the old
			// title stays.
			mHeaderTitle.setText("Agences");
			if (showFromMenu) {
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {

					@Override
					public void run() {
						Utils.addSimpleFragment(BaseActivity.this,
								mAgencesFragment, R.id.contentLayout);
					}
				}, DURATION_ANIMATION_MENU);
			} else {
				Utils.addSimpleFragment(BaseActivity.this, mAgencesFragment,
						R.id.contentLayout);
			}
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest
							.permission.ACCESS_FINE_LOCATION},
					MainActivity.LOCATION_PERMISSION_REQUEST_CODE);
		}
	}

	public void addSuiviConsoFragment() {
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		// A new tracking fragment is created on every call, and no header title is set here.
		Utils.addSimpleFragment(BaseActivity.this,
				new FragmentSuiviConso(), R.id.contentLayout);
	}

	public void addAProposFragment() {
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		mHeaderTitle.setText("A propos");
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.addSimpleFragment(BaseActivity.this, mAproposFragment,
						R.id.contentLayout);
			}
		}, DURATION_ANIMATION_MENU);

	}

	public void addDashBoardFragment() {
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		mHeaderTitle.setText(getString(R.string.menu_item_dashboard_title));
		// The catalog filter button has no use on the dashboard, so it is hidden before the
		// delayed add.
		buttonFilter.setVisibility(View.GONE);
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.addSimpleFragment(BaseActivity.this, mDashboardFragment,
						R.id.contentLayout);
			}
		}, DURATION_ANIMATION_MENU);

	}

	public void addRoamingFragment() {
		InputMethodManager in = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getmParentView().getWindowToken(), 0);
		mHeaderTitle.setText("Roaming");
		// Added immediately, even though it is reached from the menu.
		Utils.addSimpleFragment(BaseActivity.this, mRoamingFragment,
				R.id.contentLayout);
	}

	/**
	 * Empty here, like the two callbacks below; network events do nothing unless a subclass
	 * overrides them.
	 */
	@Override
	public void networkCallStarted() {

	}

	@Override
	public void networkCallFinished(String pResponse) {

	}

	@Override
	public void networkCallFailed() {

	}

	/**
	 * @return the mWSTask
	 */
	public WSTask getmWSTask() {
		return mWSTask;
	}

	/**
	 * Set web service job
	 *
	 * @param mWSTask
	 *            the mWSTask to set
	 */
	public void setmWSTask(WSTask mWSTask) {
		this.mWSTask = mWSTask;
	}

	/**
	 * @return the mcontentLayout
	 */
	public RelativeLayout getMcontentLayout() {
		return mcontentLayout;
	}

	/**
	 * Sets the content layout.
	 *
	 * @param mcontentLayout
	 *            the mcontentLayout to set
	 */
	public void setMcontentLayout(RelativeLayout mcontentLayout) {
		this.mcontentLayout = mcontentLayout;
	}

	/**
	 * Gets the root layout;
	 *
	 * @return the mParentView
	 */
	public ViewGroup getmParentView() {
		return mParentView;
	}

	/**
	 * Sets the root layout.
	 *
	 * @param mParentView
	 *            the mParentView to set
	 */
	public void setmParentView(ViewGroup mParentView) {
		this.mParentView = mParentView;
	}

	/**
	 * Gets the header title.
	 *
	 * @return the mHeaderTitle
	 */
	public TextView getmHeaderTitle() {
		return mHeaderTitle;
	}

	/**
	 * @param mHeaderTitle
	 *            the mHeaderTitle to set
	 */
	public void setmHeaderTitle(TextView mHeaderTitle) {
		// Writes the static field, so the new title view is seen through every instance.
		BaseActivity.mHeaderTitle = mHeaderTitle;
	}

	/**
	 * Returns true if the application menu is visible, and false otherwise.
	 *
	 * @return the isMenuVisible
	 */
	public boolean isMenuVisible() {
		return isMenuVisible;
	}

	/**
	 * Sets the isMenuVisible param.
	 *
	 * @param isMenuVisible
	 *            the isMenuVisible to set
	 */
	public void setMenuVisible(boolean isMenuVisible) {
		this.isMenuVisible = isMenuVisible;
	}

	/**
	 * Gets the application menu.
	 *
	 * @return the mApplicationMenu
	 */
	public LinearLayout getmApplicationMenu() {
		return mApplicationMenu;
	}

	/**
	 * Sets the application menu.
	 *
	 * @param mApplicationMenu
	 *            the mApplicationMenu to set
	 */
	public void setmApplicationMenu(LinearLayout mApplicationMenu) {
		// Writes the static field shared by all instances, the same one `showApplicationMenu`
		// replaces on each opening.
		BaseActivity.mApplicationMenu = mApplicationMenu;
	}

	/**
	 * Gets the selected menu item.
	 *
	 * @return the mSelectedMenuItem
	 */
	public int getmSelectedMenuItem() {
		return mSelectedMenuItem;
	}

	/**
	 * Sets the selected menu item id.
	 *
	 * @param mSelectedMenuItem
	 *            the mSelectedMenuItem to set
	 */
	public void setmSelectedMenuItem(int mSelectedMenuItem) {
		this.mSelectedMenuItem = mSelectedMenuItem;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public ContactCallback getContactCallback() {
		return contactCallback;
	}

	public void setContactCallback(ContactCallback contactCallback) {
		this.contactCallback = contactCallback;
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Runs for every request code, so any result that reaches this activity ends with a
		// `setContact` call when a callback is set.
		super.onActivityResult(reqCode, resultCode, data);
		Cursor cursor = null;
		List<String> array = new ArrayList<String>();
		String phNumber = "";
		try {
			// The returned contact URI's last path segment is used as the contact id to query its
			// phone rows.
			Uri contactData = data.getData();
			String id = contactData.getLastPathSegment();
			cursor = getContentResolver().query(
					Phone.CONTENT_URI,
					null,
					Phone.CONTACT_ID + "=?",
					new String[] { id }, null);

				// Every phone row of the contact is read into the list; `phNumber` ends up holding
				// the last number read.
				int phoneIdx = cursor.getColumnIndex(Phone.NUMBER);

				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false) {
						phNumber = cursor.getString(phoneIdx);
						array.add(phNumber);
						cursor.moveToNext();
					}

				}

		} catch (Exception e) {
			// the selected contact is passed on below even when reading it fails
		} finally {
			// The cursor is closed even when reading fails.
			if (cursor != null) {
				cursor.close();
			}
			// The dialog lists each number; picking one strips its dashes and passes it to the
			// callback.
			final CharSequence[] items = array.toArray(new String[array.size()]);
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
			builderSingle.setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							String s = items[which].toString().replace("-", "");
							if (contactCallback != null) {
								contactCallback.setContact(s);
							}

						}
					});
			builderSingle.create().requestWindowFeature(Window.FEATURE_NO_TITLE);

			// With two or more numbers the first one is used, so ["01-23", "04-56"] gives "0123".
			// Otherwise `phNumber` is used: the only number, or "" when none was read.
			if (array.size() > 1) {
				String s = array.get(0).replace("-", "");
				if (contactCallback != null) {
					contactCallback.setContact(s);
				}
			} else {
				String s = phNumber.replace("-", "");
				if (contactCallback != null) {
					contactCallback.setContact(s);
				}

			}

		}

	}

}
