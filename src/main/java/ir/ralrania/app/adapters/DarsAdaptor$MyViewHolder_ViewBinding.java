/*
 * Fills DarsAdaptor.MyViewHolder's title and poster fields from a card view and nulls them on
 * unbind, which may be called only once.
 */
package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class DarsAdaptor$MyViewHolder_ViewBinding implements Unbinder {
    private DarsAdaptor.MyViewHolder target;

    public DarsAdaptor$MyViewHolder_ViewBinding(DarsAdaptor.MyViewHolder target, View source) {
        this.target = target;

        target._tv_title = Utils.findRequiredViewAsType(source, R.id._tv_title, "field '_tv_title'", TextView.class);
        // The poster field is looked up under R.id._img_poster; if that id is missing or is not an
        // ImageView, the lookup throws.
        target.poster = Utils.findRequiredViewAsType(source, R.id._img_poster, "field 'poster'", ImageView.class);
    }

    @Override
    public void unbind() {
        DarsAdaptor.MyViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._tv_title = null;
        target.poster = null;
    }
}
