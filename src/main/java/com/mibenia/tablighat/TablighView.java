/*
 * Loads one Tabligh record over HTTP from a URL held in the app manifest's "server_tabligh"
 * meta-data, shows its image, and opens its link when the image is tapped. Each constructor calls
 * init, which inflates the layout, reads the URL and starts a LoadTask. The task hides the view,
 * fetches and parses JSON on a background thread, then shows or hides the view on the main thread.
 * The serverUrl field is written before the task starts and read by the background thread. The
 * tabligh field is written on the main thread and read by onClick and getTabligh.
 */
package com.mibenia.tablighat;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import ir.ralrania.app.R;

public class TablighView extends FrameLayout implements View.OnClickListener {

    /**
     * Null when no URL was found or the meta-data lookup threw; otherwise it holds the running or
     * finished load so that detaching can cancel it.
     */
    private LoadTask loadTask;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("TablighView", "onDetachedFromWindow");
        // A cancelled AsyncTask never runs onPostExecute, so a detached view is not made visible
        // or given an image later.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Returns null until a load has finished with a parsed record.
     */
    public Tabligh getTabligh() {
        return tabligh;
    }

    private String serverUrl;
    private View root;
    private ImageView imageView;
    private Tabligh tabligh;

    public TablighView(Context context) {
        super(context);
        init(context, null);
    }

    public TablighView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TablighView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TablighView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Each constructor runs this, so every instance starts its own network request as soon as it
     * is built.
     */
    private void init(Context context, AttributeSet attrs) {
        root = inflate(context, R.layout.tabligh_layout, this);
        imageView = (ImageView) root.findViewById(R.id._img_tabligh);
        try {
            // A null meta-data bundle makes bundle.getString throw NullPointerException, which the
            // catch below logs with the same message as a missing key.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            serverUrl = bundle.getString("server_tabligh");
            if (serverUrl == null) {
                Log.e("TablighView", "Dear developer. Don't forget to configure <meta-data android:name=\"server_tabligh\" android:value=\"http://www.abc.com\"/> in your AndroidManifest.xml file.");
            } else {
                // The task is started only when a URL exists, so loadTask stays null in both error
                // paths.
                loadTask = new LoadTask();
                loadTask.execute();
            }
        } catch (Exception e) {
            Log.e("TablighView", "Dear developer. Don't forget to configure <meta-data android:name=\"server_tabligh\" android:value=\"http://www.abc.com\"/> in your AndroidManifest.xml file.");
        }
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * The type arguments are no input, no progress updates, and a Tabligh result that is null on
     * any failure.
     */
    private class LoadTask extends AsyncTask<Void, Void, Tabligh> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The view stays hidden until a record arrives, so an empty frame is never shown while
            // loading or after a failed load.
            setVisibility(View.GONE);
        }

        @Override
        protected Tabligh doInBackground(Void... params) {
            return fetchTabligh(params);
        }

        @Override
        protected void onPostExecute(Tabligh tabligh) {
            showTabligh(tabligh);
        }

        protected void showTabligh(Tabligh tabligh) {
            super.onPostExecute(tabligh);
            // A null result, from a network or parse failure, keeps the view gone.
            if (tabligh == null) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                TablighView.this.tabligh = tabligh;
                // Glide loads the image asynchronously. The click listener is attached only after
                // the record is stored, so a tap always finds a non-null tabligh.
                Glide.with(getContext())
                        .load(tabligh.getImageUrl())
                        .into(TablighView.this.imageView);
                TablighView.this.imageView.setOnClickListener(TablighView.this);
            }
        }

        /**
         * Every exception is swallowed, so any failure in the request, the body read or Gson
         * parsing returns null instead of crashing the background thread.
         */
        protected Tabligh fetchTabligh(Void[] ars) {
            Tabligh tabligh = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .get()
                        .url(serverUrl)
                        .build();
                // The call runs synchronously with execute(), which is allowed only because this
                // method runs from doInBackground.
                String tablighString = client.newCall(request).execute().body().string();
                Gson gson = new Gson();
                tabligh = gson.fromJson(tablighString, Tabligh.class);
            } catch (Exception ignored) {

            }
            return tabligh;
        }
    }

    @Override
    public void onClick(View v) {
        // Guards clicks that reach this listener before a record has loaded.
        if (tabligh != null) {
            try {
                // If no installed activity handles the link, the exception is printed and the tap
                // does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tabligh.getLink()));
                this.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
