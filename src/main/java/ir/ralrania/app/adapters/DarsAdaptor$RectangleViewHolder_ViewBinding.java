package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import ir.ralrania.app.R;

public class DarsAdaptor$RectangleViewHolder_ViewBinding implements Unbinder {
    private DarsAdaptor.RectangleViewHolder target;

    /**
     * Binds only the poster and title. root is not set here, because RectangleViewHolder assigns
     * the item view itself to it.
     */
    public DarsAdaptor$RectangleViewHolder_ViewBinding(DarsAdaptor.RectangleViewHolder target, View source) {
        this.target = target;

        target.poster = b_2.b(source, R.id._img_poster, "field 'poster'", ImageView.class);
        target._tv_title = b_2.b(source, R.id._tv_title, "field '_tv_title'", TextView.class);
    }

}
