/*
 * Fills the toolbar, progress, list and empty-text fields of QuestionListActivity by looking up
 * their ids in the given view, and sets each back to null on unbind.
 */
package ir.ralrania.app.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class QuestionListActivity_ViewBinding implements Unbinder {
  private QuestionListActivity target;

  public QuestionListActivity_ViewBinding(QuestionListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id._toolbar, "field 'toolbar'", Toolbar.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
    target._rc_list = Utils.findRequiredViewAsType(source, R.id._rc_list, "field '_rc_list'", RecyclerView.class);
    // Like the other three lookups, this fails with an exception naming the field if the layout
    // lacks _tv_empty or it is not a TextView.
    target._tv_empty = Utils.findRequiredViewAsType(source, R.id._tv_empty, "field '_tv_empty'", TextView.class);
  }

  @Override
  public void unbind() {
    QuestionListActivity target = this.target;
    // Reading target and clearing it before nulling the fields makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target._li_progress = null;
    target._rc_list = null;
    target._tv_empty = null;
  }
}
