/*
 * Runs a sign-up form: it collects username, password, full name, gender, city with optional
 * neighborhood, base with optional major, and an optional cropped avatar, then posts them as a
 * multipart form to a server. onCreate reads phone, key and token from the arguments, onCreateView
 * binds views and builds the fixed gender list, and onViewCreated wires the click handlers. City
 * and base lists are fetched on first use by LocationsLoadTask and picked through two-level search
 * dialogs; leaving the username field triggers UsernameCheckTask. The OK button runs validateForm
 * and then RegisterUserTask. The tasks and dialogs share state only through this fragment's
 * fields, and each task hands its outcome to onPostExecute as a "##" result string.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.LoginActivity;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.CategoryGroup;
import ir.ralrania.app.model.CategoryNode;
import ir.ralrania.app.model.Option;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.ApplicationRalraNia;
import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterFragment extends Fragment {
    MaterialEditText etUsername;
    MaterialEditText etPassword;
    MaterialEditText etNameFamily;
    FrameLayout btnOk;
    TextView tvPhone;
    /**
     * Phone number passed in the arguments; RegisterUserTask sends it when it is non-empty and
     * otherwise falls back to the hidden tvPhone text.
     */
    String phoneNumber = "";
    /**
     * key and token both come from the fragment arguments in onCreate and are sent unchanged as
     * the "key" and "token" form fields.
     */
    String key;
    String token;
    TextView tvStep;
    TextView tvCity;
    TextView tvGender;
    RelativeLayout stepSelection;
    RelativeLayout citySelection;
    RelativeLayout genderSelection;
    RoundedImageView userImage;
    /**
     * The selection ids use "0" to mean nothing picked; validateForm rejects the form while cityId
     * or stepId is still "0", but neighborhoodId and majorId may stay "0" because those
     * second-level picks are optional.
     */
    String cityId = "0";
    String stepId = "0";
    String neighborhoodId = "0";
    String majorId = "0";
    /**
     * The default "0" equals the server id given to the male entry in onCreateView, so leaving
     * gender unpicked submits the same value as picking male.
     */
    String genderId = "0";
    /**
     * Both stay empty until a crop succeeds in onActivityResult; RegisterUserTask sends an avatar
     * only when both are non-empty.
     */
    String picBase64 = "";
    String picExtension = "";
    Tracker tracker = null;
    /**
     * Starts false and becomes true only when UsernameCheckTask gets "allow": true, so
     * validateForm fails until the username field has lost focus with a valid name and the server
     * has answered.
     */
    Boolean usernameAvailable = false;
    /**
     * Indefinite warning shown in onViewCreated and dismissed in onPause.
     */
    Snackbar snackbar;

    /**
     * Shared by the gender dialog and the nested major and neighborhood dialogs; their listeners
     * dismiss through this field, so it must point to the dialog that was shown last.
     */
    SimpleSearchDialogCompat searchDialog;

    /**
     * One loading dialog shared by RegisterUserTask and LocationsLoadTask; each task creates it in
     * onPreExecute and dismisses it in onPostExecute.
     */
    SpotsDialog loadingDialog;
    /**
     * Cached server lists filled by LocationsLoadTask; once both are non-empty, later loads skip
     * the network.
     */
    ArrayList<CategoryNode> cities;
    ArrayList<CategoryGroup> bases;

    ArrayList<CategoryGroup> genders;

    /**
     * Opens a searchable list of the two gender entries. Each entry shows its id as the visible
     * name and keeps the server value in its label, so genderId takes the label ("0" or "1") and
     * the TextView takes the id. The dialog is shown only after genders has been built in
     * onCreateView.
     */
    private void showGenderDialog() {
        searchDialog = new SimpleSearchDialogCompat<>(getContext(), getString(R.string.search), getString(R.string.type_your_gender), null, genders,
                new ir.mirrajabi.searchdialog.core.SearchResultListener<CategoryGroup>() {
                    @Override
                    public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, CategoryGroup item, int position) {
                        genderId = item.getLabel();
                        if (tvGender != null)
                            tvGender.setText(item.getId());
                        searchDialog.dismiss();
                    }
                });
        if (genders != null) {
            searchDialog.show();
            searchDialog.setLoading(false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RegisterUserTask extends AsyncTask {
        Context context;
        AesCipher cryptoHelper;
        String reason = "";
        String phone = "";

        /**
         * If AesCipher cannot be created, cryptoHelper stays null and doInBackground builds an
         * empty URL.
         */
        RegisterUserTask(Context context) {
            this.context = context;

            try {
                cryptoHelper = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Created here rather than in the fragment so that each run gets a fresh dialog bound
            // to the task's context.
            loadingDialog = new SpotsDialog(context, R.style.DialogLoading);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            StringBuilder urlString = new StringBuilder("");
            if (cryptoHelper != null) {
                try {
                    // The endpoint is the decrypted base from decryptKey() followed by the
                    // decrypted path for this call; if decryption throws, only the parts appended
                    // before the failure remain.
                    urlString.append(cryptoHelper.decryptKey());
                    urlString.append(cryptoHelper.decrypt("FUpQIy6+qgM="));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String imagePath = "";
            // The avatar travels as a data URI; for example picExtension "jpeg" gives
            // "data:image/jpeg;base64," followed by picBase64, and with no crop the "authorpic"
            // field is sent empty.
            if (!picBase64.equals("") && !picExtension.isEmpty() && !picExtension.equals("")) {
                imagePath = "data:image/" + picExtension + ";base64," + picBase64;
            }

            String notificationCode = "";
            if ("" == null || "".equals("")) {
                notificationCode = AppUtils.randomHex(16) + AppUtils.randomHex(2);
            }

            // The phone number from the arguments takes precedence; the hidden TextView holds the
            // same value after onCreateView, so it only matters when the argument was absent.
            if (phoneNumber != null && !phoneNumber.equals(""))
                phone = phoneNumber;
            else if (tvPhone != null)
                phone = tvPhone.getText().toString();

            // The username and name are trimmed before sending but the password is sent exactly as
            // typed, even though validateForm measures its trimmed length.
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("key", key)
                    .addFormDataPart("phone_number", phone)
                    .addFormDataPart("token", token)
                    .addFormDataPart("username", etUsername.getText().toString().trim())
                    .addFormDataPart("name", etNameFamily.getText().toString().trim())
                    .addFormDataPart("notificationCode", notificationCode)
                    .addFormDataPart("password", etPassword.getText().toString())
                    .addFormDataPart("gender", genderId)
                    .addFormDataPart("city", cityId)
                    .addFormDataPart("neighborhood", neighborhoodId)
                    .addFormDataPart("base", stepId)
                    .addFormDataPart("major", majorId)
                    .addFormDataPart("authorpic", imagePath)
                    .build();


            // 10-second connect and write limits and a 30-second read limit; a timeout throws
            // inside the try below and is reported as a server error.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(urlString.toString())
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody).build();

            try {
                // execute() blocks, which is acceptable here because doInBackground runs off the
                // main thread.
                Response response = client.newCall(request).execute();

                // Get response
                if (response.isSuccessful()) {
                    if (response.code() == 200) {

                        // Any non-JSON body or missing field makes a JSON call throw, and the
                        // catch at the end turns that into the server-error result.
                        JSONObject results = new JSONObject(response.body().string());
                        if (results.has("status") && !results.isNull("status")) {

                            boolean status = results.getBoolean("status");
                            if (status) {
                                // With status true and a userId, the user details and the optional
                                // "pic" URL are stored through AppUtils.saveUserInfo; if that call
                                // returns false, the task reports ##ERROR_IN_SAVE.
                                if (results.has("userId") && !results.isNull("userId")) {
                                    String userId = results.get("userId").toString();
                                    String frontImage = "";
                                    if (results.has("pic") && !results.isNull("pic")) {
                                        frontImage = results.get("pic").toString();
                                    }

                                    if (!AppUtils.saveUserInfo(context, etNameFamily.getText().toString().trim(),
                                            phone, key, userId, frontImage)) {

                                        return "##ERROR_IN_SAVE";
                                    }
                                } else {
                                    // A success with no userId still counts as registered, but
                                    // nothing is saved locally.
                                    return "##OK_GET_INFO";
                                }
                                return "##OK_GET_INFO";
                            } else {
                                // reason stays empty if the server omits it, and showErrorToast
                                // then receives an empty string.
                                if (results.has("reason") && !results.isNull("reason")) {
                                    reason = results.get("reason").toString();
                                }
                                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                            }
                        } else {
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        }
                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            loadingDialog.dismiss();
            switch ((String) result) {
                // On success the host activity and the login activity kept in the static
                // LoginActivity.currentActivity are both finished; the static is cleared so the
                // finished activity is not referenced again.
                case "##OK_GET_INFO":
                    if (getActivity() != null)
                        getActivity().finish();
                    if (LoginActivity.currentActivity != null) {
                        LoginActivity.currentActivity.finish();
                        LoginActivity.currentActivity = null;
                    }
                    Toast.makeText(context, getString(R.string.register_successful), Toast.LENGTH_SHORT).show();
                    break;
                // The account was created but storing it locally failed: an analytics event is
                // sent with whatever user id is stored, and the user is told to log in instead.
                case "##ERROR_IN_SAVE":
                    if (tracker != null) {
                        // Build and send an Event
                        tracker.send(
                                new HitBuilders.EventBuilder()
                                        .setCategory("Register")
                                        .setAction("RegisterUser")
                                        .setLabel("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")).build());
                    }
                    Toast.makeText(context, getString(R.string.error_in_saving_download_plz_try_login), Toast.LENGTH_SHORT).show();
                    if (getActivity() != null)
                        getActivity().finish();
                    break;
                // Covers every failure from doInBackground, including network errors and malformed
                // replies.
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, reason);
                    break;
                // Not reached by the results doInBackground currently returns, since every path
                // yields one of the cases above.
                default:
                    Toast.makeText(context, getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LocationsLoadTask extends AsyncTask {
        Context context;
        AesCipher cryptoHelper;
        String type = "";
        String errorMessage = "";

        LocationsLoadTask(Context context, String type) {
            this.context = context;
            this.type = type;
            try {
                cryptoHelper = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new SpotsDialog(context, R.style.DialogLoading);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            StringBuilder urlString = new StringBuilder("");
            if (cryptoHelper != null) {
                try {
                    urlString.append(cryptoHelper.decryptKey());
                    urlString.append(cryptoHelper.decrypt("C0BUKymjoB9b"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Cache check: when both lists already have items, the task skips the request and
            // opens the dialog at once.
            if (cities != null && cities.size() != 0 && bases != null && bases.size() != 0) {
                return "##OK_GET_INFO";
            }

            // The lists are replaced before the request, so a failed load leaves them empty and
            // the next click tries again.
            cities = new ArrayList<>();
            bases = new ArrayList<>();
            Request request = new Request.Builder()
                    .url(urlString.toString())
                    .build();

            try {
                Response response = client.newCall(request).execute();

                // Get response
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        JSONObject results = new JSONObject(response.body().string());
                        // A reply without "bases" leaves that list empty but still ends in
                        // ##OK_GET_INFO; only an empty array present in the reply is treated as an
                        // error.
                        if (results.has("bases") && !results.isNull("bases")) {
                            org.json.JSONArray basesArray = results.getJSONArray("bases");
                            if (basesArray.length() > 0) {
                                CategoryGroup category;
                                for (int i = 0; i < basesArray.length(); i++) {
                                    JSONObject element = basesArray.getJSONObject(i);
                                    category = new CategoryGroup();
                                    // The visible name goes into id and the server id into label;
                                    // the dialogs and listeners rely on this swap, showing getId()
                                    // and sending getLabel().
                                    category.setId(element.get("name").toString());
                                    category.setLabel(element.get("id").toString());
                                    // Majors are optional per base; a base without them has no
                                    // options, and selecting it opens no second dialog.
                                    if (element.has("majors") && !element.isNull("majors")) {
                                        org.json.JSONArray majorsArray = element.getJSONArray("majors");
                                        ArrayList<Option> majors = new ArrayList<>();
                                        Option major;
                                        for (int j = 0; j < majorsArray.length(); j++) {
                                            major = new Option();
                                            major.setId(majorsArray.getJSONObject(j).get("name").toString());
                                            major.setLabel(majorsArray.getJSONObject(j).get("id").toString());

                                            majors.add(major);
                                        }
                                        category.setOptions(majors);
                                    }

                                    bases.add(category);
                                }
                            } else {
                                // An empty array returns early, so cities is not parsed and stays
                                // empty.
                                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                            }
                        }

                        // Parsed the same way as bases: the name goes into id, the server id into
                        // label, and any neighborhoods become the children.
                        if (results.has("cities") && !results.isNull("cities")) {
                            org.json.JSONArray citiesArray = results.getJSONArray("cities");
                            if (citiesArray.length() > 0) {
                                CategoryNode cat;
                                for (int i = 0; i < citiesArray.length(); i++) {
                                    JSONObject element = citiesArray.getJSONObject(i);
                                    cat = new CategoryNode();
                                    cat.setId(element.get("name").toString());
                                    cat.setLabel(element.get("id").toString());

                                    if (element.has("neighborhoods") && !element.isNull("neighborhoods")) {
                                        org.json.JSONArray neighborhoodArray = element.getJSONArray("neighborhoods");
                                        ArrayList<Option> neighborhoods = new ArrayList<>();
                                        Option neighborhood;
                                        for (int j = 0; j < neighborhoodArray.length(); j++) {
                                            neighborhood = new Option();
                                            neighborhood.setId(neighborhoodArray.getJSONObject(j).get("name").toString());
                                            neighborhood.setLabel(neighborhoodArray.getJSONObject(j).get("id").toString());

                                            neighborhoods.add(neighborhood);
                                        }
                                        cat.setChildren(neighborhoods);
                                    }

                                    cities.add(cat);
                                }
                            } else {
                                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                            }
                        }

                        // Reached when the reply is 200 and every array present had at least one
                        // entry.
                        return "##OK_GET_INFO";
                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            loadingDialog.dismiss();
            switch ((String) result) {
                case "##OK_GET_INFO":
                    // errorMessage is never assigned in this class, so this toast always receives
                    // an empty string.
                    if (type != null && type.equals("Step"))
                        showStepDialog();
                    if (type != null && type.equals("City"))
                        showCityDialog();
                    break;
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, errorMessage);
                    break;
                default:
                    Toast.makeText(context, getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class UsernameCheckTask extends AsyncTask {
        Context context;
        String username;
        String message = "";

        UsernameCheckTask(Context context, String username) {
            this.username = username;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Object... params) {
            StringBuilder urlString = new StringBuilder("");

            AesCipher cryptoHelper = null;
            try {
                cryptoHelper = new AesCipher();
                urlString.append(cryptoHelper.decryptKey());
                urlString.append(cryptoHelper.decrypt("ElxSODOrohQ="));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The only form field sent is the trimmed username captured when the task was created.
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", username)
                    .build();


            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();


            Request request = new Request.Builder()
                    .url(urlString.toString())
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();


            try {
                Response response = client.newCall(request).execute();

                // Get response
                if (response.isSuccessful()) {
                    // A 2xx reply other than 200 counts as an error.
                    if (response.code() == 200) {

                        JSONObject results = new JSONObject(response.body().string());
                        // A missing or null "allow" is treated as taken, so the form cannot pass
                        // validation.
                        if (results.has("allow") && !results.isNull("allow")) {
                            usernameAvailable = results.getBoolean("allow");
                        } else {
                            usernameAvailable = false;
                        }

                        return "##OK_GET_INFO";
                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                } else {
                    // A non-2xx reply is thrown and then swallowed by the catch below, so it falls
                    // through to the error result.
                    throw new IOException("Unexpected code " + response);
                }
            } catch (Exception ignored) {
            }
            return "##ERROR_FROM_SERVER_SEND_MESSAGE";

        }

        @Override
        protected void onPostExecute(Object result) {
            switch ((String) result) {
                case "##OK_GET_INFO":
                    break;
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, message);
                    break;
                default:
                    Toast.makeText(context, getString(R.string.error_in_internet) + getString(R.string.username_is_invalid), Toast.LENGTH_SHORT).show();
            }

            // isAttachedToWindow exists only from API 19, so it is checked only there to avoid
            // touching a detached field; on older versions the same update is guarded by a try
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && etUsername != null && etUsername.isAttachedToWindow()) {
                if (!usernameAvailable && etUsername != null) {
                    etUsername.setError(getString(R.string.reg_met_error_in_double_username));
                } else {
                    if (etUsername != null)
                        etUsername.setError(null);
                }
            } else {
                try {
                    if (!usernameAvailable && etUsername != null) {
                        etUsername.setError(getString(R.string.reg_met_error_in_double_username));
                    } else {
                        if (etUsername != null)
                            etUsername.setError(null);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Checks every rule rather than stopping at the first failure, so all bad fields are marked in
     * one pass. Field errors appear on the inputs, while a missing city or base is shown as a
     * snackbar, or as a toast when the fragment has no activity.
     */
    private Boolean validateForm() {

        boolean valid = true;

        // The username must be alphanumeric as judged by AppUtils.isAlphanumeric and at least 5
        // characters after trimming; for example "abc12" passes and "abc1" fails.
        if (!AppUtils.isAlphanumeric(etUsername.getText().toString().trim()) || etUsername.getText().toString().trim().length() < 5) {
            etUsername.setError(getString(R.string.reg_met_error_in_username));
            valid = false;
        }

        // Depends on the asynchronous server check having finished; this overwrites the format
        // error above if both apply.
        if (!usernameAvailable) {
            etUsername.setError(getString(R.string.reg_met_error_in_double_username));
            valid = false;
        }
        // The name must be longer than 5 characters after trimming: "Ali Ra" (6) passes, while
        // "Alire" (5) is rejected.
        if (etNameFamily.getText().toString().trim().equals("") || etNameFamily.getText().toString().trim().length() <= 5) {
            etNameFamily.setError(getString(R.string.reg_met_error_in_name_family));
            valid = false;
        }
        // An empty password and a short one get different messages; the trimmed length must be at
        // least 5.
        if (etPassword.getText().toString().trim().equals("")) {
            etPassword.setError(getString(R.string.reg_met_error_in_password_length));
            valid = false;
        } else if (etPassword.getText().toString().trim().length() < 5) {
            etPassword.setError(getString(R.string.reg_met_error_in_password));
            valid = false;
        }

        // "0" is the nothing-selected sentinel set at field initialization and replaced only by a
        // dialog pick.
        if (cityId.equals("0")) {
            if (getActivity() != null) {
                AppUtils.showSnackbar(getActivity(), getString(R.string.reg_error_select_city), Snackbar.LENGTH_SHORT);
            } else {
                Toast.makeText(getContext(), getString(R.string.reg_error_select_city), Toast.LENGTH_SHORT).show();
            }
            valid = false;
        }
        if (stepId.equals("0")) {
            if (getActivity() != null) {
                AppUtils.showSnackbar(getActivity(), getString(R.string.reg_error_select_step), Snackbar.LENGTH_SHORT);
            } else {
                Toast.makeText(getContext(), getString(R.string.reg_error_select_step), Toast.LENGTH_SHORT).show();
            }
            valid = false;
        }
        return valid;
    }


    /**
     * Looks up every view the fragment uses and attaches the username focus listener; it must run
     * before onViewCreated, which attaches listeners to these views.
     */
    private void bindViews(View v) {

        btnOk = (FrameLayout) v.findViewById(R.id.btn_ok_register);
        etNameFamily = (MaterialEditText) v.findViewById(R.id.met_name_family_register);
        etPassword = (MaterialEditText) v.findViewById(R.id.met_password_register);
        etUsername = (MaterialEditText) v.findViewById(R.id.met_username);
        stepSelection = (RelativeLayout) v.findViewById(R.id.step_selection);
        userImage = (RoundedImageView) v.findViewById(R.id.user_image);
        citySelection = (RelativeLayout) v.findViewById(R.id.city_selection);
        tvStep = (TextView) v.findViewById(R.id.step_name);
        tvCity = (TextView) v.findViewById(R.id.city_name);
        tvGender = (TextView) v.findViewById(R.id.tv_gender);

        genderSelection = (RelativeLayout) v.findViewById(R.id.gender_selection);

        tvCity = (TextView) v.findViewById(R.id.city_name);

        tvPhone = (TextView) v.findViewById(R.id.gone_phone_number);

        // The availability check runs on focus loss rather than on each keystroke, so at most one
        // request is sent per edit of the field.
        etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The two format checks are handled locally so that no request is sent for a name
                // that would fail anyway; only the too-short branch resets usernameAvailable.
                if (!hasFocus) {

                    if (!AppUtils.isAlphanumeric(etUsername.getText().toString().trim())) {
                        etUsername.setError(getString(R.string.your_user_name_should_to_eng));
                    } else if (etUsername.getText().toString().trim().length() < 5) {
                        etUsername.setError(getString(R.string.your_user_name_is_short));
                        usernameAvailable = false;
                    } else {
                        // A new task is created on each focus loss because an AsyncTask instance
                        // can be executed only once.
                        UsernameCheckTask task = new UsernameCheckTask(getContext(), etUsername.getText().toString().trim());
                        task.execute();
                    }
                }
            }
        });


        // Giving the root layout a click listener makes it clickable, so taps on its empty areas
        // are consumed by it rather than passed to views behind it.
        LinearLayout lv = (LinearLayout) v.findViewById(R.id.lv_main);
        lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally empty
            }
        });
    }

    /**
     * Two-level picker: choosing a base sets stepId and shows its name in tvStep, and if that base
     * has majors a second dialog sets majorId and appends the major, giving text such as "Base,
     * Major".
     */
    private void showStepDialog() {

        SimpleSearchDialogCompat searchDialog2 = new SimpleSearchDialogCompat<>(getContext(), getString(R.string.search), getString(R.string.type_your_step), null, bases,
                new ir.mirrajabi.searchdialog.core.SearchResultListener<CategoryGroup>() {
                    @Override
                    public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, CategoryGroup item, int position) {
                        // setText replaces any earlier "Base, Major" text, so picking again starts
                        // from the new base name.
                        tvStep.setText(item.getId());
                        stepId = item.getLabel();
                        dialog.dismiss();

                        // The first dialog is dismissed before the second opens, so only one
                        // picker is on screen at a time.
                        if (item.getOptions() != null && item.getOptions().size() > 0) {
                            searchDialog = new SimpleSearchDialogCompat<>(getContext(), getString(R.string.search), getString(R.string.type_your_field), null, item.getOptions(),
                                    new ir.mirrajabi.searchdialog.core.SearchResultListener<Option>() {
                                        @Override
                                        public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, Option item, int position) {
                                            tvStep.setText(tvStep.getText().toString() + ", " + item.getId());
                                            majorId = item.getLabel();
                                            searchDialog.dismiss();
                                        }
                                    });
                            searchDialog.show();
                        }
                    }
                });
        // bases is null only before the first load attempt; an empty list still opens an empty
        // dialog.
        if (bases != null) searchDialog2.show();
    }

    /**
     * Same two-level flow as showStepDialog, for a city and its optional neighborhood, writing
     * cityId and neighborhoodId.
     */
    private void showCityDialog() {
        SimpleSearchDialogCompat searchDialog2 = new SimpleSearchDialogCompat<>(getContext(), getString(R.string.search), getString(R.string.type_your_city), null, cities,
                new ir.mirrajabi.searchdialog.core.SearchResultListener<CategoryNode>() {
                    @Override
                    public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, CategoryNode item, int position) {
                        tvCity.setText(item.getId());
                        cityId = item.getLabel();
                        dialog.dismiss();

                        // Cities without neighborhoods end after the first pick, leaving
                        // neighborhoodId at its current value.
                        if (item.getChildren() != null && item.getChildren().size() > 0) {
                            searchDialog = new SimpleSearchDialogCompat<>(getContext(), getString(R.string.search), getString(R.string.type_your_area), null, item.getChildren(),
                                    new ir.mirrajabi.searchdialog.core.SearchResultListener<Option>() {
                                        @Override
                                        public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, Option item, int position) {
                                            tvCity.setText(tvCity.getText().toString() + ", " + item.getId());
                                            neighborhoodId = item.getLabel();
                                            searchDialog.dismiss();
                                        }
                                    });
                            searchDialog.show();
                        }
                    }
                });
        if (cities != null) searchDialog2.show();
    }


    /**
     * Inflates the layout, binds its views, sets the placeholder avatar and its crop handler, and
     * builds the fixed gender list used by showGenderDialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_register, container, false);

        bindViews(v);

        // Copies the argument phone number into the hidden field that RegisterUserTask reads as a
        // fallback.
        tvPhone.setText(phoneNumber);

        userImage.setImageResource(R.drawable.ic_person_gery_circle);

        // Starts the cropper with an oval, 1:1 frame and this fragment as the target, so the
        // result returns to this fragment's onActivityResult.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getContext() != null)
                    CropImage.activity()
                            .setMaxZoom(4)
                            .setCropShape(CropImageView.CropShape.OVAL)
                            .setAspectRatio(1, 1)
                            .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                            .start(getContext(), RegisterFragment.this);
            }
        });

        // The gender list is local and fixed: the visible names come from string resources and the
        // server values are "0" for male and "1" for female, kept in the label.
        genders = new ArrayList<>();

        CategoryGroup male = new CategoryGroup();
        male.setId(getString(R.string.male_gender));
        male.setLabel("0");
        genders.add(male);

        CategoryGroup female = new CategoryGroup();
        female.setId(getString(R.string.famale_gender));
        female.setLabel("1");
        genders.add(female);


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203: image crop request, 204: crop error result
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                if(getContext() != null) {
                    try {
                        Uri resultUri = result.getUri();
                        // The cropped image is read back from the Uri the cropper returns; a
                        // missing file is reported by the toast in the catch.
                        Bitmap selectedImage = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(resultUri));

                        // The uploaded data is the square cropped bitmap; the oval version below
                        // is used only for the on-screen preview.
                        picBase64 = AppUtils.bitmapToBase64(selectedImage);

                        Bitmap bitmap = CropImage.toOvalBitmap(selectedImage);

                        userImage.setImageBitmap(bitmap);
                        // Set last, after encoding and preview have succeeded, so a failed crop
                        // does not leave an extension paired with stale data.
                        picExtension = "jpeg";
                    } catch (FileNotFoundException e) {
                        Toast.makeText(getContext(), getString(R.string.error_in_crop_image), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(getContext(), getString(R.string.error_in_crop_image), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phoneNumber = getArguments().getString(AppConstants.PHONE_NUMBER_KEY);
            key = getArguments().getString(AppConstants.TITLE_KEY);
            token = getArguments().getString(AppConstants.CONTENT_SET_KEY);
        }
        if (getActivity() != null) {
            ApplicationRalraNia application = (ApplicationRalraNia) getActivity().getApplication();
            tracker = application.getTracker();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stepSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each selector loads the lists when they are missing and otherwise opens its
                // dialog directly; the task opens the dialog itself once loading finishes.
                if (bases == null || bases.size() == 0) {
                    LocationsLoadTask task = new LocationsLoadTask(getContext(), "Step");
                    task.execute();
                } else {
                    showStepDialog();
                }
            }
        });

        citySelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bases == null || bases.size() == 0) {
                    LocationsLoadTask task = new LocationsLoadTask(getContext(), "City");
                    task.execute();
                } else {
                    showCityDialog();
                }
            }
        });


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent only when every rule in validateForm passes, including the
                // server-confirmed username.
                if (validateForm()) {
                    RegisterUserTask task = new RegisterUserTask(getContext());
                    task.execute();
                }
            }
        });

        genderSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });


        // The snackbar is attached to the activity's content view, so it needs an attached
        // activity; without one it is not created.
        if (getActivity() != null) {
            snackbar = Snackbar
                    .make(getActivity().findViewById(android.R.id.content), getString(R.string.warning_for_register), Snackbar.LENGTH_INDEFINITE);

            // The snackbar's own text view is centered and allowed up to 10 lines so the long
            // warning is not cut off; alignment is also set on API 23 and later.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

            snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            // Tapping the text or the OK action both dismiss the indefinite snackbar.
            textView.setMaxLines(10);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Hides the keyboard, ignoring any failure, and removes the warning so it does not stay over
     * the next screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            AppUtils.hideKeyboard(getActivity());
        } catch (Exception ignored) {

        }

        snackbar.dismiss();
    }
}
