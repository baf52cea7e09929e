/*
 * Shows a paged, pull-to-refresh grid of advice videos whose rows live in the shared
 * MainActivity.radioPaging section, so a list fetched earlier survives this fragment being
 * recreated. The PullToLoadView callback starts an AdviceLoadTask for a refresh or for the next
 * page. The task posts a form carrying the stored user id, parses the returned video_moshavereh
 * array into Detail items and the pagination cursor, and reports a status string that starts with
 * ##. handleResponse turns that status into view changes and, 300 ms later, clears isLoading and
 * ends the pull indicator. onCreate must run before any load, since it seeds radioPaging and
 * nextPage.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import ir.ralrania.app.activity.SubVideoAdviceActivity;
import ir.ralrania.app.adapter.NewsAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.Detail;
import ir.ralrania.app.model.Section;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.AutoFitGridLayout;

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

public class AdviceListFragment2 extends Fragment {
    PullToLoadView pullToLoadView;
    Button retryButton;
    LinearLayout errorLayout;
    private TextView emptyText;
    /**
     * True while the rows come from an earlier radioPaging. The first load then answers ##RELOAD
     * without a request, and handleResponse clears the flag so later loads go to the network.
     */
    private boolean loadedFromCache = false;
    /**
     * Feeds hasLoadedAllItems. Only a refresh sets it back to true, and a response with an empty
     * pagination turns it false.
     */
    private boolean hasMorePages = true;
    /**
     * Set in onPreExecute and cleared 300 ms after handleResponse; it is reported to
     * PullToLoadView through the callback's isLoading().
     */
    private boolean isLoading = false;
    /**
     * Marks a refresh that showed the shimmer placeholder, so the next response hides it again.
     */
    private boolean refreshing = false;
    /**
     * Address of the next page taken from the last response's pagination field, or null when none
     * is left; it mirrors radioPaging's title, with an empty title read as null.
     */
    public String nextPage = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pull_loader, container, false);
        errorLayout = (LinearLayout) v.findViewById(R.id.lv_show_error_in_internet);
        retryButton = (Button) v.findViewById(R.id.btn_try_again_home_page);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying repeats the initial load started in onViewCreated.
                pullToLoadView.initLoad();
            }
        });
        pullToLoadView = (PullToLoadView) v.findViewById(R.id.pullToLoadView);
        emptyText = (TextView) v.findViewById(R.id.tv_description_this_pull);
        pullToLoadView.isLoadMoreEnabled(hasMorePages);
        ShimmerRecyclerView recycler = pullToLoadView.getRecyclerView();
        // The adapter is built over the shared radioPaging rows list, so cached rows appear at
        // once; the unchecked double cast views that list as Detail items.
        recycler.setAdapter(new NewsAdapter(getContext(), (ArrayList<Detail>) (ArrayList<?>) MainActivity.radioPaging.getRows(), R.layout.activity_type_grid_advice_recycler, new NewsAdapter.OnNewsClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent i = new Intent(AdviceListFragment2.this.getContext(), SubVideoAdviceActivity.class);
                // The id parsed from l1_id was stored with setEmail, so getEmail yields the id
                // passed to the detail screen.
                i.putExtra(AppConstants.CATEGORY_ID_KEY, ((Detail) MainActivity.radioPaging.getRows().get(position)).getEmail());
                AdviceListFragment2.this.startActivity(i);

            }
        }));
        recycler.setDemoLayoutReference(R.layout.layout_shimer_video_advice_recycler_view);
        recycler.setLayoutManager(new AutoFitGridLayout(getContext(), 1));
        recycler.setHasFixedSize(true);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No usable cache: start an empty shared section so the tasks and the adapter have a rows
        // list to work on.
        if (MainActivity.radioPaging == null || MainActivity.radioPaging.getRows() == null || MainActivity.radioPaging.getRows().size() == 0) {
            MainActivity.radioPaging = new Section();
            MainActivity.radioPaging.setRows(new ArrayList<>());
            nextPage = MainActivity.radioPaging.getTitle();
        } else {
            // Rows exist from an earlier visit. An empty title means the last response named no
            // further page, and that is stored here as null.
            loadedFromCache = true;
            nextPage = "".equals(MainActivity.radioPaging.getTitle()) ? null : MainActivity.radioPaging.getTitle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullToLoadView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                // Loads the page named by nextPage.
                new AdviceLoadTask(getContext(), nextPage).execute();
            }

            @Override
            public void onRefresh() {


                if (AppUtils.isNetworkAvailable(getContext())) {
                    errorLayout.setVisibility(View.GONE);
                    hasMorePages = true;
                    // With cached rows on screen the list is left as it is; otherwise it is
                    // cleared and the shimmer is shown until the response arrives.
                    if (!loadedFromCache) {
                        pullToLoadView.getRecyclerView().showShimmerAdapter();
                        refreshing = true;
                        ((NewsAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).clear();
                        pullToLoadView.getRecyclerView().getActualAdapter().notifyDataSetChanged();
                    }
                    // The reload marker makes the task build the first-page address itself.
                    new AdviceLoadTask(getContext(), "reload").execute();
                } else {
                    // Offline: cached rows stay visible; otherwise the list is emptied and the
                    // error layout is shown. The pull indicator is closed after 300 ms either way.
                    if (!loadedFromCache) {
                        errorLayout.setVisibility(View.VISIBLE);
                        ((NewsAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).clear();
                        pullToLoadView.getRecyclerView().getActualAdapter().notifyDataSetChanged();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToLoadView.setComplete();
                        }
                    }, 300);
                }

            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return !hasMorePages;
            }
        });
        // The first load only starts when the network is available; offline with no cache, the
        // error layout is shown instead.
        if (AppUtils.isNetworkAvailable(getContext()))
            pullToLoadView.initLoad();
        else {
            if (!loadedFromCache)
                errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main thread from onPostExecute. url is the address the task used, kept so a
     * retry repeats the same request, and items are the Detail objects that task parsed.
     */
    private void handleResponse(String result, final Context context, final String url, ArrayList<Detail> items) {

        if (refreshing) {
            pullToLoadView.getRecyclerView().hideShimmerAdapter();
            refreshing = false;
        }
        switch (result) {
            // The cached rows are already displayed; clearing loadedFromCache makes the next load
            // fetch from the network.
            case "##RELOAD":
                errorLayout.setVisibility(View.GONE);
                loadedFromCache = false;
                break;
            // Reached without a request when the shared section records no further page; the empty
            // text is shown only if no rows exist.
            case "##COMPLETED":
                hasMorePages = false;
                errorLayout.setVisibility(View.GONE);
                if (MainActivity.radioPaging.getRows().size() == 0) {
                    emptyText.setText(getString(R.string.have_not_any_advice_video));
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setText("");
                    emptyText.setVisibility(View.GONE);
                }
                break;
            case "##OK_GET_INFO":
                errorLayout.setVisibility(View.GONE);
                ((NewsAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).addItems(items);
                if (MainActivity.radioPaging.getRows().size() == 0) {
                    emptyText.setText(getString(R.string.have_not_any_advice_video));
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setText("");
                    emptyText.setVisibility(View.GONE);
                }
                break;
            case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                // When a later page fails while a next-page address is known, a retry dialog
                // reruns the same url and shows the load-more progress. A failure with no such
                // address shows the error layout.
                if ((MainActivity.radioPaging.getTitle() != null) && (nextPage != null) && (!nextPage.equals("")))
                    AppUtils.showRetryDialog(getContext(), "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AdviceLoadTask(context, url).execute();
                            pullToLoadView.showLoadMoreProgress();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                else
                    errorLayout.setVisibility(View.VISIBLE);
                break;
        }

        // For every status, isLoading is cleared and the pull view completed after a 300 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                pullToLoadView.setComplete();
            }
        }, 300);
    }


    @SuppressLint("StaticFieldLeak")
    private class AdviceLoadTask extends AsyncTask<String, String, String> {


        String tag = "";
        /**
         * Address to request; the literal reload is replaced by the first-page address in
         * doInBackground.
         */
        String url = "";
        Context context;
        private ArrayList<Detail> items;


        AdviceLoadTask(Context context, String pageUrl) {
            url = pageUrl;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            // These two early returns skip the network. Cached rows give ##RELOAD once, and a
            // finished list (empty title, rows present, nextPage null) gives ##COMPLETED.
            if ((MainActivity.radioPaging != null) && (MainActivity.radioPaging.getRows().size() > 0) && loadedFromCache)
                return "##RELOAD";
            if ((MainActivity.radioPaging != null) && (MainActivity.radioPaging.getTitle() != null) && MainActivity.radioPaging.getTitle().equals("") && (MainActivity.radioPaging.getRows().size() > 0) && nextPage == null)
                return "##COMPLETED";
            if (MainActivity.radioPaging == null)
                MainActivity.radioPaging = new Section();
            String baseUrl = "";
            String path = "";
            try {
                // The base address and path are produced by AesCipher; if decryption throws, the
                // exception is printed and both stay empty.
                AesCipher aes = new AesCipher();
                baseUrl = aes.decryptKey();
                path = aes.decrypt("EUZTLzKVrhVeKTdl");
            } catch (Exception e) {
                e.printStackTrace();

            }
            // a refresh requests the first page from the built address
            if (url.equals("reload"))
                url = baseUrl + path;

            // The stored user id, or 0 when none is saved, is the only form field sent.
            String userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The later post call sets the multipart form as the body, replacing the empty body
            // given to method.
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(requestBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();

                // Non-2xx codes throw into the catch below, and a 2xx other than 200 takes the
                // else branch; both give the error status.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                if (response.code() == 200) {
                    final String result = response.body().string();
                    JSONObject json = new JSONObject(result);

                    if (json.has("video_moshavereh") && !json.isNull("video_moshavereh")) {
                        JSONArray adviceList = json.getJSONArray("video_moshavereh");

                        // Each entry becomes a Detail: l1_id (default 0) through setEmail, title
                        // (default empty) through setName and poster (default empty) through
                        // setPhone. A missing or null array adds nothing.
                        for (int i = 0; i < adviceList.length(); i++) {
                            Detail detail = new Detail();
                            JSONObject item = adviceList.getJSONObject(i);
                            String id = ((item.has("l1_id") && !item.isNull("l1_id")) ? item.get("l1_id") .toString(): "0");

                            detail.setEmail(id);

                            String name = (item.has("title") && !item.isNull("title")) ? item.get("title") .toString(): "";

                            detail.setName(name);

                            String channelIcon = (item.has("poster") && !item.isNull("poster")) ? item.get("poster") .toString(): "";
                            detail.setPhone(channelIcon);
                            items.add(detail);
                        }
                    }

                    // The pagination value is kept as the section title (empty when absent) and as
                    // nextPage (null when absent or empty). Example: a pagination of "" leaves the
                    // title "" and nextPage null, so hasMorePages turns false and the next call
                    // returns ##COMPLETED once rows exist.
                    MainActivity.radioPaging.setTitle((json.has("pagination") && !json.isNull("pagination")) ? json.getString("pagination") : "");
                    nextPage = json.has("pagination") && !json.isNull("pagination") && !json.getString("pagination").equals("") ? json.getString("pagination") : null;

                    // This only ever clears the flag; a refresh is what sets it again.
                    if (!hasMorePages || nextPage == null)
                        hasMorePages = false;
                    return "##OK_GET_INFO";

                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }

            } catch (Exception e) {
                // Any parse, network or I/O failure maps to the same error status.
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

        }

        @Override
        protected void onPostExecute(final String result) {

            // When the pull view is attached on KitKat or later, the response is handled directly;
            // in every other case the same handling runs with any exception it throws discarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && pullToLoadView != null && pullToLoadView.isAttachedToWindow())
                handleResponse(result, context, url, items);
            else try {
                handleResponse(result, context, url, items);
            } catch (Exception ignore) {

            }

        }

        @Override
        protected void onPreExecute() {
            // A fresh list for each run, created on the main thread before the background parse
            // fills it.
            items = new ArrayList<>();
            isLoading = true;
        }
    }
}
