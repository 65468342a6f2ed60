/*
 * Fragment that only inflates the logo_maroc_telecom layout, not attached to the container because
 * false is passed, and adds nothing after its view is created.
 */
package com.obbera.fidelio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbera.common.BaseFragment;

public class LogoMarocTelecom extends BaseFragment {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.logo_maroc_telecom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }




}
