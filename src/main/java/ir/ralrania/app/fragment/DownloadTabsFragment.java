/*
 * Builds a tabbed pager of download groups from the list passed under all_download, with one
 * SubTabFragment per group. onCreate reads the list. bindViews creates the pages in reverse list
 * order with their arguments, marks them to show a delete-download button, links the tabs to the
 * pager and selects the last page. applyTabFont then sets a custom font on every tab label, and
 * onResume updates the MainActivity toolbar title and shows its bottom bar.
 */
package ir.ralrania.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.model.DownloadItem;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.TabLayoutWithArrow.TabLayoutWithArrow;

import java.util.ArrayList;

public class DownloadTabsFragment extends Fragment {
    TabLayoutWithArrow tabLayout;
    ViewPager viewPager;
    ArrayList<DownloadItem> items;
    AppUtils.TabsPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Needs items from the arguments; it is called from onCreateView, after onCreate has set them.
     */
    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (TabLayoutWithArrow) view.findViewById(R.id.tab_layout);
        pagerAdapter = new AppUtils.TabsPagerAdapter(getChildFragmentManager());
        // Pages are added from the last item to the first. Example: items A, B, C give pages C, B,
        // A.
        for (int i = (items.size() - 1); i >= 0; i--) {
            Fragment subTab = new SubTabFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", items.get(i).getId());
            bundle.putString("name", items.get(i).getName());
            bundle.putString("type", items.get(i).getType());
            bundle.putString("flagItem", AppUtils.DeleteButtonMode.HAVE_BTN_DELETE_DOWNLOAD.getString());
            bundle.putSerializable("sub_tab", items.get(i).getSubTab());
            subTab.setArguments(bundle);
            pagerAdapter.addFragment(subTab, items.get(i).getName());
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager clamps an index past the end to the last page, so this selects the page for
        // items[0], which is A in the example above.
        viewPager.setCurrentItem(items.size());
        // Must follow setupWithViewPager, which creates the tab views this walks.
        applyTabFont();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            items = (ArrayList<DownloadItem>) getArguments().getSerializable("all_download");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_bar_download));
        ((MainActivity) getActivity()).setBottomBarVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void applyTabFont() {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
        // The first child of the tab layout holds one view group per tab; every TextView directly
        // inside a tab gets the font.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }
}
