package ir.mirrajabi.searchdialog;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.mirrajabi.searchdialog.adapters.SearchDialogAdapter;
import ir.mirrajabi.searchdialog.core.BaseFilter;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.FilterResultListener;
import ir.mirrajabi.searchdialog.core.OnPerformFilterListener;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;
import ir.ralrania.app.R;

import java.util.ArrayList;

/**
 * Search dialog with a title, a search box and the items' getTitle() texts. Typing filters the list (the
 * given filter, or else a SimpleSearchFilter) and colours the letters that match; a progress bar
 * replaces the list while filtering. Tapping an item calls the listener, which dismisses the dialog
 * if it wants.
 */
public class SimpleSearchDialogCompat<T extends Searchable> extends BaseSearchDialogCompat<T> {

    private final String title;
    private final String searchHint;
    private final SearchResultListener<T> searchResultListener;
    private final Handler handler = new Handler();
    private EditText searchBox;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    public SimpleSearchDialogCompat(Context context, String title, String searchHint, Filter filter,
                                    ArrayList<T> items, SearchResultListener<T> searchResultListener) {
        super(context, items, filter, null, null);
        this.title = title;
        this.searchHint = searchHint;
        this.searchResultListener = searchResultListener;
        // set before the filter is built, so that it reaches the filter
        setFilterResultListener(new FilterResultListener<T>() {
            @Override
            public void a(ArrayList<T> results) {
                ((SearchDialogAdapter) getAdapter()).setSearchQuery(searchBox.getText().toString()).setItems(results);
            }
        });
    }

    @Override
    protected void initView(View view) {
        setContentView(view);
        ((TextView) view.findViewById(R.id.search_dialog_title)).setText(title);
        searchBox = (EditText) view.findViewById(getSearchBoxId());
        recyclerView = (RecyclerView) view.findViewById(getRecyclerViewId());
        progressBar = (ProgressBar) view.findViewById(R.id.search_dialog_progress);
        searchBox.setHint(searchHint);

        SearchDialogAdapter<T> adapter = new SearchDialogAdapter<>(getContext(), android.R.layout.simple_list_item_1, getItems());
        adapter.setSearchResultListener(searchResultListener);
        adapter.setSearchDialog(this);
        setAdapter(adapter);
        searchBox.requestFocus();

        if (getFilter() instanceof BaseFilter) {
            // the progress bar shows while the filter works
            ((BaseFilter) getFilter()).setOnPerformFilterListener(new OnPerformFilterListener() {
                @Override
                public void doAfterFiltering() {
                    setLoading(false);
                }

                @Override
                public void doBeforeFiltering() {
                    setLoading(true);
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.stub_search_dialog;
    }

    @Override
    protected int getSearchBoxId() {
        return R.id.search_dialog_box;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.search_dialog_list;
    }

    /**
     * Shows the progress bar in place of the list, or the list again. Safe from any thread.
     */
    public void setLoading(final boolean loading) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null && progressBar != null) {
                    recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
                    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
