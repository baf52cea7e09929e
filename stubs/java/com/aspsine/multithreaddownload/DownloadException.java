// Stand-in for MultiThreadDownload's DownloadException (see DownloadManager).
package com.aspsine.multithreaddownload;

public class DownloadException extends Exception {

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
