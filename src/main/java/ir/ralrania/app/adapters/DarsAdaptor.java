/*
 * Shows an array of DarsModel items belonging to one SectionModel as poster cards. It chooses
 * among three layouts: a compact card, a regular card and, for short lists that are not compact, a
 * wider rectangle card. getItemViewType and onCreateViewHolder choose the layout together, and
 * onBindViewHolder fills the title and loads the poster through Glide. A click on a card reports
 * the adapter, section, model and position to the listener.
 */
package ir.ralrania.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import ir.ralrania.app.R;
import ir.ralrania.app.model.DarsModel;
import ir.ralrania.app.model.SectionModel;

public class DarsAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener itemClickListener;
    private SectionModel section;
    private DarsModel[] items;
    /**
     * False unless set through the three-argument constructor; when true, every row uses the
     * compact card layout.
     */
    private boolean compact;

    public DarsAdaptor(DarsModel[] items, SectionModel section, boolean compact) {
        this.items = items;
        this.section = section;
        this.compact = compact;
    }

    /**
     * Leaves compact false, so the layout depends only on the item count.
     */
    public DarsAdaptor(DarsModel[] items, SectionModel section) {
        this.items = items;
        this.section = section;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the square card and type 1 the rectangle. Example: a non-compact adapter with
        // three items gives type 1 for every row, and one with four items gives type 0. The test
        // uses the whole array length, so all rows of one adapter get the same type.
        if (compact || getItemCount() > 3) {
            return 0;
        }
        return 1;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The compact layout always inflates item_card_2 into a MyViewHolder; getItemViewType
        // returns 0 in that case, so the cast to MyViewHolder during binding holds.
        if (compact) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_2, parent, false);
            holder = new MyViewHolder(inflate);
        } else {
            if (viewType == 0) {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
                holder = new MyViewHolder(inflate);
            } else {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_rectangle, parent, false);
                holder = new RectangleViewHolder(inflate);
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DarsModel model = items[position];
        // The view type is worked out again here instead of checking the holder's class. It
        // matches the holder that was created because it depends only on compact and the array
        // length, and this class never reassigns either.
        if (getItemViewType(position) == 0) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder._tv_title.setText(model.getTitle());
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, DarsAdaptor.this, section, model, position);
                }
            });
            // The placeholder drawable shows while the poster loads; the poster is then cropped to
            // fill the view and cached on disk.
            Glide.with(viewHolder.poster.getContext()).load(model.getPoster()).placeholder(android.support.v4.content.ContextCompat.getDrawable(viewHolder.poster.getContext(), R.mipmap.ic_placeholder)).crossFade().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(viewHolder.poster);
        } else {
            final RectangleViewHolder viewHolder = (RectangleViewHolder) holder;
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, DarsAdaptor.this, section, model, position);
                }
            });
            viewHolder._tv_title.setText(model.getTitle());
            Glide.with(viewHolder.poster.getContext()).load(model.getPoster()).placeholder(android.support.v4.content.ContextCompat.getDrawable(viewHolder.poster.getContext(), R.mipmap.ic_placeholder)).crossFade().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(viewHolder.poster);
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, DarsAdaptor adaptor, SectionModel section, DarsModel model, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id._tv_title)
        public TextView _tv_title;
        @BindView(R.id._img_poster)
        public ImageView poster;
        /**
         * The whole row view, used as the click target.
         */
        View root;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    protected class RectangleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id._img_poster)
        public ImageView poster;
        @BindView(R.id._tv_title)
        public TextView _tv_title;
        View root;

        public RectangleViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
