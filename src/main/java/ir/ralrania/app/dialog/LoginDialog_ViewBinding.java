/*
 * Connects a LoginDialog to its layout. The constructor assigns six views to the dialog's fields
 * and sets up five click targets: the send button, the whole source view (register), the register
 * text, the forget-password text and the forget-password button. Each target's handler calls one
 * dialog method. Each clickable view is also kept in its own field so that unbind can later remove
 * its handler and clear the dialog's fields.
 */
package ir.ralrania.app.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import ir.ralrania.app.R;

public class LoginDialog_ViewBinding implements Unbinder {
  private LoginDialog target;

  private View sendView;

  private View forgetPasswordTextView;

  private View registerTextView;

  private View rootView;

  private View forgetPasswordButtonView;

  public LoginDialog_ViewBinding(final LoginDialog target, View source) {
    this.target = target;

    View view;
    target.username = Utils.findRequiredViewAsType(source, R.id._met_username, "field 'username'", MaterialEditText.class);
    target._met_username2 = Utils.findRequiredViewAsType(source, R.id._met_username2, "field '_met_username2'", MaterialEditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id._met_password, "field 'password'", MaterialEditText.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
    target._ll_forget = Utils.findRequiredViewAsType(source, R.id._ll_forget, "field '_ll_forget'", LinearLayout.class);
    target._ll_login = Utils.findRequiredViewAsType(source, R.id._ll_login, "field '_ll_login'", LinearLayout.class);
    // The local view is reused for every click target; copying each one into its own field is what
    // lets unbind reach it afterwards.
    view = Utils.findRequiredView(source, R.id._btn_login, "method 'send'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.send();
      }
    });
    // register is bound to the source view itself
    view = source;
    // A tap anywhere in the source that no clickable child handles reaches this listener and calls
    // register; children with their own handlers, such as the send button, take their own clicks.
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.register();
      }
    });
    // The register text has a separate handler from the root, so tapping it calls
    // _tv_registerClicked and not register.
    view = Utils.findRequiredView(source, R.id._tv_register, "method '_tv_registerClicked'");
    registerTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target._tv_registerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id._tv_forget_password, "method '_tv_forget_passwordClicked'");
    forgetPasswordTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target._tv_forget_passwordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id._btn_forget_password, "method '_btn_forget_passwordClicked'");
    forgetPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target._btn_forget_passwordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LoginDialog target = this.target;
    // unbind is allowed once; the second call throws before anything is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;
    target._met_username2 = null;
    target.password = null;
    target._li_progress = null;
    target._ll_forget = null;
    target._ll_login = null;

    // Every stored view has its listener set to null before the reference is dropped, so none of
    // the five views keeps calling into the dialog.
    sendView.setOnClickListener(null);
    sendView = null;
    forgetPasswordTextView.setOnClickListener(null);
    forgetPasswordTextView = null;
    registerTextView.setOnClickListener(null);
    registerTextView = null;
    rootView.setOnClickListener(null);
    rootView = null;
    forgetPasswordButtonView.setOnClickListener(null);
    forgetPasswordButtonView = null;
  }
}
