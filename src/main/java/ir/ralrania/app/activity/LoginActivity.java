/*
 * Signs a user in with a phone number or an alphanumeric username plus a password. The OK button
 * validates both fields and, if they pass, runs LoginTask. The task posts them as a multipart form
 * to an address built from two AesCipher results and stores the returned profile through
 * AppUtils.saveUserInfo. It then returns one of three marker strings, which handleResult turns
 * into a toast or closing the screen. The register and forgot-password buttons open
 * GetPhoneNumberActivity with different "type" extras that select its title.
 */
package ir.ralrania.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rengwuxian.materialedittext.MaterialEditText;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.ApplicationRalraNia;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and never cleared in this class, so it refers to the most recently
     * created login screen.
     */
    public static Activity currentActivity;
    MaterialEditText phoneNumberInput;
    MaterialEditText passwordInput;
    Button okButton;
    Button registerButton;
    Button forgetPasswordButton;
    /**
     * Each task creates a new dialog in onPreExecute and dismisses it in handleResult, reaching it
     * through this outer field.
     */
    SpotsDialog loadingDialog;
    /**
     * Taken from the application object in onCreate; handleResult uses it only after a successful
     * login.
     */
    Tracker tracker = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum)_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_login);
        tracker = ((ApplicationRalraNia) getApplication()).getTracker();

        //hide toolbar left image
        ImageView left = (ImageView) findViewById(R.id.toolbar_left);
        left.setVisibility(View.INVISIBLE);


        // set backButton event
        ImageView backButton = (ImageView) findViewById(R.id.img_toolbar_right);
        if (backButton != null) {
            backButton.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(LoginActivity.this);
                    // Goes through onBackPressed rather than calling finish directly, so any back
                    // handling in the activity applies.
                    onBackPressed();
                }
            });
        }


        okButton = (Button) findViewById(R.id.btn_ok_login);
        registerButton = (Button) findViewById(R.id.btn_go_register_login);
        forgetPasswordButton = (Button) findViewById(R.id.btn_forget_password_login);
        phoneNumberInput = (MaterialEditText) findViewById(R.id.met_email_phone_number_login);
        passwordInput = (MaterialEditText) findViewById(R.id.met_password_login);

        currentActivity = LoginActivity.this;


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both fields are always checked, so the phone and password errors can show at the
                // same time.
                boolean check = true;

                // Example: "0912" fails here (length 4). "0912345678" has 10 characters and starts
                // with "09", so it fails the third check with the phone-number message. The
                // startsWith tests use untrimmed text, so a leading space sends a phone number to
                // the alphanumeric check instead.
                if (phoneNumberInput.getText().toString().trim().length() < 5) {
                    check = false;
                    phoneNumberInput.setError(getString(R.string.error_in_validate));
                } else if (!phoneNumberInput.getText().toString().startsWith("09") && !AppUtils.isAlphanumeric(phoneNumberInput.getText().toString().trim())) {
                    check = false;
                    phoneNumberInput.setError(getString(R.string.error_in_validate));
                } else if (phoneNumberInput.getText().toString().startsWith("09") && phoneNumberInput.getText().toString().trim().length() != 11) {
                    check = false;
                    phoneNumberInput.setError(getString(R.string.error_in_validate_phone_number));
                }


                // The password is not trimmed, so spaces count toward the minimum of 4 characters.
                if (passwordInput.getText().toString().length() < 4) {
                    passwordInput.setError(getString(R.string.reg_met_error_in_password_length));
                    check = false;
                }

                if (check) {
                    // Sends the trimmed username and the password as typed; execute gets no
                    // arguments, so the task works from its fields.
                    new LoginTask(LoginActivity.this, phoneNumberInput.getText().toString().trim(), passwordInput.getText().toString())
                            .execute();
                }


            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, GetPhoneNumberActivity.class);
                Bundle extras = new Bundle();
                // RESPONSE_KEY makes GetPhoneNumberActivity show the register title.
                extras.putString("type", AppConstants.RESPONSE_KEY);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, GetPhoneNumberActivity.class);
                Bundle extras = new Bundle();
                // FILE_PATH_KEY makes GetPhoneNumberActivity show the forget-password title.
                extras.putString("type", AppConstants.FILE_PATH_KEY);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
    }

    /**
     * As a non-static inner class, the task holds the activity for its whole run; the annotation
     * only silences lint.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoginTask extends AsyncTask<String, Void, String> {

        /**
         * Filled only when the server answers with a false status and a reason, so the error toast
         * may get an empty string.
         */
        String serverReason = "";

        AesCipher cipher;
        String password = "";
        String username = "";
        Context context;

        LoginTask(Context context, String username, String password) {
            this.username = username;
            this.password = password;
            this.context = context;
            //create cipher for encrypt decrypt process
            try {
                // If the cipher cannot be built the exception is printed, cipher stays null, and
                // sendLoginRequest leaves both address parts empty.
                cipher = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the background thread through doInBackground; it ignores param and uses the
         * username and password fields.
         */
        protected String sendLoginRequest(String... param) {
            String decrypt1 = "";
            String decrypt2 = "";
            try {
                // Exceptions are printed and swallowed. If decryptKey throws, both parts stay
                // empty; if only decrypt throws, only the second part stays empty.
                if (cipher != null) {
                    decrypt1 = cipher.decryptKey();
                    decrypt2 = cipher.decrypt("C0BQIzM=");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", username)
                    .addFormDataPart("password", password)
                    .build();

            // A new client per login, with 10-second connect and write timeouts and a 30-second
            // read timeout.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // post(formBody) replaces the method and empty body set by the call before it, so the
            // request is sent as a POST carrying the multipart form.
            Request request = new Request.Builder()
                    .url(decrypt1 + decrypt2)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // A non-2xx response throws here; the catch below maps it to the server-error
                // marker.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                // A 2xx response other than 200, such as 201, also maps to the server-error
                // marker.
                if (response.code() == 200) {
                    String json_response = response.body().string();

                    JSONObject obj = new JSONObject(json_response);
                    // A missing or null status yields the server-error marker with serverReason
                    // still empty.
                    if (!obj.has("status") || obj.isNull("status")) {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                    } else if (obj.getBoolean("status")) {


                        // Each profile field falls back to "" when absent or JSON null;
                        // get().toString() turns non-string values into text, so a numeric user_id
                        // 42 becomes "42".
                        String _first_name = "";
                        if (obj.has("name") && !obj.isNull("name")) {
                            _first_name = obj.get("name").toString();
                        }

                        String _id_number = "";
                        if (obj.has("code") && !obj.isNull("code")) {
                            _id_number = obj.get("code").toString();
                        }

                        String _phone_number = "";
                        if (obj.has("phone_number") && !obj.isNull("phone_number")) {
                            _phone_number = obj.get("phone_number").toString();
                        }
                        String _path_image = "";
                        if (obj.has("pic") && !obj.isNull("pic")) {
                            _path_image = obj.get("pic").toString();
                        }

                        String user_id = "";
                        if (obj.has("user_id") && !obj.isNull("user_id")) {
                            user_id = obj.get("user_id").toString();
                        }

                        // start save user info
                        if (!AppUtils.saveUserInfo(context, _first_name, _phone_number, _id_number, user_id, _path_image)) {
                            // A failed save gets its own marker, so the user sees the save error
                            // rather than a network one.
                            return "##ERROR_IN_SAVE";
                        }
                        // end save user info

                        return "##OK_GET_INFO";

                    } else {
                        if (obj.has("reason") && !obj.isNull("reason")) {
                            // Stored for handleResult, which runs on the main thread after this
                            // method returns.
                            serverReason = obj.get("reason").toString();
                        }
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            } catch (Exception e) {
                // Timeouts, I/O failures, malformed JSON and a non-boolean status all land here
                // and share the server-error marker.
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

        }

        /**
         * Called from onPostExecute on the main thread; the dialog is dismissed first, whatever
         * the result.
         */
        protected void handleResult(String resultCom) {
            loadingDialog.dismiss();

            switch (resultCom) {
                case "##OK_GET_INFO":
                    // report the successful login
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Login")
                            .setAction("clickOnLogin").setLabel("username=" + username).build());
                    // Hides the keyboard before finishing, while the window is still attached.
                    AppUtils.hideKeyboard(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, getString(R.string.your_login_successful), Toast.LENGTH_SHORT).show();
                    // Closing the login screen returns the user to whatever screen launched it.
                    LoginActivity.this.finish();
                    break;
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    // Uses the server's reason when one was given, otherwise the empty string set
                    // at construction.
                    AppUtils.showErrorToast(LoginActivity.this, serverReason);
                    break;
                case "##ERROR_IN_SAVE":
                    Toast.makeText(LoginActivity.this, getString(R.string.error_in_save), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(LoginActivity.this, getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
                    break;
            }

        }


        @Override
        protected String doInBackground(String... param) {
            // The empty param array from execute() is passed through unused.
            return sendLoginRequest(param);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts, so the user cannot interact with the form
            // while the request runs.
            loadingDialog = new SpotsDialog(LoginActivity.this, R.style.DialogLoading);
            loadingDialog.show();
        }
    }
}
