package ir.ralrania.app.exoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.ah;
import com.google.android.exoplayer2.h.r;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.d;
import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.k.k;
import com.google.android.exoplayer2.k.m;
import com.google.android.exoplayer2.k.o;
import com.google.android.exoplayer2.k.t;
import com.google.android.exoplayer2.l.y;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.z;
import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.core.g.b;
import com.liulishuo.okdownload.e;
import com.liulishuo.okdownload.f;

import ir.ralrania.app.R;
import ir.ralrania.app.model.Record;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.DownloadDatabase;
import ir.tapsell.sdk.vast.TapsellVast;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends Activity {

    String videoUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    String advImageUrl = "";
    String advDurationSeconds = "";
    String fileName = "";
    String downloadTag = "";
    String itemId = "";
    String itemTitle = "";
    int totalLength = 0;
    int downloadedBytes = 0;

    private g.a_2 dataSourceFactory;
    private ag player;
    private com.google.android.exoplayer2.j.c trackSelector;
    private boolean playWhenReady;
    private com.google.android.exoplayer2.ui.c playerView;
    private Button downloadButton;
    ProgressBar bufferingProgress;
    public ProgressBar downloadProgress;
    FrameLayout bufferingFrame;
    private d bandwidthMeter;

    private Boolean skipAdvertisement;
    private Boolean cacheEnabled;
    ImageView advImage;
    TextView skipTimeText;
    CountDownTimer skipTimer;
    private c downloadTask;
    b downloadListener = new b() {
        @Override
        public void a(c task) {
        }

        @Override
        public void a(c task, int blockIndex, int responseCode, Map<String, List<String>> headerFields) {
        }

        @Override
        public void a(c task, int blockIndex, long contentLength) {
        }

        @Override
        public void a(c task, int blockIndex, long increaseBytes, e speed) {
        }

        @Override
        public void a(c task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.a_2 blockInfo, e speed) {
        }

        @Override
        public void a(c task, int blockIndex, Map<String, List<String>> headerFields) {
        }

        @Override
        public void a(c task, long currentOffset, e speed) {
            // Progress is tracked in int, so these values hold exactly only up to
            // Integer.MAX_VALUE bytes (about 2 GiB). totalLength stays 0 until the callback below
            // sets it.
            downloadedBytes = (int) currentOffset;
            downloadProgress.setMax(totalLength);
            downloadProgress.setProgress(downloadedBytes);
        }

        @Override
        public void a(c task, com.liulishuo.okdownload.core.a.a_2 cause, Exception realCause, e speed) {

            if (cause == com.liulishuo.okdownload.core.a.a_2.COMPLETED) {
                DownloadDatabase db = new DownloadDatabase(VideoPlayerActivity.this);
                Record record = new Record();
                record.setExtra(itemTitle);
                record.setLast(fileName);
                record.setMiddle("" + task.l().getAbsolutePath());
                record.setFirstExtra(downloadTag);
                record.setFirst(task.d());
                // itemId must hold a decimal integer. An empty or non-numeric extra makes parseInt
                // throw NumberFormatException here, before the record is stored.
                record.setCount(Integer.parseInt(itemId));
                db.open();
                db.addDownload(record);
                db.close();

                Toast.makeText(VideoPlayerActivity.this, "COMPLETED", Toast.LENGTH_SHORT).show();
                downloadButton.setTag("complete");
                downloadButton.setBackgroundResource(R.drawable.btn_open_download);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setText(getString(R.string.open_download));
                // A max of 1 with progress 0 empties the bar once the file is ready.
                downloadProgress.setMax(1);
                downloadProgress.setProgress(0);
            } else if (cause == com.liulishuo.okdownload.core.a.a_2.CANCELED) {
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setText(getString(R.string.resume_download));
                // The tag goes back to null, so the next click calls startDownload. That enqueues
                // the existing task again instead of building a new one.
                downloadButton.setTag(null);
                Toast.makeText(VideoPlayerActivity.this, "CANCELED", Toast.LENGTH_SHORT).show();
            } else if (cause == com.liulishuo.okdownload.core.a.a_2.ERROR) {
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setText(getString(R.string.try_again_download));
                // Only "error" routes the next click to retryDownload, which builds a fresh task.
                downloadButton.setTag("error");
                Toast.makeText(VideoPlayerActivity.this, "ERROR", Toast.LENGTH_SHORT).show();
            }
            // These causes are checked outside the chain above. They only show a toast, so the
            // button keeps the "pause" tag that startDownload set.
            if (cause == com.liulishuo.okdownload.core.a.a_2.FILE_BUSY) {
                Toast.makeText(VideoPlayerActivity.this, "FILE_BUSY", Toast.LENGTH_SHORT).show();
            }
            if (cause == com.liulishuo.okdownload.core.a.a_2.PRE_ALLOCATE_FAILED) {
                Toast.makeText(VideoPlayerActivity.this, "PRE_ALLOCATE_FAILED", Toast.LENGTH_SHORT).show();
            }
            if (cause == com.liulishuo.okdownload.core.a.a_2.SAME_TASK_BUSY) {
                Toast.makeText(VideoPlayerActivity.this, "SAME_TASK_BUSY", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void a(c task, com.liulishuo.okdownload.core.breakpoint.c info, boolean fromBreakpoint, com.liulishuo.okdownload.core.g.a.b.b_2 model) {
            // This sets the maximum that later progress callbacks apply to the bar.
            totalLength = (int) info.g();
        }

        @Override
        public void a(c task, Map<String, List<String>> headerFields) {
        }

        @Override
        public void b(c task, int code, Map<String, List<String>> headerFields) {
        }

        @Override
        public void c(c task, int blockIndex, long contentLength) {
        }
    };


    private void releasePlayer() {
        if (player != null) {
            // The flag is read before the player reference is cleared, so the next preparePlayback
            // resumes with the same value.
            playWhenReady = player.e();
            player.i();
            player = null;
            // The selector is cleared with the player so preparePlayback builds a new pair
            // together. Calling this when player is already null does nothing.
            trackSelector = null;
        }
    }

    /**
     * @param durationMillis time until the skip button becomes active
     */
    private void startSkipCountdown(long durationMillis) {
        // The timer is only created here. onCreate starts it after a delay, so skipTimer must be
        // assigned before that runnable runs.
        skipTimer = new CountDownTimer(durationMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Hours are subtracted out of the minutes. For example, 75000 ms gives minutes 1
                // and seconds 75 - 60 = 15, shown as "01:15".
                String hms = "" + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                try {
                    skipTimeText.setText(String.format(getString(R.string.remaining_to_skip_avd), hms));
                } catch (Exception e) {
                }
            }

            // At the end, the label becomes the skip control. Its click hides the ad and starts
            // the main video with the saved play flag.
            public void onFinish() {
                try {
                    skipTimeText.setText(getString(R.string.skip));
                    skipTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipTimeText.setVisibility(View.GONE);
                            advImage.setVisibility(View.GONE);
                            preparePlayback(playWhenReady);
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
    }

    private void playAdVideo(Context context) {
        String adTagUrl = TapsellVast.getAdTag(context, "YOUR_TAPSELL_ZONE_ID", 1, 3);
        com.google.android.exoplayer2.h.g contentMediaSource = new com.google.android.exoplayer2.h.g.a_2(dataSourceFactory).a(Uri.parse(videoUrl));

        com.google.android.exoplayer2.ext.ima.a_2 adsLoader = new com.google.android.exoplayer2.ext.ima.a_2(this, Uri.parse(adTagUrl));

        com.google.android.exoplayer2.h.a.c adsMediaSource = new com.google.android.exoplayer2.h.a.c(
                contentMediaSource,
                dataSourceFactory,
                adsLoader,
                playerView
        );
        // The play flag is set before the source is passed in, in the same order as
        // preparePlayback.
        player.a(playWhenReady);
        player.a(adsMediaSource);
    }

    private void preparePlayback(Boolean autoPlay) {
        if (player == null) {
            // the player is released in onPause/onStop; build a new one before playing again
            trackSelector = new com.google.android.exoplayer2.j.c(
                    new com.google.android.exoplayer2.j.a_2.a_3(bandwidthMeter));
            player = j_2.a(this, trackSelector);
            playerView.setPlayer(player);
        }
        player.a(autoPlay);
        com.google.android.exoplayer2.h.g videoSource = new com.google.android.exoplayer2.h.g.a_2(dataSourceFactory).a(Uri.parse(videoUrl));
        player.a(videoSource);
    }

    private void setupDownloadButton() {
        downloadButton.setBackgroundColor(Color.TRANSPARENT);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setText(getString(R.string.start_download));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads need a logged-in user. Anyone else gets the login dialog and the tag
                // is left unchanged.
                if (AppUtils.getUserState(VideoPlayerActivity.this) == AppUtils.LoginState.LOGIN) {
                    if (view.getTag() == null) {
                        startDownload();
                    } else {
                        // The tag is the button's state. A null tag starts the download, "pause"
                        // pauses the running task, "complete" opens the saved file, and "error"
                        // rebuilds the task and starts again. Any other tag makes a click do
                        // nothing.
                        if (view.getTag().equals("pause")) {
                            // pause the running download
                            downloadTask.w();
                        } else if (view.getTag().equals("complete")) {
                            downloadProgress.setMax(1);
                            downloadProgress.setProgress(0);
                            openDownloadedVideo();
                        } else if (view.getTag().equals("error")) {
                            retryDownload();
                        }
                    }
                } else {
                    AppUtils.showLoginDialog(VideoPlayerActivity.this, getString(R.string.for_download_you_need_to_login));
                }
            }
        });

    }

    private void openDownloadedVideo() {
        DownloadDatabase db = new DownloadDatabase(VideoPlayerActivity.this);
        db.open();
        String path = db.getDownloadPath(itemId, downloadTag);
        db.close();

        // The new instance receives only the source URL. Its downloadTag is therefore empty, so
        // the download controls stay hidden, and with no ad extras playback starts at onStart or
        // onResume.
        Intent intent = new Intent(VideoPlayerActivity.this, VideoPlayerActivity.class);
        intent.putExtra(AppConstants.SOURCE_URL_KEY, Uri.fromFile(new File(path)).toString());
        startActivity(intent);
        // The current activity ends so that only the instance playing the local file stays on the
        // stack.
        finish();
    }

    /**
     * The task is rebuilt first so that startDownload's null check does not reuse the task that
     * ended in error.
     */
    private void retryDownload() {
        createDownloadTask();
        startDownload();
    }

    private void startDownload() {
        // An existing task is kept, whether it was built in onCreate or by an earlier start.
        if (downloadTask == null) createDownloadTask();
        AppUtils.DownloadManager.getInstance().enqueue(downloadTask, downloadListener);
        downloadButton.setBackgroundColor(Color.TRANSPARENT);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setText(getString(R.string.pause_download));
        // The tag is set right after enqueueing, before any listener callback, so a second click
        // goes to the pause branch and does not enqueue again.
        downloadButton.setTag("pause");
    }

    private void createDownloadTask() {
        downloadTask = new c.a_2(videoUrl, AppUtils.getSaveDir(this))
                .a(fileName)
                .b(false)
                .a(300)
                .a();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        FrameLayout.LayoutParams params;
        // Both orientations give the ad image a full-size layout. Any other orientation, or a
        // layout without the view, leaves it untouched.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            advImage = (ImageView) findViewById(R.id.adv_video);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (advImage == null) return;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            advImage = (ImageView) findViewById(R.id.adv_video);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (advImage == null) return;
        } else {
            return;
        }

        advImage.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Bundle extras = getIntent().getExtras();
        playWhenReady = true;
        if (extras != null) {
            videoUrl = extras.getString(AppConstants.SOURCE_URL_KEY, videoUrl);
            advImageUrl = extras.getString(AppConstants.AVAILABILITY_KEY, "");
            advDurationSeconds = extras.getString(AppConstants.AUTH_TOKEN_KEY, "");
            fileName = extras.getString(AppConstants.VERSION_NAME_KEY, "");
            downloadTag = extras.getString(AppConstants.CATEGORY_ID_KEY, "");
            itemId = extras.getString(AppConstants.ITEM_ID_KEY, "");
            itemTitle = extras.getString(AppConstants.TYPE_KEY, "");
            skipAdvertisement = extras.getBoolean(AppConstants.TYPE_SELF_KEY, false);
            cacheEnabled = extras.getBoolean(AppConstants.DATE_KEY, false);
        }
        advImage = (ImageView) findViewById(R.id.adv_video);
        skipTimeText = (TextView) findViewById(R.id.time_to_show_adv);
        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadProgress = (ProgressBar) findViewById(R.id.progress_for_download);
        // An empty tag hides the download controls and also skips the download-state block at the
        // end of onCreate.
        if (downloadTag.equals("")) {
            downloadButton.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
        }
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
        skipTimeText.setTypeface(typeface);
        bandwidthMeter = new k();
        dataSourceFactory = cacheEnabled ?
                new m(this,
                        y.a(this, getPackageName()),
                        (t) bandwidthMeter) :
                new o(y.a(this, getPackageName()),
                        null, 8000,
                        8000, true);
        com.google.android.exoplayer2.j.a_2.a_3 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.j.a_2.a_3(bandwidthMeter);
        trackSelector =
                new com.google.android.exoplayer2.j.c(videoTrackSelectionFactory);
        player = j_2.a(this, trackSelector);
        playerView = (com.google.android.exoplayer2.ui.c) findViewById(R.id.player_view);
        playerView.setResizeMode(3);
        playerView.requestFocus();
        player.a(new z.b() {
            @Override
            public void a(r trackGroups, com.google.android.exoplayer2.j.g trackSelections) {
            }

            @Override
            public void a(ah timeline, Object manifest, int reason) {
            }

            @Override
            public void a(boolean b) {
            }

            @Override
            public void a(boolean b, int state) {

                // 2: buffering
                if (state == 2) {
                    bufferingProgress.setVisibility(View.VISIBLE);
                    bufferingFrame.setVisibility(View.VISIBLE);
                    playerView.a();
                    // The controller stays up for about 100 s (99999 ms) while in state 2. In
                    // other states it hides after 2 s.
                    playerView.setControllerShowTimeoutMs(99999);
                } else {
                    bufferingProgress.setVisibility(View.INVISIBLE);
                    bufferingFrame.setVisibility(View.INVISIBLE);
                    playerView.setControllerShowTimeoutMs(2000);
                }

            }

            @Override
            public void b(boolean b) {
            }

            @Override
            public void b(int mode) {
            }

            @Override
            public void c_(int p) {
            }

            @Override
            public void a() {
            }

            @Override
            public void a(h_2 playbackParameters) {
            }

            @Override
            public void a(x error) {
            }
        });
        playerView.setPlayer(player);
        bufferingProgress = (ProgressBar) findViewById(R.id.exo_player_progress_bar);
        bufferingFrame = (FrameLayout) findViewById(R.id.exo_player_frame_progress_bar);
        bufferingProgress.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);

        FrameLayout hideController = (FrameLayout) findViewById(R.id.exo_hide_controller);
        hideController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerView.b();
            }
        });
        final AppCompatImageView fullscreenIcon = (AppCompatImageView) findViewById(R.id.exo_fullscreen_icon);
        AppCompatImageView hideControllerIcon = (AppCompatImageView) findViewById(R.id.exo_hide_controller_icon);
        hideControllerIcon.setImageResource(R.drawable.ic_visibility_off_gray_24dp);
        FrameLayout fullScreenButton = (FrameLayout) findViewById(R.id.exo_fullscreen_button);
        fullscreenIcon.setImageResource(R.drawable.ic_arrow_collapse_gray_24dp);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles from the current orientation. Going to landscape also hides
                // the system bars.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullscreenIcon.setImageResource(R.drawable.ic_arrow_expand_gray_24dp);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // SYSTEM_UI_FLAG_IMMERSIVE exists only from API 19, so older versions get just
                    // the hide and fullscreen flags.
                    if (Build.VERSION.SDK_INT >= 19)
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
                    else
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
                    fullscreenIcon.setImageResource(R.drawable.ic_arrow_collapse_gray_24dp);
                }
            }
        });


        // This path hides the image overlay and plays the content through the ad loader. onStart
        // and onResume leave this case alone.
        if (skipAdvertisement) {
            skipTimeText.setVisibility(View.GONE);
            advImage.setVisibility(View.GONE);
            playAdVideo(this);
        } else if (!advImageUrl.equals("") && !advDurationSeconds.equals("")) {
            // The extra is in seconds, so "15" becomes a 15000 ms countdown. A non-numeric value
            // makes parseInt throw NumberFormatException.
            startSkipCountdown(Integer.parseInt(advDurationSeconds) * 1000);
            skipTimeText.setVisibility(View.VISIBLE);
            advImage.setVisibility(View.VISIBLE);
            com.squareup.picasso.t
                    .b()
                    .a(advImageUrl)
                    .a()
                    .d()
                    .a(com.squareup.picasso.t.e.HIGH)
                    .a(advImage);
            Handler handler = new Handler();
            // The countdown starts one second after onCreate, using the timer created above.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skipTimer.start();
                }
            }, 1000);
        } else {
            skipTimeText.setVisibility(View.GONE);
            advImage.setVisibility(View.GONE);
        }

        /**
         * check if download is finished or not
         */

        if (!downloadTag.equals("")) {
            setupDownloadButton();
            // The task is built before the status checks so they look up the same URL, save
            // directory and file name that startDownload later enqueues.
            createDownloadTask();

            if (f.a(downloadTask)) {

                downloadButton.setText(getString(R.string.pause_download));
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setTag("pause");
            } else if (f.b(downloadTask) == f.a_2.IDLE) {
                com.liulishuo.okdownload.core.breakpoint.c info = downloadTask.u();
                if (info != null) {
                    AppUtils.setProgressPercent(downloadProgress,
                            info.f(), info.g());
                }
                downloadButton.setText(getString(R.string.resume_download));
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setTag(null);

            } else if (f.b(downloadTask) == f.a_2.UNKNOWN) {
                downloadButton.setText(getString(R.string.start_download));
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setTag(null);
            } else if (f.b(downloadTask) == f.a_2.COMPLETED) {
                DownloadDatabase db = new DownloadDatabase(this);
                db.open();
                String path = db.getDownloadPath(itemId, downloadTag);
                db.close();
                // An empty stored path means no completed record was saved for this item. The
                // button then offers resume instead of open.
                if (path.equals("")) {
                    downloadButton.setBackgroundColor(Color.TRANSPARENT);
                    downloadButton.setTextColor(Color.WHITE);
                    com.liulishuo.okdownload.core.breakpoint.c info = downloadTask.u();
                    if (info != null) {
                        long progress = info.f();
                        long current = info.g();
                        downloadProgress.setMax((int) progress);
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


    @Override
    public void onPause() {
        super.onPause();
        // For y.a of 23 or less the player is built in onResume and dropped here. Above 23,
        // onStart and onStop do it instead.
        if (y.a <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback is prepared here only when no image ad is waiting and no video ad was
        // requested, matching the last branch in onCreate. An image ad starts playback from its
        // skip click, and the video-ad path calls playAdVideo instead, so preparing here would
        // replace that source.
        if ((y.a <= 23 || player == null) && (advImageUrl.equals("") || advDurationSeconds.equals("")) && !skipAdvertisement) {
            preparePlayback(playWhenReady);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same condition as onResume, for the other y.a range. Each y.a range builds the player in
        // one lifecycle pair and drops it in the matching pair, so the two pairs never both act.
        if (y.a > 23 && (advImageUrl.equals("") || advDurationSeconds.equals("")) && !skipAdvertisement) {
            preparePlayback(playWhenReady);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (y.a > 23) {
            releasePlayer();
        }
    }
}
