// Stand-in for Google Analytics' Tracker (see GoogleAnalytics): logs each hit, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String config;

    Tracker(String config) {
        this.config = config;
    }

    public void send(Map<String, String> params) {
        Log.d("GAv4", "hit (" + config + "): " + params);
    }
}
