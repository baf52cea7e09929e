/*
 * Follows a start from the splash through to MainActivity's home feed, then taps the first
 * section's ad and waits until the server's ads row records a click. The second test walks
 * GuideStartPageActivity to its last card and finishes it. It then starts the guide again to check
 * that the stored guide_show preference sends it straight to MainActivity.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.ralrania.app.activity.GuideStartPageActivity;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.activity.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The current app's start-up against the stand-in server: the splash syncs with the server and opens
 * MainActivity, whose home feed shows the sections the server sent. With -Dstart=print (the README's
 * start command) it also prints what the screen shows.
 */
public class StartUpTest extends AppTest {

    @Test
    public void splashOpensTheHomeFeedFromTheServer() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash is expected to start exactly one screen; the intent is kept so MainActivity
        // can be built from it.
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertTrue("the splash opens MainActivity", next != null
                && MainActivity.class.getName().equals(next.getComponent().getClassName()));
        // served records what the server handled; "startup" in it shows the sync ran before the
        // splash moved on.
        assertTrue("the splash synced with the server", server.served.contains("startup"));

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView home = main.findViewById(R.id.shimmer_recycler_view_home_page);
        List<String> shown = new ArrayList<>();
        // Recollects the window's texts on every try, clearing the list first so earlier passes do
        // not pile up. The wait ends once both titles appear.
        await(() -> {
            shown.clear();
            texts(main.getWindow().getDecorView(), shown);
            return shown.contains("Mathematics") && shown.contains("Algebra");
        });
        // Printing happens before the final assertion, so the output is there even when that
        // assertion fails.
        if ("print".equals(System.getProperty("start"))) {
            System.out.println("== " + main.getClass().getSimpleName() + " shows:");
            for (String s : shown) System.out.println("  " + s);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A latest dialog that is no longer showing is left out of the print.
            if (dialog != null && dialog.isShowing()) {
                List<String> onTop = new ArrayList<>();
                texts(dialog.getWindow().getDecorView(), onTop);
                System.out.println("== and a dialog on top: " + String.join(" | ", onTop));
            }
            System.out.println("== the server served: " + server.served + (server.outbox.isEmpty() ? "" : "; it sent " + server.outbox));
        }
        // The view must also be shown, not just present in the layout; the collected texts go into
        // the message for a failed run.
        assertTrue("the home feed shows the server's sections: " + shown, home.isShown()
                && shown.contains("Mathematics") && shown.contains("Algebra"));

        main.findViewById(R.id.iv_adv_recycler).performClick(); // the first section's ad (Mathematics)
        // Waits until the ads row with id "1" on the server has a clicks entry, which the tap
        // above should cause.
        assertNotNull("the server counts the ad's click", await(() -> server.row("ads", "id", "1").has("clicks")));
    }

    /** The onboarding guide on a fresh install: its cards up to the finish button, which opens the home; seen once. */
    @Test
    public void guideEndsInTheHomeAndIsShownOnce() throws Exception {
        Activity guide = Robolectric.buildActivity(GuideStartPageActivity.class).setup().get();
        View finish = guide.findViewById(R.id.btn_skip);
        // Three taps on next move from the first card to the last, where the finish button must be
        // visible.
        for (int i = 0; i < 3; i++) guide.findViewById(R.id.ivNext).performClick();
        assertTrue("the last card shows the finish button", finish.isShown());
        finish.performClick();
        // The false default makes a missing preference fail this check, so the finish tap must
        // have stored guide_show as true.
        assertTrue(guide.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("guide_show", false));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // A second start reads that flag, starts MainActivity at once and finishes itself, so its
        // cards never show.
        Activity again = Robolectric.buildActivity(GuideStartPageActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue("no guide the second time", again.isFinishing());
    }
}
