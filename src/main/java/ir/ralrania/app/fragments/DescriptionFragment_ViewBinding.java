/*
 * Finds each view of the description layout and sets it on the fragment, hooks the download
 * button's clicks to _btn_downloadClicked, and clears all of this on unbind.
 */
package ir.ralrania.app.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.processbutton.iml.SubmitProcessButton;

import ir.ralrania.app.R;

public class DescriptionFragment_ViewBinding implements Unbinder {
  private DescriptionFragment target;

  private View downloadButton;

  public DescriptionFragment_ViewBinding(final DescriptionFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click binding, so the view must exist and be a
    // SubmitProcessButton, or castView throws.
    view = Utils.findRequiredView(source, R.id._btn_download, "field '_btn_download' and method '_btn_downloadClicked'");
    target._btn_download = Utils.castView(view, R.id._btn_download, "field '_btn_download'", SubmitProcessButton.class);
    downloadButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked view to the parameter type the handler declares.
        target._btn_downloadClicked((SubmitProcessButton) Utils.castParam(v, "doClick", 0, "_btn_downloadClicked", 0));
      }
    });
    target.webView = Utils.findRequiredViewAsType(source, R.id._web_description, "field 'webView'", WebView.class);
    target._tv_description = Utils.findRequiredViewAsType(source, R.id._tv_description, "field '_tv_description'", TextView.class);
    target._sc_description = Utils.findRequiredViewAsType(source, R.id._sc_description, "field '_sc_description'", ScrollView.class);
    // These two views are optional: a layout without them leaves the fields null instead of
    // throwing.
    target._fr_web = Utils.findOptionalViewAsType(source, R.id._fr_web, "field '_fr_web'", FrameLayout.class);
    target._pg_web_view = Utils.findOptionalViewAsType(source, R.id._pg_web_view, "field '_pg_web_view'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DescriptionFragment target = this.target;
    // Calling unbind twice throws, because the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._btn_download = null;
    target.webView = null;
    target._tv_description = null;
    target._sc_description = null;
    target._fr_web = null;
    target._pg_web_view = null;

    // Clearing the listener stops the button from keeping the fragment reachable after unbind.
    downloadButton.setOnClickListener(null);
    downloadButton = null;
  }
}
