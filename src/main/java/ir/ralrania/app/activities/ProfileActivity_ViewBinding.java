/*
 * Fills the profile screen's view fields in ProfileActivity and wires two click handlers, then
 * undoes both on unbind. The constructor looks up each view by id inside the source view and casts
 * it to the field's type, so a missing id or a wrong type fails with an exception naming the
 * quoted field. The picture and register views are also kept in this class's own fields, because
 * unbind clears the activity's fields first and still needs these views to remove their listeners.
 * unbind works once; after it, target is null and a second call throws.
 */
package ir.ralrania.app.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private ProfileActivity target;

  /**
   * Held only so unbind can remove the picture's click listener after target.picture has been set
   * to null.
   */
  private View pictureView;

  private View registerView;

  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id._toolbar, "field 'toolbar'", Toolbar.class);
    target._sp_city = Utils.findRequiredViewAsType(source, R.id._sp_city, "field '_sp_city'", Spinner.class);
    target._sp_base = Utils.findRequiredViewAsType(source, R.id._sp_base, "field '_sp_base'", Spinner.class);
    target._et_name = Utils.findRequiredViewAsType(source, R.id._et_name, "field '_et_name'", EditText.class);
    target._et_email = Utils.findRequiredViewAsType(source, R.id._et_email, "field '_et_email'", EditText.class);
    target._et_neighborhoods = Utils.findRequiredViewAsType(source, R.id._et_neighborhoods, "field '_et_neighborhoods'", EditText.class);
    target._et_major = Utils.findRequiredViewAsType(source, R.id._et_major, "field '_et_major'", EditText.class);
    target._et_password = Utils.findRequiredViewAsType(source, R.id._et_password, "field '_et_password'", EditText.class);
    target._et_password_confirm = Utils.findRequiredViewAsType(source, R.id._et_password_confirm, "field '_et_password_confirm'", EditText.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
    // Lookup and cast are separate steps so one View object can fill the field and also receive
    // the listener; the description names both uses so an error message shows which binding
    // failed.
    view = Utils.findRequiredView(source, R.id.picture, "field 'picture' and method 'pictureClicked'");
    target.picture = Utils.castView(view, R.id.picture, "field 'picture'", ImageView.class);
    pictureView = view;
    // ButterKnife's debouncing listener ignores a second tap that arrives before the first one has
    // been handled, so a rapid double tap calls pictureClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pictureClicked();
      }
    });
    target._tv_major = Utils.findRequiredViewAsType(source, R.id._tv_major, "field '_tv_major'", TextView.class);
    target._tv_neighborhoods = Utils.findRequiredViewAsType(source, R.id._tv_neighborhoods, "field '_tv_neighborhoods'", TextView.class);
    target.content_register = Utils.findRequiredViewAsType(source, R.id.content_register, "field 'content_register'", RelativeLayout.class);
    // A click on this button runs _btn_editClicked on the activity.
    view = Utils.findRequiredView(source, R.id._btn_register, "field '_btn_register' and method '_btn_editClicked'");
    target._btn_register = Utils.castView(view, R.id._btn_register, "field '_btn_register'", Button.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target._btn_editClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // Reading into a local and clearing this.target before the field nulling makes any later
    // unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target._sp_city = null;
    target._sp_base = null;
    target._et_name = null;
    target._et_email = null;
    target._et_neighborhoods = null;
    target._et_major = null;
    target._et_password = null;
    target._et_password_confirm = null;
    target._li_progress = null;
    target.picture = null;
    target._tv_major = null;
    target._tv_neighborhoods = null;
    target.content_register = null;
    target._btn_register = null;

    // Removing the listeners drops the anonymous listeners, which hold the activity as their
    // captured final target.
    pictureView.setOnClickListener(null);
    pictureView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
