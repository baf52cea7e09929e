/*
 * Plays items through VideoPlayerActivity under Robolectric and checks what the ExoPlayer behind
 * its PlayerView ends up playing. The helper play opens an item's detail screen from the started
 * app and follows the play icon's intent into the player. The helper played sums the player up as
 * its media URI plus whether playback reached the end, and most tests wait on that string. The ad
 * test moves the main looper's clock by hand with idleFor to watch the countdown. The downloads
 * test instead writes the server's file to disk and stores a download record before starting the
 * app.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import ir.ralrania.app.activity.DetailViewPagerTabActivity;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.exoplayer.VideoPlayerActivity;
import ir.ralrania.app.model.Record;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.DownloadDatabase;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J7: the player started from the detail plays the server's media file, after the item's image ad when it has one; a downloaded file plays from the downloads tab. */
public class VideoPlayerTest extends AppTest {
    /** The items' media file on the server (their downloadlink). */
    private static final String FILE = "http://files.example/files/lesson.mp3";

    /** The player's media: what it plays, and whether it played it to the end. */
    private static String played(VideoPlayerActivity activity) {
        // Yields "nothing" with no current media item. Otherwise it gives the URI plus " to the
        // end" only when the state is ENDED and the duration is positive, so an end with an
        // unknown duration does not count. Example: a finished server file gives FILE + " to the
        // end".
        Player p = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        return p.getCurrentMediaItem() == null ? "nothing" : p.getCurrentMediaItem().playbackProperties.uri
                + (p.getPlaybackState() == Player.STATE_ENDED && p.getDuration() > 0 ? " to the end" : " not to the end");
    }

    /** Starts the player the way the detail's play icon does. */
    private static VideoPlayerActivity play(String catId, String itemId) throws InterruptedException {
        // Fails at once if the play icon started any other activity, before a player is built from
        // the intent.
        DetailViewPagerTabActivity detail = openDetail(startApp(), catId, itemId);
        detail.findViewById(R.id.image_view_icon_detail_video).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void anImageAdCountsDownThenSkipPlaysTheServersFile() throws Exception {
        VideoPlayerActivity player = play("6", "16");
        TextView skip = player.findViewById(R.id.time_to_show_adv);
        assertTrue("the ad shows", player.findViewById(R.id.adv_video).isShown() && skip.isShown());

        // Advances the main looper by 2.5 s, running the countdown's posted tasks. The label must
        // then match the remaining-to-skip format with 1 to 4 seconds left, for example "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue("it counts down: " + skip.getText(), skip.getText().toString()
                .matches(String.format(player.getString(R.string.remaining_to_skip_avd), "00:0[1-4]")));
        // Five more seconds, 7.5 s in all, and the countdown must have turned into the skip label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(player.getString(R.string.skip), skip.getText().toString());
        // While the ad shows the player has no media item at all.
        assertEquals("nothing plays under the ad", "nothing", played(player));

        skip.performClick();
        assertFalse(player.findViewById(R.id.adv_video).isShown());
        // After skip the ad view is hidden and the server's file must play through to its end.
        assertNotNull("skip plays the server's file", await(() -> played(player).equals(FILE + " to the end")));
    }

    @Test
    public void aDownloadedFilePlaysFromTheDownloadsTab() throws Exception {
        // Copies the server's file into the app's save folder, so the record below points at a
        // real file on disk.
        File saved = new File(AppUtils.getSaveDir(RuntimeEnvironment.getApplication()), "lesson.mp3");
        try (InputStream in = new URL(FILE).openStream()) {
            Files.write(saved.toPath(), in.readAllBytes());
        }
        Record row = new Record(); // as DownloadNotificationListener stores a finished download
        row.setCount(11);
        row.setFirst("lesson.mp3");
        // Category "3" must match a category the app's downloads screen knows, and mp3 puts the
        // row under the tab picked below.
        row.setCategoryId("3");
        row.setMiddle(saved.getAbsolutePath());
        row.setResourceName("Reading: a classical ghazal");
        row.setFileType("mp3");
        DownloadDatabase db = new DownloadDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.insertDownload(row);
        db.close();

        MainActivity main = startApp();
        // Opens the downloads tab from the bottom bar. It then picks the tab whose title equals
        // the video_and_voice string, instead of relying on the tabs' order.
        main.getBottomBar().getTabWithId(R.id.tab_downloads).performClick();
        TabLayout tabs = await(() -> main.findViewById(R.id.tab_layout));
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (main.getString(R.string.video_and_voice).equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        // Taps the row showing the record's resource name; that tap is what starts the player
        // whose intent is read next.
        assertNotNull(await(() -> tap(main.getWindow().getDecorView(), "Reading: a classical ghazal")));
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Playing from disk gives a file URI, so the expected string is built from
        // Uri.fromFile(saved) instead of FILE.
        assertNotNull("the saved file plays", await(() -> played(player).equals(Uri.fromFile(saved) + " to the end")));
    }

    @Test
    public void theItemsTapsellFlagPlaysTheFileAfterThePreRoll() throws Exception {
        DetailViewPagerTabActivity detail = openDetail(startApp(), "7", "18");
        detail.findViewById(R.id.image_view_icon_detail_video).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The false default means a flag missing from the intent fails here.
        assertTrue("the item's flag reaches the player", intent.getBooleanExtra(AppConstants.TAPSELL_FLAG_KEY, false));
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity player = screen.get();
        // With the Tapsell flag, neither the image ad nor its countdown label may show.
        assertFalse("no image ad", player.findViewById(R.id.adv_video).isShown() || player.findViewById(R.id.time_to_show_adv).isShown());
        assertNotNull("the server's file plays after the (empty) pre-roll", await(() -> played(player).equals(FILE + " to the end")));
        // Pause and stop, then restart, start and resume: the lifecycle of going to the background
        // and coming back. The player must reach the file's end again afterwards.
        screen.pause().stop();
        screen.restart().start().resume();
        assertNotNull("back from the background it plays again", await(() -> played(player).equals(FILE + " to the end")));
    }

    @Test
    public void anIntentWithoutExtrasStillOpensThePlayer() {
        // Built with no intent at all; passing means setup completed and the layout holds its
        // player view.
        assertNotNull(Robolectric.buildActivity(VideoPlayerActivity.class).setup().get().findViewById(R.id.player_view));
    }

    @Test
    public void withoutAnAdItPlaysAtOnce() throws Exception {
        VideoPlayerActivity player = play("6", "17");
        // This item has no image ad, so neither the ad view nor its countdown shows, and playback
        // starts straight away.
        assertFalse(player.findViewById(R.id.adv_video).isShown() || player.findViewById(R.id.time_to_show_adv).isShown());
        assertNotNull("the server's file plays", await(() -> played(player).equals(FILE + " to the end")));
    }
}
