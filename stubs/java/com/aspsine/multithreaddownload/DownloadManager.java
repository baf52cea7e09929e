// Stand-in for Aspsine's MultiThreadDownload (com.aspsine.multithreaddownload), which is not
// served. Downloads each request over HTTP on a background thread into the request's folder under
// its name, one connection per download, and reports to its CallBack on the main thread. A paused
// download resumes where it stopped when it is started again under the same tag (HTTP Range).
package com.aspsine.multithreaddownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static DownloadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Download> downloads = new HashMap<>();
    private ExecutorService executor;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The context is ignored here. The library keeps download progress in a database opened from
     * it, but this stub resumes only a tag that was paused earlier in the same process, and only
     * from the partial file's length.
     */
    public void init(Context context, DownloadConfiguration config) {
        executor = Executors.newFixedThreadPool(config.getMaxThreadNum());
    }

    /** Starts the request under the tag; a download already running under it goes on alone. */
    public void download(DownloadRequest request, String tag, CallBack callBack) {
        if (executor == null) {
            throw new IllegalStateException("Please call DownloadManager.init() first");
        }
        synchronized (downloads) {
            Download previous = downloads.get(tag);
            if (previous != null && !previous.finished) {
                return;
            }
            Download download = new Download(request, tag, callBack, previous != null && previous.stoppedByPause);
            downloads.put(tag, download);
            executor.execute(download);
        }
    }

    public void pauseAll() {
        synchronized (downloads) {
            for (Download download : downloads.values()) {
                download.pauseRequested = true;
            }
        }
    }

    private class Download implements Runnable {

        private final DownloadRequest request;
        private final String tag;
        private final CallBack callBack;
        private final boolean resume;
        volatile boolean pauseRequested;
        boolean finished;
        boolean stoppedByPause;

        Download(DownloadRequest request, String tag, CallBack callBack, boolean resume) {
            this.request = request;
            this.tag = tag;
            this.callBack = callBack;
            this.resume = resume;
        }

        @Override
        public void run() {
            mainHandler.post(() -> callBack.onStarted());
            try {
                File file = new File(request.getFolder(), request.getName().toString());
                long done = resume && file.exists() ? file.length() : 0;
                mainHandler.post(() -> callBack.onConnecting());
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri()).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + request.getUri());
                }
                int length = connection.getContentLength();
                final long total = length < 0 ? -1 : done + length;
                final boolean rangeSupport = code == HttpURLConnection.HTTP_PARTIAL
                        || "bytes".equals(connection.getHeaderField("Accept-Ranges"));
                mainHandler.post(() -> callBack.onConnected(total, rangeSupport));
                request.getFolder().mkdirs();
                long lastReport = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file, done > 0)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (pauseRequested) {
                            end(true);
                            mainHandler.post(() -> callBack.onDownloadPaused());
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        if (System.currentTimeMillis() - lastReport >= 500) {
                            lastReport = System.currentTimeMillis();
                            report(done, total);
                        }
                    }
                }
                report(done, done);
                end(false);
                mainHandler.post(() -> callBack.onCompleted());
            } catch (Exception e) {
                end(false);
                final DownloadException error = new DownloadException("download " + tag + " failed", e);
                mainHandler.post(() -> callBack.onFailed(error));
            }
        }

        private void report(final long done, final long total) {
            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
            mainHandler.post(() -> callBack.onProgress(done, total, progress));
        }

        private void end(boolean byPause) {
            synchronized (downloads) {
                finished = true;
                stoppedByPause = byPause;
            }
        }
    }
}
