/*
 * Binds FavActivity's toolbar, empty-state TextView and RecyclerView by id with required-view
 * lookups, which fail if a view is missing or of the wrong type. unbind nulls all three fields and
 * can run only once.
 */
package ir.ralrania.app.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class FavActivity_ViewBinding implements Unbinder {
    private FavActivity target;

    public FavActivity_ViewBinding(
            FavActivity target,
            View source
    ) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target._tv_empty = Utils.findRequiredViewAsType(source, R.id._tv_empty, "field '_tv_empty'", TextView.class);
        target._rc_list = Utils.findRequiredViewAsType(source, R.id._rc_list, "field '_rc_list'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FavActivity target = this.target;
        // A second call throws, because target was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target._tv_empty = null;
        target._rc_list = null;
    }
}
