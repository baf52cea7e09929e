/*
 * Runs the SMS verification-code screen: it shows the phone number, counts down 60 seconds before
 * a resend link turns active, and submits the typed code. The "type" argument picks the path. One
 * value sends the code for a password-reset check; on success a new-password dialog opens, and its
 * submit runs a reset request. The other value submits the code and, on success, swaps in
 * RegisterFragment. Every network task shows the shared progressDialog, posts a multipart form
 * with OkHttp to a URL built from AesCipher output, and maps the JSON "status" to one of two
 * marker strings. The tasks read key, codeEdit and the password fields from this fragment.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.GetPhoneNumberActivity;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.ApplicationRalraNia;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * مدیریت کد اعتبار سنجی
 */
public class VerifyCodeFragment extends Fragment {

    /**
     * Holds the typed verification code; ForgetPasswordTask, ResetPasswordTask and SubmitCodeTask
     * read it when they build their forms, and SubmitCodeTask passes it on to RegisterFragment.
     */
    MaterialEditText codeEdit;
    Button sendButton;
    TextView resendText;
    TextView phoneNumberText;
    /**
     * Filled from the arguments in onCreate and shown in phoneNumberText; the tasks take the
     * number back out of phoneNumberText rather than from this field.
     */
    String phoneNumber = "";
    /**
     * Read from the TITLE_KEY argument and sent as the "key" form field in every request;
     * SubmitCodeTask also forwards it to RegisterFragment.
     */
    String key = "";
    /**
     * Replaced each time startCountDown runs, so it refers to the most recently started timer.
     */
    CountDownTimer countDownTimer;
    /**
     * Chooses what the send button does (see onCreateView) and, in ResendCodeTask, which branch
     * computes the URL suffix.
     */
    String type = "";
    com.google.android.gms.analytics.Tracker tracker = null;
    /**
     * Shared by all four tasks: each onPreExecute stores a new dialog here, and each onPostExecute
     * dismisses whatever dialog the field holds at that moment.
     */
    SpotsDialog progressDialog;

    /**
     * Binds the views, wires the send button, focuses the code field and starts the first
     * 60-second resend countdown. It relies on onCreate having already read phoneNumber and type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout supplies the code field, send button, resend text and phone-number label
        // looked up below.
        View v = inflater.inflate(R.layout.fragment_get_register, container, false);
        sendButton = (Button) v.findViewById(R.id.btn_ok_send_code);
        codeEdit = (MaterialEditText) v.findViewById(R.id.met_pin_code_register);
        resendText = (TextView) v.findViewById(R.id.text_send_an_other_code);
        phoneNumberText = (TextView) v.findViewById(R.id.tv_save_phone_number);
        phoneNumberText.setText(phoneNumber);

        // A click listener makes the root layout clickable, so touches on empty areas are consumed
        // here and do not reach views behind it.
        LinearLayout main = (LinearLayout) v.findViewById(R.id.lv_main);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally empty.
            }
        });
        // Hides the keyboard first, only if the fragment is still attached to an activity, and
        // then starts the task that matches type.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null)
                    AppUtils.hideKeyboard(activity);

                // If type matches neither constant, the button only hides the keyboard and sends
                // nothing.
                if (type.equals(AppConstants.FILE_PATH_KEY)) {
                    new ForgetPasswordTask(getContext(), phoneNumberText.getText().toString()).execute(new Integer[0]);
                } else if (type.equals(AppConstants.RESPONSE_KEY)) {
                    new SubmitCodeTask(getContext(), phoneNumberText.getText().toString()).execute(new Integer[0]);
                }
            }
        });
        // Posting the focus request defers it until the view has been attached and laid out, so it
        // runs after this method returns.
        codeEdit.post(new Runnable() {
            public void run() {
                codeEdit.requestFocus();
            }
        });
        // Starts the 60000 ms countdown; the resend link stays inactive until onFinish runs.
        startCountDown(60000, getContext());

        return v;
    }

    /**
     * Creates a timer that ticks once per second, writes the remaining time into resendText, and
     * at the end turns resendText into a link that runs ResendCodeTask with the given context. The
     * new timer is stored in countDownTimer and started at once.
     */
    private void startCountDown(long time, final Context context) {
        countDownTimer = new CountDownTimer(time, 1000) {

            // Formats the remaining time as minutes and seconds within the hour. For 60000 ms:
            // minutes 1 - 0 = 1 and seconds 60 - 60 = 0, giving "01:00"; for 59000 ms: 0 and 59,
            // giving "00:59".
            public void onTick(long millisUntilFinished) {
                String timeLeftText = "";

                timeLeftText += String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                // isAttachedToWindow exists only from KitKat on, so on newer devices the text is
                // updated only while the view is on screen. This keeps a timer that outlives the
                // view from touching it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (resendText != null && resendText.isAttachedToWindow())
                        resendText.setText(String.format(getString(R.string.the_sms_code_send_for_you), timeLeftText));
                } else {
                    // On older devices there is no attachment check. Exceptions are swallowed
                    // instead, such as getString failing once the fragment has been detached.
                    try {
                        resendText.setText(String.format(getString(R.string.the_sms_code_send_for_you), timeLeftText));
                    } catch (Exception e) {
                    }
                }
            }

            // When time runs out, the label changes to the resend prompt, takes the active color
            // and starts launching ResendCodeTask on click, using the same attachment guard as
            // onTick.
            public void onFinish() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (resendText != null && resendText.isAttachedToWindow()) {
                        resendText.setText(getString(R.string.send_an_other_sms_code));
                        resendText.setTextColor(getResources().getColor(R.color.text_color_send_again_sms));
                        // The listener uses the context captured when the countdown started, not
                        // the current one.
                        resendText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ResendCodeTask(context, phoneNumberText.getText().toString()).execute(new Integer[0]);
                            }
                        });
                    }
                } else {
                    // Same change as above for pre-KitKat devices; any failure is swallowed.
                    try {
                        resendText.setText(getString(R.string.send_an_other_sms_code));
                        resendText.setTextColor(getResources().getColor(R.color.text_color_send_again_sms));
                        resendText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ResendCodeTask(context, phoneNumberText.getText().toString()).execute(new Integer[0]);

                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Reads phoneNumber, key and type from the arguments before onCreateView uses them, and
     * fetches the analytics tracker from the application object.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the three fields keep their empty-string defaults.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString(AppConstants.PHONE_NUMBER_KEY);
            key = getArguments().getString(AppConstants.TITLE_KEY);
            type = getArguments().getString("type");
        }
        // The cast assumes the application class is ApplicationRalraNia; without an activity,
        // tracker stays null and analytics events are skipped.
        if (getActivity() != null)
            tracker = ((ApplicationRalraNia) getActivity().getApplication()).getTracker();
    }

    /**
     * Requests a new SMS code for the current phone number. On success it restarts the countdown
     * and greys out the resend link until the next onFinish.
     */
    @SuppressLint("StaticFieldLeak")
    private class ResendCodeTask extends AsyncTask {
        String phoneNumber;
        Context context;
        AesCipher crypto;
        SharedPreferences settings;
        String errorReason = "";

        /**
         * Sends the "SendAnOtherSMS" analytics event as soon as the task is constructed, labelled
         * with the stored user id, before the request runs.
         */
        ResendCodeTask(Context context, String phoneNumber) {
            if (tracker != null)
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("SMS")
                        .setAction("SendAnOtherSMS")
                        .setLabel("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                        .build());

            this.phoneNumber = phoneNumber;
            this.context = context;
            // If the cipher cannot be created, crypto stays null and doInBackground skips building
            // the URL parts.
            try {
                crypto = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        }


        /**
         * Runs on the UI thread before doInBackground and stores the new dialog in the fragment's
         * shared progressDialog field.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new SpotsDialog(context, R.style.DialogLoading);
            progressDialog.show();


        }

        /**
         * Builds the URL, posts key and phone_number, and reduces every outcome to "##OK_GET_INFO"
         * or "##ERROR_FROM_SERVER_SEND_MESSAGE". A server-supplied reason is saved in errorReason.
         */
        @Override
        protected String doInBackground(Object[] params) {
            String responseMessage = "FEJE";
            String keyPart = "";
            String valuePart = "";

            // The URL is crypto.decryptKey() followed by the decrypted fixed string; both branches
            // of the type check decrypt the same value.
            try {
                if (crypto != null) {
                    keyPart = crypto.decryptKey();
                    if (type.equals(AppConstants.FILE_PATH_KEY))
                        valuePart = crypto.decrypt(responseMessage);
                    else if (type.equals(AppConstants.RESPONSE_KEY))
                        valuePart = crypto.decrypt(responseMessage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A new client is built per request: 10 s to connect or write, 30 s to read.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).
                    readTimeout(30, TimeUnit.SECONDS).build();

            // A multipart form with the "key" argument and the phone number taken from
            // phoneNumberText.
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("key", key)
                    .addFormDataPart("phone_number", phoneNumber)
                    .build();

            Request request;

            // The later post(formBody) call replaces the empty body set by method("POST", ...), so
            // the multipart form is what gets sent.
            request = new Request.Builder()
                    .url(keyPart + valuePart)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[]{})) // empty
                    // post/body
                    .post(formBody)
                    .build();
            try {

                // Blocking call; this is safe only because it runs on the AsyncTask's background
                // thread.
                Response response = client.newCall(request).execute();

                // A non-2xx response is closed and turned into an IOException, which the catch
                // below maps to the error marker.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // Only exactly 200 counts. A successful 204, for example, returns the error marker
                // without parsing a body.
                if (response.code() == 200) {
                    responseMessage = response.body().string();
                } else
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                // Non-JSON bodies throw here and end in the catch block as the error marker.
                JSONObject jsonObject = new JSONObject(responseMessage);

                // A missing or null "status" is treated as a failure, with errorReason left empty.
                if (!jsonObject.has("status") || jsonObject.isNull("status"))
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                Boolean status = jsonObject.getBoolean("status");
                if (status) {
                    return "##OK_GET_INFO";
                } else {
                    // When status is false, a "reason" value, if present, is kept for the error
                    // toast shown in onPostExecute.
                    if (jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                        errorReason = jsonObject.get("reason").toString();
                    }
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }

            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

        }

        /**
         * Dismisses the shared dialog and reacts to the marker. If the view is still attached on
         * KitKat or later, the first branch handles it and returns. Otherwise the try block
         * repeats the same handling and swallows any exception, such as getResources failing after
         * detachment.
         */
        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            String response = (String) result;
            // On API 21 with the view already detached, this branch is skipped and the guarded
            // copy below runs instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && resendText != null && resendText.isAttachedToWindow()) {
                switch (response) {
                    case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                        AppUtils.showErrorToast(context, errorReason);
                        break;
                    // Restarts the 60-second countdown. The disabled color and the no-op listener
                    // stop further resend clicks until onFinish installs the active listener
                    // again.
                    case "##OK_GET_INFO":
                        startCountDown(60000, context);
                        resendText.setTextColor(getResources().getColor(R.color.text_color_send_again_sms_disable));
                        resendText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        break;

                    default:
                        Toast.makeText(context, getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
                        break;
                }
                return;
            }
            // Fallback for older devices or a detached view: identical handling, with failures
            // ignored.
            try {
                switch (response) {
                    case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                        AppUtils.showErrorToast(context, errorReason);
                        break;
                    case "##OK_GET_INFO":
                        startCountDown(60000, context);
                        resendText.setTextColor(getResources().getColor(R.color.text_color_send_again_sms_disable));
                        resendText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        break;

                    default:
                        Toast.makeText(context, getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the phone number, the typed code as "token" and the key for the password-reset path.
     * On success it opens the new-password dialog and logs an analytics event.
     */
    @SuppressLint("StaticFieldLeak")
    private class ForgetPasswordTask extends AsyncTask {
        String phoneNumber;
        Context context;
        AesCipher crypto;
        SharedPreferences settings;
        String errorReason = "";

        /**
         * Unlike ResendCodeTask, this constructor sends no analytics event; the event is sent only
         * after a successful response.
         */
        ForgetPasswordTask(Context context, String phoneNumber) {
            this.phoneNumber = phoneNumber;
            this.context = context;
            try {
                crypto = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new SpotsDialog(context, R.style.DialogLoading);
            progressDialog.show();
        }

        /**
         * Same request and response mapping as ResendCodeTask, but with its own fixed string for
         * the URL suffix and a "token" field added.
         */
        @Override
        protected String doInBackground(Object[] params) {
            String responseMessage = "FUpUJSuvvQ==";
            String keyPart = "";
            String valuePart = "";

            try {
                if (crypto != null) {
                    keyPart = crypto.decryptKey();
                    valuePart = crypto.decrypt(responseMessage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).
                    readTimeout(30, TimeUnit.SECONDS).build();

            // codeEdit is read on the background thread while the form is built, so the code sent
            // is whatever was typed when the task started running.
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("phone_number", phoneNumber)
                    .addFormDataPart("token", codeEdit.getText().toString())
                    .addFormDataPart("key", key)
                    .build();

            Request request;

            request = new Request.Builder()
                    .url(keyPart + valuePart)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[]{})) // empty
                    // post/body
                    .post(formBody)
                    .build();
            try {

                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // As in the other tasks, only status 200 reaches JSON parsing.
                if (response.code() == 200) {
                    responseMessage = response.body().string();
                } else
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                JSONObject jsonObject = new JSONObject(responseMessage);

                if (!jsonObject.has("status") || jsonObject.isNull("status"))
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                Boolean status = jsonObject.getBoolean("status");
                if (status) {
                    return "##OK_GET_INFO";
                } else {
                    if (jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                        errorReason = jsonObject.get("reason").toString();
                    }
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }

            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

        }

        /**
         * Dismisses the shared dialog. On success it calls showPasswordDialog with this task's
         * context; on a server error it shows errorReason.
         */
        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            String response = (String) result;
            switch (response) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, errorReason);
                    break;
                // The dialog assigns passwordEdit and passwordRepeatEdit, which ResetPasswordTask
                // later reads, so this must happen before any reset request.
                case "##OK_GET_INFO":
                    showPasswordDialog(context);
                    if (tracker != null)
                        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                .setCategory("ForgetPassword")
                                .setAction("clickOnForgetPassword")
                                .setLabel("password has been changed")
                                .build());
                    break;
                default:
                    Toast.makeText(context, getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Created by showPasswordDialog and read by ResetPasswordTask.doInBackground; they are null
     * until the dialog has been shown once.
     */
    MaterialEditText passwordEdit;
    MaterialEditText passwordRepeatEdit;
    /**
     * Kept so ResetPasswordTask can dismiss the dialog after a successful reset.
     */
    Dialog passwordDialog;

    /**
     * Builds a cancelable, title-less dialog with two password fields. The field references are
     * stored in this fragment, and the submit button starts ResetPasswordTask once validation
     * passes.
     */
    public void showPasswordDialog(final Context context) {

        passwordDialog = new Dialog(context);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can be closed with back or an outside tap without sending anything.
        passwordDialog.setCancelable(true);
        passwordDialog.setContentView(R.layout.dialog_change_password);
        passwordRepeatEdit = (MaterialEditText) passwordDialog.findViewById(R.id.met_re_password_register);
        passwordEdit = (MaterialEditText) passwordDialog.findViewById(R.id.met_password_register);
        TextView clickText = (TextView) passwordDialog.findViewById(R.id.text_click);
        TextView sendButton = (TextView) passwordDialog.findViewById(R.id.btn_ok_send_code);
        clickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.requestFocus();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is checked on its own, so both can show errors at once. An empty or
                // whitespace-only value gets the length message; a trimmed length below 5 gets the
                // other message.
                Boolean flag = true;
                if (passwordEdit.getText().toString().trim().equals("")) {
                    passwordEdit.setError(getString(R.string.reg_met_error_in_password_length));
                    flag = false;
                } else if (passwordEdit.getText().toString().trim().length() < 5) {
                    passwordEdit.setError(getString(R.string.reg_met_error_in_password));
                    flag = false;
                }
                // The repeat field goes through the same two checks as the first field.
                if (passwordRepeatEdit.getText().toString().trim().equals("")) {
                    passwordRepeatEdit.setError(getString(R.string.reg_met_error_in_password_length));
                    flag = false;
                } else if (passwordRepeatEdit.getText().toString().trim().length() < 5) {
                    passwordRepeatEdit.setError(getString(R.string.reg_met_error_in_password));
                    flag = false;
                }
                // Equality is checked only after both lengths pass, and it compares the untrimmed
                // text. "abcde " and "abcde" pass the length checks but fail here.
                if (flag) {
                    if (!passwordRepeatEdit.getText().toString().equals(passwordEdit.getText().toString())) {
                        Toast.makeText(context, getString(R.string.reg_met_error_in_equals_password), Toast.LENGTH_SHORT).show();
                        flag = false;
                    }
                }
                // The phone number comes from the label on the main screen, not from the dialog.
                if (flag) {
                    new ResetPasswordTask(context, phoneNumberText.getText().toString()).execute(new Integer[0]);
                }
            }
        });
        passwordDialog.show();
    }

    /**
     * Posts the phone number, both passwords, the key and the typed code as the reset request. On
     * success it closes the dialog, pops this fragment and finishes GetPhoneNumberActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private class ResetPasswordTask extends AsyncTask {
        String phoneNumber;
        Context context;
        AesCipher crypto;
        SharedPreferences settings;
        String errorReason = "";

        ResetPasswordTask(Context context, String phoneNumber) {
            this.phoneNumber = phoneNumber;
            this.context = context;
            try {
                crypto = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new SpotsDialog(context, R.style.DialogLoading);
            progressDialog.show();
        }

        /**
         * Same pattern as the other tasks, with its own fixed URL suffix string. It reads
         * passwordEdit and passwordRepeatEdit, so it may only run after showPasswordDialog.
         */
        @Override
        protected String doInBackground(Object[] params) {
            String responseMessage = "FUpELyk=";
            String keyPart = "";
            String valuePart = "";

            try {
                if (crypto != null) {
                    keyPart = crypto.decryptKey();
                    valuePart = crypto.decrypt(responseMessage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).
                    readTimeout(30, TimeUnit.SECONDS).build();

            // Both password fields are sent untrimmed, exactly as typed, alongside the
            // verification code as "token".
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("phone_number", phoneNumber)
                    .addFormDataPart("pass1", passwordEdit.getText().toString())
                    .addFormDataPart("pass2", passwordRepeatEdit.getText().toString())
                    .addFormDataPart("key", key)
                    .addFormDataPart("token", codeEdit.getText().toString())
                    .build();

            Request request;

            request = new Request.Builder()
                    .url(keyPart + valuePart)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[]{})) // empty
                    // post/body
                    .post(formBody)
                    .build();
            try {

                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.code() == 200) {
                    responseMessage = response.body().string();
                } else
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                JSONObject jsonObject = new JSONObject(responseMessage);

                if (!jsonObject.has("status") || jsonObject.isNull("status"))
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                Boolean status = jsonObject.getBoolean("status");
                if (status) {
                    return "##OK_GET_INFO";
                } else {
                    if (jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                        errorReason = jsonObject.get("reason").toString();
                    }
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }

            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

        }

        /**
         * On failure the dialog stays open so the user can retry with errorReason shown. On
         * success the dialog, this fragment and the phone-number activity are all closed.
         */
        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            String response = (String) result;
            switch (response) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, errorReason);
                    break;
                case "##OK_GET_INFO":
                    if (passwordDialog != null) {
                        passwordDialog.dismiss();
                    }
                    // getFragmentManager returns null once the fragment is detached; in that case
                    // the back stack is left unchanged.
                    if (getFragmentManager() != null)
                        getFragmentManager().popBackStack();

                    // Uses the activity's static reference, so the phone-number screen closes even
                    // though this task belongs to the fragment.
                    if (GetPhoneNumberActivity.currentActivity != null)
                        GetPhoneNumberActivity.currentActivity.finish();

                    Toast.makeText(context, getString(R.string.password_has_been_changed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(context, getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Submits the typed code for the registration path. On success it replaces this fragment with
     * RegisterFragment, carrying the phone number, key and code.
     */
    @SuppressLint("StaticFieldLeak")
    private class SubmitCodeTask extends AsyncTask {
        String phoneNumber;
        Context context;
        AesCipher crypto;
        SharedPreferences settings;
        String errorReason = "";

        SubmitCodeTask(Context context, String phoneNumber) {
            this.phoneNumber = phoneNumber;
            this.context = context;
            try {
                crypto = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new SpotsDialog(context, R.style.DialogLoading);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Object[] params) {
            String responseMessage = "EUpFIzuz";
            String keyPart = "";
            String valuePart = "";

            try {
                if (crypto != null) {
                    keyPart = crypto.decryptKey();
                    valuePart = crypto.decrypt(responseMessage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).
                    readTimeout(30, TimeUnit.SECONDS).build();

            // Same fields as ForgetPasswordTask, sent to a URL built from a different fixed suffix
            // string.
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("key", key)
                    .addFormDataPart("phone_number", phoneNumber)
                    .addFormDataPart("token", codeEdit.getText().toString())
                    .build();

            Request request;

            request = new Request.Builder()
                    .url(keyPart + valuePart)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[]{})) // empty
                    // post/body
                    .post(formBody)
                    .build();
            try {

                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.code() == 200) {
                    responseMessage = response.body().string();
                } else
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                JSONObject jsonObject = new JSONObject(responseMessage);

                if (!jsonObject.has("status") || jsonObject.isNull("status"))
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                Boolean status = jsonObject.getBoolean("status");
                if (status) {
                    return "##OK_GET_INFO";
                } else {
                    if (jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                        errorReason = jsonObject.get("reason").toString();
                    }
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }

            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

        }

        /**
         * On success it swaps in RegisterFragment; errors show errorReason, as in the other tasks.
         */
        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            String response = (String) result;
            switch (response) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, errorReason);
                    break;
                // The code is passed under CONTENT_SET_KEY, next to the phone number and key, for
                // RegisterFragment to read from its arguments.
                case "##OK_GET_INFO":
                    try {
                        if (getFragmentManager() != null) {
                            Fragment fragment = new RegisterFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.PHONE_NUMBER_KEY, phoneNumber);
                            bundle.putString(AppConstants.TITLE_KEY, key);
                            bundle.putString(AppConstants.CONTENT_SET_KEY, codeEdit.getText().toString());
                            fragment.setArguments(bundle);

                            // replace removes this fragment from fragment_container, and no
                            // back-stack entry is added.
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_container, fragment);
                            // commitAllowingStateLoss avoids the exception a plain commit throws
                            // after the activity has saved its state; any other failure is
                            // swallowed by the surrounding catch.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    } catch (Exception e) {


                    }
                    break;


                default:
                    Toast.makeText(context, getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
