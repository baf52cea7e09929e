/*
 * Reads android:columnWidth from the layout XML in init and installs a one-span GridLayoutManager.
 * On each measure pass it resizes the span count from the measured width.
 */
package ir.ralrania.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A <a href="https://developer.android.com/reference/android/support/v7/widget/RecyclerView.html">RecyclerView</a>
 * with grid layout that automatically fit in the grids according to the screen size and given column width.
 */
public class AutofitRecyclerView extends RecyclerView {

    private GridLayoutManager layoutManager;
    private int columnWidth = -1;

    public AutofitRecyclerView(Context context) {
        super(context);

        init(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Without the attribute, or when the view is built from code with no attrs,
            // columnWidth stays -1 and the grid remains a single column.
            columnWidth = array.getDimensionPixelSize(0, -1);

            array.recycle();
        }

        // If another layout manager were set from outside, onMeasure would go on adjusting this
        // one, which would no longer be in use.
        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (columnWidth > 0) {
            // Example: a measured width of 720 px with columnWidth 200 px gives 720/200 = 3 spans.
            // The division truncates, and the grid splits the full width, so each column gets 240
            // px.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            layoutManager.setSpanCount(spanCount);
        }
    }

}
