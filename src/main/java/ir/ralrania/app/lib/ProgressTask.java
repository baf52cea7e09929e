package ir.ralrania.app.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ralrania.app.R;

/**
 * A task that shows its progress view while it runs and hides it when it is done. After a failure
 * the subclass calls showError(): the progress view then shows a "try again" text, and a tap on it
 * runs the listener given to setRetryListener.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String RETRY_TAG = "progress_task_retry";

    private final Context context;
    private final View progressView;
    private View.OnClickListener retryListener;

    public ProgressTask(Context context, View progressView) {
        this.context = context;
        this.progressView = progressView;
    }

    public ProgressTask(Fragment fragment, View progressView) {
        this(fragment.getActivity(), progressView);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showRetryText(false);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        progressView.setVisibility(View.GONE);
    }

    public void showError() {
        showRetryText(true);
        progressView.setVisibility(View.VISIBLE);
    }

    public void setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    /**
     * Shows the retry text in place of the progress view's own children, or the other way round.
     * The text is added to the progress view the first time it is needed.
     */
    private void showRetryText(boolean show) {
        if (!(progressView instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) progressView;
        View retry = group.findViewWithTag(RETRY_TAG);
        if (retry == null) {
            if (!show) {
                return;
            }
            TextView text = new TextView(context);
            text.setTag(RETRY_TAG);
            text.setText(R.string.try_again);
            text.setGravity(Gravity.CENTER);
            group.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            retry = text;
        }
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setVisibility((child == retry) == show ? View.VISIBLE : View.GONE);
        }
    }
}
