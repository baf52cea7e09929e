/*
 * Shows a static about screen. The toolbar's right icon closes it, while the title and the left
 * icon are hidden. Tapping the developer row sends an analytics event that carries the stored user
 * id and then opens an external page in a Chrome custom tab.
 */
package ir.ralrania.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ir.ralrania.app.R;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.ApplicationRalraNia;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AboutUsActivity extends AppCompatActivity {

    /**
     * Taken from the application object in onCreate; the click handler checks it for null before
     * sending, so the page still opens without analytics.
     */
    Tracker tracker=null;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy restyle every view inflated later, including
        // those from setContentView below.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The font defaults are registered before setContentView, so the views it inflates pick up
        // the light font.
        super.onCreate(savedInstanceState);
        //-------------connect to calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum)_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        //-------initiate analytics tracker object
        tracker = ((ApplicationRalraNia) getApplication()).getTracker();
        setContentView(R.layout.activity_about_us);
        TextView titleBar = findViewById(R.id.toolbar_title);
        ImageView rightBar = findViewById(R.id.toolbar_right);
        rightBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the right icon stays visible, and it finishes the activity.
        titleBar.setVisibility(View.GONE);
        ImageView leftBar = findViewById(R.id.image_left_action_bar);
        leftBar.setVisibility(View.GONE);

        RelativeLayout developerLayout = findViewById(R.id.click_in_rnad);
        //----set on click listener
        developerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //--------log these events by analytics------
                if (tracker!=null)
                    tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("clickOnAdv")
                    .setAction("ClickOnDeveloper")
                    .setLabel("UserId=" + AppUtils.getSetting(AboutUsActivity.this, AppConstants.ProfileKeys.USER_ID_KEY,""))
                    .build());
                // The link opens whether or not the analytics event was sent; the event label
                // holds the saved user id, or an empty string when none is stored.
                AppUtils.openLink(AboutUsActivity.this, "http://developer.example/", AppUtils.DestinationType.CustomTabChrome);
            }
        });
    }
}
