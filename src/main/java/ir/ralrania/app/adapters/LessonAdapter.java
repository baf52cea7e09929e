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
import ir.ralrania.app.activities.QuestionActivity;
import ir.ralrania.app.model.Lesson;

import java.util.ArrayList;

/**
 * Two-column grid of the lessons of a chapter. A tap opens the lesson's questions (QuestionActivity, extra QUESTIONURL) at this list's URL followed by "/" and the lesson id.
 */
public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Lesson> lessons;
    private String url;
    private Activity activity;

    public LessonAdapter(ArrayList<Lesson> lessons, Context context, String url, Activity activity) {
        this.context = context;
        this.lessons = lessons;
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
        final Lesson item = lessons.get(position);
        holder.title.setText(item.getTitle());
        Glide.with(context).load(item.getPoster()).placeholder(ContextCompat.getDrawable(context, R.mipmap.ic_placeholder)).crossFade().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.poster);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, QuestionActivity.class);
                intent.putExtra("QUESTIONURL", url + "/" + item.getId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lessons.size();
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
