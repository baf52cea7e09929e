/*
 * Collects a mobile number, submits it to the server in two POST requests, then opens
 * VerifyCodeFragment with the number and the token the server returned. The "type" argument picks
 * the task: the FILE_PATH_KEY value sends an analytics event and starts SendCodeTask, and the
 * RESPONSE_KEY value starts SendCodeAgainTask. The two tasks run the same sequence: post a random
 * key to one endpoint to obtain a token, then post that token with the number to a second
 * endpoint. Each task reports back through marker strings, sharing the fragment's loadingDialog
 * and reading phoneInput on the main thread. A TextWatcher keeps the input starting with "09".
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.GetPhoneNumberActivity;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.utils.ApplicationRalraNia;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;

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

public class PhoneNumberFragment extends Fragment {

    MaterialEditText phoneInput;
    /**
     * Each task creates and shows a dialog here in onPreExecute and dismisses it in onPostExecute.
     */
    SpotsDialog loadingDialog;

    /**
     * Chooses which task the submit button starts. A value matching neither FILE_PATH_KEY nor
     * RESPONSE_KEY makes a valid submit start nothing.
     */
    String type = "";

    /**
     * Stays null when onCreate ran without an activity, and the analytics event is then skipped.
     */
    com.google.android.gms.analytics.Tracker tracker = null;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_get_phone_number, container, false);
        TextView btnSubmit = (TextView) v.findViewById(R.id.btn_ok_send_code);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isVersionString checks the trimmed text, while the length test reads the field
                // itself untrimmed and requires exactly 11 characters. For example, "09" followed
                // by nine digits has 11 characters.
                String phoneNumber = phoneInput.getText().toString().trim();
                if (AppUtils.isVersionString(phoneNumber) && phoneInput.length() == 11) {
                    // The static GetPhoneNumberActivity.currentActivity serves both as the
                    // keyboard owner and as the task context.
                    AppUtils.hideKeyboard(GetPhoneNumberActivity.currentActivity);
                    if (type.equals(AppConstants.FILE_PATH_KEY)) {
                        // The event label carries the stored user id, or nothing after "UserId="
                        // when none is stored.
                        if(tracker != null)
                            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                    .setCategory("SMS")
                                    .setAction("SendSMS")
                                    .setLabel("UserId=" + AppUtils.getSetting(getContext(), AppConstants.ProfileKeys.USER_ID_KEY,""))
                                    .build());
                        new SendCodeTask(GetPhoneNumberActivity.currentActivity, type).execute(new Integer[0]);
                    } else if (type.equals(AppConstants.RESPONSE_KEY)) {
                        new SendCodeAgainTask(GetPhoneNumberActivity.currentActivity, type).execute(new Integer[0]);
                    }
                } else {
                    // Invalid input only shows the field error and sends no request.
                    phoneInput.setError(getString(R.string.plz_enter_your_phone_number));
                }
            }
        });
        TextView txtClick = (TextView) v.findViewById(R.id.text_click);
        phoneInput = (MaterialEditText) v.findViewById(R.id.met_phone_number_register);


        // Tapping the helper text moves focus to the number field.
        txtClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.requestFocus();
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whenever the text does not begin with "09", including after the user deletes it,
                // the field is reset to "09" with the cursor at the end. For example, typing "9"
                // into an empty field leaves "09". The setText call fires this watcher again, and
                // that pass no longer enters the branch.
                if (!editable.toString().startsWith("09")) {
                    phoneInput.setText("09");
                    Selection.setSelection(phoneInput.getText(), phoneInput.getText().length());
                }

                // Text longer than 11 characters turns red as a visual hint. The submit handler
                // separately rejects any length other than 11.
                if(editable.toString().length() > 11)
                    phoneInput.setTextColor(Color.RED);
                else
                    phoneInput.setTextColor(Color.BLACK);
            }
        });

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // type is read once here and compared against the two constants on every click.
            type = getArguments().getString("type");
        }
        if(getActivity() != null) {
            // The cast assumes the application class is ApplicationRalraNia.
            ApplicationRalraNia application = (ApplicationRalraNia) getActivity().getApplication();
            tracker = application.getTracker();
        }
    }


    /**
     * Runs the two-step submission off the main thread. onPreExecute captures the number;
     * doInBackground returns "##OK_GET_INFO" or "##ERROR_FROM_SERVER_SEND_MESSAGE". The token and
     * reason fields carry server data from the background step to onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendCodeTask extends AsyncTask {

        String phoneNumber;
        String type;
        Context context;
        SharedPreferences prefs;
        AesCipher crypto;
        String token;

        /**
         * Holds the server-supplied failure text. It stays empty when no response carried
         * "reason", and the error toast then receives an empty string.
         */
        String reason = "";

        SendCodeTask(Context context, String type) {
            this.type = type;
            this.context = context;
            // If the cipher cannot be created, crypto stays null; sendPhoneNumber then skips
            // decryption and both URL parts stay empty.
            try {
                crypto = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        }


        @Override
        protected void onPreExecute() {
            loadingDialog = new SpotsDialog(context, R.style.DialogLoading);
            loadingDialog.show();
            // The number is read here on the main thread because views must not be touched from
            // doInBackground.
            phoneNumber = phoneInput.getText().toString();
        }

        @Override
        protected String doInBackground(Object[] params) {
            return sendPhoneNumber((Integer[]) params);
        }

        protected String sendPhoneNumber(Integer... category) {

            String baseUrl = "";
            String postfix = "";
            // code first holds a ciphertext that is decrypted into postfix. The variable is then
            // reused for the decrypted path of the second endpoint.
            String code = "E0BcLzM=";

            try {
                if (crypto != null) {
                    baseUrl = crypto.decryptKey();
                    postfix = crypto.decrypt(code);
                    code = crypto.decrypt("FEJE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String seed = null;


            // seed starts null, so every call generates a fresh key from two randomHex results,
            // requested with lengths 16 and 2.
            if (seed == null || seed.equals("")) {
                seed = AppUtils.randomHex(16) + AppUtils.randomHex(2);
            }

            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("key", "" + seed)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // First request: posts the random key to baseUrl + postfix. As elsewhere,
            // post(formBody) sets the body actually sent.
            Request request = new Request.Builder()
                    .url(baseUrl + postfix)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status throws and becomes the error marker in the catch. Exceptions in
                // this step are not logged, unlike decryption failures.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);
                boolean isSuccessfull = response.code() == 200;
                if (!isSuccessfull) {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                } else {
                    String mMessage = response.body().string();
                    JSONObject json = new JSONObject(mMessage);
                    // "status" must be present and non-null. A value getBoolean cannot read as a
                    // boolean throws JSONException, which also yields the error marker.
                    if(!json.has("status") || json.isNull("status"))
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    Boolean status = Boolean.valueOf(json.getBoolean("status"));
                    if(!Boolean.valueOf(status)) {
                        if(json.has("reason") && !json.isNull("reason"))
                            reason = json.get("reason").toString();
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                    }

                    // Stored in the field so onPostExecute can forward it. A missing "token" makes
                    // get throw, which is reported as an error.
                    token = json.get("token").toString();
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

            // Second request: sends the token from the first step together with the number
            // captured in onPreExecute.
            MultipartBody formBody1 = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("key", token)
                    .addFormDataPart("phone_number", phoneNumber)
                    .build();

            // The second call goes to baseUrl + code, a different path from the first request's
            // postfix.
            Request request1 = new Request.Builder()
                    .url(baseUrl + code)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody1)
                    .build();

            try {
                Response response1 = client.newCall(request1).execute();
                if (!response1.isSuccessful())
                    throw new IOException("Unexpected code " + response1);
                boolean isSuccessfull1 = response1.code() == 200;
                if (!isSuccessfull1) {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                } else {
                    String message = response1.body().string();
                    JSONObject json = new JSONObject(message);

                    if(!json.has("status") || json.isNull("status"))
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    Boolean status = json.getBoolean("status");

                    // Only a true status counts as success. False copies "reason" into the field
                    // when the server sent one.
                    if(status) {
                        return "##OK_GET_INFO";
                    } else {
                        if(json.has("reason") && !json.isNull("reason"))
                            reason = json.get("reason").toString();
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }

                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        /**
         * Dismisses this task's dialog, then acts on the marker. The error marker shows the server
         * reason as a toast. Success replaces this screen with VerifyCodeFragment, passing the
         * number, the token under TITLE_KEY and the type, and adds it to the back stack so Back
         * returns here. Any other string shows the generic internet error toast.
         */
        @Override
        protected void onPostExecute(Object result) {
            loadingDialog.dismiss();
            switch ((String) result) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, reason);
                    return;

                case "##OK_GET_INFO":
                    try {
                        // getFragmentManager returns null once the fragment is detached, and then
                        // no navigation happens. Exceptions while building the transaction are
                        // ignored.
                        if (getFragmentManager() != null) {
                            Fragment fragment = new VerifyCodeFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.PHONE_NUMBER_KEY, phoneNumber);
                            bundle.putString(AppConstants.TITLE_KEY, token);
                            bundle.putString("type", type);
                            fragment.setArguments(bundle);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, fragment);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                            return;
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    return;
                default:
                    Toast.makeText(context, getString(R.string.error_in_internet),
                            Toast.LENGTH_SHORT).show();
                    return;
            }
        }
    }


    /**
     * Started when type equals RESPONSE_KEY. It uses the same fields, endpoints, request order and
     * result handling as SendCodeTask, so a change to one flow generally needs the same change
     * here.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendCodeAgainTask extends AsyncTask {

        String phoneNumber;
        String type;
        Context context;
        SharedPreferences prefs;
        AesCipher crypto;
        String token;

        /**
         * Holds the server's failure text for the toast, or stays empty when no response carried
         * "reason".
         */
        String reason = "";

        SendCodeAgainTask(Context context, String type) {
            this.type = type;
            this.context = context;
            // A failed cipher construction leaves crypto null, and both URLs are then built from
            // empty strings.
            try {
                crypto = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        }


        @Override
        protected void onPreExecute() {
            loadingDialog = new SpotsDialog(context, R.style.DialogLoading);
            loadingDialog.show();
            // Captured on the main thread before doInBackground starts.
            phoneNumber = phoneInput.getText().toString();
        }

        @Override
        protected String doInBackground(Object[] params) {
            return sendPhoneNumber((Integer[]) params);
        }

        protected String sendPhoneNumber(Integer... category) {

            String baseUrl = "";
            String postfix = "";
            // Decrypted first into postfix, then the variable is overwritten with the second
            // endpoint path.
            String code = "E0BcLzM=";

            try {
                if (crypto != null) {
                    baseUrl = crypto.decryptKey();
                    postfix = crypto.decrypt(code);
                    code = crypto.decrypt("FEJE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String seed = null;


            // A new random key is generated on every call because seed is never preset.
            if (seed == null || seed.equals("")) {
                seed = AppUtils.randomHex(16) + AppUtils.randomHex(2);
            }

            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("key", "" + seed)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Token request: posts the random key to baseUrl + postfix.
            Request request = new Request.Builder()
                    .url(baseUrl + postfix)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // A non-2xx response throws, and the catch below turns it into the error marker.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);
                boolean isSuccessfull = response.code() == 200;
                if (!isSuccessfull) {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                } else {
                    String mMessage = response.body().string();
                    JSONObject json = new JSONObject(mMessage);
                    // A missing or null "status" ends the flow before any token is read.
                    if(!json.has("status") || json.isNull("status"))
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    Boolean status = Boolean.valueOf(json.getBoolean("status"));
                    if(!Boolean.valueOf(status)) {
                        if(json.has("reason") && !json.isNull("reason"))
                            reason = json.get("reason").toString();
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                    }

                    // Passed to VerifyCodeFragment under TITLE_KEY on success.
                    token = json.get("token").toString();
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

            // Pairs the fresh token with the captured number for the second endpoint.
            MultipartBody formBody1 = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("key", token)
                    .addFormDataPart("phone_number", phoneNumber)
                    .build();

            Request request1 = new Request.Builder()
                    .url(baseUrl + code)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody1)
                    .build();

            try {
                Response response1 = client.newCall(request1).execute();
                if (!response1.isSuccessful())
                    throw new IOException("Unexpected code " + response1);
                boolean isSuccessfull1 = response1.code() == 200;
                if (!isSuccessfull1) {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                } else {
                    String message = response1.body().string();
                    JSONObject json = new JSONObject(message);

                    if(!json.has("status") || json.isNull("status"))
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    Boolean status = json.getBoolean("status");

                    // Success requires a true status; otherwise the optional "reason" is kept for
                    // the toast.
                    if(status) {
                        return "##OK_GET_INFO";
                    } else {
                        if(json.has("reason") && !json.isNull("reason"))
                            reason = json.get("reason").toString();
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }

                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        /**
         * Same outcomes as SendCodeTask.onPostExecute. The type forwarded to VerifyCodeFragment is
         * this task's RESPONSE_KEY value.
         */
        @Override
        protected void onPostExecute(Object result) {
            loadingDialog.dismiss();
            switch ((String) result) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, reason);
                    return;

                case "##OK_GET_INFO":
                    try {
                        // Navigation is skipped when the fragment is detached, and exceptions
                        // during it are swallowed.
                        if (getFragmentManager() != null) {
                            Fragment fragment = new VerifyCodeFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.PHONE_NUMBER_KEY, phoneNumber);
                            bundle.putString(AppConstants.TITLE_KEY, token);
                            bundle.putString("type", type);
                            fragment.setArguments(bundle);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, fragment);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                            return;
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    return;
                default:
                    Toast.makeText(context, getString(R.string.error_in_internet),
                            Toast.LENGTH_SHORT).show();
                    return;
            }
        }
    }
}
