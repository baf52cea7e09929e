/*
 * Shows one row per Group, with a title and a collapsible panel that holds a nested list of that
 * group's members. Each bind builds a fresh SubItemAdapter for the nested RecyclerView and hands
 * it the category, course, level path and fragment manager, so a tapped member can open the next
 * screen. Whether a group is open is kept in the static LevelItemsFragment.checkedStates, keyed by
 * adapter position. The panel's listener writes that state and bind reads it back, restoring both
 * the panel and the arrow rotation. Tapping the row toggles the panel, which fires that listener.
 */
package ir.ralrania.app.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import ir.ralrania.app.R;
import ir.ralrania.app.fragment.LevelItemsFragment;
import ir.ralrania.app.model.Group;
import ir.ralrania.app.utils.DividerItemDecoration2;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableAdapter extends RecyclerView.Adapter<ExpandableAdapter.ExpandableViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder, which RecyclerView calls for a holder before any
     * bind, so onBindViewHolder can rely on it.
     */
    private Context context;
    private final ArrayList<Group> items;
    String courseId = "", categoryId = "";
    ArrayList<HashMap<String, String>> levels;
    FragmentManager fragmentManager;

    public ExpandableAdapter(ArrayList<Group> items, String categoryId, String courseId, ArrayList<HashMap<String, String>> levels, FragmentManager fragmentManager) {
        this.items = items;
        this.courseId = courseId;
        this.categoryId = categoryId;
        // Expanded state per group is shared statically so it survives rebinding
        if (LevelItemsFragment.checkedStates == null) {
            LevelItemsFragment.checkedStates = new SparseBooleanArray();
            // Filled only when the array is first created, so a later adapter with more groups
            // reuses the old array. Positions with no entry still read as false, because
            // SparseBooleanArray.get returns false for a missing key.
            for (int i = 0; i < items.size(); i++) {
                LevelItemsFragment.checkedStates.append(i, false);
            }
        }
        this.levels = levels;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public ExpandableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ExpandableViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_type_expandable, parent, false));
    }

    @Override
    public void onBindViewHolder(final ExpandableViewHolder holder, final int position) {
        holder.titleText.setText(items.get(position).getGroupName());
        // A group with id "3" gets the name "head_expandable3". SubItemAdapter later reads this
        // name back from the title view into the level path.
        ViewCompat.setTransitionName(holder.titleText, "head_expandable" + items.get(position).getGroupId());
        final LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.recyclerView.setHasFixedSize(true);
        // Adds the divider only once, so a recycled holder does not stack another divider on every
        // bind.
        if (holder.recyclerView.getItemDecorationCount() == 0)
            holder.recyclerView.addItemDecoration(new DividerItemDecoration2(context));
        // The nested adapter gets the outer categoryId and courseId, this group's own id as its
        // levelId, and the title view. It reads the title when a member is opened.
        holder.recyclerView.setAdapter(new SubItemAdapter(context, categoryId, courseId, items.get(position).getGroupId(), items.get(position).getMembers(), levels, fragmentManager, holder.titleText));
        holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerView.setLayoutManager(manager);
        holder.setIsRecyclable(true);
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.bg_expanded_color));
        holder.expandableLayout.setInRecyclerView(true);
        holder.expandableLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_sub_expanded_color));
        holder.expandableLayout.setInterpolator(com.github.aakira.expandablelayout.Utils.createInterpolator(0));
        // Restores this position's stored state, so a recycled holder does not show the open or
        // closed state of the group it held before.
        holder.expandableLayout.setExpanded(LevelItemsFragment.checkedStates.get(position));
        holder.expandableLayout.setListener(new com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter() {

            @Override
            public void onPreOpen() {
                ObjectAnimator animator = createRotationAnimator(holder.expandButton, 0f, 180f);
                animator.start();
                // The position captured at bind is the key, so state is written for the group this
                // holder showed when it was bound.
                LevelItemsFragment.checkedStates.put(position, true);
            }

            @Override
            public void onPreClose() {
                ObjectAnimator animator = createRotationAnimator(holder.expandButton, 180f, 0f);
                animator.start();
                LevelItemsFragment.checkedStates.put(position, false);
            }
        });
        // Sets the arrow directly, with no animation, to the angle the animators end on: 180 when
        // open and 0 when closed.
        holder.expandButton.setRotation(LevelItemsFragment.checkedStates.get(position) ? 180f : 0f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires onPreOpen or onPreClose above, which update both the stored state
                // and the arrow.
                toggleLayout(holder.expandableLayout);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void toggleLayout(com.github.aakira.expandablelayout.ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    /**
     * Builds an animation of the view's "rotation" property from one angle to another over 300 ms,
     * with an interpolator from the expandable-layout library. The caller must start it.
     */
    ObjectAnimator createRotationAnimator(final View target, final float from, final float to) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(com.github.aakira.expandablelayout.Utils.createInterpolator(8));
        return animator;
    }

    /**
     * Looks up the title, arrow button, nested list and expandable panel once for each inflated
     * row, so binds don't have to search the view tree.
     */
    class ExpandableViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RelativeLayout expandButton;
        final RecyclerView recyclerView;
        ExpandableLinearLayout expandableLayout;

        ExpandableViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView_item_expandable);
            titleText = (TextView) itemView.findViewById(R.id.tv_text_expandable);
            expandButton = (RelativeLayout) itemView.findViewById(R.id.button);
            expandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expandableLayout);
        }
    }
}
