/*
 * Sets up Flurry analytics when the application starts: verbose logging on, uncaught-exception
 * capture off, then init with the key in Constants. It also keeps the application Context in a
 * static field that any code can read through getContext.
 */
package com.obbera.fidelio;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.obbera.common.Constants;

public class ApplicationContext extends Application {
    private static Context context;

    public void onCreate() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.init(this, Constants.FluryFidelioAndr);
        ApplicationContext.context = getApplicationContext();
    }

    /**
     * Returns null until onCreate has stored the context.
     */
    public static Context getContext() {
        return ApplicationContext.context;
    }

}
