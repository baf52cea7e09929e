package ir.ralrania.app;

import static ir.ralrania.app.LegacyUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ir.ralrania.app.activities.DarsActivity;
import ir.ralrania.app.activities.FaslActivity;
import ir.ralrania.app.activities.QuestionActivity;
import ir.ralrania.app.activities.SarbargActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older app's lessons chain (L8): categories -> chapters -> lessons -> questions, each paged until "null". */
public class LegacyLessonsTest extends AppTest {

    private static final String LESSONS = "http://school.example/api/v2/lessons";
    private final Context app = RuntimeEnvironment.getApplication();

    /** How many pages of the chain the server has served. */
    private static int pagesServed() {
        return Collections.frequency(new ArrayList<>(server.served), "legacy api/v2/lessons/#");
    }

    /** L8: each screen lists the items of its URL, and an item opens the next screen at the item's URL. */
    @Test
    public void chainLeadsToTheQuestions() throws Exception {
        SarbargActivity categories = Robolectric.buildActivity(SarbargActivity.class,
                new Intent(app, SarbargActivity.class).putExtra("SARBARGURL", LESSONS)).setup().get();
        Intent next = touchText(categories, "Physics");
        assertEquals(LESSONS + "/2", next.getStringExtra("FASLURL"));
        FaslActivity chapters = start(next, FaslActivity.class);
        DarsActivity lessons = start(touchText(chapters, "Mechanics"), DarsActivity.class);
        next = touchText(lessons, "Forces");
        assertEquals(LESSONS + "/2/21/2112", next.getStringExtra("QUESTIONURL"));
        QuestionActivity questions = start(next, QuestionActivity.class);
        assertNotNull(await(() -> withText(questions.getWindow().getDecorView(), "Newton's laws")));
    }

    /** L8: the next page is asked for as the list is scrolled, until the server's pagination says "null". */
    @Test
    public void pagingStopsAtNull() throws Exception {
        int before = pagesServed();
        QuestionActivity questions = Robolectric.buildActivity(QuestionActivity.class,
                new Intent(app, QuestionActivity.class).putExtra("QUESTIONURL", LESSONS + "/1/11/1111")).setup().get();
        RecyclerView list = questions.findViewById(R.id.recycler_ac_question);
        assertNotNull(await(() -> list.getAdapter().getItemCount() >= 4));
        for (int i = 0; i < 5; i++) {
            list.scrollBy(0, 2000);
            await(() -> list.getAdapter().getItemCount() == 5);
        }
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("the first page and the last, then no more", 2, pagesServed() - before);
        assertNull("no failed request was shown", ShadowToast.getTextOfLatestToast());
        list.scrollToPosition(4);
        assertNotNull(await(() -> withText(questions.getWindow().getDecorView(), "Solving linear equations")));
    }

    /** L8: a "failed" reply shows the error in place of the list and the connection toast; refresh asks again. */
    @Test
    public void aFailedReplyShowsTheError() throws Exception {
        DarsActivity lessons = Robolectric.buildActivity(DarsActivity.class,
                new Intent(app, DarsActivity.class).putExtra("DARSURL", LESSONS + "/1/19")).setup().get();
        assertNotNull(await(() -> lessons.findViewById(R.id.error_layout_dars).isShown()));
        assertEquals("دریافت اطلاعات با مشکل مواجه شد دوباره امتحان کنید !", ((TextView) lessons.findViewById(R.id.txt_error_dars)).getText().toString());
        assertEquals(app.getString(R.string.error_in_connection), ShadowToast.getTextOfLatestToast());
        int asked = pagesServed();
        click(lessons.findViewById(R.id.btn_error_refresh_dars));
        assertNotNull(await(() -> pagesServed() == asked + 1 && lessons.findViewById(R.id.error_layout_dars).isShown()));
        assertTrue(((RecyclerView) lessons.findViewById(R.id.recycler_ac_dars)).getAdapter().getItemCount() == 0);
    }
}
