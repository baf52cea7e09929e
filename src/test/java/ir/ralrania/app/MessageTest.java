/*
 * Drives the messages tab with Robolectric against AppTest's server. A logged-in user taps the tab
 * in the main screen's bottom bar, the test builds the started MessageActivity from the captured
 * intent, and it checks the unread count, the loaded conversation and the stored row of a sent
 * message. A guest's tap shows a log-in dialog instead, and its button leads to LoginActivity. A
 * third test binds one ChatAdapter row twice, to show that a picture from an earlier binding does
 * not stay on the row.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import ir.ralrania.app.activity.LoginActivity;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.activity.MessageActivity;
import ir.ralrania.app.adapter.ChatAdapter;
import ir.ralrania.app.model.Profile;
import ir.ralrania.app.utils.AppUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J13 messages with support: read and send; the tab needs a logged-in user. */
public class MessageTest extends AppTest {

    @Test
    public void aLoggedInUserReadsAndSendsMessages() throws Exception {
        logIn();
        MainActivity.pendingItems = null; // as in a fresh process: the home feed loads from the server
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // unreadMessageCount is static and is filled while the home feed loads. The test waits
        // until it reaches exactly one before it opens the tab.
        assertNotNull("the home feed counts the unread message", await(() -> MainActivity.unreadMessageCount == 1));
        main.getBottomBar().getTabWithId(R.id.tab_message).performClick();
        // The tab starts a separate activity rather than switching a fragment. Robolectric only
        // records the intent, so the test builds MessageActivity itself from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());

        Activity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        View screen = chat.getWindow().getDecorView();
        assertNotNull("the conversation loads", await(() -> shows(screen, "Welcome! Ask us anything about your lessons.")));
        // Checked only after the conversation has shown, since opening it is what resets the
        // static count that the home feed set.
        assertEquals("reading clears the unread count", 0, MainActivity.unreadMessageCount);

        EditText input = chat.findViewById(R.id.met_chat_question);
        input.setText("When is the algebra exam?");
        chat.findViewById(R.id.ibt_send_answer_to_cat_bot).performClick();
        // Both the new message and the welcome must show, and the field must be emptied. So the
        // send added to the loaded conversation rather than replacing it.
        assertNotNull("the sent message shows", await(() -> input.getText().length() == 0
                && shows(screen, "When is the algebra exam?", "Welcome! Ask us anything about your lessons.")));
        // server.row finds a stored row by a column value. User 1 is the account logIn signs in
        // as, and from=true marks the message as sent by the user.
        JsonObject sent = server.row("messages", "text", "When is the algebra exam?");
        assertTrue("the server stored it from the user: " + sent, sent != null
                && sent.get("user").getAsInt() == 1 && sent.get("from").getAsBoolean());
    }

    @Test
    public void aGuestIsAskedToLogInFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomBar().getTabWithId(R.id.tab_message).performClick();
        // A guest must not reach the screen: no activity is recorded as started, and the latest
        // dialog carries the log-in prompt instead.
        assertNull("no messages screen", shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), main.getString(R.string.for_see_message_you_need_to_login).trim()));
        dialog.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("its log-in button opens the log-in screen", LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A row bound again to a message without a picture shows the plain avatar, not the last message's. */
    @Test
    public void aRowReboundToAMessageWithoutAPictureShowsThePlainAvatar() throws Exception {
        // Two messages from the system: the first has a picture address and the second an empty
        // one. Binding them in that order to one holder reproduces a recycled row.
        ArrayList<Profile> messages = new ArrayList<>();
        for (String pic : new String[]{"http://files.example/img/ad1.png", ""}) {
            Profile m = new Profile();
            m.setImageUrl(pic);
            m.setNotes("");
            m.setUserSource(AppUtils.UserSource.FROM_SYSTEM);
            messages.add(m);
        }
        ChatAdapter adapter = new ChatAdapter(messages);
        // A plain FrameLayout serves as the parent for inflating the row; view type 1 is the one
        // passed here.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        adapter.onBindViewHolder(row, 0);
        // Binding index 1 after index 0 on the same holder is the recycling case. If the empty
        // picture left the image untouched, the avatar would still hold what index 0 set.
        adapter.onBindViewHolder(row, 1);
        ImageView avatar = row.itemView.findViewById(R.id.iv_item_chat_image);
        // getCreatedFromResId names the resource the drawable came from, so any drawable other
        // than the plain person circle fails the check.
        assertEquals(R.drawable.ic_person_gery_circle, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
