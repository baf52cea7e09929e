/*
 * Looks up the title, visit count and date text views of a NewsAdviceAdapter.CardViewHolder in its
 * card view and sets them on the holder, and unbind nulls the same three fields. All three lookups
 * are required, so a card layout that lacks one of these ids fails at binding.
 */
package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

// Generated code from Butter Knife. Do not modify!
public class NewsAdviceAdapter$CardViewHolder_ViewBinding implements Unbinder {
  private NewsAdviceAdapter.CardViewHolder target;

  public NewsAdviceAdapter$CardViewHolder_ViewBinding(NewsAdviceAdapter.CardViewHolder target,
      View source) {
    this.target = target;

    target._tv_title = Utils.findRequiredViewAsType(source, R.id._tv_title, "field '_tv_title'", TextView.class);
    target._tv_visit_count = Utils.findRequiredViewAsType(source, R.id._tv_visit_count, "field '_tv_visit_count'", TextView.class);
    target._tv_date = Utils.findRequiredViewAsType(source, R.id._tv_date, "field '_tv_date'", TextView.class);
  }

  @Override
  public void unbind() {
    NewsAdviceAdapter.CardViewHolder target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._tv_title = null;
    target._tv_visit_count = null;
    target._tv_date = null;
  }
}
