package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.i;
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

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.v;
import okhttp3.w;
import okhttp3.z;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListFragment extends i
{

    public Section questionPager;
    String typeId = "";
    String lessonId = "";
    String groupId = "";
    String chapterId = "";
    PullToLoadView pullToLoadView;
    RecyclerView recyclerView;
    Button ringButton;
    ArrayList<HashMap<String,String>> levels;
    private TextView descriptionText;
    private boolean hasMorePages = true;
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    // url of the next page; empty when all pages are loaded
    public String nextPageUrl = "";
    com.google.android.gms.analytics.h analytics = null;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_item_sub_expandable, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.scroll_level_fragment);
        ringButton = (Button)view.findViewById(R.id.ring_for_new_this_item);
        ringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.getUserState(l()) == AppUtils.LoginState.LOGIN) {
                    new RingTask(l()).execute();
                }else {
                    AppUtils.showLoginDialog(l(),a(R.string.for_ring_you_need_to_login));
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(l(),
                LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setHasFixedSize(true);
        LevelAdapter CatAdapter = new LevelAdapter(l(), levels);
        recyclerView.setAdapter(CatAdapter);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        View questinoLayout = view.findViewById(R.id.include_pull_load_view);
        pullToLoadView = (PullToLoadView) view.findViewById(R.id.pullToLoadView);
        RecyclerView rvs = (RecyclerView) view.findViewById(R.id.recycler_view_all_item);
        rvs.setVisibility(View.GONE);

        questinoLayout.setVisibility(View.VISIBLE);
        pullToLoadView = (PullToLoadView) view.findViewById(R.id.pullToLoadView);

        descriptionText = (TextView) view.findViewById(R.id.tv_description_this_pull);

        pullToLoadView.a(hasMorePages);
        ShimmerRecyclerView shimmerRecycler = pullToLoadView.getRecyclerView();

        shimmerRecycler.setAdapter(new ItemAdapter(l(), (ArrayList<NewsItem>) questionPager.getRows(),
                this.typeId, AppUtils.DeleteButtonMode.WITH_OUT_ANY_THING
                , AppUtils.OpenAction.OpenUrl));
        // shimmer item adapter
        shimmerRecycler.setDemoLayoutReference(R.layout.layout_shimer_recycler_view);

        shimmerRecycler.setLayoutManager(new LinearLayoutManager(l(), LinearLayoutManager.VERTICAL, false));

        shimmerRecycler.setHasFixedSize(true);

        return view;
    }

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);

        questionPager = new Section();
        questionPager.setRows(new ArrayList<NewsItem>());

        if (j() != null)
        {
            levels = (ArrayList<HashMap<String, String>>) j().getSerializable("levels");

            this.typeId = j().getString(AppConstants.CATEGORY_ID_KEY);
            this.lessonId = j().getString(AppConstants.COURSE_ID_KEY);
            this.groupId = j().getString(AppConstants.TASK_ID_KEY);
            this.chapterId = j().getString(AppConstants.CHANNEL_ID_KEY);
        }

        if (n() != null)
        {
            final ApplicationRalraNia application = (ApplicationRalraNia) n().getApplication();
            analytics = application.getTracker();
        }
    }


    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        pullToLoadView.setPullCallback(new com.srx.widget.a() {
            @Override
            public void a() {
                new QuestionsLoadTask(l()).execute(questionPager.getTitle());
            }

            @Override
            public void b() {
                if (AppUtils.isNetworkAvailable(l())) {
                    questionPager.setTitle(null);
                    hasMorePages = true;
                    pullToLoadView.getRecyclerView().a();
                    isRefreshing = true;
                    ((ItemAdapter) (pullToLoadView.getRecyclerView().getActualAdapter())).clear();
                    new QuestionsLoadTask(l()).execute("");
                } else {
                    AppUtils.showSnackbar(n(), QuestionListFragment.this.a(R.string.error_in_internet), Toast.LENGTH_SHORT);
                    pullToLoadView.a();
                }
            }

            @Override
            public boolean c() {
                return isLoading;
            }

            @Override
            public boolean d() {
                return !hasMorePages;
            }
        });


        if (AppUtils.isNetworkAvailable(l())) {
            pullToLoadView.b();
        } else {
            AppUtils.showSnackbar(n(),a(R.string.error_in_internet), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void w() {
        super.w();

        ((MainActivity) n()).setToolbarTitle(a(R.string.action_bar_text_home));
        ((MainActivity) n()).setBottomBarVisibility(View.GONE);
    }

    @SuppressLint("StaticFieldLeak")
    private class RingTask extends AsyncTask<String, String, String> {
        String message = "";
        Boolean isAlarmOn = false;
        private String extraParam = "";
        Context context;
        RingTask(Context context){
            this.context = context;
        }

        protected void onPreExecute(){
            if (n() != null)
                ((MainActivity) n()).showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            String BaseUrl = "";
            String urlParams = "";

            try {
                AesCipher cipher = new AesCipher();
                BaseUrl = cipher.decryptKey();
                urlParams = cipher.decrypt("");
                extraParam = cipher.decrypt("");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            okhttp3.v headers = new v.a().a(v.e)
                    .a("user_id", userId)
                    .a();

            w client = new w.a()
                    .a(10L, TimeUnit.SECONDS)
                    .c(10L, TimeUnit.SECONDS)
                    .b(30L, TimeUnit.SECONDS)
                    .a();

            if (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio)
                urlParams = extraParam + urlParams;


            okhttp3.z request = null;
            request = new z.a()
                    .a(BaseUrl + urlParams
                            + chapterId)
                    .a("POST", aa.a(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .a(headers)
                    .a();
            okhttp3.ab response;
            String strResponse = "";
            try {
                response = client.a(request).a();
                if (!response.d()) { // Request not successful
                    throw new IOException("Unexpected code " + response);
                }
                if (response.e().equalsIgnoreCase("OK")) { // OK

                    JSONObject reader = null;
                    strResponse = response.h().e();
                    reader = new JSONObject(strResponse);

                    if (reader.has("reason") && !reader.isNull("reason"))
                        message = reader.get("reason").toString();
                    if (reader.has("status") && !reader.isNull("status")) {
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

                } else { // response message is not OK
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }

            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        protected void onPostExecute(String result) {
            com.google.android.gms.analytics.h tracker;
            if (n() != null)
                ((MainActivity) n()).hideLoading();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && ringButton != null && ringButton.isAttachedToWindow()) {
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
                                boolean isCache = (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio);
                                tracker = analytics;
                                tracker.a(new com.google.android.gms.analytics.e.a()
                                        .a("RingForNewItem")
                                        .b("register")
                                        .c("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                                + "chapterId=" + chapterId
                                                + "InRadio=" + isCache)
                                        .a());
                            }
                        } else {
                            ringButton.setText(context.getString(R.string.text_ring_for_enable_alarm));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ringButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.bg_btn_enabale_ring));
                            } else {
                                ringButton.setBackgroundColor(context.getResources().getColor(R.color.bg_ring_enable));
                            }
                            if (analytics != null) {
                                boolean isCache = (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio);
                                tracker = analytics;
                                tracker.a(new com.google.android.gms.analytics.e.a()
                                        .a("RingForNewItem")
                                        .b("Delete")
                                        .c("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                                + "chapterId=" + chapterId +
                                                "InRadio=" + isCache)
                                        .a());
                            }
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        AppUtils.showErrorToast(context, message);
                    }
                }

            }else {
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
                                    boolean isCache = (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio);
                                    tracker = analytics;
                                    tracker.a(new com.google.android.gms.analytics.e.a()
                                            .a("RingForNewItem")
                                            .b("register")
                                            .c("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                                    + "chapterId=" + chapterId
                                                    + "InRadio=" + isCache)
                                            .a());
                                }
                            } else {
                                ringButton.setText(context.getString(R.string.text_ring_for_enable_alarm));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ringButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.bg_btn_enabale_ring));
                                } else {
                                    ringButton.setBackgroundColor(context.getResources().getColor(R.color.bg_ring_enable));
                                }
                                if (analytics != null) {
                                    boolean isCache = (AppUtils.getCachedPage(typeId,context) == AppUtils.PageType.Radio);
                                    tracker = analytics;
                                    tracker.a(new com.google.android.gms.analytics.e.a()
                                            .a("RingForNewItem")
                                            .b("Delete")
                                            .c("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                                    + "chapterId=" + chapterId +
                                                    "InRadio=" + isCache)
                                            .a());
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

    @SuppressLint("StaticFieldLeak")
    private class QuestionsLoadTask extends AsyncTask<String, String, String> {
        Context context;
        String message = "";
        Boolean hasLtRing = false;
        private ArrayList<NewsItem> questions = null;
        private String extraParam = "";
        
        QuestionsLoadTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected String doInBackground(String... param) {
            questions = new ArrayList<>();
            // an empty pagination url means every page is already loaded
            if (questionPager.getTitle() != null && questionPager.getTitle().equals(""))
                return "##COMPLETED";

            String BaseUrl = "";
            String urlParams = "";

            try {

                AesCipher cipher = new AesCipher();
                BaseUrl = cipher.decryptKey();
                urlParams = cipher.decrypt("");
                extraParam = cipher.decrypt("");

            } catch (Exception e) {
                e.printStackTrace();
            }

            okhttp3.v headers = new v.a().a(v.e)
                    .a("user_id", AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0"))
                    .a();

            w client = new w.a()
                    .a(10L, TimeUnit.SECONDS)
                    .c(10L, TimeUnit.SECONDS)
                    .b(30L, TimeUnit.SECONDS)
                    .a();

            if (AppUtils.getCachedPage(typeId,l()) == AppUtils.PageType.Radio)
                urlParams = extraParam + urlParams;
            okhttp3.z request;
            if (param[0].equals(""))
                request = new z.a()
                        .a(BaseUrl + urlParams
                                + typeId + "/" + lessonId + "/" + groupId + "/" + chapterId)
                        .a("POST", aa.a(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                        .a(headers)
                        .a();
            else
                request = new z.a()
                        .a(nextPageUrl)
                        .a("POST", aa.a(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                        .a(headers)
                        .a();
            okhttp3.ab response;
            String strResponse = "";
            try {
                response = client.a(request).a();
                if (!response.d()) { // Request not successful
                    throw new IOException("Unexpected code " + response);
                }
                JSONObject reader;
                if (response.e().equalsIgnoreCase("OK")) {
                    NewsItem item;

                    strResponse = response.h().e();
                    reader = new JSONObject(strResponse);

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
                        questionPager.setTitle(reader.has("pagination")
                                && !reader.isNull("pagination")
                                ? (String) reader.getString("pagination") : "");
                    }

                    nextPageUrl = questionPager.getTitle();
                    if (nextPageUrl.equals(""))
                        hasMorePages = false;

                    return "##OK_GET_INFO";

                } else { // response message is not OK
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }

            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        protected void onPostExecute(String message) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && pullToLoadView != null && pullToLoadView.isAttachedToWindow()) {
                if ( isRefreshing)
                {
                    pullToLoadView.getRecyclerView().b();
                    isRefreshing = false;
                }

                pullToLoadView.a();
                isLoading = false;
                switch (message) {
                    case "##OK_GET_INFO": {

                        ((ItemAdapter) (pullToLoadView.getRecyclerView().getActualAdapter())).addItems(questions);

                        if (questionPager.getRows().size() == 0) {
                            descriptionText.setText(String.format(a(R.string.have_not_any_item) ,
                                    levels.get(levels.size() - 2).get("name"),levels.get(levels.size() - 1).get("name")));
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
                            descriptionText.setText(String.format(a(R.string.have_not_any_item) ,
                                    levels.get(levels.size() - 2).get("name"),levels.get(levels.size() - 1).get("name")));
                            descriptionText.setVisibility(View.VISIBLE);
                        } else {
                            descriptionText.setText("");
                            descriptionText.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case "##ERROR_FROM_SERVER_SEND_MESSAGE": {
                        AppUtils.showRetryDialog(l(), "", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (questionPager.getTitle() == null && nextPageUrl.equals(""))
                                            pullToLoadView.b();
                                        else {
                                            new QuestionsLoadTask(context).execute(questionPager.getTitle());
                                            pullToLoadView.c();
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
                try {
                    if ( isRefreshing)
                    {
                        pullToLoadView.getRecyclerView().b();
                        isRefreshing = false;
                    }
                    pullToLoadView.a();
                    isLoading = false;
                    switch (message) {
                        case "##OK_GET_INFO": {

                            ((ItemAdapter) (pullToLoadView.getRecyclerView().getActualAdapter())).addItems(questions);

                            if (questionPager.getRows().size() == 0) {
                                descriptionText.setText(String.format(a(R.string.have_not_any_item) ,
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
                                descriptionText.setText(String.format(a(R.string.have_not_any_item) ,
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
                            AppUtils.showRetryDialog(l(), "", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (questionPager.getTitle() == null && nextPageUrl.equals(""))
                                                pullToLoadView.b();
                                            else {
                                                new QuestionsLoadTask(context).execute(questionPager.getTitle());
                                                pullToLoadView.c();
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
