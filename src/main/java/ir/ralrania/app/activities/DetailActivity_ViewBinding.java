package ir.ralrania.app.activities;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

/**
 * Binds the activity_detail views into DetailActivity fields and forwards toggle changes to the
 * activity.
 */
public class DetailActivity_ViewBinding implements Unbinder {
    private DetailActivity target;

    private View toggleView;

    public DetailActivity_ViewBinding(final DetailActivity target, View source) {
        this.target = target;

        target.toolbar = b_2.b(source, R.id._toolbar, "field 'toolbar'", Toolbar.class);
        target.tabLayout = b_2.b(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
        View view;
        // The toggle is looked up once. The same view fills the field and gets the listener.
        view = b_2.a(source, R.id._tgb_fave, "field '_tgb_fave' and method '_tgb_faveCahnged'");
        target._tgb_fave = b_2.c(view, R.id._tgb_fave, "field '_tgb_fave'", ToggleButton.class);
        toggleView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton p0,
                    boolean p1
            ) {
                // Every checked change goes to _tgb_faveCahnged, including changes made by calling
                // setChecked from code.
                target._tgb_faveCahnged(b_2.a(p0, "onCheckedChanged", 0, "_tgb_faveCahnged", 0), p1);
            }
        });
        target._tv_title = b_2.b(source, R.id._tv_title, "field '_tv_title'", TextView.class);
    }

}
