/*
 * Screen whose views are bound by ButterKnife in onCreate. The bound toolbar is the only state it
 * keeps. The email button and the toolbar menu are its two handlers, and neither changes anything
 * inside the activity.
 */
package ir.ralrania.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

/**
 * "Work with us": tells how to join the team. The button starts an email to the support address;
 * any toolbar menu item closes the screen.
 */
public class WorkUsActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    @BindView(R.id._toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_us);
        // Must follow setContentView, since it looks up the toolbar and the button by id in the
        // layout just set; until then the toolbar field is null.
        ButterKnife.bind(this);
        toolbar.setOnMenuItemClickListener(this);
    }

    @OnClick(R.id._btn_work_us)
    void _btn_work_usClicked() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // EXTRA_EMAIL takes a String array of recipients, even for a single address.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
            // The chooser lets the user pick the mail app; its title is a fixed string, not a
            // resource.
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (Exception e) {
            // Any exception thrown while starting the intent ends in this short toast instead of a
            // crash.
            Toast.makeText(this, R.string.no_email_appitaction, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu item closes the screen, whatever its id; returning true marks the click as
        // handled.
        finish();
        return true;
    }
}
