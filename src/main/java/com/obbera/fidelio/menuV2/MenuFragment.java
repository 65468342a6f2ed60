/*
 * Supplies the sliding menu's view. It only inflates fragment_menu with no parent and adds no
 * behavior; both activities place it in menu_frame.
 */
package com.obbera.fidelio.menuV2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbera.fidelio.R;

public class MenuFragment extends Fragment {


	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{ 
		mView = inflater.inflate(R.layout.fragment_menu, null);
		
		return mView;
	}	
	
	
}
