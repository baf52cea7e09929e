/*
 * Shows the edit-profile layout and binds its toolbar through ButterKnife. No listeners or data
 * loading are set up here.
 */
package ir.ralrania.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class EditProfileActivity extends AppCompatActivity {

    @BindView(R.id._toolbar)
    Toolbar _toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // The toolbar is bound after setContentView, because the binding looks the view up in this
        // layout.
        ButterKnife.bind(this);
    }
}
