/*
 * Shows a full-screen promotional image, then hands over to MainActivity. setData uses Glide to
 * load the image whose address is stored under "PUB" through Utils.getTextFile. A tap on the image
 * opens the "json_url" address in a viewer, or moves on when that address is missing or empty. The
 * close button, a failing or empty link, and a runnable posted ten seconds after onCreate all end
 * in nextView, which starts MainActivity and finishes this screen once. A Flurry session spans
 * onStart to onStop.
 */
package com.obbera.fidelio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.obbera.beans.Intertitial;
import com.obbera.common.ImageLoader;
import com.obbera.common.Utils;

import java.util.ArrayList;
import java.util.Timer;

public class Intertial_Fragment   extends Activity implements View.OnClickListener   {

   private ProgressDialog myPd_bar;
   private final Handler mHandler = new Handler();
   private ArrayList<Intertitial> mIntertitial;
   public static ImageLoader mLoader;
   private static ImageView imageView;
   private static Context context;
   private Timer mTimer;
   private static TextView bar;

    static public boolean inter;
    private Handler handler ;
    private String URL;
    public static String PUB = null;
    /**
     * Read by autoClose; only onCreate assigns it, always to true.
     */
    private boolean open = true ;
    Runnable autoClose;
    private String agen;
    /**
     * Guards nextView, so the timer, the close button and the image tap together start
     * MainActivity at most once.
     */
    private boolean isNextViewCalled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Clears the static pause flag shared with MainActivity, which also clears it in its own
        // onCreate.
        MainActivity.pause = false;
        open = true ;
        FlurryAgent.onEvent("Interstitielle - Interstitielle");
        // Set before super.onCreate and setContentView, so the window uses a 32-bit RGBA surface
        // from the start.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intertetial_fragment);
        // context, bar and imageView are static, so each new instance overwrites the values left
        // by the previous one.
        context = Intertial_Fragment.this;
        bar = (TextView) findViewById(R.id.textView1) ;
       mLoader = new ImageLoader(this, 100, R.raw.mykeystore);


        imageView = (ImageView) findViewById(R.id.intertitial);
        // Created on the main thread in onCreate, so the auto-close runnable later runs on the UI
        // thread.
        handler = new Handler();

        // closes the interstitial automatically after 10 seconds
        autoClose = new Runnable() {
            public void run() {
                System.out.println("----r3----");

                if (open == true ) {
                    nextView();
                }
            }
        };

        // open is set true in onCreate and never cleared here, so the timer reaches nextView
        // unless onDestroy removes it first. isNextViewCalled is what stops a second launch.
        handler.postDelayed(autoClose, 10000);

            setData();



   findViewById(R.id.closeImageView).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextView();
        }
    });

    }
    /**
     * The flag is false whenever the body runs, so the negation always sets it to true; later
     * calls return without starting a second MainActivity.
     */
    private void nextView() {
        if(!isNextViewCalled){
            startActivity(new Intent(Intertial_Fragment.this,MainActivity.class));
            finish();
            isNextViewCalled = !isNextViewCalled;
        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }



    public void setData(){

        // When nothing is stored under "PUB", bar stays visible, the image stays empty and no tap
        // listener is set, so only the close button or the timer leave the screen. Any exception
        // in the block is swallowed.
        if (Utils.getTextFile("PUB", Intertial_Fragment.this) != null)
            try {
                String   key =Utils.getTextFile("PUB", Intertial_Fragment.this);

                // Hidden before the load starts, once an address is known.
                bar.setVisibility(View.GONE);
                Glide.with(Intertial_Fragment.this)
                        .load( key)
                        .asBitmap()
                        .into(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opening the link starts another activity but does not finish this one,
                        // so the pending auto-close can still call nextView later.
                        if (Utils.getTextFile("json_url", Intertial_Fragment.this) != null) {
                            try {
                                String Url = Utils.getTextFile("json_url", Intertial_Fragment.this);
                                if (Url != null && !Url.equals("")) {

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(Url));
                                    startActivity(intent);
                                }else {
                                    nextView();
                                }

                            } catch (Exception ex) {
                                nextView();
                            }
                        } else {
                            nextView();
                        }
                    }
                });


            } catch (final Exception ex) {
            }


    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(Intertial_Fragment.this, getString(R.string.code_flurry));
        // Lets the Flurry session resume rather than restart if the screen starts again within
        // 10000 ms of onStop.
        FlurryAgent.setContinueSessionMillis(10000);
    }

    @Override
    public void onStop() {

        super.onStop();
        FlurryAgent.onEndSession(Intertial_Fragment.this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-close so it cannot run after destruction; the finish in nextView
        // leads here.
        handler.removeCallbacks(autoClose);
    }
}
