package ir.ralrania.app.lib;

import android.widget.Toast;

import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadRequest;
import com.dd.processbutton.iml.SubmitProcessButton;

import ir.ralrania.app.R;
import ir.ralrania.app.lib.storage.FavoritesStore;
import ir.ralrania.app.model.QuestionModel;

/**
 * Shows the download of one question's file (the given request) on its button: the percentage
 * while it runs, the open label once the file is complete, when the question is also recorded as
 * downloaded, and the error state when it fails.
 */
public class DownloadCallback implements CallBack {

    private final SubmitProcessButton button;
    private final QuestionModel question;

    public DownloadCallback(SubmitProcessButton button, QuestionModel question, DownloadRequest request) {
        this.button = button;
        this.question = question;
    }

    @Override
    public void onStarted() {
        button.setProgress(1);
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected(long total, boolean isRangeSupport) {
    }

    @Override
    public void onProgress(long finished, long total, int progress) {
        // 0 would show the idle label and 100 the complete one, so a running download stays
        // between them.
        button.setProgress(Math.max(1, Math.min(progress, 99)));
    }

    @Override
    public void onCompleted() {
        new FavoritesStore(button.getContext()).addDownload(question);
        button.setProgress(100);
        button.setText("بازکردن");
    }

    @Override
    public void onDownloadPaused() {
        button.setProgress(0);
    }

    @Override
    public void onFailed(DownloadException e) {
        button.setProgress(-1);
        Toast.makeText(button.getContext(), R.string.error_in_download_plz_try_again, Toast.LENGTH_SHORT).show();
    }
}
