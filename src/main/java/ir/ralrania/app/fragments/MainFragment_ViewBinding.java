/*
 * Connects MainFragment's view fields and click handlers to the views under a layout root, and
 * undoes this in unbind. The constructor finds each view by id and casts it into its field. For
 * each clickable id it attaches a debounced listener that calls the fragment's handler, and keeps
 * that view for later. unbind clears the fragment's view fields, detaches the kept listeners and
 * nulls the target, so a second call throws.
 */
package ir.ralrania.app.fragments;

import android.support.annotation.CallSuper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is null after unbind, which is how a repeated unbind is detected.
   */
  private MainFragment target;

  /**
   * This field and the six after it hold the views that got a click listener, so unbind can remove
   * each listener.
   */
  private View profileNameView;

  private View registerLoginView;

  private View logoutView;

  private View shareView;

  private View faveView;

  private View hamkariView;

  private View emailView;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view is of another
    // class. The string names the field in that error.
    target._rc_list = Utils.findRequiredViewAsType(source, R.id._rc_list, "field '_rc_list'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id._toolbar, "field 'toolbar'", Toolbar.class);
    target.drawer_layout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer_layout'", DrawerLayout.class);
    View view;
    // This view is both a field and a click target, so it is found once, cast for the field and
    // then given a listener.
    view = Utils.findRequiredView(source, R.id._tv_profile_name, "field '_tv_profile_name' and method '_tv_profile_nameClicked'");
    target._tv_profile_name = Utils.castView(view, R.id._tv_profile_name, "field '_tv_profile_name'", TextView.class);
    profileNameView = view;
    // The debouncing listener ignores a tap that arrives before the previous tap's reset has run,
    // so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target._tv_profile_nameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id._tv_register_login, "field '_tv_register_login' and method '_tv_register_loginClicked'");
    target._tv_register_login = Utils.castView(view, R.id._tv_register_login, "field '_tv_register_login'", TextView.class);
    registerLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target._tv_register_loginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id._tv_logout, "field '_tv_logout' and method '_tv_logoutClicked'");
    target._tv_logout = Utils.castView(view, R.id._tv_logout, "field '_tv_logout'", TextView.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to the handler's TextView parameter and fails if the
        // view has another type.
        target._tv_logoutClicked(Utils.castParam(p0, "doClick", 0, "_tv_logoutClicked", 0));
      }
    });
    target._frame_main = Utils.findRequiredViewAsType(source, R.id._frame_main, "field '_frame_main'", FrameLayout.class);
    target._li_profile = Utils.findRequiredViewAsType(source, R.id._li_profile, "field '_li_profile'", LinearLayout.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target._sv_search = Utils.findRequiredViewAsType(source, R.id._sv_search, "field '_sv_search'", EditText.class);
    // The share view has no field, only a click handler, so it is kept only for unbind.
    view = Utils.findRequiredView(source, R.id._img_share, "method '_img_shareClicked'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target._img_shareClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id._tv_fave, "method '_tv_faveClicked'");
    faveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target._tv_faveClicked(Utils.castParam(p0, "doClick", 0, "_tv_faveClicked", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id._tv_hamkari, "method '_tv_hamkariClicked'");
    hamkariView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target._tv_hamkariClicked(Utils.castParam(p0, "doClick", 0, "_tv_hamkariClicked", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id._tv_email, "method '_tv_emailClicked'");
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target._tv_emailClicked(Utils.castParam(p0, "doClick", 0, "_tv_emailClicked", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._rc_list = null;
    target.toolbar = null;
    target.drawer_layout = null;
    target._tv_profile_name = null;
    target._tv_register_login = null;
    target._tv_logout = null;
    target._frame_main = null;
    target._li_profile = null;
    target._li_progress = null;
    target.imageView = null;
    target._sv_search = null;

    // Removing the listeners stops these views from reaching the fragment through the anonymous
    // callbacks.
    profileNameView.setOnClickListener(null);
    profileNameView = null;
    registerLoginView.setOnClickListener(null);
    registerLoginView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    faveView.setOnClickListener(null);
    faveView = null;
    hamkariView.setOnClickListener(null);
    hamkariView = null;
    emailView.setOnClickListener(null);
    emailView = null;
  }
}
