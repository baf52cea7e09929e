/*
 * Stand-in for com.srx.widget.PullCallback of PullLoadView (com.github.tosslife:pullloadview), which
 * is not served here: what a PullToLoadView asks and tells its owner.
 */
package com.srx.widget;

public interface PullCallback {

    void onLoadMore();

    void onRefresh();

    boolean isLoading();

    boolean hasLoadedAllItems();
}
