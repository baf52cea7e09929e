/*
 * Listens to one okdownload task and turns its events into notification updates. infoReady records
 * the total length and shows an indeterminate start or resume message; progress switches the bar
 * to a determinate value with the current speed; taskEnd shows the outcome. On completion the
 * file's name, path, type, category and numeric task id are written as a Record, the notification
 * is removed, and onCompleted runs shortly after on the main thread. Callbacks are read when each
 * event fires, so clearCallbacks stops any later ones.
 */
package ir.ralrania.app.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.SplashScreenActivity;
import ir.ralrania.app.model.Record;

import java.util.List;
import java.util.Map;

/**
 * Mirrors a download task into a notification whose id is task.getId(), saves finished downloads to
 * DownloadDatabase, and runs optional callbacks. initNotification must be called before any event,
 * because it creates builder and notificationManager.
 */
public class DownloadNotificationListener extends DownloadListener4WithSpeed {

    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Sizes from okdownload are long and are narrowed to int, so a length or offset above
     * 2147483647 bytes wraps around.
     */
    private int totalLength;
    private int currentOffset;
    /**
     * Set after the first completed taskEnd. A later completed event then returns early, so each
     * listener stores its download at most once.
     */
    public boolean completed = false;
    private String taskId = "";
    private String resourceName = "";
    private Runnable onPaused;
    private Runnable onCompleted;

    public void setOnPaused(Runnable onPaused) {
        this.onPaused = onPaused;
    }

    public void setOnCompleted(Runnable onCompleted) {
        this.onCompleted = onCompleted;
    }

    public void setOnFailed(Runnable onFailed) {
        this.onFailed = onFailed;
    }

    public void setOnStarted(Runnable onStarted) {
        this.onStarted = onStarted;
    }

    private Runnable onFailed;
    private Runnable onStarted;
    private String categoryId = "";

    private String fileType = "";
    NotificationCompat.BigTextStyle style;
    private Boolean progressIndeterminate;

    public DownloadNotificationListener(Context context, String taskId, String resourceName, String fileType, String categoryId) {

        // Only the application context is kept, so the listener does not hold an activity alive
        // while the download runs.
        this.context = context.getApplicationContext();
        this.resourceName = resourceName;
        this.taskId = taskId;
        this.fileType = fileType;
        this.categoryId = categoryId;
    }

    public int getCurrentOffset() {
        return currentOffset;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void initNotification() {

        // Builds the first builder with channel id ralrania and creates no channel itself. On
        // Android O and newer that channel must already exist for the notification to show.
        String inProgressTitle = context.getString(R.string.set_to_ready_speed_notify);

        style = new NotificationCompat.BigTextStyle();

        style.bigText(inProgressTitle);
        style.setBigContentTitle(resourceName);
        style.setSummaryText(inProgressTitle);

        //create notification
        builder =
                new NotificationCompat.Builder(context.getApplicationContext(), "ralrania")
                        .setSmallIcon(R.drawable.ic_stat_ralrania)
                        .setContentTitle(resourceName)
                        .setContentText(inProgressTitle)
                        .setStyle(style);

        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void clearCallbacks() {
        onPaused = null;
        onCompleted = null;
        onFailed = null;
        onStarted = null;
    }

    @Override
    public void taskStart(DownloadTask task) {
        Log.d("NotificationActivity", "taskStart");
    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
    }

    @Override
    public void progressBlock(DownloadTask task, int blockIndex, long increaseBytes, SpeedCalculator blockSpeed) {
    }

    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo blockInfo, SpeedCalculator blockSpeed) {
    }

    @Override
    public void progress(DownloadTask task, long currentOffset, SpeedCalculator speed) {
        int currentOffsetInt = (int) currentOffset;
        this.currentOffset = currentOffsetInt;

        // The bar maximum is the totalLength from infoReady, and false makes the bar determinate,
        // replacing the indeterminate bar that infoReady shows.
        builder.setProgress(totalLength, currentOffsetInt, false);

        showNotification(builder, task, context.getString(R.string.download_speed_notify)
                + speed.speed(), context.getString(R.string.start_download_notify), totalLength, currentOffsetInt, false, true, false, "");

        // onStarted runs on every progress event, not once, so it must tolerate being called many
        // times.
        if (onStarted != null) {
            onStarted.run();
        }

    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator model) {
        Log.e("Notif_imi_24_", "taskEnd " + cause + " " + realCause);
        if (cause == EndCause.COMPLETED) {
            if(completed) //if this called more than once
                return;
            Record record = new Record(); // for saving download info in offline
            record.setFileType(fileType); // file type
            record.setResourceName(resourceName); // resource  name
            record.setMiddle("" + task.getFile().getAbsolutePath()); // file location
            record.setCategoryId(categoryId); // category id
            record.setFirst(task.getFilename());

            // taskId must be a decimal integer. Otherwise parseInt throws here, before the record
            // is stored and before completed is set.
            record.setCount(Integer.parseInt(taskId)); // task id

            // insertDownload replaces an earlier row with the same id and category, so downloading
            // the same item again overwrites the stored path.
            DownloadDatabase downloadDatabase = new DownloadDatabase(context);
            downloadDatabase.openDatabase(); // get writable database
            downloadDatabase.insertDownload(record);
            downloadDatabase.close();

            completed = true;
            // The silent action cancels this task's notification and does not post it again. The
            // finished download therefore leaves no notification, and the success text set on the
            // builder is never shown.
            showNotification(builder, task, context.getString(R.string.download_successful_notify) + ". " + context.getString(R.string.download_average_speed_notify) + model.averageSpeed(),
                    context.getString(R.string.download_successful_notify), 1, 1, false, false, true, AppConstants.NOTIFICATION_SILENT_ACTION);

            // do it in 100 millisecond with handler
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The callback field is read when the delayed task runs, 100 ms later on the
                    // main looper, so a clearCallbacks call in between cancels it.
                    if(onCompleted != null)
                        onCompleted.run();
                }
            }, 100);

            if (onStarted != null) {
                onStarted.run();
            }

        } else if (cause == EndCause.CANCELED) {

            // The close action cancels the current notification, then posts it again with the
            // paused text, not ongoing and auto-cancelling. The -1 leaves the progress bar at its
            // last values.
            showNotification(builder, task, context.getString(R.string.download_paused_notify) + ". " + context.getString(R.string.download_average_speed_notify) + model.averageSpeed(),
                    context.getString(R.string.download_paused_notify), -1, -1, false, false, true, "close");

            if (onPaused != null) {
                onPaused.run();
            }

        } else {
            // some error occurred

            String errorTemp = "", errorTempTitle = "";

            if (cause == EndCause.ERROR) {
                errorTempTitle = context.getString(R.string.error);
                errorTemp = context.getString(R.string.error_in_download_plz_try_again);
            }
            if (cause == EndCause.FILE_BUSY) {
                errorTempTitle = context.getString(R.string.error);
                errorTemp = context.getString(R.string.error_in_saving_download_plz_try_again);
            }
            if (cause == EndCause.PRE_ALLOCATE_FAILED) {
                errorTempTitle = context.getString(R.string.error);
                errorTemp = context.getString(R.string.error_in_pre_allocate_download_plz_try_again);
            }
            if (cause == EndCause.SAME_TASK_BUSY) {
                errorTempTitle = context.getString(R.string.error);
                errorTemp = context.getString(R.string.error_in_download_plz_try_again);
            }

            // For errors the bar is set to 0 of 1, and every listed cause uses the generic error
            // title; ERROR and SAME_TASK_BUSY share the same message.
            showNotification(builder, task, errorTemp + ". " + context.getString(R.string.download_average_speed_notify) + model.averageSpeed(),
                    errorTempTitle, 1, 0, false, false, true, "");

            if (onFailed != null) {
                onFailed.run();
            }

        }
    }

    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
        totalLength = (int) info.getTotalLength();

        // fromBreakpoint is true when okdownload resumes from saved progress, so only the message
        // differs. Both branches show an indeterminate bar on an ongoing notification that cannot
        // be swiped away.
        if (fromBreakpoint) {
            showNotification(builder, task, context.getString(R.string.continue_download_notify),
                    context.getString(R.string.continue_download_notify),
                    (int) info.getTotalLength(), (int) info.getTotalOffset(), true, true, false, "");
        } else {
            showNotification(builder, task, context.getString(R.string.start_download_notify),
                    context.getString(R.string.start_download_notify),
                    (int) info.getTotalLength(), (int) info.getTotalOffset(), true, true, false, "");
        }

        if (onStarted != null) {
            onStarted.run();
        }

    }

    /**
     * sendOnlyAlert is passed to setProgress as the indeterminate flag, and a totalLength of -1
     * leaves the progress bar untouched. whatToDo selects how the notification is posted: "close"
     * cancels and then posts again, NOTIFICATION_SILENT_ACTION only cancels, and any other value
     * posts or updates the notification.
     */
    private void showNotification(NotificationCompat.Builder builder, DownloadTask task, String inProgressTitle, String title, int totalLength, int currentOffset, Boolean sendOnlyAlert, Boolean isOngoing, Boolean autoCancel, String whatToDo) {
        builder.setSubText(title);
        builder.setContentText(inProgressTitle);
        builder.setOngoing(isOngoing);
        builder.setAutoCancel(autoCancel);

        if (totalLength != -1) {
            builder.setProgress(totalLength, currentOffset, sendOnlyAlert);
            progressIndeterminate = sendOnlyAlert;
        }

        // A new BigTextStyle replaces the one from initNotification so the expanded view shows the
        // current text.
        style = new NotificationCompat.BigTextStyle();

        style.bigText(inProgressTitle);
        style.setBigContentTitle(resourceName);
        style.setSummaryText(title);
        builder.setStyle(style);


        if (whatToDo.equals("close")) {
            notificationManager.cancel(task.getId());
        } else if (whatToDo.equals(AppConstants.NOTIFICATION_SILENT_ACTION)) {

            notificationManager.cancel(task.getId());
        }

        Intent resultIntent = new Intent(context, SplashScreenActivity.class);
        resultIntent.putExtra(AppConstants.EXTRA_FROM_NOTIFICATION, true);

        // Request code 0 and no flags make every notification built here resolve to the same
        // PendingIntent, which opens SplashScreenActivity with the from-notification extra set to
        // true.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, 0));

        if (!whatToDo.equals(AppConstants.NOTIFICATION_SILENT_ACTION)) {
            notificationManager.notify(task.getId(), builder.build());
        }

    }

    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
    }

}
