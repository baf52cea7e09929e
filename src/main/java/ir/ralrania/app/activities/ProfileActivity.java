/*
 * Edits the user's stored profile. onCreate fills the form from the stored profile, starts a task
 * that fetches bases and cities into two spinners, and records the push id when it arrives.
 * Choosing a city or a base opens a list dialog for its neighborhood or major; these choices and
 * loadProfile write the shared baseId, majorId, cityId and neighborhoodId fields. A tapped picture
 * is cropped and kept in pictureUri. The register button checks the form and runs ProfileSaveTask,
 * which sends the fields and the optional picture and, on success, calls saveApiKey and closes the
 * screen.
 */
package ir.ralrania.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alirezaafkar.toolbar.Toolbar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.onesignal.OneSignal;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ir.ralrania.app.R;
import ir.ralrania.app.adapters.BasesAdapter;
import ir.ralrania.app.adapters.CityAdapter;
import ir.ralrania.app.dialog.PicDialog;
import ir.ralrania.app.lib.ProgressTask;
import ir.ralrania.app.model.BasesModel;
import ir.ralrania.app.model.CityModel;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.MajorModel;
import ir.ralrania.app.model.NeighborhoodModel;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class ProfileActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    @BindView(R.id._et_email)
    EditText _et_email;

    @BindView(R.id._et_password)
    EditText _et_password;


    @BindView(R.id._et_major)
    EditText _et_major;


    @BindView(R.id._tv_major)
    TextView _tv_major;

    @BindView(R.id._et_password_confirm)
    EditText _et_password_confirm;

    @BindView(R.id._et_name)
    EditText _et_name;

    @BindView(R.id._et_neighborhoods)
    EditText _et_neighborhoods;

    @BindView(R.id._sp_city)
    Spinner _sp_city;

    @BindView(R.id._sp_base)
    Spinner _sp_base;


    @BindView(R.id._tv_neighborhoods)
    TextView _tv_neighborhoods;


    @BindView(R.id._btn_register)
    Button _btn_register;


    @BindView(R.id._li_progress)
    FrameLayout _li_progress;


    @BindView(R.id.content_register)
    RelativeLayout content_register;


    @BindView(R.id.picture)
    ImageView picture;


    @BindView(R.id._toolbar)
    Toolbar toolbar;

    /**
     * These ids start from the stored profile and change only through the spinners and their
     * dialogs; they are sent as strings on save. -1 marks no choice, as for a city without
     * neighborhoods.
     */
    private int baseId;
    private int majorId;
    private int cityId;
    private int neighborhoodId;
    private String oneSignalUserId = "";
    /**
     * Null until a crop succeeds; while it is null the save sends no picture file.
     */
    private Uri pictureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ButterKnife.bind(this);

        // Runs alongside loadProfile; the spinner listeners it installs later overwrite the loaded
        // ids only when a real entry is chosen.
        new BasesCitiesLoadTask(this, _li_progress).execute();

        // The email is shown but cannot be edited, yet it is still sent on save.
        _et_email.setEnabled(false);

        toolbar.setOnMenuItemClickListener(this);

        loadProfile();
        hideKeyboard();

        // The push id arrives asynchronously. A null id leaves oneSignalUserId unchanged, so it
        // may still be empty when the profile is saved.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String msg, String id) {
                if (id != null)
                oneSignalUserId = id;

            }
        });

        // The button is relabelled for editing; its click runs _btn_editClicked.
        _btn_register.setText(R.string.edit_profile);
    }

    private void loadProfile(){
        RalraniaModel profile = new RalraniaModel();

        profile.getApiKey(this);

        _et_name.setText(profile.getName());
        _et_email.setText(profile.getEmail());

        // The stored ids become the values the save sends if the user changes no spinner.
        baseId = profile.getBaseId();
        majorId = profile.getMajorId();
        cityId = profile.getCityId();
        neighborhoodId = profile.getNeighborhoodId();


        // The stored picture loads with a placeholder shown until it arrives, is cropped to fill
        // the view and is cached on disk.
        Glide.with(this).load(profile.getPic()).placeholder(ContextCompat.getDrawable(this, R.mipmap.ic_placeholder)).crossFade().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(picture);

    }

    /**
     * Asks the input method to hide the soft keyboard for each of four fields in turn, so the
     * keyboard is closed when the screen opens.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_et_email.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(_et_password.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(_et_major.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(_et_name.getWindowToken(), 0);
    }

    @OnClick({ R.id._btn_register })
    void _btn_editClicked() {
        // Every check runs even after one fails, so all bad fields show their errors at once.
        boolean canSubmit = true;

        // The name and the password confirmation are checked. Fewer than 3 characters blocks the
        // save, so "Al" fails and "Ali" passes.
        if (_et_name.getText().toString().length() < 3) {
            _et_name.setError(getString(R.string.incorrect));
            canSubmit = false;

        }
        // equals compares the texts exactly, so two empty fields pass and the profile can be saved
        // without entering a password, while "abc" against "abd" is rejected.
        if (!_et_password.getText().toString().equals(_et_password_confirm.getText().toString())) {
            _et_password_confirm.setError(getString(R.string.not_equal));
            canSubmit = false;
        }


        if (canSubmit) {

            // Order matters: submitEdit reads the seven strings by position as name, email, base,
            // major, city, neighborhood and password. Ids are turned into text, so a cityId of 12
            // is sent as "12" and no neighborhood as "-1".
            new ProfileSaveTask(this, _li_progress)
                    .execute(_et_name.getText().toString(),
                            _et_email.getText().toString(),
                            "" + baseId,
                            "" + majorId,
                            "" + cityId,
                            "" + neighborhoodId,
                            _et_password.getText().toString());

        }

    }

    @OnClick({ R.id.picture })
    void pictureClicked() {
        new PicDialog(this, new PicDialog.OnImagePickedListener() {
            @Override
            public void onImagePicked(Uri uri) {
                // The crop screen is started from this activity, so its result comes back through
                // onActivityResult.
                CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).start(ProfileActivity.this);
            }
        }).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Other request codes are ignored, and a cancelled crop leaves the previous picture in
        // place.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult cropResult = CropImage.getActivityResult(result);
            if (resultCode == RESULT_OK) {

                // The new picture is shown at once but reaches the server only when the profile is
                // saved.
                pictureUri = cropResult.getUri();

                Glide.with(this).load(pictureUri).placeholder(ContextCompat.getDrawable(this, R.mipmap.ic_placeholder)).crossFade().centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(picture);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                cropResult.getError();
            }
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any toolbar item leaves the screen without saving.
        finish();
        return true;
    }

    /**
     * Fetches the base and city lists and builds both spinners, each with a placeholder as its
     * first entry.
     */
    private class BasesCitiesLoadTask extends ProgressTask<Void, Void, RalraniaModel> {




        public BasesCitiesLoadTask(Activity activity, View view) {
            super(activity, view);
        }

        @Override
        protected RalraniaModel doInBackground(Void... voids) {
            return fetchBasesAndCities(voids);
        }

        /**
         * onPostExecute only forwards to populateSpinners, which runs the superclass step itself.
         */
        @Override
        protected void onPostExecute(RalraniaModel model) {
            populateSpinners(model);
        }

        protected RalraniaModel fetchBasesAndCities(Void... voids) {
            return new RalraniaModel.fromServer().getBasesAndCities();
        }

        protected void populateSpinners(RalraniaModel model) {

            // The superclass's post-execute step runs before the result is checked.
            super.onPostExecute(model);



            // Only a missing city list counts as failure; the retry recreates the activity, so
            // onCreate runs again and starts a new load.
            if(model.getCities() == null){
                showError();
                setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recreate();
                    }
                });
            }else {



            final CityModel[] cities = model.getCities();

            // A placeholder with id -1 goes to position 0 and shifts the server's cities by one: 5
            // cities give an array of 6, with city i at index i + 1.
            CityModel tempModel = new CityModel();
            tempModel.setName("انتخاب شهر");
            tempModel.setId(-1);

            CityModel tempCities[] = new CityModel[cities.length + 1];
            tempCities[0] = tempModel;

            for (int i = 0; i < cities.length; i++) {
                tempCities[i + 1] = cities[i];
            }


            _et_neighborhoods.setVisibility(View.GONE);

            CityAdapter cityAdapter = new CityAdapter(ProfileActivity.this, R.layout.simple_list_item_1, tempCities);


            _tv_neighborhoods.setVisibility(View.GONE);

            _sp_city.setAdapter(cityAdapter);
            _sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CityModel city = (CityModel) parent.getSelectedItem();
                    // Position 0 is the placeholder; selecting it, including the spinner's first
                    // selection after the adapter is set, leaves cityId and neighborhoodId as they
                    // were loaded.
                    if (position != 0) {


                        cityId = city.getId();
                        // Changing city clears the neighborhood first, so it stays -1 unless the
                        // dialog below returns a choice.
                        neighborhoodId = -1;

                        // A city with neighborhoods opens a list to choose one. A city without any
                        // leaves no neighborhood (-1).
                        if (city.getNeighborhoods() != null && city.getNeighborhoods().length != 0) {
                            final NeighborhoodModel neighborhoods[] = city.getNeighborhoods();

                            // The names are built in the same order as the array, so the dialog's
                            // index which picks the matching neighborhood.
                            String[] keyNames = new String[neighborhoods.length];
                            for (int i = 0; i < neighborhoods.length; i++) {
                                keyNames[i] = neighborhoods[i].getName();
                            }

                            new MaterialDialog.Builder(ProfileActivity.this)
                                    .items(keyNames)
                                    .itemsGravity(GravityEnum.END)
                                    .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            NeighborhoodModel item = neighborhoods[which];
                                            _et_neighborhoods.setText(item.getName());
                                            // The chosen name is written into the field, but the
                                            // field is disabled and stays hidden.
                                            _et_neighborhoods.setEnabled(false);
                                            _et_neighborhoods.setVisibility(View.GONE);
                                            neighborhoodId = item.getId();
                                        }
                                    })
                                    .show();
                            // The field is hidden again right after the dialog opens; the dialog
                            // callback runs later, when an entry is tapped.
                            _et_neighborhoods.setVisibility(View.GONE);
                        }else {
                            _et_neighborhoods.setEnabled(false);
                            _et_neighborhoods.setVisibility(View.GONE);
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            /*bases*/
            final BasesModel bases[] = model.getBases();

            // Bases get the same placeholder as the cities, at position 0 with id -1.
            BasesModel temp = new BasesModel();
            temp.setName("انتخاب مقطع و رشته تحصیلی");
            temp.setId(-1);

            BasesModel tempModels[] = new BasesModel[bases.length + 1];
            tempModels[0] = temp;

            for (int i = 0; i < bases.length; i++) {
                tempModels[i + 1] = bases[i];
            }

            BasesAdapter adaptor = new BasesAdapter(ProfileActivity.this, R.layout.simple_list_item_1, tempModels);
            _sp_base.setAdapter(adaptor);

            _tv_major.setVisibility(View.GONE);

            _sp_base.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    BasesModel base = (BasesModel) parent.getSelectedItem();
                    // Position 0 is the placeholder and changes nothing.
                    if (position != 0) {
                        _tv_major.setVisibility(View.GONE);
                        if (base.getMajors() != null && base.getMajors().length != 0) {
                            // baseId is set as soon as a real base with majors is selected (one
                            // without keeps the stored base and major). majorId changes
                            // only when a major is chosen in the dialog, so dismissing the dialog
                            // keeps the old major.
                            baseId = base.getId();
                            // As with neighborhoods, the names array follows the majors array, so
                            // which indexes both.
                            final MajorModel majors[] = base.getMajors();

                            String[] keyNames = new String[majors.length];
                            for (int i = 0; i < majors.length; i++) {
                                keyNames[i] = majors[i].getName();
                            }

                            new MaterialDialog.Builder(ProfileActivity.this)
                                    .items(keyNames)
                                    .itemsGravity(GravityEnum.END)
                                    .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            MajorModel item = majors[which];
                                            _et_major.setText(item.getName());
                                            // The name goes into the disabled edit field and into
                                            // the label, which becomes visible only once a major
                                            // is picked.
                                            _tv_major.setText(item.getName());
                                            majorId = item.getId();
                                            _et_major.setEnabled(false);
                                            _tv_major.setVisibility(View.VISIBLE);
                                        }
                                    })
                                    .show();

                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        }
    }


    /**
     * Sends the edited profile; the form is hidden while the request runs and shown again when it
     * ends.
     */
    private class ProfileSaveTask extends ProgressTask<String, Void, RalraniaModel> {

        public ProfileSaveTask(Context context, View view) {
            super(context, view);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            content_register.setVisibility(View.GONE);
        }

        @Override
        protected RalraniaModel doInBackground(String... strings) {
            return submitEdit(strings);
        }

        @Override
        protected void onPostExecute(RalraniaModel model) {
            showResult(model);
        }

        protected RalraniaModel submitEdit(String... strings) {

            // Any exception from the conversion or the request is swallowed and the method returns
            // null, which showResult reports with a try-again message.
            try {
                // The cropped picture's Uri is converted through its string form into a
                // java.net.URI so that a File can be built from it.
                if (pictureUri != null){
                    URI convertedUri = null;

                    try {
                        convertedUri = new URI(pictureUri.toString());
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    // The first seven arguments are the form values in the order built by
                    // _btn_editClicked; the picture file goes last, or null when none was picked.
                    return new RalraniaModel.fromServer().editProfile(ProfileActivity.this, strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], strings[6], "1", oneSignalUserId, new File(convertedUri));
                }
                else
                    return new RalraniaModel.fromServer().editProfile(ProfileActivity.this, strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], strings[6], "1", oneSignalUserId, null);

            } catch (Exception e) {


            }

            return null;
        }

        protected void showResult(RalraniaModel model) {
            super.onPostExecute(model);
            content_register.setVisibility(View.VISIBLE);
            // Each outcome shows a message: null gives a try-again notice, and a status matched by
            // no branch below shows nothing at all.
            if (model == null) {
                Toast.makeText(ProfileActivity.this, R.string.problem_tray_again, Toast.LENGTH_LONG).show();
            }
            else if (model.getStatusCode() == RalraniaModel.Status.OK.getCode()) {
                // On success the returned model is passed to saveApiKey and the screen closes; for
                // the codes below only a message is shown, and the form stays open for another
                // attempt.
                Toast.makeText(ProfileActivity.this, R.string.edit_ok, Toast.LENGTH_LONG).show();
                model.saveApiKey(ProfileActivity.this);
                ProfileActivity.this.finish();
            } else if (model.getStatusCode() == RalraniaModel.Status.INCCORECT_EMAIL.getCode()) {
                Toast.makeText(ProfileActivity.this, R.string.email_isnot_valid, Toast.LENGTH_LONG).show();
            } else if (model.getStatusCode() == RalraniaModel.Status.NO_EXIST_BASE.getCode()) {
                Toast.makeText(ProfileActivity.this, R.string.incorrect_base, Toast.LENGTH_LONG).show();
            } else if (model.getStatusCode() == RalraniaModel.Status.REPETITIOUS_EMAIL.getCode()) {
                Toast.makeText(ProfileActivity.this, R.string.repetitious_email, Toast.LENGTH_LONG).show();
            } else if (model.getStatusCode() == RalraniaModel.Status.NO_EXIST_MAJOR.getCode()) {
                Toast.makeText(ProfileActivity.this, R.string.incorrect_major, Toast.LENGTH_LONG).show();
            }



        }
    }

}
