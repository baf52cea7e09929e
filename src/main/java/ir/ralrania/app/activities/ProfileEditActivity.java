/*
 * Lets the user edit their profile: name, base, major, an optional new password and a picture.
 * onCreate fills the form from the default SharedPreferences, then LoadOptionsTask fetches the
 * base and major lists and, on success, maps the stored ids to list positions and sets up the two
 * choice dialogs. submitForm validates the fields and starts UpdateProfileTask, which posts a
 * multipart form. When the reply is a profile object, the task writes the returned values back to
 * the same preference keys that onCreate and onSuccess read. selectedBaseIndex and
 * selectedMajorIndex are shared by the dialogs, the validator and the update task, and pictureFile
 * carries a picked image into the upload.
 */
package ir.ralrania.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import ir.ralrania.app.R;
import ir.ralrania.app.model.BasesModel;
import ir.ralrania.app.model.MajorModel;
import ir.ralrania.app.utils.BaseAsyncTask;
import ir.ralrania.app.utils.ImagePickerDialog;
import ir.ralrania.app.utils.ListenerHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileEditActivity extends AppCompatActivity implements ListenerHolder.FileReadyListener, ImagePickerDialog.ImagePickListener {

    /**
     * Both tasks hide formView and show progressView while a request runs, then swap them back in
     * onPostExecute.
     */
    View formView;
    View progressView;

    EditText nameInput;
    EditText baseInput;
    EditText majorInput;
    EditText passwordInput;
    EditText passwordConfirmInput;
    ImageView pictureView;
    TextView emptyPictureText;

    /**
     * Read once in onCreate and sent unchanged by UpdateProfileTask, since the email field cannot
     * be edited.
     */
    String userCode;
    String userEmail;

    ArrayAdapter<BasesModel> baseAdapter;
    ArrayAdapter<MajorModel> majorAdapter;
    AlertDialog baseDialog;
    AlertDialog majorDialog;
    /**
     * Positions in the adapters, with -1 meaning nothing is chosen; submitForm refuses to send
     * while either is negative.
     */
    int selectedBaseIndex = -1;
    int selectedMajorIndex = -1;

    /**
     * Stays null until an image is picked; while null the update request carries no image part.
     */
    File pictureFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        setupToolbar();

        formView = findViewById(R.id.form);
        progressView = findViewById(R.id.progress);

        EditText emailInput = (EditText) findViewById(R.id.email);
        // With no key listener the field shows the stored email but cannot be typed into; base and
        // major use the same trick so that only their dialogs change them.
        emailInput.setKeyListener(null);

        nameInput = (EditText) findViewById(R.id.name);
        baseInput = (EditText) findViewById(R.id.base);
        baseInput.setKeyListener(null);
        majorInput = (EditText) findViewById(R.id.major);
        majorInput.setKeyListener(null);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordConfirmInput = (EditText) findViewById(R.id.password_confirm);
        pictureView = (ImageView) findViewById(R.id.picture);
        emptyPictureText = (TextView) findViewById(R.id.image_empty);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        userCode = sp.getString("code", "");
        userEmail = sp.getString("email", getText(R.string.no_data).toString());
        emailInput.setText(userEmail);
        nameInput.setText(sp.getString("name", getText(R.string.no_data).toString()));

        // Shows the first character of the stored name as a placeholder initial, or a space when
        // no name is stored, until a picture loads.
        emptyPictureText.setText(sp.getString("name", " ").substring(0, 1));
        ((GradientDrawable) emptyPictureText.getBackground()).setColor(sp.getInt("color", getResources().getColor(R.color.colorPrimary)));
        emptyPictureText.setVisibility(View.VISIBLE);

        String picUrl = sp.getString("pic", "");
        // The placeholder is hidden only in onResourceReady, so if the stored picture fails to
        // load the initial stays visible; returning false from both callbacks lets Glide update
        // the view itself.
        Glide.with(this).load(picUrl)
                .fitCenter()
                .bitmapTransform(new CropCircleTransformation(this))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        emptyPictureText.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(pictureView);

        // Both adapters stay empty until LoadOptionsTask succeeds, so their positions are only
        // meaningful after onSuccess.
        baseAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        majorAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        new LoadOptionsTask().execute();
    }

    public void register(View v) {
        submitForm();
    }

    /**
     * Every field's error is cleared first, so only the problems found in this pass are shown.
     */
    private void submitForm() {
        nameInput.setError(null);
        baseInput.setError(null);
        majorInput.setError(null);
        passwordInput.setError(null);
        passwordConfirmInput.setError(null);

        String name = nameInput.getText().toString();
        String basestr = baseInput.getText().toString();
        String major = majorInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirm = passwordConfirmInput.getText().toString();

        Log.i("pass length","ss: "+password.length());
        View focusView = null;
        boolean cancel = false;

        if(!"".equals(password.trim()) && !"".equals(password.trim()))
        {
            // At least four characters are needed, and the confirmation is compared only once the
            // length passes.
            if (!isPasswordValid(password)) {
                passwordInput.setError(getString(R.string.error_invalid_password));
                focusView = passwordInput;
                cancel = true;
            }
            else if(!password.equals(confirm))
            {
                passwordConfirmInput.setError(getString(R.string.error_not_equal_password));
                focusView = passwordConfirmInput;
                cancel = true;
            }
        }
        else{
            // A blank password is not sent, so the current one stays
            password = null;
        }

        // Checks run from the bottom field up, and each failure overwrites focusView, so focus
        // lands on the highest invalid field. For example, with a bad base and a bad password, the
        // password check sets focus first and the base check then replaces it.
        if (TextUtils.isEmpty(major) || selectedMajorIndex < 0) {
            majorInput.setError(getString(R.string.error_invalid_major));
            focusView = majorInput;
            cancel = true;
        }
        if (TextUtils.isEmpty(basestr) || selectedBaseIndex < 0) {
            baseInput.setError(getString(R.string.error_invalid_base));
            focusView = baseInput;
            cancel = true;
        }
        if (TextUtils.isEmpty(name) || !isNameValid(name)) {
            nameInput.setError(getString(R.string.error_invalid_name));
            focusView = nameInput;
            cancel = true;
        }

        // focusView is never null here, because every branch that sets cancel also sets it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Reaching this point guarantees both selection indices are non-negative, which
            // UpdateProfileTask's constructor relies on.
            new UpdateProfileTask(name, password).execute();
        }
    }

    /**
     * The activity implements ImagePickerDialog.ImagePickListener, and onImagePicked takes the
     * chosen file.
     */
    public void pickImage(View v) {
        ImagePickerDialog dialog = new ImagePickerDialog();
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onImagePicked(File f) {
        // Each pick replaces the previous file, so only the last picked image is uploaded.
        pictureFile = f;
        // Both caches are bypassed, so the image is always decoded from the file as it is now. The
        // listened load comes last, as a later load into the view cancels an earlier one.
        Glide.with(this).load(f).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).fitCenter()
                .bitmapTransform(new CropCircleTransformation(this))
                .into(pictureView);
        Glide.with(this).load(pictureFile).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).fitCenter()
                .bitmapTransform(new CropCircleTransformation(this))
                .listener(new RequestListener<File, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        emptyPictureText.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(pictureView);
    }

    private boolean isPasswordValid(String password) {
        // For example, "abc" fails and "abcd" passes.
        return password.length() > 3;
    }

    public boolean isNameValid(String name) {
        // The name is not trimmed, so spaces count toward the six characters needed.
        return name.length() > 5;
    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("ویرایش پروفایل");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the up arrow is handled: it closes the screen with a slide-out animation, and
            // every item still reaches the superclass.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the base and major lists and, on success, restores the stored selections and wires
     * the choice dialogs and field listeners. Until it succeeds, tapping base or major opens
     * nothing.
     */
    private class LoadOptionsTask extends BaseAsyncTask<Void, Void, Integer> {
        List<BasesModel> bases = new ArrayList<>();
        List<MajorModel> majors = new ArrayList<>();

        public LoadOptionsTask() {
            super(ProfileEditActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            formView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            FormBody.Builder rp = new FormBody.Builder();
            String result;
            try {
                // An empty form is posted to "sections"; a reply of "failed" or any exception,
                // including bad JSON, yields 3, and 1 is returned only after both lists are
                // parsed.
                result = postForm("sections", rp);
                Log.i("responseBase is", result);
                if ("failed".equals(result.trim())) {
                    return 3;
                }
                JSONObject json;
                json = new JSONObject(result);
                bases = BasesModel.fromJsonArray(json.getJSONArray("bases"));
                majors = MajorModel.fromJsonArray(json.getJSONArray("majors"));
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer value) {
            // The form is restored before the result is handed to the base class.
            formView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            super.onPostExecute(value);
        }

        @Override
        protected void onSuccess() {
            // Filling the adapters here, on the main thread, is what makes the index lookups below
            // valid.
            baseAdapter.addAll(bases);
            majorAdapter.addAll(majors);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ProfileEditActivity.this);
            // The displayed text comes from preferences, not from the list, so it can show a base
            // even when no stored id matched.
            baseInput.setText(sp.getString("base", getText(R.string.no_data).toString()));

            // If the stored id is missing or matches no base, selectedBaseIndex stays -1.
            int bi = sp.getInt("base_id", -1);
            for (int i = 0; i < baseAdapter.getCount(); i++) {
                if (baseAdapter.getItem(i).id == bi) {
                    selectedBaseIndex = i;
                    break;
                }
            }
            // The first base has no majors
            if (selectedBaseIndex != 0) {
                int mi = sp.getInt("major_id", -1);
                for (int i = 0; i < majorAdapter.getCount(); i++) {
                    if (majorAdapter.getItem(i).id == mi) {
                        selectedMajorIndex = i;
                        break;
                    }
                }
                majorInput.setText(sp.getString("major", getText(R.string.no_data).toString()));
            } else {
                // Index 0 is chosen so that validation passes; UpdateProfileTask then sends the id
                // of the first major in the list.
                selectedMajorIndex = 0;
                majorInput.setText(R.string.no_major);
            }

            // The dialog opens with the current selection checked; with -1 no item is checked.
            baseDialog = new AlertDialog.Builder(ProfileEditActivity.this).setTitle("انتخاب مقطع تحصیلی")
                    .setSingleChoiceItems(baseAdapter, selectedBaseIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            BasesModel b = baseAdapter.getItem(which);
                            selectedBaseIndex = which;
                            baseInput.setText(b.name);
                            baseDialog.dismiss();
                            // Choosing the first base fills in the no-major state; any other base
                            // clears the major, so submitForm rejects the form until a major is
                            // picked again.
                            if (selectedBaseIndex == 0) {
                                selectedMajorIndex = 0;
                                majorInput.setText(R.string.no_major);
                            } else {
                                selectedMajorIndex = -1;
                                majorInput.setText("");
                            }
                        }
                    }).setNegativeButton("لغو", null).create();
            majorDialog = new AlertDialog.Builder(ProfileEditActivity.this).setTitle("انتخاب رشته تحصیلی")
                    .setSingleChoiceItems(majorAdapter, selectedMajorIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            MajorModel b = majorAdapter.getItem(which);
                            selectedMajorIndex = which;
                            majorInput.setText(b.name);
                            majorDialog.dismiss();
                        }
                    }).setNegativeButton("لغو", null).create();
            // Because the field cannot take typing, the first tap only gives it focus, which the
            // focus listener handles; later taps on the already focused field arrive as clicks.
            baseInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        baseDialog.show();
                    }
                }
            });
            baseInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    baseDialog.show();
                }
            });
            majorInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // The major dialog is blocked while no base or the first base is chosen,
                    // matching the rule that the first base has no majors.
                    if (b && selectedBaseIndex > 0) {
                        majorDialog.show();
                    }
                }
            });
            majorInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedBaseIndex > 0) {
                        majorDialog.show();
                    }
                }
            });
        }

        @Override
        protected void onCancel() {
            super.onCancel();
        }
    }

    /**
     * Sends the edited profile as a multipart form and, on a profile reply, stores the new values
     * locally and closes the screen.
     */
    private class UpdateProfileTask extends BaseAsyncTask<Void, Void, Integer> {

        /**
         * Bare status replies the server may send instead of a profile object; "2" and "3" map to
         * result 2, "4" and "5" to result 3.
         */
        String[] statusReplies = new String[]{"2", "3", "4", "5"};
        String fullName, code, email, password, baseId, majorId;

        public UpdateProfileTask(String fullName, String password) {
            super(ProfileEditActivity.this);
            this.fullName = fullName;
            this.code = userCode;
            this.email = userEmail;
            this.password = password;
            // Ids are resolved now, on the main thread, from the indices that submitForm has just
            // checked.
            this.baseId = baseAdapter.getItem(selectedBaseIndex).id + "";
            this.majorId = majorAdapter.getItem(selectedMajorIndex).id + "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            formView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            MultipartBody.Builder rp = new MultipartBody.Builder();
            String result;
            try {
                rp.addFormDataPart("user", code);
                Log.i("Code is", "code: " + code);
                rp.addFormDataPart("name", fullName);
                rp.addFormDataPart("email", email);
                rp.addFormDataPart("base", baseId);
                rp.addFormDataPart("major", majorId);
                // A null password means the field was left blank, so no password part is sent.
                if(password != null){
                    rp.addFormDataPart("password", password);
                }
                if (pictureFile != null) {
                    // The picked file is sent under its own name with an image/jpeg type.
                    rp.addFormDataPart("image", pictureFile.getName(), RequestBody.create(MediaType.parse("image/jpeg"), pictureFile));
                }
                // postMultipart sends the parts to "profile"; a reply of "failed" and any
                // exception both end as 3.
                result = postMultipart("profile", rp);
                Log.i("response is", result);
                if ("failed".equals(result.trim())) {
                    return 3;
                } else if (Arrays.asList(statusReplies).contains(result)) {
                    switch (result) {
                        case "2":
                            return 2;
                        case "3":
                            return 2;
                        default:
                            return 3;
                    }
                } else {
                    // Any other reply must be a JSON profile; a missing key throws and ends in 3,
                    // before anything has been committed.
                    JSONObject obj = new JSONObject(result);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ProfileEditActivity.this).edit();
                    editor.putString("name", obj.getString("name"));
                    editor.putString("pic", obj.getString("pic"));
                    editor.putString("email", obj.getString("email"));
                    editor.putInt("base_id", obj.getInt("id_base"));
                    editor.putString("base", obj.getString("base"));
                    editor.putInt("major_id", obj.getInt("id_major"));
                    editor.putString("major", obj.getString("major"));
                    // commit writes synchronously, which is fine here on the background thread,
                    // and guarantees the values are stored before 1 is returned.
                    editor.commit();
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer value) {
            formView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            super.onPostExecute(value);
        }

        @Override
        protected void onSuccess() {
            Toast.makeText(ProfileEditActivity.this, "با موفقیت ویرایش شد", Toast.LENGTH_SHORT).show();
            // Closing here returns to the previous screen, which can then read the newly stored
            // profile values.
            finish();
        }
    }
}
