/*
 * Shows one question either in a JavaScript-enabled WebView or as scrollable text, plus a button
 * that downloads the question's file or opens it once it is stored. The button's state comes from
 * FavoritesStore: exactly one download record for the question id means the file counts as
 * downloaded. Clicks, and touches routed through onTouch, go to the synchronized
 * _btn_downloadClicked. That method requires a login and otherwise shows LoginDialog.
 */
package ir.ralrania.app.fragments;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;
import com.dd.processbutton.iml.SubmitProcessButton;

import ir.ralrania.app.R;
import ir.ralrania.app.activities.DetailActivity;
import ir.ralrania.app.dialog.LoginDialog;
import ir.ralrania.app.lib.DownloadCallback;
import ir.ralrania.app.lib.storage.FavoritesStore;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.QuestionModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

/**
 * Shows a question either as its link in a WebView or as plain text, plus a download/open button.
 * setQuestion is called before the view is created; a fragment the system made again without it
 * shows the question of its DetailActivity.
 */
public class DescriptionFragment extends Fragment implements View.OnTouchListener {
    /**
     * Static, so one flag is shared by every instance; the login dialog is built only while the
     * flag is true.
     */
    static boolean loginDialogOpen = true;

    @BindView(R.id._btn_download)
    SubmitProcessButton _btn_download;

    @BindView(R.id._web_description)
    WebView webView;

    @BindView(R.id._fr_web)
    FrameLayout _fr_web;

    @BindView(R.id._pg_web_view)
    ProgressBar _pg_web_view;


    @BindView(R.id._sc_description)
    ScrollView _sc_description;

    @BindView(R.id._tv_description)
    TextView _tv_description;

    /**
     * Set through setQuestion, or otherwise read from the host DetailActivity in onCreateView.
     */
    private QuestionModel question;

    public void setQuestion(QuestionModel question) {
        this.question = question;
    }

    public DescriptionFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_description, container, false);
        ButterKnife.bind(this, view);
        if (question == null) question = ((DetailActivity) getActivity()).getQuestion();


        webView.getSettings().setUserAgentString("ralrania");
        // Hides the WebView and shows the progress bar while a page loads, then swaps them back
        // when the page finishes.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                _pg_web_view.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                _pg_web_view.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);


        // A non-empty link wins: the page is loaded and the text views are hidden. Otherwise the
        // description text is shown and the web views are hidden.
        if (question != null && question.getLink()!=null && !question.getLink().isEmpty()) {
            webView.loadUrl(question.getLink());
            _tv_description.setVisibility(View.GONE);
            _sc_description.setVisibility(View.GONE);

            webView.setVisibility(View.VISIBLE);
            _fr_web.setVisibility(View.VISIBLE);

        } else {
            _tv_description.setText(question.getDescription());
            _tv_description.setVisibility(View.VISIBLE);
            _sc_description.setVisibility(View.VISIBLE);

            webView.setVisibility(View.GONE);
            _fr_web.setVisibility(View.GONE);
        }

        _btn_download.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                getString(R.string.font_path)));

        // Exactly one stored download record marks the file as present, so the button shows the
        // fixed literal label at full progress; any other count offers a download.
        if (new FavoritesStore(getActivity()).findDownload(question.getId()).size() == 1) {
            _btn_download.setText("بازکردن");
            _btn_download.setProgress(100);
        } else {

            // With a size of "3 MB", the label becomes the download string followed by two spaces
            // and "(3 MB)"; a null or empty size leaves just the download string.
            if (question.getSize() != null && !question.getSize().isEmpty())
                _btn_download.setText(getActivity()
                        .getString(R.string.download) + "  (" + question.getSize() + ")");
            else
                _btn_download.setText(getActivity()
                        .getString(R.string.download));
        }

        return view;
    }

    @OnClick(R.id._btn_download)
    synchronized void _btn_downloadClicked(SubmitProcessButton btn) {

        if (RalraniaModel.isLogined(getActivity())) {

            DownloadRequest request = null;
            // If building the request fails, the exception is only logged and request stays null.
            try {
                request = question.getRequestDownloadFile(getContext());
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            final DownloadCallback downloadCallback = new DownloadCallback(btn,
                    question, request);
            if (new FavoritesStore(btn.getContext())
                    .findDownload(question.getId()).size() != 1) {
                try {
                    // The question id as a String serves as the download tag; if starting the
                    // download throws, every download in the manager is paused.
                    DownloadManager.getInstance().download(request, "" + question.getId(), downloadCallback);
                } catch (Exception ex) {
                    DownloadManager.getInstance().pauseAll();
                }
            } else {
                btn.setText("بازکردن");
                btn.setProgress(100);
                try {
                    // When the stored file cannot be opened, the download is started again with
                    // the same request and tag.
                    question.openFile(getContext());
                } catch (IOException ex) {
                    ex.printStackTrace();
                    DownloadManager.getInstance().download(request, "" + question.getId(), downloadCallback);
                }
            }
        } else if (loginDialogOpen) {
            loginDialogOpen = false;
            LoginDialog dialog = new LoginDialog(getActivity());
            dialog.setOwnerActivity(getActivity());
            dialog.show();
            loginDialogOpen = true;
        }
    }

    /**
     * Routes a touch to the click handler. The cast requires the touched view to be a
     * SubmitProcessButton, and returning true consumes the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        _btn_downloadClicked((SubmitProcessButton) view);
        return true;
    }
}
