/*
 * Robolectric tests check favourites. For a logged-in user, the heart on the detail screen adds
 * and removes a favourite on the test server while swapping its drawable. A guest's click shows a
 * login prompt and sends no request. The drawer's favourites list shows an item, keeps it under a
 * subject filter and under all, and deletes it both on screen and on the server. The heart's state
 * is told apart by the resource id its drawable was created from.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;

import ir.ralrania.app.activity.DetailViewPagerTabActivity;
import ir.ralrania.app.activity.MainActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J8: favourites need a logged-in user; the heart in the detail, the drawer's list and removing from it. */
public class FavoritesTest extends AppTest {

    private static int heart(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theHeartInTheDetailTogglesTheFavouriteOnTheServer() throws Exception {
        logIn();
        // Item 2 is opened here; item 1 is the one the drawer test lists.
        DetailViewPagerTabActivity detail = openDetail(startApp(), "1", "2");
        ImageView heart = detail.findViewById(R.id.toolbar_img_favorites);
        // It starts empty, since item 2 is not yet a favourite of this user.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, heart(heart));

        heart.performClick();
        assertNotNull("the heart fills", await(() -> heart(heart) == R.drawable.ic_favorite_white_24dp));
        // This is checked only after the heart has filled, so the server row is expected by then.
        assertNotNull("the server keeps the favourite", server.row("favs", "item", "2"));
        heart.performClick();
        assertNotNull("the heart empties", await(() -> heart(heart) == R.drawable.ic_favorite_border_white_24dp));
        assertNull("the server drops it", server.row("favs", "item", "2"));
    }

    @Test
    public void aGuestIsAskedToLogIn() throws Exception {
        DetailViewPagerTabActivity detail = openDetail(startApp(), "1", "2");
        // This counts the bookmark requests so far. frequency matches only entries equal to
        // "bookmark".
        int requests = Collections.frequency(server.served, "bookmark");
        detail.findViewById(R.id.toolbar_img_favorites).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), detail.getString(R.string.for_send_favorite_you_need_to_login)));
        // An unchanged count shows that the guest's click sent no bookmark request.
        assertEquals("nothing is sent", requests, Collections.frequency(server.served, "bookmark"));
    }

    @Test
    public void theDrawersListShowsTheFavouritesAndRemovesOne() throws Exception {
        logIn();
        MainActivity main = startApp();
        NavigationView nav = main.findViewById(R.id.nav_view_main);
        // The favourites entry sits in the drawer's header view, not in its menu.
        nav.getHeaderView(0).findViewById(R.id.nav_favorite).performClick();
        View screen = main.getWindow().getDecorView();
        assertNotNull("the list shows the user's favourite", await(() -> shows(screen, "Solving linear equations")));
        // The list is filtered by the item's subject, then set back to all; the item must show
        // under both.
        for (String filter : new String[]{"Mathematics", main.getString(R.string.all)}) {
            screen.findViewById(R.id.sub_tab_selection).performClick();
            assertTrue(tapInDialog(filter));
            assertNotNull("the filter " + filter + " shows it", await(() -> shows(screen, "Solving linear equations")));
        }

        // The row is found by title, so its own delete button is clicked.
        DownloadTest.rowOf(screen, "Solving linear equations").findViewById(R.id.btn_delete_file).performClick();
        assertTrue(tapInDialog(main.getString(R.string.delete_dialog_text)));
        assertNotNull("the row goes", await(() -> !shows(screen, "Solving linear equations")));
        assertNull("and so does the server's favourite", server.row("favs", "item", "1"));
    }
}
