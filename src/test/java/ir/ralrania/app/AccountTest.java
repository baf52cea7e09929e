/*
 * Drives the log-in, phone-number and main screens under Robolectric against the test server held
 * by AppTest. Each test builds activities, types into fields, clicks buttons and waits for the
 * request to return before it checks toasts, field errors, the rows the server stored, and the
 * settings that AppUtils saved. Sign-up goes from the phone number through the SMS code to the
 * form. The other tests cover a wrong code, the resend countdown, log-in and log-out from the
 * drawer, and a refused log-in.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import ir.ralrania.app.activity.GetPhoneNumberActivity;
import ir.ralrania.app.activity.LoginActivity;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.utils.AppUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J14 sign up with phone and SMS code, J15 log in / log out, and the refusals on the way. */
public class AccountTest extends AppTest {

    /**
     * Sets the text directly, so any listeners that react to text changes still run, but no key
     * events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() throws InterruptedException {
        // The toast appears only after the background request has returned, so the test waits for
        // it instead of reading it at once.
        return await(ShadowToast::getTextOfLatestToast);
    }

    /** Enters the phone number on the first screen and waits for the code screen. */
    private static EditText sendCode(Activity a, String phone) throws InterruptedException {
        type(a, R.id.met_phone_number_register, phone);
        // The same button first sends the number and later submits the code; the code field exists
        // only after the server has answered.
        a.findViewById(R.id.btn_ok_send_code).performClick();
        return await(() -> a.findViewById(R.id.met_pin_code_register));
    }

    @Test
    public void signUpWithPhoneNumberAndSmsCode() throws Exception {
        String phone = "09351234567";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_go_register_login).performClick();
        // The intent that the log-in screen started is replayed to build the phone screen, so any
        // extras it set carry over.
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity reg = Robolectric.buildActivity(GetPhoneNumberActivity.class, intent).setup().get();

        EditText code = sendCode(reg, phone);
        assertNotNull("the code screen shows", code);
        // The test server exposes the code it texted to this number, which stands in for reading
        // the SMS.
        code.setText(server.smsCode(phone));
        reg.findViewById(R.id.btn_ok_send_code).performClick();
        EditText username = await(() -> reg.findViewById(R.id.met_username));
        assertNotNull("a right code opens the sign-up form", username);

        username.requestFocus();
        username.setText("sara2001");
        // Moving focus away from the username field starts the availability check; sara2001 is
        // taken because the log-in test signs in with it.
        reg.findViewById(R.id.met_name_family_register).requestFocus();
        assertNotNull("a taken username is refused", await(() -> reg.getString(R.string.reg_met_error_in_double_username)
                .equals(String.valueOf(((com.rengwuxian.materialedittext.MaterialEditText) username).getError()))));
        username.requestFocus();
        username.setText("rezak2002");
        type(reg, R.id.met_name_family_register, "Reza Karimi");
        reg.findViewById(R.id.met_name_family_register).requestFocus();
        assertNotNull("a free username is accepted", await(() -> ((com.rengwuxian.materialedittext.MaterialEditText) username).getError() == null));
        type(reg, R.id.met_password_register, "secret12");
        reg.findViewById(R.id.gender_selection).performClick();
        assertTrue(tapInDialog(reg.getString(R.string.famale_gender)));
        // With the server unreachable, opening the grade list shows the connection toast; the
        // second try succeeds once the server is back.
        serverReachable(false);
        reg.findViewById(R.id.step_selection).performClick();
        assertEquals("a failed load of the grades says so", reg.getString(R.string.error_in_internet), toast());
        serverReachable(true);
        reg.findViewById(R.id.step_selection).performClick();
        // Choosing a grade opens a second dialog for the major; likewise, choosing a city opens
        // one for the neighbourhood.
        assertTrue("the grades come from the server", tapInDialog("Grade 11"));
        assertTrue(tapInDialog("Humanities"));
        reg.findViewById(R.id.city_selection).performClick();
        assertTrue(tapInDialog("Isfahan"));
        assertTrue(tapInDialog("Jolfa"));
        assertEquals("Grade 11, Humanities", ((TextView) reg.findViewById(R.id.step_name)).getText().toString());
        username.setText("رضا_کریمی");
        // The error is read right after the click, without waiting, so the refusal of a
        // non-English username happens before any request is sent.
        reg.findViewById(R.id.btn_ok_register).performClick();
        assertEquals("a username that is not English is refused", reg.getString(R.string.reg_met_error_in_username),
                String.valueOf(((com.rengwuxian.materialedittext.MaterialEditText) username).getError()));
        username.setText("rezak2002");
        reg.findViewById(R.id.btn_ok_register).performClick();

        assertNotNull("signed up, the screens close", await(() -> reg.isFinishing() && login.isFinishing()));
        assertEquals(reg.getString(R.string.register_successful), toast());
        JsonObject user = server.row("users", "phone", phone);
        assertNotNull("the server stored the user", user);
        // Checks, in this order, the username, name, gender, city, neighbourhood, grade and major
        // that the server stored; the female choice is stored as 1.
        assertEquals("rezak2002 Reza Karimi 1 2 3 2 4", String.join(" ", user.get("username").getAsString(), user.get("name").getAsString(),
                user.get("gender").getAsString(), user.get("city").getAsString(), user.get("neighborhood").getAsString(),
                user.get("base").getAsString(), user.get("major").getAsString()));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(AppUtils.LoginState.LOGIN, AppUtils.getUserState(app));
        // The settings under nf and ui must hold the entered name and the id the server gave the
        // new user.
        assertEquals("Reza Karimi " + user.get("id").getAsString(),
                AppUtils.getSetting(app, "nf", "") + " " + AppUtils.getSetting(app, "ui", ""));
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        String phone = "09357654321";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetPhoneNumberActivity.class).putExtra("type", "r");
        Activity reg = Robolectric.buildActivity(GetPhoneNumberActivity.class, intent).setup().get();
        EditText code = sendCode(reg, phone);
        // Picks a code that cannot equal the real one: 54321 if the texted code is 12345,
        // otherwise 12345.
        code.setText("12345".equals(server.smsCode(phone)) ? "54321" : "12345");
        reg.findViewById(R.id.btn_ok_send_code).performClick();
        assertEquals("The code is not correct.", toast());
        assertNull("the sign-up form does not open", reg.findViewById(R.id.met_username));
    }

    @Test
    public void anotherCodeCanBeAskedForOnlyAfterTheCountdown() throws Exception {
        String phone = "09359998877";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetPhoneNumberActivity.class).putExtra("type", "r");
        Activity reg = Robolectric.buildActivity(GetPhoneNumberActivity.class, intent).setup().get();
        EditText code = sendCode(reg, phone);
        TextView resend = reg.findViewById(R.id.text_send_an_other_code);
        // performClick returns false when no click listener is attached, which proves the link
        // does nothing before the countdown ends.
        assertFalse("not before the countdown ends", resend.performClick());

        // Advances the main looper's clock by 61 seconds so that the countdown runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(reg.getString(R.string.send_an_other_sms_code), resend.getText().toString());
        // The outbox size is taken before the resend so that the new message can be detected; the
        // code is read after it.
        int sent = server.outbox.size();
        resend.performClick();
        assertNotNull("another code is texted", await(() -> server.outbox.size() > sent));
        code.setText(server.smsCode(phone));
        reg.findViewById(R.id.btn_ok_send_code).performClick();
        assertNotNull("the new code opens the sign-up form", await(() -> reg.findViewById(R.id.met_username)));
    }

    @Test
    public void logInFromTheDrawerThenLogOut() throws Exception {
        // The controller is kept so that the activity can later be paused and resumed, which is
        // what makes the drawer header pick up the new log-in.
        ActivityController<MainActivity> control = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = control.get();
        NavigationView nav = main.findViewById(R.id.nav_view_main);
        TextView name = nav.getHeaderView(0).findViewById(R.id.tv_user_name);
        nav.getHeaderView(0).findViewById(R.id.linear_nav_header).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("a guest's profile row opens the log-in screen", LoginActivity.class.getName(), intent.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.met_email_phone_number_login, "sara2001");
        type(login, R.id.met_password_login, "pass1234");
        login.findViewById(R.id.btn_ok_login).performClick();
        assertNotNull("logged in, the screen closes", await(login::isFinishing));
        assertEquals(login.getString(R.string.your_login_successful), toast());
        Context app = RuntimeEnvironment.getApplication();
        // For the seeded user sara2001, the settings under pn and ui must hold the phone number
        // and the id that the server returns.
        assertEquals("09120000001 1", AppUtils.getSetting(app, "pn", "") + " " + AppUtils.getSetting(app, "ui", ""));

        control.pause().resume();
        assertEquals("the drawer shows the user", "Sara Ahmadi", name.getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.nav_logout).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertFalse("logged out", AppUtils.getUserState(app) == AppUtils.LoginState.LOGIN);
        // Concatenating the two settings yields an empty string only if both ui and t were cleared
        // by the log-out.
        assertEquals("", AppUtils.getSetting(app, "ui", "") + AppUtils.getSetting(app, "t", ""));
        assertEquals(main.getString(R.string.head_navigation_title), name.getText().toString());
    }

    @Test
    public void aRefusedLogInShowsTheServersReason() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.met_email_phone_number_login, "09120000001");
        type(login, R.id.met_password_login, "wrong-pass");
        login.findViewById(R.id.btn_ok_login).performClick();
        // The log-in uses a valid phone number with a wrong password; the toast carries the
        // server's refusal, and the screen stays open and logged out.
        assertEquals("The username or password is not correct.", toast());
        assertFalse(login.isFinishing());
        assertFalse(AppUtils.getUserState(RuntimeEnvironment.getApplication()) == AppUtils.LoginState.LOGIN);

        int requests = server.served.size();
        // This number has 10 digits, while the accepted one above has 11, so the screen refuses it
        // before sending anything.
        type(login, R.id.met_email_phone_number_login, "0912000000");
        login.findViewById(R.id.btn_ok_login).performClick();
        assertEquals(login.getString(R.string.error_in_validate_phone_number),
                String.valueOf(((com.rengwuxian.materialedittext.MaterialEditText) login.findViewById(R.id.met_email_phone_number_login)).getError()));
        // The pause gives a request that was wrongly sent time to arrive, so an unchanged served
        // count shows that nothing was sent.
        Thread.sleep(1000); // a request, were it sent, reaches the server
        assertEquals("a phone number of the wrong length is not sent", requests, server.served.size());
    }
}
