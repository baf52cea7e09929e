package ir.ralrania.app.utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.h;

import ir.ralrania.app.R;
import ir.tapsell.sdk.Tapsell;

public class ApplicationRalraNia extends Application {

    private static h tracker;
    private static com.google.android.gms.analytics.d analytics;

    /**
     * Creates the tracker lazily on first call; synchronized so concurrent callers share one
     * instance. analytics must already be set by onCreate.
     */
    public synchronized h getTracker() {
        if (tracker == null) {
            tracker = analytics.a(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so it comes before onCreate and any other application code.
        android.support.b.a_2.a(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        android.support.v7.app.e.a(true);
        Tapsell.initialize(this, "YOUR_TAPSELL_APP_KEY");
        analytics = com.google.android.gms.analytics.d.a(this);
        new com.b.a.b.a_2().a(true).a(this, "YOUR_API_KEY");
    }
}
