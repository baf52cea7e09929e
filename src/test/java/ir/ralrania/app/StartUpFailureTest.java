/*
 * Drives SplashScreenActivity under Robolectric against the shared test server and checks what its
 * startup sync leaves stored and which screen it opens next. The first test starts the splash
 * three times: twice to see the install id kept, then once with the server's forceLogin setting
 * on, to see the stored login state change; it then reads the category table back through
 * DownloadDatabase. The other two tests cut the splash off from the server. With nothing saved, a
 * retry dialog must show, and its positive button must reach MainActivity once the server is back.
 * With no active network and a saved download, the splash must skip the sync and open
 * DownloadActivity.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import ir.ralrania.app.activity.DownloadActivity;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.activity.SplashScreenActivity;
import ir.ralrania.app.model.Category;
import ir.ralrania.app.model.Record;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.DownloadDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1: what the splash's sync stores, and where it leads when the server cannot be reached. */
public class StartUpFailureTest extends AppTest {

    /**
     * Gives the class name of the activity the splash started, or null when await yields no
     * intent. getNextStartedActivity removes the intent from the shadow's queue, so each call sees
     * a later start.
     */
    private static String opened(Activity splash) throws InterruptedException {
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void syncStoresTheInstallIdTheGuestRuleAndTheCategories() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stays null on the first pass, which skips the comparison; the second pass compares its
        // id against the one stored by the first.
        String firstId = null;
        for (int start = 0; start < 2; start++) {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            assertEquals(MainActivity.class.getName(), opened(splash));
            // The empty default makes a missing setting fail the isEmpty check below.
            String id = AppUtils.getSetting(app, "p_id", "");
            assertFalse("the server's install id is stored", id.isEmpty());
            if (firstId != null) assertEquals("the next start sends the id back and keeps it", firstId, id);
            firstId = id;
        }
        assertEquals("the server allows guests (forceLogin false)", AppUtils.LoginState.Allowed, AppUtils.getUserState(app));
        // The finally block below puts the setting back even when the assertion fails, so
        // forceLogin does not stay on for whatever runs next against this server.
        server.setting("forceLogin", true); // the backend now wants users to log in
        try {
            assertEquals(MainActivity.class.getName(), opened(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));
        } finally {
            server.setting("forceLogin", false);
        }
        // This third start synced with forceLogin true and still opened MainActivity, so the
        // change shows only in the stored login state.
        assertEquals("guests are no longer allowed", AppUtils.LoginState.GUEST, AppUtils.getUserState(app));

        // Opens the database only for the read and closes it straight after.
        DownloadDatabase db = new DownloadDatabase(app);
        db.openDatabase();
        List<String> rows = new ArrayList<>();
        // Flattens each category to "id title type", for example "1 Mathematics 1", so the
        // expected rows compare as plain strings and the whole list reads in failure messages.
        for (Category c : db.getAllCategories()) rows.add(c.getId() + " " + c.getTitleName() + " " + c.getCatType());
        db.close();
        // Three syncs ran before this read, so exactly seven rows also catches categories appended
        // again on every sync.
        assertEquals("each sync replaces the category table: " + rows, 7, rows.size());
        assertTrue(rows.toString(), rows.contains("1 Mathematics 1") && rows.contains("3 Audio lessons 3")
                && rows.contains("4 School news 2") && rows.contains("7 Exam strategies 4"));
    }

    @Test
    public void unreachableServerWithNoDownloadsOffersRetry() throws Exception {
        Activity splash;
        AlertDialog dialog;
        // Only the splash's start and the wait for the dialog run with the server cut off. The
        // finally block restores it even if the wait throws, so the retry below meets a working
        // server.
        serverReachable(false);
        try {
            splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Yields null until the latest dialog is an AlertDialog that is showing; any other
            // dialog, or one already dismissed, does not count.
            dialog = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        } finally {
            serverReachable(true);
        }
        assertNotNull("the retry dialog shows", dialog);
        // The text is taken from the app's string resource, so rewording the resource does not
        // break this check.
        assertTrue(shows(dialog.getWindow().getDecorView(), splash.getString(R.string.error_in_internet_plz_check)));
        // Peeking leaves the queue untouched, so the start triggered by the retry is the next one
        // opened() takes.
        assertTrue("nothing opened yet", shadowOf(splash).peekNextStartedActivity() == null);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("retrying with the server back opens the home screen", MainActivity.class.getName(), opened(splash));
    }

    @Test
    public void offlineStartWithADownloadOpensTheDownloads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadDatabase db = new DownloadDatabase(app);
        db.openDatabase();
        // Seeds one category and one finished download straight into the database, with no server
        // involved.
        Category cat = new Category();
        cat.setId(1);
        cat.setTitle("Mathematics");
        cat.setType("1");
        ArrayList<Category> cats = new ArrayList<>();
        cats.add(cat);
        db.insertCategories(cats);
        Record rec = new Record(); // as DownloadNotificationListener saves a finished download
        rec.setCount(101);
        rec.setFirst("algebra.pdf");
        rec.setCategoryId("1");
        // This resource name is the text the downloads screen is searched for at the end.
        rec.setResourceName("Algebra notes");
        rec.setMiddle("/tmp/algebra.pdf");
        rec.setFileType("pdf");
        // insertDownload returns whether the row was stored; false would leave the downloads
        // screen with nothing to list.
        assertTrue(db.insertDownload(rec));
        db.close();
        // With no active network info the device looks offline to the splash. The server itself
        // stays reachable, so an absent startup request below shows the splash chose not to sync.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Marks where this start's requests begin in server.served, so the check below ignores
        // anything recorded earlier.
        int before = server.served.size();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertNotNull("a screen opens without the network", next);
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the splash closes", splash.isFinishing());
        assertFalse("no sync was tried", server.served.subList(before, server.served.size()).contains("startup"));

        // Reusing the splash's intent builds DownloadActivity with whatever extras the splash
        // passed.
        Activity downloads = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
        assertNotNull("the downloads screen lists the saved file", await(() -> shows(downloads.getWindow().getDecorView(), "Algebra notes")));
    }
}
