/*
 * Base activity for the sliding menu. onCreate sets menu_frame as the view behind the content,
 * fills it with a MenuFragment and styles the menu, then exposes the menu through sm so subclasses
 * can drive it.
 */
package com.obbera.fidelio.menuV2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.obbera.fidelio.R;
import com.zenlenor.lib.SlidingMenu;
import com.zenlenor.lib.app.SlidingFragmentActivity;

public class OffScreenMenuActivity extends SlidingFragmentActivity 
{

	protected Fragment mFrag;
	/**
	 * The sliding menu of this activity.
	 */
	public SlidingMenu sm;
	
	public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		   
		 setBehindContentView(R.layout.menu_frame);
		 FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		 mFrag = new MenuFragment();
		 t.replace(R.id.menu_frame, mFrag);
		 t.commit();
		 
		 sm = getSlidingMenu();
		 sm.setShadowWidthRes(R.dimen.shadow_width);
		 sm.setShadowDrawable(R.drawable.shadow);
		 sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		 sm.setFadeDegree(0.35f);
		 // TOUCHMODE_FULLSCREEN lets a drag anywhere on the content above open the menu, not only
		 // a drag from the edge.
		 sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		 		 
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // Only forwards to the superclass, so keys keep their default behavior.
	 return super.onKeyDown(keyCode, event);
	}
	
	
	

}
