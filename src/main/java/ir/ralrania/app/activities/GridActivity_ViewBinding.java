/*
 * Connects GridActivity's three view fields to the inflated layout and releases them again: the
 * constructor looks up each view by id and type, and unbind clears them.
 */
package ir.ralrania.app.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class GridActivity_ViewBinding implements Unbinder {
  private GridActivity target;

  public GridActivity_ViewBinding(GridActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type.
    target._rc_grid = Utils.findRequiredViewAsType(source, R.id._rc_grid, "field '_rc_grid'", RecyclerView.class);
    target._toolbar = Utils.findRequiredViewAsType(source, R.id._toolbar, "field '_toolbar'", Toolbar.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GridActivity target = this.target;
    // A second unbind throws, since the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._rc_grid = null;
    target._toolbar = null;
    target._li_progress = null;
  }
}
