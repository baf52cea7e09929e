/*
 * Shows a paged list of advice videos for one category, fetched by POST on a background task with
 * pull-to-refresh and load-more. onCreate wires the pull view, adapter and callbacks: refresh
 * starts AdviceLoadTask with the "reload" marker, and load-more starts it with the saved next-page
 * address. The task turns each response into Detail items plus a status string, and
 * handleServerMessage updates the adapter, the empty text and the error view from that string. The
 * Section, nextPage and the paging and loading flags are shared by the task, the callbacks and the
 * UI handler.
 */
package ir.ralrania.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.srx.widget.PullToLoadView;
import com.srx.widget.PullCallback;

import ir.ralrania.app.R;
import ir.ralrania.app.adapter.NewsAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.Detail;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SubVideoAdviceActivity extends AppCompatActivity{
    /**
     * Set when onCreate finds the Section already holding rows; while set, a refresh keeps the
     * list on screen and the task answers "##RELOAD" without a request.
     */
    private boolean hasCachedAdvice = false;
    /**
     * Cleared when a response has no next page or the task reports "##COMPLETED", and set again on
     * refresh; hasLoadedAllItems reports its negation.
     */
    private boolean hasMorePages = true;
    /**
     * Read by the pull view through isLoading(); set in onPreExecute and cleared only 300 ms after
     * a result is handled.
     */
    private boolean isLoading = false;
    /**
     * Records that the shimmer placeholder is up, so the result handler hides it only once.
     */
    private boolean showingShimmer = false;
    private TextView emptyText;
    /**
     * Address of the next page, taken from the response's "pagination" field; null once the server
     * sends none or an empty one.
     */
    public String nextPage = null;
    PullToLoadView pullToLoadView;
    LinearLayout errorView;
    Button retryButton;
    /**
     * Holds the loaded rows, which the adapter was given, and stores the last "pagination" value
     * as its title.
     */
    public Section subVideoAdviceList;
    /**
     * Category id sent as "l1_id"; defaults to "0" when the intent has no extras.
     */
    String level1Id = "0";

    /**
     * Fetches one page in the background and hands a status string, with the parsed items, to
     * handleServerMessage on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class AdviceLoadTask extends AsyncTask {
        String url = "", placeholder = "";
        Context context;
        private ArrayList<Detail> adviceItems;

        AdviceLoadTask(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        /**
         * Returns "##RELOAD" or "##COMPLETED" without a request when those cases hold, otherwise
         * posts and parses the page, returning "##OK_GET_INFO" or
         * "##ERROR_FROM_SERVER_SEND_MESSAGE".
         */
        protected String requestAdvice(String... params) {
            adviceItems = new ArrayList<>();

            // Cached rows from an earlier load are shown as they are, and the reload answer clears
            // the cached flag.
            if (subVideoAdviceList != null && (subVideoAdviceList.getRows().size() > 0) && hasCachedAdvice) {
                return "##RELOAD";
            } else if (subVideoAdviceList != null && subVideoAdviceList.getTitle() != null && subVideoAdviceList.getTitle().equals("") && subVideoAdviceList.getRows().size() > 0 && nextPage == null) {
                return "##COMPLETED";
            } else {
                if(subVideoAdviceList == null)
                    subVideoAdviceList = new Section();

                String adviceAndroidId = "";
                String advicePassword = "";

                // Both parts of the first-page address come from AesCipher; if decryption throws,
                // they stay empty and the concatenated address is empty too.
                try {
                    AesCipher cipher = new AesCipher();
                    adviceAndroidId = cipher.decryptKey();
                    advicePassword = cipher.decrypt("EUOMDfZTqiObLLxbqHE1wqKA");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // "reload" stands for the first page, whose address is built here
                if (url.equals("reload")) {
                    url = adviceAndroidId + advicePassword;
                }

                // The stored user id, "0" if unset, is sent along with the category id.
                String phoneOwner = AppUtils.getSetting(SubVideoAdviceActivity.this,AppConstants.ProfileKeys.USER_ID_KEY,"0");

                MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("user_id", phoneOwner).addFormDataPart("l1_id", level1Id).build();

                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

                // The empty-body POST set by method() is replaced by the form body passed to
                // post(), so the form fields are what the server receives.
                Request request = new Request.Builder().url(url).method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0])).post(formBody).build();

                try {
                    Response response = client.newCall(request).execute();

                    // A non-2xx reply becomes an IOException, which the catch below turns into the
                    // server-error status.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        if (response.code() == 200) {
                            String jsonData = response.body().string();
                            JSONObject object = new JSONObject(jsonData);

                            // A missing or null "list" adds no items but still updates paging
                            // below.
                            if(object.has("list") && !object.isNull("list")) {
                                JSONArray array = object.getJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    Detail adviceObject = new Detail();
                                    JSONObject element = array.getJSONObject(i);
                                    // "l2_id" goes into the email slot (default "0"), "title" into
                                    // name and "poster" into phone (default ""); the click handler
                                    // later reads the email and address slots as ids.
                                    adviceObject.setEmail(element.has("l2_id") && !element.isNull("l2_id") ? element.get("l2_id").toString() : "0");
                                    adviceObject.setName(element.has("title") && !element.isNull("title") ? element.get("title").toString() : "");
                                    adviceObject.setPhone(element.has("poster") && !element.isNull("poster") ? element.get("poster").toString() : "");
                                    // The address slot is filled only when "l1_id" is present, so
                                    // it may stay unset.
                                    if(element.has("l1_id") && !element.isNull("l1_id"))
                                        adviceObject.setAddress(element.get("l1_id").toString());
                                    adviceItems.add(adviceObject);
                                }
                            }
                            // For example, "pagination": "" stores an empty title, leaves nextPage
                            // null and clears hasMorePages; once rows exist, the next call returns
                            // "##COMPLETED".
                            subVideoAdviceList.setTitle(object.has("pagination") && !object.isNull("pagination") ? object.getString("pagination") : "");
                            nextPage = object.has("pagination") && !object.isNull("pagination") && !object.getString("pagination").equals("") ? object.getString("pagination") : null;

                            if (nextPage == null)
                                hasMorePages = false;

                            return "##OK_GET_INFO";
                        } else {
                            response.close();
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        }
                    }
                } catch (Exception e) {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            }
        }

        /**
         * On API 19 and up, with the pull view attached, the result is handled directly; otherwise
         * any exception from handling is swallowed.
         */
        protected void deliverResult(String s) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT // 19
                    && pullToLoadView != null && pullToLoadView.isAttachedToWindow()) {
                handleServerMessage(s, context, url, adviceItems);
                return;
            }
            try {
                handleServerMessage(s, context, url, adviceItems);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            // Marks the load as running before the background work starts, so the pull view does
            // not start another.
            isLoading = true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestAdvice((String[]) params);
        }

        protected void onPostExecute(Object result) {
            deliverResult((String) result);
        }
    }

    /**
     * Applies a task status to the UI, then clears the loading flag and completes the pull view
     * 300 ms later, whatever the status.
     */
    private void handleServerMessage(final String serverMessage, final Context context, final String url, final ArrayList<Detail> list) {

        if (showingShimmer) {
            pullToLoadView.getRecyclerView().hideShimmerAdapter();
            showingShimmer = false;
        }

        switch (serverMessage) {
            case "##COMPLETED":
                hasMorePages = false;
                errorView.setVisibility(View.GONE);
                if (subVideoAdviceList.getRows().size() == 0) {
                    emptyText.setText(getString(R.string.have_not_any_advice_video));
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setText("");
                    emptyText.setVisibility(View.GONE);
                }
                break;
            case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                // With no title or no next page, the failure is treated as a first-page failure
                // and the full error view is shown; later pages get a retry dialog instead.
                if (subVideoAdviceList.getTitle() == null || nextPage == null || nextPage.equals(""))
                    errorView.setVisibility(View.VISIBLE);
                else {
                    AppUtils.showRetryDialog(SubVideoAdviceActivity.this, "", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Retry re-runs the task with the same address and shows the load-more
                            // spinner; the negative button does nothing.
                            new SubVideoAdviceActivity.AdviceLoadTask(context, url).execute(new String[0]);
                            pullToLoadView.showLoadMoreProgress();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                }
                break;
            case "##OK_GET_INFO":
                // New items are appended through the adapter, and the empty check then reads the
                // Section's rows.
                errorView.setVisibility(View.GONE);
                ((NewsAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).addItems(list);
                if (subVideoAdviceList.getRows().size() == 0) {
                    emptyText.setText(getString(R.string.have_not_any_advice_video));
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setText("");
                    emptyText.setVisibility(View.GONE);
                }
                break;
            case "##RELOAD":
                errorView.setVisibility(View.GONE);
                // Cleared so the next refresh fetches from the server instead of reusing the
                // cached rows.
                hasCachedAdvice = false;
                break;
        }
        // The 300 ms delay keeps isLoading true briefly after the result, holding off another
        // load-more.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                pullToLoadView.setComplete();
            }
        }, 300);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pull_loader_activity);

        Bundle intentData = getIntent().getExtras();

        // Bundle.getString returns null when the key is absent, which replaces the "0" default.
        if (intentData != null)
            level1Id = intentData.getString(AppConstants.CATEGORY_ID_KEY);

        // With no cached rows, an empty Section is made and nextPage takes its title; otherwise
        // the rows count as cached.
        if (subVideoAdviceList == null || subVideoAdviceList.getRows() == null || subVideoAdviceList.getRows().size() == 0) {
            subVideoAdviceList = new Section();
            subVideoAdviceList.setRows(new ArrayList<Detail>());
            nextPage = subVideoAdviceList.getTitle();
        } else {
            hasCachedAdvice = true;
        }

        errorView = (LinearLayout) findViewById(R.id.lv_show_error_in_internet);
        retryButton = (Button) findViewById(R.id.btn_try_again_home_page);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button restarts loading through the pull view.
                pullToLoadView.initLoad();
            }
        });

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.action_bar_video_advice));
        ((ImageView) findViewById(R.id.image_left_action_bar)).setVisibility(View.INVISIBLE);
        ImageView toolbarRight = (ImageView) findViewById(R.id.toolbar_right);
        toolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullToLoadView = (PullToLoadView) findViewById(R.id.pullToLoadView);
        emptyText = (TextView) findViewById(R.id.tv_description_this_pull);

        // Passes the current paging flag to the pull view before its callbacks are set.
        pullToLoadView.isLoadMoreEnabled(hasMorePages);

        final ShimmerRecyclerView recyclerView = pullToLoadView.getRecyclerView();
        recyclerView.setAdapter(new NewsAdapter(this, (ArrayList<Detail>) subVideoAdviceList.getRows(), R.layout.activity_type_item_sub_video_advice, new NewsAdapter.OnNewsClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Opens the item's detail, passing its address slot (l1_id) and email slot
                // (l2_id).
                new MainActivity.DetailTask(SubVideoAdviceActivity.this,((Detail) subVideoAdviceList.getRows().get(pos)).getAddress(),((Detail) subVideoAdviceList.getRows().get(pos)).getEmail(),null).execute(new String[0]);
            }
        }));
        // Layout used for the shimmer placeholder rows while the first page loads.
        recyclerView.setDemoLayoutReference(R.layout.layout_shimer_sub_video_advice_recycler_view);

        LinearLayoutManager recyclerlayoutMaanger = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        pullToLoadView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                // Load-more posts to the saved next-page address.
                new SubVideoAdviceActivity.AdviceLoadTask(SubVideoAdviceActivity.this, nextPage).execute(new String[0]);
            }

            @Override
            public void onRefresh() {
                // Online, the adapter is cleared and the shimmer shown unless rows are cached,
                // then the first page is requested via the "reload" marker.
                if (AppUtils.isNetworkAvailable(SubVideoAdviceActivity.this)) {
                    errorView.setVisibility(View.GONE);
                    hasMorePages = true;
                    if (!hasCachedAdvice){
                        pullToLoadView.getRecyclerView().showShimmerAdapter();
                        showingShimmer = true;
                        ((NewsAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).clear();
                        pullToLoadView.getRecyclerView().getActualAdapter().notifyDataSetChanged();
                    }
                    new SubVideoAdviceActivity.AdviceLoadTask(SubVideoAdviceActivity.this, "reload").execute(new String[0]);
                }else {
                    // Offline, the list is cleared and the error view shown unless cached rows
                    // exist; the pull view is still completed after 300 ms.
                    if (!hasCachedAdvice) {
                        errorView.setVisibility(View.VISIBLE);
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

            @SuppressWarnings("ConstantConditions")
            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public boolean hasLoadedAllItems() {
                // The pull view stops asking for more once no next page remains.
                return !hasMorePages;
            }
        });

        // The first load starts only when a network is available; otherwise the error view is
        // shown unless cached rows exist.
        if (AppUtils.isNetworkAvailable(this))
            pullToLoadView.initLoad();
        else {
            if (!hasCachedAdvice)
                errorView.setVisibility(View.VISIBLE);
        }

        // The layout manager is attached last, after the adapter and the first load request.
        recyclerView.setLayoutManager(recyclerlayoutMaanger);
    }
}
