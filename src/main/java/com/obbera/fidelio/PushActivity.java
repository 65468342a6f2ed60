/*
 * Opens the screen for a push notification. It reads the push type and id from the "typePush" and
 * "idPush" text files, then shows DetailPushFragment for type "w" or FicheProduitPushFragment for
 * type "c", passing the id under "id". Any other type leaves the content area empty.
 */
package com.obbera.fidelio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obbera.common.Utils;

public class PushActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_widget_push);
        Bundle Bundle = getIntent().getExtras();
        // The "typePush" file must already exist: a null value here would throw on
        // equalsIgnoreCase below.
        String typePush = Utils.getTextFile("typePush", this);
        String idPush = Utils.getTextFile("idPush", this);

        if (typePush.equalsIgnoreCase("w")) {
            DetailPushFragment dpf = new DetailPushFragment();
            Bundle bb = new Bundle();
            bb.putString("id", idPush);
            dpf.setArguments(bb);
            Utils.addSimpleFragmentSansStack(PushActivity.this, dpf,
                    R.id.contentLayout);

        } else if (typePush.equalsIgnoreCase("c")) {
            FicheProduitPushFragment dpf = new FicheProduitPushFragment();
            Bundle bb = new Bundle();
            bb.putString("id", idPush);
            dpf.setArguments(bb);
            Utils.addSimpleFragmentSansStack(PushActivity.this, dpf,
                    R.id.contentLayout);
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the back stack holds exactly one entry does the default back handling run. Any
        // other count opens MainActivity and closes this activity.
        if (getSupportFragmentManager().getBackStackEntryCount() != 1) {
            Intent intent = new Intent(PushActivity.this, MainActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            super.onBackPressed();
        }

    }
}
