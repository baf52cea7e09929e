/*
 * Shows a fixed array of DarsModel items as a RecyclerView list, one row per array element. The
 * RecyclerView gets new rows from onCreateViewHolder, which inflates simple_list_item_2 into a
 * MyViewHolder. It fills rows through onBindViewHolder, which writes the item's title into the
 * row's text view and attaches a click handler. That handler passes the clicked view and its item
 * to the OnItemClickListener when one is set.
 */
package ir.ralrania.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ralrania.app.R;
import ir.ralrania.app.model.DarsModel;

public class SectionListAdapter extends RecyclerView.Adapter<SectionListAdapter.MyViewHolder> {

    /**
     * The array is held by reference and getItemCount reads its length, so a null array throws as
     * soon as the list asks for its size.
     */
    private DarsModel[] items;

    public SectionListAdapter(DarsModel[] items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, DarsModel item);
    }

    private SectionListAdapter.OnItemClickListener listener;

    public SectionListAdapter.MyViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
        // is passed only so the row's layout params are built for it.
        View rawView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_list_item_2, parent, false);

        SectionListAdapter.MyViewHolder viewHolder = new SectionListAdapter.MyViewHolder(rawView);
        return viewHolder;

    }

    public void bindItem(SectionListAdapter.MyViewHolder holder, int position) {
        // item is final so the anonymous click handler captures this position's element; a
        // recycled holder gets a fresh handler on every bind, so a click reports the item
        // currently shown.
        final DarsModel item = items[position];

        holder.textView.setText(item.getTitle());
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while no listener is set.
                if (listener == null)
                    return;
                listener.onItemClick(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        @BindView(android.R.id.text1)
        TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills textView from the row view's android.R.id.text1 child.
            ButterKnife.bind(this, itemView);
        }

    }
}
