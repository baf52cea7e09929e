/*
 * Fills the toolbar, list and progress fields of QuestionDownloadListActivity by looking up their
 * ids in the given view, and sets them back to null on unbind.
 */
package ir.ralrania.app.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class QuestionDownloadListActivity_ViewBinding implements Unbinder {
  private QuestionDownloadListActivity target;

  public QuestionDownloadListActivity_ViewBinding(QuestionDownloadListActivity target,
      View source) {
    this.target = target;

    // This screen's toolbar is looked up by R.id.toolbar, not the _toolbar id used by the other
    // screens.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target._rc_list = Utils.findRequiredViewAsType(source, R.id._rc_list, "field '_rc_list'", RecyclerView.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    QuestionDownloadListActivity target = this.target;
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target._rc_list = null;
    target._li_progress = null;
  }
}
