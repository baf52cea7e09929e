package ir.ralrania.app.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import ir.ralrania.app.R;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the older screens' requests. Every request is a POST, either to a full URL
 * (sendRequest) or to a path of the older server API, the same one RalraniaModel uses. The
 * subclass returns a result code, which onResult hands on: 1 runs onSuccess, any other code
 * (2 input refused by the server, 3 failed, 5 unreadable reply) shows a toast in onFailure.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String API_URL = "http://school.example/api/v2/";
    private static final OkHttpClient client = new OkHttpClient();

    protected Activity activity;
    private Integer resultCode;

    public BaseAsyncTask(Activity activity) {
        this.activity = activity;
    }

    protected String sendRequest(String url, FormBody.Builder params) throws IOException {
        return post(url, params.build());
    }

    protected String postForm(String path, FormBody.Builder params) throws IOException {
        return post(API_URL + path, params.build());
    }

    protected String postMultipart(String path, MultipartBody.Builder params) throws IOException {
        return post(API_URL + path, params.setType(MultipartBody.FORM).build());
    }

    private String post(String url, RequestBody body) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result instanceof Integer) {
            onResult((Integer) result);
        }
    }

    protected void onResult(Integer result) {
        if (result != null && result == 1) {
            onSuccess();
        } else {
            resultCode = result;
            onFailure();
        }
    }

    protected void onSuccess() {
    }

    protected void onFailure() {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, resultCode != null && resultCode == 2
                    ? R.string.error_in_validate : R.string.error_in_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        onCancel();
    }

    protected void onCancel() {
    }

    /**
     * The folder downloaded files are saved in; folder null gives the folder itself.
     */
    public static File getDownloadDirectory(Context context, String folder) {
        File dir = AppUtils.getSaveDir(context);
        return folder == null ? dir : new File(dir, folder);
    }
}
