/*
 * Stand-in for com.srx.widget.PullToLoadView of PullLoadView (com.github.tosslife:pullloadview), which
 * is not served here, in the app's variant: its list is a ShimmerRecyclerView. A SwipeRefreshLayout
 * around the list (pull down: PullCallback.onRefresh) and a progress bar at the bottom, shown while
 * more items load (PullCallback.onLoadMore, asked when the list is scrolled near its end, or laid
 * out with its last row in view).
 */
package com.srx.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

public class PullToLoadView extends FrameLayout {

    /** onLoadMore is asked when the last visible row is this close to the end. */
    private static final int LOAD_MORE_ITEM_LIMIT = 2;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ShimmerRecyclerView recyclerView;
    private final ProgressBar progressBar;
    private PullCallback pullCallback;
    private boolean loadMoreEnabled;
    private boolean endlessScrollListenerAdded;

    private final RecyclerView.OnScrollListener endlessScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // demo rows are not the list
            if (!loadMoreEnabled || pullCallback == null
                    || recyclerView.getAdapter() != recyclerView.getActualAdapter()
                    || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            if (pullCallback.isLoading() || pullCallback.hasLoadedAllItems()) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            // dx == dy == 0 is a layout pass, all a list that fits its view gets: more once its last row shows
            int limit = dx == 0 && dy == 0 ? 0 : LOAD_MORE_ITEM_LIMIT;
            if (layoutManager.getItemCount() > 0
                    && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1 - limit) {
                showLoadMoreProgress();
                pullCallback.onLoadMore();
            }
        }
    };

    public PullToLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new ShimmerRecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(swipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pullCallback != null) {
                    pullCallback.onRefresh();
                }
            }
        });
        setEndlessScrollListener(true);
    }

    public void setPullCallback(PullCallback pullCallback) {
        this.pullCallback = pullCallback;
    }

    public ShimmerRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void isLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Adds (true) or removes (false) the scroll listener that asks for more items near the end of
     * the list. It is added when the view is built.
     */
    public void setEndlessScrollListener(boolean enabled) {
        if (enabled && !endlessScrollListenerAdded) {
            recyclerView.addOnScrollListener(endlessScrollListener);
        } else if (!enabled && endlessScrollListenerAdded) {
            recyclerView.removeOnScrollListener(endlessScrollListener);
        }
        endlessScrollListenerAdded = enabled;
    }

    /**
     * Ends a refresh or a load of more items: hides both progress indicators.
     */
    public void setComplete() {
        progressBar.setVisibility(GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Starts a refresh as a pull would: shows the refresh indicator and calls onRefresh.
     */
    public void initLoad() {
        if (pullCallback != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            pullCallback.onRefresh();
        }
    }

    /**
     * Shows the progress bar of a load of more items, for one the owner starts itself (a retry);
     * setComplete hides it.
     */
    public void showLoadMoreProgress() {
        progressBar.setVisibility(VISIBLE);
    }
}
