package ir.ralrania.app;

import static ir.ralrania.app.LegacyUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import ir.ralrania.app.activities.DetailActivity;
import ir.ralrania.app.activities.ProfileActivity;
import ir.ralrania.app.activities.ProfileEditActivity;
import ir.ralrania.app.activities.RegisterActivity;
import ir.ralrania.app.dialog.LoginDialog;
import ir.ralrania.app.model.RalraniaModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older app's accounts by email (L7): register, edit the profile on either screen, sign in and recover a password. */
public class LegacyAccountTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks the spinner's entry, then the entry of the list it opens. */
    private static void pick(Activity a, int spinner, int position, String inList) throws InterruptedException {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        Dialog list = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), inList) != null ? d : null;
        });
        assertNotNull(inList + " offered", list);
        touch(withText(list.getWindow().getDecorView(), inList));
    }

    /** RegisterActivity once its lists have come, with a name, an email and a confirmed password typed in. */
    private static RegisterActivity filledForm(String name, String email) throws InterruptedException {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertNotNull(await(() -> ((Spinner) reg.findViewById(R.id._sp_base)).getAdapter()));
        shadowOf(Looper.getMainLooper()).idle();
        type(reg, R.id._et_name, name);
        type(reg, R.id._et_email, email);
        type(reg, R.id._et_password, "secret12");
        type(reg, R.id._et_password_confirm, "secret12");
        return reg;
    }

    /** Makes the spinner's entry a city or base as the server sends one without neighbourhoods or majors. */
    private static void withoutList(Activity a, int spinner, int position, String list) throws ReflectiveOperationException {
        Object entry = ((Spinner) a.findViewById(spinner)).getAdapter().getItem(position);
        Field field = entry.getClass().getDeclaredField(list);
        field.setAccessible(true);
        field.set(entry, null);
    }

    /** The login dialog as the detail screen opens it for a download without an account. */
    private LoginDialog loginDialog() {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailOf(app, 1)).setup().get();
        click(detail.findViewById(R.id._btn_download));
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    /** L7: a new account with its city, neighbourhood, base and major; the account is kept and the screen closes. */
    @Test
    public void registerKeepsTheAccount() throws Exception {
        RegisterActivity reg = filledForm("Nima Rahimi", "nima@mail.example");
        pick(reg, R.id._sp_city, 1, "Narmak");
        pick(reg, R.id._sp_base, 2, "Humanities");
        click(reg.findViewById(R.id._btn_register));

        assertNotNull(await(reg::isFinishing));
        assertEquals(app.getString(R.string.wellcome), ShadowToast.getTextOfLatestToast());
        assertEquals("Nima Rahimi", prefs.getString("name", ""));
        assertEquals("Tehran", prefs.getString("city", ""));
        assertEquals("Narmak", prefs.getString("nebrhod", ""));
        assertEquals("Humanities", prefs.getString("major", ""));
        assertFalse(prefs.getString("code", "").isEmpty());
        assertEquals("the server knows the account", 1, new RalraniaModel.fromServer().login("nima@mail.example", "secret12").getStatusCode());
    }

    /** L7: a password of five letters and a confirmation that differs are refused before anything is sent. */
    @Test
    public void registerRefusesABadPassword() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id._et_name, "Nima Rahimi");
        type(reg, R.id._et_email, "nima2@mail.example");
        type(reg, R.id._et_password, "short");
        type(reg, R.id._et_password_confirm, "shorter");
        int asked = server.served.size();
        click(reg.findViewById(R.id._btn_register));
        assertEquals(reg.getString(R.string.incorrect), String.valueOf(((EditText) reg.findViewById(R.id._et_password)).getError()));
        assertEquals(reg.getString(R.string.not_equal), String.valueOf(((EditText) reg.findViewById(R.id._et_password_confirm)).getError()));
        assertEquals(asked, server.served.size());
    }

    /** L7: the server refuses an email that has an account already; the screen says so and stays open. */
    @Test
    public void registerRefusesAUsedEmail() throws Exception {
        RegisterActivity reg = filledForm("Sara Ahmadi", "sara@mail.example");
        pick(reg, R.id._sp_city, 2, "Jolfa");
        pick(reg, R.id._sp_base, 1, "Natural sciences");
        click(reg.findViewById(R.id._btn_register));
        assertNotNull(await(() -> reg.getString(R.string.repetitious_email).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(reg.isFinishing());
        assertFalse(RalraniaModel.isLogined(app));
    }

    /** L7: a city without neighbourhoods and a base without majors drop the neighbourhood and major picked before. */
    @Test
    public void registerDropsPicksOfAnotherCityOrBase() throws Exception {
        RegisterActivity reg = filledForm("Nima Rahimi", "nima3@mail.example");
        withoutList(reg, R.id._sp_city, 2, "neighborhoods");
        withoutList(reg, R.id._sp_base, 2, "majors");
        pick(reg, R.id._sp_city, 1, "Narmak");
        pick(reg, R.id._sp_base, 1, "Natural sciences");
        ((Spinner) reg.findViewById(R.id._sp_city)).setSelection(2);
        ((Spinner) reg.findViewById(R.id._sp_base)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(reg.findViewById(R.id._btn_register));
        assertNotNull(await(() -> reg.getString(R.string.incorrect_major).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(server.row("users", "email", "nima3@mail.example"));

        pick(reg, R.id._sp_base, 1, "Natural sciences");
        click(reg.findViewById(R.id._btn_register));
        assertNotNull(await(reg::isFinishing));
        assertEquals("-1", server.row("users", "email", "nima3@mail.example").get("neighborhood").getAsString());
    }

    /** L7: ProfileActivity sends the edited name with the stored account and keeps the server's reply. */
    @Test
    public void profileSavesTheName() throws Exception {
        signIn(app);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("sara@mail.example", ((EditText) profile.findViewById(R.id._et_email)).getText().toString());
        assertFalse(profile.findViewById(R.id._et_email).isEnabled());
        assertNotNull(await(() -> ((Spinner) profile.findViewById(R.id._sp_base)).getAdapter()));
        type(profile, R.id._et_name, "Sara Ahmadi Rad");
        click(profile.findViewById(R.id._btn_register));
        assertNotNull(await(profile::isFinishing));
        assertEquals(app.getString(R.string.edit_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Sara Ahmadi Rad", prefs.getString("name", ""));
        assertEquals("the server keeps it", "Sara Ahmadi Rad", new RalraniaModel.fromServer().login("sara@mail.example", "pass1234").getName());
    }

    /** L7: on ProfileActivity a base without majors keeps the stored one, and a differing password confirmation is refused. */
    @Test
    public void profileRefusesAMismatchedPassword() throws Exception {
        signIn(app);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertNotNull(await(() -> ((Spinner) profile.findViewById(R.id._sp_base)).getAdapter()));
        withoutList(profile, R.id._sp_base, 2, "majors");
        ((Spinner) profile.findViewById(R.id._sp_base)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        type(profile, R.id._et_password, "secret12");
        type(profile, R.id._et_password_confirm, "secret21");
        int asked = server.served.size();
        click(profile.findViewById(R.id._btn_register));
        assertEquals(profile.getString(R.string.not_equal), String.valueOf(((EditText) profile.findViewById(R.id._et_password_confirm)).getError()));
        assertEquals(asked, server.served.size());
    }

    /** L7: ProfileEditActivity starts from the stored base, saves a new base and major and keeps the reply. */
    @Test
    public void profileEditSavesBaseAndMajor() throws Exception {
        signIn(app);
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        EditText base = edit.findViewById(R.id.base), major = edit.findViewById(R.id.major);
        assertNotNull(await(() -> edit.findViewById(R.id.form).isShown() && major.hasOnClickListeners()));
        assertEquals("Grade 10", base.getText().toString());
        click(base);
        touch(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Grade 11"));
        click(major);
        touch(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Humanities"));
        click(withText(edit.getWindow().getDecorView(), edit.getString(R.string.ui_save)));
        assertNotNull(await(edit::isFinishing));
        assertEquals("Grade 11", prefs.getString("base", ""));
        assertEquals("Humanities", prefs.getString("major", ""));
        assertEquals(4, prefs.getInt("major_id", 0));
    }

    /** L7: a picture picked on ProfileEditActivity shows in place of the name's first letter. */
    @Test
    public void profileEditShowsThePickedPicture() throws Exception {
        signIn(app);
        prefs.edit().putString("pic", "").apply();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        View letter = edit.findViewById(R.id.image_empty);
        assertTrue(letter.isShown());
        File picked = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picked);
        edit.onImagePicked(picked);
        assertNotNull(await(() -> !letter.isShown()));
    }

    /** L7: ProfileEditActivity refuses a name of five letters before anything is sent. */
    @Test
    public void profileEditRefusesAShortName() throws Exception {
        signIn(app);
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        assertNotNull(await(() -> edit.findViewById(R.id.form).isShown() && edit.findViewById(R.id.major).hasOnClickListeners()));
        type(edit, R.id.name, "Sara.");
        int asked = server.served.size();
        click(withText(edit.getWindow().getDecorView(), edit.getString(R.string.ui_save)));
        assertEquals(edit.getString(R.string.error_invalid_name), String.valueOf(((EditText) edit.findViewById(R.id.name)).getError()));
        assertEquals(asked, server.served.size());
    }

    /** L7: the login dialog signs in by email and keeps the account; a wrong password is marked on its field. */
    @Test
    public void loginDialogSignsIn() throws Exception {
        LoginDialog dialog = loginDialog();
        EditText email = dialog.findViewById(R.id._met_username), password = dialog.findViewById(R.id._met_password);
        email.setText("sara@mail.example");
        password.setText("wrong-one");
        click(dialog.findViewById(R.id._btn_login));
        assertNotNull(await(() -> password.getError() != null));
        assertEquals(app.getString(R.string.incorrect), password.getError().toString());
        assertTrue(dialog.isShowing());

        password.setText("pass1234");
        click(dialog.findViewById(R.id._btn_login));
        assertNotNull(await(() -> !dialog.isShowing()));
        assertEquals(app.getString(R.string.your_login_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(RalraniaModel.isLogined(app));
        assertEquals("sara@mail.example", prefs.getString("email", ""));
    }

    /** L7: a forgotten password is mailed to a known email, which then signs in with it; an unknown email is marked. */
    @Test
    public void forgottenPasswordIsMailed() throws Exception {
        assertEquals(1, new RalraniaModel.fromServer().register("Dara Nik", "dara@mail.example", "1", "1", "1", "1", "first-pass", "1", "", null).getStatusCode());
        LoginDialog dialog = loginDialog();
        click(dialog.findViewById(R.id._tv_forget_password));
        EditText email = dialog.findViewById(R.id._met_username2);
        assertTrue(email.isShown());
        email.setText("nobody@mail.example");
        click(dialog.findViewById(R.id._btn_forget_password));
        assertNotNull(await(() -> email.getError() != null));
        assertEquals(app.getString(R.string.email_isnot_valid), email.getError().toString());

        email.setText("dara@mail.example");
        click(dialog.findViewById(R.id._btn_forget_password));
        assertNotNull(await(() -> dialog.findViewById(R.id._ll_login).isShown()));
        assertEquals(app.getString(R.string.forget_password_sent), ShadowToast.getTextOfLatestToast());
        String mail = server.outbox.get(server.outbox.size() - 1);
        assertTrue(mail.startsWith("dara@mail.example: "));
        assertEquals(1, new RalraniaModel.fromServer().login("dara@mail.example", mail.replaceAll(".* ", "")).getStatusCode());
    }
}
