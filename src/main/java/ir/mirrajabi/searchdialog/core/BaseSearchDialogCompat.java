package ir.mirrajabi.searchdialog.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

import ir.mirrajabi.searchdialog.SimpleSearchFilter;

import java.util.ArrayList;

/**
 * Search dialog base class. Subclasses supply the layout id, the search field id and the list id,
 * and get the inflated view through initView(View).
 */
public abstract class BaseSearchDialogCompat<T extends Searchable> extends AppCompatDialog implements Filterable {

    private ArrayList<T> c;
    private Filter b;
    private RecyclerView.Adapter d;
    private FilterResultListener<T> e;

    /**
     * When false, typing in the search field does not filter the list.
     */
    protected boolean a = true;

    public BaseSearchDialogCompat(Context context) {
        super(context);
    }

    /**
     * The listener arrives as a raw FilterResultListener and is stored as FilterResultListener<T>
     * without a check.
     */
    public BaseSearchDialogCompat(Context context, ArrayList<T> items, Filter filter, RecyclerView.Adapter adapter,
             FilterResultListener listener) {
        this(context);
        this.c = items;
        this.b = filter;
        this.d = adapter;
        this.e = listener;
    }

    public BaseSearchDialogCompat setAdapter(RecyclerView.Adapter adapter) {
        this.d = adapter;
        return this;
    }

    public BaseSearchDialogCompat setFilterResultListener(FilterResultListener<T> listener) {
        this.e = listener;
        return this;
    }

    protected abstract void initView(View view);

    protected abstract int getLayoutResId();

    protected abstract int getSearchBoxId();

    protected abstract int getRecyclerViewId();

    public ArrayList<T> getItems() {
        return c;
    }

    public RecyclerView.Adapter getAdapter() {
        return d;
    }

    public FilterResultListener<T> getFilterResultListener() {
        return e;
    }

    @Override
    public Filter getFilter() {
        // Built once, on first use, from the item list and listener set at that moment. A listener
        // set later through setFilterResultListener never reaches an existing filter.
        if (b == null) {
            b = new SimpleSearchFilter<>(c, e, true, 0.33F);
        }
        return b;
    }

    public boolean h() {
        return a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the root's XML layout params are dropped.
        View view = LayoutInflater.from(getContext()).inflate(getLayoutResId(), null);
        initView(view);

        EditText searchEditText = (EditText) view.findViewById(getSearchBoxId());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(getRecyclerViewId());

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every keystroke, so filtering can be switched off while the dialog is
                // open.
                if (h()) {
                    getFilter().filter(s); // to filter the list-items
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // default view behaviour
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        // Uses the adapter set before onCreate. Setting one later through setAdapter does not
        // reach this list.
        recyclerView.setAdapter(d);
    }

}
