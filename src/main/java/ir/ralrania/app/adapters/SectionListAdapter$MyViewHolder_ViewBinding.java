/*
 * Connects a SectionListAdapter row holder to its row view: the constructor looks up the view with
 * id android.R.id.text1 in the source and stores it in the holder's textView, and unbind clears
 * that reference again.
 */
package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SectionListAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private SectionListAdapter.MyViewHolder target;

  public SectionListAdapter$MyViewHolder_ViewBinding(SectionListAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    SectionListAdapter.MyViewHolder target = this.target;
    // A second unbind call finds target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
