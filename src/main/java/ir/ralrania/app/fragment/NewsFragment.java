/*
 * Shows a paged news list inside a `PullToLoadView`, keeping the rows in the shared
 * `MainActivity.homePaging` section. The section's title holds the server's next-page value
 * between fragment instances. `onCreate` decides whether that section is reused as a cache, and
 * `onViewCreated` wires the pull callbacks and starts the first load. Each `FetchNewsTask` either
 * short-circuits with a status or requests one page, parses its news items and updates `nextPage`
 * and `canLoadMore`. `handleResult` then applies the status to the adapter, the error panel and
 * the empty-list text, and releases the `loading` flag after a short delay.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.srx.widget.PullCallback;
import com.srx.widget.PullToLoadView;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.adapter.ItemAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.NewsItem;
import ir.ralrania.app.model.Section;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends android.support.v4.app.Fragment {


    /**
     * True when `homePaging` already held rows at creation. The first fetch then returns
     * `##RELOAD` without a request, and `handleResult` sets it back to false.
     */
    private boolean fromCache = false;
    LinearLayout errorLayout;
    Button retryButton;
    PullToLoadView pullToLoad;
    private TextView descriptionText;
    /**
     * Cleared when the server gives no further page; `hasLoadedAllItems` reports its inverse to
     * the pull view.
     */
    private boolean canLoadMore = true;
    /**
     * Set in `onPreExecute` and cleared 300 ms after `handleResult`, so `isLoading` blocks
     * overlapping page requests.
     */
    private boolean loading = false;
    /**
     * Set by a refresh that cleared the list and showed placeholders, so `handleResult` hides the
     * placeholders once.
     */
    private boolean clearOnReload = false;
    /**
     * Request URL for the next page as sent by the server, or null when no page follows.
     */
    public String nextPage = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.fragment_pull_loader, container, false);

        // setup views
        errorLayout = rv.findViewById(R.id.lv_show_error_in_internet);
        retryButton = rv.findViewById(R.id.btn_try_again_home_page);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullToLoad.initLoad();
            }
        });

        pullToLoad = rv.findViewById(R.id.pullToLoadView);
        descriptionText = rv.findViewById(R.id.tv_description_this_pull);

        pullToLoad.isLoadMoreEnabled(canLoadMore);

        // recyclerView

        ShimmerRecyclerView recyclerView = pullToLoad.getRecyclerView();
        // The adapter is built over the shared rows list, which `onCreate` has already made
        // non-null.
        recyclerView.setAdapter(new ItemAdapter(getContext(),(ArrayList) MainActivity.homePaging.getRows(), AppUtils.PageType.Blog, AppUtils.DeleteButtonMode.WITH_OUT_ANY_THING, AppUtils.OpenAction.OpenUrl));
        recyclerView.setDemoLayoutReference(R.layout.layout_shimer_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        return rv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MainActivity.homePaging == null || MainActivity.homePaging.getRows() == null || MainActivity.homePaging.getRows().size() == 0) {
            MainActivity.homePaging = new Section();
            MainActivity.homePaging.setRows(new ArrayList());
            nextPage = MainActivity.homePaging.getTitle();
        }
        else {
            fromCache = true;
            // An empty stored title marks that the last page was already reached, so no further
            // page is requested.
            nextPage = "".equals(MainActivity.homePaging.getTitle()) ? null : MainActivity.homePaging.getTitle();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pullToLoad.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                new FetchNewsTask(getContext(), nextPage).execute();
            }

            @Override
            public void onRefresh() {
                // Online: hides the error and allows paging again. When the list is not cached, it
                // shows placeholders and empties the adapter before fetching the first page.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    errorLayout.setVisibility(View.GONE);
                    canLoadMore = true;
                    if (!fromCache) {
                        pullToLoad.getRecyclerView().showShimmerAdapter();
                        clearOnReload = true;
                        ((ItemAdapter) pullToLoad.getRecyclerView().getActualAdapter()).clear();
                        pullToLoad.getRecyclerView().getActualAdapter().notifyDataSetChanged();
                    }

                    // "reload" is turned into the first-page URL inside `doInBackground`.
                    new FetchNewsTask(getContext(), "reload").execute();
                } else {
                    // Offline with cached rows, the cached list stays visible and only the refresh
                    // indicator is stopped.
                    if (!fromCache) {
                        errorLayout.setVisibility(View.VISIBLE);
                        ((ItemAdapter) pullToLoad.getRecyclerView().getActualAdapter()).clear();
                        pullToLoad.getRecyclerView().getActualAdapter().notifyDataSetChanged();
                    }
                    // Ends the pull-to-refresh state after 300 ms, since no task will call
                    // `handleResult`.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToLoad.setComplete();
                        }
                    }, 300);
                }
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return !canLoadMore;
            }
        });
        // Offline on first show, the error panel appears only when there are no cached rows to
        // display.
        if (AppUtils.isNetworkAvailable(getContext())) {
            pullToLoad.initLoad();
        } else {
            if(!fromCache)
                errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_bar_text_news));
        ((MainActivity) getActivity()).setBottomBarVisibility(View.GONE);
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchNewsTask extends AsyncTask<String, Void, String> {
        String url = "";
        String label = "";
        Context context;
        private ArrayList<NewsItem> items;

        FetchNewsTask(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";

            items = new ArrayList<>();

            // With cached rows the first load makes no request; `handleResult` just clears
            // `fromCache`, so later refreshes hit the network.
            if (MainActivity.homePaging != null && MainActivity.homePaging.getRows().size() > 0 && fromCache) {
                return "##RELOAD";
            }

            // An empty stored title with rows and no `nextPage` means the last page is already
            // loaded. For example, after a response whose pagination was "", a further load-more
            // returns `##COMPLETED` with no request.
            if (MainActivity.homePaging != null && MainActivity.homePaging.getTitle() != null && MainActivity.homePaging.getTitle().equals("") && MainActivity.homePaging.getRows().size() > 0 && nextPage == null) {
                return "##COMPLETED";
            }

            if (MainActivity.homePaging == null) MainActivity.homePaging = new Section();

            String baseUrl = "";
            String path;

            try {
                AesCipher ac = new AesCipher();
                baseUrl = ac.decryptKey();
                path = ac.decrypt("CUpAOQ==");
            }
            catch (Exception e) {
                e.printStackTrace();
                path = "";
            }

            // "reload" stands for the first page
            if (url.equals("reload")) {
                // Any other value of `url` is the `nextPage` value taken unchanged from the
                // previous response.
                url = baseUrl + path;
            }

            String userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY,"0");
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // As in the home fetch, `post(formBody)` replaces the empty body, so the form with
            // `user_id` is what is sent.
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[]{}))
                    .post(formBody)
                    .build();

            try {

                JSONObject result;

                Response resp = client.newCall(request).execute();

                if (!resp.isSuccessful()) throw new IOException("Unexpected code " + resp);

                if (resp.code() == 200) {

                    response = resp.body().string();
                    result = new JSONObject(response);

                    if (result.has("news") && !result.isNull("news")) {
                        JSONArray news = result.getJSONArray("news");
                        int sLength = news.length();
                        for (int j = 0; j < sLength; j++) {
                            NewsItem newsItem = new NewsItem();
                            JSONObject element = news.getJSONObject(j);

                            // Missing or null fields fall back to "0" for the id and "" for the
                            // rest. The category id is set only when present.
                            String id = element.has("id") && !element.isNull("id") ? element.get("id").toString() : "0";
                            String title = element.has("title") && !element.isNull("title") ? element.get("title").toString() : "";
                            String link = element.has("mobileLink") && !element.isNull("mobileLink") ? element.get("mobileLink").toString() : "";
                            String date = element.has("date") && !element.isNull("date") ? element.get("date").toString() : "";

                            newsItem.setId(id);
                            newsItem.setTitle(title);
                            newsItem.setLink(link);
                            newsItem.setDate(date);

                            if (element.has("cat_id") && !element.isNull("cat_id")) {
                                newsItem.setCategoryId(element.get("cat_id").toString());
                            }

                            // Items are collected here and added to the adapter on the UI thread
                            // in `handleResult`.
                            items.add(newsItem);


                        }
                    }
                    // Stores the next-page value on the shared section so a later fragment
                    // instance can resume paging, or "" when there is none.
                    MainActivity.homePaging.setTitle(result.has("pagination") && !result.isNull("pagination") ? result.getString("pagination") : "");

                    // Absent, null and "" pagination all give null. For example, "" sets the title
                    // to "", `nextPage` to null and `canLoadMore` to false.
                    nextPage = result.has("pagination") && !result.isNull("pagination") && !result.getString("pagination").equals("") ? result.getString("pagination") : null;

                    if (nextPage == null) {
                        canLoadMore = false;
                    }

                    return "##OK_GET_INFO";

                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                }

            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";

            }

        }

        @Override
        protected void onPostExecute(String result) {

            // Uses the same guard as the home fragment: UI work is skipped on KitKat and later
            // once the pull view is detached, and exceptions are swallowed on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && pullToLoad != null && pullToLoad.isAttachedToWindow()) {
                handleResult(result, this.context, this.url, this.items);
            } else {
                try {

                    handleResult(result, this.context, this.url, this.items);

                } catch (Exception ignored) {}
            }
        }

        @Override
        protected void onPreExecute() {
            loading = true;
        }


    }

    private void handleResult(String result, Context context, String url, ArrayList<NewsItem> items) {
        // Hides the placeholders shown by `onRefresh` whatever the status, so they never stay up
        // after a failed reload.
        if(clearOnReload) {
            pullToLoad.getRecyclerView().hideShimmerAdapter();
            clearOnReload = false;
        }
        switch (result) {
            case "##OK_GET_INFO":
                errorLayout.setVisibility(View.GONE);
                ((ItemAdapter) pullToLoad.getRecyclerView().getActualAdapter()).addItems(items);
                // Shows the no-news text when the shared rows list is still empty after this page.
                if (MainActivity.homePaging.getRows().size() == 0) {
                    descriptionText.setText(getString(R.string.have_not_any_news));
                    descriptionText.setVisibility(View.VISIBLE);
                } else {
                    descriptionText.setText("");
                    descriptionText.setVisibility(View.GONE);
                }
                break;
            case "##COMPLETED":
                canLoadMore = false;
                errorLayout.setVisibility(View.GONE);
                if (MainActivity.homePaging.getRows().size() == 0) {
                    descriptionText.setText(getString(R.string.have_not_any_news));
                    descriptionText.setVisibility(View.VISIBLE);
                } else {
                    descriptionText.setText("");
                    descriptionText.setVisibility(View.GONE);
                }
                break;

            case "##RELOAD":
                errorLayout.setVisibility(View.GONE);
                fromCache = false;
                break;

            case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                // A known next page means a load-more failed. The dialog's retry re-runs the same
                // `url`, which is already the full address even for a first-page task.
                if (MainActivity.homePaging.getTitle() != null && nextPage != null && !nextPage.equals("")) {
                    AppUtils.showRetryDialog(context, "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new FetchNewsTask(context, url).execute();
                            pullToLoad.showLoadMoreProgress();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                } else {
                    // With no next page, such as a failed first page, the full error panel is
                    // shown instead of the dialog.
                    errorLayout.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Runs on every status, so the pull view's progress always ends and `loading` is released
        // for the next page request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                pullToLoad.setComplete();
            }
        }, 300);
    }


}
