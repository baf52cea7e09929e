/*
 * RecyclerView adapter that shows a list of Searchable items, one inflated layout per row, writing
 * each item's title into the row's android.R.id.text1 view. onCreateViewHolder and
 * onBindViewHolder hand off to the overloaded a methods. These look up the item by position, run
 * the optional AdapterViewBinder, set the title (possibly highlighted) and wire row clicks to the
 * SearchResultListener, passing along the dialog given to setSearchDialog. The query, listener and
 * dialog are read at bind time, so changing them affects only rows bound afterwards.
 */
package ir.mirrajabi.searchdialog.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;
import ir.mirrajabi.searchdialog.StringsHelper;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;

import java.util.ArrayList;
import java.util.List;

public class SearchDialogAdapter<T extends Searchable> extends RecyclerView.Adapter {

    /**
     * The constructor and setItems replace this list outright, so it can become null; getItemCount
     * then reports 0.
     */
    private List<T> b = new ArrayList<>();
    protected Context a;
    private LayoutInflater c_3;
    private SearchResultListener e;
    private int d;
    private AdapterViewBinder<T> f;
    private BaseSearchDialogCompat j;
    private String g;
    /**
     * Highlighting needs both this flag and a non-null query g; the flag starts true.
     */
    private boolean h = true;
    /**
     * ARGB hex string that Color.parseColor parses on every highlighted bind; a string it cannot
     * parse makes it throw IllegalArgumentException there.
     */
    private String i = "#FFED2E47";

    public SearchDialogAdapter(Context context, int layoutId, AdapterViewBinder<T> bindListener,
               List<T> items) {
        this.a = context;
        c_3 = LayoutInflater.from(context);
        this.b = items;
        this.d = layoutId;
        this.f = bindListener;
    }

    public SearchDialogAdapter(Context context, int layoutId, List<T> items) {
        // Passes a null binder, so binding skips the custom callback and only sets the title and
        // the click handler.
        this(context, layoutId, null, items);
    }

    /**
     * The custom binder runs before the title is written, so any text it puts into text1 is
     * overwritten; other views in the row keep what it set.
     */
    private void a(final T item, final ViewHolder viewHolder, final int position) {
        if (f != null) {
            f.a(viewHolder, item, position);
        }

        // Every row layout must contain a TextView with android.R.id.text1; the generic lookup
        // casts without checking.
        TextView textView = viewHolder.a(android.R.id.text1);

        // Highlights the query inside the item text when a query is set
        CharSequence text = (g != null && h) ?
                StringsHelper.highlightLCS(item.getTitle(), getSearchQuery(),
                        Color.parseColor(i)) : item.getTitle();
        textView.setText(text);
        // Titles are cut to one line with a trailing ellipsis, whatever the layout declares.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // With no listener set at bind time, no click handler is attached to the row.
        if (e != null) {
            viewHolder.a().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when the row was bound, and the dialog from
                    // setSearchDialog, which is null if that was never called.
                    e.onSelected(j, item, position);
                }
            });
        }
    }

    public ViewHolder a(ViewGroup parent, int viewType) {
        View view = c_3.inflate(d, parent, false);
        // The holder is stored as the view's tag and read back, so the returned holder and the tag
        // are the same object.
        view.setTag(new ViewHolder(view));
        return (ViewHolder) view.getTag();
    }

    public SearchDialogAdapter setSearchDialog(BaseSearchDialogCompat searchDialog) {
        this.j = searchDialog;
        return this;
    }

    /**
     * Does not notify the adapter; visible rows show the new query only once they are rebound, for
     * example through setItems.
     */
    public SearchDialogAdapter setSearchQuery(String query) {
        this.g = query;
        return this;
    }

    public T a(int position) {
        return b.get(position);
    }

    public String getSearchQuery() {
        return g;
    }

    public void a(ViewHolder viewHolder, int position) {
        T item = a(position);

        a(item, viewHolder, position);
    }

    public void setSearchResultListener(SearchResultListener itemClickListener) {
        this.e = itemClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy of it and rebinds every row through
     * notifyDataSetChanged.
     */
    public void setItems(List<T> items) {
        this.b = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return b != null ? b.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever its position in the list changes.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        a((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return a(parent, viewType);
    }

    public interface AdapterViewBinder<T> {

        void a(ViewHolder viewHolder, T item, int position);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View a;

        public ViewHolder(View rootView) {
            super(rootView);
            this.a = rootView;
        }

        public View a() {
            return a;
        }

        /**
         * Unchecked cast: the type comes from the caller's assignment, and a mismatch surfaces
         * there as a ClassCastException.
         */
        public <T> T a(int id) {
            return (T) a.findViewById(id);
        }

    }
}
