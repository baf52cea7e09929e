/*
 * Plays one video from a URL or local file in a full-screen player, optionally behind an image ad
 * with a skip countdown or a VAST ad loaded through the IMA ads loader, and optionally offers to
 * download it. onCreate reads the intent extras, builds the data source factory and player, and
 * picks one of three start paths: ad video, image ad, or plain. The download button is driven by a
 * small state machine kept in the view's tag (null, "pause", "complete", "error"), which the
 * download listener's taskEnd and the onCreate status check both update. Completed downloads are
 * written to DownloadDatabase so later launches can offer to open the local copy. The player is
 * released and rebuilt in onStart/onStop or onResume/onPause depending on Util.SDK_INT, and
 * releasePlayer saves playWhenReady across that cycle.
 */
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

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;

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

    /**
     * Default source, used only when the intent has no SOURCE_URL_KEY extra; onCreate otherwise
     * replaces it.
     */
    String videoUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    String advImageUrl = "";
    /**
     * Ad length in whole seconds, kept as text; onCreate parses it with Integer.parseInt only when
     * both it and advImageUrl are non-empty.
     */
    String advDurationSeconds = "";
    String fileName = "";
    /**
     * An empty downloadTag turns off the whole download feature: onCreate hides the button and
     * progress bar and skips the download status check.
     */
    String downloadTag = "";
    /**
     * Must hold a decimal integer once a download completes, because taskEnd parses it with
     * Integer.parseInt for the database record.
     */
    String itemId = "";
    String fileType = "";
    /**
     * Set from infoReady and read by progress as the progress bar maximum; both byte counts are
     * held as int casts of long values.
     */
    int totalLength = 0;
    int downloadedBytes = 0;

    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    private boolean playWhenReady;
    private com.google.android.exoplayer2.ui.PlayerView playerView;
    private Button downloadButton;
    ProgressBar bufferingProgress;
    public ProgressBar downloadProgress;
    FrameLayout bufferingFrame;
    private BandwidthMeter bandwidthMeter;

    /**
     * When true, onCreate takes the ad-video path and the image-ad extras are not used.
     */
    private Boolean showTapsellAd = false;
    /**
     * Picks the data source factory in onCreate: true selects DefaultDataSourceFactory, which can
     * read local file URIs, and false selects the HTTP-only factory.
     */
    private Boolean isDownloadedFile = false;
    ImageView advImage;
    TextView skipTimeText;
    CountDownTimer skipTimer;
    private DownloadTask downloadTask;
    /**
     * Of the callbacks, only infoReady, progress and taskEnd act: infoReady stores the total
     * length, progress moves the bar, and taskEnd records the file and sets the button's next
     * state.
     */
    DownloadListener4WithSpeed downloadListener = new DownloadListener4WithSpeed() {
        @Override
        public void taskStart(DownloadTask task) {
        }

        @Override
        public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> headerFields) {
        }

        @Override
        public void fetchStart(DownloadTask task, int blockIndex, long contentLength) {
        }

        @Override
        public void progressBlock(DownloadTask task, int blockIndex, long increaseBytes, SpeedCalculator speed) {
        }

        @Override
        public void blockEnd(DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo blockInfo, SpeedCalculator speed) {
        }

        @Override
        public void connectTrialEnd(DownloadTask task, int blockIndex, Map<String, List<String>> headerFields) {
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, SpeedCalculator speed) {
            // Sets the maximum on every call because infoReady may set totalLength only after the
            // first progress calls arrive.
            downloadedBytes = (int) currentOffset;
            downloadProgress.setMax(totalLength);
            downloadProgress.setProgress(downloadedBytes);
        }

        @Override
        public void taskEnd(DownloadTask task, com.liulishuo.okdownload.core.cause.EndCause cause, Exception realCause, SpeedCalculator speed) {

            if (cause == com.liulishuo.okdownload.core.cause.EndCause.COMPLETED) {
                DownloadDatabase db = new DownloadDatabase(VideoPlayerActivity.this);
                Record record = new Record();
                record.setFileType(fileType);
                record.setResourceName(fileName);
                // The absolute path of the finished file is stored here, and openDownloadedVideo
                // later reads it back through getDownloadAddress with the same itemId and
                // downloadTag.
                record.setMiddle("" + task.getFile().getAbsolutePath());
                record.setCategoryId(downloadTag);
                record.setFirst(task.getFilename());
                // Throws NumberFormatException if itemId is empty or not a decimal integer, which
                // happens before the record is inserted.
                record.setCount(Integer.parseInt(itemId));
                db.openDatabase();
                db.insertDownload(record);
                db.close();

                Toast.makeText(VideoPlayerActivity.this, "COMPLETED", Toast.LENGTH_SHORT).show();
                // The "complete" tag makes the next click open the local file instead of
                // downloading again.
                downloadButton.setTag("complete");
                downloadButton.setBackgroundResource(R.drawable.btn_open_download);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setText(getString(R.string.open_download));
                // Max 1 with progress 0 leaves the bar empty once the download has finished.
                downloadProgress.setMax(1);
                downloadProgress.setProgress(0);
            } else if (cause == com.liulishuo.okdownload.core.cause.EndCause.CANCELED) {
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setText(getString(R.string.resume_download));
                downloadButton.setTag(null);
                Toast.makeText(VideoPlayerActivity.this, "CANCELED", Toast.LENGTH_SHORT).show();
            } else if (cause == com.liulishuo.okdownload.core.cause.EndCause.ERROR) {
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setText(getString(R.string.try_again_download));
                downloadButton.setTag("error");
                Toast.makeText(VideoPlayerActivity.this, "ERROR", Toast.LENGTH_SHORT).show();
            }
            // These three causes only show a toast and leave the button tag as it was, which is
            // "pause" from startDownload, so the next click calls cancel.
            if (cause == com.liulishuo.okdownload.core.cause.EndCause.FILE_BUSY) {
                Toast.makeText(VideoPlayerActivity.this, "FILE_BUSY", Toast.LENGTH_SHORT).show();
            }
            if (cause == com.liulishuo.okdownload.core.cause.EndCause.PRE_ALLOCATE_FAILED) {
                Toast.makeText(VideoPlayerActivity.this, "PRE_ALLOCATE_FAILED", Toast.LENGTH_SHORT).show();
            }
            if (cause == com.liulishuo.okdownload.core.cause.EndCause.SAME_TASK_BUSY) {
                Toast.makeText(VideoPlayerActivity.this, "SAME_TASK_BUSY", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void infoReady(DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean fromBreakpoint, com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            // Gives the progress callback its maximum; a long length is cast to int here.
            totalLength = (int) info.getTotalLength();
        }

        @Override
        public void connectTrialStart(DownloadTask task, Map<String, List<String>> headerFields) {
        }

        @Override
        public void connectStart(DownloadTask task, int code, Map<String, List<String>> headerFields) {
        }

        @Override
        public void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {
        }
    };


    /**
     * Clears player and trackSelector so preparePlayback builds new ones. It saves playWhenReady
     * first, so a paused video stays paused after the player is rebuilt.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * @param durationMillis time until the skip button becomes active
     */
    private void startSkipCountdown(long durationMillis) {
        // Only builds the timer; onCreate starts it one second later through a Handler, and the
        // 1000 ms interval gives one tick per second.
        skipTimer = new CountDownTimer(durationMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Formats the remaining time as mm:ss with hours dropped; for 75000 ms, minutes 1
                // minus 0 hour-minutes gives 01 and seconds 75 minus 60 gives 15, so "01:15"; for
                // 3700000 ms, 61 minus 60 gives 01 and 3700 minus 3660 gives 40, so "01:40".
                String hms = "" + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                // Exceptions from setText or the format string are swallowed, so a tick after the
                // views are gone has no effect.
                try {
                    skipTimeText.setText(String.format(getString(R.string.remaining_to_skip_avd), hms));
                } catch (Exception e) {
                }
            }

            public void onFinish() {
                try {
                    skipTimeText.setText(getString(R.string.skip));
                    // The skip text becomes clickable only after the countdown ends, so the user
                    // cannot skip the image ad early.
                    skipTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipTimeText.setVisibility(View.GONE);
                            advImage.setVisibility(View.GONE);
                            // Hiding advImage first matters because onStart and onResume prepare
                            // playback only while advImage is not visible; this call starts the
                            // content straight away.
                            preparePlayback(playWhenReady);
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Wraps the content source in an AdsMediaSource so the ads loader plays the ad from the tag
     * URL around the content. It uses the player built in onCreate and must run while that player
     * is non-null.
     */
    private void playAdVideo(Context context) {
        String adTagUrl = TapsellVast.getAdTag(context, "YOUR_TAPSELL_ZONE_ID", 1, 3);
        // The content source reads videoUrl through the same dataSourceFactory that onCreate chose
        // for local or remote playback.
        com.google.android.exoplayer2.source.ProgressiveMediaSource contentMediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));

        com.google.android.exoplayer2.ext.ima.ImaAdsLoader adsLoader = new com.google.android.exoplayer2.ext.ima.ImaAdsLoader.Builder(this).build();

        // playerView is passed as the ad view provider so the ads loader can draw its ad UI over
        // the video.
        com.google.android.exoplayer2.source.ads.AdsMediaSource adsMediaSource = new com.google.android.exoplayer2.source.ads.AdsMediaSource(
                contentMediaSource,
                new com.google.android.exoplayer2.upstream.DataSpec(Uri.parse(adTagUrl)), adTagUrl,
                new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory),
                adsLoader,
                playerView
        );
        // Uses the stored playWhenReady, which onCreate sets to true before this path runs.
        player.setPlayWhenReady(playWhenReady);
        player.prepare(adsMediaSource);
    }

    /**
     * Rebuilds the player if releasePlayer dropped it, then prepares a new source for videoUrl.
     * Each call makes a fresh ProgressiveMediaSource, and prepare with a new source starts from
     * the default position.
     */
    private void preparePlayback(Boolean autoPlay) {
        if (player == null) {
            // the player is released in onPause/onStop; build a new one before playing again
            trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(
                    new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory());
            // The event listener added in onCreate is attached only to the first player, so a
            // player built here does not drive the buffering overlay.
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            playerView.setPlayer(player);
        }
        player.setPlayWhenReady(autoPlay);
        com.google.android.exoplayer2.source.ProgressiveMediaSource videoSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
        player.prepare(videoSource);
    }

    /**
     * Sets the idle look and installs the click handler that reads the tag set by startDownload,
     * taskEnd and the onCreate status check. Users who are not logged in only get the login dialog
     * and no state change.
     */
    private void setupDownloadButton() {
        downloadButton.setBackgroundColor(Color.TRANSPARENT);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setText(getString(R.string.start_download));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.getUserState(VideoPlayerActivity.this) == AppUtils.LoginState.LOGIN) {
                    // A null tag covers both a fresh start and a resume after cancel;
                    // startDownload keeps an existing task so its breakpoint can be reused.
                    if (view.getTag() == null) {
                        startDownload();
                    } else {
                        if (view.getTag().equals("pause")) {
                            // pause the running download
                            downloadTask.cancel();
                        } else if (view.getTag().equals("complete")) {
                            // Empties the bar before this activity is replaced by one that plays
                            // the local file.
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

    /**
     * Looks up the stored path and restarts this activity on it, then finishes the current one.
     * Only SOURCE_URL_KEY is passed, so in the new instance downloadTag is empty, the download
     * controls are hidden, and no image ad shows.
     */
    private void openDownloadedVideo() {
        DownloadDatabase db = new DownloadDatabase(VideoPlayerActivity.this);
        db.openDatabase();
        String path = db.getDownloadAddress(itemId, downloadTag);
        db.close();

        // getDownloadAddress must return a non-null path here, since new File throws on null.
        Intent intent = new Intent(VideoPlayerActivity.this, VideoPlayerActivity.class);
        intent.putExtra(AppConstants.SOURCE_URL_KEY, Uri.fromFile(new File(path)).toString());
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the task before enqueueing, so the retry starts from a newly built task instead of
     * the one that ended in error.
     */
    private void retryDownload() {
        createDownloadTask();
        startDownload();
    }

    private void startDownload() {
        // Creates a task only when none exists; onCreate already builds one whenever downloadTag
        // is set.
        if (downloadTask == null) createDownloadTask();
        AppUtils.DownloadManager.getInstance().enqueue(downloadTask, downloadListener);
        downloadButton.setBackgroundColor(Color.TRANSPARENT);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setText(getString(R.string.pause_download));
        // The "pause" tag makes the next click cancel this task, and taskEnd then moves it back to
        // a null tag.
        downloadButton.setTag("pause");
    }

    /**
     * Saves videoUrl under fileName in the directory from AppUtils.getSaveDir.
     * setPassIfAlreadyCompleted(false) makes the task download again even when the file is already
     * complete, and progress callbacks arrive at most every 300 ms.
     */
    private void createDownloadTask() {
        downloadTask = new DownloadTask.Builder(videoUrl, AppUtils.getSaveDir(this))
                .setFilename(fileName)
                .setPassIfAlreadyCompleted(false)
                .setMinIntervalMillisCallbackProcess(300)
                .build();
    }

    /**
     * Both orientation branches find the ad image again and give it MATCH_PARENT in both
     * directions. Any other orientation value, or a layout without the image, returns without
     * changing anything.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        FrameLayout.LayoutParams params;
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

    /**
     * Reads extras, finds the views, sets up the data source, player and controls, then picks the
     * ad path and the download button state. The order matters: the player must exist before
     * playAdVideo runs, and advImage's visibility, set here, decides whether onStart or onResume
     * prepares playback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Bundle extras = getIntent().getExtras();
        // Set before any playback path, so both playAdVideo and the first preparePlayback start
        // playing at once.
        playWhenReady = true;
        if (extras != null) {
            // Any extra that is missing keeps a default: videoUrl keeps its field value, strings
            // become empty, and flags become false.
            videoUrl = extras.getString(AppConstants.SOURCE_URL_KEY, videoUrl);
            advImageUrl = extras.getString(AppConstants.ADV_IMAGE_KEY, "");
            advDurationSeconds = extras.getString(AppConstants.ADV_TIME_KEY, "");
            fileName = extras.getString(AppConstants.VERSION_NAME_KEY, "");
            downloadTag = extras.getString(AppConstants.CATEGORY_ID_KEY, "");
            itemId = extras.getString(AppConstants.ITEM_ID_KEY, "");
            fileType = extras.getString(AppConstants.TYPE_KEY, "");
            showTapsellAd = extras.getBoolean(AppConstants.TAPSELL_FLAG_KEY, false);
            isDownloadedFile = extras.getBoolean(AppConstants.DOWNLOADED_FILE_KEY, false);
        }
        advImage = (ImageView) findViewById(R.id.adv_video);
        skipTimeText = (TextView) findViewById(R.id.time_to_show_adv);
        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadProgress = (ProgressBar) findViewById(R.id.progress_for_download);
        if (downloadTag.equals("")) {
            downloadButton.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
        }
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
        skipTimeText.setTypeface(typeface);
        bandwidthMeter = new DefaultBandwidthMeter();
        // The HTTP factory uses 8000 ms connect and read timeouts, allows redirects across
        // protocols, and has no transfer listener; only the local-file factory reports transfers
        // to the bandwidth meter.
        dataSourceFactory = isDownloadedFile ?
                new DefaultDataSourceFactory(this,
                        Util.getUserAgent(this, getPackageName()),
                        (TransferListener) bandwidthMeter) :
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getPackageName()),
                        null, 8000,
                        8000, true);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        trackSelector =
                new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        playerView = (com.google.android.exoplayer2.ui.PlayerView) findViewById(R.id.player_view);
        playerView.setResizeMode(3);
        playerView.requestFocus();
        // Only onPlayerStateChanged acts; it turns the buffering overlay on and off and keeps the
        // controls on screen while buffering.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onLoadingChanged(boolean b) {
            }

            @Override
            public void onPlayerStateChanged(boolean b, int state) {

                // 2: buffering
                if (state == 2) {
                    bufferingProgress.setVisibility(View.VISIBLE);
                    bufferingFrame.setVisibility(View.VISIBLE);
                    playerView.showController();
                    // A 99999 ms timeout keeps the controls visible for the whole buffering spell;
                    // every other state restores a 2000 ms auto-hide.
                    playerView.setControllerShowTimeoutMs(99999);
                } else {
                    bufferingProgress.setVisibility(View.INVISIBLE);
                    bufferingFrame.setVisibility(View.INVISIBLE);
                    playerView.setControllerShowTimeoutMs(2000);
                }

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {
            }

            @Override
            public void onRepeatModeChanged(int mode) {
            }

            @Override
            public void onPositionDiscontinuity(int p) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }
        });
        playerView.setPlayer(player);
        // Found after the listener is attached; this works because state callbacks arrive only
        // after prepare, which runs later.
        bufferingProgress = (ProgressBar) findViewById(R.id.exo_player_progress_bar);
        bufferingFrame = (FrameLayout) findViewById(R.id.exo_player_frame_progress_bar);
        bufferingProgress.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);

        FrameLayout hideController = (FrameLayout) findViewById(R.id.exo_hide_controller);
        hideController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerView.hideController();
            }
        });
        final AppCompatImageView fullscreenIcon = (AppCompatImageView) findViewById(R.id.exo_fullscreen_icon);
        AppCompatImageView hideControllerIcon = (AppCompatImageView) findViewById(R.id.exo_hide_controller_icon);
        hideControllerIcon.setImageResource(R.drawable.ic_visibility_off_gray_24dp);
        FrameLayout fullScreenButton = (FrameLayout) findViewById(R.id.exo_fullscreen_button);
        fullscreenIcon.setImageResource(R.drawable.ic_arrow_collapse_gray_24dp);
        // Flips between the two orientations based on the current one. Going to landscape also
        // hides the navigation and status bars, adding SYSTEM_UI_FLAG_IMMERSIVE only from API 19,
        // the level that introduced the flag.
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullscreenIcon.setImageResource(R.drawable.ic_arrow_expand_gray_24dp);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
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
        // and onResume leave this case alone until the player is released.
        if (showTapsellAd) {
            skipTimeText.setVisibility(View.GONE);
            advImage.setVisibility(View.GONE);
            playAdVideo(this);
        } else if (!advImageUrl.equals("") && !advDurationSeconds.equals("")) {
            // Converts seconds to milliseconds, so an extra of "5" gives a 5000 ms countdown; this
            // throws NumberFormatException if the text is not an integer.
            startSkipCountdown(Integer.parseInt(advDurationSeconds) * 1000);
            skipTimeText.setVisibility(View.VISIBLE);
            advImage.setVisibility(View.VISIBLE);
            com.squareup.picasso.Picasso
                    .get()
                    .load(advImageUrl)
                    .fit()
                    .centerCrop()
                    .priority(com.squareup.picasso.Picasso.Priority.HIGH)
                    .into(advImage);
            // Starts the countdown one second after the overlay appears, so the first tick shows
            // while the ad image is already visible.
            Handler handler = new Handler();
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
            // The task is always created here so its status can be checked against the one
            // OkDownload already knows for the same URL and file.
            setupDownloadButton();
            createDownloadTask();

            // A task still pending or running from an earlier screen gets the pause state, so a
            // click cancels it.
            if (StatusUtil.isSameTaskPendingOrRunning(downloadTask)) {

                downloadButton.setText(getString(R.string.pause_download));
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setTag("pause");
            } else if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.IDLE) {
                com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info = downloadTask.getInfo();
                if (info != null) {
                    AppUtils.setProgressPercent(downloadProgress,
                            info.getTotalOffset(), info.getTotalLength());
                }
                downloadButton.setText(getString(R.string.resume_download));
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setTag(null);

            } else if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.UNKNOWN) {
                downloadButton.setText(getString(R.string.start_download));
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setTag(null);
            } else if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.COMPLETED) {
                DownloadDatabase db = new DownloadDatabase(this);
                db.openDatabase();
                String path = db.getDownloadAddress(itemId, downloadTag);
                db.close();
                // An empty path means the file exists without a database record, so the button
                // offers a resume and a click enqueues the task again.
                if (path.equals("")) {
                    downloadButton.setBackgroundColor(Color.TRANSPARENT);
                    downloadButton.setTextColor(Color.WHITE);
                    com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info = downloadTask.getInfo();
                    if (info != null) {
                        long progress = info.getTotalOffset();
                        long current = info.getTotalLength();
                        downloadProgress.setMax((int) current);
                        downloadProgress.setProgress((int) progress);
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
        // For Util.SDK_INT of 23 or less the player is built in onResume and dropped here. Above 23,
        // onStart and onStop do it instead.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback is prepared here only when no image ad is showing, and on the video-ad path only
        // once its player was released. An image ad starts playback from its skip click, and the
        // video-ad path calls playAdVideo in onCreate, so preparing here would replace that source.
        if ((Util.SDK_INT <= 23 || player == null) && advImage.getVisibility() != View.VISIBLE && (player == null || !showTapsellAd)) {
            preparePlayback(playWhenReady);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same condition as onResume, for the other Util.SDK_INT range. Each Util.SDK_INT range builds the player in
        // one lifecycle pair and drops it in the matching pair, so the two pairs never both act.
        if (Util.SDK_INT > 23 && advImage.getVisibility() != View.VISIBLE && (player == null || !showTapsellAd)) {
            preparePlayback(playWhenReady);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart: above 23 the player lives between onStart and onStop, so it stays alive
        // while the activity is paused but still visible.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }
}
