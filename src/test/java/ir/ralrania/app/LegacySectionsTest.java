package ir.ralrania.app;

import static ir.ralrania.app.LegacyUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.mibenia.tablighat.TablighView;

import ir.ralrania.app.activities.DetailActivity;
import ir.ralrania.app.activities.GridActivity;
import ir.ralrania.app.activities.MainActivity;
import ir.ralrania.app.activities.QuestionListActivity;
import ir.ralrania.app.activities.SectionActivity;
import ir.ralrania.app.activities.WebViewActivity;
import ir.ralrania.app.activities.WorkUsActivity;
import ir.ralrania.app.adapters.SectionAdaptor;
import ir.ralrania.app.dialog.LoginDialog;
import ir.ralrania.app.model.QuestionModel;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.SectionModel;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older app's browsing: main sections (L1), courses, tabs and question lists (L2), news (L5), search (L6). */
public class LegacySectionsTest extends AppTest {

    private ActivityController<MainActivity> main;

    /** The main screen keeps its main-tab fragment in a static field, which the next screen reuses once this one is gone. */
    @After
    public void closeMain() {
        if (main != null) main.pause().stop().destroy();
    }

    private MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** L1: the main screen shows the server's sections with their courses and the count of new items; a course opens SectionActivity. */
    @Test
    public void mainShowsSectionsAndOpensACourse() throws Exception {
        MainActivity home = openMain();
        Intent next = touchText(home, "Algebra");
        List<String> seen = shown(home);
        assertTrue("a section with its courses and new items shown: " + seen, seen.contains("Mathematics") && seen.contains("8"));
        assertTrue("the new items are counted: " + seen, seen.contains(home.getString(R.string.new_count_strhing, "10")));

        assertEquals(SectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("sectionId", -1));
        assertEquals("11", next.getStringExtra("section2Id"));
        assertEquals("Mathematics » Algebra", next.getStringExtra("title"));
    }

    /** L1: the sections still show when the screen was left and came back while they loaded. */
    @Test
    public void sectionsShowAfterAPauseDuringTheirLoad() throws Exception {
        MainActivity home;
        synchronized (server) { // the server answers once the screen is left
            home = openMain();
            main.pause();
        }
        main.resume();
        assertNotNull(await(() -> withText(home.getWindow().getDecorView(), "Algebra")));
    }

    /** L1: a retry of a failed load that is still running as another tab replaces the sections ends with them. */
    @Test
    public void aRetryRunningAsTheTabIsLeftEndsWithIt() throws Exception {
        MainActivity home;
        View retry;
        try {
            legacyServerReachable(false);
            home = openMain();
            retry = await(() -> withText(home.getWindow().getDecorView(), home.getString(R.string.try_again)));
        } finally {
            legacyServerReachable(true);
        }
        click(retry);
        ((BottomNavigationView) home.findViewById(R.id._bottom_navigation)).setSelectedItemId(R.id.action_news);
        assertNotNull(await(() -> withText(home.getWindow().getDecorView(), "Exam timetable published")));
    }

    /** The proxy as AppTest points it; the older app's kept connections are dropped, so the next request goes there. */
    private static void legacyServerReachable(boolean yes) throws Exception {
        serverReachable(yes);
        Field client = RalraniaModel.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).connectionPool().evictAll();
    }

    /** L1: a section row shown again for another section shows that one's new count and ad, not the last one's. */
    @Test
    public void aReusedSectionRowShowsItsOwnCountAndAd() throws Exception {
        RecyclerView.Adapter sections = new SectionAdaptor(new Gson().fromJson("[{sectiontitle: 'Physics', newCount: 0, items: []},"
                + " {sectiontitle: 'Mathematics', newCount: 8, items: [], adv: {imageUrl: 'http://files.example/img/ad1.png'}}]", SectionModel[].class));
        RecyclerView.ViewHolder row = sections.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        sections.bindViewHolder(row, 0);
        sections.bindViewHolder(row, 1);
        assertTrue(row.itemView.findViewById(R.id._tv_new_count).getVisibility() == View.VISIBLE);
        sections.bindViewHolder(row, 0);
        assertTrue(row.itemView.findViewById(R.id._img_tabligh).getVisibility() == View.GONE
                && row.itemView.findViewById(R.id._v_line).getVisibility() == View.VISIBLE);
    }

    /** L1: the toolbar's button opens the drawer; its register/login entry shows the login dialog and closes it. */
    @Test
    public void theToolbarButtonOpensTheDrawer() throws Exception {
        MainActivity home = openMain();
        Toolbar toolbar = home.findViewById(R.id._toolbar);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View button = null;
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) button = toolbar.getChildAt(i);
        assertTrue("the toolbar shows its button", button != null && button.isShown() && toolbar.getNavigationIcon() != null);
        button.performClick();
        assertNotNull(await(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.END); })); // as each drawn frame does
        click(home.findViewById(R.id._tv_register_login));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertNotNull(await(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(Gravity.END); }));
    }

    /** L1: the drawer's "work with us" entry opens its screen, whose button starts an email. */
    @Test
    public void workWithUsStartsAnEmail() throws Exception {
        MainActivity home = openMain();
        click(home.findViewById(R.id._tv_hamkari));
        WorkUsActivity work = start(shadowOf(home).getNextStartedActivity(), WorkUsActivity.class);
        click(work.findViewById(R.id._btn_work_us));
        Intent chooser = shadowOf(work).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** L2: a section's grid -> a course's tabs (spinner) -> a chapter's questions -> a question's detail. */
    @Test
    public void courseTabChapterLeadToTheQuestions() throws Exception {
        GridActivity grid = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GridActivity.class).putExtra("s1", 1), GridActivity.class);
        SectionActivity section = start(touchText(grid, "Geometry"), SectionActivity.class);
        assertEquals("Mathematics » Geometry", section.getIntent().getStringExtra("title"));
        Spinner spinner = section.findViewById(R.id.spinner);
        assertNotNull(await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2));
        assertTrue("nothing is listed before a tab is chosen", section.getSupportFragmentManager().findFragmentById(R.id.container) == null);
        spinner.setSelection(1);

        QuestionListActivity list = start(touchText(section, "Triangles"), QuestionListActivity.class);
        Intent detail = touchText(list, "Congruent triangles");
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        QuestionModel q = detail.getParcelableExtra("question");
        assertEquals(8, q.getId());
        assertEquals("Maryam Karimi", q.getAuthor().getName());
    }

    /** L2: a chapter without questions shows the empty text. */
    @Test
    public void anEmptyChapterSaysSo() throws Exception {
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class, new Intent()
                .putExtra("s1", 1).putExtra("s2", 11).putExtra("s3", 111).putExtra("s4", "1119")).setup().get();
        assertNotNull(await(() -> server.served.contains("legacy api/v2/articles/#") && list.findViewById(R.id._tv_empty).isShown()));
    }

    /** L2: with the extra "id" the list opens that question's detail straight away. */
    @Test
    public void aQuestionIdOpensItsDetail() throws Exception {
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class, new Intent()
                .putExtra("s1", 1).putExtra("s2", 11).putExtra("s3", 111).putExtra("s4", "1111").putExtra("id", 3)).setup().get();
        Intent detail = await(() -> shadowOf(list).getNextStartedActivity());
        assertNotNull(detail);
        assertEquals("Word problems", ((QuestionModel) detail.getParcelableExtra("question")).getTitle());
    }

    /** L5: the news and advice tabs list the server's items; an item opens its page in WebViewActivity. */
    @Test
    public void newsAndAdviceOpenTheirPages() throws Exception {
        MainActivity home = openMain();
        BottomNavigationView tabs = home.findViewById(R.id._bottom_navigation);
        tabs.setSelectedItemId(R.id.action_advice);
        assertNotNull(await(() -> withText(home.getWindow().getDecorView(), "Dealing with exam stress")));
        tabs.setSelectedItemId(R.id.action_news);
        Intent page = touchText(home, "Exam timetable published");
        assertFalse(shown(home).contains("Dealing with exam stress"));

        WebViewActivity web = start(page, WebViewActivity.class);
        assertEquals("http://files.example/page/12", shadowOf((android.webkit.WebView) web.findViewById(R.id.content_web_view)).getLastLoadedUrl());
    }

    /** L6: a search lists the questions whose titles match; one opens its detail. No match shows the empty text. */
    @Test
    public void searchFindsQuestions() throws Exception {
        MainActivity home = openMain();
        ((BottomNavigationView) home.findViewById(R.id._bottom_navigation)).setSelectedItemId(R.id.action_search);
        EditText query = await(() -> home.findViewById(R.id._sv_search) instanceof EditText && home.findViewById(R.id._rc_search) != null
                ? (EditText) home.findViewById(R.id._sv_search) : null);
        query.setText("linear equations");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent detail = touchText(home, "Practice set: linear equations");
        assertTrue(shown(home).contains("Solving linear equations"));
        assertEquals(5, ((QuestionModel) detail.getParcelableExtra("question")).getId());

        query.setText("astronomy");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNotNull(await(() -> home.findViewById(R.id._tv_empty).isShown()));
    }

    /** The ad banner made in code, with no layout attributes, loads the ad host's ad and shows it. */
    @Test
    public void anAdBannerMadeInCodeShowsItsAd() throws Exception {
        TablighView ad = new TablighView(RuntimeEnvironment.getApplication());
        assertNotNull(await(() -> ad.getTabligh()));
        assertEquals(View.VISIBLE, ad.getVisibility());
    }
}
