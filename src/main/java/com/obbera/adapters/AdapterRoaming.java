/*
 * Feeds a view pager whose pages are all new RoamingBonPlans fragments. The titles name only the
 * first three positions, and setCount can change the page count at run time.
 */
package com.obbera.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obbera.roaming.RoamingBonPlans;

public class AdapterRoaming extends FragmentStatePagerAdapter {

	/**
	 * The default of 3 matches the three titled pages; any page past index 2 gets an empty title.
	 */
	private int mCount = 3;

	public AdapterRoaming(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		// Every case builds the same type, and positions outside 0 to 2 keep this default.
		Fragment fragment = new RoamingBonPlans();
		switch (i) {
		case 0:
			fragment = new RoamingBonPlans();
			break;
		case 1:
			fragment = new RoamingBonPlans();
			break;

		case 2:
			fragment = new RoamingBonPlans();
			break;
		}

		return fragment;

	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// Only counts from 1 to 9 are accepted. Any other value is ignored without notifying the
		// pager.
		if (count > 0 && count < 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return "Tarifs";
		case 1:
			return "Simulation";
		case 2:
			return "Bon Plans";
		}
		return "";
	}
}
