package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import ir.ralrania.app.model.QuestionModel;
import ir.ralrania.app.model.RalraniaModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** What the tests of the older screens share: reading a screen, touching it, starting the next one, an account. */
final class LegacyUi {
    private LegacyUi() {
    }

    static List<String> shown(View root) {
        List<String> out = new ArrayList<>();
        AppTest.texts(root, out);
        return out;
    }

    static List<String> shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    static View withText(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Waits until the screen shows the text, touches it, and returns the screen that it started (or null). */
    static Intent touchText(Activity a, String text) throws InterruptedException {
        View v = AppTest.await(() -> withText(a.getWindow().getDecorView(), text));
        assertNotNull(text + " is shown: " + shown(a), v);
        touch(v);
        return shadowOf(a).getNextStartedActivity();
    }

    /** A finger down and up at the middle of the view, sent through its window as a touch screen does. */
    static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // a list takes its click once the press has shown
    }

    /**
     * ButterKnife takes one click at a time: it ignores clicks until a runnable it posted has run. Its flag is
     * static, so a test that ended before the main looper ran that leaves every later click ignored: each test
     * of the older screens starts with clicks taken.
     */
    static void clicksTaken() throws ReflectiveOperationException {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** A click on the view, then what it posted runs (ButterKnife's click handlers ignore further clicks until then). */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Intent intent, Class<T> screen) {
        assertNotNull("a screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Signs in on the server as its seeded user and keeps the account where the older screens read it. */
    static void signIn(Context context) {
        new RalraniaModel.fromServer().login("sara@mail.example", "pass1234").saveApiKey(context);
    }

    /** A question of the server as the lists hand it to DetailActivity. */
    static Intent detailOf(Context context, int id) {
        for (QuestionModel q : new RalraniaModel.fromServer().getQuestionList(1, 11, 111, 1111).getQuestions())
            if (q.getId() == id) return new Intent(context, ir.ralrania.app.activities.DetailActivity.class)
                    .putExtra("question", q).putExtra("author", q.getAuthor());
        throw new AssertionError("no question " + id);
    }
}
