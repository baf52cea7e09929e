/*
 * Shows a home page list backed by the shared `MainActivity.recentItems`. It fetches the list from
 * the server only when the list is empty, so rows already held by `MainActivity` are redrawn
 * without a request. `FetchHomeTask` posts the stored user id, replaces the shared list's contents
 * with the parsed sections, and returns a status string. Its `onPostExecute` turns that string
 * into either an adapter refresh or the visible error layout. The retry button re-enters the same
 * `loadHome` path.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.adapter.HomePageAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HomeFragment2 extends android.support.v4.app.Fragment {

    /**
     * Shows placeholder rows while loading and then the real adapter built over
     * `MainActivity.recentItems`.
     */
    ShimmerRecyclerView recyclerView;
    /**
     * Error panel; `loadHome` hides it and a failed fetch shows it again.
     */
    LinearLayout errorLayout;
    Button retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.fragment_home, container, false);

        initViews(rv);
        loadHome();

        return rv;
    }

    private void initViews(View rv) {
        errorLayout = rv.findViewById(R.id.lv_show_error_in_internet);
        retryButton = rv.findViewById(R.id.btn_try_again_home_page);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHome();
            }
        });

        recyclerView = (ShimmerRecyclerView) rv.findViewById(R.id.shimmer_recycler_view_home_page);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDemoLayoutReference(R.layout.layout_shimer_home_page);
        // The adapter holds the shared list itself, so the background task fills that list and
        // `notifyDataSetChanged` redraws it. `onCreate` runs before this and guarantees the list
        // is not null.
        recyclerView.setAdapter(new HomePageAdapter(getContext(), MainActivity.recentItems, getFragmentManager()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Resets the static checked states kept by `LevelItemsFragment` whenever this fragment is
        // created.
        LevelItemsFragment.checkedStates = null;

        // Must run before `onCreateView`, which hands this list to the adapter, and before
        // `loadHome` reads its size.
        if (MainActivity.recentItems == null) {
            MainActivity.recentItems = new ArrayList<>();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getFragmentManager().findFragmentByTag("RadioFragment") != null){
            getFragmentManager().findFragmentByTag("RadioFragment").getView();

        }
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_bar_radio));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-enables the options menu on a fragment tagged `RadioFragment` if one is present in
        // the same fragment manager.
        if (getFragmentManager().findFragmentByTag("RadioFragment") != null) {
            getFragmentManager().findFragmentByTag("RadioFragment").setHasOptionsMenu(true);
        }
    }

    private void loadHome() {
        errorLayout.setVisibility(View.GONE);
        // A non-empty list means the rows are already loaded, so they are only redrawn. For
        // example, three cached sections give no request at all.
        if (MainActivity.recentItems != null && MainActivity.recentItems.size() > 0) {
            recyclerView.getActualAdapter().notifyDataSetChanged();

        } else {
            new FetchHomeTask().execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchHomeTask extends AsyncTask<Integer, Integer, String> {
        public FetchHomeTask(){}

        @Override
        protected String doInBackground(Integer... params) {
            // Uses "0" as the user id when no id has been stored in settings.
            String userId = AppUtils.getSetting(getContext(), AppConstants.ProfileKeys.USER_ID_KEY,"0");

            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Stays empty if `decryptKey` throws, and `path` falls back to empty in the same
            // catch.
            String baseUrl = "";
            String path;

            try {
                AesCipher ac = new AesCipher();
                baseUrl = ac.decryptKey();
                path = ac.decrypt("FU5TIzLlpx5FJQ==");
            }
            catch (Exception e) {
                e.printStackTrace();
                path = "";
            }

            // `post(formBody)` replaces the empty body passed to `method`, so the request carries
            // the `user_id` form. `FORCE_NETWORK` bypasses the HTTP cache.
            Request request = new Request.Builder()
                    .url(baseUrl + path)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[]{}))
                    .post(formBody)
                    .cacheControl(okhttp3.CacheControl.FORCE_NETWORK)
                    .build();

            try {

                Response resp = client.newCall(request).execute();

                // Any non-2xx status throws here and ends in the catch below, which returns the
                // same error string as the non-200 branch.
                if (!resp.isSuccessful()) throw new IOException("Unexpected code " + resp);

                if (resp.code() == 200) {
                    String response = resp.body().string();

                    JSONObject result = new JSONObject(response);

                    if (MainActivity.recentItems == null) {
                        MainActivity.recentItems = new ArrayList<>();
                    }

                    // The list is emptied before `addAll`, so a repeated fetch replaces the
                    // sections instead of appending duplicates.
                    if (MainActivity.recentItems.size() > 0 ) {
                        MainActivity.recentItems.clear();
                    }

                    MainActivity.recentItems.addAll(HomeFragment.parseSections(result));

                    return "##OK_GET_INFO";

                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                }

            } catch (Exception e) {
                e.printStackTrace();
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";

            }

        }

        @Override
        protected void onPostExecute(String result) {
            // `isAttachedToWindow` exists only from KitKat on; there it skips all UI work once the
            // fragment's view has left the window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && errorLayout != null && errorLayout.isAttachedToWindow()) {
                recyclerView.hideShimmerAdapter();

                switch (result) {
                    case "##OK_GET_INFO":
                        recyclerView.getActualAdapter().notifyDataSetChanged();
                        break;

                    case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                        errorLayout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        errorLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }else {
                try {
                    recyclerView.hideShimmerAdapter();

                    switch (result) {
                        case "##OK_GET_INFO":
                            recyclerView.getActualAdapter().notifyDataSetChanged();
                            break;

                        case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                            errorLayout.setVisibility(View.VISIBLE);
                            break;

                        default:
                            errorLayout.setVisibility(View.VISIBLE);
                            break;
                    }

                } catch (Exception ignored) {

                }
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before `doInBackground`, so placeholder rows show for the
            // whole request.
            recyclerView.showShimmerAdapter();

        }

    }

}
