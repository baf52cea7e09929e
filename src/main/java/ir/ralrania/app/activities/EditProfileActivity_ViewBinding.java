/*
 * Binds EditProfileActivity's toolbar by id with a required-view lookup, which fails if the view
 * is missing or of the wrong type. unbind clears it and can run only once.
 */
package ir.ralrania.app.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class EditProfileActivity_ViewBinding implements Unbinder {
    private EditProfileActivity target;

    public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
        this.target = target;

        target._toolbar = Utils.findRequiredViewAsType(source, R.id._toolbar, "field '_toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        EditProfileActivity target = this.target;
        // A second unbind throws IllegalStateException, because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._toolbar = null;
    }
}
