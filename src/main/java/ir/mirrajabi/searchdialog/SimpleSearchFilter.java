package ir.mirrajabi.searchdialog;

import ir.mirrajabi.searchdialog.core.BaseFilter;
import ir.mirrajabi.searchdialog.core.FilterResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters items by their getTitle() text, without case: an item matches when its text contains the query
 * or, with checkLCS, when their longest common subsequence covers at least accuracyPercentage of
 * the query. An empty query gives every item. The results go to the listener; doBeforeFiltering() is
 * called before filtering and doAfterFiltering() after.
 */
public class SimpleSearchFilter<T extends Searchable> extends BaseFilter<T> {

    private final ArrayList<T> items = new ArrayList<>();
    private final FilterResultListener<T> filterResultListener;
    private final boolean checkLCS;
    private final float accuracyPercentage;

    public SimpleSearchFilter(List<T> items, FilterResultListener<T> filterResultListener, boolean checkLCS,
                              float accuracyPercentage) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.filterResultListener = filterResultListener;
        this.checkLCS = checkLCS;
        this.accuracyPercentage = accuracyPercentage;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        doBeforeFiltering();
        String query = constraint == null ? "" : constraint.toString().toLowerCase();
        ArrayList<T> filtered = new ArrayList<>();
        for (T item : items) {
            String title = item.getTitle() == null ? "" : item.getTitle().toLowerCase();
            if (title.contains(query)) {
                filtered.add(item);
            } else if (checkLCS) {
                int lcsLength = StringsHelper.lcs(title, query).length();
                if (lcsLength > 0 && lcsLength >= query.length() * accuracyPercentage) {
                    filtered.add(item);
                }
            }
        }
        FilterResults results = new FilterResults();
        results.values = filtered;
        results.count = filtered.size();
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (filterResultListener != null && results.values != null) {
            filterResultListener.a((ArrayList<T>) results.values);
        }
        doAfterFiltering();
    }
}
