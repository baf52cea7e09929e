/*
 * A Robolectric test walks the forgot-password path from the login screen through
 * GetPhoneNumberActivity. The user enters a phone number, then the SMS code read from the test
 * server, then a new password typed twice in a dialog. The reset activity is built from the intent
 * the login screen recorded. A mismatched pair is refused with a toast before any reset request.
 * The matching pair closes the screen and changes the password the server holds.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import ir.ralrania.app.activity.GetPhoneNumberActivity;
import ir.ralrania.app.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16 forgot password: phone, SMS code, then the new password in a dialog. (Own class: it changes the user's password.) */
public class ForgotPasswordTest extends AppTest {

    @Test
    public void resetThePasswordWithAnSmsCode() throws Exception {
        String phone = "09120000001";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forget_password_login).performClick();
        // Robolectric records the started intent instead of launching it, so the next activity is
        // built from that intent.
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(GetPhoneNumberActivity.class, intent).setup().get();

        ((EditText) reset.findViewById(R.id.met_phone_number_register)).setText(phone);
        // The same button id first sends the phone number and later confirms the code.
        reset.findViewById(R.id.btn_ok_send_code).performClick();
        // The pin field appears only after the code request, so it is awaited.
        EditText code = await(() -> reset.findViewById(R.id.met_pin_code_register));
        assertNotNull("the code screen shows", code);
        // server.smsCode gives the code the server sent to this phone.
        code.setText(server.smsCode(phone));
        reset.findViewById(R.id.btn_ok_send_code).performClick();
        // This waits for a showing dialog that has the repeat-password field, so an earlier or
        // closed dialog does not pass.
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.met_re_password_register) != null ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("a right code opens the new-password dialog", dialog);

        EditText pass = dialog.findViewById(R.id.met_password_register), again = dialog.findViewById(R.id.met_re_password_register);
        pass.setText("newpass1");
        again.setText("newpass2");
        // The dialog's own button also has the btn_ok_send_code id, so it is looked up on the
        // dialog.
        dialog.findViewById(R.id.btn_ok_send_code).performClick();
        // The toast is read at once, so the mismatch is caught on the click itself.
        assertEquals("differing passwords are not sent", reset.getString(R.string.reg_met_error_in_equals_password), ShadowToast.getTextOfLatestToast());
        // No reset request has reached the server yet.
        assertFalse(server.served.contains("reset"));

        again.setText("newpass1");
        dialog.findViewById(R.id.btn_ok_send_code).performClick();
        // The closing screen is taken as the sign that the reset succeeded.
        assertNotNull("reset, the screen closes", await(reset::isFinishing));
        assertEquals(reset.getString(R.string.password_has_been_changed), ShadowToast.getTextOfLatestToast());
        // The stored password must equal the matching pair that was typed.
        assertEquals("newpass1", server.row("users", "phone", phone).get("password").getAsString());
    }
}
