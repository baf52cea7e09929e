/*
 * Shows ContentItems as rows, each with a title and an image fetched by Picasso, and passes taps
 * to a listener supplied by the caller. The isHome flag picks one of two row layouts, and both
 * must contain the three ids the holder looks up. The click listener is set on each bind and
 * receives the item together with the title view found inside the clicked area.
 */
package ir.ralrania.app.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.ralrania.app.R;
import ir.ralrania.app.model.ContentItem;

import java.util.ArrayList;

public class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.HomeViewHolder> {

    ArrayList<ContentItem> items;
    OnHomeItemClickListener listener;
    Boolean isHome;
    private Context context;
    private TextView titleView;
    FragmentManager fragmentManager;

    public HomeItemAdapter(Context context, ArrayList<ContentItem> items, OnHomeItemClickListener listener, Boolean isHome) {
        this.context = context;
        this.listener = listener;
        this.isHome = isHome;
        this.items = items;
        this.titleView = titleView;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // isHome is a boxed Boolean and is unboxed here, so a null value would throw a
        // NullPointerException.
        if (isHome) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_type_home_item_recycler, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.activity_type_item_category, parent, false);
        }
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).getTitle());
        // An item with id "5" gets "t_name5", which gives each row's title a distinct transition
        // name.
        ViewCompat.setTransitionName(holder.titleText, "t_name" + items.get(position).getId());
        // The image is resized to image_size_home on both sides and center-cropped. The
        // placeholder shows until the load finishes.
        Picasso.get()
                .load(items.get(position).getImageUrl())
                .resizeDimen(R.dimen.image_size_home, R.dimen.image_size_home)
                .placeholder(R.drawable.background_place_holder)
                .centerCrop()
                .into(holder.imageView);
        // The position is read when the row is bound, and the click listener captures it, so a tap
        // reports the item at that position.
        final int position1 = holder.getAdapterPosition();
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Looks up the title view under the clicked area and passes it to the listener
                // along with the item.
                listener.onItemClick((TextView) view.findViewById(R.id.activity_type_text_home_item_recycler), items.get(position1));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnHomeItemClickListener {
        void onItemClick(TextView view, ContentItem item);
    }

    class HomeViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView imageView;
        RelativeLayout clickArea;

        HomeViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.activity_type_text_home_item_recycler);
            imageView = (ImageView) itemView.findViewById(R.id.activity_type_img_home_item_recycler);
            clickArea = (RelativeLayout) itemView.findViewById(R.id.activity_type_home_item_recycler_click);
        }
    }
}
