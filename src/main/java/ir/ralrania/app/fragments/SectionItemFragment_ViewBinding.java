/*
 * Generated ButterKnife binder that fills SectionItemFragment's single RecyclerView field from the
 * inflated layout and clears it on unbind.
 */
package ir.ralrania.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class SectionItemFragment_ViewBinding implements Unbinder {
  private SectionItemFragment target;

  public SectionItemFragment_ViewBinding(SectionItemFragment target, View source) {
    this.target = target;

    // Throws if _rc_list is missing from the layout or is not a RecyclerView.
    target._rc_list = Utils.findRequiredViewAsType(source, R.id._rc_list, "field '_rc_list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SectionItemFragment target = this.target;
    if (target == null) return;
    // Clearing target first makes repeated unbind calls return without effect.
    this.target = null;

    target._rc_list = null;
  }

}
