/*
 * Binds DetailActivity's toolbar, tab layout, favorite toggle and title TextView by id. Each
 * lookup uses ButterKnife's required-view helpers, which fail when a view is missing or has the
 * wrong type. The toggle's checked-change listener forwards to _tgb_faveCahnged. unbind clears the
 * fields and the listener, and it works once per binding.
 */
package ir.ralrania.app.activities;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class DetailActivity_ViewBinding implements Unbinder {
    private DetailActivity target;

    /**
     * Kept so that unbind can remove the checked-change listener from the same view.
     */
    private View toggleView;

    public DetailActivity_ViewBinding(final DetailActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id._toolbar, "field 'toolbar'", Toolbar.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
        View view;
        // The description string names both the field and the method, for the error message when
        // the view is missing.
        view = Utils.findRequiredView(source, R.id._tgb_fave, "field '_tgb_fave' and method '_tgb_faveCahnged'");
        target._tgb_fave = Utils.castView(view, R.id._tgb_fave, "field '_tgb_fave'", ToggleButton.class);
        toggleView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton p0,
                    boolean p1
            ) {
                // castParam casts the CompoundButton to the ToggleButton type that the target
                // method expects. The checked state is passed through as is.
                target._tgb_faveCahnged(Utils.castParam(p0, "onCheckedChanged", 0, "_tgb_faveCahnged", 0), p1);
            }
        });
        target._tv_title = Utils.findRequiredViewAsType(source, R.id._tv_title, "field '_tv_title'", TextView.class);
    }

    @Override
    public void unbind() {
        DetailActivity target = this.target;
        // A second unbind call throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tabLayout = null;
        target._tgb_fave = null;
        target._tv_title = null;

        ((CompoundButton) toggleView).setOnCheckedChangeListener(null);
        // The listener is removed before the reference is dropped, so later checked changes no
        // longer reach the activity.
        toggleView = null;
    }
}
