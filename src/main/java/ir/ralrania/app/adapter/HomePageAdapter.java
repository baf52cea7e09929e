/*
 * Builds the home page list. Each row shows a section title, a new-item count, a vertical list of
 * advertisements and a horizontal list of content items. Taps swap the fragment in
 * R.id.fragment_container through the given FragmentManager. The "see other" button opens a
 * CategoryListFragment for the whole section, and tapping an item opens a LevelItemsFragment for
 * that item inside its section. Both put a "levels" list, with one name/transition-name/id map per
 * level, into the fragment's arguments. Both also add the transaction to the back stack so back
 * returns to the home list.
 */
package ir.ralrania.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ralrania.app.R;
import ir.ralrania.app.fragment.CategoryListFragment;
import ir.ralrania.app.fragment.LevelItemsFragment;
import ir.ralrania.app.model.ContentItem;
import ir.ralrania.app.model.HomeItem;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomePageAdapter extends RecyclerView.Adapter {
    private Context context;
    ArrayList<HomeItem> items;
    FragmentManager fragmentManager;

    /**
     * Builds a single level from the section title. For a section titled News with id 7, levels is
     * [{name: News, t_name: <title's transition name>, id: 7}], and the section's items go under
     * "AllItem".
     */
    private void openAllItems(TextView title, String parentId, ArrayList<ContentItem> items) {
        //--- Create a new Fragment to be placed in the activity layout
        android.support.v4.app.Fragment secondLevelFragment = new CategoryListFragment();
        Bundle argument = new Bundle();
        //--- send data by bundle
        ArrayList<Map<String, String>> levelsData = new ArrayList<>();
        Map<String, String> categoriesMap1 = new HashMap<>();
        categoriesMap1.put("name", title.getText().toString());
        // ViewCompat returns null when the view has no transition name, and null is stored as is.
        categoriesMap1.put("t_name", ViewCompat.getTransitionName(title));
        categoriesMap1.put("id", parentId);
        levelsData.add(categoriesMap1);

        argument.putSerializable("levels", levelsData);
        argument.putSerializable("AllItem", items);
        argument.putString(AppConstants.CATEGORY_ID_KEY, parentId);

        //--- pass the bundle to the fragment as arguments
        secondLevelFragment.setArguments(argument);

        //--- put the fragment into 'fragment_container'
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces whatever fragment currently fills the container; the back stack entry added
        // next lets back restore it.
        transaction.replace(R.id.fragment_container, secondLevelFragment);

        //--- Add the transaction to the back stack so the user can navigate back
        transaction.addToBackStack(null);
        //--- Commit the transaction
        transaction.commitAllowingStateLoss();
        // Runs the committed transaction right away instead of on a later main-loop pass;
        // openLevelsWithTwo does not force this.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Builds two levels, the section and then the tapped item. For section id 7 and item id 42,
     * CATEGORY_ID_KEY is 7 and COURSE_ID_KEY is 42.
     */
    private void openLevelsWithTwo(TextView title1, TextView title2, String parentId1, String parentId2) {
        //--- Create a new Fragment to be placed in the activity layout
        android.support.v4.app.Fragment secondLevelFragment = new LevelItemsFragment();
        Bundle argument = new Bundle();
        //--- send data by bundle
        ArrayList<Map<String, String>> levelsData = new ArrayList<>();
        Map<String, String> categoriesMap1 = new HashMap<>();
        categoriesMap1.put("name", title1.getText().toString());
        categoriesMap1.put("t_name", ViewCompat.getTransitionName(title1));
        categoriesMap1.put("id", parentId1);
        levelsData.add(categoriesMap1);

        Map<String, String> categoriesMap2 = new HashMap<>();
        categoriesMap2.put("name", title2.getText().toString());
        categoriesMap2.put("t_name", ViewCompat.getTransitionName(title2));
        categoriesMap2.put("id", parentId2);
        levelsData.add(categoriesMap2);
        argument.putSerializable("levels", levelsData);

        argument.putString(AppConstants.COURSE_ID_KEY, parentId2);
        argument.putString(AppConstants.CATEGORY_ID_KEY, parentId1);

        //--- pass the bundle to the fragment as arguments
        secondLevelFragment.setArguments(argument);

        //--- put the fragment into 'fragment_container'
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, secondLevelFragment);

        //--- Add the transaction to the back stack so the user can navigate back
        transaction.addToBackStack(null);
        //--- Commit the transaction
        transaction.commitAllowingStateLoss();
    }

    //--- constructor
    public HomePageAdapter(Context context, ArrayList<HomeItem> items, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.items = items;
    }

    //--- create view holder

    public HomePageViewHolder createHomeViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever viewType is passed.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_type_home_page, parent, false);
        return new HomePageViewHolder(view, new HomePageClickListener() {
            @Override
            public void onItemClick(TextView titleView, int position) {
                openAllItems(titleView, items.get(position).getId(), items.get(position).getItems());
            }
        });
    }

    //--- bind view holder

    public void bindHomeViewHolder(final HomePageViewHolder holder, final int position) {
        // Each bind makes a new layout manager and new nested adapters, so a recycled row always
        // shows its current section. Reverse layout draws the first advertisement at the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.advRecycler.setHasFixedSize(true);
        holder.advRecycler.setAdapter(new HomeAdvAdapter(context, items.get(position).getAdvertisements()));
        layoutManager.setReverseLayout(true);
        holder.advRecycler.setLayoutManager(layoutManager);
        holder.newCountView.setText(items.get(position).getNewCount());
        holder.titleView.setText(items.get(position).getTitle());
        // An item tap passes the item's title view so that the section title and the item title
        // both become levels.
        AppUtils.setupHorizontalList(context, holder.itemRecycler, new HomeItemAdapter(context, items.get(position).getItems(), new HomeItemAdapter.OnHomeItemClickListener() {
            @Override
            public void onItemClick(TextView titleView, ContentItem item) {
                // The final position and holder are captured at bind time and used when the tap
                // happens.
                openLevelsWithTwo(holder.titleView, titleView, items.get(position).getId(), item.getId());
            }
        }, true));
    }

    //--- abstract overridden methods

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHomeViewHolder((HomePageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHomeViewHolder(parent, viewType);
    }

    //----------------------------------------------------------------------//
    //----------------------------------------------------------------------//

    class HomePageViewHolder extends RecyclerView.ViewHolder {
        RecyclerView advRecycler;
        RecyclerView itemRecycler;
        TextView seeOtherButton;
        TextView newCountView;
        TextView titleView;
        HomePageClickListener listener;

        HomePageViewHolder(View view, HomePageClickListener listener) {
            super(view);
            this.listener = listener;
            advRecycler = view.findViewById(R.id.recycler_view_home_page_image_adv);
            seeOtherButton = view.findViewById(R.id.btn_see_other);
            newCountView = view.findViewById(R.id.tv_new_count);
            titleView = view.findViewById(R.id.title_of_recycler);
            itemRecycler = view.findViewById(R.id.recycler_view_home_page_item);
            seeOtherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // Hands over the row's title view so openAllItems can read its text and
                    // transition name.
                    HomePageViewHolder.this.listener.onItemClick(titleView, position);
                }
            });
        }
    }

    /**
     * Callback for the "see other" button, given the row's title view and adapter position.
     */
    public interface HomePageClickListener {
        void onItemClick(TextView textViewTitle, int position);
    }
}
