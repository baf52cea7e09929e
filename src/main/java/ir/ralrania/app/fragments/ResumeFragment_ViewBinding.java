/*
 * Connects ResumeFragment's picture field, its three-element text array and its three click
 * handlers to views under a layout root, and removes them in unbind. The clickable views are kept
 * in fields so unbind can detach their listeners. Each lookup throws when an id is missing or the
 * view has the wrong type.
 */
package ir.ralrania.app.fragments;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class ResumeFragment_ViewBinding implements Unbinder {
  private ResumeFragment target;

  private View imgTlgView;

  private View imgInsView;

  private View phoneView;

  /**
   * The picture field is filled first. The three clickable views are then found and given
   * listeners, and the text array is built last.
   */
  public ResumeFragment_ViewBinding(final ResumeFragment target, View source) {
    this.target = target;

    target._img_pic = Utils.findRequiredViewAsType(source, R.id._img_pic, "field '_img_pic'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id._img_tlg, "method 'telegramClick'");
    imgTlgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.telegramClick();
      }
    });
    view = Utils.findRequiredView(source, R.id._img_ins, "method 'instagramClick'");
    imgInsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.instagramClick();
      }
    });
    // _tv_phone is both a click target here and the third entry of textViews, so the same view
    // shows the number and starts the call.
    view = Utils.findRequiredView(source, R.id._tv_phone, "method 'phoneClick'");
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneClick();
      }
    });
    // The array is built in the same order as the @BindViews ids, so the fragment's indexes 0, 1
    // and 2 map to about, name and phone.
    target.textViews = Utils.arrayOf(new TextView[] {
      Utils.findRequiredViewAsType(source, R.id._tv_about, "field 'textViews'", TextView.class),
      Utils.findRequiredViewAsType(source, R.id._tv_name, "field 'textViews'", TextView.class),
      Utils.findRequiredViewAsType(source, R.id._tv_phone, "field 'textViews'", TextView.class)});
  }

  @Override
  @CallSuper
  public void unbind() {
    ResumeFragment target = this.target;
    // A repeated unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._img_pic = null;
    target.textViews = null;

    imgTlgView.setOnClickListener(null);
    imgTlgView = null;
    imgInsView.setOnClickListener(null);
    imgInsView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
  }
}
