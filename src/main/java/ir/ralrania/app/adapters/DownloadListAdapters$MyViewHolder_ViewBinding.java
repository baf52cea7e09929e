/*
 * Assigns DownloadListAdapters.MyViewHolder's title text and delete icon from a download row and
 * releases them on unbind, which throws if called a second time.
 */
package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class DownloadListAdapters$MyViewHolder_ViewBinding implements Unbinder {
    private DownloadListAdapters.MyViewHolder target;

    public DownloadListAdapters$MyViewHolder_ViewBinding(DownloadListAdapters.MyViewHolder target, View source) {
        this.target = target;

        // The field text1 is found under R.id._tv_title; the lookup throws if that view is missing
        // or is not a TextView.
        target.text1 = Utils.findRequiredViewAsType(source, R.id._tv_title, "field 'text1'", TextView.class);
        target._img_delete = Utils.findRequiredViewAsType(source, R.id._img_delete, "field '_img_delete'", ImageView.class);
    }

    @Override
    public void unbind() {
        DownloadListAdapters.MyViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.text1 = null;
        target._img_delete = null;
    }
}
