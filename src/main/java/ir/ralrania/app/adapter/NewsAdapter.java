/*
 * Binds a growable list of Detail items into rows whose layout the caller chooses, showing each
 * item's name and an image loaded by Picasso. addItems appends to the backing list and clear
 * empties it. Each then calls notifyDataSetChanged, so every visible row is rebound. Taps report
 * the clicked view and the holder's adapter position to the listener.
 */
package ir.ralrania.app.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.ralrania.app.R;
import ir.ralrania.app.model.Detail;

import java.util.ArrayList;

/**
 * The caller supplies the row layout id. That layout must contain tv_text_news, img_ralrania and
 * btn_click_item.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private Context context;
    ArrayList<Detail> items;
    OnNewsClickListener listener;
    int layoutId;

    public NewsAdapter(Context context, ArrayList<Detail> items, int layoutId, OnNewsClickListener listener) {
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new NewsViewHolder(view);
    }

    /**
     * Empties the list passed to the constructor, so the caller's own reference sees the removal.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).getName());
        // Picasso loads from the value returned by getPhone(). fit() waits until the image view
        // has been measured, then scales the image to it with a center crop.
        Picasso.get().load(items.get(position).getPhone()).fit().centerCrop().into(holder.imageView);
    }

    public void addItems(ArrayList<Detail> items) {
        // Appends rather than replaces. notifyDataSetChanged refreshes every row, not only the
        // newly added range.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnNewsClickListener {
        void onItemClick(View view, int position);
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        AppCompatImageView imageView;
        RelativeLayout clickArea;

        NewsViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_text_news);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.img_ralrania);
            clickArea = (RelativeLayout) itemView.findViewById(R.id.btn_click_item);
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The position is read at click time, so it reflects any changes to the list
                    // since the row was bound.
                    int position = getAdapterPosition();
                    listener.onItemClick(view, position);
                }
            });
        }
    }
}
