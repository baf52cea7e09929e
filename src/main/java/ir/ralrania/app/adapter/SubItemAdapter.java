/*
 * Lists one group's LevelItems and, when one is tapped, opens QuestionListFragment for that item.
 * Opening appends two breadcrumb maps to the shared levels list: first the group, then the item.
 * It puts that list and four ids into the fragment's arguments and replaces fragment_container
 * through the given FragmentManager, adding a back-stack entry. The group's title TextView, handed
 * in by ExpandableAdapter, supplies the group's name and transition name.
 */
package ir.ralrania.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.ralrania.app.R;
import ir.ralrania.app.fragment.QuestionListFragment;
import ir.ralrania.app.model.LevelItem;
import ir.ralrania.app.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class SubItemAdapter extends RecyclerView.Adapter<SubItemAdapter.SubViewHolder> {

    ArrayList<LevelItem> items;
    /**
     * levelId is the id of the group whose members this adapter lists.
     */
    String courseId = "", categoryId = "", levelId;
    private Context context;
    ArrayList<HashMap<String, String>> levels;
    FragmentManager fragmentManager;
    TextView titleView;

    public SubItemAdapter(Context context, String categoryId, String courseId, String levelId, ArrayList<LevelItem> items, ArrayList<HashMap<String, String>> levels, FragmentManager fragmentManager, TextView titleView) {
        this.titleView = titleView;
        this.courseId = courseId;
        this.categoryId = categoryId;
        this.levelId = levelId;
        this.context = context;
        this.levels = levels;
        this.fragmentManager = fragmentManager;
        this.items = items;
    }

    @Override
    public SubViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.activity_type_sub_expandable, parent, false);
        // Each holder's listener maps a position to that item's id, then opens the next screen.
        return new SubViewHolder(view, new OnSubItemClickListener() {
            @Override
            public void onItemClick(final TextView view, final int position) {
                openSubLevel(view, items.get(position).getId());
            }
        });
    }

    @Override
    public void onBindViewHolder(SubViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).getName());
        // An item with id "9" gets "text_expandable9". openSubLevel copies this name into the
        // breadcrumb entry.
        ViewCompat.setTransitionName(holder.titleText, "text_expandable" + items.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SubViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        OnSubItemClickListener listener;
        LinearLayout clickArea;

        SubViewHolder(View itemView, OnSubItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            titleText = (TextView) itemView.findViewById(R.id.tv_sub_expandable);
            clickArea = (LinearLayout) itemView.findViewById(R.id.btn_click_on_item);
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION (-1) while the holder is being
                    // removed or the data has changed but not yet been laid out. Skipping those
                    // cases keeps items.get from receiving -1.
                    if (position != RecyclerView.NO_POSITION)
                        SubViewHolder.this.listener.onItemClick(titleText, position);
                }
            });
        }
    }

    public interface OnSubItemClickListener {
        void onItemClick(TextView view, int position);
    }

    private void openSubLevel(TextView view, String subLevelId) {
        android.support.v4.app.Fragment fragment = new QuestionListFragment();
        Bundle bundle = new Bundle();
        HashMap<String, String> pathMap = new HashMap<>();
        // The first entry describes the enclosing group: its name and transition name come from
        // the title view, and its id is levelId.
        pathMap.put("name", titleView.getText().toString());
        pathMap.put("t_name", ViewCompat.getTransitionName(titleView));
        pathMap.put("id", levelId);
        // levels is the same list object the constructor received, so the entries stay in the
        // caller's list, and each tap appends two more.
        levels.add(pathMap);

        pathMap = new HashMap<>();
        pathMap.put("name", view.getText().toString());
        pathMap.put("t_name", ViewCompat.getTransitionName(view));
        pathMap.put("id", subLevelId);
        levels.add(pathMap);
        // For group "A" (id "3") and item "B" (id "9"), the list gains {name A, t_name
        // head_expandable3, id 3} followed by {name B, t_name text_expandable9, id 9}. ArrayList
        // and HashMap are both Serializable, so putSerializable can store the list.
        bundle.putSerializable("levels", levels);

        // categoryId goes under CATEGORY_ID_KEY, courseId under COURSE_ID_KEY, levelId under
        // TASK_ID_KEY and subLevelId under CHANNEL_ID_KEY. The receiving fragment must read these
        // same keys.
        bundle.putString(AppConstants.CATEGORY_ID_KEY, categoryId);
        bundle.putString(AppConstants.COURSE_ID_KEY, courseId);
        bundle.putString(AppConstants.TASK_ID_KEY, levelId);
        bundle.putString(AppConstants.CHANNEL_ID_KEY, subLevelId);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment fragment_container currently holds.
        // addToBackStack(null) lets Back restore it.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if the host has already saved its state, but the
        // transaction can then be lost when that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
