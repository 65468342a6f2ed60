// Stand-in for the SlidingMenu library's SlidingFragmentActivity: a FragmentActivity whose content sits above a sliding menu.
package com.zenlenor.lib.app;

import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.zenlenor.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	/**
	 * The menu is the activity's whole content view; it is created on first use.
	 */
	@Override
	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			mSlidingMenu.setAboveBackground(a.getDrawable(0));
			a.recycle();
			super.setContentView(mSlidingMenu);
		}
		return mSlidingMenu;
	}

	/**
	 * Sets the view above the menu.
	 */
	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		getSlidingMenu().setContent(view, params);
	}

	/**
	 * Sets the menu, the view behind.
	 */
	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		getSlidingMenu().setMenu(v, params);
	}

	@Override
	public void toggle() {
		getSlidingMenu().toggle();
	}

	@Override
	public void showContent() {
		getSlidingMenu().showContent();
	}

	@Override
	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	/**
	 * There is only a left menu, so this shows it.
	 */
	@Override
	public void showSecondaryMenu() {
		getSlidingMenu().showMenu();
	}

	/**
	 * The menu always lies inside the content area, so the action bar never slides with it.
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}

	/**
	 * Back closes an open menu before it does anything else.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
