package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OneSignal;

import ir.ralrania.app.activity.DetailViewPagerTabActivity;
import ir.ralrania.app.activity.ForceToUpdateActivity;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.activity.UpdateActivity;
import ir.ralrania.app.notif.MyFireBaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J18 links to the site and pushes opened in the app, J19 the forced and the offered update. */
public class DeepLinkUpdateTest extends AppTest {

    /** Opens the link as a browser hands it on: the package manager finds the screen for it. */
    private static MainActivity openLink(String url) {
        // A browser hands a link on as a VIEW intent in the BROWSABLE category, so the manifest's
        // filter must accept both.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Only the package manager's match is asserted, so this fails if no filter in the manifest
        // claims the URL.
        assertEquals(MainActivity.class.getName(), screen.activityInfo.name);
        // The class name makes the intent explicit while it keeps the link's data for MainActivity
        // to read.
        return Robolectric.buildActivity(MainActivity.class, view.setClassName(screen.activityInfo.packageName, screen.activityInfo.name)).setup().get();
    }

    @Test
    public void openingAPushShowsOnlyTheScreenItsHandlerOpens() throws Exception {
        // The opened push carries an id and a goto_page value in its additional data, nested under
        // the custom object.
        JSONObject push = new JSONObject().put("custom", new JSONObject().put("i", "push-1").put("a", new JSONObject().put("goto_page", "2")));
        OneSignal.handleNotificationOpen(RuntimeEnvironment.getApplication(), new JSONArray().put(push), false);
        Intent opened = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("goto_page"));
        // The opened push must start just this one activity.
        assertNull("no launcher opens beside it", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aCategoryLinkOpensThatCategorysCourses() throws Exception {
        MainActivity main = openLink("http://site.example/category/1");
        View screen = main.findViewById(R.id.fragment_container);
        assertNotNull("the courses grid of the linked category", await(() -> shows(screen, "Mathematics", "Algebra", "Geometry")));
        // The page request for the link has to come before the courses request in the order the
        // server served them.
        assertTrue(server.served.toString(), server.served.indexOf("goto") < server.served.indexOf("courses"));
    }

    @Test
    public void anItemLinkOpensThatItemsDetail() throws Exception {
        // An https link on the www host must resolve to MainActivity as well.
        MainActivity main = openLink("https://www.site.example/item/10");
        Intent detail = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(DetailViewPagerTabActivity.class.getName(), detail.getComponent().getClassName());
        View screen = Robolectric.buildActivity(DetailViewPagerTabActivity.class, detail).setup().get().getWindow().getDecorView();
        assertNotNull(await(() -> shows(screen, "Newton's laws", "Reza Tavakoli")));
    }

    @Test
    public void forcedUpdateClosesTheAppAndItsButtonOpensTheServersLink() throws Exception {
        // The server is told to demand an update, and the finally turns this off again whatever
        // the outcome.
        server.setting("force_update", true);
        try {
            MainActivity main = startApp();
            Intent next = await(() -> shadowOf(main).getNextStartedActivity());
            assertEquals(ForceToUpdateActivity.class.getName(), next.getComponent().getClassName());
            // The forced update finishes MainActivity, so the app cannot be used past it.
            assertTrue("the app itself closes", main.isFinishing());
            Activity update = Robolectric.buildActivity(ForceToUpdateActivity.class, next).setup().get();
            update.findViewById(R.id.button_go_to_update).performClick();
            Intent store = await(() -> shadowOf(update).getNextStartedActivity());
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The button opens the link taken from the server's update reply in a VIEW intent.
            assertEquals("http://store.example/ralrania", store.getDataString());
            assertTrue(server.served.contains("update"));
        } finally {
            server.setting("force_update", false);
            // This static MainActivity flag is reset so the next test's MainActivity does not
            // start with it set.
            MainActivity.isSearching = false;
        }
    }

    @Test
    public void aNewerVersionIsOfferedWithoutClosingTheApp() throws Exception {
        // A higher version on the server makes the app offer UpdateActivity while MainActivity
        // keeps running; the finally puts back 102.
        server.setting("app_version", 103);
        try {
            MainActivity main = startApp();
            Intent next = await(() -> shadowOf(main).getNextStartedActivity());
            assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(main.isFinishing());
        } finally {
            server.setting("app_version", 102);
            // This static flag is cleared for the same reason as isSearching above.
            MainActivity.isUpdating = false;
        }
    }

    /** A push with a notification part is shown in the channel that the service creates for it. */
    @Test
    public void aPushNotificationIsPostedInItsOwnChannel() throws Exception {
        Bundle data = new Bundle();
        // A Firebase data key with this prefix gives the RemoteMessage a notification part titled
        // "New lesson".
        data.putString("gcm.notification.title", "New lesson");
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns the notification posted with id 0 and no tag, which is where the
        // service is expected to post it.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("New lesson", shown.extras.getString(Notification.EXTRA_TITLE));
        // getNotificationChannel returns null for an id never created, so this proves the service
        // made the channel it posted to.
        assertNotNull("its channel exists", manager.getNotificationChannel(shown.getChannelId()));
    }
}
