/*
 * Stand-in for com.cooltechworks.views.shimmer.ShimmerRecyclerView (sharish/ShimmerRecyclerView,
 * JitPack only), which is not served here: a RecyclerView that shows placeholder rows, inflated from
 * the layout given to setDemoLayoutReference, between showShimmerAdapter and hideShimmerAdapter. It
 * remembers the adapter and layout manager set by its owner and puts them back. The rows are shown
 * still, without the shimmer animation.
 */
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShimmerRecyclerView extends RecyclerView {

    /**
     * The placeholder row count is fixed at ten here, while the library lets it be changed through
     * setDemoChildCount or an XML attribute.
     */
    private static final int DEMO_CHILD_COUNT = 10;

    private Adapter actualAdapter;
    private LayoutManager actualLayoutManager;
    private LayoutManager shimmerLayoutManager;
    private int demoLayoutReference;

    private final Adapter<ViewHolder> shimmerAdapter = new Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(demoLayoutReference, parent, false);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // With no demo layout set, this stub shows no placeholder rows at all, whereas the
            // library falls back to its own sample row layout.
            return demoLayoutReference != 0 ? DEMO_CHILD_COUNT : 0;
        }
    };

    public ShimmerRecyclerView(Context context) {
        super(context);
    }

    /**
     * The library reads its own shimmer attributes (demo layout, row count, shimmer look) from
     * attrs here; this stub passes attrs only to RecyclerView, so the demo layout has to come from
     * setDemoLayoutReference.
     */
    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDemoLayoutReference(int layoutReference) {
        demoLayoutReference = layoutReference;
        shimmerAdapter.notifyDataSetChanged();
    }

    public void showShimmerAdapter() {
        if (shimmerLayoutManager == null) {
            shimmerLayoutManager = new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
        }
        setLayoutManager(shimmerLayoutManager);
        setAdapter(shimmerAdapter);
    }

    public void hideShimmerAdapter() {
        setLayoutManager(actualLayoutManager);
        setAdapter(actualAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout != shimmerLayoutManager) {
            actualLayoutManager = layout;
        }
        super.setLayoutManager(layout);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter != shimmerAdapter) {
            actualAdapter = adapter;
        }
        super.setAdapter(adapter);
    }

    public Adapter getActualAdapter() {
        return actualAdapter;
    }
}
