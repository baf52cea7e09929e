package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.srx.widget.PullToLoadView;

import ir.ralrania.app.activity.MainActivity;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J3 browsing category -> course -> tab/chapter -> items (and the chapter's ring), J4 the radio home. */
public class BrowseTest extends AppTest {

    @Test
    public void seeAllLeadsThroughCourseAndChapterToItsItemsPageByPage() throws Exception {
        // startApp passes through the splash, so the home screen has its categories before
        // MainActivity is built.
        MainActivity main = startApp();
        View screen = main.findViewById(R.id.fragment_container);
        // await returns null only after 30 s without shows turning true, so assertNotNull fails
        // only on a timeout.
        assertNotNull(await(() -> shows(screen, "Mathematics", "Algebra")));
        // The first row of the home list is taken to be the first category, which the next assert
        // confirms before its button is used.
        View mathRow = ((RecyclerView) main.findViewById(R.id.shimmer_recycler_view_home_page)).getChildAt(0);
        assertTrue(shows(mathRow, "Mathematics"));
        // The see-all button is clicked directly because tap only finds views by their text.
        mathRow.findViewById(R.id.btn_see_other).performClick();
        assertNotNull("the category's courses show in the grid", await(() -> shows(screen, "Algebra", "Geometry")));
        tap(screen, "Algebra");
        assertNotNull("the course's tabs and chapters", await(() -> shows(screen, "Lessons", "Tests", "Linear equations")));
        RecyclerView groups = main.findViewById(R.id.recycler_view_all_item);
        ((RecyclerView) groups.findViewById(R.id.recyclerView_item_expandable)).getAdapter().notifyDataSetChanged();
        // The nested chapter list was just told to rebind and is not laid out yet, so this tap is
        // expected to be ignored without a crash.
        tap(screen, "Linear equations"); // a tap while the chapters update is let go
        groups.getAdapter().notifyDataSetChanged();
        // await treats FALSE as not yet, so this waits until the rebinding layout has run.
        assertNotNull(await(() -> !groups.isLayoutRequested()));
        // Rebinding the group again must not add a second item decoration to its nested list.
        assertEquals("a rebound group keeps one divider", 1, ((RecyclerView) groups.findViewById(R.id.recyclerView_item_expandable)).getItemDecorationCount());
        tap(screen, "Linear equations");
        assertNotNull("the chapter's first page", await(() -> shows(screen, "Practice set: linear equations", "Word problems")));

        RecyclerView list = ((PullToLoadView) main.findViewById(R.id.pullToLoadView)).getRecyclerView();
        // This is the number of chapter page requests before scrolling, so the next checks can
        // count only the new ones.
        int asked = Collections.frequency(server.served, "questions");
        list.scrollBy(0, 2000);
        // Five items means the second page arrived and is the last one.
        assertNotNull("scrolling loads the last page", await(() -> list.getAdapter().getItemCount() == 5));
        list.scrollBy(0, 2000);
        int[] turns = {0};
        // The condition turns true only on the 26th call, so this is a fixed wait of about 26 idle
        // rounds, giving a wrongly asked third page time to show up.
        await(() -> ++turns[0] > 25);
        assertEquals("after the last page nothing more is asked for", asked + 1, Collections.frequency(server.served, "questions"));
        // An item from the second page is still shown after the extra scroll.
        assertTrue(shows(screen, "Solving linear equations"));
    }

    /** A push that opens the chapter's items in MainActivity. */
    private static MainActivity openChapter(String id, String name) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The extras a push carries to open one chapter: the category, course and tab that hold
        // it, plus the chapter passed in.
        String[] extras = {"goto_page", "7", "cat_id", "1", "cat_name", "Mathematics", "course_id", "11", "course_name", "Algebra",
                "tab_id", "111", "tab_name", "Lessons", "chapter_id", id, "chapter_name", name};
        // The array holds key and value pairs, so the loop steps by two.
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(MainActivity.class, push).setup().get();
    }

    @Test
    public void retryAfterAFailedRefreshOfAChapterLoadsItAgain() throws Exception {
        MainActivity main = openChapter("1111", "Linear equations");
        View screen = main.findViewById(R.id.fragment_container);
        assertNotNull(await(() -> shows(screen, "Practice set: linear equations")));
        // refreshFailsThenRetry returns false if the error dialog never showed or its retry button
        // could not be tapped.
        assertTrue(refreshFailsThenRetry(main));
        assertNotNull("the chapter loads again", await(() -> shows(screen, "Practice set: linear equations")));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void aFirstPageThatFitsTheScreenLoadsTheNextWithoutAScroll() throws Exception {
        MainActivity main = openChapter("1111", "Linear equations");
        RecyclerView list = ((PullToLoadView) main.findViewById(R.id.pullToLoadView)).getRecyclerView();
        // The adapter is null-checked because the list may not have one yet when await first
        // polls.
        assertNotNull("the last page", await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5));
    }

    @Test
    public void chapterRingNeedsLoginThenTogglesTheAlert() throws Exception {
        MainActivity main = openChapter("1112", "Quadratic equations");
        Button ring = main.findViewById(R.id.ring_for_new_this_item);
        assertNotNull("a push opens the chapter's items", await(() -> shows(main.findViewById(R.id.fragment_container), "The quadratic formula")));

        ring.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue("a guest is asked to log in", login != null && login.isShowing()
                && shows(login.getWindow().getDecorView(), main.getString(R.string.for_ring_you_need_to_login)));
        // No ring row exists for a guest's tap, so nothing reached the server.
        assertNull(server.row("rings", "chapter", "1112"));

        // The user is saved into the settings while the same activity stays open, so the next tap
        // must pick up the login without a restart.
        logIn();
        ring.performClick();
        assertNotNull("the server keeps the alert", await(() -> server.row("rings", "chapter", "1112")));
        assertNotNull(await(() -> ring.getText().toString().equals(main.getString(R.string.text_ring_for_enabled_alarm))));
        ring.performClick();
        assertNotNull("a second tap turns it off", await(() -> ring.getText().toString().equals(main.getString(R.string.text_ring_for_enable_alarm))));
        // Turning the alert off removes the server's row again.
        assertNull(server.row("rings", "chapter", "1112"));
    }

    @Test
    public void repliesWithoutAReasonPhraseListTheChapterAndRingIt() throws Exception {
        logIn();
        // The status line ends after the code with no reason phrase, and every request, the ring
        // included, gets this same body.
        everyReplyIs("HTTP/1.1 200 ", "{\"questions\": [{\"id\": 1, \"title\": \"Heard over HTTP/2\"}], \"pagination\": \"\", \"status\": true, \"action\": true}");
        MainActivity main = openChapter("1112", "Quadratic equations");
        assertNotNull(await(() -> shows(main.findViewById(R.id.fragment_container), "Heard over HTTP/2")));
        Button ring = main.findViewById(R.id.ring_for_new_this_item);
        ring.performClick();
        assertNotNull(await(() -> ring.getText().toString().equals(main.getString(R.string.text_ring_for_enabled_alarm))));
    }

    @Test
    public void anEmptyRadioHomeIsAskedForOnce() throws Exception {
        MainActivity main = startApp();
        // recentItems is static and outlives earlier tests in the same process, so it is cleared
        // to keep the radio tab from using what they left.
        if (MainActivity.recentItems != null) MainActivity.recentItems.clear();
        // The counter counts only POSTs, so the check below expects the empty radio home to be
        // asked for by exactly one POST.
        AtomicInteger asked = everyReplyIs("HTTP/1.1 200 OK", "{\"data\": []}");
        main.getBottomBar().getTabWithId(R.id.tab_radio).performClick();
        int[] turns = {0};
        // A fixed wait of 26 rounds leaves time for any repeated request before counting.
        await(() -> ++turns[0] > 25);
        assertEquals(1, asked.get());
    }

    @Test
    public void radioTabShowsTheMediaHomeAndBrowsesItUnderTheRadioPaths() throws Exception {
        MainActivity main = startApp();
        View screen = main.findViewById(R.id.fragment_container);
        assertNotNull(await(() -> shows(screen, "Mathematics")));
        main.getBottomBar().getTabWithId(R.id.tab_radio).performClick();
        assertNotNull("the radio home shows its sections", await(() -> shows(screen, "Audio lessons", "Literature readings")));
        // The radio home replaces the category home instead of showing under it.
        assertTrue(!shows(screen, "Mathematics"));
        tap(screen, "Literature readings");
        assertNotNull(await(() -> shows(screen, "Episodes", "Classical poetry")));
        // The radio screens must request their data under the radio paths, not the category paths.
        assertTrue(server.served.toString(), server.served.contains("radio/tabs"));
        tap(screen, "Classical poetry");
        assertNotNull(await(() -> shows(screen, "Reading: a classical ghazal")));
        assertTrue(server.served.toString(), server.served.contains("radio/questions"));
    }
}
