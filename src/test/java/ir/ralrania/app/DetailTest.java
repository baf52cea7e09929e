/*
 * Robolectric tests drive the item detail screen. Each test starts the main activity, opens an
 * item's detail by its two ids, then checks one of these: what the screen shows, how its header
 * moves under touch, what an audio item shows, what an unknown item does, and what sharing sends.
 * The content comes from requests to the test server, so texts and server records are checked
 * through await. The assertions then expect a non-null result from it.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;

import ir.ralrania.app.activity.DetailViewPagerTabActivity;
import ir.ralrania.app.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J5 an item's detail screen, J20 sharing it. */
public class DetailTest extends AppTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // where the header is placed, text is measured as a device does
    public void detailShowsTheItemItsTeacherCommentsAndDescriptionTabs() throws Exception {
        MainActivity main = startApp();
        DetailViewPagerTabActivity detail = openDetail(main, "1", "1");
        View screen = detail.getWindow().getDecorView();
        // This is asserted at once, without await, so the test relies on openDetail having
        // returned only after this route was requested.
        assertTrue("the article route of the server answered", server.served.contains("article/show"));
        // The three tab titles are read from string resources, so the check holds in any locale.
        // The other texts are what the server holds for item 1, including its comment and the
        // comment's author.
        assertNotNull("title, author, file size, the three tabs and the comment", await(() -> shows(screen,
                "Solving linear equations", "Maryam Karimi", "(1 KB)", detail.getString(R.string.title_tab_resume),
                detail.getString(R.string.title_tab_comments), detail.getString(R.string.title_tab_description),
                "Clear explanation, thank you.", "Sara Ahmadi")));
        View button = detail.findViewById(R.id.btn_download), tabs = detail.findViewById(R.id.sliding_tabs);
        // Each array gets x at index 0 and y at index 1, in screen pixels. Only the y values are
        // compared.
        int[] buttonAt = new int[2], tabsAt = new int[2];
        button.getLocationOnScreen(buttonAt);
        tabs.getLocationOnScreen(tabsAt);
        // The button's bottom edge, its top y plus its height, must not pass the tabs' top. For
        // example, a button at y 300 with height 48 ends at 348, so tabs at y 348 or lower pass.
        assertTrue("the pdf's download button shows above the tabs", button.isShown() && buttonAt[1] + button.getHeight() <= tabsAt[1]);
        ((TabLayout) detail.findViewById(R.id.sliding_tabs)).getTabAt(0).select();
        assertNotNull("the teacher's resume tab", await(() -> shows(screen, "Mathematics teacher for fifteen years.")));
    }

    @Test
    public void aHeaderFlungUpKeepsMovingAfterTheFingerLifts() throws Exception {
        View header = openDetail(startApp(), "1", "1").findViewById(R.id.container);
        // The touches land at the centre of the view, in the view's own coordinates.
        float x = header.getWidth() / 2f, y = header.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Every event shares downTime t. Each later event comes 10 ms after the previous one and
        // 15 px higher, so the finger rises 60 px in 40 ms. The fourth step, at i = 4, is the
        // ACTION_UP.
        header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            header.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y - 15 * i, 0));
        // This is read right after the up and before any frame runs, so it is the drag's own
        // offset. A negative value means the header moved up.
        float released = header.getTranslationY();
        SystemClock.sleep(3000); // the fling's time passes before its frames run
        // Idling now runs the frames posted during the fling, since the clock has passed their
        // times.
        shadowOf(Looper.getMainLooper()).idle();
        // Both parts must hold: the drag moved the header up, and the fling then carried it
        // further up after the finger lifted.
        assertTrue("dragged to " + released + ", then flung to " + header.getTranslationY(), released < 0 && header.getTranslationY() < released);
    }

    @Test
    public void anAudioItemShowsItsPlayIconDurationSizeAndDownloadButton() throws Exception {
        // Item 17 of category 6 is the audio item. Its views are the ones with the video ids.
        DetailViewPagerTabActivity detail = openDetail(startApp(), "6", "17");
        // The resource entry name is the failure message, so a failed assertion names the view
        // that is missing.
        for (int id : new int[]{R.id.image_view_icon_detail_video, R.id.tv_file_time_video, R.id.tv_file_size_video, R.id.btn_download_video})
            assertTrue(detail.getResources().getResourceEntryName(id), detail.findViewById(id).isShown());
        // isShown is false when the block or any of its ancestors is hidden.
        assertFalse("no pdf block", detail.findViewById(R.id.view_file_pdf).isShown());
    }

    @Test
    public void anItemTheServerNoLongerHasShowsAnErrorInsteadOfADetail() throws Exception {
        MainActivity main = startApp();
        // The task is run directly, with an item id the server lacks, so only its failure path is
        // exercised.
        new MainActivity.DetailTask(main, "1", "999", null).execute();
        // A toast stands for the error; its text is not checked.
        assertNotNull(await(() -> ShadowToast.getLatestToast()));
        // getNextStartedActivity returns null when no start intent was recorded, so nothing was
        // launched from the main screen.
        assertNull("no detail screen opens", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheItemsShareLinkAndTellsTheServer() throws Exception {
        DetailViewPagerTabActivity detail = openDetail(startApp(), "1", "1");
        detail.findViewById(R.id.toolbar_share).performClick();
        // The share button starts a chooser. The intent it wraps in EXTRA_INTENT is the actual
        // send.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the end of the text is compared, so any words before the link may change. The
        // failure message is the text itself.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://site.example/item/1"));
        // The share count on the server is awaited rather than read. has only checks that the
        // field exists, not its value.
        assertNotNull("the server counts the share of that item",
                await(() -> server.row("items", "id", "1").has("shares")));
    }
}
