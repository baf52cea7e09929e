package ir.ralrania.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.activity.SplashScreenActivity;
import ir.ralrania.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The current app's start-up against the stand-in server: the splash syncs with the server and opens
 * MainActivity, whose home feed shows the sections the server sent. With -Dstart=print (the README's
 * start command) it also prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(System.getProperty("server.data", "stubs/server/data.json"), 0);
        server.useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Android creates the manifest's content providers as the process starts; under Robolectric the host does it. */
    @Before
    public void createProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
    }

    /** Runs the main looper and lets the app's background threads work until the value appears (30 s at most). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
            out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void splashOpensTheHomeFeedFromTheServer() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertTrue("the splash opens MainActivity", next != null
                && MainActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue("the splash synced with the server", server.served.contains("startup"));

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView home = main.findViewById(R.id.shimmer_recycler_view_home_page);
        List<String> shown = new ArrayList<>();
        await(() -> {
            shown.clear();
            texts(main.getWindow().getDecorView(), shown);
            return shown.contains("Mathematics") && shown.contains("Algebra");
        });
        if ("print".equals(System.getProperty("start"))) {
            System.out.println("== " + main.getClass().getSimpleName() + " shows:");
            for (String s : shown) System.out.println("  " + s);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                List<String> onTop = new ArrayList<>();
                texts(dialog.getWindow().getDecorView(), onTop);
                System.out.println("== and a dialog on top: " + String.join(" | ", onTop));
            }
        }
        assertTrue("the home feed shows the server's sections: " + shown, home.isShown()
                && shown.contains("Mathematics") && shown.contains("Algebra"));
    }
}
