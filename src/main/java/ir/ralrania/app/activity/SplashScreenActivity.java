/*
 * Shows the launch screen and decides how to reach MainActivity. With a network, StartupTask posts
 * device and usage details as a multipart form and stores what the reply holds: home sections in
 * MainActivity.pendingItems, a few settings, and a rebuilt category table. On success,
 * MainActivity opens once both the reply and a two-second timer are done, whichever finishes last.
 * A launch flagged as coming from a notification runs MainActivity.DownloadsTask at once. When
 * offline or when the request fails, that task runs only if the local database holds both
 * downloads and categories; otherwise a retry-or-cancel dialog appears.
 */
package ir.ralrania.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import ir.ralrania.app.R;
import ir.ralrania.app.fragment.HomeFragment;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.Category;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.DownloadDatabase;
import ir.ralrania.app.utils.ServiceCountOnlineInApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreenActivity extends AppCompatActivity {

    private SharedPreferences settings;
    private Boolean pendingFlag = false;

    ProgressBar progressBar;
    int unusedCounter = 0;
    /**
     * delayElapsed and dataReady are a handshake between the timer and StartupTask. Each side sets
     * its own flag and opens MainActivity only if the other flag is already set, so navigation
     * happens after both are done. The Handler is created on the main thread and onPostExecute
     * runs there too, so the flags are never touched concurrently.
     */
    Boolean delayElapsed = false;
    Boolean dataReady = false;

    @Override

    protected void attachBaseContext(Context context) {
        // Wrapping the base context lets Calligraphy apply the fontPath attribute and the default
        // font while layouts are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView so the splash layout is inflated
        // with it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum)_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_splash_screen);
        Bundle extras = getIntent().getExtras();
        // A notification launch skips the timer, the service, the version label and the server
        // call, and hands straight to DownloadsTask.
        if (extras != null && extras.getBoolean(AppConstants.EXTRA_FROM_NOTIFICATION, false)) {
            new MainActivity.DownloadsTask(this).execute();
            return;
        }
        Handler han = new Handler();
        // Example: if the reply arrives at 800 ms, dataReady waits until this runs at 2000 ms and
        // navigation happens here. If the reply arrives at 3000 ms, this only sets delayElapsed
        // and onPostExecute navigates.
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayElapsed = true;
                if (dataReady) {
                    // Clearing the flag after navigating keeps the other side from starting
                    // MainActivity a second time.
                    delayElapsed = false;
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000L);
        Intent intent = new Intent(this, ServiceCountOnlineInApp.class);
        startService(intent);
        settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_splash);
        TextView tv = (TextView) findViewById(R.id.version_app);
        tv.setText(String.format(getString(R.string.version_app), "5.01-bz"));
        // The bottom padding equals the navigation bar height reported by AppUtils, which keeps
        // the label above that bar.
        tv.setPadding(0,0,0, AppUtils.getNavigationBarHeight(this));
        // Only the online branch contacts the server. The offline branch reads the local database
        // alone.
        if (AppUtils.isNetworkAvailable(this)) {
            new StartupTask(this).execute();
        } else {
            DownloadDatabase dataBaseHelper = new DownloadDatabase(this);
            dataBaseHelper.openDatabase();
            int downloadsCount = dataBaseHelper.getAllDownloads().size();
            int countCategory = dataBaseHelper.getAllCategories().size();
            // Starting offline needs rows in both tables. A zero count in either one leads to the
            // dialog.
            if (downloadsCount > 0 && countCategory > 0) {
                new MainActivity.DownloadsTask(this).execute();
            } else {
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.error_in_connection))
                        .setMessage(getString(R.string.error_in_internet_plz_check)).setPositiveButton(R.string.try_again_btn_dialog, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry starts StartupTask without rechecking the network. A
                                // failed request ends in onPostExecute's error branch, which
                                // repeats this same database check.
                                new StartupTask(SplashScreenActivity.this).execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert);
                dialog.show();
            }
            // The database is closed once the counts are read; the dialog and DownloadsTask do not
            // use this helper.
            dataBaseHelper.close();
        }
    }

    /**
     * Starts at 0, so the first back press is always far more than two seconds after it and only
     * shows the hint.
     */
    private long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                long currentPressTime = event.getDownTime();
                // Example: a press recorded at 10000 ms followed by one whose down time is 11500
                // ms gives 1500 < 2000, so the process is killed. A press at 12500 ms instead
                // shows the hint again and becomes the new reference.
                if (currentPressTime - lastBackPressTime < 2 * 1000) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    AppUtils.showSnackbar(this, getString(R.string.doubleClick), 0);
                    lastBackPressTime = event.getEventTime();
                }
                // Returning true consumes the back press, so the default handling that would
                // finish the activity never runs.
                return true;
            } else {
                // Key-up and other actions of the back key go to the default handling.
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs the startup request off the main thread and returns one of two marker strings, which
     * onPostExecute uses to choose between navigating and the offline fallback. The activity
     * passed in supplies settings access and is the context for intents and dialogs.
     */
    @SuppressLint("StaticFieldLeak")
    private class StartupTask extends AsyncTask<Integer, String, String> {

        String deviceId;
        String sdkVersion;
        String appVersion;
        DownloadDatabase dbHelper;
        Activity activity;
        String osName = "android";
        String playerId;

        public StartupTask(Activity activity) {
            // The helper is created here but opened only around each use and closed right after.
            this.dbHelper = new DownloadDatabase(activity);
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Integer... params) {
            deviceId = AppUtils.getDeviceName();
            String brand = Build.MANUFACTURER;
            String model = Build.MODEL;
            sdkVersion = Build.VERSION.SDK_INT + "";
            appVersion = "102";
            // Both IDs default to "0" when no value is stored. The product ID is overwritten below
            // from the reply's "id", so the next startup sends it back as pre_id.
            String userId = AppUtils.getSetting(activity, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            String productId = AppUtils.getSetting(activity, AppConstants.ProfileKeys.PRODUCT_ID_KEY, "0");

            // This value is read before the listener below can run, so the form carries the token
            // saved on an earlier startup. A token fetched now is only sent on a later one.
            playerId = AppUtils.getSetting(activity, AppConstants.ProfileKeys.FILE_TYPE_KEY, "");

            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // The callback is asynchronous and can complete after this task has already
                    // returned.
                    AppUtils.saveSetting(activity, AppConstants.ProfileKeys.FILE_TYPE_KEY, instanceIdResult.getToken());
                }
            });

            // Adds up every stored value as an int, so each value must parse as an integer.
            // Example: entries "30" and "45" give a duration of 75. The preferences are cleared
            // after a successful reply, so each report covers only the time since the last
            // success.
            SharedPreferences spInstall = getSharedPreferences("t_i_a", Context.MODE_PRIVATE);
            Map<String, ?> map = spInstall.getAll();
            int seconds = 0;
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                int second = Integer.parseInt(entry.getValue().toString());
                seconds += second;
            }

            if (playerId == null)
                playerId = "";
            // Every part must be non-null, which is why playerId is defaulted just above.
            MultipartBody headers = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .addFormDataPart("player_id", playerId)
                    .addFormDataPart("brand", brand)
                    .addFormDataPart("model", model)
                    .addFormDataPart("os", osName)
                    .addFormDataPart("os_version", sdkVersion)
                    .addFormDataPart("app_version", appVersion)
                    .addFormDataPart("pre_id", productId)
                    .addFormDataPart("duration", seconds + "")
                    .build();
            // Connecting and sending are each limited to 10 seconds; waiting for the reply may
            // take up to 30.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();

            String header = "";
            String encryptData = "";
            try {
                // The request URL is the decryptKey() result followed by the encrypt("") result.
                // An exception here is printed and the initial values are kept.
                AesCipher c = new AesCipher();
                header = c.decryptKey();
                encryptData = c.encrypt("");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // post() replaces the empty body given to method(), so the multipart form is what gets
            // sent. FORCE_NETWORK bypasses any cached response.
            Request request = new Request.Builder()
                    .url(header + encryptData)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(headers)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Any non-2xx status closes the response and throws. The outer catch turns that
                // into the error result.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // Only status 200 parses the body. Other 2xx codes return the error result.
                if (response.code() == 200) {
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // The shared list is created on first use and its old contents are
                        // replaced, never appended to.
                        if (MainActivity.pendingItems == null) {
                            MainActivity.pendingItems = new ArrayList<>();
                        }
                        if (MainActivity.pendingItems.size() > 0) {
                            MainActivity.pendingItems.clear();
                        }
                        MainActivity.pendingItems.addAll(HomeFragment.parseSections(jsonData));
                        // The flag is saved as "1" only when forceLogin is present, non-null and
                        // false. A missing, null or true value removes the setting.
                        if (jsonData.has("forceLogin") && !jsonData.isNull("forceLogin") && !jsonData.getBoolean("forceLogin")) {
                            AppUtils.saveSetting(activity, AppConstants.ProfileKeys.FILE_CLASS_KEY, "1");
                        } else
                            AppUtils.removeSetting(activity, AppConstants.ProfileKeys.FILE_CLASS_KEY);
                    }

                    if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                        String id = jsonObject.get("id").toString();
                        AppUtils.saveSetting(activity, AppConstants.ProfileKeys.PRODUCT_ID_KEY, id);
                    }

                    // Each of the four arrays becomes categories tagged with its PageType. A
                    // missing or null array is skipped, and a non-numeric id throws and ends in
                    // the error result.
                    if (jsonObject.has("cats") && !jsonObject.isNull("cats")) {
                        JSONObject jsonObject0 = jsonObject.getJSONObject("cats");
                        ArrayList<Category> allCategories = new ArrayList<>();
                        if (jsonObject0.has("home") && !jsonObject0.isNull("home")) {
                            JSONArray jsonArray2 = jsonObject0.getJSONArray("home");
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                Category category = new Category();
                                category.setType(AppUtils.PageType.HomePage.getString());
                                category.setTitle(jsonArray2.getJSONObject(i).get("title").toString());
                                category.setId(Integer.parseInt(jsonArray2.getJSONObject(i).get("cat_id").toString()));
                                allCategories.add(category);
                            }
                        }
                        if (jsonObject0.has("radio") && !jsonObject0.isNull("radio")) {
                            JSONArray jsonArray2 = jsonObject0.getJSONArray("radio");
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                Category category = new Category();
                                category.setType(AppUtils.PageType.Radio.getString());
                                category.setTitle(jsonArray2.getJSONObject(i).get("title").toString());
                                category.setId(Integer.parseInt(jsonArray2.getJSONObject(i).get("cat_id").toString()));
                                allCategories.add(category);
                            }
                        }
                        if (jsonObject0.has("blog") && !jsonObject0.isNull("blog")) {
                            JSONArray jsonArray2 = jsonObject0.getJSONArray("blog");
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                Category category = new Category();
                                category.setType(AppUtils.PageType.Blog.getString());
                                category.setTitle(jsonArray2.getJSONObject(i).get("title").toString());
                                category.setId(Integer.parseInt(jsonArray2.getJSONObject(i).get("cat_id").toString()));
                                allCategories.add(category);
                            }
                        }
                        if (jsonObject0.has("video_blog") && !jsonObject0.isNull("video_blog")) {
                            JSONArray jsonArray2 = jsonObject0.getJSONArray("video_blog");
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                Category category = new Category();
                                category.setType(AppUtils.PageType.VideoBlog.getString());
                                category.setTitle(jsonArray2.getJSONObject(i).get("title").toString());
                                // Video blog entries take their id from "l1_id" instead of
                                // "cat_id".
                                category.setId(Integer.parseInt(jsonArray2.getJSONObject(i).get("l1_id").toString()));
                                allCategories.add(category);
                            }
                        }
                        // The table is emptied and then refilled with the freshly parsed list. A
                        // failed insert reports an error even though the server call succeeded.
                        dbHelper.openDatabase();
                        dbHelper.clearTable("category");
                        boolean catResult = dbHelper.insertCategories(allCategories);
                        if (!catResult) {
                            dbHelper.close();
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        } else
                            dbHelper.close();
                    }
                    // Success does not require "data" or "cats"; a reply with neither still counts
                    // as OK and leaves the stored categories unchanged.
                    return "##OK_GET_INFO";
                } else
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

            } catch (Exception e) {
                // Network, JSON and number-parsing failures all arrive here and fall through to
                // the error result.
                e.printStackTrace();
            }
            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
        }

        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the bar is visible for the whole
            // request.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            switch (result) {
                case "##OK_GET_INFO":
                    // Clearing these preferences resets the duration total sent on the next
                    // startup.
                    SharedPreferences spInstall = getSharedPreferences("t_i_a", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spInstall.edit();
                    editor.clear();
                    editor.apply();
                    // This is the task's side of the handshake with the two-second timer in
                    // onCreate.
                    dataReady = true;
                    if (delayElapsed) {
                        dataReady = false;
                        Intent intent = new Intent(activity, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;

                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    // Same fallback as the offline branch of onCreate: continue with local data if
                    // both tables have rows, otherwise ask the user.
                    dbHelper.openDatabase();
                    int downloadsCount = dbHelper.getAllDownloads().size();
                    int countCategory = dbHelper.getAllCategories().size();
                    if (downloadsCount > 0 && countCategory > 0) {
                        new MainActivity.DownloadsTask(activity).execute();
                    } else {
                        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(activity)
                                .setTitle(getString(R.string.error_in_connection))
                                .setMessage(getString(R.string.error_in_internet_plz_check)).setPositiveButton(R.string.try_again_btn_dialog, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A fresh task is created because an AsyncTask instance
                                        // can be executed only once.
                                        new StartupTask(activity).execute();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert);
                        dialog.show();
                    }
                    // Closed on both sub-branches once the counts have been read.
                    dbHelper.close();
                    break;
            }
        }

    }
}
