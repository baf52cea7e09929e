/*
 * Binds each CategoryItem to a card with a title and a poster, and sets a click listener that
 * builds the next screen's intent from three stored values: the target class, the extra key and
 * the base URL. The six-argument constructor lets the chapter and lesson grids reuse all of this
 * with another target; the public constructor fixes FaslActivity and FASLURL. The list is kept as
 * given, so each bind and getItemCount read it as it is at that moment.
 */
package ir.ralrania.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ir.ralrania.app.R;
import ir.ralrania.app.activities.FaslActivity;
import ir.ralrania.app.model.CategoryItem;

import java.util.ArrayList;

/**
 * Two-column grid of the categories of the lessons chain. A tap opens the category's chapters (FaslActivity, extra FASLURL) at this list's URL followed by "/" and the category id.
 * The chapters and lessons grids are the same, opening the next screen of the chain.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
    private Context context;
    /**
     * Wildcard type, so the chapter and lesson grids can pass lists of their own item types; the
     * caller's list is stored, not copied, so changes to it show only after a notify call.
     */
    private ArrayList<? extends CategoryItem> categories;
    private String url;
    private Activity activity;
    /**
     * Activity class that a tap starts; the extra named by nextUrlKey carries its URL.
     */
    private Class<? extends Activity> next;
    private String nextUrlKey;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> categories, String url, Activity activity) {
        this(context, categories, url, activity, FaslActivity.class, "FASLURL");
    }

    /**
     * Package-private, so only classes in this package can choose another target activity and
     * extra key.
     */
    CategoryAdapter(Context context, ArrayList<? extends CategoryItem> categories, String url, Activity activity,
                    Class<? extends Activity> next, String nextUrlKey) {
        this.context = context;
        this.categories = categories;
        this.url = url;
        this.activity = activity;
        this.next = next;
        this.nextUrlKey = nextUrlKey;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CategoryItem item = categories.get(position);
        holder.title.setText(item.getTitle());
        // Glide loads the poster into the recycled ImageView, showing the placeholder until it
        // arrives, fading it in, cropping it to fill the view and keeping both the source and the
        // resized image in its disk cache.
        Glide.with(context).load(item.getPoster()).placeholder(ContextCompat.getDrawable(context, R.mipmap.ic_placeholder)).crossFade().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.poster);
        // A new listener on each bind replaces the recycled view's old one, so a tap always uses
        // the item bound now. Example: url "x/cat" and id 7 give the extra "x/cat/7".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity rather than the context field, because starting an
                // activity from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(activity, next);
                intent.putExtra(nextUrlKey, url + "/" + item.getId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView poster;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id._tv_title);
            poster = (ImageView) itemView.findViewById(R.id._img_poster);
        }
    }
}
