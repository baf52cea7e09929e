package ir.ralrania.app.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

/**
 * This screen binds its toolbar by R.id.toolbar, while the other screens use _toolbar. It also
 * binds the empty text and the list.
 */
public class FavActivity_ViewBinding implements Unbinder {
    private FavActivity target;

    public FavActivity_ViewBinding(
            FavActivity target,
            View source
    ) {
        this.target = target;

        target.toolbar = b_2.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target._tv_empty = b_2.b(source, R.id._tv_empty, "field '_tv_empty'", TextView.class);
        target._rc_list = b_2.b(source, R.id._rc_list, "field '_rc_list'", RecyclerView.class);
    }

}
