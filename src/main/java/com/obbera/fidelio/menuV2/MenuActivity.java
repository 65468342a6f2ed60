/*
 * Runs the app behind a sliding menu: content_frame holds the current screen and menu_frame holds
 * a MenuFragment. init starts with a ContentFragment. The switchContent variants replace the
 * content screen and differ in whether the change joins the back stack, whether showContent is
 * called, and whether the menu is toggled first. Each variant records its fragment in mContent.
 * Back on an empty stack ends the process.
 */
package com.obbera.fidelio.menuV2;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.obbera.fidelio.R;

public class MenuActivity extends OffScreenMenuActivity {

	private Fragment mContent;
	private Fragment menuFragment;
	String isFirstAuthenti=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		init();
	}

	@Override
	public void onBackPressed() 
	{
		// With no entries left, the default back handling finishes the activity, and killProcess
		// then ends the whole process, so every static field starts fresh on the next launch.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			super.onBackPressed();
			android.os.Process.killProcess(android.os.Process.myPid());  
		    return;
		}
		
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown; the call only opens or closes the
		// sliding menu.
		toggle();
		return false;
	}
	

	private void init() {
		mContent = new ContentFragment();
		if (mContent != null)
		{	
			setContentView(R.layout.content_frame);

			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();	
		}

		// Replaces the MenuFragment that the superclass's onCreate already put in menu_frame with
		// a new instance.
		setBehindContentView(R.layout.menu_frame);
		menuFragment =	 new MenuFragment();	
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();

	}

	public void switchContent(Fragment fragment) 
	{
		mContent = fragment;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		// Going back pops this transaction and restores the previous content screen.
		transaction.addToBackStack(null);
		transaction.commit();
		showContent();
	}

	public void switchContentSansStack(Fragment fragment) {
		mContent = fragment;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
		showContent();
	}
	
	/**
	 * Toggles the menu first, then swaps content 390 ms later on this thread's looper, even if the
	 * activity has been left by then. showContent is not called here.
	 */
	public void switchContentMenu(final Fragment fragment) {
		
		this.toggle();
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		     @Override
		     public void run() {
		    	 mContent = fragment;
		 		 FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		 		 transaction.replace(R.id.content_frame, fragment);
		 		 transaction.addToBackStack(null);
		 		 // commitAllowingStateLoss avoids the exception that a plain commit throws once
		 		 // the activity state has been saved, which may happen during the 390 ms wait;
		 		 // such a change is not kept if the activity is recreated.
		 		 transaction.commitAllowingStateLoss();
		     }
		}, 390);	
	}
	
	/**
	 * Same as switchContentSansStack, but without the showContent call.
	 */
	public void switchContentSansStackSansAnimation(Fragment fragment) {
		mContent = fragment;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}
	
	/**
	 * Same as switchContent, but without the showContent call.
	 */
	public void switchContentansAnimation(Fragment fragment) {
		mContent = fragment;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
