/*
 * Shows a paged list of advice items fetched from a server, keeping the rows and the next-page
 * address in the shared MainActivity.favoritePaging so that a recreated fragment can reuse them.
 * The PullToLoadView callback starts an AdviceFetchTask on refresh or load-more. The task posts a
 * form with the stored user id on a background thread, parses the reply into NewsItem objects and
 * returns a status token. onFetchResult then switches on that token to add items, show the empty
 * text or the error layout, or offer a retry dialog; 300 ms later it clears the loading flag and
 * ends the pull indicator. The boolean fields are read and written by the callback, the task and
 * the result handler alike.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.srx.widget.PullToLoadView;
import com.srx.widget.PullCallback;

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

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdviceListFragment extends Fragment {
    Button retryButton;
    LinearLayout errorLayout;
    PullToLoadView pullToLoadView;
    /**
     * Set when onCreate finds rows already stored; while it is true a fetch answers "##RELOAD"
     * without using the network, and handling that answer clears it so the next refresh really
     * fetches.
     */
    private boolean hasCachedData = false;
    /**
     * Reported inverted through hasLoadedAllItems; cleared when the server sends no pagination
     * address or a fetch returns "##COMPLETED", and set again on each online refresh.
     */
    private boolean hasMorePages = true;
    /**
     * Set in onPreExecute and cleared 300 ms after each result, so isLoading reports true for the
     * whole fetch and PullToLoadView can hold back another load-more.
     */
    private boolean isLoadingMore = false;
    private boolean isRefreshing = false;
    /**
     * Holds the last non-empty "pagination" value, or null when there is none; load-more passes it
     * to the task as its url.
     */
    public String nextPageUrl = null;
    private TextView emptyText;
    private Boolean showActionBarTitle = true;

    /**
     * Runs on the UI thread from onPostExecute; results is filled only on the "##OK_GET_INFO"
     * path, so the other tokens ignore it.
     */
    private void onFetchResult(String result, Context context, String url, ArrayList<NewsItem> results) {
        // A refresh without cached rows put the shimmer placeholder up, and it comes down before
        // any token is handled.
        if (isRefreshing) {
            pullToLoadView.getRecyclerView().hideShimmerAdapter();
            isRefreshing = false;
        }
        switch (result) {
            case "##RELOAD": {
                errorLayout.setVisibility(View.GONE);
                hasCachedData = false;
                break;
            }
            case "##OK_GET_INFO": {
                errorLayout.setVisibility(View.GONE);
                ((ItemAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).addItems(results);
                // The empty text follows the size of the shared favoritePaging rows, not the size
                // of results.
                if (MainActivity.favoritePaging.getRows().size() == 0) {
                    emptyText.setText(getString(R.string.have_not_any_advice));
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setText("");
                    emptyText.setVisibility(View.GONE);
                }

                break;
            }
            case "##COMPLETED": {
                hasMorePages = false;
                errorLayout.setVisibility(View.GONE);
                if (MainActivity.favoritePaging.getRows().size() == 0) {
                    emptyText.setText(getString(R.string.have_not_any_advice));
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setText("");
                    emptyText.setVisibility(View.GONE);
                }

                break;
            }
            case "##ERROR_FROM_SERVER_SEND_MESSAGE":

                // Without a stored pagination title or a next-page address the full error layout
                // is shown; otherwise a dialog offers to run the task again with the same url,
                // which after a "reload" already holds the resolved first-page address, and its
                // negative button does nothing.
                if (MainActivity.favoritePaging.getTitle() == null || nextPageUrl == null || nextPageUrl.equals("")) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showRetryDialog(context, "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new AdviceFetchTask(context, url).execute();
                                    pullToLoadView.showLoadMoreProgress();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
                break;

        }

        // Runs for every token, including ones no case matches: after 300 ms isLoadingMore is
        // cleared and the pull indicator stopped, so a new load can start only from then on.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                isLoadingMore = false;
                pullToLoadView.setComplete();
            }
        }, 300);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pull_loader, container, false);
        errorLayout = view.findViewById(R.id.lv_show_error_in_internet);
        retryButton = view.findViewById(R.id.btn_try_again_home_page);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullToLoadView.initLoad();
            }
        });
        pullToLoadView = view.findViewById(R.id.pullToLoadView);
        emptyText = view.findViewById(R.id.tv_description_this_pull);
        // Read once when the view is created; later changes to hasMorePages reach the view only
        // through hasLoadedAllItems.
        pullToLoadView.isLoadMoreEnabled(hasMorePages);
        ShimmerRecyclerView shimmerRecycler = pullToLoadView.getRecyclerView();
        // The adapter is built over the shared favoritePaging rows, so rows kept from an earlier
        // instance are passed to it without a fetch.
        shimmerRecycler.setAdapter(new ItemAdapter(getContext(), (ArrayList) MainActivity.favoritePaging.getRows(), AppUtils.PageType.Blog, AppUtils.DeleteButtonMode.WITH_OUT_ANY_THING, AppUtils.OpenAction.OpenUrl));
        shimmerRecycler.setDemoLayoutReference(R.layout.layout_shimer_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        shimmerRecycler.setHasFixedSize(true);
        shimmerRecycler.setLayoutManager(llm);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The boolean stored under TIMESTAMP_KEY decides whether onResume sets the toolbar
            // title; the tab pager passes false for its first tab.
            showActionBarTitle = getArguments().getBoolean(AppConstants.TIMESTAMP_KEY);
        }
        // With no stored rows a fresh Section replaces the shared one and nextPageUrl takes its
        // title; with stored rows an empty title marks the last page already reached, so
        // nextPageUrl becomes null.
        if (MainActivity.favoritePaging == null || MainActivity.favoritePaging.getRows() == null || MainActivity.favoritePaging.getRows().size() == 0) {
            MainActivity.favoritePaging = new Section();
            MainActivity.favoritePaging.setRows(new ArrayList<>());
            nextPageUrl = MainActivity.favoritePaging.getTitle();
        } else {
            hasCachedData = true;
            nextPageUrl = "".equals(MainActivity.favoritePaging.getTitle()) ? null : MainActivity.favoritePaging.getTitle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullToLoadView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                // Uses whatever nextPageUrl holds at the moment of the pull.
                new AdviceFetchTask(getContext(), nextPageUrl).execute();
            }

            @Override
            public void onRefresh() {
                // Online, the list is cleared and shimmered only when there are no cached rows,
                // and "reload" is the marker the task turns into the first-page address. Offline,
                // the error layout appears and the list is emptied only without cached rows, and
                // the indicator is stopped here because no task runs to do it.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    errorLayout.setVisibility(View.GONE);
                    hasMorePages = true;
                    if (!hasCachedData) {
                        pullToLoadView.getRecyclerView().showShimmerAdapter();
                        isRefreshing = true;
                        ((ItemAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).clear();
                        pullToLoadView.getRecyclerView().getActualAdapter().notifyDataSetChanged();
                    }
                    new AdviceFetchTask(getContext(), "reload").execute();
                } else {
                    if (!hasCachedData) {
                        errorLayout.setVisibility(View.VISIBLE);
                        ((ItemAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).clear();
                        pullToLoadView.getRecyclerView().getActualAdapter().notifyDataSetChanged();
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            pullToLoadView.setComplete();
                        }
                    }, 300);
                }
            }

            @Override
            public boolean isLoading() {
                return isLoadingMore;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return !hasMorePages;
            }
        });
        // The first load starts only with a network; offline with cached rows the stored list
        // stays on screen with no error layout.
        if (AppUtils.isNetworkAvailable(getContext())) {
            pullToLoadView.initLoad();
        } else {
            if (!hasCachedData) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (showActionBarTitle) {
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.title_tab_advice));
        }
    }

    /**
     * The inner class reads and writes the fragment's fields (hasCachedData, nextPageUrl,
     * hasMorePages) from its background thread; the annotation silences the lint warning about
     * holding the fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private class AdviceFetchTask extends AsyncTask<String, Void, String> {
        private ArrayList<NewsItem> results;
        Context context;
        /**
         * Passed to AesCipher.decrypt to form the second part of the first-page address.
         */
        String extra = "BktBIz6v";
        String url = "";


        AdviceFetchTask(Context context, String url) {
            this.url = url;
            this.context = context;
        }


        /**
         * Cached rows give "##RELOAD"; an empty stored title together with rows and a null
         * nextPageUrl gives "##COMPLETED"; both early returns leave results empty. Only otherwise
         * does a request go out.
         */
        protected String fetchAdvice(String... arg) {
            results = new ArrayList<>();
            if (MainActivity.favoritePaging != null && MainActivity.favoritePaging.getRows().size() > 0 && hasCachedData) {
                return "##RELOAD";
            } else {
                if (MainActivity.favoritePaging != null && MainActivity.favoritePaging.getTitle() != null && MainActivity.favoritePaging.getTitle().equals("") && MainActivity.favoritePaging.getRows().size() > 0 && nextPageUrl == null) {
                    return "##COMPLETED";
                }
            }

            if (MainActivity.favoritePaging == null) {
                MainActivity.favoritePaging = new Section();
            }

            // If decryption throws, key and iv stay empty strings and the stack trace is printed.
            String key = "";
            String iv = "";
            try {
                AesCipher mAesCipher = new AesCipher();
                key = mAesCipher.decryptKey();
                iv = mAesCipher.decrypt(extra);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // "reload" starts over from the first page, whose address is built from the decrypted parts
            if (url.equals("reload")) {
                url = key + iv;
            }


            // The user id comes from settings, with "0" when none is stored, and is the single
            // field of the form.
            String userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .build();

            // Connect and write time out after 10 s and reading after 30 s; a timeout throws
            // inside the try below and ends as the error token.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // The later post(formBody) replaces the body given to method(...), so the multipart
            // form is what gets sent.
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    // isSuccessful accepts any 2xx, but only exactly 200 is parsed; another 2xx
                    // code gives the error token, and non-2xx codes throw an IOException that the
                    // catch turns into the same token.
                    boolean status = response.code() == 200;
                    if (status) {
                        String jsonData = response.body().string();
                        JSONObject Jobject = new JSONObject(jsonData);
                        if (Jobject.has("moshavereh") && !Jobject.isNull("moshavereh")) {
                            JSONArray Jarray = Jobject.getJSONArray("moshavereh");
                            for (int i = 0; i < Jarray.length(); i++) {
                                NewsItem rowObject = new NewsItem();
                                JSONObject object = Jarray.getJSONObject(i);
                                // Missing or null fields fall back to "0" for id and "" for title,
                                // link and date; cat_id is left unset instead.
                                rowObject.setId(object.has("id") && !object.isNull("id") ? object.get("id").toString() : "0");
                                rowObject.setTitle(object.has("title") && !object.isNull("title") ? object.get("title").toString() : "");
                                rowObject.setMobileLink(object.has("mobileLink") && !object.isNull("mobileLink") ? object.get("mobileLink").toString() : "");
                                rowObject.setDate(object.has("date") && !object.isNull("date") ? object.get("date").toString() : "");
                                if (object.has("cat_id") && !object.isNull("cat_id"))
                                    rowObject.setCatId(object.get("cat_id").toString());
                                results.add(rowObject);
                            }
                        }
                        // The pagination value is stored as the shared Section's title so that
                        // paging can resume later, with "" marking the last page. For example, an
                        // absent key gives title "", nextPageUrl null and hasMorePages false, and
                        // the next fetch with stored rows then returns "##COMPLETED".
                        MainActivity.favoritePaging.setTitle(Jobject.has("pagination") && !Jobject.isNull("pagination") ? Jobject.getString("pagination") : "");
                        nextPageUrl = Jobject.has("pagination") && !Jobject.isNull("pagination") && !Jobject.getString("pagination").equals("") ? Jobject.getString("pagination") : null;

                        if (nextPageUrl == null) {
                            hasMorePages = false;
                        }
                        return "##OK_GET_INFO";
                    } else {
                        response.close();
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                } else {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

            } catch (Exception ignored) {

                // Any network or JSON failure, including one after some items were parsed, ends
                // here; onFetchResult ignores results for this token.
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";

            }

        }

        /**
         * With the view attached on KitKat or later the result is handled directly; otherwise any
         * exception from handling it, such as getString failing on a detached fragment, is
         * swallowed.
         */
        protected void deliverResult(String result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && pullToLoadView != null && pullToLoadView.isAttachedToWindow()) {
                onFetchResult(result, context, url, results);
            } else {
                try {
                    onFetchResult(result, context, url, results);
                } catch (Exception ignored) {

                }
            }

        }

        @Override
        protected String doInBackground(String... arg) {
            return fetchAdvice(arg);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the flag is up before any pull can
            // query isLoading.
            isLoadingMore = true;
        }


    }
}
