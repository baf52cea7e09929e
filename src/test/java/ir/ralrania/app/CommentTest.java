package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.willy.ratingbar.ScaleRatingBar;

import ir.ralrania.app.activity.DetailViewPagerTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9: sending a comment with a rank and voting on one need a logged-in user (DetailTest shows an item's comments). */
public class CommentTest extends AppTest {

    /** Opens the item and its comments tab, as the user taps it. */
    private static View comments(String catId, String itemId) throws InterruptedException {
        // Each call starts the app afresh, so calling it again builds new activities that load the
        // comments from the server again.
        DetailViewPagerTabActivity detail = openDetail(startApp(), catId, itemId);
        View screen = detail.getWindow().getDecorView();
        TabLayout tabs = detail.findViewById(R.id.sliding_tabs);
        // The tab is found by its title text, not by its position.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (detail.getString(R.string.title_tab_comments).equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        // The result is ignored, so if the send button never shows, the test fails only later when
        // it uses the button.
        await(() -> screen.findViewById(R.id.btn_ok_send_comment) != null && screen.findViewById(R.id.btn_ok_send_comment).isShown());
        return screen;
    }

    @Test
    public void aCommentIsSentWithItsRankAndShownWhenTheItemOpensAgain() throws Exception {
        logIn();
        View screen = comments("1", "3");
        ((EditText) screen.findViewById(R.id.met_comment)).setText("Word problems made easy.");
        ((ScaleRatingBar) screen.findViewById(R.id.ratingBar_comment_value)).setRating(4);
        screen.findViewById(R.id.btn_ok_send_comment).performClick();
        // await polls until a toast exists, then its text is compared with the success message.
        assertEquals(screen.getContext().getString(R.string.registered_your_comment), await(ShadowToast::getTextOfLatestToast));
        JsonObject sent = server.row("comments", "text", "Word problems made easy.");
        // The server's row stores item 3, user 1 and the bar's four stars as the number 4.0.
        assertEquals("3 1 4.0", sent.get("item") + " " + sent.get("user") + " " + sent.get("rank"));

        View again = comments("1", "3");
        assertNotNull(await(() -> shows(again, "Word problems made easy.")));
    }

    @Test
    public void aLikeUpdatesTheCountsAndASecondVoteIsRefused() throws Exception {
        logIn();
        View screen = comments("1", "1");
        // This waits until the first comment's like counter exists, that is, until the comment
        // list has been drawn.
        TextView likes = await(() -> screen.findViewById(R.id.textView_like));
        TextView dislikes = screen.findViewById(R.id.textView_dis_like);
        screen.findViewById(R.id.lv_like).performClick();
        assertNotNull("the like counts", await(() -> "1".equals(likes.getText().toString())));
        assertEquals("0", dislikes.getText().toString());
        // The server keeps the vote as one entry in the comment's likes array.
        assertEquals(1, server.row("comments", "id", "1").getAsJsonArray("likes").size());

        screen.findViewById(R.id.lv_dis_like).performClick();
        String error = screen.getContext().getString(R.string.error_in_connection);
        // A dislike after a like is refused, and the app shows its connection error dialog for
        // that refusal.
        assertNotNull("a second vote is refused", await(() -> ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), error)));
        // The counters on screen stay as the like left them.
        assertEquals("1 0", likes.getText() + " " + dislikes.getText());
        assertEquals(0, server.row("comments", "id", "1").getAsJsonArray("unlikes").size());
    }

    @Test
    public void aGuestIsAskedToLogInToComment() throws Exception {
        View screen = comments("1", "1");
        ((EditText) screen.findViewById(R.id.met_comment)).setText("Nice.");
        // These are the requests starting with "comment" so far, so any sent by the click below
        // would raise the count.
        long requests = server.served.stream().filter(r -> r.startsWith("comment")).count();
        screen.findViewById(R.id.btn_ok_send_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && shows(dialog.getWindow().getDecorView(),
                screen.getContext().getString(R.string.for_send_comment_you_need_to_login)));
        assertEquals("nothing is sent", requests, server.served.stream().filter(r -> r.startsWith("comment")).count());

        // Each row pairs a vote button with the login text its dialog must show.
        int[][] votes = {{R.id.lv_like, R.string.for_send_like_you_need_to_login}, {R.id.lv_dis_like, R.string.for_send_dislike_you_need_to_login}};
        for (int[] vote : votes) {
            screen.findViewById(vote[0]).performClick();
            assertTrue("each vote asks with its own text", shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getContext().getString(vote[1])));
        }
    }
}
