/*
 * Makes the camera and gallery buttons of a PicDialog call its _btn_cameraClicked and
 * _btn_galleryClicked methods. Each button is kept so unbind can remove its handler. The dialog
 * has no bound fields, so unbind only detaches the two listeners after checking that it has not
 * already run.
 */
package ir.ralrania.app.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class PicDialog_ViewBinding implements Unbinder {
  private PicDialog target;

  private View cameraView;

  private View galleryView;

  public PicDialog_ViewBinding(final PicDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id._btn_camera, "method '_btn_cameraClicked'");
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target._btn_cameraClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id._btn_gallery, "method '_btn_galleryClicked'");
    galleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target._btn_galleryClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PicDialog target = this.target;
    // A second unbind throws here and leaves both buttons untouched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    cameraView.setOnClickListener(null);
    cameraView = null;
    galleryView.setOnClickListener(null);
    galleryView = null;
  }
}
