/*
 * Binds the search field on top of the bindings the parent binder sets up, and clears it again on
 * unbind.
 */
package ir.ralrania.app.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class AdviceFragment_ViewBinding extends NewsFragment_ViewBinding {
  private AdviceFragment target;

  public AdviceFragment_ViewBinding(AdviceFragment target, View source) {
    // The parent binder runs first, so the inherited fields are set before this one.
    super(target, source);

    this.target = target;

    target._sv_search = Utils.findRequiredViewAsType(source, R.id._sv_search, "field '_sv_search'", EditText.class);
  }

  @Override
  public void unbind() {
    AdviceFragment target = this.target;
    // A second unbind throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._sv_search = null;

    super.unbind();
  }
}
