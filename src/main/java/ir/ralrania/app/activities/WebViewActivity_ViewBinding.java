/*
 * Connects WebViewActivity's toolbar, web view and progress frame to the views under a given root
 * and later releases them. The constructor fills the three fields, and unbind nulls them and may
 * run only once.
 */
package ir.ralrania.app.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from source or the view is not of the requested
        // type; the quoted text names the field in that message.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.content_web_view = Utils.findRequiredViewAsType(source, R.id.content_web_view, "field 'content_web_view'", WebView.class);
        target._fr_progress = Utils.findRequiredViewAsType(source, R.id._fr_progress, "field '_fr_progress'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        // A second unbind is rejected because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.content_web_view = null;
        target._fr_progress = null;
    }
}
