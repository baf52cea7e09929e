package ir.ralrania.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.gms.analytics.Tracker;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.roughike.bottombar.TabSelectionInterceptor;
import com.srx.widget.PullCallback;
import com.srx.widget.PullToLoadView;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.adapter.ItemAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.fragment.AdviceListFragment;
import ir.ralrania.app.fragment.AdviceTabsFragment;
import ir.ralrania.app.fragment.CategoryListFragment;
import ir.ralrania.app.fragment.DownloadTabsFragment;
import ir.ralrania.app.fragment.EditProfileFragment2;
import ir.ralrania.app.fragment.FavoritesFragment;
import ir.ralrania.app.fragment.HomeFragment;
import ir.ralrania.app.fragment.HomeFragment2;
import ir.ralrania.app.fragment.LevelItemsFragment;
import ir.ralrania.app.fragment.NewsFragment;
import ir.ralrania.app.fragment.QuestionListFragment;
import ir.ralrania.app.model.Basket;
import ir.ralrania.app.model.Category;
import ir.ralrania.app.model.CategoryList;
import ir.ralrania.app.model.DownloadItem;
import ir.ralrania.app.model.HomeItem;
import ir.ralrania.app.model.NewsItem;
import ir.ralrania.app.model.Record;
import ir.ralrania.app.model.Section;
import ir.ralrania.app.utils.ApplicationRalraNia;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.DownloadDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    public static Section homePaging;

    public static Section favoritePaging;
    public static Section radioPaging;

    public static ArrayList<HomeItem> recentItems;
    public static ArrayList<HomeItem> pendingItems;
    public static int unreadMessageCount;

    public static Boolean isUpdating = false;
    public static Boolean isSearching = false;

    public static Boolean radioTabEnabled = true;

    private BottomBar bottomBar;


    private boolean canLoadMore = true;
    private boolean isRequestRunning = false;
    private boolean refreshPending = false;

    public String nextPageUrl = "";

    public static DrawerLayout drawerLayout;
    public ArrayList<DownloadItem> favoriteTabs;
    public AppBarLayout appBarLayout;

    Fragment homeFragment;
    Fragment radioFragment;
    Fragment adviceFragment;


    String searchQuery = "";

    AlertDialog loadingDialog;

    ImageView leftIcon;
    ImageView rightIcon;
    private TextView descriptionText;
    PullToLoadView pullToLoadView;
    Section pagingModel;
    MaterialSearchView searchView;

    Tracker tracker = null;

    SharedPreferences settings;

    private void setupViews() {//check version for show recent change dialog
        leftIcon.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);

        int versionCode = settings.getInt("version", 0);
        if (versionCode != 102) {

            showRecentChangesDialog();
        }
        bottomBar.setDefaultTab(R.id.tab_home);

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tab) {
                String tag = "";
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment fragment = null;
                switch (tab) {
                    case R.id.tab_home:
                        if (homeFragment == null)
                            homeFragment = new HomeFragment();
                        fragment = homeFragment;
                        tag = "HomeFragment";
                        break;
                    case R.id.tab_advice:
                        if (adviceFragment == null)
                            adviceFragment = new AdviceTabsFragment();
                        fragment = adviceFragment;
                        tag = "AdviceAndNewsFragment";
                        break;
                    case R.id.tab_downloads:
                        new DownloadsTask(MainActivity.this).execute();
                        break;
                    case R.id.tab_radio:
                        if (radioFragment == null)
                            radioFragment = new HomeFragment2();
                        fragment = radioFragment;
                        tag = "RadioFragment";
                        break;
                }
                if (fragment != null) {
                    if (!tag.equals("HomeFragment")) {
                        showBackButton();
                    } else {
                        showMenuButton();
                    }
                    ft.replace(R.id.fragment_container, fragment, tag);
                    ft.commit();
                }
            }

        });

        setupNavigation();

        bottomBar.setTabSelectionInterceptor(new TabSelectionInterceptor() {
            @Override
            public boolean shouldInterceptTabSelection(int oldTabId, int newTabId) {
                boolean intercept = false;
                if (newTabId == R.id.tab_message) {
                    intercept = true;
                    if (AppUtils.getUserState(MainActivity.this) != AppUtils.LoginState.LOGIN) {
                        AppUtils.showLoginDialog(MainActivity.this, getString(R.string.for_see_message_you_need_to_login));
                    } else {
                        Intent intent = new Intent(MainActivity.this, MessageActivity.class);
                        startActivity(intent);

                        BottomBar bar = getBottomBar();
                        if (bar != null) {
                            if (unreadMessageCount != 0) {
                                bar.getTabWithId(R.id.tab_message)
                                        .removeBadge();
                            }
                        }
                    }
                }
                return intercept;
            }
        });

        //region Setup Recycler view and pull2load
        pagingModel = new Section();
        pagingModel.setRows(new ArrayList<HomeItem>());

        pullToLoadView = (PullToLoadView) findViewById(R.id.pullToLoadView);
        descriptionText = (TextView) findViewById(R.id.tv_description_this_pull);
        pullToLoadView.isLoadMoreEnabled(canLoadMore);

        ShimmerRecyclerView recyclerView = pullToLoadView.getRecyclerView();
        recyclerView.setAdapter(new ItemAdapter(MainActivity.this, (ArrayList<NewsItem>) pagingModel.getRows(), AppUtils.PageType.HomePage, AppUtils.DeleteButtonMode.WITH_OUT_ANY_THING, AppUtils.OpenAction.OpenUrl));
        recyclerView.setDemoLayoutReference(R.layout.layout_shimer_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        recyclerView.setHasFixedSize(true);

        //endregion

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FrameLayout) findViewById(R.id.frame_search)).setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.GONE);
                searchView.showSearch();
                showBackButton();
                bottomBar.setVisibility(View.GONE);
            }
        });
        //region Setup Search
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        //endregion
        setupSearch();
        //region Set Pull Callback

        pullToLoadView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                new SearchTask(MainActivity.this).execute(pagingModel.getTitle());
            }

            @Override
            public void onRefresh() {
                if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                    pagingModel.setTitle(null);
                    canLoadMore = true;
                    pullToLoadView.getRecyclerView().showShimmerAdapter();
                    refreshPending = true;
                    ((ItemAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).clear();
                    new SearchTask(MainActivity.this).execute("");
                } else {
                    AppUtils.showSnackbar(MainActivity.this, getString(R.string.error_in_internet), 0);
                    pullToLoadView.setComplete();
                }
            }

            @Override
            public boolean isLoading() {
                return isRequestRunning;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return !canLoadMore;
            }
        });
        //endregion
    }

    private void setupNavigation() {
        final NavigationView navView = (NavigationView) findViewById(R.id.nav_view_main);
        navView.setItemIconTintList(null);
        navView.setNavigationItemSelectedListener(this);

        View headerView = navView.getHeaderView(0);
        LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.linear_nav_header);
        LinearLayout layoutNews = (LinearLayout) headerView.findViewById(R.id.nav_news);
        LinearLayout layoutFavorite = (LinearLayout) headerView.findViewById(R.id.nav_favorite);

        layoutFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.getUserState(MainActivity.this) == AppUtils.LoginState.LOGIN) {
                    new FavoritesTask().execute();
                } else {
                    AppUtils.showLoginDialog(MainActivity.this, getString(R.string.for_see_favorite_you_need_to_login));
                }
            }
        });

        layoutNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Navigation")
                            .setAction("ClickOnNew")
                            .setLabel("UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "")).build());
                }
                bottomBar = getBottomBar();
                bottomBar.setVisibility(View.GONE);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                ft.replace(R.id.fragment_container, new NewsFragment());
                ft.commit();
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.getUserState(MainActivity.this) == AppUtils.LoginState.LOGIN) {
                    if (tracker != null) {
                        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                .setCategory("Navigation")
                                .setAction("ClickOnEditProfile")
                                .setLabel("UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "")).build());
                    }
                    if (drawerLayout != null) {
                        if (drawerLayout.isDrawerOpen(GravityCompat.START))
                            drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_container, new EditProfileFragment2());
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void setupSearch() {
        searchView.setHintTextColor(getResources().getColor(R.color.search_view_hint_text_color));
        searchView.setVoiceSearch(true);
        searchView.setTextColor(getResources().getColor(R.color.search_view_text_color));
        searchView.setAnimationDuration(0);
        searchView.setHint("جستجو");
        Drawable backIcon = getResources().getDrawable(R.drawable.ic_arrow_forward_black_24dp);
        Drawable closeIcon = getResources().getDrawable(R.drawable.ic_clear_black_24dp);
        searchView.setBackIcon(backIcon);
        searchView.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressBack();
            }
        });
        searchView.setCloseIcon(closeIcon);
        searchView.setBackgroundColor(getResources().getColor(R.color.search_view_background_color));
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Search")
                            .setAction("doing search")
                            .setLabel(searchQuery).build());
                }
                if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                    pullToLoadView.initLoad();
                } else {
                    AppUtils.showSnackbar(MainActivity.this, getString(R.string.error_in_internet), 0);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {


                return false;
            }
        });
    }

    //region Recent Change
    private void showRecentChangesDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.recent_change_title))
                .setMessage(getString(R.string.recent_change_text))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("version", 102);
                                editor.apply();
                            }
                        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("version", 102);
                editor.apply();
            }
        });
        builder.show();
    }
    //endregion

    //region Toolbar

    public TextView setToolbarTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText(title);
        return textView;
    }

    public void navigateTo(AppUtils.DestinationType destinationType, HashMap<String, String> hashMap, AppUtils.BackMode backMode) {
        Fragment fragment = null;
        Bundle detailBundle = new Bundle();
        ArrayList<HashMap<String, String>> hashMaps = new ArrayList<>();
        DetailTask task = null;

        bottomBar.setVisibility(View.GONE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (destinationType) {
            case Home:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("AdvHomePage")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
            default:
                setupViews();
                break;
            case WebView:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("Adv")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "Url=" + hashMap.get(AppConstants.SOURCE_URL_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                AppUtils.openLink(this, hashMap.get(AppConstants.SOURCE_URL_KEY), AppUtils.DestinationType.WebView);
                break;
            case CustomTabChrome:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("Adv")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "Url=" + hashMap.get(AppConstants.SOURCE_URL_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                AppUtils.openLink(this, hashMap.get(AppConstants.SOURCE_URL_KEY), AppUtils.DestinationType.CustomTabChrome);
                break;
            case SendComment:

                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("sendCommentToApp")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                AppUtils.rateApp(this, AppUtils.StoreAction.Comment);
                break;
            case Message:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("Adv")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                Intent intent = new Intent(this, MessageActivity.class);
                startActivity(intent);

                BottomBar bar = getBottomBar();
                if (bar != null) {
                    if (unreadMessageCount != 0) {
                        bar.getTabWithId(R.id.tab_message)
                                .removeBadge();
                    }
                }
                break;

            case Category:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("AdvHomePage")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "CatId=" + hashMap.get(AppConstants.CATEGORY_ID_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                HashMap<String, String> hashMapCat = new HashMap<>();
                hashMapCat.put("name", hashMap.get(AppConstants.CATEGORY_NAME_KEY));
                hashMapCat.put("t_name", "t_name" + hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMapCat.put("id", hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMaps.add(hashMapCat);
                detailBundle.putSerializable("levels", hashMaps);

                detailBundle.putString(AppConstants.CATEGORY_ID_KEY, hashMap.get(AppConstants.CATEGORY_ID_KEY));
                fragment = new CategoryListFragment();
                fragment.setArguments(detailBundle);
                break;

            case Expandable:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("AdvHomePage")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "CatId=" + hashMap.get(AppConstants.CATEGORY_ID_KEY) +
                                    "CourseId=" + hashMap.get(AppConstants.COURSE_ID_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                HashMap<String, String> hashMapExpandableCat = new HashMap<>();
                hashMapExpandableCat.put("name", hashMap.get(AppConstants.CATEGORY_NAME_KEY));
                hashMapExpandableCat.put("t_name", "t_name" + hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMapExpandableCat.put("id", hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMaps.add(hashMapExpandableCat);
                HashMap<String, String> hashMapExpandableCourse = new HashMap<>();
                hashMapExpandableCourse.put("name", hashMap.get(AppConstants.COURSE_NAME_KEY));
                hashMapExpandableCourse.put("t_name", "t_name" + hashMap.get(AppConstants.COURSE_ID_KEY));
                hashMapExpandableCourse.put("id", hashMap.get(AppConstants.COURSE_ID_KEY));
                hashMaps.add(hashMapExpandableCourse);
                detailBundle.putSerializable("levels", hashMaps);

                detailBundle.putString(AppConstants.CATEGORY_ID_KEY, hashMap.get(AppConstants.CATEGORY_ID_KEY));
                detailBundle.putString(AppConstants.COURSE_ID_KEY, hashMap.get(AppConstants.COURSE_ID_KEY));
                fragment = new LevelItemsFragment();
                fragment.setArguments(detailBundle);
                break;

            case ListItem:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("AdvHomePage")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "CatId=" + hashMap.get(AppConstants.CATEGORY_ID_KEY) +
                                    "CourseId=" + hashMap.get(AppConstants.COURSE_ID_KEY) +
                                    "TabId=" + hashMap.get(AppConstants.TASK_ID_KEY) +
                                    "ChapterId=" + hashMap.get(AppConstants.CHANNEL_ID_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                HashMap<String, String> hashMapListItemCat = new HashMap<>();
                hashMapListItemCat.put("name", hashMap.get(AppConstants.CATEGORY_NAME_KEY));
                hashMapListItemCat.put("t_name", "t_name" + hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMapListItemCat.put("id", hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMaps.add(hashMapListItemCat);
                HashMap<String, String> hashMapListItemCourse = new HashMap<>();
                hashMapListItemCourse.put("name", hashMap.get(AppConstants.COURSE_NAME_KEY));
                hashMapListItemCourse.put("t_name", "t_name" + hashMap.get(AppConstants.COURSE_ID_KEY));
                hashMapListItemCourse.put("id", hashMap.get(AppConstants.COURSE_ID_KEY));
                hashMaps.add(hashMapListItemCourse);
                HashMap<String, String> hashMapListItemTask = new HashMap<>();
                hashMapListItemTask.put("name", hashMap.get(AppConstants.TASK_NAME_KEY));
                hashMapListItemTask.put("t_name", "t_name" + hashMap.get(AppConstants.TASK_ID_KEY));
                hashMapListItemTask.put("id", hashMap.get(AppConstants.TASK_ID_KEY));
                hashMaps.add(hashMapListItemTask);
                HashMap<String, String> hashMapListItemChapter = new HashMap<>();
                hashMapListItemChapter.put("name", hashMap.get(AppConstants.CHANNEL_NAME_KEY));
                hashMapListItemChapter.put("t_name", "t_name" + hashMap.get(AppConstants.CHANNEL_ID_KEY));
                hashMapListItemChapter.put("id", hashMap.get(AppConstants.CHANNEL_ID_KEY));
                hashMaps.add(hashMapListItemChapter);
                detailBundle.putSerializable("levels", hashMaps);

                detailBundle.putString(AppConstants.CATEGORY_ID_KEY, hashMap.get(AppConstants.CATEGORY_ID_KEY));
                detailBundle.putString(AppConstants.COURSE_ID_KEY, hashMap.get(AppConstants.COURSE_ID_KEY));
                detailBundle.putString(AppConstants.TASK_ID_KEY, hashMap.get(AppConstants.TASK_ID_KEY));
                detailBundle.putString(AppConstants.CHANNEL_ID_KEY, hashMap.get(AppConstants.CHANNEL_ID_KEY));
                fragment = new QuestionListFragment();
                fragment.setArguments(detailBundle);
                break;

            case Radio:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("AdvRadioPage")
                            .setLabel("typeOfClick=" + destinationType.toString() +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                if (radioFragment == null)
                    radioFragment = new HomeFragment2();
                fragment = radioFragment;
                showBackButton();
                bottomBar.selectTabWithId(R.id.tab_radio);
                break;
            case RadioCategory:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("AdvRadioPage")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "CatId=" + hashMap.get(AppConstants.CATEGORY_ID_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                HashMap<String, String> hashMapCatRadio = new HashMap<>();
                hashMapCatRadio.put("name", hashMap.get(AppConstants.CATEGORY_NAME_KEY));
                hashMapCatRadio.put("t_name", "t_name" + hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMapCatRadio.put("id", hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMaps.add(hashMapCatRadio);
                detailBundle.putSerializable("levels", hashMaps);

                detailBundle.putString(AppConstants.CATEGORY_ID_KEY, hashMap.get(AppConstants.CATEGORY_ID_KEY));
                fragment = new CategoryListFragment();
                fragment.setArguments(detailBundle);
                break;

            case RadioExpandable:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("AdvRadioPage")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "CatId=" + hashMap.get(AppConstants.CATEGORY_ID_KEY) +
                                    "CourseId=" + hashMap.get(AppConstants.COURSE_ID_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                HashMap<String, String> hashMapExpandableCatRadio = new HashMap<>();
                hashMapExpandableCatRadio.put("name", hashMap.get(AppConstants.CATEGORY_NAME_KEY));
                hashMapExpandableCatRadio.put("t_name", "t_name" + hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMapExpandableCatRadio.put("id", hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMaps.add(hashMapExpandableCatRadio);
                HashMap<String, String> hashMapExpandableCourseRadio = new HashMap<>();
                hashMapExpandableCourseRadio.put("name", hashMap.get(AppConstants.COURSE_NAME_KEY));
                hashMapExpandableCourseRadio.put("t_name", "t_name" + hashMap.get(AppConstants.COURSE_ID_KEY));
                hashMapExpandableCourseRadio.put("id", hashMap.get(AppConstants.COURSE_ID_KEY));
                hashMaps.add(hashMapExpandableCourseRadio);
                detailBundle.putSerializable("levels", hashMaps);

                detailBundle.putString(AppConstants.CATEGORY_ID_KEY, hashMap.get(AppConstants.CATEGORY_ID_KEY));
                detailBundle.putString(AppConstants.COURSE_ID_KEY, hashMap.get(AppConstants.COURSE_ID_KEY));
                fragment = new CategoryListFragment();
                fragment.setArguments(detailBundle);
                break;

            case RadioListItem:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("AdvRadioPage")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "CatId=" + hashMap.get(AppConstants.CATEGORY_ID_KEY) +
                                    "CourseId=" + hashMap.get(AppConstants.COURSE_ID_KEY) +
                                    "TabId=" + hashMap.get(AppConstants.TASK_ID_KEY) +
                                    "ChapterId=" + hashMap.get(AppConstants.CHANNEL_ID_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                HashMap<String, String> hashMapListItemCatRadio = new HashMap<>();
                hashMapListItemCatRadio.put("name", hashMap.get(AppConstants.CATEGORY_NAME_KEY));
                hashMapListItemCatRadio.put("t_name", "t_name" + hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMapListItemCatRadio.put("id", hashMap.get(AppConstants.CATEGORY_ID_KEY));
                hashMaps.add(hashMapListItemCatRadio);
                HashMap<String, String> hashMapListItemCourseRadio = new HashMap<>();
                hashMapListItemCourseRadio.put("name", hashMap.get(AppConstants.COURSE_NAME_KEY));
                hashMapListItemCourseRadio.put("t_name", "t_name" + hashMap.get(AppConstants.COURSE_ID_KEY));
                hashMapListItemCourseRadio.put("id", hashMap.get(AppConstants.COURSE_ID_KEY));
                hashMaps.add(hashMapListItemCourseRadio);
                HashMap<String, String> hashMapListItemTaskRadio = new HashMap<>();
                hashMapListItemTaskRadio.put("name", hashMap.get(AppConstants.TASK_NAME_KEY));
                hashMapListItemTaskRadio.put("t_name", "t_name" + hashMap.get(AppConstants.TASK_ID_KEY));
                hashMapListItemTaskRadio.put("id", hashMap.get(AppConstants.TASK_ID_KEY));
                hashMaps.add(hashMapListItemTaskRadio);
                HashMap<String, String> hashMapListItemChapterRadio = new HashMap<>();
                hashMapListItemChapterRadio.put("name", hashMap.get(AppConstants.CHANNEL_NAME_KEY));
                hashMapListItemChapterRadio.put("t_name", "t_name" + hashMap.get(AppConstants.CHANNEL_ID_KEY));
                hashMapListItemChapterRadio.put("id", hashMap.get(AppConstants.CHANNEL_ID_KEY));
                hashMaps.add(hashMapListItemChapterRadio);
                detailBundle.putSerializable("levels", hashMaps);

                detailBundle.putString(AppConstants.CATEGORY_ID_KEY, hashMap.get(AppConstants.CATEGORY_ID_KEY));
                detailBundle.putString(AppConstants.COURSE_ID_KEY, hashMap.get(AppConstants.COURSE_ID_KEY));
                detailBundle.putString(AppConstants.TASK_ID_KEY, hashMap.get(AppConstants.TASK_ID_KEY));
                detailBundle.putString(AppConstants.CHANNEL_ID_KEY, hashMap.get(AppConstants.CHANNEL_ID_KEY));
                fragment = new QuestionListFragment();
                fragment.setArguments(detailBundle);
                break;

            case ArtDetail:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("AdvHomePage")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "ItemId=" + hashMap.get(AppConstants.ITEM_ID_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                task = new DetailTask(this, AppUtils.PageType.HomePage, hashMap.get(AppConstants.ITEM_ID_KEY), this);
                task.execute();
                break;
            case RadioArtDetail:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("AdvRadioPage")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "ItemId=" + hashMap.get(AppConstants.ITEM_ID_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                task = new DetailTask(this, AppUtils.PageType.Radio, hashMap.get(AppConstants.ITEM_ID_KEY), this);
                task.execute();
                break;
            case BlogDetail:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("Adv")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "ItemId=" + hashMap.get(AppConstants.ITEM_ID_KEY) +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                task = new DetailTask(this, AppUtils.PageType.Blog, hashMap.get(AppConstants.ITEM_ID_KEY), this);
                task.execute();
                break;
            case News:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("Adv")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                fragment = new NewsFragment();
                fragment.setArguments(detailBundle);

                break;
            case Advice:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("Adv")
                            .setLabel("TypeOfClick=" + destinationType.toString() +
                                    "UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                            .build());
                }
                fragment = new AdviceListFragment();
                fragment.setArguments(detailBundle);

                break;


        }
        if (fragment != null) {
            if (backMode != null && backMode == AppUtils.BackMode.WithBack)
                ft.addToBackStack(null);
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
        }

    }

    //endregion

    //region Navigation
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.nav_share:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Navigation")
                            .setAction("ClickOnSendApp")
                            .setLabel("UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "")).build());
                }
                item.setChecked(false);
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share), AppUtils.getStoreUrl()));
                intent = Intent.createChooser(intent, getString(R.string.select_share_app));
                startActivity(intent);
                break;
            case R.id.nav_rate:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Navigation")
                            .setAction("sendCommentToApp")
                            .setLabel("UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "")).build());
                }
                AppUtils.rateApp(this, AppUtils.StoreAction.Comment);

                break;
            case R.id.nav_helper:
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Navigation")
                            .setAction("clickOnHelper")
                            .setLabel("UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "")).build());
                }
                AppUtils.openLink(MainActivity.this, getString(R.string.url_learing), AppUtils.DestinationType.CustomTabChrome);

                break;
            case R.id.about_us:
                intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_message:
                if (AppUtils.getUserState(MainActivity.this) != AppUtils.LoginState.LOGIN) {
                    AppUtils.showLoginDialog(MainActivity.this, getString(R.string.for_see_message_you_need_to_login));
                } else {
                    intent = new Intent(MainActivity.this, MessageActivity.class);
                    startActivity(intent);

                    BottomBar bar = getBottomBar();
                    if (bar != null) {
                        if (unreadMessageCount != 0) {
                            bar.getTabWithId(R.id.tab_message)
                                    .removeBadge();
                        }
                    }
                }
                break;
            case R.id.nav_logout:

                NavigationView nvDraw = (NavigationView) findViewById(R.id.nav_view_main);
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Logout")
                            .setAction("clickOnLogout")
                            .setLabel("UserId=" + AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "")).build());
                }
                AppUtils.updateNavMenu(this, AppUtils.LoginState.LOGOUT, nvDraw);


                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    //endregion

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public Boolean setBottomBarVisibility(int visibility){
        if (bottomBar != null) {
            bottomBar.setVisibility(visibility);
            return true;
        }else {
            bottomBar = (BottomBar) findViewById(radioTabEnabled ? R.id.bottomBar_main : R.id.bottomBar_main_with_out_radio);
            if (bottomBar != null) {
                bottomBar.setVisibility(visibility);
                return true;
            }else {
                Toast.makeText(this, getString(R.string.have_a_error_plz_exit), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    public BottomBar getBottomBar(){
        bottomBar = (BottomBar) findViewById(radioTabEnabled ? R.id.bottomBar_main : R.id.bottomBar_main_with_out_radio);
        return bottomBar;
    }

    public void showBackButton() {
        rightIcon = (ImageView) findViewById(R.id.img_toolbar_right);

        if (rightIcon != null) {
            rightIcon.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressBack();
                }
            });
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


    public void showMenuButton() {
        if (rightIcon != null) {
            rightIcon.setImageResource(R.drawable.ic_menu_white_24dp);
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_main);
                    if (!drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.openDrawer(GravityCompat.START);
                    }
                }
            });
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void pressBack() {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }

    public void showLoading() {

        loadingDialog = new SpotsDialog(this, R.style.DialogLoading);
        loadingDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum)_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_main);

        settings = getSharedPreferences("setting", 0);
        tracker = ((ApplicationRalraNia) getApplication()).getTracker();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        leftIcon = (ImageView) findViewById(R.id.toolbar_left);
        bottomBar = (BottomBar) findViewById(radioTabEnabled ? R.id.bottomBar_main : R.id.bottomBar_main_with_out_radio);
        rightIcon = (ImageView) findViewById(R.id.img_toolbar_right);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.action_bar_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayoutMain);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setTitle((CharSequence) null);
        }
        Uri data = getIntent().getData();
        Boolean showDefaultPage = false;

        if (data != null &&
                (data.getScheme().equalsIgnoreCase("http") ||
                        data.getScheme().equalsIgnoreCase("https") ||
                        data.getScheme().equalsIgnoreCase("")) &&
                (data.getHost().equalsIgnoreCase("site.example") ||
                        data.getHost().equalsIgnoreCase("www.site.example"))) {
            List<String> params = data.getPathSegments();
            String url = data.getHost();
            for (int i = 0; i < params.size(); i++) {
                url += "/" + params.get(i);
            }

            showDefaultPage = true;
            new GotoPageTask(url).execute();

        }
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            AppUtils.DestinationType pageName = AppUtils.DestinationType.Home;
            HashMap<String, String> params = new HashMap<>();
            for (String key : bundle.keySet()) {
                params.put(key, bundle.getString(key));
            }
            showDefaultPage = true;
            String GOTO_PAGE_NAME = "goto_page";

            Object value_page = params.get(GOTO_PAGE_NAME);

            if (value_page != null) {
                navigateTo(pageName.setString(String.valueOf(value_page)), AppUtils.extractArgs(params), AppUtils.BackMode.Else);
            }
        }


        if (!showDefaultPage)
            setupViews();
        else {
            leftIcon.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
                (event.getAction() == KeyEvent.ACTION_DOWN)) {
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main);

            this.bottomBar = (BottomBar) findViewById(radioTabEnabled ? R.id.bottomBar_main : R.id.bottomBar_main_with_out_radio);

            MaterialSearchView searchView = (MaterialSearchView) findViewById(R.id.search_view);
            FrameLayout frame_search = (FrameLayout) findViewById(R.id.frame_search);

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            } else if (frame_search.getVisibility() == View.VISIBLE) {
                frame_search.setVisibility(View.GONE);

                ((ItemAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).clear();
                bottomBar.setVisibility(View.VISIBLE);
                if (getSupportFragmentManager().findFragmentByTag("HomeFragment") instanceof HomeFragment) {
                    showMenuButton();
                }
                searchView.closeSearch();
                return true;
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                getSupportFragmentManager().popBackStack();


                return true;
            } else if (bottomBar.getVisibility() == View.VISIBLE && bottomBar.getCurrentTab().getId() != R.id.tab_home) {
                bottomBar.selectTabAtPosition(bottomBar.getTabCount() - 1);
                return true;
            }else {
                if (event.getDownTime() - lastBackPressTime < 2000) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    return true;
                } else {
                    AppUtils.showSnackbar(this, getString(R.string.doubleClick), 0);
                    lastBackPressTime = event.getEventTime();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private long lastBackPressTime;


    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.getActionBarHeight(this);
        NavigationView nvDraw = (NavigationView) findViewById(R.id.nav_view_main);
        AppUtils.updateNavMenu(this, AppUtils.getUserState(this), nvDraw);
    }


    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @SuppressLint("StaticFieldLeak")
    private class FavoritesTask extends AsyncTask<String, Integer, String> {
        String statusMessage = "";

        FavoritesTask() {
            showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            favoriteTabs = new ArrayList<>();
            String webServicesUrl = "";
            String directUrl = "";
            try {
                AesCipher aesCipher = new AesCipher();
                directUrl = aesCipher.decryptKey();
                webServicesUrl = aesCipher.decrypt("BUBYITCrvRpb");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String user_id = AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "");

            Request request = new Request.Builder()
                    .url(directUrl + webServicesUrl + "/" + user_id)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .build();

            try {
                Response response = client.newCall(request).execute();

                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                if (response.code() == 200) {
                    String body = response.body().string();
                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objectJSONObject = jsonArray.getJSONObject(i);
                        DownloadItem item = new DownloadItem();
                        ArrayList<CategoryList> lists = new ArrayList<>();
                        item.setTitle(objectJSONObject.get("tab").toString());
                        item.setType(objectJSONObject.get("type").toString());
                        CategoryList category = new CategoryList();
                        ArrayList<NewsItem> list = new ArrayList<>();
                        category.setLabel("-1");
                        category.setId(getString(R.string.all));
                        category.setItems(list);
                        lists.add(category);
                        if (objectJSONObject.has("sub_tab") && !objectJSONObject.isNull("sub_tab")) {

                            JSONArray array = objectJSONObject.getJSONArray("sub_tab");

                            for (int j = 0; j < array.length(); j++) {
                                JSONObject objectSub = array.getJSONObject(j);
                                if (objectSub.has("items") && !objectSub.isNull("items")) {
                                    JSONArray array2 = objectSub.getJSONArray("items");
                                    if (array2.length() != 0) {
                                        CategoryList category2 = new CategoryList();
                                        ArrayList<NewsItem> list2 = new ArrayList<>();
                                        category2.setLabel(objectSub.get("id").toString());
                                        category2.setId(objectSub.get("name").toString());
                                        String cat_id = objectSub.get("cat_id").toString();

                                        for (int k = 0; k < array2.length(); k++) {
                                            JSONObject objectSubItem = array2.getJSONObject(k);
                                            NewsItem newsItem = new NewsItem();
                                            if (objectSubItem.has("id") && !objectSubItem.isNull("id"))
                                                newsItem.setId(objectSubItem.get("id").toString());
                                            if (objectSubItem.has("title") && !objectSubItem.isNull("title"))
                                                newsItem.setTitle(objectSubItem.get("title").toString());
                                            if (objectSubItem.has("visits") && !objectSubItem.isNull("visits"))
                                                newsItem.setMeta(objectSubItem.get("visits").toString());
                                            if (objectSubItem.has("mobileLink") && !objectSubItem.isNull("mobileLink"))
                                                newsItem.setMobileLink(objectSubItem.get("mobileLink").toString());
                                            if (objectSubItem.has("date") && !objectSubItem.isNull("date"))
                                                newsItem.setDate(objectSubItem.get("date").toString());
                                            newsItem.setCategoryId(cat_id);
                                            list2.add(newsItem);
                                        }
                                        category2.setItems(list2);
                                        lists.add(category2);
                                    }
                                }
                            }
                        }
                        item.setCategories(lists);
                        favoriteTabs.add(item);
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
            hideLoading();
            switch (result) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showRetryDialog(MainActivity.this, "", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new FavoritesTask().execute();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    break;
                case "##OK_GET_INFO":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && findViewById(R.id.fragment_container) != null && findViewById(R.id.fragment_container).isAttachedToWindow()) {

                        Fragment fragment = new FavoritesFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("all_favorites", favoriteTabs);
                        fragment.setArguments(bundle);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_container, fragment);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    } else {
                        try {
                            Fragment fragment = new FavoritesFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("all_favorites", favoriteTabs);
                            fragment.setArguments(bundle);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.fragment_container, fragment);
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        } catch (Exception ex) {

                        }
                    }
                    break;
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    @SuppressLint("StaticFieldLeak")
    public static class DownloadsTask extends AsyncTask<String, Integer, String> {
        Activity activity;

        SpotsDialog loadingDialog;
        String statusMessage = "";

        DownloadDatabase mDatabase;
        ArrayList<Record> recordList;
        ArrayList<Category> catList;

        DownloadsTask(Activity activity) {
            this.activity = activity;
            this.loadingDialog = new SpotsDialog(activity, R.style.DialogLoading);

            this.loadingDialog.show();
            mDatabase = new DownloadDatabase(activity);
            mDatabase.openDatabase();
            recordList = mDatabase.getAllDownloads();
            catList = mDatabase.getAllCategories();
            mDatabase.close();
        }

        ArrayList<DownloadItem> downloadItems;

        @Override
        protected String doInBackground(String... params) {
            downloadItems = new ArrayList<>();

            ArrayList<DownloadItem> downloadItemArrayList = new ArrayList<>();
            DownloadItem item = new DownloadItem();
            item.setType("pdf");
            item.setTitle(activity.getString(R.string.pdf));
            downloadItemArrayList.add(item);
            item = new DownloadItem();
            item.setType("mp4");
            item.setTitle(activity.getString(R.string.video_and_voice));
            downloadItemArrayList.add(item);

            CategoryList list = new CategoryList();
            ArrayList<NewsItem> newsItems = new ArrayList<>();
            ArrayList<CategoryList> categoryLists = new ArrayList<>();

            list.setLabel("-1");
            list.setId(activity.getString(R.string.all));
            list.setItems(newsItems);
            categoryLists.add(list);

            Boolean foundPdf = false;
            for (int i = 0; i < catList.size(); i++) {
                ArrayList<NewsItem> newsItems1 = new ArrayList<>();
                list = new CategoryList();

                for (int j = 0; j < recordList.size(); j++) {
                    if (("" + catList.get(i).getId()).equals(recordList.get(j).getCategoryId()) && recordList.get(j).getFileType().equals("pdf")) {


                        if (list.getLabel() == null || !(list.getLabel().equals("" + catList.get(i).getId()))) {
                            list.setLabel("" + catList.get(i).getId());
                            list.setId("" + catList.get(i).getName());
                            foundPdf = true;
                        }
                        NewsItem newsItem = new NewsItem();
                        newsItem.setId("" + recordList.get(j).getCount());
                        newsItem.setTitle(recordList.get(j).getResourceName());
                        newsItem.setMeta(recordList.get(j).getFileType());
                        newsItem.setFileName(recordList.get(j).getFirst());
                        newsItem.setCategoryId(recordList.get(j).getCategoryId());
                        newsItems1.add(newsItem);
                    }
                }

                if (foundPdf) {
                    list.setItems(newsItems1);
                    categoryLists.add(list);
                    foundPdf = false;
                }
            }
            downloadItemArrayList.get(0).setCategories(categoryLists);
            categoryLists = new ArrayList<>();

            // a fresh "all" entry, so the last pdf category is not overwritten
            list = new CategoryList();
            list.setLabel("-1");
            list.setId(activity.getString(R.string.all));
            list.setItems(newsItems);
            categoryLists.add(list);

            Boolean found = false;
            for (int i = 0; i < catList.size(); i++) {
                ArrayList<NewsItem> newsItems2 = new ArrayList<>();
                list = new CategoryList();

                for (int j = 0; j < recordList.size(); j++) {
                    if (("" + catList.get(i).getId()).equals(recordList.get(j).getCategoryId()) && !recordList.get(j).getFileType().equals("pdf")) {

                        if (list.getLabel() == null || !(list.getLabel().equals("" + catList.get(i).getId()))) {
                            list.setLabel("" + catList.get(i).getId());
                            list.setId("" + catList.get(i).getName());
                            found = true;
                        }
                        NewsItem newsItem = new NewsItem();
                        newsItem.setId("" + recordList.get(j).getCount());
                        newsItem.setTitle(recordList.get(j).getResourceName());
                        newsItem.setMeta(recordList.get(j).getFileType());
                        newsItem.setFileName(recordList.get(j).getFirst());
                        newsItem.setCategoryId(recordList.get(j).getCategoryId());

                        newsItems2.add(newsItem);
                    }
                }

                if (found) {
                    list.setItems(newsItems2);
                    categoryLists.add(list);
                    found = false;
                }
            }
            downloadItemArrayList.get(1).setCategories(categoryLists);

            if (downloadItems == null) {
                return "";
            }

            downloadItems.addAll(downloadItemArrayList);

            return "##OK_GET_INFO";


        }

        @Override
        protected void onPostExecute(String result) {

            this.loadingDialog.dismiss();
            switch (result) {

                case "##OK_GET_INFO":
                    if (activity instanceof MainActivity) {
                        DownloadTabsFragment fragment = new DownloadTabsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("all_download", downloadItems);
                        fragment.setArguments(bundle);
                        FragmentTransaction ft = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_container, fragment, "DownloadsFragment");
                        ft.commit();
                    } else {
                        Intent intent = new Intent(activity, DownloadActivity.class);
                        intent.putExtra("all_download", downloadItems);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    break;
            }
        }

        @Override
        protected void onPreExecute() {

        }


    }

    @SuppressLint("StaticFieldLeak")
    public static class DetailTask extends AsyncTask<String, Integer, String> {
        String errorReason = "";
        SpotsDialog loadingDialog;
        String itemId;
        AppUtils.PageType contentType;

        Basket detailResult;
        Context context;
        String prefixAPI = "";
        Activity activity;

        public DetailTask(Context context, AppUtils.PageType contentType, String itemId, Activity activity) {
            this.contentType = contentType;
            this.itemId = itemId;
            this.activity = activity;
            this.context = context;
        }

        public DetailTask(Context context, String contentType, String itemId, Activity activity) {
            this.contentType = AppUtils.getCachedPage(contentType, context);
            this.itemId = itemId;
            this.activity = activity;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String webServicesUrl = "";
            String directUrl = "";

            try {
                AesCipher aesCipher = new AesCipher();
                directUrl = aesCipher.decryptKey();
                if (contentType == AppUtils.PageType.HomePage) {
                    webServicesUrl = aesCipher.decrypt("Bl1DIz6mqg==");
                    webServicesUrl += "/" + aesCipher.decrypt("FEdYPXI=");
                } else if (contentType == AppUtils.PageType.Blog) {
                    webServicesUrl = aesCipher.decrypt("BUNYLXI=");
                    webServicesUrl += aesCipher.decrypt("FEdYPXI=");
                } else if (contentType == AppUtils.PageType.Radio) {
                    prefixAPI = "radio/";
                    webServicesUrl = aesCipher.decrypt("CkpTIzw=");
                    webServicesUrl += "/" + aesCipher.decrypt("FEdYPXI=");
                    webServicesUrl = prefixAPI + webServicesUrl;
                } else if (contentType == AppUtils.PageType.VideoBlog) {
                    webServicesUrl = aesCipher.decrypt("EUZTLzI=");
                    webServicesUrl += "/";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            String user_id = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", user_id)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(directUrl + webServicesUrl + itemId)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(requestBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();

                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                if (response.code() == 200) {
                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.has("status") && !jsonObject.isNull("status")) {
                        if (jsonObject.getBoolean("status")) {
                            detailResult = ItemAdapter.parseItem(jsonObject, contentType);
                            return "##OK_GET_INFO";
                        } else {
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        }
                    } else {
                        if (jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                            errorReason = jsonObject.get("reason").toString();
                        }

                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }

            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }


        }

        @Override
        protected void onPostExecute(String result) {
            this.loadingDialog.dismiss();


            switch (result) {


                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, errorReason);
                    break;

                case "##OK_GET_INFO":
                    Intent intent = new Intent(context, DetailViewPagerTabActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detail", detailResult);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                    if (activity != null && (recentItems == null || recentItems.size() == 0))
                        activity.finish();
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new SpotsDialog(context, R.style.DialogLoading);
            loadingDialog.show();
        }


    }

    @SuppressLint("StaticFieldLeak")
    private class SearchTask extends AsyncTask<String, Integer, String> {
        String statusMessage = "";
        private ArrayList<NewsItem> questions;
        Context context;

        SearchTask(Context context) {
            this.context = context;
        }


        @Override
        protected String doInBackground(String... params) {
            questions = new ArrayList<>();
            if (pagingModel.getTitle() != null) {
                if (pagingModel.getTitle().equals(""))
                    return "##COMPLETED";
            }
            String webServicesUrl = "";
            String directUrl = "";
            try {
                AesCipher aesCipher = new AesCipher();
                directUrl = aesCipher.decryptKey();
                webServicesUrl = aesCipher.decrypt("FEpWOD6i");

            } catch (Exception e) {
                e.printStackTrace();
            }
            String user_id = AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", user_id)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Request request;
            if (params[0].equals(""))
                request = new Request.Builder()
                        .url(directUrl + webServicesUrl + "/" + searchQuery)
                        .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                        .post(requestBody)
                        .build();
            else {
                request = new Request.Builder()
                        .url(nextPageUrl)
                        .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                        .post(requestBody)
                        .build();
            }

            try {
                Response response = client.newCall(request).execute();

                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);


                if (response.code() == 200) {
                    String body = response.body().string();


                    JSONObject jsonObject = new JSONObject(body);

                    if (jsonObject.has("questions") && !jsonObject.isNull("questions")) {
                        JSONArray questionsJSONArray = jsonObject.getJSONArray("questions");
                        for (int i = 0; i < questionsJSONArray.length(); i++) {
                            NewsItem item = new NewsItem();
                            JSONObject questionJsonObject = questionsJSONArray.getJSONObject(i);
                            item.setId(questionJsonObject.has("id") && !questionJsonObject.isNull("id") ? questionJsonObject.get("id").toString() : "0");
                            item.setTitle(questionJsonObject.has("title") && !questionJsonObject.isNull("title") ? questionJsonObject.get("title").toString() : "");
                            item.setMobileLink(questionJsonObject.has("mobileLink") && !questionJsonObject.isNull("mobileLink") ? questionJsonObject.get("mobileLink").toString() : "");
                            item.setDate(questionJsonObject.has("date") && !questionJsonObject.isNull("date") ? questionJsonObject.get("date").toString() : "");
                            if (questionJsonObject.has("cat_id") && !questionJsonObject.isNull("cat_id"))
                                item.setCategoryId(questionJsonObject.get("cat_id").toString());

                            if (questions != null)
                                questions.add(item);
                        }
                    }

                    if (pagingModel != null)
                        pagingModel.setTitle(jsonObject.has("pagination") && !jsonObject.isNull("pagination") ? jsonObject.getString("pagination") : "");

                    nextPageUrl = pagingModel.getTitle();
                    if (nextPageUrl.equals(""))
                        canLoadMore = false;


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
            if (refreshPending) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && pullToLoadView != null && pullToLoadView.isAttachedToWindow()) {
                    pullToLoadView.getRecyclerView().hideShimmerAdapter();
                } else {
                    try {
                        pullToLoadView.getRecyclerView().hideShimmerAdapter();
                    } catch (Exception ex) {

                    }
                }
                refreshPending = false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && pullToLoadView != null && pullToLoadView.isAttachedToWindow()) {
                pullToLoadView.setComplete();
            } else {
                try {
                    pullToLoadView.setComplete();
                } catch (Exception ex) {
                }
            }
            isRequestRunning = false;

            switch (result) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showRetryDialog(MainActivity.this, statusMessage, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && pullToLoadView != null && pullToLoadView.isAttachedToWindow()) {
                                if (pagingModel.getTitle() != null) {
                                    new SearchTask(context).execute(pagingModel.getTitle());
                                    pullToLoadView.showLoadMoreProgress();
                                } else {
                                    pullToLoadView.initLoad();
                                }
                            } else {
                                try {
                                    if (pagingModel.getTitle() != null) {
                                        new SearchTask(context).execute(pagingModel.getTitle());
                                        pullToLoadView.showLoadMoreProgress();
                                    } else {
                                        pullToLoadView.initLoad();
                                    }
                                } catch (Exception ex) {

                                }
                            }

                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    break;

                case "##OK_GET_INFO":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (descriptionText != null && descriptionText.isAttachedToWindow())) {
                        ((ItemAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).addItems(questions);
                        if (pagingModel.getRows().size() == 0) {
                            descriptionText.setText(String.format(getString(R.string.have_not_any_item_in_search), searchQuery));
                            descriptionText.setVisibility(View.VISIBLE);
                        } else {
                            descriptionText.setText("");
                            descriptionText.setVisibility(View.GONE);
                        }
                    } else {
                        try {
                            ((ItemAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).addItems(questions);
                            if (pagingModel.getRows().size() == 0) {
                                descriptionText.setText(String.format(getString(R.string.have_not_any_item_in_search), searchQuery));
                                descriptionText.setVisibility(View.VISIBLE);
                            } else {
                                descriptionText.setText("");
                                descriptionText.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                        }
                    }

                    break;
                case "##COMPLETED":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (descriptionText != null && descriptionText.isAttachedToWindow())) {
                        if (pagingModel.getRows().size() == 0) {
                            descriptionText.setText(String.format(getString(R.string.have_not_any_item_in_search), searchQuery));
                            descriptionText.setVisibility(View.VISIBLE);
                        } else {
                            descriptionText.setText("");
                            descriptionText.setVisibility(View.GONE);
                        }
                    } else {
                        try {
                            if (pagingModel.getRows().size() == 0) {
                                descriptionText.setText(String.format(getString(R.string.have_not_any_item_in_search), searchQuery));
                                descriptionText.setVisibility(View.VISIBLE);
                            } else {
                                descriptionText.setText("");
                                descriptionText.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    break;

            }
        }

        @Override
        protected void onPreExecute() {
            isRequestRunning = true;
            descriptionText.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GotoPageTask extends AsyncTask<String, Integer, String> {
        String statusMessage = "";


        String url;
        HashMap<String, String> params;
        AppUtils.DestinationType destinationType;


        GotoPageTask(String url) {
            showLoading();
            this.url = url;
            this.params = new HashMap<>();
            this.destinationType = AppUtils.DestinationType.Home;

            leftIcon.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
        }


        @Override
        protected String doInBackground(String... params) {

            String user_id = AppUtils.getSetting(MainActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", user_id)
                    .addFormDataPart("url", this.url)
                    .build();


            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String webServicesUrl = "";
            String directUrl = "";
            try {
                AesCipher aesCipher = new AesCipher();
                directUrl = aesCipher.decryptKey();
                webServicesUrl = aesCipher.decrypt("AEBDJQ==");

            } catch (Exception e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(directUrl + webServicesUrl)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(requestBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();

                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                if (response.code() == 200) {
                    String body = response.body().string();


                    JSONObject jsonObject = new JSONObject(body);

                    if (jsonObject.has("goto_page") && !jsonObject.isNull("goto_page")) {
                        destinationType = destinationType.setString(jsonObject.get("goto_page").toString());
                        AppUtils.putJsonArgs(jsonObject, this.params);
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
            hideLoading();

            switch (result) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showRetryDialog(MainActivity.this, "", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new GotoPageTask(url).execute();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    break;
                case "##OK_GET_INFO":
                    navigateTo(destinationType, params, AppUtils.BackMode.Else);
                    break;
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }
}
