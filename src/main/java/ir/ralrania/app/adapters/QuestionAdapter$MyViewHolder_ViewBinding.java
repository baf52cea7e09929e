/*
 * Finds the title, visit count and author name text views and the tappable back view of a
 * QuestionAdapter.MyViewHolder inside its row and stores them on the holder. unbind sets all four
 * back to null.
 */
package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

// Generated code from Butter Knife. Do not modify!
public class QuestionAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private QuestionAdapter.MyViewHolder target;

  public QuestionAdapter$MyViewHolder_ViewBinding(QuestionAdapter.MyViewHolder target, View source
  ) {
    this.target = target;

    target._tv_title = Utils.findRequiredViewAsType(source, R.id._tv_title, "field '_tv_title'", TextView.class);
    target._tv_visit_count = Utils.findRequiredViewAsType(source, R.id._tv_visit_count, "field '_tv_visit_count'", TextView.class);
    target._tv_profile_name = Utils.findRequiredViewAsType(source, R.id._tv_profile_name, "field '_tv_profile_name'", TextView.class);
    // backView is looked up as a plain View with no cast, because the holder only puts a tap
    // listener on it.
    target.backView = Utils.findRequiredView(source, R.id.back, "field 'v'");
  }

  @Override
  public void unbind() {
    QuestionAdapter.MyViewHolder target = this.target;
    // Throws if unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._tv_title = null;
    target._tv_visit_count = null;
    target._tv_profile_name = null;
    target.backView = null;
  }
}
