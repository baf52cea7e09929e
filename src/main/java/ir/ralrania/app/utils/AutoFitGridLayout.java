/*
 * GridLayoutManager that can pick its span count from a column width at measure time.
 */
package ir.ralrania.app.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AutoFitGridLayout extends GridLayoutManager {

    /**
     * The span count is recalculated only while columnWidth is positive. With the default -1 the
     * manager keeps the span count given to the constructor.
     */
    int columnWidth = -1;
    int containerWidth = 0;

    public AutoFitGridLayout(final Context context, final int spanCount,
                             final int orientation, final boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        init(context);
    }

    public AutoFitGridLayout(final Context context, final int spanCount) {
        super(context, spanCount);

        init(context);
    }

    public AutoFitGridLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context);
    }

    private void init(final Context context) {
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        super.onMeasure(recycler, state, widthSpec, heightSpec);
         if(columnWidth > 0) {
             // Example: containerWidth 1080 and columnWidth 300 give 1080/300 = 3 columns.
             // Math.max keeps at least one column when the container is narrower than a column.
             setSpanCount(Math.max(1, containerWidth / columnWidth));
         }
    }
}
