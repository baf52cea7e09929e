/*
 * Binds DarsAdaptor.RectangleViewHolder's poster and title to the views of a rectangle card and
 * clears them on unbind.
 */
package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class DarsAdaptor$RectangleViewHolder_ViewBinding implements Unbinder {
    private DarsAdaptor.RectangleViewHolder target;

    public DarsAdaptor$RectangleViewHolder_ViewBinding(DarsAdaptor.RectangleViewHolder target, View source) {
        this.target = target;

        // Uses the same two ids as MyViewHolder, so either holder works with any layout that
        // contains _img_poster and _tv_title.
        target.poster = Utils.findRequiredViewAsType(source, R.id._img_poster, "field 'poster'", ImageView.class);
        target._tv_title = Utils.findRequiredViewAsType(source, R.id._tv_title, "field '_tv_title'", TextView.class);
    }

    @Override
    public void unbind() {
        DarsAdaptor.RectangleViewHolder target = this.target;
        // A second unbind throws because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.poster = null;
        target._tv_title = null;
    }
}
