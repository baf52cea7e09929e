package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import ir.ralrania.app.R;

public class DownloadListAdapters$MyViewHolder_ViewBinding implements Unbinder {
    private DownloadListAdapters.MyViewHolder target;

    /**
     * The field text1 is bound from R.id._tv_title, so the name and id differ. Match by id when
     * editing item_download.
     */
    public DownloadListAdapters$MyViewHolder_ViewBinding(DownloadListAdapters.MyViewHolder target, View source) {
        this.target = target;

        target.text1 = b_2.b(source, R.id._tv_title, "field 'text1'", TextView.class);
        target._img_delete = b_2.b(source, R.id._img_delete, "field '_img_delete'", ImageView.class);
    }

}
