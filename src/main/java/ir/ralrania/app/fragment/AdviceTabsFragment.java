/*
 * Hosts two advice tabs in a ViewPager: tab 0 is an AdviceListFragment told not to set the toolbar
 * title, and tab 1 is an AdviceListFragment2. initViews builds one title list shared by the pager
 * adapter and the page listener, pairs the tab strip with the pager, and puts each selected page's
 * title in the activity toolbar. onResume sets a fixed title and shows the bottom bar.
 */
package ir.ralrania.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.TabLayoutWithArrow.TabLayoutWithArrow;

import java.util.ArrayList;

public class AdviceTabsFragment extends Fragment {
    AdvicePagerAdapter adapter;
    ViewPager viewPager;
    TabLayoutWithArrow tabLayout;

    /**
     * Walks the tab strip, whose first child holds one view group per tab, and sets the font on
     * every TextView inside each tab; it must run after setupWithViewPager has created the tabs.
     */
    private void applyFontToTabs() {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
        ViewGroup root = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = root.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup vgTab = (ViewGroup) root.getChildAt(i);
            int tabChildCount = vgTab.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View tabViewChild = vgTab.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }

    private void initViews(View v) {

        viewPager = (ViewPager) v.findViewById(R.id.pager);
        tabLayout = (TabLayoutWithArrow) v.findViewById(R.id.tab_layout);
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.title_tab_advice));
        titleList.add(getString(R.string.title_tab_video_advice));
        adapter = new AdvicePagerAdapter(getChildFragmentManager(), titleList);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // With two titles this asks for page 2, one past the last index; ViewPager clamps it to
        // page 1, so the second tab opens first.
        viewPager.setCurrentItem(titleList.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The position indexes the same title list the adapter uses, so the toolbar shows the
            // selected tab's title.
            @Override
            public void onPageSelected(int position) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).setToolbarTitle(titleList.get(position));
                }
            }
        });
        applyFontToTabs();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_bar_video_advice));
        ((MainActivity) getActivity()).setBottomBarVisibility(View.VISIBLE);
    }

    private class AdvicePagerAdapter extends FragmentPagerAdapter {
        ArrayList<String> titles;

        public AdvicePagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }


        @Override
        public Fragment getItem(int position) {
            // getCount gives titles.size(), 2 here, so only positions 0 and 1 are requested; only
            // tab 0 gets the false flag, while the other branches receive an empty bundle.
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    fragment = new AdviceListFragment();
                    bundle.putBoolean(AppConstants.TIMESTAMP_KEY, false);
                    break;
                case 1:
                    fragment = new AdviceListFragment2();
                    break;
                default:
                    fragment = new AdviceListFragment();
                    break;
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
