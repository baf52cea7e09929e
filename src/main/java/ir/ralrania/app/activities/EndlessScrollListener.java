package ir.ralrania.app.activities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within a few items of its end. A request
 * is made once per page: the next one waits until the list has grown. Nothing is asked for
 * before the first page has arrived.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int page = 0;
    private int lastItemCount = 0;
    private boolean waiting = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        if (itemCount < lastItemCount) {
            // The list was emptied or replaced: start again from the first page.
            page = 0;
            lastItemCount = itemCount;
            waiting = itemCount == 0;
        }
        if (waiting && itemCount > lastItemCount) {
            waiting = false;
            lastItemCount = itemCount;
        }
        if (!waiting && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD > itemCount) {
            waiting = true;
            page++;
            onLoadMore(page, itemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
