/*
 * Finds the views of a SectionAdaptor.MyViewHolder in its row and sets them on the holder: the
 * title, the new-item count, the nested list, the more button, an image view and a divider line.
 * unbind nulls all six. Both layouts that SectionAdaptor inflates must contain every one of these
 * ids, because all six lookups are required.
 */
package ir.ralrania.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

// Generated code from Butter Knife. Do not modify!
public class SectionAdaptor$MyViewHolder_ViewBinding implements Unbinder {
  private SectionAdaptor.MyViewHolder target;

  public SectionAdaptor$MyViewHolder_ViewBinding(SectionAdaptor.MyViewHolder target, View source) {
    this.target = target;

    // The holder's field is named title, but it is found through the _tv_title id.
    target.title = Utils.findRequiredViewAsType(source, R.id._tv_title, "field 'title'", TextView.class);
    target._tv_new_count = Utils.findRequiredViewAsType(source, R.id._tv_new_count, "field '_tv_new_count'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id._rc_list, "field 'recyclerView'", RecyclerView.class);
    target.btnMore = Utils.findRequiredViewAsType(source, R.id._btn_more, "field 'btnMore'", Button.class);
    target._img_tabligh = Utils.findRequiredViewAsType(source, R.id._img_tabligh, "field '_img_tabligh'", ImageView.class);
    // The divider is kept as a plain View because only its visibility is changed.
    target._v_line = Utils.findRequiredView(source, R.id._v_line, "field '_v_line'");
  }

  @Override
  public void unbind() {
    SectionAdaptor.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target._tv_new_count = null;
    target.recyclerView = null;
    target.btnMore = null;
    target._img_tabligh = null;
    target._v_line = null;
  }
}
