/*
 * Sets up process-wide services in onCreate: Flurry with logging on, OneSignal push with a
 * received handler and an opened handler, the multi-thread download manager, and a Google
 * Analytics instance. The analytics instance and tracker are static fields. getTracker depends on
 * onCreate having already assigned analytics.
 */
package ir.ralrania.app;

import android.app.Application;

import com.aspsine.multithreaddownload.DownloadConfiguration;
import com.aspsine.multithreaddownload.DownloadManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import ir.ralrania.app.notification.NotificationOpenedHandler;
import ir.ralrania.app.notification.NotificationReceivedHandler;

/**
 * This runs once per process start. It sets up analytics, notification handlers and the
 * download manager.
 */
public class Global extends Application {

    public static final String TAG = Global.class.getSimpleName();
    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");
        NotificationReceivedHandler receivedHandler = new NotificationReceivedHandler();
        NotificationOpenedHandler openedHandler = new NotificationOpenedHandler();
        // The opened handler gets the application context, not an activity, before it is
        // registered with OneSignal.
        openedHandler.setContext(getApplicationContext());
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationReceivedHandler(receivedHandler)
                .setNotificationOpenedHandler(openedHandler)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // The download manager singleton is set up here so that later callers get it already
        // configured.
        configureDownloadManager();

        // Assigned last in onCreate, and getTracker uses it without a null check.
        analytics = GoogleAnalytics.getInstance(this);
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. The tracker comes from
     * the app_tracker XML config and is then shared through the static field.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.app_tracker);
        }
        return tracker;
    }

    private void configureDownloadManager() {
        DownloadConfiguration config = new DownloadConfiguration();
        // The download configuration allows at most 10 threads and uses 3 by default.
        config.setMaxThreadNum(10);
        config.setThreadNum(3);
        DownloadManager.getInstance().init(getApplicationContext(), config);
    }
}
