// Stand-in for MultiThreadDownload's DownloadConfiguration (see DownloadManager).
package com.aspsine.multithreaddownload;

public class DownloadConfiguration {

    private int maxThreadNum = 10;
    private int threadNum = 3;

    /** How many downloads may run at once. */
    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
    }

    public int getMaxThreadNum() {
        return maxThreadNum;
    }

    /** How many connections one download may use (this stand-in uses one). */
    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }
}
