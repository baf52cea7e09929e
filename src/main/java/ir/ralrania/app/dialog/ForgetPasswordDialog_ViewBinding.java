/*
 * Connects a ForgetPasswordDialog to its layout: the constructor finds the username field and the
 * progress container in the source view and assigns them to the dialog. It also makes the
 * _btn_login button call the dialog's send method. unbind clears those fields and removes the
 * click handler, and can run only once.
 */
package ir.ralrania.app.dialog;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import ir.ralrania.app.R;

public class ForgetPasswordDialog_ViewBinding implements Unbinder {
  private ForgetPasswordDialog target;

  private View sendView;

  public ForgetPasswordDialog_ViewBinding(final ForgetPasswordDialog target,
      View source) {
    this.target = target;

    View view;
    target.username = Utils.findRequiredViewAsType(source, R.id._met_username, "field 'username'", MaterialEditText.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id._btn_login, "method 'send'");
    sendView = view;
    // ButterKnife's DebouncingOnClickListener ignores a tap that comes before the previous
    // debounced click has been reset on the main thread, so a fast double tap calls send once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.send();
      }
    });
  }

  @Override
  public void unbind() {
    ForgetPasswordDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;
    target._li_progress = null;

    // The button is kept in sendView only so its handler can be removed here; otherwise the view
    // would keep calling send on a dialog whose fields are already null.
    sendView.setOnClickListener(null);
    sendView = null;
  }
}
