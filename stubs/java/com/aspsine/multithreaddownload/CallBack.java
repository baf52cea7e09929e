// Stand-in for Aspsine's MultiThreadDownload (com.aspsine.multithreaddownload), which is not
// served: the callback a download reports to, on the main thread (see DownloadManager).
package com.aspsine.multithreaddownload;

public interface CallBack {

    void onStarted();

    void onConnecting();

    void onConnected(long total, boolean isRangeSupport);

    void onProgress(long finished, long total, int progress);

    void onCompleted();

    void onDownloadPaused();

    void onFailed(DownloadException e);
}
