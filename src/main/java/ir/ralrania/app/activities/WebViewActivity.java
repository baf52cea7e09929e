/*
 * Shows one web page inside the app. onCreate binds the toolbar, web view and progress frame, sets
 * an optional toolbar title from the "title" extra, and loads the URL from the extra named by
 * linkKey. A WebViewClient swaps the progress frame and the page as loading starts and finishes,
 * and hands any further navigation to an external VIEW intent. Any toolbar menu item closes the
 * activity.
 */
package ir.ralrania.app.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Extra key under which callers put the URL to open; onCreate reads it with getString, so the
     * value must be a String.
     */
    public static String linkKey = "link";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.content_web_view)
    WebView content_web_view;
    @BindView(R.id._fr_progress)
    FrameLayout _fr_progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        // The title extra is optional; without it the toolbar keeps its default title.
        if (getIntent().getExtras().getString("title") != null)
            toolbar.setTitle(getIntent().getExtras().getString("title"));
        content_web_view.loadUrl(getIntent().getExtras().getString(linkKey));
        content_web_view.getSettings().setUserAgentString("ralrania");
        // onPageStarted and onPageFinished toggle the same two views in opposite directions, so
        // the progress frame is visible while a page loads and the page is visible once it has
        // finished.
        content_web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                _fr_progress.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                content_web_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                _fr_progress.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }

            // Used on API 24 and later. Returning true stops the WebView from loading the link
            // itself, so each link followed from the page opens in whatever app handles a VIEW
            // intent for that URI.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                request.getUrl());
                startActivity(viewIntent);
                return true;
            }

            // Counterpart for older APIs that receives the URL as a string, parses it into a Uri
            // and hands it off the same way.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                startActivity(viewIntent);
                return true;
            }
        });
        content_web_view.getSettings().setJavaScriptEnabled(true);
        // Every menu item ends the activity, whatever its id.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return true;
            }
        });
    }
}
