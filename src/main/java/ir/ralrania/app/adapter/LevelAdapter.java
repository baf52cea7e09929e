/*
 * Lists level path entries, each a map whose "name" is shown as text and whose "t_name" becomes
 * the title's transition name. These are the same keys SubItemAdapter writes into the levels list.
 * The constructor also creates a DownloadDatabase helper for the given context.
 * OnLevelClickListener declares no methods, and each holder stores an empty instance of it.
 */
package ir.ralrania.app.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ralrania.app.R;
import ir.ralrania.app.utils.DownloadDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

    private Context context;
    DownloadDatabase helper;
    ArrayList<HashMap<String, String>> levels;

    public LevelAdapter(Context context, ArrayList<HashMap<String, String>> levels) {
        this.context = context;
        this.helper = new DownloadDatabase(context);
        this.levels = levels;
    }

    @Override
    public LevelViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.activity_type_level, parent, false);
        return new LevelViewHolder(view, new OnLevelClickListener() {

        });
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {

        // HashMap.get returns null if an entry lacks the "name" key.
        holder.titleText.setText(levels.get(position).get("name"));
        // Reusing the stored "t_name" keeps each title's transition name the same as the one it
        // had on the screen that recorded it.
        ViewCompat.setTransitionName(holder.titleText, levels.get(position).get("t_name"));

    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    public interface OnLevelClickListener {

    }

    class LevelViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        OnLevelClickListener listener;

        LevelViewHolder(View itemView, OnLevelClickListener listener) {
            super(itemView);
            this.listener = listener;
            titleText = (TextView) itemView.findViewById(R.id.tv_title_level);

        }
    }

}
