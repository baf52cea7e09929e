/*
 * Shows downloads as swipeable tabs, with one SubTabFragment per DownloadItem read from the
 * "all_download" intent extra. onCreate reads that list, sets up the toolbar and then calls
 * setupTabs. setupTabs builds the fragments in reverse list order, binds the pager to the custom
 * tab layout and selects the last page. applyTabFont then walks the tab views to set the typeface,
 * so it has to run after setupWithViewPager has created those views.
 */
package ir.ralrania.app.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.ralrania.app.R;
import ir.ralrania.app.fragment.SubTabFragment;
import ir.ralrania.app.model.DownloadItem;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.TabLayoutWithArrow.TabLayoutWithArrow;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DownloadActivity extends AppCompatActivity {

    TabLayoutWithArrow tabLayout;
    AppUtils.TabsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Filled from the intent in onCreate and read by setupTabs, so it must be set before setupTabs
     * runs; it stays null when the intent has no extras.
     */
    ArrayList<DownloadItem> downloads;

    //----------------------------------------------------------------------//
    //---------------- OVERRIDE METHODS
    //----------------------------------------------------------------------//

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //------------call cali for font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum)_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        //-------------set layout
        setContentView(R.layout.activity_favorites);

        //--------extract data from bundle
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Unchecked cast: the sender must put an ArrayList of DownloadItem under this key.
            downloads = (ArrayList<DownloadItem>) data.getSerializable("all_download");
        }
        ImageView rightIcon = findViewById(R.id.img_toolbar_right);
        rightIcon.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textTitle = findViewById(R.id.toolbar_title);
        textTitle.setText(getString(R.string.action_bar_download));
        ImageView leftIcon = findViewById(R.id.toolbar_left);
        leftIcon.setVisibility(View.INVISIBLE);
        // Runs last in onCreate, after the list has been read and the toolbar is wired.
        setupTabs();
    }

    //----------------------------------------------------------------------//
    //---------------- CUSTOM METHODS
    //----------------------------------------------------------------------//

    private void setupTabs() {
        viewPager = findViewById(R.id.pager);
        tabLayout = (TabLayoutWithArrow) findViewById(R.id.tab_layout);
        pagerAdapter = new AppUtils.TabsPagerAdapter(getSupportFragmentManager());

        // Walks the list from end to start, so pages appear in reverse order: downloads A, B, C
        // become pages C, B, A.
        for (int i = downloads.size() - 1; i >= 0; i--) {
            //---- create fragment instance
            Fragment fragItems = new SubTabFragment();
            //---- make bundle for send data to fragment
            Bundle argument = new Bundle();
            argument.putString("id", downloads.get(i).getId());
            argument.putString("name", downloads.get(i).getName());
            argument.putString("type", downloads.get(i).getType());
            // Every tab gets the same mode, which gives its fragment the delete-download button.
            argument.putString("flagItem", AppUtils.DeleteButtonMode.HAVE_BTN_DELETE_DOWNLOAD.getString());
            argument.putSerializable("sub_tab", downloads.get(i).getSubTab());
            fragItems.setArguments(argument);
            pagerAdapter.addFragment(fragItems, downloads.get(i).getName());
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // An index equal to the page count is past the end, and ViewPager clamps it to the last
        // page. With 3 items, index 3 becomes 2, which is the page built from the list's first
        // item.
        viewPager.setCurrentItem(downloads.size());
        //--- set font for tab layout
        applyTabFont();
    }

    private void applyTabFont() {
        // Loads the same font asset as the Calligraphy default so the tab titles match the rest of
        // the screen.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
        //-------------get each tab counts
        int viewTabCount = ((ViewGroup) tabLayout.getChildAt(0)).getChildCount();
        //-------------loop in views and apply font
        for (int j = 0; j < viewTabCount; j++) {
            ViewGroup vgTab = (ViewGroup) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(j);
            int viewChildCount = vgTab.getChildCount();
            for (int i = 0; i < viewChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                // Only TextView children are changed; icons and other views in a tab are left as
                // they are.
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeFace);
                }
            }
        }
    }
}
