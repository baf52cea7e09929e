/*
 * Shows Entry items as image rows in a RecyclerView. A row's image comes from the entry's label at
 * twice the action bar height. Tapping it reports the click with the entry's updatedBy value, then
 * navigates using the JSON held in createdBy.
 */
package ir.ralrania.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.siyamed.shapeimageview.RoundedImageView;

import ir.ralrania.app.R;
import ir.ralrania.app.model.Entry;
import ir.ralrania.app.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class HomeAdvAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller, not copied; positions index straight into it.
     */
    ArrayList<Entry> advs;
    private Context context;


    public HomeAdvAdapter(Context context, ArrayList<Entry> advs) {
        this.context = context;
        this.advs = advs;
    }

    class AdvViewHolder extends RecyclerView.ViewHolder {

        OnAdvClickListener listener;
        RoundedImageView imageView;

        AdvViewHolder(final View v, final OnAdvClickListener listener){
            super(v);
            this.listener = listener;

            imageView = (RoundedImageView) v.findViewById(R.id.iv_adv_recycler);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder being removed or not yet laid out reports NO_POSITION, so the guard
                    // avoids indexing advs with -1.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        AdvViewHolder.this.listener.onItemClick(imageView, pos);
                }
            });

        }

    }

    public AdvViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.activity_type_adv_home, parent, false);

        return new AdvViewHolder(view, new OnAdvClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The report task starts before navigation; a JSONException from navigation is
                // only logged, so the report still goes out.
                new AppUtils.ReportTask(context, advs.get(position).getUpdatedBy(), "", AppUtils.AdvClickType.ClickOnHomePageAndDetailAdv).execute(new String[0]);
                try {
                    AppUtils.navigateFromJson(context, advs.get(position).getCreatedBy());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void bindHolder(final AdvViewHolder holder, final int position) {
        // With a null or empty label nothing is set, so a recycled holder keeps its earlier height
        // and image.
        if (advs.get(position).getLabel() != null && !advs.get(position).getLabel().equals("")) {
            // For example, an action bar height of 56 px gives an image 112 px tall.
            holder.imageView.getLayoutParams().height = AppUtils.getActionBarHeight(context) * 2;
            AppUtils.loadImage(holder.imageView, advs.get(position).getLabel());
        }
    }

    @Override
    public int getItemCount() {
        return advs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The cast holds because createHolder only ever builds AdvViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AdvViewHolder) holder, position);
    }

    public interface OnAdvClickListener {
        void onItemClick(View view, int position);
    }
}
