/*
 * Connects a ForgetPassword instance to its layout: the username field and progress container
 * found in the source view are assigned to it, and the _btn_login button is made to call its send
 * method. unbind reverses both steps once.
 */
package ir.ralrania.app.dialog;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import ir.ralrania.app.R;

public class ForgetPassword_ViewBinding implements Unbinder {
  private ForgetPassword target;

  private View sendView;

  public ForgetPassword_ViewBinding(final ForgetPassword target, View source) {
    this.target = target;

    View view;
    target.username = Utils.findRequiredViewAsType(source, R.id._met_username, "field 'username'", MaterialEditText.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
    // findRequiredView throws if the layout has no _btn_login, and the message names the send
    // method that needed it.
    view = Utils.findRequiredView(source, R.id._btn_login, "method 'send'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.send();
      }
    });
  }

  @Override
  public void unbind() {
    ForgetPassword target = this.target;
    // A repeated unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;
    target._li_progress = null;

    sendView.setOnClickListener(null);
    sendView = null;
  }
}
