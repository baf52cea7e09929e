/*
 * Shows and edits the signed-in user's profile: name, password, gender, education step and major,
 * city and neighborhood, and the profile picture. Once the view exists, LoadProfileTask posts the
 * stored user id and copies the returned profile into the fragment's string fields and text views.
 * Name and password rows open EditProfileFragment, the picture goes through the cropper, and the
 * other rows open search dialogs whose choices SaveFieldTask sends as one key/value pair per
 * request. Step and city lists are fetched once by LoadLocationsTask before their dialogs open,
 * and the searchDialog field carries the follow-up major or neighborhood dialog until a save
 * finishes.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.CategoryGroup;
import ir.ralrania.app.model.CategoryNode;
import ir.ralrania.app.model.Option;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be MainActivity: onResume and every task cast getActivity() to it for the
 * toolbar, the bottom bar and the loading indicator.
 */
public class EditProfileFragment2 extends Fragment {

    /**
     * Row containers bound in bindViews; each gets its click listener in onCreateView, so they
     * must be bound first.
     */
    RelativeLayout nameLayout;
    RelativeLayout genderLayout;
    RelativeLayout passwordLayout;
    RelativeLayout cityLayout;
    RelativeLayout stepLayout;

    /**
     * Text views filled by applyProfileResult after loading and updated one row at a time by
     * applySendResult after each save.
     */
    TextView nameText;
    TextView genderText;
    TextView cityText;
    TextView stepText;

    /**
     * Base64 text of the last cropped picture, set in onActivityResult; uploadAuthorPic joins it
     * with imageFormat into imageUri.
     */
    String imageData = "";
    String imageFormat = "";
    /**
     * Data URI sent as the authorpic value; cleared after a successful picture save and left
     * unchanged by uploadAuthorPic while imageData or imageFormat is empty.
     */
    String imageUri = "";

    /**
     * Profile values written by LoadProfileTask on its background thread and read by
     * applyProfileResult on the main thread; a key missing from the reply leaves the previous
     * value or the empty default.
     */
    String authorName = "";
    String authorPic = "";
    String neighborhoodName = "";
    String cityName = "";
    String baseName = "";
    String majorName = "";

    /**
     * Server ids kept as strings, "0" until the profile or a dialog choice sets them. genderValue
     * "0" is shown as the male label and any other value as the female label.
     */
    String cityId = "0";
    String baseId = "0";
    String neighborhoodId = "0";
    String majorId = "0";
    String neighborhoodValue = "";
    String genderValue = "0";

    /**
     * Follow-up dialog shared between a choice and the SaveFieldTask it starts: the gender dialog,
     * the major or neighborhood dialog built after a step or city choice, or null when the chosen
     * item has no sub-items. applySendResult shows or dismisses it when the save ends.
     */
    SimpleSearchDialogCompat searchDialog;
    /**
     * cities and bases are filled together by one LoadLocationsTask request and stay null until
     * the first step or city tap; genders is built locally in onCreateView.
     */
    ArrayList<CategoryNode> cities;
    ArrayList<CategoryGroup> bases;
    ArrayList<CategoryGroup> genders;

    /**
     * Profile picture view; tapping it starts the cropper, and it shows either the default avatar
     * or the picture loaded by Picasso.
     */
    RoundedImageView userImage;

    /**
     * Inflates the layout, binds the views and wires every row's click before returning the root
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        bindViews(rootView);
        // Gender entries keep the display text in id and the value sent to the server ("0" or "1")
        // in label, matching how each dialog callback reads getLabel() as the saved value and
        // getId() as the display text.
        genders = new ArrayList<>();
        CategoryGroup men = new CategoryGroup();
        men.setId(getString(R.string.male_gender));
        men.setLabel("0");
        genders.add(men);
        CategoryGroup women = new CategoryGroup();
        women.setId(getString(R.string.famale_gender));
        women.setLabel("1");
        genders.add(women);
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a 1:1 oval crop with zoom up to 4x; passing this fragment sends the
                // result to this fragment's onActivityResult. Nothing happens while the fragment
                // is detached.
                if (getContext() != null)
                    CropImage.activity().setMaxZoom(
                            4
                    ).setCropShape(
                            CropImageView.CropShape.OVAL
                    ).setAspectRatio(
                            1, 1
                    ).setGuidelines(
                            CropImageView.Guidelines.ON_TOUCH
                    ).start(
                            getContext(),
                            EditProfileFragment2.this
                    );
            }
        });

        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });

        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens EditProfileFragment with "authorname" as its "type" argument; adding the
                // transaction to the back stack lets back navigation return here.
                EditProfileFragment editProfileFragment = new EditProfileFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(
                        R.id.fragment_container,
                        editProfileFragment
                );
                Bundle args = new Bundle();
                args.putString("type", "authorname");
                editProfileFragment.setArguments(args);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the name row, but the "type" argument is "password".
                EditProfileFragment editProfileFragment = new EditProfileFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(
                        R.id.fragment_container,
                        editProfileFragment
                );
                Bundle args = new Bundle();
                args.putString("type", "password");
                editProfileFragment.setArguments(args);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        stepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists come from one request, so an empty bases list means nothing is loaded
                // yet; LoadLocationsTask then opens the step dialog itself because of its "Step"
                // action.
                if (bases == null || bases.size() == 0)
                    new LoadLocationsTask(getContext(), "Step").execute();
                else
                    showStepDialog();
            }
        });

        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks bases rather than cities because one request fills both; the "City"
                // action makes LoadLocationsTask open the city dialog when loading ends.
                if (bases == null || bases.size() == 0)
                    new LoadLocationsTask(getContext(), "City").execute();
                else
                    showCityDialog();
            }
        });

        return rootView;
    }

    /**
     * Reacts only to the cropper's request code: on success the cropped file is decoded,
     * base64-encoded through AppUtils, shown as an oval and uploaded right away.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203: crop image request, 204: crop error result
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK && getContext() != null) {
                try {
                    // Reads the cropped image back from the URI the cropper returned; a missing
                    // file ends in the crop-error toast instead of an upload.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(result.getUri()));
                    imageData = AppUtils.bitmapToBase64(bitmap);
                    userImage.setImageBitmap(CropImage.toOvalBitmap(bitmap));
                    // Must be set before uploadAuthorPic, which builds the data URI only when
                    // imageFormat is non-empty.
                    imageFormat = "jpeg";
                    uploadAuthorPic();
                } catch (FileNotFoundException ex) {
                    Toast.makeText(getContext(), getString(R.string.error_in_crop_image), Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(getContext(), getString(R.string.error_in_crop_image), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs after onCreateView, so the text views LoadProfileTask fills are already bound when it
     * starts.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new LoadProfileTask(getContext()).execute();
    }

    @Override
    public void onResume() {
        // Applied on every resume, so returning from EditProfileFragment restores the title and
        // keeps the bottom bar hidden.
        super.onResume();
        // Get the attached Activity & Set ToolbarTitle
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_bar_edit_info));
        ((MainActivity) getActivity()).setBottomBarVisibility(View.GONE);
    }

    /**
     * Builds a data URI such as data:image/jpeg;base64,<imageData> and saves it under key
     * "authorpic". The display text "image" is what applySendResult checks to skip the follow-up
     * dialog and clear imageUri.
     */
    private void uploadAuthorPic() {
        if (!imageData.equals("") && !imageFormat.isEmpty() && !imageFormat.equals("")) {
            imageUri = "data:image/" + imageFormat + ";base64," + imageData;
        }
        new SaveFieldTask(getContext(), "authorpic", imageUri, "image").execute();
    }

    /**
     * Lists cities; a choice prepares a neighborhood dialog in the searchDialog field when the
     * city has neighborhoods, closes this list and saves the city. The neighborhood dialog opens
     * only after the city save succeeds, so the city name is already in cityText when the
     * neighborhood is appended. Nothing is shown while cities is null.
     */
    private void showCityDialog() {
        SimpleSearchDialogCompat searchDialog = new SimpleSearchDialogCompat<>(
                getContext(),
                getString(R.string.search),
                getString(R.string.type_your_city),
                null,
                cities,
                new ir.mirrajabi.searchdialog.core.SearchResultListener<CategoryNode>() {
                    @Override
                    public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat searchDialog, CategoryNode item, int position) {
                        // getLabel() holds the city id and getId() the city name, as
                        // LoadLocationsTask filled them.
                        cityId = item.getLabel();
                        if (item.getChildren() != null && item.getChildren().size() > 0) {
                            EditProfileFragment2.this.searchDialog =
                                    new SimpleSearchDialogCompat<>(
                                            getContext(),
                                            getString(R.string.search),
                                            getString(R.string.type_your_area),
                                            null,
                                            item.getChildren(),
                                            new ir.mirrajabi.searchdialog.core.SearchResultListener<Option>() {
                                                @Override
                                                public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat searchDialog, Option item, int position) {
                                                    // Saves the neighborhood id under key "neighborhood"
                                                    // with its name as display text; on success
                                                    // applySendResult appends that name and closes this
                                                    // dialog.
                                                    neighborhoodId = item.getLabel();
                                                    new SaveFieldTask(
                                                            getContext(),
                                                            "neighborhood",
                                                            neighborhoodId,
                                                            item.getId()
                                                    ).execute();
                                                }
                                            }
                                    );
                        } else {
                            // Clearing the field keeps applySendResult from reopening a dialog
                            // left from an earlier choice.
                            EditProfileFragment2.this.searchDialog = null;
                        }
                        // This is the callback's own dialog parameter, which shadows the field, so
                        // only the city list closes while the field keeps the neighborhood dialog.
                        searchDialog.dismiss();
                        new SaveFieldTask(
                                getContext(),
                                "city",
                                cityId,
                                item.getId()
                        ).execute();
                    }
                }
        );
        if (cities != null) {
            searchDialog.show();
        }
    }

    /**
     * The gender dialog is stored in the field and not closed on selection; applySendResult closes
     * it only after the gender save succeeds, so on failure it stays open for another choice.
     */
    private void showGenderDialog() {
        searchDialog = new SimpleSearchDialogCompat<>(
                getContext(),
                getString(R.string.search),
                getString(R.string.type_your_gender),
                null,
                genders,
                new ir.mirrajabi.searchdialog.core.SearchResultListener<CategoryGroup>() {
                    @Override
                    public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat searchDialog, CategoryGroup item, int position) {
                        // genderValue is set before the save starts because applySendResult
                        // derives the gender text from it, not from the display text.
                        genderValue = item.getLabel();
                        new SaveFieldTask(
                                getContext(),
                                "gender",
                                genderValue,
                                item.getId()
                        ).execute();
                    }
                }
        );
        if (genders != null) {
            searchDialog.show();
            searchDialog.setLoading(false);
        }
    }

    /**
     * Mirrors showCityDialog for step and major: id_base is saved first, and the major dialog held
     * in searchDialog opens only after that save succeeds.
     */
    private void showStepDialog() {
        SimpleSearchDialogCompat searchDialog = new SimpleSearchDialogCompat<>(
                getContext(),
                getString(R.string.search),
                getString(R.string.type_your_step),
                null,
                bases,
                new ir.mirrajabi.searchdialog.core.SearchResultListener<CategoryGroup>() {
                    @Override
                    public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat searchDialog, CategoryGroup item, int position) {
                        // The step's server id; its name travels to SaveFieldTask as display text.
                        baseId = item.getLabel();
                        if (item.getOptions() != null && item.getOptions().size() > 0) {
                            EditProfileFragment2.this.searchDialog =
                                    new SimpleSearchDialogCompat<>(
                                            getContext(),
                                            getString(R.string.search),
                                            getString(R.string.type_your_field),
                                            null,
                                            item.getOptions(),
                                            new ir.mirrajabi.searchdialog.core.SearchResultListener<Option>() {
                                                @Override
                                                public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat searchDialog, Option item, int position) {
                                                    // Saved under key "id_major"; on success
                                                    // applySendResult appends the major name to the step
                                                    // text and closes this dialog.
                                                    majorId = item.getLabel();
                                                    new SaveFieldTask(
                                                            getContext(),
                                                            "id_major",
                                                            majorId,
                                                            item.getId()
                                                    ).execute();
                                                }
                                            }
                                    );
                        } else {
                            EditProfileFragment2.this.searchDialog = null;
                        }
                        // Closes only the step list; the field still holds the major dialog for
                        // applySendResult to show.
                        searchDialog.dismiss();
                        new SaveFieldTask(
                                getContext(),
                                "id_base",
                                baseId,
                                item.getId()
                        ).execute();
                    }
                }
        );
        if (bases != null) {
            searchDialog.show();
        }
    }

    /**
     * Looks up every view the listeners and tasks use; the avatar starts as the default drawable
     * until the profile loads.
     */
    private void bindViews(View rootView) {
        stepLayout = rootView.findViewById(R.id.step_selection);
        stepText = rootView.findViewById(R.id.step_name);
        cityLayout = rootView.findViewById(R.id.city_selection);
        genderLayout = rootView.findViewById(R.id.select_gender);
        nameLayout = rootView.findViewById(R.id.select_name_and_family);
        passwordLayout = rootView.findViewById(R.id.select_change_password);
        nameText = rootView.findViewById(R.id.tv_name_and_family);
        cityText = rootView.findViewById(R.id.city_name);
        genderText = rootView.findViewById(R.id.tv_select_gender);
        userImage = (RoundedImageView) rootView.findViewById(R.id.user_image);
        userImage.setImageResource(R.drawable.ic_person_gery_circle);
    }

    /**
     * Loads the profile off the main thread and applies it on the main thread; the loading
     * indicator shown in onPreExecute is hidden in applyProfileResult.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadProfileTask extends AsyncTask<Integer, Void, String> {

        Context context;

        /**
         * Server text for a false status, shown in the error toast; stays empty for every other
         * failure.
         */
        String reason = "";

        SharedPreferences prefs;

        AesCipher encryptor;

        /**
         * An AesCipher construction failure is only printed, leaving encryptor null so loadProfile
         * skips decryption.
         */
        LoadProfileTask(Context context) {
            this.context = context;
            try {
                encryptor = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            prefs = context.getSharedPreferences("setting", 0);
        }

        /**
         * Posts the stored user id as a form field and maps the outcome to a result code:
         * ##OK_GET_INFO after the profile is copied into the fragment fields, otherwise
         * ##ERROR_FROM_SERVER_SEND_MESSAGE for a non-200 reply, a missing or false status, a
         * missing profile or any exception.
         */
        protected String loadProfile(Integer... position) {

            String aesString = "";
            String aesIv = "";

            // Decryption exceptions are only printed; the two parts keep their empty defaults.
            try {
                if (encryptor != null)
                    aesString = encryptor.decryptKey();
                if (encryptor != null)
                    aesIv = encryptor.decrypt("F11YLDSmqg==");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The request URL is the two decrypted parts joined in this order.
            String url = aesString + aesIv;

            // User id from stored settings, "0" when none is stored.
            String userId = AppUtils.getSetting(getContext(), AppConstants.ProfileKeys.USER_ID_KEY, "0");

            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .build();

            // A new client per task with 10 seconds to connect or write and 30 seconds to read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx reply throws into the catch below, which turns it into the
                // server-error code; any 2xx other than 200 gets the same code.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                } else {
                    if (response.code() == 200) {
                        String body = response.body().string();
                        JSONObject json = new JSONObject(body);
                        if (json.has("status") && !json.isNull("status")) {
                            boolean status = json.getBoolean("status");
                            if (status) {
                                // Each key is copied only when present and not JSON null, so a
                                // profile without "gender" keeps genderValue at "0" and shows the
                                // male label.
                                if (json.has("profile") && !json.isNull("profile")) {
                                    JSONObject profile = json.getJSONObject("profile");
                                    if (profile.has("authorname") && !profile.isNull("authorname")) {
                                        authorName = profile.get("authorname").toString();
                                    }
                                    if (profile.has("authorpic") && !profile.isNull("authorpic")) {
                                        authorPic = profile.get("authorpic").toString();
                                    }
                                    if (profile.has("neighborhood_name") && !profile.isNull("neighborhood_name")) {
                                        neighborhoodName = profile.get("neighborhood_name").toString();
                                    }
                                    if (profile.has("neighborhood") && !profile.isNull("neighborhood")) {
                                        neighborhoodValue = profile.get("neighborhood").toString();
                                    }
                                    if (profile.has("city") && !profile.isNull("city")) {
                                        cityId = profile.get("city").toString();
                                    }
                                    if (profile.has("city_name") && !profile.isNull("city_name")) {
                                        cityName = profile.get("city_name").toString();
                                    }
                                    if (profile.has("id_base") && !profile.isNull("id_base")) {
                                        baseId = profile.get("id_base").toString();
                                    }
                                    if (profile.has("gender") && !profile.isNull("gender")) {
                                        genderValue = profile.get("gender").toString();
                                    }
                                    if (profile.has("base") && !profile.isNull("base")) {
                                        baseName = profile.get("base").toString();
                                    }
                                    if (profile.has("id_major") && !profile.isNull("id_major")) {
                                        majorId = profile.get("id_major").toString();
                                    }
                                    if (profile.has("major") && !profile.isNull("major")) {
                                        majorName = profile.get("major").toString();
                                    }
                                    // Hands the new name and picture to AppUtils.saveUserInfo with
                                    // the stored phone number, token and user id; its return value
                                    // is not checked here, unlike in SaveFieldTask.
                                    AppUtils.saveUserInfo(
                                            context,
                                            authorName,
                                            AppUtils.getSetting(context, AppConstants.ProfileKeys.PHONE_NUMBER_KEY, ""),
                                            AppUtils.getSetting(context, AppConstants.ProfileKeys.TOKEN_KEY, ""),
                                            userId,
                                            authorPic
                                    );
                                    return "##OK_GET_INFO";
                                } else {
                                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                                }
                            } else {
                                if (json.has("reason") && !json.isNull("reason"))
                                    reason = json.get("reason").toString();
                                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                            }
                        } else {
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        }
                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }


        /**
         * On API 19 and later, with the name view attached and a fragment manager present, applies
         * the result directly; otherwise applies it anyway and discards any exception, as views or
         * the manager may be gone by then.
         */
        protected void showProfileResult(String result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && nameText != null
                    && nameText.isAttachedToWindow() && getFragmentManager() != null) {
                applyProfileResult(result);
            } else {
                // the views may already be detached here
                try {
                    applyProfileResult(result);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Hides the loading indicator, fills the rows on success, and on a server error shows the
         * reason toast and pops the back stack, leaving this screen.
         */
        private void applyProfileResult(String result) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).hideLoading();

            switch (result) {
                case "##OK_GET_INFO":
                    if (nameText != null)
                        nameText.setText(authorName);
                    if (stepText != null)
                        stepText.setText(baseName + " , " + majorName);
                    if (cityText != null) {
                        cityText.setText(cityName);
                        // The neighborhood is appended only when its name is non-empty, giving
                        // "City , Area" or just "City".
                        if (!neighborhoodName.equals(""))
                            cityText.setText(cityName + " , " + neighborhoodName);
                    }
                    if (genderText != null)
                        genderText.setText(genderValue.equals("0") ? getString(R.string.male_gender) : getString(R.string.famale_gender));
                    if (userImage != null)
                        if (authorPic.equals("/local/image/avatar.svg") || authorPic.equals(""))
                            userImage.setImageResource(R.drawable.ic_person_gery_circle);
                        else
                            Picasso.get()
                                    .load(authorPic)
                                    .placeholder(R.drawable.ic_person_gery_circle)
                                    .fit()
                                    .centerCrop()
                                    .into(userImage);
                    break;
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(getContext(), reason);
                    // Leaves the edit screen when the profile cannot be loaded.
                    getFragmentManager().popBackStack();
                    break;
                default:
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                        Toast.makeText(getContext(), getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
                    }
            }
        }

        @Override
        protected void onPreExecute() {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showLoading();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return loadProfile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showProfileResult(result);
        }
    }

    /**
     * Saves one profile field: key is the server field name, value the id or data sent, and
     * displayText the text applySendResult shows afterwards, or "image" for a picture. A new task
     * is built for every save because an AsyncTask can run only once.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveFieldTask extends AsyncTask<String, Void, String> {

        Context context;

        AesCipher encryptor;

        String message = "";
        String key = "";
        String value = "";
        String displayText = "";

        SaveFieldTask(Context context, String key, String value, String displayText) {
            this.context = context;
            this.key = key;
            this.value = value;
            this.displayText = displayText;
            try {
                encryptor = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts user_id, api_key, key and value as multipart form fields. Any decryption exception
         * returns the server-error code before a request is made. On a true status with a profile,
         * the returned name and picture are passed to AppUtils.saveUserInfo; ##ERROR_IN_SAVE means
         * the reply was good but that call returned false.
         */
        protected String sendField(String... position) {
            String aesString = "";
            String aesIv = "";

            try {
                if (encryptor != null)
                    aesString = encryptor.decryptKey();
                if (encryptor != null)
                    aesIv = encryptor.decrypt("F11YLDSmql5NJD10");
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

            String url = aesString + aesIv;

            String userId = AppUtils.getSetting(getContext(), AppConstants.ProfileKeys.USER_ID_KEY, "0");
            // The stored token is sent as api_key and passed unchanged to saveUserInfo.
            String apiKey = AppUtils.getSetting(getContext(), AppConstants.ProfileKeys.TOKEN_KEY, "");

            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .addFormDataPart("api_key", apiKey)
                    .addFormDataPart("key", key)
                    .addFormDataPart("value", value)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    // Non-2xx replies go to the catch below and come back as the server-error
                    // code.
                    throw new IOException("Unexpected code " + response);
                } else {
                    if (response.code() == 200) {
                        String body = response.body().string();
                        JSONObject json = new JSONObject(body);
                        if (json.has("status") && !json.isNull("status")) {
                            boolean status = json.getBoolean("status");
                            if (status) {
                                if (json.has("profile") && !json.isNull("profile")) {
                                    JSONObject profile = json.getJSONObject("profile");
                                    // A missing or null name or picture becomes an empty string
                                    // before saving.
                                    String authorPic = profile.has("authorpic") && !profile.isNull("authorpic") ?
                                                    profile.get("authorpic").toString() : "";
                                    String authorName = profile.has("authorname") && !profile.isNull("authorname") ?
                                                    profile.get("authorname").toString() : "";
                                    String phoneNumber = AppUtils.getSetting(getContext(), AppConstants.ProfileKeys.PHONE_NUMBER_KEY, "");
                                    boolean saveResult = AppUtils.saveUserInfo(
                                            context,
                                            authorName,
                                            phoneNumber,
                                            apiKey,
                                            userId,
                                            authorPic
                                    );
                                    // Only the result of storing the values decides between
                                    // success and ##ERROR_IN_SAVE.
                                    if (saveResult) {
                                        return "##OK_GET_INFO";
                                    } else {
                                        return "##ERROR_IN_SAVE";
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
                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }


        /**
         * Checks the gender view's attachment, which needs API 19; when detached or on older
         * versions, exceptions from updating views are discarded.
         */
        protected void showSendResult(final String result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && genderText != null
                    && genderText.isAttachedToWindow()) {
                applySendResult(result);
            } else {
                // the views may already be detached here
                try {
                    applySendResult(result);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Hides the loading indicator, updates the row that matches key, then opens or closes the
         * follow-up dialog; failures show a toast and leave the rows as they were.
         */
        private void applySendResult(String result) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).hideLoading();

            switch (result) {
                case "##OK_GET_INFO":
                    if (key.equals("gender"))
                        genderText.setText(genderValue.equals("0") ? getString(R.string.male_gender) : getString(R.string.famale_gender));
                    if (key.equals("id_base"))
                        stepText.setText(displayText);
                    // Appends to what the id_base save wrote: step text "A" and major "B" give "A
                    // , B". The major dialog opens only after that save, so the base name is
                    // always in place first.
                    if (key.equals("id_major"))
                        stepText.setText(stepText.getText().toString() + " , " + displayText);
                    if (key.equals("city"))
                        cityText.setText(displayText);
                    // Same pattern as the major: the city save set cityText, so "City" plus
                    // neighborhood "Area" gives "City , Area".
                    if (key.equals("neighborhood"))
                        cityText.setText(cityText.getText().toString() + " , " + displayText);
                    // Gender, major and neighborhood saves close the dialog held in searchDialog;
                    // a city or step save instead shows it, which opens the neighborhood or major
                    // list, unless the field is null or this was a picture save.
                    if (key.equals("gender") || key.equals("id_major") || key.equals("neighborhood")) {
                        if (searchDialog != null)
                            searchDialog.dismiss();
                    } else {
                        if (searchDialog != null && !displayText.equals("image"))
                            searchDialog.show();
                    }
                    // Clears the sent data URI after a successful picture save; imageData stays
                    // set.
                    if (displayText.equals("image")) {
                        imageUri = "";
                    }
                    break;
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, message);
                    break;
                case "##ERROR_IN_SAVE":
                    Toast.makeText(context, getString(R.string.error_in_save_in_edit), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Retry starts a fresh task with the same key, value and display text; the
                    // negative button closes the dialog and does nothing else.
                    AppUtils.showRetryDialog(
                            context,
                            message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    new SaveFieldTask(context, key, value, displayText).execute();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // do nothing
                                }
                            }
                    );
            }
        }

        @Override
        protected void onPreExecute() {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            return sendField(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showSendResult(result);
        }

    }

    /**
     * Loads the step and city lists with one GET request, then opens the dialog named by action.
     * Both lists are written on the background thread and read by the dialogs on the main thread
     * after onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadLocationsTask extends AsyncTask<Integer, Void, String> {

        Context context;

        String action = "";

        String message = "";

        AesCipher encryptor;

        LoadLocationsTask(Context context, String action) {
            this.context = context;
            this.action = action;
            try {
                encryptor = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fetches only while either list is null or empty, replacing both with new lists before
         * refilling them; otherwise it returns success at once. Names go into setId and server ids
         * into setLabel, for bases with optional majors and for cities with optional
         * neighborhoods.
         */
        protected String loadLocations(Integer... position) {
            String aesString = "";
            String aesIv = "";

            try {
                if (encryptor != null)
                    aesString = encryptor.decryptKey();
                if (encryptor != null)
                    aesIv = encryptor.decrypt("C0BUKymjoB9b");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String url = aesString + aesIv;

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            if (cities == null || cities.size() == 0 || bases == null || bases.size() == 0) {
                cities = new ArrayList<>();
                bases = new ArrayList<>();

                Request request = new Request.Builder()
                        .url(url)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    } else {
                        if (response.code() == 200) {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            // A missing "bases" key leaves bases empty but still allows success,
                            // while an empty array returns the server-error code; "cities" follows
                            // the same rule.
                            if (json.has("bases") && !json.isNull("bases")) {
                                JSONArray basesList = json.getJSONArray("bases");
                                if (basesList.length() > 0) {
                                    for (int i = 0; i < basesList.length(); i++) {
                                        JSONObject baseValue = basesList.getJSONObject(i);
                                        CategoryGroup base = new CategoryGroup();
                                        // get() throws when an entry lacks "name" or "id", and the
                                        // catch below turns that into the server-error code.
                                        base.setId(baseValue.get("name").toString());
                                        base.setLabel(baseValue.get("id").toString());
                                        if (baseValue.has("majors") && !baseValue.isNull("majors")) {
                                            JSONArray majors = baseValue.getJSONArray("majors");
                                            ArrayList<Option> majorsList = new ArrayList<>();
                                            for (int j = 0; j < majors.length(); j++) {
                                                Option major = new Option();
                                                major.setId(majors.getJSONObject(j).get("name").toString());
                                                major.setLabel(majors.getJSONObject(j).get("id").toString());
                                                majorsList.add(major);
                                            }
                                            base.setOptions(majorsList);
                                        }
                                        bases.add(base);
                                    }
                                } else {
                                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                                }
                            }
                            if (json.has("cities") && !json.isNull("cities")) {
                                // cities
                                JSONArray cityList = json.getJSONArray("cities");
                                if (cityList.length() > 0) {
                                    for (int i = 0; i < cityList.length(); i++) {
                                        JSONObject cityValue = cityList.getJSONObject(i);
                                        CategoryNode city = new CategoryNode();
                                        city.setId(cityValue.get("name").toString());
                                        city.setLabel(cityValue.get("id").toString());
                                        // Cities without a neighborhoods array keep no children,
                                        // so showCityDialog saves them with no follow-up dialog.
                                        if (cityValue.has("neighborhoods") && !cityValue.isNull("neighborhoods")) {
                                            JSONArray neighbors = cityValue.getJSONArray("neighborhoods");
                                            ArrayList<Option> neighborsList = new ArrayList<>();
                                            for (int j = 0; j < neighbors.length(); j++) {
                                                Option neighbor = new Option();
                                                neighbor.setId(neighbors.getJSONObject(j).get("name").toString());
                                                neighbor.setLabel(neighbors.getJSONObject(j).get("id").toString());
                                                neighborsList.add(neighbor);
                                            }
                                            city.setChildren(neighborsList);
                                        }
                                        cities.add(city);
                                    }
                                } else {
                                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                                }
                            }
                            return "##OK_GET_INFO";
                        } else {
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        }
                    }
                } catch (Exception e) {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            } else
                return "##OK_GET_INFO";
        }


        /**
         * Hides the loading indicator and, on success, opens the dialog matching action; an action
         * other than "Step" or "City" opens nothing.
         */
        protected void showLocationsResult(String messageResult) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).hideLoading();

            switch (messageResult) {
                case "##OK_GET_INFO":
                    if (action != null && action.equals("Step"))
                        showStepDialog();
                    if (action != null && action.equals("City"))
                        showCityDialog();
                    break;
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, message);
                    break;
                default:
                    Toast.makeText(context, getString(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showLoading();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return loadLocations(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showLocationsResult(result);
        }

    }
}
