/*
 * Binds SectionActivity's toolbar, spinner and progress frame by id. Each is a required lookup
 * that fails with the field's name if the view is absent, and unbind only drops the activity
 * reference and throws if called twice.
 */
package ir.ralrania.app.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class SectionActivity_ViewBinding implements Unbinder {
    private SectionActivity target;

    public SectionActivity_ViewBinding(SectionActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
        target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;


    }
}
