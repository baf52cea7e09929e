/*
 * Shows each saved favorite as its own tab in a ViewPager with a tab strip. The favorites arrive
 * as a serializable list of DownloadItem under "all_favorites" and are read in onCreate. They are
 * turned into SubTabFragments in onCreateView, which runs after onCreate. Each subtab gets the
 * item's id, name, type and sub-tab data, plus a flag that puts it in delete-favorite mode. After
 * the pager is wired to the tab layout, a custom font is applied to the tab labels.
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
import ir.ralrania.app.utils.AppUtils.TabsPagerAdapter;
import ir.ralrania.app.utils.TabLayoutWithArrow.TabLayoutWithArrow;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    TabLayoutWithArrow tabLayout;
    ViewPager pager;
    TabsPagerAdapter pagerAdapter;

    /**
     * Filled from the arguments in onCreate and iterated by bindViews to build one page per item.
     */
    ArrayList<DownloadItem> favorites;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // Binding happens at inflate time, after onCreate has loaded the favorites list.
        bindViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unchecked cast of the serialized list.
        if (getArguments()!=null)
            favorites=(ArrayList<DownloadItem>)getArguments().getSerializable("all_favorites");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.favorites));

        ((MainActivity)getActivity()).setBottomBarVisibility(View.GONE);

    }



    private void bindViews(View view)
    {

        pager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (TabLayoutWithArrow) view.findViewById(R.id.tab_layout);



        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());

        // tabs are added in reverse order
        for (int i=favorites.size()-1;i>=0;i--)
        {

            Fragment subTab = new SubTabFragment ();

            Bundle args = new Bundle();
            args.putString ("id", favorites.get(i).getId());
            args.putString ("name",favorites.get(i).getName());
            args.putString ("type",favorites.get(i).getType());
            // Tells the subtab to offer a delete-from-favorites button.
            args.putString ("flagItem",AppUtils.DeleteButtonMode.HAVE_BTN_DELETE_FAVORITE.getString());
            args.putSerializable ("sub_tab",favorites.get(i).getSubTab());


            //attach bundle to fragment
            subTab.setArguments(args);

            //add fragment to adapters
            pagerAdapter.addFragment(subTab, favorites.get(i).getName());

        }


        //set adapters to view pager
        pager.setAdapter(pagerAdapter);

        //associate view pager with tab layout
        tabLayout.setupWithViewPager(pager);

        // ViewPager clamps an index past the end to the last page, so with 3 items index 3 selects
        // page 2, which holds the first favorite.
        pager.setCurrentItem(favorites.size());

        // Runs after setupWithViewPager so the tab views already exist to be styled.
        applyTabFont();
    }






    /**
     * The tab layout's first child is the strip holding one view per tab; each TextView inside a
     * tab gets the typeface, which is loaded from assets on each call.
     */
    private void applyTabFont() {
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }

}
