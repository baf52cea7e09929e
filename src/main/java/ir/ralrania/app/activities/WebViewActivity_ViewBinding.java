package ir.ralrania.app.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        target.toolbar = b_2.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.content_web_view = b_2.b(source, R.id.content_web_view, "field 'content_web_view'", WebView.class);
        target._fr_progress = b_2.b(source, R.id._fr_progress, "field '_fr_progress'", FrameLayout.class);
    }

}
