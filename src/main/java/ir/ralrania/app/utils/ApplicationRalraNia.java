/*
 * Application subclass that installs multidex before anything else loads. In onCreate it enables
 * AppCompat's vector drawable support from resources, initializes the Tapsell and Flurry SDKs, and
 * gets the Google Analytics instance. getTracker lazily builds one shared Tracker from
 * global_tracker.
 */
package ir.ralrania.app.utils;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ir.ralrania.app.R;
import ir.tapsell.sdk.Tapsell;

public class ApplicationRalraNia extends ir.ralrania.app.Global {

    private static Tracker tracker;
    private static GoogleAnalytics analytics;

    /**
     * Depends on onCreate having set analytics. It is synchronized so that concurrent first calls
     * create only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Tapsell.initialize(this, "YOUR_TAPSELL_APP_KEY");
        analytics = GoogleAnalytics.getInstance(this);
        new FlurryAgent.Builder().withLogEnabled(true).build(this, "YOUR_API_KEY");
    }
}
