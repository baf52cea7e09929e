/*
 * Exercises the news, advice and search screens of MainActivity against AppTest's server. Each
 * test opens a list from the drawer, the bottom bar or the toolbar's search box, waits for the
 * server's rows to show, taps one and builds the detail screen from the intent that the tap
 * started. Helpers find fragments either at top level or one level down inside a tab host, along
 * with their PullToLoadView lists. Other tests take the server down to check the error and retry
 * views, or shrink the page size to check that lists kept in MainActivity's static paging fields
 * load further pages on a later visit. That test restores the server setting and the statics
 * afterwards.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import ir.ralrania.app.activity.DetailViewPagerTabActivity;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.activity.SubVideoAdviceActivity;
import ir.ralrania.app.fragment.AdviceListFragment;
import ir.ralrania.app.fragment.AdviceListFragment2;
import ir.ralrania.app.fragment.NewsFragment;
import ir.ralrania.app.model.Section;
import ir.ralrania.app.utils.AppConstants;

import com.srx.widget.PullToLoadView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J10 news, J11 advice (articles and video courses), J12 search: lists from the server whose rows open the detail. */
public class NewsAdviceSearchTest extends AppTest {

    /** The detail screen a tapped row of the activity opened. */
    private static DetailViewPagerTabActivity detailFrom(Activity from) throws InterruptedException {
        // getNextStartedActivity gives null until the tap's handler has started something, so it
        // is polled. Robolectric only records the intent, which is why the detail screen is then
        // built explicitly.
        Intent detail = await(() -> shadowOf(from).getNextStartedActivity());
        return Robolectric.buildActivity(DetailViewPagerTabActivity.class, detail).setup().get();
    }

    /**
     * Depth-first, in child order. It returns the first EditText in the tree, or null when there
     * is none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private static View search(MainActivity main, String query) {
        // toolbar_left opens the search box. The query is submitted through the search editor
        // action, as the keyboard's search key would submit it, and the results are read from
        // frame_search.
        main.findViewById(R.id.toolbar_left).performClick();
        EditText box = editText(main.findViewById(R.id.search_view));
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return main.findViewById(R.id.frame_search);
    }

    @Test
    public void newsFromTheDrawerListsTheNewsAndOpensOne() throws Exception {
        MainActivity main = startApp();
        View screen = main.findViewById(R.id.fragment_container);
        ((NavigationView) main.findViewById(R.id.nav_view_main)).getHeaderView(0).findViewById(R.id.nav_news).performClick();
        assertNotNull(await(() -> shows(screen, "New physics course added", "Exam timetable published")));
        tap(screen, "Exam timetable published");
        View detail = detailFrom(main).getWindow().getDecorView();
        // server.served records the requested paths. The blog route tells the news detail apart
        // from the other kinds of detail that share this screen.
        assertTrue("news open under the blog route: " + server.served, server.served.contains("blog/show"));
        assertNotNull(await(() -> shows(detail, "Exam timetable published")));
    }

    @Test
    public void adviceTabsListArticlesAndVideoCoursesDownToAVideo() throws Exception {
        MainActivity main = startApp();
        View screen = main.findViewById(R.id.fragment_container);
        main.getBottomBar().getTabWithId(R.id.tab_advice).performClick();
        // Both tabs' lists sit in the same container, so one wait covers the articles and the
        // video courses together.
        assertNotNull("both tabs: articles and video courses", await(() -> shows(screen,
                "How to plan your study week", "Dealing with exam stress", "Study skills", "Exam strategies")));
        tap(screen, "Study skills");
        Intent sub = shadowOf(main).getNextStartedActivity();
        // The category arrives as a string extra rather than an int, and it names the tapped
        // course for SubVideoAdviceActivity's request.
        assertEquals("6", sub.getStringExtra(AppConstants.CATEGORY_ID_KEY));
        Activity course = Robolectric.buildActivity(SubVideoAdviceActivity.class, sub).setup().get();
        View list = course.getWindow().getDecorView();
        assertNotNull("the course's videos", await(() -> shows(list, "Taking good notes", "Active recall")));
        tap(list, "Active recall");
        View detail = detailFrom(course).getWindow().getDecorView();
        assertTrue("a video opens under the video route: " + server.served, server.served.contains("video"));
        assertNotNull(await(() -> shows(detail, "Active recall")));
    }

    @Test
    public void aFailedRefreshOfTheVideoCoursesShowsTheError() throws Exception {
        MainActivity main = startApp();
        main.getBottomBar().getTabWithId(R.id.tab_advice).performClick();
        assertNotNull(await(() -> shows(main.findViewById(R.id.fragment_container), "Study skills", "Exam strategies")));
        // viewOf waits until the video-course fragment has a view. The refresh is then started
        // directly on that fragment's PullToLoadView while the server is unreachable.
        View videos = viewOf(main, AdviceListFragment2.class);
        serverReachable(false);
        ((PullToLoadView) videos.findViewById(R.id.pullToLoadView)).initLoad();
        View error = videos.findViewById(R.id.lv_show_error_in_internet);
        // isShown only holds once the error view and all its parents are visible, so a hidden
        // error layout keeps the wait going.
        assertNotNull("the error with its retry button", await(error::isShown));
        serverReachable(true);
    }

    /** The view of the fragment of this class on the screen (or in a tab of it), once it has one. */
    private static View viewOf(MainActivity main, Class<? extends Fragment> type) throws InterruptedException {
        // Checks each top-level fragment, then that fragment's own children, which covers lists
        // hosted inside tab fragments. Anything nested deeper is not found, and the await times
        // out.
        return await(() -> {
            for (Fragment tabs : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(tabs) && tabs.getView() != null) return tabs.getView();
                for (Fragment f : tabs.getChildFragmentManager().getFragments())
                    if (type.isInstance(f) && f.getView() != null) return f.getView();
            }
            return null;
        });
    }

    /** The list of that fragment. */
    private static RecyclerView listOf(MainActivity main, Class<? extends Fragment> type) throws InterruptedException {
        // Each list in these screens is the RecyclerView inside the fragment's PullToLoadView.
        return ((PullToLoadView) viewOf(main, type).findViewById(R.id.pullToLoadView)).getRecyclerView();
    }

    /** Lists kept from an earlier visit (advice, video courses, news) go on to their next page once the user scrolls to the end. */
    @Test
    public void keptListsGoOnToTheirNextPage() throws Exception {
        // With a page size of 1, each first load holds one row plus a next-page address, so
        // loading a further page shows up as growth in the row count.
        server.setting("page_size", 1);
        try {
            ActivityController<MainActivity> first = startAppControlled();
            MainActivity main = first.get();
            main.getBottomBar().getTabWithId(R.id.tab_advice).performClick();
            listOf(main, AdviceListFragment2.class);
            ((NavigationView) main.findViewById(R.id.nav_view_main)).getHeaderView(0).findViewById(R.id.nav_news).performClick();
            // An array, so that the lambda can fill the slots. By the checks below, slots 0 and 1
            // follow the advice and video lists, and slot 2 follows the news.
            Section[] kept = {null, null, null};
            assertNotNull("each list has its first page and the address of the next", await(() -> {
                kept[0] = MainActivity.favoritePaging;
                kept[1] = MainActivity.radioPaging;
                kept[2] = MainActivity.homePaging;
                // A section counts as ready only with exactly one row and a non-empty title. Going
                // by the assertion message, the title is what holds the next page's address.
                for (Section s : kept) if (s == null || s.getRows().size() != 1 || "".equals(s.getTitle())) return false;
                return true;
            }));
            first.pause().stop().destroy(); // its lists let go of the kept ones
            for (Section s : kept) {
                @SuppressWarnings("unchecked") List<Object> rows = (List<Object>) s.getRows();
                // Nine copies of the first row make ten rows. One more page of one row then gives
                // the 11 awaited below.
                for (int i = 0; i < 9; i++) rows.add(rows.get(0)); // as if more rows than the screen holds were kept
            }

            ActivityController<MainActivity> second = startAppControlled();
            MainActivity again = second.get();
            again.getBottomBar().getTabWithId(R.id.tab_advice).performClick();
            // The second start finds the statics the first one filled, so these lists begin from
            // the ten kept rows rather than from a fresh load.
            RecyclerView advice = listOf(again, AdviceListFragment.class), videos = listOf(again, AdviceListFragment2.class);
            assertNotNull("the advice and the video courses go on", await(() -> {
                // Scrolling inside the await repeats on every poll until the list's end is reached
                // and its next page is requested.
                advice.scrollBy(0, 200);
                videos.scrollBy(0, 200);
                return kept[0].getRows().size() == 11 && kept[1].getRows().size() == 11;
            }));
            ((NavigationView) again.findViewById(R.id.nav_view_main)).getHeaderView(0).findViewById(R.id.nav_news).performClick();
            RecyclerView news = listOf(again, NewsFragment.class);
            assertNotNull("the news go on", await(() -> { news.scrollBy(0, 200); return kept[2].getRows().size() == 11; }));
            second.pause().stop().destroy();
        } finally {
            // Runs even when an assertion failed. The page size goes back to 4 and the statics are
            // cleared, so later tests load from the server with the usual paging.
            server.setting("page_size", 4);
            MainActivity.favoritePaging = MainActivity.radioPaging = MainActivity.homePaging = null;
        }
    }

    @Test
    public void searchListsTheMatchingItemsAndOpensOne() throws Exception {
        MainActivity main = startApp();
        // The query "equations" must bring all four matching items into the results.
        View results = search(main, "equations");
        assertNotNull(await(() -> shows(results, "Practice set: linear equations", "Systems of two equations",
                "Equations with fractions", "Solving linear equations")));
        tap(results, "Equations with fractions");
        View detail = detailFrom(main).getWindow().getDecorView();
        assertNotNull(await(() -> shows(detail, "Equations with fractions")));
    }

    @Test
    public void retryAfterAFailedRefreshOfALongResultListLoadsItAgain() throws Exception {
        MainActivity main = startApp();
        View results = search(main, "e");
        // With a page size of 4, the first two pages give the 8 rows awaited here.
        RecyclerView.Adapter<?> rows = ((PullToLoadView) main.findViewById(R.id.pullToLoadView)).getRecyclerView().getActualAdapter();
        // the second page follows by itself, as the first fits the screen: the refresh comes after it
        assertNotNull(await(() -> shows(results, "Time in the exam hall") && rows.getItemCount() == 8));
        // A non-empty nextPageUrl means a further page exists, so the refresh is tried on a list
        // that has already paged.
        assertFalse("the results have more pages", main.nextPageUrl.isEmpty());
        // refreshFailsThenRetry comes from AppTest; the test requires it to return true before
        // checking that the results load again.
        assertTrue(refreshFailsThenRetry(main));
        assertNotNull("the results load again", await(() -> shows(results, "Time in the exam hall")));
    }

    @Test
    public void searchWithoutMatchesSaysSo() throws Exception {
        MainActivity main = startApp();
        View results = search(main, "zebra");
        // The expected message is the string resource formatted with the query.
        assertNotNull(await(() -> shows(results, main.getString(R.string.have_not_any_item_in_search, "zebra"))));
        // The query is sent as part of the request path, after search/.
        assertTrue(server.served.toString(), server.served.contains("search/zebra"));
    }
}
