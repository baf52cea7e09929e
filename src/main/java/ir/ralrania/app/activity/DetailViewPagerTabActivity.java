/*
 * Shows the detail screen for one item, which arrives in the intent as a serialized Basket under
 * "detail". The screen has a collapsible header (title, rating, author, ad banner and a file panel
 * chosen by file type) above a tabbed ViewPager. onCreate must call setupContentType before
 * anything reads the download views or headerHeight, because that call binds those views and sets
 * the header size that the layout code uses afterwards. A touch-interception listener drags the
 * header, and continueFling then steps an OverScroller fling through repeated Handler posts.
 * Downloads run through an okdownload task whose listener callbacks rewrite the download button.
 * The button's tag picks what the next click does, while the favorite and share buttons post forms
 * through AsyncTasks.
 */
package ir.ralrania.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.github.ksoichiro.android.observablescrollview.TouchInterceptionFrameLayout;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.exoplayer.VideoPlayerActivity;
import ir.ralrania.app.fragment.CommentFragment;
import ir.ralrania.app.fragment.TeacherResumeFragment;
import ir.ralrania.app.fragment.WebInfoFragment;
import ir.ralrania.app.model.Basket;
import ir.ralrania.app.model.Entry;
import ir.ralrania.app.utils.ApplicationRalraNia;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.DownloadDatabase;
import ir.ralrania.app.utils.DownloadNotificationListener;
import ir.ralrania.app.utils.TabLayoutWithArrow.TabLayoutWithArrow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailViewPagerTabActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {
    private TabLayoutWithArrow tabLayout;
    private TextView titleActionBar;
    private TextView titleItem;
    private TextView authorView;
    private ImageView favoriteIcon;
    private FrameLayout headerLayout;
    private TouchInterceptionFrameLayout interceptionLayout;
    /**
     * Height of one action bar in pixels. Every header size, tab height, icon size and margin in
     * this class is a multiple or fraction of this value.
     */
    private int actionBarHeight;
    /**
     * Full header height in pixels. It is set by setupContentType, and onCreate falls back to 3.5
     * action bars if it is still 0. The header collapses by headerHeight - actionBarHeight, so the
     * tab strip stays visible.
     */
    private int headerHeight;
    /**
     * Distance a finger must move horizontally before a drag counts as a horizontal swipe. It is
     * read from ViewConfiguration in onCreate.
     */
    private int touchSlop;
    /**
     * True while the interception listener owns the current vertical drag. It is cleared on up or
     * cancel, and whenever interception is refused.
     */
    private boolean dragging;
    private TabPagerAdapter tabAdapter;
    private ViewPager viewPager;
    private VelocityTracker velocityTracker;
    private OverScroller scroller;
    /**
     * Upper bound, in pixels per second, passed to the velocity tracker so that a fling speed is
     * capped.
     */
    private int maxFlingVelocity = 0;
    /**
     * Id of the pointer that started the current drag, or -1 when no drag is in progress. The
     * fling velocity is read for this pointer.
     */
    private int activePointerId = -1;
    /**
     * Header translation captured at the down event. Move events are offset relative to it before
     * they are fed to the velocity tracker.
     */
    private float dragStartOffset;
    private RatingBar ratingBar;
    private Button downloadButton;
    /**
     * The download URL, file name, item name, id, type and category are copied from the shipping
     * entry in onCreate. The download task and the notification listener are built from these
     * copies.
     */
    private String downloadUrl = "";
    private String fileName = "";
    private String itemName = "";
    private String itemId = "";
    private String itemType = "";
    private String categoryId = "";

    /**
     * Selects which file panel is shown and which view ids setupContentType binds.
     */
    public enum ContentType {EMPTY, VOICE, VIDEO, PDF}

    /**
     * True only when the shipping entry has a non-empty file name. When it is false, the download
     * button and progress bar are hidden and no download task is built.
     */
    public Boolean hasDownloadLink = false;
    private RoundedImageView iconView;
    RelativeLayout pdfLayout;
    RelativeLayout videoLayout;
    RelativeLayout voiceLayout;
    private TextView sizeView;
    private TextView timeView;
    /**
     * Content type last applied by setupContentType. openDownloadedFile reads it to choose between
     * the PDF viewer and the player.
     */
    ContentType contentType;
    public ProgressBar downloadProgress;
    private DownloadNotificationListener downloadListener;
    /**
     * Current okdownload task. restartDownload and onRequestPermissionsResult replace it with a
     * fresh task. startDownloadTask builds one only if it is still null.
     */
    DownloadTask downloadTask;
    private Basket basket;
    /**
     * Optional ad entry from the basket. Its label is the banner image URL, and its value and kind
     * are passed to AppUtils.openLink on click.
     */
    Entry coupon;
    private ImageView adsImage;
    /**
     * Analytics tracker taken from the application object. Some send calls below check it for null
     * and others do not.
     */
    Tracker tracker = null;
    TextView shareButton;
    ImageView backButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated by this activity go through Calligraphy
        // and pick up the configured font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView, which inflates the layout's text
        // views through the wrapped context.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum)_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_detail_viewpager_tab);
        ApplicationRalraNia application = (ApplicationRalraNia) getApplication();
        tracker = application.getTracker();

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar_toolbar);
        setSupportActionBar(toolbar);

        favoriteIcon = (ImageView) findViewById(R.id.toolbar_img_favorites);
        headerLayout = (FrameLayout) findViewById(R.id.header);
        viewPager = (ViewPager) findViewById(R.id.pager);
        interceptionLayout = (TouchInterceptionFrameLayout) findViewById(R.id.container);
        titleActionBar = (TextView) findViewById(R.id.title_action_bar);
        titleItem = (TextView) findViewById(R.id.title_item);
        // Tab titles are appended in a fixed order: resume (when a payment exists), comments (when
        // items exist), then description (when shipping has an id). TabPagerAdapter maps the list
        // size back to fragment classes.
        ArrayList<String> tabNames = new ArrayList<>();
        tabLayout = (TabLayoutWithArrow) findViewById(R.id.sliding_tabs);
        voiceLayout = (RelativeLayout) findViewById(R.id.view_file_voice);
        videoLayout = (RelativeLayout) findViewById(R.id.view_file_video);
        pdfLayout = (RelativeLayout) findViewById(R.id.view_file_pdf);
        adsImage = (ImageView) findViewById(R.id.iv_ads);
        shareButton = (TextView) findViewById(R.id.toolbar_share);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar_view_detail);
        authorView = (TextView) findViewById(R.id.tv_author);
        backButton = (ImageView) findViewById(R.id.toolbar_right);

        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logged-in users can toggle a favorite. Everyone else gets a login prompt
                // instead of a request.
                if (AppUtils.getUserState(DetailViewPagerTabActivity.this) == AppUtils.LoginState.LOGIN) {
                    new FavoriteTask(DetailViewPagerTabActivity.this).execute(new String[0]);
                } else {
                    AppUtils.showLoginDialog(DetailViewPagerTabActivity.this, getString(R.string.for_send_favorite_you_need_to_login));
                }
            }
        });

        // Read before the content type is set up, because setupContentType derives headerHeight
        // and the icon size from it.
        actionBarHeight = AppUtils.getActionBarHeight(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When the extras or the basket are missing, finish() is called. finish() does not return
        // from onCreate, so the layout code below still runs, and the later download block is
        // skipped because downloadButton is still null.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            basket = (Basket) extras.getSerializable("detail");
            if (basket != null) {
                titleActionBar.setText("");
                if (basket.getCoupon() != null)
                    coupon = basket.getCoupon();

                if (basket.getPayment() != null)
                    tabNames.add(getString(R.string.title_tab_resume));

                if (basket.getItems() != null)
                    tabNames.add(getString(R.string.title_tab_comments));

                // Everything that depends on the item itself runs only when the shipping entry
                // exists and has an id.
                if (basket.getShipping() != null && basket.getShipping().getId() != null) {
                    categoryId = basket.getShipping().getCategoryId();
                    // Maps the file type string to a ContentType: "pdf", "mp4", "mp3" and "". This
                    // call must come before the lines that use downloadProgress, downloadButton,
                    // sizeView and iconView, because it binds those fields for the chosen panel.
                    if (basket.getShipping().getFileType().equals("pdf")) {
                        //PDF
                        setupContentType(ContentType.PDF);
                    } else if (basket.getShipping().getFileType().equals("mp4")) {
                        //VIDEO
                        setupContentType(ContentType.VIDEO);
                    } else if (basket.getShipping().getFileType().equals("mp3")) {
                        //VOICE
                        setupContentType(ContentType.VOICE);
                    } else if (basket.getShipping().getFileType().equals("")) {
                        //EMPTY
                        setupContentType(ContentType.EMPTY);
                    }

                    // An empty file name means there is nothing to download, so the download
                    // controls are hidden entirely.
                    hasDownloadLink = true;
                    if (basket.getShipping().getFileName().equals("")) {
                        hasDownloadLink = false;
                        downloadProgress.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                    }
                    // Favorites are hidden on pages the category cache marks as VideoBlog. The
                    // icon then starts filled or outlined according to the item's stored favorite
                    // flag.
                    if (AppUtils.getCachedPage(categoryId, this) == AppUtils.PageType.VideoBlog) {
                        favoriteIcon.setVisibility(View.GONE);
                    } else {
                        favoriteIcon.setVisibility(View.VISIBLE);
                    }
                    if (basket.getShipping().isFavorite())
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_white_24dp);
                    else
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_border_white_24dp);

                    tabNames.add(getString(R.string.title_tab_description));
                    titleItem.setText(basket.getShipping().getTitle());

                    ratingBar.setRating(basket.getShipping().getRating());

                    authorView.setText(basket.getShipping().getAuthor());

                    // The banner loads only when a coupon exists with a non-null kind and a
                    // non-empty label URL. Otherwise the image view is removed from the layout.
                    if (coupon != null && coupon.getKind() != null && !coupon.getLabel().equals(""))
                        Picasso.get().load(coupon.getLabel())
                                .priority(Picasso.Priority.HIGH)
                                .fit()
                                .centerCrop()
                                .into(adsImage);
                    else
                        adsImage.setVisibility(View.GONE);

                    // A banner click logs an analytics event, reports the click with the coupon's
                    // updatedBy value, and opens the coupon's value according to its kind.
                    adsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Adv")
                                        .setAction("clickOnAdvDetailPage")
                                        .setLabel("UserId=" + AppUtils.getSetting(DetailViewPagerTabActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "") + "Url" + coupon.getValue())
                                        .build());
                            }
                            new AppUtils.ReportTask(DetailViewPagerTabActivity.this, coupon.getUpdatedBy(), "", AppUtils.AdvClickType.ClickOnHomePageAndDetailAdv).execute(new String[0]);
                            AppUtils.openLink(DetailViewPagerTabActivity.this, coupon.getValue(), coupon.getKind());
                        }
                    });

                    // These copies are taken only after the content type is chosen. From here on
                    // they feed the download task, the listener and the analytics labels.
                    itemType = basket.getShipping().getFileType();
                    itemName = basket.getShipping().getTitle();
                    fileName = basket.getShipping().getFileName();
                    downloadUrl = basket.getShipping().getFileUrl();
                    itemId = basket.getShipping().getId();
                    // The file size is wrapped in parentheses, so "12 MB" is shown as "(12 MB)".
                    // An empty size string stays empty, so no bare "()" appears.
                    sizeView.setText(basket.getShipping().getFileSize().equals("") ? "" : "(" + basket.getShipping().getFileSize() + ")");
                    // timeView is bound only for voice and video, so PDF and empty items skip the
                    // duration.
                    if (timeView != null)
                        timeView.setText(basket.getShipping().getDuration());

                    // The icon depends on the cached page type of the category. Radio items use
                    // the shipping image URL, or a play icon when it is empty. HomePage items use
                    // the PDF icon, and all others use the app icon.
                    if (AppUtils.getCachedPage(categoryId, this) == AppUtils.PageType.Radio) {

                        if (!basket.getShipping().getImageUrl().equals("")) {
                            Picasso.get().load(basket.getShipping().getImageUrl())
                                    .fit()
                                    .centerCrop()
                                    .into(iconView);
                        } else
                            iconView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                    } else if (AppUtils.getCachedPage(categoryId, this) == AppUtils.PageType.HomePage) {
                        iconView.setImageResource(R.drawable.ic_pdf);
                    } else iconView.setImageResource(R.drawable.ic_ralrania);

                    // Sharing first notifies the server through SendToFriendTask. It then opens a
                    // chooser with a plain-text message made of the share string followed by the
                    // item link.
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("SendToFriend")
                                        .setAction("clickInDetailPage")
                                        .setLabel("UserId=" + AppUtils.getSetting(DetailViewPagerTabActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, ""))
                                        .build());
                            }
                            new SendToFriendTask(DetailViewPagerTabActivity.this).execute(new String[0]);
                            // Any failure while building or launching the chooser is swallowed, so
                            // the click simply does nothing.
                            try {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                String shareSub = getString(R.string.share_this_page);
                                String shareBody = getString(R.string.share_this_page) + "\n \n" + basket.getShipping().getLink();
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, getString(R.string.select_one_app_to_share)));
                            } catch (Exception ignored) {
                            }
                        }
                    });

                }
            } else finish();

        } else finish();


        // headerHeight is still 0 when setupContentType never ran, for example for an unrecognised
        // file type or a missing basket. The fallback is 3.5 action bars: with a 56 px bar, 56*3 +
        // 28 = 196.
        if (headerHeight == 0) {
            headerHeight = actionBarHeight * 3 + actionBarHeight / 2;
        }
        // The pager content starts below both the header and the tab strip. With headerHeight 196
        // and a 56 px bar, the top padding is 252.
        findViewById(R.id.pager_wrapper).setPadding(0, headerHeight + actionBarHeight, 0, 0);
        ((FrameLayout.LayoutParams) tabLayout.getLayoutParams()).height = actionBarHeight;
        ((FrameLayout.LayoutParams) tabLayout.getLayoutParams()).topMargin = headerHeight;
        // The header frame covers the header plus the tab strip area.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, headerHeight + actionBarHeight);
        headerLayout.setLayoutParams(layoutParams);
        final ViewConfiguration vc = ViewConfiguration.get(this);
        touchSlop = vc.getScaledTouchSlop();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        interceptionLayout.setScrollInterceptionListener(scrollInterceptionListener);
        scroller = new OverScroller(getApplicationContext());
        // After the first layout pass, the interception layout is made taller by the collapsible
        // distance, so it still fills the screen when translated fully up. Example: content height
        // 1000, header 280 and bar 56 give 1000 + 280 - 56 = 1224.
        ScrollUtils.addOnGlobalLayoutListener(interceptionLayout, new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) interceptionLayout.getLayoutParams();
                lp.height = AppUtils.getContentHeight(DetailViewPagerTabActivity.this) + headerHeight - actionBarHeight;
                interceptionLayout.requestLayout();
                // Re-applies the current translation so the ad image's counter-offset matches the
                // header before the first drag.
                syncHeaderToScroll();
            }
        });

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabNames);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The index equals the tab count, which is one past the last page. ViewPager clamps it, so
        // the screen opens on the last tab.
        viewPager.setCurrentItem(tabNames.size());
        // Runs after setupWithViewPager, because the tab views that receive the font exist only
        // once the tabs are created.
        applyFontToTabs();

        // Download wiring happens only when a download panel was bound, a file name exists and the
        // permission check passes.
        if (downloadButton != null && hasDownloadLink && hasPermission(this, AppConstants.STORAGE_PERMISSIONS_ALT)) {
            setupDownloadListener();
            buildDownloadTask();
            setupDownloadClick();

            // Attaching lets a task that is already running, perhaps started before this activity
            // was recreated, report progress to the new listener.
            AppUtils.DownloadManager.getInstance().attachListener(downloadTask, downloadListener);
            // The okdownload status picks the initial button state. A running or pending task
            // shows pause, with tag "pause".
            if (StatusUtil.isSameTaskPendingOrRunning(downloadTask)) {
                downloadButton.setText(getString(R.string.pause_download));
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.BLACK);
                downloadButton.setTag("pause");
            } else if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.IDLE) {
                // An idle task with breakpoint info was partly downloaded, so the saved progress
                // is shown and the button offers resume. A null tag means the next click downloads
                // again.
                BreakpointInfo info = downloadTask.getInfo();
                if (info != null) {
                    AppUtils.setProgressPercent(downloadProgress, info.getTotalOffset(), info.getTotalLength());
                }
                downloadButton.setText(getString(R.string.resume_download));
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.BLACK);
                downloadButton.setTag(null);
            } else if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.UNKNOWN) {
                downloadButton.setText(getString(R.string.start_download));
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.BLACK);
                downloadButton.setTag(null);
            } else if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.COMPLETED) {
                // A completed status still needs a stored path in DownloadDatabase. With no stored
                // path, the button offers resume. With a stored path, it shows the open style with
                // tag "complete".
                DownloadDatabase downloadDatabase = new DownloadDatabase(this);
                downloadDatabase.openDatabase();
                String checkDownloaded = downloadDatabase.getDownloadAddress(itemId, categoryId);
                downloadDatabase.close();
                if (checkDownloaded.equals("")) {
                    downloadButton.setBackgroundColor(Color.TRANSPARENT);
                    downloadButton.setTextColor(Color.BLACK);
                    BreakpointInfo info = downloadTask.getInfo();
                    if (info != null) {
                        long total = info.getTotalOffset();
                        long current = info.getTotalLength();
                        downloadProgress.setMax((int) total);
                        downloadProgress.setProgress((int) current);
                    }
                    downloadButton.setText(getString(R.string.resume_download));
                    downloadButton.setTag(null);
                } else {
                    downloadButton.setBackgroundResource(R.drawable.btn_open_download);
                    downloadButton.setTextColor(Color.WHITE);
                    downloadButton.setText(getString(R.string.open_download));
                    downloadButton.setTag("complete");
                }
            }
        }
    }

    /**
     * The ObservableScrollViewCallbacks methods are left empty. Header movement is driven by
     * scrollInterceptionListener instead.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


    /**
     * Fragment pager whose cache lets getCurrentFragment fetch the live fragment for the selected
     * page. That fragment is needed to find its scroll view.
     */
    private class TabPagerAdapter extends CacheFragmentStatePagerAdapter {

        ArrayList<String> titles;

        TabPagerAdapter(FragmentManager fm, ArrayList<String> names) {
            super(fm);
            this.titles = names;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        protected Fragment createItem(int position) {
            Fragment f;
            Bundle args = new Bundle();
            // Fragments are chosen from the number of titles. With 2 titles, pages 0 and 1 are
            // comments and description. With 3 titles, they are resume, comments and description.
            // Any other count gives a WebInfoFragment, which also receives the last-update time.
            if (titles.size() == 2) {
                switch (position) {
                    case 0:
                        f = new CommentFragment();
                        break;
                    case 1:
                        f = new WebInfoFragment();
                        break;
                    default:
                        f = new CommentFragment();
                        break;
                }
            } else if (titles.size() == 3) {
                switch (position) {
                    case 0:
                        f = new TeacherResumeFragment();
                        break;
                    case 1:
                        f = new CommentFragment();
                        break;
                    case 2:
                        f = new WebInfoFragment();
                        break;
                    default:
                        f = new CommentFragment();
                        break;
                }
            } else {
                f = new WebInfoFragment();
                if (basket != null && basket.getShipping() != null)
                    args.putString(AppConstants.LAST_UPDATE_KEY, basket.getShipping().getLastUpdate());
            }

            // Every fragment receives the same argument set: payment data with the author name,
            // item id, last update, comment items and category id, each added only when its source
            // exists.
            if (basket != null && basket.getPayment() != null) {
                args.putSerializable(AppConstants.TRACK_KEY, basket.getPayment());
                args.putString(AppConstants.TRACK_NAME_KEY, basket.getShipping().getAuthor());
            }
            if (basket != null && basket.getShipping() != null) {
                args.putString(AppConstants.ITEM_ID_KEY, basket.getShipping().getId());
                args.putString(AppConstants.LAST_UPDATE_KEY, basket.getShipping().getLastUpdate());
            }
            if (basket != null && basket.getItems() != null)
                args.putSerializable(AppConstants.ACCOUNT_KEY, basket.getItems());

            // The category id is always added, even when it is still the empty string because no
            // shipping entry was present.
            args.putString(AppConstants.CATEGORY_ID_KEY, categoryId);
            f.setArguments(args);
            return f;
        }
    }


    /**
     * Moves the interception layout by y and shifts the ad image by -headerHeight +
     * actionBarHeight - y. With header 280 and bar 56, y = 0 puts the ad at -224 and y = -224 puts
     * it at 0, so the two move in opposite directions.
     */
    private void setHeaderTranslation(float y) {
        ViewHelper.setTranslationY(interceptionLayout, y);
        adsImage.setTranslationY(-headerHeight + actionBarHeight - y);
    }

    /**
     * Advances the OverScroller one step and applies its position clamped to the collapse range.
     * Example with a range of -224 to 0: currentY -100 gives -100, -300 gives -224, and +20 gives
     * 0. When the scroller reports that it has finished, nothing is applied and stepping stops.
     */
    private void continueFling() {
        boolean scrollMinOffset;
        float maxOffset = 0;
        if (scroller.computeScrollOffset()) {
            float currentY = scroller.getCurrY();
            float minOffset = -(headerHeight - actionBarHeight);
            if (((minOffset <= currentY) && (currentY <= maxOffset))) {
                maxOffset = currentY;
                scrollMinOffset = true;
            } else if (currentY < minOffset) {
                maxOffset = minOffset;
                scrollMinOffset = true;
            } else if (maxOffset < currentY) {
                scrollMinOffset = true;
            } else {
                scrollMinOffset = false;
            }
        } else {
            scrollMinOffset = false;
        }

        if (scrollMinOffset) {
            setHeaderTranslation(maxOffset);

            // Each step reposts itself to the main thread, so the fling animates across
            // message-loop turns until computeScrollOffset returns false.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    continueFling();
                }
            });
        }
    }

    /**
     * Looks up the view with id scroll inside the current page's fragment. It returns null while
     * that fragment or its view does not exist yet, and the listener then declines to intercept.
     */
    private Scrollable getScrollView() {
        Fragment f = getCurrentFragment();
        if (f == null) {
            return null;
        }
        View v = f.getView();
        if (v == null) {
            return null;
        }
        return (Scrollable) v.findViewById(R.id.scroll);
    }

    private void syncHeaderToScroll() {
        setHeaderTranslation(ViewHelper.getTranslationY(interceptionLayout));
    }

    /**
     * getItemAt reads the adapter's cache, so it returns null for a page whose fragment has not
     * been created.
     */
    private Fragment getCurrentFragment() {
        return tabAdapter.getItemAt(viewPager.getCurrentItem());
    }

    private TouchInterceptionFrameLayout.TouchInterceptionListener scrollInterceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
        @Override
        public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
            // A horizontal swipe is left to the ViewPager. Example: diffX 30, diffY 5 and a slop
            // of 16 give false. Once a vertical drag is underway, this check is skipped.
            if (!dragging && touchSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
                return false;
            }

            Scrollable scrollable = getScrollView();
            if (scrollable == null) {
                dragging = false;
                return false;
            }

            // The local headerHeight shadows the field and holds the collapsible distance. With
            // 280 and 56 it is 224, and the header ranges from -224 to 0.
            int baseHeight = headerHeight;
            int headerHeight = baseHeight - actionBarHeight;
            float currentHeaderY = ViewHelper.getTranslationY(interceptionLayout);
            int scrollY = (int) currentHeaderY;
            boolean scrollingUp = diffY > 0;
            boolean scrollingDown = diffY < 0;
            // A downward finger move (diffY > 0) is intercepted only while the header is partly
            // collapsed. An upward move is intercepted only while the header can still collapse.
            // Otherwise the inner scroll view gets the touch.
            if (scrollingUp) {
                if (scrollY < 0) {
                    dragging = true;
                    return true;
                }
            } else if (scrollingDown) {
                if (-headerHeight < scrollY) {
                    dragging = true;
                    return true;
                }
            }
            dragging = false;
            return false;
        }

        @Override
        public void onDownMotionEvent(MotionEvent ev) {
            // A new touch stops any running fling, resets or obtains the velocity tracker, and
            // records the header offset this drag starts from.
            activePointerId = ev.getPointerId(0);
            scroller.forceFinished(true);
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
            dragStartOffset = ViewHelper.getTranslationY(interceptionLayout);
            velocityTracker.addMovement(ev);
        }

        @Override
        public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
            int baseHeight = headerHeight;
            int headerHeight = baseHeight - actionBarHeight;
            float prevY = ViewHelper.getTranslationY(interceptionLayout);
            // The new offset is clamped to the collapse range. Example: prevY -200 and diffY -50
            // give -250, which is clamped to -224.
            float newHeaderY = ScrollUtils.getFloat(prevY + diffY, -headerHeight, 0);

            // The layout that receives these events is the one being translated, so event
            // coordinates shift with it. Offsetting the copy by the header's movement since the
            // down event keeps the tracked positions consistent.
            MotionEvent e = MotionEvent.obtainNoHistory(ev);
            e.offsetLocation(0, newHeaderY - dragStartOffset);
            velocityTracker.addMovement(e);

            setHeaderTranslation(newHeaderY);
        }

        @Override
        public void onUpOrCancelMotionEvent(MotionEvent ev) {
            dragging = false;
            scroller.forceFinished(true);
            if (velocityTracker != null) {
                // Velocity is computed in pixels per second, capped at maxFlingVelocity, and read
                // for the drag's pointer. The fling starts at the current translation, moves only
                // vertically, and is bounded to the range from -collapsible distance to 0.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                int baseHeight = headerHeight;
                int headerHeight = baseHeight - actionBarHeight;
                int headerY = (int) ViewHelper.getTranslationY(interceptionLayout);
                int minY = -headerHeight;
                int maxY = 0;
                scroller.fling(0, headerY, 0, initialVelocity, 0, 0, minY, maxY);
            }

            // Clearing the pointer id marks the drag as over. The next down event sets it again.
            activePointerId = -1;

            // Starts stepping the fling on the next message-loop turn, so continueFling sees the
            // scroller the fling call just configured.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    continueFling();
                }
            });
        }
    };

    /**
     * Binds the icon, size, progress and download views for the chosen panel and sets
     * headerHeight. Voice and video use the video panel's view ids and a 5-bar header (280 at 56
     * px). PDF and empty use the PDF panel and a 3.5-bar header (196). The layout visibility
     * decides which panel is shown.
     */
    private void setupContentType(ContentType contentType) {
        this.contentType = contentType;
        RelativeLayout.LayoutParams layoutParams;
        switch (contentType) {
            case VOICE:
                iconView = (RoundedImageView) findViewById(R.id.image_view_icon_detail_video);
                timeView = (TextView) findViewById(R.id.tv_file_time_video);
                sizeView = (TextView) findViewById(R.id.tv_file_size_video);
                downloadProgress = (ProgressBar) findViewById(R.id.progress_for_download_video);
                downloadButton = (Button) findViewById(R.id.btn_download_video);
                headerHeight = actionBarHeight * 5;
                pdfLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.VISIBLE);
                // Tapping the icon streams the remote file in VideoPlayerActivity with the
                // shipping ad image, ad time and ad flag, and marks it as not downloaded.
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("PlayVoice")
                                .setAction("Online")
                                .setLabel("id=" + itemId + "name=" + itemName)
                                .build());

                        Intent i = new Intent(DetailViewPagerTabActivity.this, VideoPlayerActivity.class);
                        i.putExtra(AppConstants.SOURCE_URL_KEY, basket.getShipping().getFileUrl());
                        i.putExtra(AppConstants.ADV_IMAGE_KEY, basket.getShipping().getAdvImage());
                        i.putExtra(AppConstants.ADV_TIME_KEY, basket.getShipping().getAdvTime());
                        i.putExtra(AppConstants.TAPSELL_FLAG_KEY, basket.getShipping().getTapsellFlag());
                        i.putExtra(AppConstants.DOWNLOADED_FILE_KEY, false);
                        startActivity(i);
                    }
                });
                // The thumbnail replaces the icon only when a non-empty thumbnail URL exists.
                if (basket.getShipping().getThumbnailUrl() != null && !basket.getShipping().getThumbnailUrl().equals("")) {
                    Picasso.get().load(basket.getShipping().getThumbnailUrl())
                            .fit()
                            .centerCrop()
                            .into(iconView);
                }
                break;
            case VIDEO:
                iconView = (RoundedImageView) findViewById(R.id.image_view_icon_detail_video);
                timeView = (TextView) findViewById(R.id.tv_file_time_video);
                sizeView = (TextView) findViewById(R.id.tv_file_size_video);
                downloadProgress = (ProgressBar) findViewById(R.id.progress_for_download_video);
                downloadButton = (Button) findViewById(R.id.btn_download_video);
                headerHeight = actionBarHeight * 5;
                pdfLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                voiceLayout.setVisibility(View.GONE);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("PlayVideo")
                                .setAction("Online")
                                .setLabel("id=" + itemId + "name=" + itemName)
                                .build());

                        Intent i = new Intent(DetailViewPagerTabActivity.this, VideoPlayerActivity.class);
                        i.putExtra(AppConstants.SOURCE_URL_KEY, basket.getShipping().getFileUrl());
                        i.putExtra(AppConstants.ADV_IMAGE_KEY, basket.getShipping().getAdvImage());
                        i.putExtra(AppConstants.ADV_TIME_KEY, basket.getShipping().getAdvTime());
                        i.putExtra(AppConstants.TAPSELL_FLAG_KEY, basket.getShipping().getTapsellFlag());
                        i.putExtra(AppConstants.DOWNLOADED_FILE_KEY, false);
                        startActivity(i);
                    }
                });
                if (basket.getShipping().getThumbnailUrl() != null && !basket.getShipping().getThumbnailUrl().equals("")) {
                    Picasso.get().load(basket.getShipping().getThumbnailUrl())
                            .fit()
                            .centerCrop()
                            .into(iconView);
                }
                break;
            case PDF:
                iconView = (RoundedImageView) findViewById(R.id.image_view_icon_detail);
                sizeView = (TextView) findViewById(R.id.tv_file_size);
                downloadProgress = (ProgressBar) findViewById(R.id.progress_for_download);
                downloadButton = (Button) findViewById(R.id.btn_download);
                headerHeight = actionBarHeight * 3 + actionBarHeight / 2;
                pdfLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.GONE);
                // The PDF icon is 1.5 by 2 action bars, aligned to the parent's right, with
                // quarter-bar margins. At 56 px that is 84 by 112 with 14 px margins.
                layoutParams = new RelativeLayout.LayoutParams(actionBarHeight + actionBarHeight / 2, actionBarHeight * 2);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(actionBarHeight / 4, actionBarHeight / 4, actionBarHeight / 4, actionBarHeight / 4);
                iconView.setLayoutParams(layoutParams);
                break;

            case EMPTY:
                iconView = (RoundedImageView) findViewById(R.id.image_view_icon_detail);
                sizeView = (TextView) findViewById(R.id.tv_file_size);
                downloadProgress = (ProgressBar) findViewById(R.id.progress_for_download);
                downloadButton = (Button) findViewById(R.id.btn_download);
                headerHeight = actionBarHeight * 3 + actionBarHeight / 2;
                pdfLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.GONE);
                layoutParams = new RelativeLayout.LayoutParams(actionBarHeight + actionBarHeight / 2, actionBarHeight * 2);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(actionBarHeight / 4, actionBarHeight / 4, actionBarHeight / 4, actionBarHeight / 4);
                iconView.setLayoutParams(layoutParams);
                break;
        }
    }

    /**
     * Posts a favorite request for the current item. The constructor shows a loading dialog at
     * once on the calling thread. The request runs in doInBackground, and onResult dismisses the
     * dialog and sets the icon from the server's "act" flag.
     */
    @SuppressLint("StaticFieldLeak")
    private class FavoriteTask extends AsyncTask {
        Context c;
        String userId;
        String postId;
        String reason = "";
        Boolean bookmarked = false;
        SpotsDialog dialog;

        FavoriteTask(Context context) {
            dialog = new SpotsDialog(context, R.style.DialogLoading);
            dialog.show();
            c = context;
            // The user id falls back to "0" when no id is stored in settings.
            userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");
        }

        /**
         * Returns "##OK_GET_INFO" or "##ERROR_FROM_SERVER_SEND_MESSAGE". As side effects, it fills
         * reason and bookmarked from the JSON response for onResult to read.
         */
        protected String sendRequest(String... strings) {
            String url = "";
            String token = "";
            try {
                AesCipher aesCipher = new AesCipher();
                url = aesCipher.decryptKey();
                token = aesCipher.decrypt("BUBYITCrvRo=");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The post id is empty when the basket or its shipping entry is missing.
            postId = basket != null && basket.getShipping() != null ? basket.getShipping().getId() : "";

            MultipartBody formBody;
            // Radio categories send an extra form field, fType=2. All other categories send only
            // user_id.
            if (AppUtils.getCachedPage(categoryId, c) == AppUtils.PageType.Radio) {
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("user_id", userId)
                        .addFormDataPart("fType", "2")
                        .build();
            } else
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("user_id", userId)
                        .build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();

            // The path is built as token/userId/postId/categoryId after the base address. The
            // later post(formBody) call replaces the empty body given to method(), so the form is
            // what gets sent.
            Request request = new Request.Builder()
                    .url(url + token + "/" + userId + "/" + postId + "/" + categoryId)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // A non-2xx response throws, and the catch below turns it into the error result.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                // A true "status" gives the OK result, with bookmarked taken from "act" (false
                // when "act" is absent). A false or missing status gives the error result.
                if (response.code() == 200) {
                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.has("reason") && !jsonObject.isNull("reason"))
                        reason = jsonObject.get("reason").toString();
                    if (jsonObject.has("status") && !jsonObject.isNull("status")) {
                        if (jsonObject.getBoolean("status")) {
                            if (jsonObject.has("act") && !jsonObject.isNull("act"))
                                bookmarked = jsonObject.getBoolean("act");
                            return "##OK_GET_INFO";
                        }
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                    } else
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            } catch (Exception e) {
                // Network, HTTP and JSON failures all map to the error result. reason keeps
                // whatever was parsed before the failure, or stays empty.
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((String) o);
        }

        /**
         * Runs on the UI thread through onPostExecute, so it can touch views. Unknown result
         * strings fall through without any action.
         */
        protected void onResult(String result) {
            dialog.dismiss();
            switch (result) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    // On error, a toast shows the server's reason, which may be empty when the
                    // request failed before parsing.
                    AppUtils.showErrorToast(c, reason);
                    break;
                case "##OK_GET_INFO":
                    // On success, a snackbar shows the server's reason, or a default message when
                    // the reason is empty.
                    AppUtils.showSnackbar(DetailViewPagerTabActivity.this,
                            reason.equals("") ? getString(R.string.send_to_your_favorite) : reason,
                            0);
                    if (bookmarked) {
                        // isAttachedToWindow needs API 19. On older devices, or when the icon is
                        // detached, the same event and icon update run inside a try that swallows
                        // failures.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && favoriteIcon != null && favoriteIcon.isAttachedToWindow()) {
                            if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Bookmark")
                                        .setAction("saveToBookmark")
                                        .setLabel("UserId=" + userId + "CatId=" + categoryId + "PostId=" + postId)
                                        .build());
                            }
                            favoriteIcon.setImageResource(R.drawable.ic_favorite_white_24dp);
                        } else {
                            try {
                                if (tracker != null) {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Bookmark")
                                            .setAction("saveToBookmark")
                                            .setLabel("UserId=" + userId + "CatId=" + categoryId + "PostId=" + postId)
                                            .build());
                                }
                                favoriteIcon.setImageResource(R.drawable.ic_favorite_white_24dp);
                            } catch (Exception ignore) {
                            }
                        }
                    } else {
                        // Not bookmarked means the item was removed, so a delete event is logged
                        // and the outline icon is shown. The version check mirrors the bookmarked
                        // branch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && favoriteIcon != null && favoriteIcon.isAttachedToWindow()) {
                            if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Bookmark")
                                        .setAction("deleteFromBookmark")
                                        .setLabel("UserId=" + userId + "CatId=" + categoryId + "PostId=" + postId)
                                        .build());
                            }
                            favoriteIcon.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                        } else {
                            try {
                                if (tracker != null) {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Bookmark")
                                            .setAction("deleteFromBookmark")
                                            .setLabel("UserId=" + userId + "CatId=" + categoryId + "PostId=" + postId)
                                            .build());
                                }
                                favoriteIcon.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                            } catch (Exception ignore) {
                            }
                        }
                    }

                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the activity is destroyed, the download listener's callbacks are cleared. The
        // download itself is not cancelled here.
        if (downloadListener != null)
            downloadListener.clearCallbacks();
    }

    /**
     * Resets the button to its start style and installs the click handler. The handler dispatches
     * on the button's tag: null downloads, "pause" cancels, "complete" opens, and "error" restarts
     * with a fresh task. Guests get a login prompt instead.
     */
    private void setupDownloadClick() {
        downloadButton.setBackgroundColor(Color.TRANSPARENT);
        downloadButton.setTextColor(Color.BLACK);
        downloadButton.setText(getString(R.string.start_download));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPermission(DetailViewPagerTabActivity.this, AppConstants.STORAGE_PERMISSIONS_ALT)) {
                    if (AppUtils.getUserState(DetailViewPagerTabActivity.this) == AppUtils.LoginState.GUEST) {
                        AppUtils.showLoginDialog(DetailViewPagerTabActivity.this, getString(R.string.for_download_you_need_to_login));
                    } else if (v.getTag() == null) {
                        // Reporting and analytics fire only when the label reads start. A resume
                        // click, which also has a null tag, downloads without reporting again. PDF
                        // files report as a PDF download, and every other type reports as a video
                        // download.
                        if (downloadButton.getText().toString().equals(getString(R.string.start_download))) {
                            AppUtils.ReportTask reportTask;
                            if (basket.getShipping().getFileType().equals("pdf"))
                                reportTask = new AppUtils.ReportTask(DetailViewPagerTabActivity.this, itemId, categoryId, AppUtils.AdvClickType.ClickOnDownloadPDF);
                            else if (basket.getShipping().getFileType().equals("mp4"))
                                reportTask = new AppUtils.ReportTask(DetailViewPagerTabActivity.this, itemId, categoryId, AppUtils.AdvClickType.ClickOnDownloadVideo);
                            else
                                reportTask = new AppUtils.ReportTask(DetailViewPagerTabActivity.this, itemId, categoryId, AppUtils.AdvClickType.ClickOnDownloadVideo);
                            reportTask.execute(new String[0]);

                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Download")
                                    .setAction(basket.getShipping().getFileType())
                                    .setLabel("id=" + itemId + "catId=" + categoryId + "name=" + itemName)
                                    .build());
                        }
                        downloadIfPermitted();
                    } else if (v.getTag().equals("pause")) {
                        // Cancelling pauses the task. The listener's paused callback then turns
                        // the button back to resume with a null tag.
                        downloadTask.cancel();
                    } else if (v.getTag().equals("complete")) {
                        // The progress bar is reset to empty before the file is opened, matching
                        // the completed callback.
                        downloadProgress.setMax(1);
                        downloadProgress.setProgress(0);
                        openIfPermitted();
                    } else if (v.getTag().equals("error")) {
                        restartDownload();
                    }
                } else {
                    // Request code 3024 is the one onRequestPermissionsResult and the settings
                    // snackbar use.
                    ActivityCompat.requestPermissions(DetailViewPagerTabActivity.this, AppConstants.STORAGE_PERMISSIONS_ALT, 3024);
                }
            }
        });
    }

    private void startDownload() {
        startDownloadTask();
    }

    /**
     * Builds a new task object, so a failed task is not reused, then starts it through the
     * permission check.
     */
    private void restartDownload() {
        buildDownloadTask();
        downloadIfPermitted();
    }

    /**
     * Builds the task or the listener only if missing, enqueues the task with the shared download
     * manager, and switches the button to pause so the next click cancels.
     */
    private void startDownloadTask() {

        if (downloadTask == null)
            buildDownloadTask();

        if (downloadListener == null)
            setupDownloadListener();

        AppUtils.DownloadManager.getInstance().enqueue(downloadTask, downloadListener);
        downloadButton.setBackgroundColor(Color.TRANSPARENT);
        downloadButton.setTextColor(Color.BLACK);
        downloadButton.setText(getString(R.string.pause_download));
        downloadButton.setTag("pause");
    }

    /**
     * Targets the app's save directory under the stored file name.
     * setPassIfAlreadyCompleted(false) makes a completed file download again instead of passing
     * straight through. Progress callbacks come at most every 100 ms and are delivered on the UI
     * thread, which the Runnables below rely on because they touch views.
     */
    private void buildDownloadTask() {
        downloadTask = new DownloadTask.Builder(downloadUrl, AppUtils.getSaveDir(DetailViewPagerTabActivity.this))
                .setFilename(fileName)
                .setPassIfAlreadyCompleted(false)
                .setMinIntervalMillisCallbackProcess(100)
                .setAutoCallbackToUIThread(true)
                .build();
    }


    private void setupDownloadListener() {

        // The listener is created with the item's id, name, type and category. Each Runnable below
        // updates the button or the progress bar for one download event.
        downloadListener = new DownloadNotificationListener(

                DetailViewPagerTabActivity.this,
                itemId,
                itemName,
                itemType,
                categoryId);

        downloadListener.setOnPaused(new Runnable() {
            @Override
            public void run() {
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.BLACK);
                downloadButton.setText(getString(R.string.resume_download));
                downloadButton.setTag(null);
                // Progress shows the offset the listener last recorded, so resuming starts from
                // the same bar position.
                downloadProgress.setProgress(downloadListener.getCurrentOffset());
            }
        });

        downloadListener.setOnCompleted(new Runnable() {
            @Override
            public void run() {
                try {
                    // The "complete" tag makes the next click open the file. The progress bar is
                    // cleared, and any failure while restyling is swallowed.
                    downloadButton.setTag("complete");
                    downloadButton.setBackgroundResource(R.drawable.btn_open_download);
                    downloadButton.setTextColor(Color.WHITE);
                    downloadButton.setText(getString(R.string.open_download));
                    downloadProgress.setMax(1);
                    downloadProgress.setProgress(0);

                } catch (Exception ignored) {
                }
            }
        });

        downloadListener.setOnFailed(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadButton.setBackgroundColor(Color.TRANSPARENT);
                    downloadButton.setTextColor(Color.BLACK);
                    downloadButton.setText(getString(R.string.try_again_download));
                    // The "error" tag makes the next click call restartDownload with a fresh task.
                    downloadButton.setTag("error");
                } catch (Exception ignored) {
                }
            }
        });


        downloadListener.setOnStarted(new Runnable() {
            @Override
            public void run() {

                // The bar's maximum is the total length as an int, and the current offset is shown
                // immediately.
                downloadProgress.setMax(downloadListener.getTotalLength());
                downloadProgress.setProgress(downloadListener.getCurrentOffset());
            }
        });

        // Called after every callback is registered.
        downloadListener.initNotification();

    }

    /**
     * Reads the stored local path from DownloadDatabase. PDFs open in PdfImi24Activity with the
     * name, path, id and category. Everything else plays offline in VideoPlayerActivity with the
     * ad flag off and the downloaded flag on. A missing record yields an empty path.
     */
    private void openDownloadedFile() {
        Intent i;
        if (contentType == ContentType.PDF) {
            DownloadDatabase downloadDatabase = new DownloadDatabase(this);
            downloadDatabase.openDatabase();
            String checkDownloaded = downloadDatabase.getDownloadAddress(itemId, categoryId);
            downloadDatabase.close();
            i = new Intent(DetailViewPagerTabActivity.this, PdfImi24Activity.class);
            i.putExtra("name", itemName);
            i.putExtra("address", checkDownloaded);
            i.putExtra("id", itemId);
            i.putExtra(AppConstants.CATEGORY_ID_KEY, categoryId);
        } else {

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("PlayVideo")
                    .setAction("Offline")
                    .setLabel("id=" + itemId + "name=" + itemName)
                    .build());
            DownloadDatabase downloadDatabase = new DownloadDatabase(this);
            downloadDatabase.openDatabase();
            String checkDownloaded = downloadDatabase.getDownloadAddress(itemId, categoryId);
            downloadDatabase.close();
            i = new Intent(DetailViewPagerTabActivity.this, VideoPlayerActivity.class);
            i.putExtra(AppConstants.SOURCE_URL_KEY, checkDownloaded);
            i.putExtra(AppConstants.TAPSELL_FLAG_KEY, false);
            i.putExtra(AppConstants.DOWNLOADED_FILE_KEY, true);
        }
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3024: {
                // On a grant, the listener and task are rebuilt before use. The file is then
                // opened if the button is already "complete", otherwise the download starts. A
                // denial, or an empty result array from a cancelled dialog, shows the rationale
                // instead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupDownloadListener();
                    buildDownloadTask();
                    if (downloadButton.getTag() != null && downloadButton.getTag().equals("complete"))
                        openDownloadedFile();
                    else
                        startDownload();
                } else {
                    showPermissionRationale();
                }
            }
            break;
        }
    }

    // Always reports the permissions as granted.
    private boolean hasPermission(Context context, String... permissions) {
        return true;
    }

    private void showPermissionRationale() {
        // If the system says a rationale should be shown for camera or storage, the snackbar
        // offers to ask again. Otherwise it sends the user to the app's settings page.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            showSaveFileSnackbar();
        else
            showPermissionSettingsSnackbar();
    }

    private void showSaveFileSnackbar() {
        Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content),
                getString(R.string.permission_for_save_file), Snackbar.LENGTH_LONG).setAction(
                getString(R.string.permission_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(DetailViewPagerTabActivity.this,
                                AppConstants.STORAGE_PERMISSIONS_ALT, 3024);
                    }
                });
        View snackView = snackBar.getView();
        TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        // The message is centered with text alignment on API 23 and above, and with gravity on
        // older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        else
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackBar.show();
    }

    private void showPermissionSettingsSnackbar() {
        Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content),
                getString(R.string.permission_for_save_file), Snackbar.LENGTH_LONG).setAction(
                getString(R.string.permission_force_camera_save_file), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // The details intent needs a URI made of the scheme held in a string
                        // resource and this app's package name. Its result comes back with request
                        // code 3024.
                        Uri uri = Uri.fromParts(getString(R.string.permission_package), getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 3024);
                    }
                });
        View snackView = snackBar.getView();
        TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        else
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Allows up to four lines so the longer settings prompt is not cut off.
        textView.setMaxLines(4);
        snackBar.show();
    }

    /**
     * Walks the tab strip's first child, then each tab view inside it, and sets the font on every
     * TextView child. This relies on that nesting, and the tabs must already exist.
     */
    private void applyFontToTabs() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }

    /**
     * Starts the download when the permission check passes. Otherwise it asks for permission with
     * request code 3024, and the result handler resumes the flow.
     */
    private void downloadIfPermitted() {
        if (hasPermission(DetailViewPagerTabActivity.this, AppConstants.STORAGE_PERMISSIONS_ALT))
            startDownloadTask();
        else
            ActivityCompat.requestPermissions(this, AppConstants.STORAGE_PERMISSIONS_ALT, 3024);
    }

    /**
     * Opens the downloaded file when the permission check passes. Otherwise it asks for permission
     * with request code 3024, and the result handler opens the file once permission is granted.
     */
    private void openIfPermitted() {
        if (hasPermission(DetailViewPagerTabActivity.this, AppConstants.STORAGE_PERMISSIONS_ALT))
            openDownloadedFile();
        else
            ActivityCompat.requestPermissions(this, AppConstants.STORAGE_PERMISSIONS_ALT, 3024);
    }

    /**
     * Tells the server that the current item's link was shared. The response and any failure are
     * ignored, and onResult does nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendToFriendTask extends AsyncTask {
        Context c;

        SendToFriendTask(Context context) {
            c = context;
        }

        protected String sendRequest(String... strings) {
            String url = "";
            String token = "";
            try {
                AesCipher aesCipher = new AesCipher();
                url = aesCipher.decryptKey();
                token = aesCipher.decrypt("FEdWODg=");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sends an empty link when the basket or its shipping entry is missing, and user id
            // "0" when none is stored.
            String link = basket != null && basket.getShipping() != null ? basket.getShipping().getLink() : "";
            String userId = AppUtils.getSetting(c, AppConstants.ProfileKeys.USER_ID_KEY, "0");

            MultipartBody formBody;
            formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .addFormDataPart("url", link)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();

            // Unlike the favorite request, the URL is just the base address plus the token, and
            // the user and link travel only in the form fields.
            Request request = new Request.Builder()
                    .url(url + token)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();

            try {
                // The call runs to completion, but its response is discarded and exceptions are
                // swallowed, so sharing never waits on or reports this request.
                client.newCall(request).execute();
            } catch (Exception ignored) {
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((String) o);
        }

        protected void onResult(String result) {
        }
    }
}
