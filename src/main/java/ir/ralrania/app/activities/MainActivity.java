/*
 * Hosts the main screen, where a bottom navigation bar swaps fragments into one container, and
 * where a snackbar and an update dialog can each appear once per activity instance. onCreate binds
 * the views, loads the menu and turns off the bar's shifting mode through reflection. It then
 * installs the selection listener and shows the main fragment. The main fragment is held in a
 * static field, so it outlives the activity and is reused by later instances and by the main tab,
 * while each other tab gets a new fragment every time it is chosen.
 */
package ir.ralrania.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.fragments.AdviceFragment;
import ir.ralrania.app.fragments.DownloadFragment;
import ir.ralrania.app.fragments.MainFragment;
import ir.ralrania.app.fragments.NewsFragment;
import ir.ralrania.app.fragments.SearchFragment;

import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity {


    @BindView(R.id._bottom_navigation)
    BottomNavigationView bottomNavigation;


    @BindView(R.id._li_progress)
    public FrameLayout progressLayout;



    /**
     * Static, so all MainActivity instances share it; this class only assigns it when it is null.
     */
    static Fragment currentFragment = null;
    private boolean snackbarEnabled = true;
    /**
     * True means this instance has not shown the update dialog yet; showUpdateDialog clears it
     * after showing.
     */
    boolean updateDialogShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        bottomNavigation.inflateMenu(R.menu.bottom_menu);
        disableShiftMode(bottomNavigation);

        if (currentFragment == null)
            currentFragment = new MainFragment();

        final FragmentManager fragmentManager = getSupportFragmentManager();

        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Fragment selectedFragment;
                        switch (item.getItemId()) {
                            case R.id.action_main:
                                // The main tab reuses the stored fragment instead of creating one,
                                // so its instance is kept across tab switches.
                                selectedFragment = currentFragment;
                                break;
                            case R.id.action_news:
                                selectedFragment = new NewsFragment();
                                break;
                            case R.id.action_advice:
                                selectedFragment = new AdviceFragment();
                                break;
                            case R.id.action_search:
                                selectedFragment = new SearchFragment();
                                break;
                            case R.id.action_download:
                                selectedFragment = new DownloadFragment();
                                break;
                            default:
                                selectedFragment = new MainFragment();
                        }
                        // replace removes whatever fragment is in the container, so only one tab's
                        // fragment is attached at a time.
                        fragmentManager.beginTransaction()
                                .replace(R.id._main_container, selectedFragment).commit();
                        return true;
                    }
                });
        // Marks the main tab as selected; the next line attaches the stored main fragment
        // directly.
        bottomNavigation.setSelectedItemId(R.id.action_main);
        fragmentManager.beginTransaction().replace(R.id._main_container, currentFragment).commit();

        // The update dialog opens only when the boolean preference under key "5" is true; it
        // defaults to false.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("5", false)) {
            showUpdateDialog();
        }
    }

    /**
     * Only the first message reaches the screen: the flag is cleared after any call, so later
     * messages from this instance are dropped.
     */
    public void showMessage(String message) {


        if (snackbarEnabled)
            Snackbar.make(bottomNavigation, message, Snackbar.LENGTH_LONG).show();
        snackbarEnabled = false;
    }

    void showUpdateDialog() {
        if (updateDialogShown) {
            new MaterialDialog.Builder(MainActivity.this)
                    .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                    .title(R.string.update)
                    .content(R.string.get_update)
                    .contentGravity(GravityEnum.START)
                    .titleGravity(GravityEnum.START)
                    .positiveText(R.string.ok)
                    .positiveColorRes(R.color.colorAccept)
                    .negativeText(R.string.cancel)
                    .negativeColorRes(R.color.colorDeny)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Opens the app's store page as a VIEW intent; setPackage limits it to
                            // the one store app named, so other handlers are not offered.
                            Intent intent=new Intent("android.intent.action.VIEW", Uri.parse("https://cafebazaar.ir/app/ir.ralrania.app/?l=fa"));
                            intent.setPackage("com.farsitel.bazaar");
                            startActivity(intent);
                        }
                    })
                    .build()
                    .show();

            updateDialogShown = false;
        }
    }
    /**
     * Turns off shifting mode: the menu view's private flag is set through reflection, then each
     * item is told not to shift. If the field cannot be found or written, the failure is only
     * logged and the bar keeps its default behaviour.
     */
    static void disableShiftMode(BottomNavigationView view) {
        // Assumes the bar's first child is its menu view.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }

}
