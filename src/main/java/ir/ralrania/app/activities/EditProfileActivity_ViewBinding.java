package ir.ralrania.app.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class EditProfileActivity_ViewBinding implements Unbinder {
    private EditProfileActivity target;

    /**
     * Binds only the toolbar. The id _toolbar must exist in the view passed as source.
     */
    public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
        this.target = target;

        target._toolbar = b_2.b(source, R.id._toolbar, "field '_toolbar'", Toolbar.class);
    }

}
