package ir.ralrania.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.r;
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

public class AdviceTabsFragment extends i {
    AdvicePagerAdapter adapter;
    ViewPager viewPager;
    TabLayoutWithArrow tabLayout;

    private void applyFontToTabs() {
        Typeface font = Typeface.createFromAsset(n().getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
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
        titleList.add(a(R.string.title_tab_advice));
        titleList.add(a(R.string.title_tab_video_advice));
        adapter = new AdvicePagerAdapter(q(), titleList);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(titleList.size());
        viewPager.a(new ViewPager.f() {
            @Override
            public void a_(int state) {

            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void a(int position) {
                if (n() != null) {
                    ((MainActivity) n()).setToolbarTitle(titleList.get(position));
                }
            }
        });
        applyFontToTabs();
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

    }

    @Override
    public void w() {
        super.w();
        ((MainActivity) n()).setToolbarTitle(a(R.string.action_bar_video_advice));
        ((MainActivity) n()).setBottomBarVisibility(View.VISIBLE);
    }

    private class AdvicePagerAdapter extends r {
        ArrayList<String> titles;

        public AdvicePagerAdapter(n fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }


        @Override
        public i a(int position) {
            i fragment = null;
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
            fragment.g(bundle);
            return fragment;
        }

        @Override
        public int b() {
            return titles.size();
        }

        @Override
        public CharSequence c(int position) {
            return titles.get(position);
        }
    }

}
