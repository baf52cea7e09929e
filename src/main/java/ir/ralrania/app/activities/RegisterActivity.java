/*
 * Runs the sign-up screen. On creation it fetches bases and cities from the server and fills two
 * spinners, each with a placeholder in front of the list. Pop-up list dialogs then store the
 * chosen base, major, city and neighborhood ids in fields. The user may pick a profile photo,
 * which passes through an oval crop before its URI is kept. Pressing register validates the text
 * fields and, if all pass, RegisterTask sends the values, the OneSignal registration id and the
 * optional photo to the server; the returned status code decides which toast appears and whether
 * the activity closes.
 */
package ir.ralrania.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    @BindView(R.id._toolbar)
    Toolbar _toolbar;
    @BindView(R.id._sp_base)
    Spinner _sp_base;
    /**
     * Each flag is read and cleared once, by the first onItemSelected call of its spinner, and is
     * never set back to true.
     */
    boolean cityInitialized=true;
    boolean baseInitialized=true;
    @BindView(R.id._sp_city)
    Spinner _sp_city;
    @BindView(R.id._li_progress)
    FrameLayout _li_progress;
    /**
     * Order matters here, because register() and the listeners address these fields by index: 0
     * name, 1 email, 2 base, 3 city, 4 password, 5 password confirmation, 6 neighborhood, 7 major.
     */
    @BindViews({R.id._et_name,
            R.id._et_email,
            R.id._et_base,
            R.id._et_city,
            R.id._et_password,
            R.id._et_password_confirm,
            R.id._et_neighborhoods,
            R.id._et_major})
    EditText[] textViews;
    /**
     * These ids are filled by the spinner and dialog listeners. They stay 0 until a choice is
     * made, and majorId goes back to 0 whenever a new base is picked.
     */
    private int majorId;
    private int baseId;
    private int cityId;


    public boolean isValidEmail(String target) {
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    @BindView(R.id._tv_major)
    TextView _tv_major;

    @OnClick(R.id._btn_register)
    void register() {
        // Every check runs even after one fails, so each bad field gets its own error mark, and
        // valid stays true only if none fail.
        boolean valid=true;
        if (textViews[0].getText().toString().length()<3){
            textViews[0].setError(getString(R.string.incorrect));
            valid=false;
        }
        if (textViews[1].getText().toString().length()<5 || !isValidEmail(textViews[1].getText().toString())){
            textViews[1].setError(getString(R.string.email_isnot_valid));
            valid=false;
        }
        if (textViews[2].getText().toString().isEmpty()){
            textViews[2].setError(getString(R.string.incorrect));
            valid=false;
        }
        if (textViews[3].getText().toString().isEmpty()){
            textViews[3].setError(getString(R.string.incorrect));
            valid=false;
        }
        // Index 7 is the major field, filled only by the major dialog callback; the neighborhood
        // field at index 6 is not checked.
        if (textViews[7].getText().toString().isEmpty()){
            textViews[7].setError(getString(R.string.incorrect));
            valid=false;
        }
        // Passwords need six or more characters, so abc12 is rejected. A mismatch puts the error
        // on the confirmation field, not on the password field.
        if (textViews[4].getText().toString().length()<6){
            textViews[4].setError(getString(R.string.incorrect));
            valid=false;
        }
        if (!textViews[4].getText().toString().equals( textViews[5].getText().toString())){
            textViews[5].setError(getString(R.string.not_equal));
            valid=false;
        }
        if (valid) {
            // Values go by position: name, email, baseId, majorId, cityId, neighborhoodId,
            // password and a constant "1". Ids are sent as strings, so an unset neighborhood
            // travels as "-1".
            new RegisterTask(RegisterActivity.this, _li_progress)
                    .execute(new String[]{
                            textViews[0].getText().toString(),
                            textViews[1].getText().toString(),
                            baseId + "",
                            "" + majorId,
                            cityId + "",
                            neighborhoodId + "",
                            textViews[4].getText().toString(),
                            "1"});
        }
    }


    /**
     * Sends the registration while ProgressTask handles the given progress frame, then hands the
     * server reply to showResult.
     */
    private class RegisterTask extends ProgressTask {

        public RegisterTask(Activity activity, View view) {
            super(activity, view);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return registerUser((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((RalraniaModel) o);
        }

        /**
         * Uses strings[0] to strings[6] only. The trailing "1" is passed to the server as a
         * literal. registrationId is still empty if OneSignal has not reported an id yet.
         */
        protected RalraniaModel registerUser(String... strings) {
            // With a cropped photo, the Android URI is turned into a java.net.URI so a File can be
            // built and uploaded with the form; without a photo the file argument is null.
            if (imageUri != null) {
                URI converted = null;
                try {
                    converted = new URI(imageUri.toString());
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
                return new RalraniaModel.fromServer().register(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5],
                        strings[6], "1", registrationId,new File(converted));
            }
            else
            {
                return new RalraniaModel.fromServer().register(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5],
                        strings[6], "1", registrationId,null);
            }
        }

        protected void showResult(RalraniaModel model) {
            // ProgressTask's own post-execute step runs first, before any toast, whatever the
            // result.
            super.onPostExecute(model);
            // A null model means there is no usable reply; the user is asked to try again and the
            // screen stays open.
            if (model == null) {
                Toast.makeText(RegisterActivity.this, R.string.problem_tray_again, Toast.LENGTH_LONG)
                        .show();
            } else if (model.getStatusCode() == RalraniaModel.Status.OK.getCode()) {
                Toast.makeText(RegisterActivity.this, R.string.wellcome, Toast.LENGTH_LONG)
                        .show();
                // The API key is stored through both the activity and the application context
                // before finish() closes the screen.
                model.saveApiKey(RegisterActivity.this);
                model.saveApiKey(getApplicationContext());
                finish();
            } else if (model.getStatusCode() == RalraniaModel.Status.INCCORECT_EMAIL.getCode()) {
                Toast.makeText(RegisterActivity.this, R.string.email_isnot_valid, Toast.LENGTH_LONG)
                        .show();
            } else if (model.getStatusCode() == RalraniaModel.Status.NO_EXIST_BASE.getCode()) {
                Toast.makeText(RegisterActivity.this, R.string.incorrect_base, Toast.LENGTH_LONG)
                        .show();
            } else if (model.getStatusCode() == RalraniaModel.Status.REPETITIOUS_EMAIL.getCode()) {
                Toast.makeText(RegisterActivity.this, R.string.repetitious_email, Toast.LENGTH_LONG)
                        .show();
            } else if (model.getStatusCode() == RalraniaModel.Status.NO_EXIST_MAJOR.getCode()) {
                Toast.makeText(RegisterActivity.this, R.string.incorrect_major, Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    @BindView(R.id.picture)
    ImageView picture;
    /**
     * Set from the OneSignal callback on its own schedule. It stays empty until a non-null id
     * arrives.
     */
    private String registrationId = "";
    /**
     * -1 means no neighborhood is chosen. It is reset to -1 each time a new city is picked and is
     * sent as it stands when registering.
     */
    private int neighborhoodId=-1;
    @BindView(R.id._tv_neighborhoods)
    TextView _tv_neighborhoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Views must be bound before the load task and the toolbar listener below touch them.
        ButterKnife.bind(this);
        // Starts the fetch of bases and cities; the spinners stay empty until populateSpinners
        // runs.
        new LoadOptionsTask(this, _li_progress).execute(new Void[0]);
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                // A null registration id leaves any earlier value in place, so the field only ever
                // changes to a non-null id.
                if (registrationId != null) {
                    Log.d("debug", "registrationId:" + registrationId);
                    RegisterActivity.this.registrationId = registrationId;
                }
            }
        });
        _toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Picks an image through PicDialog and opens the cropper with an oval shape. The cropped
     * result arrives in onActivityResult, not here.
     */
    @OnClick(R.id.picture)
    void pictureClicked() {
        new PicDialog(this, new PicDialog.OnImagePickedListener() {
            @Override
            public void onImagePicked(Uri uri) {

                CropImage.activity(uri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .start(RegisterActivity.this);
            }
        }).show();
    }

    /**
     * Null until a crop succeeds; registerUser reads it to decide whether a photo file goes with
     * the request.
     */
    private Uri imageUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are handled; other request codes are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The kept URI is the cropped output and replaces any earlier choice. It is also
                // loaded into the picture view, which shows a placeholder until the image arrives.
                imageUri = result.getUri();
                Glide.with(this)
                        .load(imageUri)
                        .placeholder(ContextCompat.getDrawable(this, R.mipmap.ic_placeholder))
                        .crossFade()
                        .centerCrop().diskCacheStrategy(
                        DiskCacheStrategy.ALL).into(picture);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Fetches bases and cities in one server call. On success it builds both spinners and their
     * listeners; on failure it shows the ProgressTask error state with a retry that starts a new
     * task.
     */
    private class LoadOptionsTask extends ProgressTask {

        public LoadOptionsTask(Activity activity, View view) {
            super(activity, view);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBasesAndCities((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            populateSpinners((RalraniaModel) o);
        }

        protected void populateSpinners(final RalraniaModel model) {
            super.onPostExecute(model);
            // The info dialog appears on every completion, including a failed load.
            showInfoDialog();
            // Only the city list is checked here; the bases array is read further down in the same
            // branch.
            if (model != null && model.getCities() != null) {

                CityModel[] cityModelList = model.getCities();
                // A placeholder with id -1 goes at index 0, so server city i sits at index i + 1;
                // with three cities the adapter gets four entries.
                CityModel cityModel = new CityModel();
                cityModel.setName("انتخاب شهر");
                cityModel.setId(-1);
                CityModel[] cityNewCopy = new CityModel[cityModelList.length + 1];
                cityNewCopy[0] = cityModel;
                for (int i = 0; i < cityModelList.length; i++) {
                    cityNewCopy[i + 1] = cityModelList[i];
                }
                CityAdapter cityAdapter = new CityAdapter(RegisterActivity.this,
                        R.layout.simple_list_item_1,
                        cityNewCopy);
                _sp_city.setAdapter(cityAdapter);

                _tv_neighborhoods.setVisibility(View.GONE);
                _sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        final CityModel selectedCity = (CityModel) parent.getSelectedItem();
                            // The city field is written on every callback, including the first,
                            // before the flag is checked.
                            textViews[3].setText(selectedCity.getName());
                            // The first selection is the spinner's initial placeholder, not a user choice
                            if (cityInitialized)
                            {
                                cityInitialized=false;
                            }
                            else {
                                cityId = selectedCity.getId();
                                // Changing city drops any earlier neighborhood, so an id from a
                                // previous city is not sent.
                                neighborhoodId = -1;
                                // With no neighborhoods, the neighborhood field and label are
                                // hidden and neighborhoodId stays -1.
                                if (selectedCity.getNeighborhoods()==null ||selectedCity.getNeighborhoods().length==0)
                                {
                                    textViews[6].setEnabled(false);
                                    textViews[6].setVisibility(View.GONE);
                                    _tv_neighborhoods.setVisibility(View.GONE);

                                }
                                else {
                                    final NeighborhoodModel[] modules = selectedCity.getNeighborhoods();
                                    String[] strings = new String[modules.length];
                                    for (int i = 0; i < modules.length; i++) {
                                        strings[i] = modules[i].getName();
                                    }
                                    // Dialog item positions match the modules array, so the
                                    // callback can index it directly.
                                    new MaterialDialog.Builder(RegisterActivity.this)
                                            .items(strings)
                                            .itemsGravity(GravityEnum.END)
                                            .typeface("IRANSansMobile(FaNum).ttf",
                                                    "IRANSansMobile(FaNum).ttf")
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                                    NeighborhoodModel neighborhoodModel = modules[position];
                                                    textViews[6].setText(neighborhoodModel.getName());
                                                    textViews[6].setEnabled(false);
                                                    _tv_neighborhoods.setText(neighborhoodModel.getName());
                                                    _tv_neighborhoods.setVisibility(View.VISIBLE);
                                                    neighborhoodId = neighborhoodModel.getId();
                                                }
                                            })
                                            .show();
                                    // These lines run right after show(), so the label becomes
                                    // visible before the user picks; it keeps its old text until
                                    // the callback sets it.
                                    textViews[6].setVisibility(View.GONE);
                                    _tv_neighborhoods.setVisibility(View.VISIBLE);
                                }


                            }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Uses the same layout as the city list: a placeholder with id -1 at index 0 and
                // the server bases shifted up by one.
                BasesModel[] basesModelList = model.getBases();
                BasesModel baseModel = new BasesModel();
                baseModel.setName("انتخاب مقطع و رشته تحصیلی");
                baseModel.setId(-1);
                BasesModel[] baseNewCopy = new BasesModel[basesModelList.length + 1];
                baseNewCopy[0] = baseModel;
                for (int i = 0; i < basesModelList.length; i++) {
                    baseNewCopy[i + 1] = basesModelList[i];
                }
                BasesAdapter basesAdapter = new BasesAdapter(RegisterActivity.this,
                        R.layout.simple_list_item_1,
                        baseNewCopy);
                _sp_base.setAdapter(basesAdapter);
                _tv_major.setVisibility(View.GONE);
                _sp_base.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        BasesModel basesModel = (BasesModel) parent.getSelectedItem();
                            if (baseInitialized)
                            {
                                baseInitialized=false;
                            }
                            else {
                                // Picking the placeholder again after the first callback stores
                                // its name and sets baseId to -1.
                                textViews[2].setText(basesModel.getName());
                                baseId = basesModel.getId();
                                majorId = 0;
                                // If the base has no majors, no dialog opens and no major is kept.
                                if (basesModel.getMajors() != null && basesModel.getMajors().length != 0) {
                                    final MajorModel[] modules = basesModel.getMajors();
                                    String[] strings = new String[modules.length];
                                    for (int i = 0; i < modules.length; i++) {
                                        strings[i] = modules[i].getName();
                                    }
                                    new MaterialDialog.Builder(RegisterActivity.this)
                                            .items(strings)
                                            .itemsGravity(GravityEnum.END)
                                            .typeface("IRANSansMobile(FaNum).ttf",
                                                    "IRANSansMobile(FaNum).ttf")
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                                    MajorModel major = modules[position];
                                                    textViews[7].setText(major.getName());
                                                    _tv_major.setText(major.getName());
                                                    // majorId and the major field are set only here. If
                                                    // the dialog closes without a pick, majorId stays 0
                                                    // and the major field keeps its old text.
                                                    majorId = major.getId();
                                                    textViews[7].setEnabled(false);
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


            } else {
                // Reached when the reply is null or has no city list.
                showError();
                setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new task is built for each retry rather than reusing this one.
                        new LoadOptionsTask(RegisterActivity.this, _li_progress)
                                .execute(new Void[0]);
                    }
                });
            }
        }

        protected RalraniaModel loadBasesAndCities(Void... voids) {
            return new RalraniaModel.fromServer().getBasesAndCities();
        }
    }

    /**
     * Every toolbar menu item closes the screen; the item itself is not inspected.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        finish();
        return true;
    }

    private void showInfoDialog() {
        // Any exception from building or showing the dialog is caught and dropped, so the spinner
        // setup that follows still runs.
        try {
            new MaterialDialog.Builder(this)
                    .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                    .content(R.string.description_city)
                    .contentGravity(GravityEnum.CENTER)
                    .positiveText(R.string.ok)
                    .positiveColorRes(R.color.colorAccept)
                    .build()
                    .show();
        } catch (Exception e) {

        }
    }
}
