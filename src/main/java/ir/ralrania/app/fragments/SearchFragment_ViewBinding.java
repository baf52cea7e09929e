/*
 * Generated ButterKnife binder that copies SearchFragment's four views out of the inflated layout
 * into its fields and clears them again on unbind.
 */
package ir.ralrania.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view is not of the
    // given class; the quoted text names the field in that error.
    target._sv_search = Utils.findRequiredViewAsType(source, R.id._sv_search, "field '_sv_search'", EditText.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
    target._rc_search = Utils.findRequiredViewAsType(source, R.id._rc_search, "field '_rc_search'", RecyclerView.class);
    target._tv_empty = Utils.findRequiredViewAsType(source, R.id._tv_empty, "field '_tv_empty'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // Clearing target first makes a second unbind return early instead of touching the fragment
    // again.
    if (target == null) return;
    this.target = null;

    target._sv_search = null;
    target._li_progress = null;
    target._rc_search = null;
    target._tv_empty = null;
  }

}
