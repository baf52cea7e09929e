/*
 * Shows one question passed in the intent extras: its title, a favorite toggle, and a ViewPager
 * with two tabs. Tab 0 holds a CommentFragment, tab 1 a DescriptionFragment, and the screen opens
 * on tab 1. ButterKnife binds the views and routes toggle changes to _tgb_faveCahnged, which saves
 * the favorite state through the question together with the passed author. Fragments can read the
 * data through getQuestion and getAuthor, and the description fragment also receives the question
 * directly from the adapter. Any toolbar menu item click finishes the activity.
 */
package ir.ralrania.app.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;
import ir.ralrania.app.fragments.CommentFragment;
import ir.ralrania.app.fragments.DescriptionFragment;
import ir.ralrania.app.model.AuthorModel;
import ir.ralrania.app.model.QuestionModel;

public class DetailActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    @BindView(R.id._toolbar)
    Toolbar toolbar;
    @BindView(R.id._tv_title)
    TextView _tv_title;
    @BindView(R.id._tgb_fave)
    ToggleButton _tgb_fave;
    private AuthorModel author;

    /**
     * Runs on user taps and also when onCreate calls setChecked with a changed state, because
     * ButterKnife.bind attaches the listener first. A saved favorite therefore calls setFave with
     * true once on open.
     */
    @OnCheckedChanged(R.id._tgb_fave)
    void _tgb_faveCahnged(ToggleButton toggleButton, boolean state) {
        question.setFave(author, DetailActivity.this, state);
    }

    @BindView(R.id.tabs)
    TabLayout tabLayout;

    /**
     * Provides the comment and description pages.
     */
    private SectionsPagerAdapter pagerAdapter;
    /**
     * Null if the "question" extra is missing, in which case the title and toggle are left as laid
     * out.
     */
    private QuestionModel question;

    public QuestionModel getQuestion() {
        return question;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        // getExtras() must be non-null, so the activity needs to be started with at least one
        // extra. A missing key gives null.
        question = getIntent().getExtras().getParcelable("question");
        author = getIntent().getExtras().getParcelable("author");
        if (question != null) {
            _tv_title.setText(question.getTitle());
            _tgb_fave.setChecked(question.isFave(this));
        }
        // Every toolbar menu item goes to onMenuItemClick, which finishes the activity.
        toolbar.setOnMenuItemClickListener(this);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Position 1 is the description tab, so the screen opens there rather than on comments.
        viewPager.setCurrentItem(1);
        //Fonts
        setTabFonts();
    }

    /**
     * Walks the TabLayout's first child, whose children are the tab views, and sets the font_path
     * asset typeface on every TextView found inside each tab. A new Typeface is created for each
     * TextView.
     */
    private void setTabFonts() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.font_path)), Typeface.NORMAL);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        finish();
        return true;
    }

    public AuthorModel getAuthor() {
        return author;
    }

    /**
     * Returns the fragment for each tab.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * getCount is 2, so only positions 0 and 1 are requested. Each DescriptionFragment gets
         * the activity's current question, which may be null.
         */
        @Override
        public Fragment getItem(int position) {
            // Creates the fragment for the given page.
            switch (position) {
                case 0:
                    return new CommentFragment();
                case 1:
                    DescriptionFragment tab2 = new DescriptionFragment();
                    tab2.setQuestion(question);
                    return tab2;
                default:
                    DescriptionFragment defaultTap = new DescriptionFragment();
                    defaultTap.setQuestion(question);
                    return defaultTap;
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 have no title and return null.
            switch (position) {
                case 0:
                    return getString(R.string.comment);
                case 1:
                    return getString(R.string.description);
            }
            return null;
        }
    }
}
