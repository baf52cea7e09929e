/*
 * Connects RegisterActivity's fields to the views in a layout by id. It also wires the picture
 * view and the register button to pictureClicked and register through ButterKnife's debouncing
 * listener, which drops rapid repeat clicks. Each lookup is a required one, so a missing id stops
 * binding with an error that names the field. The eight text fields are collected into textViews
 * in a fixed order that the activity reads by index, and unbind clears the two click listeners and
 * may be called only once.
 */
package ir.ralrania.app.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;

        target._toolbar = Utils.findRequiredViewAsType(source, R.id._toolbar, "field '_toolbar'", Toolbar.class);
        target._sp_base = Utils.findRequiredViewAsType(source, R.id._sp_base, "field '_sp_base'", Spinner.class);
        target._sp_city = Utils.findRequiredViewAsType(source, R.id._sp_city, "field '_sp_city'", Spinner.class);
        target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
        target._tv_major = Utils.findRequiredViewAsType(source, R.id._tv_major, "field '_tv_major'", TextView.class);
        // Looked up once as a plain View because it serves both the picture field and the click
        // handler.
        View view = Utils.findRequiredView(source, R.id.picture, "field 'picture' and method 'pictureClicked'");
        target.picture = Utils.castView(view, R.id.picture, "field 'picture'", ImageView.class);
        // Kept so that unbind can remove the listener later.
        pictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.pictureClicked();
            }
        });
        target._tv_neighborhoods = Utils.findRequiredViewAsType(source, R.id._tv_neighborhoods, "field '_tv_neighborhoods'", TextView.class);
        view = Utils.findRequiredView(source, R.id._btn_register, "method 'register'");
        registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.register();
            }
        });
        // The array order set here gives the indices that register() and the spinner listeners
        // rely on.
        target.textViews = Utils.arrayOf(new EditText[]{
        		Utils.findRequiredViewAsType(source, R.id._et_name, "field 'textViews'", EditText.class),
        		Utils.findRequiredViewAsType(source, R.id._et_email, "field 'textViews'", EditText.class),
        		Utils.findRequiredViewAsType(source, R.id._et_base, "field 'textViews'", EditText.class),
        		Utils.findRequiredViewAsType(source, R.id._et_city, "field 'textViews'", EditText.class),
        		Utils.findRequiredViewAsType(source, R.id._et_password, "field 'textViews'", EditText.class),
        		Utils.findRequiredViewAsType(source, R.id._et_password_confirm, "field 'textViews'", EditText.class),
        		Utils.findRequiredViewAsType(source, R.id._et_neighborhoods, "field 'textViews'", EditText.class),
        		Utils.findRequiredViewAsType(source, R.id._et_major, "field 'textViews'", EditText.class)});
    }

    private View pictureView;
    private View registerView;

    @Override
    public void unbind() {
        // A second call fails because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        pictureView.setOnClickListener(null);
        pictureView = null;
        registerView.setOnClickListener(null);
        registerView = null;
    }
}
