/*
 * Looks up the title text view and delete icon of a FavAdapter.ViewHolder in its row view and
 * stores them on the holder, and unbind sets both fields back to null. ButterKnife.bind, called
 * from the holder's constructor, finds this class by its name.
 */
package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

// Generated code from Butter Knife. Do not modify!
public class FavAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FavAdapter.ViewHolder target;

  public FavAdapter$ViewHolder_ViewBinding(FavAdapter.ViewHolder target, View source) {
    this.target = target;

    target.text1 = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'text1'", TextView.class);
    target._img_delete = Utils.findRequiredViewAsType(source, R.id._img_delete, "field '_img_delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    FavAdapter.ViewHolder target = this.target;
    // A second unbind throws here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text1 = null;
    target._img_delete = null;
  }
}
