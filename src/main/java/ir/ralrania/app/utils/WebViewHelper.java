/*
 * Sets up a WebView with zoom off, cache-first loading and cleared history, plus a client that
 * keeps the view hidden while a page loads. Load progress shows in the given ProgressBar, or, when
 * that is null, in a SpotsDialog created here. Tapped links never load inside the WebView. Links
 * with the app's custom scheme open FullScreenImageActivity, and other links open in a Custom Tab.
 */
package ir.ralrania.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.FullScreenImageActivity;

public class WebViewHelper {

    public static void configureWebView(final WebView webView, final Context context, final ProgressBar progressBar) {

        // Stays null when a progress bar is given; the client's callbacks then take the
        // progress-bar branches, so the dialog is never used.
        android.app.AlertDialog loadingDialog = null;

        // Without a progress bar, a loading dialog shows the page state instead
        if (progressBar == null) {
            loadingDialog = new SpotsDialog(context, R.style.DialogLoading);
        }

        // The anonymous client can only capture effectively final locals, and loadingDialog is
        // assigned twice.
        final android.app.AlertDialog finalLoadingDialog = loadingDialog;

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAppCacheEnabled(true);
        // Cached copies are used whenever present, even expired ones; the network is used only
        // when the cache has no copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.setHorizontalScrollBarEnabled(true);
        // With false, only the in-memory cache is cleared; the disk cache that cache-first loading
        // reads from is kept.
        webView.clearCache(false);
        webView.clearHistory();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both branches reveal the page; they differ only in which progress indicator is
                // removed.
                if (progressBar == null) {
                    finalLoadingDialog.dismiss();
                    webView.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressBar == null) {
                    finalLoadingDialog.show();
                    // The view stays invisible until onPageFinished, so a page that is still
                    // rendering is not shown.
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The platform calls this request-taking overload only from API level 23, and for
                // subresources as well as the main page, so a failed image or script also hides
                // the page and removes the indicator.
                super.onReceivedError(view, request, error);
                if (progressBar == null) {
                    finalLoadingDialog.dismiss();
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the app scheme open the picture in full screen
                if (url != null && url.startsWith("exampleapp://")) {
                    String[] pic = url.split("exampleapp://");
                    Intent intent = new Intent(context, FullScreenImageActivity.class);
                    intent.putExtra("pic", pic[1]);
                    context.startActivity(intent);
                } else if (url != null && (!url.startsWith("http://") || !url.startsWith("https://")))
                {
                    // The Custom Tab gets the default share item, shows the page title and uses
                    // bg_action_bar as its toolbar color.
                    android.support.customtabs.CustomTabsIntent.Builder intentBuilder = new android.support.customtabs.CustomTabsIntent.Builder();
                    intentBuilder.addDefaultShareMenuItem().setToolbarColor(context.getResources().getColor(R.color.bg_action_bar)).setShowTitle(true);
                    android.support.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.launchUrl(context, Uri.parse(url));
                }
                // Returning true for every URL, null included, keeps the WebView from navigating
                // by itself when a link is tapped.
                return true;
            }
        });

    }

}
