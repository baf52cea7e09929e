package ir.ralrania.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ralrania.server.StandInServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What every test of the app needs: the stand-in server as the proxy, the manifest's providers, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(System.getProperty("server.data", "stubs/server/data.json"), 0);
        server.useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** ButterKnife's clicks are taken again (its flag is static: see LegacyUi.clicksTaken). */
    @Before
    public void takeClicks() throws Exception {
        LegacyUi.clicksTaken();
    }

    /** What a test left posted runs before the next one starts; the proxy points at the stand-in again. */
    @After
    public void runWhatIsPosted() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        serverReachable(true);
    }

    /** Android creates the manifest's content providers as the process starts; under Robolectric the host does it. */
    @Before
    public void createProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
    }

    /** Points the app's proxy at a closed port (the server is unreachable), or back at the server. */
    protected static void serverReachable(boolean yes) throws Exception {
        String port = String.valueOf(server.port());
        if (!yes) try (ServerSocket closed = new ServerSocket(0)) {
            port = String.valueOf(closed.getLocalPort());
        }
        proxyAt(port);
    }

    private static void proxyAt(String port) {
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
    }

    /**
     * Points the app's proxy at a server that answers every request with this status line and body
     * (serverReachable(true) undoes it); counts the POSTs it answered.
     */
    protected static AtomicInteger everyReplyIs(String statusLine, String body) throws Exception {
        ServerSocket other = new ServerSocket(0);
        AtomicInteger posts = new AtomicInteger();
        Thread t = new Thread(() -> {
            while (true) try (Socket c = other.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                long length = 0;
                if (in.readLine().startsWith("POST")) posts.incrementAndGet();
                for (String h; !(h = in.readLine()).isEmpty(); )
                    if (h.toLowerCase().startsWith("content-length:")) length = Long.parseLong(h.substring(15).trim());
                while (length > 0) length -= in.skip(length);
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                c.getOutputStream().write((statusLine + "\r\nContent-Type: application/json\r\nContent-Length: " + b.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                c.getOutputStream().write(b);
            } catch (Exception e) {
                if (other.isClosed()) return;
            }
        });
        t.setDaemon(true);
        t.start();
        proxyAt(String.valueOf(other.getLocalPort()));
        return posts;
    }

    /** Runs the main looper and lets the app's background threads work until the value appears (30 s at most). */
    protected static <T> T await(Supplier<T> value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
        }
        return null;
    }

    protected static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
            out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Whether the view shows every one of the texts (with await: waits until they all show). */
    protected static boolean shows(View v, String... wanted) {
        List<String> shown = new java.util.ArrayList<>();
        texts(v, shown);
        return shown.containsAll(java.util.Arrays.asList(wanted));
    }

    /** Taps the shown text (the clickable view holding it) as the user does; false while it does not show. */
    protected static boolean tap(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()))
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.hasOnClickListeners()) return p.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Waits for the dialog on top to show the text, then taps it. */
    protected static boolean tapInDialog(String text) throws InterruptedException {
        return await(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && tap(d.getWindow().getDecorView(), text);
        }) != null;
    }

    /** Starts the app as the launcher does: the splash syncs with the server (the categories too), then MainActivity opens. */
    protected static ir.ralrania.app.activity.MainActivity startApp() throws InterruptedException {
        return startAppControlled().get();
    }

    /** startApp, with the controller that can close the screen again. */
    protected static org.robolectric.android.controller.ActivityController<ir.ralrania.app.activity.MainActivity> startAppControlled() throws InterruptedException {
        android.app.Activity splash = Robolectric.buildActivity(ir.ralrania.app.activity.SplashScreenActivity.class).setup().get();
        android.content.Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        return Robolectric.buildActivity(ir.ralrania.app.activity.MainActivity.class, next).setup();
    }

    /** Opens an item as a list row does (MainActivity.DetailTask with the row's category and id) and shows the detail screen. */
    protected static ir.ralrania.app.activity.DetailViewPagerTabActivity openDetail(android.app.Activity from, String catId, String itemId) throws InterruptedException {
        new ir.ralrania.app.activity.MainActivity.DetailTask(from, catId, itemId, null).execute();
        android.content.Intent detail = await(() -> shadowOf(from).getNextStartedActivity());
        return Robolectric.buildActivity(ir.ralrania.app.activity.DetailViewPagerTabActivity.class, detail).setup().get();
    }

    /** Pulls the activity's list down while the server is unreachable, then taps retry in the error dialog with the server back. */
    protected static boolean refreshFailsThenRetry(android.app.Activity activity) throws Exception {
        serverReachable(false);
        try {
            ((com.srx.widget.PullToLoadView) activity.findViewById(R.id.pullToLoadView)).initLoad();
            if (await(() -> {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), activity.getString(R.string.error_in_connection));
            }) == null) return false;
        } finally {
            serverReachable(true);
        }
        return tapInDialog(activity.getString(R.string.try_again_btn_dialog));
    }

    /** The data file's user logged in, as LoginActivity leaves the settings. */
    protected static void logIn() {
        ir.ralrania.app.utils.AppUtils.saveUserInfo(RuntimeEnvironment.getApplication(), "Sara Ahmadi", "09120000001", "5f0c2a9d41e8b7c3", "1", "");
    }

}
