/*
 * Tests the profile screen inside MainActivity against AppTest's server, reached after logIn
 * through the drawer header. openProfile waits until the name from user 1's server row shows, so
 * each test starts from a loaded profile. The tests then pick a grade and a major through dialogs,
 * including one load that fails, change the name, and change the password. Each checks both what
 * the screen or toast shows and the server's stored row, which sara() reads afresh on each call.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J17 edit profile: the profile screen from the drawer, a per-field save, the name and the password. */
public class ProfileTest extends AppTest {

    /** The logged-in user's drawer row opens the profile screen; waits for it to load from the server. */
    private static MainActivity openProfile() throws InterruptedException {
        // logIn must come before MainActivity is built, so that the drawer header shows the
        // logged-in row that opens the profile.
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view_main);
        nav.getHeaderView(0).findViewById(R.id.linear_nav_header).performClick();
        // The name is read from the server rather than written into the test, so the check follows
        // whatever name the server has stored.
        String name = server.row("users", "id", "1").get("name").getAsString();
        assertNotNull("the profile shows the server's name", await(() -> text(main, R.id.tv_name_and_family).equals(name)));
        return main;
    }

    private static String text(MainActivity main, int id) {
        TextView v = main.findViewById(id);
        // A missing or hidden view gives empty text, so an await keeps polling while the profile
        // loads instead of failing on null.
        return v == null || !v.isShown() ? "" : v.getText().toString();
    }

    private static JsonObject sara() {
        // Read again on every call, so after a save it shows what the server stored.
        return server.row("users", "id", "1");
    }

    @Test
    public void theProfileLoadsAndSavesAPickedField() throws Exception {
        MainActivity main = openProfile();
        // Grade and major, and city and area, are each shown as one string joined by " , ".
        assertEquals("Grade 10 , Mathematics and physics", text(main, R.id.step_name));
        assertEquals("Tehran , Tajrish", text(main, R.id.city_name));
        assertEquals(main.getString(R.string.male_gender), text(main, R.id.tv_select_gender));

        serverReachable(false);
        main.findViewById(R.id.step_selection).performClick();
        // With the server down the grade list cannot load, so the wait polls the latest toast
        // until it is the internet error.
        assertNotNull("a failed load of the grades says so", await(() -> main.getString(R.string.error_in_internet).equals(ShadowToast.getTextOfLatestToast())));
        serverReachable(true);
        main.findViewById(R.id.step_selection).performClick();
        // tapInDialog picks the grade, then the major in the dialog that follows. Both choices
        // being present shows that the lists came from the server.
        assertTrue("the grades come from the server", tapInDialog("Grade 11"));
        assertTrue(tapInDialog("Humanities"));
        assertNotNull("the picks show", await(() -> text(main, R.id.step_name).equals("Grade 11 , Humanities")));
        // Picking Grade 11 and Humanities is expected to store 2 and 4 in the base and major
        // columns.
        assertEquals("the server stored them", "2 4", sara().get("base").getAsString() + " " + sara().get("major").getAsString());
    }

    @Test
    public void changeTheName() throws Exception {
        MainActivity main = openProfile();
        main.findViewById(R.id.select_name_and_family).performClick();
        // The name field belongs to a view that the click opens, so finding it is awaited.
        EditText name = await(() -> main.findViewById(R.id.met_name_family_register));
        assertEquals("the field starts with the stored name", sara().get("name").getAsString(), name.getText().toString());
        name.setText("Sara Ahmadi Rad");
        main.findViewById(R.id.btn_send_to_server_name).performClick();
        assertNotNull("saved, back on the profile with the new name", await(() -> text(main, R.id.tv_name_and_family).equals("Sara Ahmadi Rad")));
        assertEquals(main.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("Sara Ahmadi Rad", sara().get("name").getAsString());
        // The new name is also written to the app's settings under the key nf.
        assertEquals("Sara Ahmadi Rad", AppUtils.getSetting(RuntimeEnvironment.getApplication(), "nf", ""));
    }

    @Test
    public void changeThePasswordWithTheCurrentOneOnly() throws Exception {
        MainActivity main = openProfile();
        main.findViewById(R.id.select_change_password).performClick();
        EditText old = await(() -> main.findViewById(R.id.met_last_password));
        // Both new-password fields match, so only the wrong current password can cause the
        // rejection.
        old.setText("wrong-old");
        ((EditText) main.findViewById(R.id.met_new_password1)).setText("newpass9");
        ((EditText) main.findViewById(R.id.met_new_password2)).setText("newpass9");
        main.findViewById(R.id.btn_send_to_server_password).performClick();
        // The stored password must still be the old one after the rejected try.
        assertEquals("The current password is not correct.", await(ShadowToast::getTextOfLatestToast));
        assertEquals("pass1234", sara().get("password").getAsString());

        // Only the current password changes; the two new-password fields keep their values from
        // the failed try.
        old.setText("pass1234");
        main.findViewById(R.id.btn_send_to_server_password).performClick();
        assertNotNull("saved", await(() -> main.getString(R.string.save_successful).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("newpass9", sara().get("password").getAsString());
    }
}
