/*
 * Shows a screen with one update button. Each tap starts an UpdateCheckTask, which posts the
 * stored user id and a fixed version number to a server address. That address is built from two
 * values decrypted by AesCipher. The task reads a "link" field from the JSON reply and opens it
 * with an ACTION_VIEW intent. The loading dialog is shown in onPreExecute on the main thread, and
 * fetchLink runs off it from doInBackground. showResult then runs on the main thread, dismisses
 * the dialog and branches on the result string. fetchLink leaves the link in a field that
 * showResult reads later.
 */
package ir.ralrania.app.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;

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

public class ForceToUpdateActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //-------------connect to calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum)_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_force_to_update);

        //----- get button
        Button goTOUpdate = findViewById(R.id.button_go_to_update);
        goTOUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is made per tap because an AsyncTask instance can be executed only
                // once.
                AsyncTask updateCheckTask = new UpdateCheckTask(ForceToUpdateActivity.this);
                updateCheckTask.execute(new Integer[0]);
            }
        });


    }

    //----------------------------------------------------------------------//
    //----------------------------------------------------------------------//
    //----------------------------------------------------------------------//

    @SuppressLint("StaticFieldLeak")
    public static class UpdateCheckTask extends AsyncTask {
        /**
         * Written by fetchLink on the background thread and read by showResult on the main thread;
         * stays empty unless the reply held a non-null link.
         */
        String link = "";
        /**
         * The context is held for the whole task to build the dialog, read settings, start the
         * intent and show toasts; the static-field-leak lint warning is suppressed for this class.
         */
        Context context;
        SpotsDialog dialog;
        AesCipher cryptoHelper;

        //--------------------------------------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------------
        UpdateCheckTask(Context con) {
            // If building the cipher fails, the exception is only printed and cryptoHelper stays
            // null, so fetchLink builds it again.
            this.context = con;
            //-------------crypto object
            try {
                this.cryptoHelper = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Created before the background work starts; showResult dismisses it for every result
            // string.
            dialog = new SpotsDialog(context, R.style.DialogLoading);
            dialog.show();
        }

        protected String fetchLink(Integer... urls) {
            //-------------decrypt data
            String urlSuffix = "";
            String urlPrefix = "";
            try {
                // Both branches decrypt the same prefix and suffix; the else branch first builds
                // the cipher the constructor could not. On any exception the parts not yet
                // decrypted stay empty strings.
                if (this.cryptoHelper != null) {
                    urlPrefix = this.cryptoHelper.decryptKey();
                    urlSuffix = this.cryptoHelper.decrypt("El9TKymv");
                } else {
                    this.cryptoHelper = new AesCipher();
                    urlPrefix = this.cryptoHelper.decryptKey();
                    urlSuffix = this.cryptoHelper.decrypt("El9TKymv");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            //------------get data from user settings
            String userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            String appVersion = "102";
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .addFormDataPart("version", appVersion).build();
            // Allows 10 seconds to connect and to write, and 30 to read; a timeout throws and ends
            // in the catch below, giving the server-error string.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
            // In OkHttp's builder the later post call replaces the method and body set just before
            // it, so the multipart form is what gets sent.
            Request request = new Request.Builder()
                    .url(urlPrefix + urlSuffix)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(requestBody)
                    .build();
            Response response;
            try {
                response = client.newCall(request).execute();
                // Any non-2xx status throws here and is turned into the server-error string by the
                // catch at the end.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                //---------------parsing server response
                int result = response.code();
                // Only status 200 is parsed; another 2xx code such as 204 closes the response and
                // reports a server error.
                if (result == 200) {
                    String jsonData = response.body().string();
                    //-------------get link to update
                    JSONObject linkObj = new JSONObject(jsonData);
                    // {"link": null} and {} both give the server-error string; only a present,
                    // non-null value is stored and reported as success.
                    if (linkObj.has("link") && !linkObj.isNull("link")) {
                        link = linkObj.get("link").toString();
                        return "##OK_GET_INFO";
                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                } else {
                    response.close();
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        protected void showResult(String result) {
            dialog.dismiss();
            switch (result) {
                case "##OK_GET_INFO":
                    // The link is handed to whatever app handles ACTION_VIEW for that URI; if none
                    // exists, a toast is shown instead.
                    Uri uri = Uri.parse(link);
                    Intent go_to_store = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(go_to_store);
                    } catch (ActivityNotFoundException e1) {
                        Toast.makeText(context, context.getString(R.string.you_have_not_app_for_show_profile_resume),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, "");
                    break;

                default:
                    Toast.makeText(context, context.getString(R.string.error_in_internet),
                            Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] maps) {
            // The raw AsyncTask receives the array given to execute, which is an Integer array, so
            // the cast holds.
            return fetchLink((Integer[]) maps);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread; the result is the string fetchLink returned.
            showResult((String) result);
        }
    }

}
