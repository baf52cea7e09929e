/*
 * Hosts the phone-number step shared by the register and forgot-password flows. It reads a "type"
 * extra from the launching intent, picks the toolbar title from it, and passes the same value to a
 * PhoneNumberFragment placed in the fragment container. Calligraphy wraps the base context before
 * onCreate installs the default font. A static reference to the running instance lets the back
 * button hide the keyboard and finish it.
 */
package ir.ralrania.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.ralrania.app.R;
import ir.ralrania.app.fragment.PhoneNumberFragment;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GetPhoneNumberActivity extends AppCompatActivity {

    /**
     * Set in onCreate and never cleared here, so it keeps pointing at the last created instance
     * even after that instance finishes.
     */
    public static Activity currentActivity;
    /**
     * Starts empty, but getString can store null here when the bundle lacks "type", which is why
     * the title checks test for null.
     */
    String type = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply font paths to views inflated from it.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum)_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_get_phone_number);
        currentActivity = this;

        //hide toolbar left image
        ImageView left = (ImageView) findViewById(R.id.toolbar_left);
        // INVISIBLE keeps the image's space in the toolbar, so the title does not shift as it
        // would with GONE.
        left.setVisibility(View.INVISIBLE);


        // set backButton event
        ImageView backButton = (ImageView) findViewById(R.id.img_toolbar_right);
        if (backButton != null) {
            backButton.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentActivity != null) {
                        AppUtils.hideKeyboard(currentActivity);
                        // Finishes whichever instance currentActivity names, which is this one
                        // unless another instance was created after it.
                        currentActivity.finish();
                    }
                }
            });
        }


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("type");

        }


        //set toolbar title name
        TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
        // A type matching neither constant, including null or empty, leaves the title as the
        // layout defines it.
        if (type != null && type.equals(AppConstants.FILE_PATH_KEY)) {
            titleTextView.setText(getString(R.string.forget_password));
        } else if (type != null && type.equals(AppConstants.RESPONSE_KEY)) {
            titleTextView.setText(getString(R.string.action_bar_register));
        }


        Fragment frag = new PhoneNumberFragment();
        //create my bundle for set argument in fragment
        Bundle bundle = new Bundle();
        // The fragment gets the raw value, so a null type reaches it as null.
        bundle.putString("type", type);
        //set argument to fragment before replace fragment
        frag.setArguments(bundle);
        //now replace fragment
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in the container; commit is asynchronous and applies
        // after onCreate returns.
        trans.replace(R.id.fragment_container, frag);
        trans.commit();


    }
}
