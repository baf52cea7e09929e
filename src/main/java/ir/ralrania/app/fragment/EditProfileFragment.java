/*
 * Shows one of two edit forms, picked by the "type" argument: a full-name form or a
 * password-change form. Each form's button checks its input locally and then starts an AsyncTask.
 * The task posts a multipart form to a URL that AesCipher decrypts, reads a JSON "status" field
 * and reduces the outcome to a marker string. On the main thread the marker decides the toast, and
 * on success the fragment pops itself off the back stack. The host activity is cast to
 * MainActivity to show and hide loading and to set the toolbar, so the fragment expects to run
 * inside it.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.crypto.AesCipher;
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

public class EditProfileFragment extends Fragment {


    /**
     * Read from the arguments in onCreate. "authorname" shows the name form and "password" shows
     * the password form. The same value is sent as the "key" field of a profile update.
     */
    String type;

    MaterialEditText nameFamilyField;
    Button sendNameButton;

    MaterialEditText lastPasswordField;
    MaterialEditText newPassword1Field;
    MaterialEditText newPassword2Field;
    Button sendPasswordButton;

    LinearLayout nameAndFamilyLayout;
    LinearLayout passwordLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; views are looked up later in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_edit_field_profile, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    /**
     * Looks up both layouts and every field and button whatever the type, so both click listeners
     * can be attached even while one form is hidden.
     */
    private void bindViews(View view)
    {
        nameAndFamilyLayout=(LinearLayout) view.findViewById(R.id.line_name_and_family);
        passwordLayout=(LinearLayout) view.findViewById(R.id.line_password);
        
        nameFamilyField=(MaterialEditText) view.findViewById(R.id.met_name_family_register);
        lastPasswordField=(MaterialEditText) view.findViewById(R.id.met_last_password);
        newPassword2Field=(MaterialEditText) view.findViewById(R.id.met_new_password2);
        newPassword1Field=(MaterialEditText) view.findViewById(R.id.met_new_password1);
        sendPasswordButton=(Button) view.findViewById(R.id.btn_send_to_server_password);
        sendNameButton=(Button) view.findViewById(R.id.btn_send_to_server_name);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        bindViews(view);

        // Any value other than the two handled ones leaves both layouts at the visibility set in
        // the layout XML.
        if (type.equals("authorname"))
        {
            nameAndFamilyLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
        }
        else if (type.equals("password"))
        {
            nameAndFamilyLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
        }


        sendPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check runs before the flag is tested, so all field errors show at once
                // rather than stopping at the first.
                Boolean isAllOk=true;

                // An empty trimmed value gets the length message; otherwise fewer than 5 trimmed
                // characters gets the other message, e.g. "abcd" has length 4 and fails while
                // "abcde" passes.
                if (lastPasswordField.getText().toString().trim().equals("")){
                    lastPasswordField.setError(getString(R.string.reg_met_error_in_password_length));
                    isAllOk=false;
                }
                else if (lastPasswordField.getText().toString().trim().length()<5){
                    lastPasswordField.setError(getString(R.string.reg_met_error_in_password));
                    isAllOk=false;
                }

                if (newPassword1Field.getText().toString().trim().equals("")){
                    newPassword1Field.setError(getString(R.string.reg_met_error_in_password_length));
                    isAllOk=false;
                }
                else if (newPassword1Field.getText().toString().trim().length()<5){
                    newPassword1Field.setError(getString(R.string.reg_met_error_in_password));
                    isAllOk=false;
                }

                // Only compared when the earlier checks passed, and on untrimmed text, so "pass1 "
                // and "pass1" count as different. The second new password has no length check of
                // its own; matching the first covers it.
                if (isAllOk && ! newPassword1Field.getText().toString().equals(newPassword2Field.getText().toString())){
                    AppUtils.showSnackbar(getActivity(),getString(R.string.reg_met_error_in_equals_password),-1);
                    isAllOk=false;
                }

                if (isAllOk)
                    new PasswordChangeTask(getContext()).execute();

            }
        });


        // Prefills the name from the saved full-name setting, or empty when none is stored.
        nameFamilyField.setText(AppUtils.getSetting(getContext(),AppConstants.ProfileKeys.FULL_NAME_KEY,""));
        sendNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed name must be longer than 5 characters and contain a space. "Ali
                // Rezaei" passes (10 characters, 2 parts), "Ali" fails on length, and "Alireza"
                // fails because splitting on a space gives 1 part.
                if (nameFamilyField.getText().toString().trim().length()<=5 || nameFamilyField.getText().toString().trim().split(" ").length==1){
                    nameFamilyField.setError(getString(R.string.reg_met_error_in_name_family));
                    return;
                }
                // The type string becomes the update key and the trimmed name becomes the value.
                new ProfileUpdateTask(getContext(), type, nameFamilyField.getText().toString().trim()).execute();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity()!=null) {

            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_bar_edit_info));

            ((MainActivity) getActivity()).setBottomBarVisibility(View.GONE);


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when leaving; any exception is swallowed so pausing never fails
        // on it.
        try {
            if (getActivity()!=null)
                AppUtils.hideKeyboard(getActivity());
        }
        catch (Exception e) {}
    }
    
    /**
     * Inner class, so it reads the password fields of the enclosing fragment when it builds the
     * request body instead of taking them as parameters.
     */
    @SuppressLint("StaticFieldLeak")
    private class PasswordChangeTask extends AsyncTask<Integer, Void, String> {

        Context context;
        AesCipher crypto = null;

        /**
         * Filled from the server's "reason" when status is false; otherwise it stays empty and the
         * error toast gets an empty string.
         */
        String errorReason="";

        PasswordChangeTask(Context context)
        {
            this.context=context;

            // If the cipher can't be created, crypto stays null and the request URL stays empty.
            try {
                crypto=new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }

            // Opens the "setting" preferences file with mode 0, which is Context.MODE_PRIVATE.
            settings = this.context.getSharedPreferences("setting", 0);

        }



        private SharedPreferences settings;



        /**
         * Runs on the worker thread and returns one of two markers: "##OK_GET_INFO" only when a
         * 200 response carries status true, and "##ERROR_FROM_SERVER_SEND_MESSAGE" in every other
         * case, including thrown exceptions.
         */
        protected String sendPasswordChange(Integer... integers) {

            String finalUrl = "";
            try {
                // The URL is the decrypted base from decryptKey() joined with the decrypted
                // endpoint path; a failure here is only logged.
                if (crypto!=null) {
                    finalUrl = crypto.decryptKey();
                    finalUrl += crypto.decrypt("F05EOSqlvRU=");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }


            // A new client is built for each request: 10 s to connect and to write, 30 s to read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();


            // The phone number identifies the account and defaults to empty when not saved.
            String phoneNumber=AppUtils.getSetting(context, AppConstants.ProfileKeys.PHONE_NUMBER_KEY,"");
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("phone_number",phoneNumber)
                    .addFormDataPart("oldPass",lastPasswordField.getText().toString())
                    .addFormDataPart("pass1",newPassword1Field.getText().toString())
                    .addFormDataPart("pass2",newPassword2Field.getText().toString())
                    .build();


            Request request = null;
            // The later post() call replaces the method and empty body set by method(), so the
            // request is sent as a POST with the multipart form.
            request = new Request.Builder()
                    .url(finalUrl)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(requestBody)
                    .build();




            //read response
            Response responseStream = null;
            try {
                responseStream = client.newCall(request).execute();
                // A non-2xx response is closed and turned into an IOException, which the catch
                // below maps to the error marker.
                if(!responseStream.isSuccessful()){
                    responseStream.close();
                    throw new IOException("Unexpected code " + responseStream);
                }

                // Only 200 has its body parsed; another 2xx code skips this block and falls
                // through to the final error return.
                if (responseStream.code() == 200) {
                    String result = responseStream.body().string();
                    JSONObject jObjOrigin = new JSONObject(result);

                    if (jObjOrigin.has("status") && !jObjOrigin.isNull("status")) {
                        boolean status = jObjOrigin.getBoolean("status");

                        if (status) {

                            return "##OK_GET_INFO";

                        } else {
                            // The reason is kept for the error toast; whether or not it is
                            // present, the same marker is returned.
                            if (jObjOrigin.has("reason") && !jObjOrigin.isNull("reason")) {
                                errorReason = jObjOrigin.get("reason").toString();
                                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                            }
                            else
                                return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                        }

                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                }

            }  catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }



            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
        }

        protected void handleResult(String result)
        {

            // Hides the loading indicator before looking at the result, so it is cleared on every
            // outcome.
            if (getActivity()!=null)
                ((MainActivity)getActivity()).hideLoading();
            switch (result)
            {
                case "##OK_GET_INFO":
                    //show toast
                    Toast.makeText(context, getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                    // On success the fragment removes itself from the back stack and returns to
                    // the previous screen.
                    if (getFragmentManager()!=null)
                        getFragmentManager().popBackStack();
                    break;

                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context,errorReason);
                    break;

                default:
                    Toast.makeText(context, getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
                    break;
            }

        }


        @Override
        protected String doInBackground(Integer... integers) {
            return sendPasswordChange(integers);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Runs on the main thread before doInBackground, so the loading indicator is up while the
         * request is in flight.
         */
        @Override
        protected void onPreExecute() {

            if (getActivity()!=null)
                ((MainActivity)getActivity()).showLoading();

        }

    }

    /**
     * Sends a single key/value pair along with the saved user id and token, for example key
     * "authorname" with the new full name.
     */
    @SuppressLint("StaticFieldLeak")
    private class ProfileUpdateTask extends AsyncTask<String, Void, String> {

        Context context;
        AesCipher crypto = null;
        String errorMessage="";
        String key="";
        String value="";


        ProfileUpdateTask(Context context,String key,String value)
        {
            this.context=context;
            this.key=key;
            this.value=value;

            // If the cipher can't be created, crypto stays null and the URL stays empty.
            try {
                crypto=new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }

        }
        
        protected String sendProfileUpdate(String... strings) {

            // Unlike the password task, a decryption failure returns the error marker at once
            // instead of trying an empty URL.
            String finalUrl = "";
            try {
                if (crypto!=null) {
                    finalUrl = crypto.decryptKey();
                    finalUrl += crypto.decrypt("F11YLDSmql5NJD10");
                }
            }
            catch (Exception e) {
                return  "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

            // The user id defaults to "0" and the token to empty when they are not saved.
            String userID=AppUtils.getSetting(getContext(), AppConstants.ProfileKeys.USER_ID_KEY,"0");
            String titleS=AppUtils.getSetting(getContext(), AppConstants.ProfileKeys.TOKEN_KEY,"");

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id",userID)
                    .addFormDataPart("api_key",titleS)
                    .addFormDataPart("key",key)
                    .addFormDataPart("value",value)
                    .build();



            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();


            Request request = null;
            // post() replaces the empty body set by method(), so the multipart form is what gets
            // sent.
            request = new Request.Builder()
                    .url(finalUrl)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(requestBody)
                    .build();


            //read response
            Response responseStream = null;
            try {
                responseStream = client.newCall(request).execute();
                // Non-2xx responses are closed and thrown, then caught below as the error marker.
                if(!responseStream.isSuccessful()){
                    responseStream.close();
                    throw new IOException("Unexpected code " + responseStream);
                }

                if (responseStream.code() == 200) {
                    String result = responseStream.body().string();
                    JSONObject jObjOrigin = new JSONObject(result);


                    // A missing, null or false status all give the error marker; no server reason
                    // is read here.
                    if (jObjOrigin.has("status") && !jObjOrigin.isNull("status")) {
                        boolean status = jObjOrigin.getBoolean("status");

                        if (status) {

                            return "##OK_GET_INFO";

                        } else {
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        }

                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                }

            }  catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

            // Reached only for a 2xx response other than 200.
            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
        }

        /**
         * Hides loading first, then shows a success toast and pops the back stack, or shows an
         * error toast with errorMessage; any other marker does nothing.
         */
        protected void handleUpdateResult(String result)
        {

            if (getActivity()!=null)
                ((MainActivity)getActivity()).hideLoading();
            switch (result)
            {
                case "##OK_GET_INFO":
                    //show toast
                    Toast.makeText(getContext(), getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                    if (getFragmentManager()!=null)
                        getFragmentManager().popBackStack();
                    break;

                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(getContext(),errorMessage);
                    break;


                default:
                    break;
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            return sendProfileUpdate(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUpdateResult(result);
        }

        @Override
        protected void onPreExecute() {


            if (getActivity()!=null)
                ((MainActivity)getActivity()).showLoading();

        }

    }


}
