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
import ir.ralrania.app.activities.DarsActivity;
import ir.ralrania.app.model.Chapter;

import java.util.ArrayList;

/**
 * Two-column grid of the chapters of a category. A tap opens the chapter's lessons (DarsActivity, extra DARSURL) at this list's URL followed by "/" and the chapter id.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Chapter> chapters;
    private String url;
    private Activity activity;

    public ChapterAdapter(ArrayList<Chapter> chapters, Context context, String url, Activity activity) {
        this.context = context;
        this.chapters = chapters;
        this.url = url;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Chapter item = chapters.get(position);
        holder.title.setText(item.getTitle());
        Glide.with(context).load(item.getPoster()).placeholder(ContextCompat.getDrawable(context, R.mipmap.ic_placeholder)).crossFade().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.poster);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DarsActivity.class);
                intent.putExtra("DARSURL", url + "/" + item.getId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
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
