/*
 * Shows a web page in an observable web view whose address arrives in the arguments under
 * LAST_UPDATE_KEY. onCreate reads the address and the analytics tracker. onCreateView configures
 * the web view and its progress bar through WebViewHelper, loads the page and sends scroll events
 * to the host activity when it implements the callbacks.
 */
package ir.ralrania.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.android.gms.analytics.Tracker;

import ir.ralrania.app.R;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.ApplicationRalraNia;
import ir.ralrania.app.utils.WebViewHelper;

public class WebInfoFragment extends Fragment {
    String url;
    Tracker tracker = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        ObservableWebView webView = (ObservableWebView) view.findViewById(R.id.scroll);
        ProgressBar progressBarWebView = (ProgressBar) view.findViewById(R.id.progress_web_view);
        // Configuration comes before loadUrl so the first load already uses it.
        WebViewHelper.configureWebView(webView, getContext(), progressBarWebView);
        webView.loadUrl(url);
        Activity activity = getActivity();
        // Requires a non-null activity with a container view, to which the web view can hand
        // touches.
        webView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.container));
        if (activity instanceof ObservableScrollViewCallbacks) {
            webView.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            url = getArguments().getString(AppConstants.LAST_UPDATE_KEY);

        if (getActivity() != null)
            tracker = ((ApplicationRalraNia) getActivity().getApplication()).getTracker();
    }
}
