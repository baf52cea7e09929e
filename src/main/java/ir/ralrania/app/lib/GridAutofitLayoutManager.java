/*
 * GridLayoutManager that picks its span count from a target column width. The width comes through
 * the constructors or setColumnWidth, which mark the span as dirty. The next onLayoutChildren with
 * a known size divides the usable space by that width and clears the flag.
 */
package ir.ralrania.app.lib;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

public class GridAutofitLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private boolean spanDirty = true;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(resolveColumnWidth(context, columnWidth));
    }

    public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
        super(context, 1, orientation, reverseLayout);
        setColumnWidth(resolveColumnWidth(context, columnWidth));
    }

    /**
     * Non-positive widths fall back to 48dp converted to pixels, for example 96px at a display
     * density of 2.
     */
    private int resolveColumnWidth(Context context, int columnWidth) {
        if (columnWidth > 0) {
            return columnWidth;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                48, context.getResources().getDisplayMetrics());
    }

    public void setColumnWidth(int newColumnWidth) {
        // Ignores non-positive and unchanged widths so a layout pass is not made to recompute the
        // span for nothing.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            spanDirty = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();
        // Width and height are 0 before the first layout, so the span stays as constructed until
        // both are known; after that it is recomputed only when the column width changes.
        if (spanDirty && columnWidth > 0 && width > 0 && height > 0) {
            int totalSpace;
            if (getOrientation() == VERTICAL) {
                // Padding is subtracted across the scroll direction: width 1000 with 20px padding
                // each side and 96px columns gives 960 / 96 = 10 spans.
                totalSpace = width - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = height - getPaddingTop() - getPaddingBottom();
            }
            setSpanCount(Math.max(1, totalSpace / columnWidth));
            spanDirty = false;
        }
        super.onLayoutChildren(recycler, state);
    }

}
