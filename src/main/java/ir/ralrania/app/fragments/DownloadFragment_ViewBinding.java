/*
 * Sets the download fragment's list and search field from the inflated view and clears both on
 * unbind; both lookups are required and throw if the id is missing.
 */
package ir.ralrania.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class DownloadFragment_ViewBinding implements Unbinder {
  private DownloadFragment target;

  public DownloadFragment_ViewBinding(DownloadFragment target, View source) {
    this.target = target;

    target._rc_list = Utils.findRequiredViewAsType(source, R.id._rc_list, "field '_rc_list'", RecyclerView.class);
    target._sv_search = Utils.findRequiredViewAsType(source, R.id._sv_search, "field '_sv_search'", EditText.class);
  }

  @Override
  public void unbind() {
    DownloadFragment target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._rc_list = null;
    target._sv_search = null;
  }
}
