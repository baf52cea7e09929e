/*
 * Handles the lifecycle of MainActivity's view bindings: the constructor fills both fields from
 * the given root view, and unbind sets them and its own target back to null.
 */
package ir.ralrania.app.activities;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

/**
 * Assigns MainActivity's bottomNavigation and progressLayout by id from the inflated layout.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // A missing view, or a view of another type, throws during construction.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id._li_progress, "field 'progressLayout'", FrameLayout.class);
    target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id._bottom_navigation, "field 'bottomNavigation'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Only one unbind is allowed; the first call nulls the target, so a repeat throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.bottomNavigation = null;
  }
}
