/*
 * Shows one page after another of question items for a category, course, task and channel taken
 * from the fragment arguments, above a horizontal strip of level entries and a button that
 * switches an alarm for new items on or off on the server. onCreate reads the arguments and
 * creates an empty Section whose title field holds the paging cursor. onViewCreated connects the
 * PullToLoadView callback to QuestionsLoadTask for the first load, refresh and load-more, and the
 * fields isLoading, hasMorePages, isRefreshing and nextPageUrl carry paging state between that
 * callback and the task. RingTask posts the user id to a separate endpoint and repaints the button
 * from the reply.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.srx.widget.PullToLoadView;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.adapter.ItemAdapter;
import ir.ralrania.app.adapter.LevelAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.NewsItem;
import ir.ralrania.app.model.Section;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.ApplicationRalraNia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Android lifecycle runs onCreate, then onCreateView, then onViewCreated, and each step
 * depends on the one before. onCreateView reads questionPager and levels built in onCreate, and
 * onViewCreated uses pullToLoadView found in onCreateView.
 */
public class QuestionListFragment extends Fragment
{

    /**
     * Paging state kept in the Section title: null means start again from the first page, an empty
     * string means the server sent no further pagination, and any other value is the next page
     * URL. Its rows list is the list handed to ItemAdapter.
     */
    public Section questionPager;
    /**
     * The four ids keep these empty defaults only when the fragment has no arguments.
     * QuestionsLoadTask joins all four into the first-page URL, and RingTask uses chapterId alone.
     */
    String typeId = "";
    String lessonId = "";
    String groupId = "";
    String chapterId = "";
    PullToLoadView pullToLoadView;
    RecyclerView recyclerView;
    Button ringButton;
    /**
     * Level entries read from the "levels" argument, each a map with at least a "name" key. The
     * empty-list message reads the last two entries, so it needs two or more entries.
     */
    ArrayList<HashMap<String,String>> levels;
    private TextView descriptionText;
    /**
     * Passed inverted to PullCallback.hasLoadedAllItems. It is cleared when a page reply has no
     * pagination and set again on refresh.
     */
    private boolean hasMorePages = true;
    /**
     * True from QuestionsLoadTask.onPreExecute until its onPostExecute, so the widget does not
     * start a second load while one is running.
     */
    private boolean isLoading = false;
    /**
     * Set only by onRefresh after the shimmer placeholder is shown. The next finished load hides
     * the shimmer and clears the flag.
     */
    private boolean isRefreshing = false;
    // url of the next page; empty when all pages are loaded
    public String nextPageUrl = "";
    /**
     * Taken from the Application in onCreate. It stays null if no activity was attached then, and
     * every event send checks for null first.
     */
    com.google.android.gms.analytics.Tracker analytics = null;

    /**
     * Inflates the layout, fills the level strip, connects the alarm button and builds the
     * question list over questionPager's rows. No data is fetched here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_item_sub_expandable, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.scroll_level_fragment);
        ringButton = (Button)view.findViewById(R.id.ring_for_new_this_item);
        ringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user may change the alarm. Anyone else gets a login dialog and
                // no request is sent.
                if (AppUtils.getUserState(getContext()) == AppUtils.LoginState.LOGIN) {
                    new RingTask(getContext()).execute();
                }else {
                    AppUtils.showLoginDialog(getContext(),getString(R.string.for_ring_you_need_to_login));
                }
            }
        });

        // A horizontal strip laid out in reverse, so the first level sits at the right edge and
        // later levels follow to the left.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setHasFixedSize(true);
        LevelAdapter levelAdapter = new LevelAdapter(getContext(), levels);
        recyclerView.setAdapter(levelAdapter);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        View questionLayout = view.findViewById(R.id.include_pull_load_view);
        pullToLoadView = (PullToLoadView) view.findViewById(R.id.pullToLoadView);
        RecyclerView rvs = (RecyclerView) view.findViewById(R.id.recycler_view_all_item);
        // The layout has a plain list and a pull-to-load block. The plain list is hidden and the
        // pull-to-load block is shown.
        rvs.setVisibility(View.GONE);

        questionLayout.setVisibility(View.VISIBLE);
        pullToLoadView = (PullToLoadView) view.findViewById(R.id.pullToLoadView);

        descriptionText = (TextView) view.findViewById(R.id.tv_description_this_pull);

        // hasMorePages is still true at this point, so load-more starts out enabled.
        pullToLoadView.isLoadMoreEnabled(hasMorePages);
        ShimmerRecyclerView shimmerRecycler = pullToLoadView.getRecyclerView();

        // The cast holds because onCreate always stores an ArrayList as the rows. The adapter
        // opens an item's URL when tapped and shows no delete button.
        shimmerRecycler.setAdapter(new ItemAdapter(getContext(), (ArrayList<NewsItem>) questionPager.getRows(),
                this.typeId, AppUtils.DeleteButtonMode.WITH_OUT_ANY_THING
                , AppUtils.OpenAction.OpenUrl));
        // shimmer item adapter
        shimmerRecycler.setDemoLayoutReference(R.layout.layout_shimer_recycler_view);

        shimmerRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        shimmerRecycler.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The Section and its rows list are created before the arguments are read, so onCreateView
        // finds a list even when no arguments were given.
        questionPager = new Section();
        questionPager.setRows(new ArrayList<NewsItem>());

        if (getArguments() != null)
        {
            // An unchecked cast of whatever was stored under "levels". If that key is absent,
            // levels is null.
            levels = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("levels");

            this.typeId = getArguments().getString(AppConstants.CATEGORY_ID_KEY);
            this.lessonId = getArguments().getString(AppConstants.COURSE_ID_KEY);
            this.groupId = getArguments().getString(AppConstants.TASK_ID_KEY);
            this.chapterId = getArguments().getString(AppConstants.CHANNEL_ID_KEY);
        }

        if (getActivity() != null)
        {
            final ApplicationRalraNia application = (ApplicationRalraNia) getActivity().getApplication();
            analytics = application.getTracker();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All list loading goes through this callback. The widget calls isLoading and
        // hasLoadedAllItems to decide whether onLoadMore may fire.
        pullToLoadView.setPullCallback(new com.srx.widget.PullCallback() {
            @Override
            public void onLoadMore() {
                // Passes the current cursor. A non-empty value makes the task post to nextPageUrl,
                // and an empty value makes it return "##COMPLETED" with no request.
                new QuestionsLoadTask(getContext()).execute(questionPager.getTitle());
            }

            @Override
            public void onRefresh() {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    // The cursor is reset to null first. A leftover "" would otherwise make the
                    // new task stop at its completed check.
                    questionPager.setTitle(null);
                    hasMorePages = true;
                    // The shimmer is shown and the adapter cleared before the task starts, and
                    // isRefreshing tells onPostExecute to hide the shimmer again. The "" argument
                    // selects the first-page URL.
                    pullToLoadView.getRecyclerView().showShimmerAdapter();
                    isRefreshing = true;
                    ((ItemAdapter) (pullToLoadView.getRecyclerView().getActualAdapter())).clear();
                    new QuestionsLoadTask(getContext()).execute("");
                } else {
                    AppUtils.showSnackbar(getActivity(), QuestionListFragment.this.getString(R.string.error_in_internet), Toast.LENGTH_SHORT);
                    // When offline, the refresh indicator is stopped at once, since no task will
                    // run to stop it.
                    pullToLoadView.setComplete();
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


        // The first load goes through the widget only when a network is available. Offline, a
        // snackbar is shown and the list stays empty until the user refreshes.
        if (AppUtils.isNetworkAvailable(getContext())) {
            pullToLoadView.initLoad();
        } else {
            AppUtils.showSnackbar(getActivity(),getString(R.string.error_in_internet), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Casts the host to MainActivity to set the toolbar title and hide the bottom bar, so this
     * fragment must be hosted by MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_bar_text_home));
        ((MainActivity) getActivity()).setBottomBarVisibility(View.GONE);
    }

    /**
     * Sends one alarm toggle for chapterId and repaints the button from the server's "action"
     * flag. It is started only from the button's click listener.
     */
    @SuppressLint("StaticFieldLeak")
    private class RingTask extends AsyncTask<String, String, String> {
        /**
         * Filled from the reply's "reason" field and shown as a toast on success or failure. It
         * stays empty if the reply has no reason.
         */
        String message = "";
        /**
         * New alarm state from the reply. It stays false when "action" is missing or null, so the
         * button then shows the look for switching the alarm on.
         */
        Boolean isAlarmOn = false;
        private String radioPrefix = "";
        Context context;
        RingTask(Context context){
            this.context = context;
        }

        /**
         * Shows the activity's loading overlay. onPostExecute hides it again, if the activity is
         * still attached.
         */
        protected void onPreExecute(){
            if (getActivity() != null)
                ((MainActivity) getActivity()).showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            String BaseUrl = "";
            String urlParams = "";

            try {
                // AesCipher supplies the base URL and path segments. If it throws, the strings
                // keep their empty defaults.
                AesCipher cipher = new AesCipher();
                BaseUrl = cipher.decryptKey();
                urlParams = cipher.decrypt("FUZZLXI=");
                radioPrefix = cipher.decrypt("FU5TIzLl");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The user id comes from settings and defaults to "0" when none is stored.
            String userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            okhttp3.MultipartBody headers = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();

            // For a typeId whose cached page type is Radio, the extra deciphered segment goes in
            // front of the path.
            if (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio)
                urlParams = radioPrefix + urlParams;


            okhttp3.Request request = null;
            // The URL is the base, the path and chapterId joined with no separator. Of the two
            // calls that set the body, OkHttp keeps the later post(headers), so the body sent is
            // the user_id form.
            request = new Request.Builder()
                    .url(BaseUrl + urlParams
                            + chapterId)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(headers)
                    .build();
            okhttp3.Response response;
            String strResponse = "";
            try {
                response = client.newCall(request).execute();
                // A response that is not successful is closed and turned into an IOException. The
                // catch below maps it to the error result.
                if (!response.isSuccessful()) { // Request not successful
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // Only status 200 is parsed, so any other success code also gives the error
                // result.
                if (response.code() == 200) { // OK

                    JSONObject reader = null;
                    strResponse = response.body().string();
                    reader = new JSONObject(strResponse);

                    // The reason is read before status is checked, so message is set for a success
                    // reply and a failure reply alike.
                    if (reader.has("reason") && !reader.isNull("reason"))
                        message = reader.get("reason").toString();
                    if (reader.has("status") && !reader.isNull("status")) {
                        // A true status gives the OK result. A false or missing status gives the
                        // error result, and the toast then shows the reason.
                        if (reader.getBoolean("status")) {
                            if (reader.has("action") && !reader.isNull("action"))
                                isAlarmOn = reader.getBoolean("action");
                            return "##OK_GET_INFO"; // status is true
                        }else {
                            // status is false
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        }
                    } else {
                        // field status was not exists in response
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }

                } else { // response code is not 200 (OK)
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }

            } catch (Exception e) {
                // Any failure, such as a network error, malformed JSON or a missing body, gives
                // the same error result.
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        /**
         * Runs on the UI thread. On KitKat and above, the button is updated only while it is still
         * attached to a window. Older devices lack isAttachedToWindow, so they run the same steps
         * in a try block that discards any exception.
         */
        protected void onPostExecute(String result) {
            com.google.android.gms.analytics.Tracker tracker;
            if (getActivity() != null)
                ((MainActivity) getActivity()).hideLoading();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && ringButton != null && ringButton.isAttachedToWindow()) {
                switch (result) {
                    case "##OK_GET_INFO": {
                        // The enabled look: Lollipop and above tint the background, while older
                        // versions set a plain background colour.
                        if (isAlarmOn) {
                            ringButton.setText(context.getString(R.string.text_ring_for_enabled_alarm));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ringButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.bg_btn_enabaled_ring));
                            } else {
                                ringButton.setBackgroundColor(context.getResources().getColor(R.color.bg_ring_enabled));
                            }

                            // Logs a "register" event. The label parts are joined with no
                            // separator, so user 12 on chapter 7 off Radio gives
                            // "UserId=12chapterId=7InRadio=false".
                            if (analytics != null) {
                                boolean inRadio = (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio);
                                tracker = analytics;
                                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                        .setCategory("RingForNewItem")
                                        .setAction("register")
                                        .setLabel("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                                + "chapterId=" + chapterId
                                                + "InRadio=" + inRadio)
                                        .build());
                            }
                        } else {
                            // The disabled look, with the same version split for the background,
                            // followed by a "Delete" event that uses the same label format.
                            ringButton.setText(context.getString(R.string.text_ring_for_enable_alarm));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ringButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.bg_btn_enabale_ring));
                            } else {
                                ringButton.setBackgroundColor(context.getResources().getColor(R.color.bg_ring_enable));
                            }
                            if (analytics != null) {
                                boolean inRadio = (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio);
                                tracker = analytics;
                                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                        .setCategory("RingForNewItem")
                                        .setAction("Delete")
                                        .setLabel("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                                + "chapterId=" + chapterId +
                                                "InRadio=" + inRadio)
                                        .build());
                            }
                        }
                        // Shows the server's reason, which may be an empty string.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        // The default case handles the error result and passes the reason,
                        // possibly empty, to the error toast.
                        AppUtils.showErrorToast(context, message);
                    }
                }

            }else {
                // The same handling as the KitKat branch, without the attachment check. Any
                // exception from a view that is already gone is ignored.
                try {
                    switch (result) {

                        case "##OK_GET_INFO": {
                            if (isAlarmOn) {
                                ringButton.setText(context.getString(R.string.text_ring_for_enabled_alarm));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ringButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.bg_btn_enabaled_ring));
                                } else {
                                    ringButton.setBackgroundColor(context.getResources().getColor(R.color.bg_ring_enabled));
                                }

                                if (analytics != null) {
                                    boolean inRadio = (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio);
                                    tracker = analytics;
                                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("RingForNewItem")
                                            .setAction("register")
                                            .setLabel("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                                    + "chapterId=" + chapterId
                                                    + "InRadio=" + inRadio)
                                            .build());
                                }
                            } else {
                                ringButton.setText(context.getString(R.string.text_ring_for_enable_alarm));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ringButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.bg_btn_enabale_ring));
                                } else {
                                    ringButton.setBackgroundColor(context.getResources().getColor(R.color.bg_ring_enable));
                                }
                                if (analytics != null) {
                                    boolean inRadio = (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio);
                                    tracker = analytics;
                                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("RingForNewItem")
                                            .setAction("Delete")
                                            .setLabel("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                                    + "chapterId=" + chapterId +
                                                    "InRadio=" + inRadio)
                                            .build());
                                }
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        default: {
                            AppUtils.showErrorToast(context, message);
                        }
                    }
                } catch (Exception e) {
                }
            }

        }

    }

    /**
     * Fetches one page of questions and, on the UI thread, appends it to the list and updates the
     * empty message and the alarm button. Its single argument is "" for the first page, or the
     * cursor for a later page.
     */
    @SuppressLint("StaticFieldLeak")
    private class QuestionsLoadTask extends AsyncTask<String, String, String> {
        Context context;
        String message = "";
        /**
         * The reply's "ltRing" flag, which decides whether the button shows its enabled look. It
         * stays false when the field is absent.
         */
        Boolean hasLtRing = false;
        /**
         * Built fresh in each run and added to the adapter only when the result is OK.
         */
        private ArrayList<NewsItem> questions = null;
        private String radioPrefix = "";
        
        QuestionsLoadTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on the UI thread before the background work, so the callback sees isLoading as true
         * as soon as execute is called.
         */
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected String doInBackground(String... param) {
            // The list is created before the completed check, so onPostExecute never sees it as
            // null.
            questions = new ArrayList<>();
            // an empty pagination url means every page is already loaded
            if (questionPager.getTitle() != null && questionPager.getTitle().equals(""))
                return "##COMPLETED";

            String BaseUrl = "";
            String urlParams = "";

            try {

                AesCipher cipher = new AesCipher();
                BaseUrl = cipher.decryptKey();
                urlParams = cipher.decrypt("FlpSOSmjoB9bbw==");
                radioPrefix = cipher.decrypt("FU5TIzLl");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The form sends only user_id, which defaults to "0" when no user is stored.
            okhttp3.MultipartBody headers = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0"))
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();

            // As in RingTask, a Radio page type puts the deciphered prefix in front of the path.
            if (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio)
                urlParams = radioPrefix + urlParams;
            okhttp3.Request request;
            // Only the argument's emptiness is checked. For "", the first-page URL is built from
            // the ids: 3, 5, 8 and 13 give the base and path followed by "3/5/8/13". For any other
            // value, the stored nextPageUrl is used as it is.
            if (param[0].equals(""))
                request = new Request.Builder()
                        .url(BaseUrl + urlParams
                                + typeId + "/" + lessonId + "/" + groupId + "/" + chapterId)
                        .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                        .post(headers)
                        .build();
            else
                request = new Request.Builder()
                        .url(nextPageUrl)
                        .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                        .post(headers)
                        .build();
            okhttp3.Response response;
            String strResponse = "";
            try {
                response = client.newCall(request).execute();
                // A response that is not successful is closed and thrown, and the catch turns it
                // into the error result.
                if (!response.isSuccessful()) { // Request not successful
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                JSONObject reader;
                if (response.code() == 200) {
                    NewsItem item;

                    strResponse = response.body().string();
                    reader = new JSONObject(strResponse);

                    // Every array element becomes a NewsItem. A missing id becomes "0", a missing
                    // title, date or author becomes "", and cat_id is left unset. Non-string
                    // values are converted with toString, so a numeric id 42 becomes "42".
                    if (reader.has("questions") && !reader.isNull("questions")) {
                        JSONArray itemArray = reader.getJSONArray("questions");
                        for (int i = 0; i < itemArray.length(); i++) {
                            item = new NewsItem();
                            JSONObject rowData = itemArray.getJSONObject(i);

                            item.setId(rowData.has("id") && !rowData.isNull("id") ? rowData.get("id").toString() : "0");
                            item.setTitle(rowData.has("title") && !rowData.isNull("title") ? rowData.get("title").toString() : "");
                            item.setDate(rowData.has("date") && !rowData.isNull("date") ? rowData.get("date").toString() : "");
                            item.setAuthor(rowData.has("author") && !rowData.isNull("author") ? rowData.get("author").toString() : "");
                            if (rowData.has("cat_id") && !rowData.isNull("cat_id"))
                                item.setCatId(rowData.get("cat_id").toString());

                            questions.add(item);

                        }

                    }
                    // ring state for new items
                    if (reader.has("ltRing") && !reader.isNull("ltRing"))
                        hasLtRing = reader.getBoolean("ltRing");

                    // this job!!! for true pagination is very very very very important
                    if (questionPager != null) {
                        // A missing or null pagination field becomes "". The next onLoadMore
                        // passes that "" back, and the early check then returns "##COMPLETED" with
                        // no request.
                        questionPager.setTitle(reader.has("pagination")
                                && !reader.isNull("pagination")
                                ? reader.getString("pagination") : "");
                    }

                    // nextPageUrl mirrors the cursor. For example, if a reply's pagination holds
                    // the page-2 URL, the next load posts there. Once a reply has none,
                    // hasMorePages turns false and the widget stops asking for more.
                    nextPageUrl = questionPager.getTitle();
                    if (nextPageUrl.equals(""))
                        hasMorePages = false;

                    return "##OK_GET_INFO";

                } else { // response code is not 200 (OK)
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }

            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        /**
         * The parameter is the result code and hides the message field inside this method. The
         * KitKat and above branch runs only while pullToLoadView is still attached.
         */
        protected void onPostExecute(String message) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && pullToLoadView != null && pullToLoadView.isAttachedToWindow()) {
                // The shimmer is hidden only after a refresh, since only onRefresh shows it.
                if ( isRefreshing)
                {
                    pullToLoadView.getRecyclerView().hideShimmerAdapter();
                    isRefreshing = false;
                }

                // The widget is stopped and isLoading cleared before the switch, so a new pull is
                // accepted whatever the result.
                pullToLoadView.setComplete();
                isLoading = false;
                switch (message) {
                    case "##OK_GET_INFO": {

                        ((ItemAdapter) (pullToLoadView.getRecyclerView().getActualAdapter())).addItems(questions);

                        // An empty rows list shows a message built from the names of the last two
                        // levels. Otherwise the message is cleared and hidden.
                        if (questionPager.getRows().size() == 0) {
                            descriptionText.setText(String.format(getString(R.string.have_not_any_item) ,
                                    levels.get(levels.size() - 2).get("name"),levels.get(levels.size() - 1).get("name")));
                            descriptionText.setVisibility(View.VISIBLE);
                        } else {
                            descriptionText.setText("");
                            descriptionText.setVisibility(View.GONE);
                        }

                        // The button shows the enabled or disabled look according to the ltRing
                        // flag from this page.
                        if (hasLtRing) {
                            ringButton.setText(context.getString(R.string.text_ring_for_enabled_alarm));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ringButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.bg_btn_enabaled_ring));
                            } else {
                                ringButton.setBackgroundColor(context.getResources().getColor(R.color.bg_ring_enabled));
                            }
                        } else {
                            ringButton.setText(context.getString(R.string.text_ring_for_enable_alarm));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ringButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.bg_btn_enabale_ring));
                            } else {
                                ringButton.setBackgroundColor(context.getResources().getColor(R.color.bg_ring_enable));
                            }
                        }
                        break;
                    }

                    // No request was made for this result, so only the empty message is refreshed.
                    case "##COMPLETED": {
                        if (questionPager.getRows().size() == 0) {
                            descriptionText.setText(String.format(getString(R.string.have_not_any_item) ,
                                    levels.get(levels.size() - 2).get("name"),levels.get(levels.size() - 1).get("name")));
                            descriptionText.setVisibility(View.VISIBLE);
                        } else {
                            descriptionText.setText("");
                            descriptionText.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case "##ERROR_FROM_SERVER_SEND_MESSAGE": {
                        // The retry button starts again: with a null cursor it restarts through
                        // initLoad, and otherwise it reruns this task with the current cursor and
                        // shows the load-more spinner. The other button does nothing.
                        AppUtils.showRetryDialog(getContext(), "", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (questionPager.getTitle() == null)
                                            pullToLoadView.initLoad();
                                        else {
                                            new QuestionsLoadTask(context).execute(questionPager.getTitle());
                                            pullToLoadView.showLoadMoreProgress();
                                        }
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });
                        break;
                    }
                }
            }else {
                // The same handling as above for devices below KitKat, without the attachment
                // check. Any exception from views that are already gone is ignored.
                try {
                    if ( isRefreshing)
                    {
                        pullToLoadView.getRecyclerView().hideShimmerAdapter();
                        isRefreshing = false;
                    }
                    pullToLoadView.setComplete();
                    isLoading = false;
                    switch (message) {
                        case "##OK_GET_INFO": {

                            ((ItemAdapter) (pullToLoadView.getRecyclerView().getActualAdapter())).addItems(questions);

                            if (questionPager.getRows().size() == 0) {
                                descriptionText.setText(String.format(getString(R.string.have_not_any_item) ,
                                        levels.get(levels.size() - 2).get("name"),
                                        levels.get(levels.size() - 1).get("name")));
                                descriptionText.setVisibility(View.VISIBLE);
                            } else {
                                descriptionText.setText("");
                                descriptionText.setVisibility(View.GONE);
                            }

                            if (hasLtRing) {
                                ringButton.setText(context.getString(R.string.text_ring_for_enabled_alarm));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ringButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.bg_btn_enabaled_ring));
                                } else {
                                    ringButton.setBackgroundColor(context.getResources().getColor(R.color.bg_ring_enabled));
                                }
                            } else {
                                ringButton.setText(context.getString(R.string.text_ring_for_enable_alarm));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ringButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.bg_btn_enabale_ring));
                                } else {
                                    ringButton.setBackgroundColor(context.getResources().getColor(R.color.bg_ring_enable));
                                }
                            }
                            break;
                        }

                        case "##COMPLETED": {
                            if (questionPager.getRows().size() == 0) {
                                descriptionText.setText(String.format(getString(R.string.have_not_any_item) ,
                                        levels.get(levels.size() - 2).get("name"),
                                        levels.get(levels.size() - 1).get("name")));
                                descriptionText.setVisibility(View.VISIBLE);
                            } else {
                                descriptionText.setText("");
                                descriptionText.setVisibility(View.GONE);
                            }
                            break;
                        }
                        case "##ERROR_FROM_SERVER_SEND_MESSAGE": {
                            AppUtils.showRetryDialog(getContext(), "", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (questionPager.getTitle() == null)
                                                pullToLoadView.initLoad();
                                            else {
                                                new QuestionsLoadTask(context).execute(questionPager.getTitle());
                                                pullToLoadView.showLoadMoreProgress();
                                            }
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                            break;
                        }
                    }
                } catch (Exception ex) {
                }
            }

        }

    }
}
