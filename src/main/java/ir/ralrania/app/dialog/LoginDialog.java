/*
 * Dialog that sets and binds its layout in its constructor, so it is ready as soon as it is built,
 * with the progress overlay and the forgot-password panel hidden. Each button checks its field
 * first and, if the check passes, starts a ProgressTask. The task's doInBackground calls the
 * server, and its onPostExecute picks the outcome from the returned status code. Both panels share
 * one dialog and one progress overlay and are switched by visibility. The stored activity serves
 * only to start RegisterActivity.
 */
package ir.ralrania.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rengwuxian.materialedittext.MaterialEditText;

import ir.ralrania.app.R;
import ir.ralrania.app.activities.RegisterActivity;
import ir.ralrania.app.lib.ProgressTask;
import ir.ralrania.app.model.RalraniaModel;

/**
 * Signs in with email and password. Its second panel sends a forgotten-password request for an
 * email, and its register link opens RegisterActivity. A successful sign-in stores the account
 * (RalraniaModel.saveApiKey) and closes the dialog.
 */
public class LoginDialog extends Dialog {

    @BindView(R.id._met_username)
    MaterialEditText username;
    @BindView(R.id._met_username2)
    MaterialEditText _met_username2;
    @BindView(R.id._met_password)
    MaterialEditText password;
    @BindView(R.id._li_progress)
    FrameLayout _li_progress;
    @BindView(R.id._ll_forget)
    LinearLayout _ll_forget;
    @BindView(R.id._ll_login)
    LinearLayout _ll_login;

    private Activity activity;

    public LoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        // Binding needs the layout set just above; without it the visibility calls below would hit
        // null fields.
        ButterKnife.bind(this);
        _li_progress.setVisibility(View.GONE);
        _ll_forget.setVisibility(View.GONE);
    }

    /**
     * Replaces the activity that register() starts RegisterActivity from.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @OnClick(R.id._btn_login)
    void send() {
        // Only the email is trimmed; the password is sent as typed, spaces included. An empty
        // email stops here, with no format check.
        String email = username.getText().toString().trim();
        if (email.isEmpty()) {
            username.setError(getContext().getString(R.string.email_isnot_valid));
        } else if (password.getText().toString().isEmpty()) {
            password.setError(getContext().getString(R.string.incorrect));
        } else {
            // The order matters: doInBackground reads the email as params[0] and the password as
            // params[1].
            new LoginTask().execute(email, password.getText().toString());
        }
    }

    @OnClick
    void register() {
        // Starts registration from the stored activity, then closes the dialog so it does not stay
        // over the new screen.
        activity.startActivity(new Intent(activity, RegisterActivity.class));
        dismiss();
    }

    @OnClick(R.id._tv_register)
    void _tv_registerClicked() {
        register();
    }

    @OnClick(R.id._tv_forget_password)
    void _tv_forget_passwordClicked() {
        // Swaps panels in place; the email typed for sign-in is not copied into the
        // forgot-password field.
        _ll_login.setVisibility(View.GONE);
        _ll_forget.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id._btn_forget_password)
    void _btn_forget_passwordClicked() {
        String email = _met_username2.getText().toString().trim();
        if (email.isEmpty()) {
            _met_username2.setError(getContext().getString(R.string.email_isnot_valid));
        } else {
            new ForgetTask().execute(email);
        }
    }

    /**
     * Sends email and password; a reply with the OK status holds the account.
     */
    private class LoginTask extends ProgressTask<String, Void, RalraniaModel> {

        LoginTask() {
            // Both tasks give ProgressTask the same overlay that the two panels share.
            super(getContext(), _li_progress);
        }

        @Override
        protected RalraniaModel doInBackground(String... params) {
            return new RalraniaModel.fromServer().login(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(RalraniaModel model) {
            super.onPostExecute(model);
            // A null model and any status other than OK or INCORRECT_USER_OR_PASS both end in the
            // same retry toast, and the dialog stays open.
            if (model == null) {
                Toast.makeText(getContext(), R.string.problem_tray_again, Toast.LENGTH_SHORT).show();
            } else if (model.getStatusCode() == RalraniaModel.Status.OK.getCode()) {
                // The account is stored before the dialog closes.
                model.saveApiKey(getContext());
                Toast.makeText(getContext(), R.string.your_login_successful, Toast.LENGTH_SHORT).show();
                dismiss();
            } else if (model.getStatusCode() == RalraniaModel.Status.INCORRECT_USER_OR_PASS.getCode()) {
                // A wrong email or password is flagged on the password field only, leaving the
                // dialog open for another try.
                password.setError(getContext().getString(R.string.incorrect));
            } else {
                Toast.makeText(getContext(), R.string.problem_tray_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server to send the password of the given email; the panel goes back to sign-in
     * once the request is taken.
     */
    private class ForgetTask extends ProgressTask<String, Void, RalraniaModel> {

        ForgetTask() {
            super(getContext(), _li_progress);
        }

        @Override
        protected RalraniaModel doInBackground(String... params) {
            // params[0] is the trimmed email from the forgot-password field.
            return new RalraniaModel.fromServer().forget(params[0]);
        }

        @Override
        protected void onPostExecute(RalraniaModel model) {
            super.onPostExecute(model);
            // The null check comes first in both status tests; a null model falls through to the
            // retry toast.
            if (model != null && model.getStatusCode() == RalraniaModel.Status.OK.getCode()) {
                Toast.makeText(getContext(), R.string.forget_password_sent, Toast.LENGTH_LONG).show();
                // On success the sign-in panel comes back, and the forgot-password field keeps
                // what was typed.
                _ll_forget.setVisibility(View.GONE);
                _ll_login.setVisibility(View.VISIBLE);
            } else if (model != null && model.getStatusCode() == RalraniaModel.Status.INCCORECT_EMAIL.getCode()) {
                _met_username2.setError(getContext().getString(R.string.email_isnot_valid));
            } else {
                Toast.makeText(getContext(), R.string.problem_tray_again, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
