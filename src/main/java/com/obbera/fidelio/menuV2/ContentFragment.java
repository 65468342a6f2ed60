/*
 * Inflates the main content layout and makes its menu button open or close the host's sliding
 * menu; the host must be a MenuActivity, or the click throws ClassCastException.
 */
package com.obbera.fidelio.menuV2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbera.fidelio.R;

public class ContentFragment extends Fragment {

	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{ 
		mView= inflater.inflate(R.layout.fragment_content, null);

		init();
		
		return mView;
	}
	
	private void init()
	{
		mView.findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
			
				((MenuActivity)getActivity()).toggle();
			}
		});
		
	}
		
}
