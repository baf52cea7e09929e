// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics): the served 8.4.0
// does not load beside play-services-basement 16 (which play-services-tasks needs). An analytics
// service, so a plain stand-in: trackers log their hits and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the configuration in the given XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker("res:" + configResId);
    }
}
