/*
 * Sets the grid fragment's RecyclerView from the inflated view, throwing if _rc_list is missing,
 * and clears it on unbind.
 */
package ir.ralrania.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class GridListFragment_ViewBinding implements Unbinder {
  private GridListFragment target;

  public GridListFragment_ViewBinding(GridListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id._rc_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GridListFragment target = this.target;
    // Unbinding twice throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
