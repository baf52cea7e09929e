/*
 * Lists QuestionModel entries with a title, a year and one button that either downloads the
 * entry's file or opens the stored file. On each bind the adapter asks FavoritesStore whether a
 * download record exists for the model's id. Without a record, the button starts a DownloadManager
 * download that a DownloadCallback follows, or it shows a LoginDialog when RalraniaModel.isLogined
 * is false. With a record, the button tells the OnDownloadListener and opens the file. The login
 * check and the dialog both use the activity passed to setActivity.
 */
package ir.ralrania.app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;
import com.dd.processbutton.iml.SubmitProcessButton;

import ir.ralrania.app.R;
import ir.ralrania.app.dialog.LoginDialog;
import ir.ralrania.app.lib.DownloadCallback;
import ir.ralrania.app.lib.storage.FavoritesStore;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.QuestionModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;

public class QuestionDownloadListAdapter extends RecyclerView.Adapter<QuestionDownloadListAdapter.MyViewHolder> {
    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id._btn_download)
        SubmitProcessButton _btn_download;
        @BindView(R.id._tv_title)
        TextView _tv_title;
        @BindView(R.id._img_pic)
        ImageView _img_pic;
        @BindView(R.id._tv_year)
        TextView _tv_year;
        /** The page of the question last bound to this row, destroyed when the row is bound again. */
        WebView webView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);


        }
    }


    /**
     * A copy of the array given to the constructor, so later changes to that array do not reach
     * the adapter.
     */
    private ArrayList<QuestionModel> questions;

    /**
     * Told only when a row whose file is stored is tapped, before the file is opened.
     */
    OnDownloadListener listener;

    public void setListener(OnDownloadListener listener) {
        this.listener = listener;
    }


    public interface OnDownloadListener {
        void onDownload(QuestionDownloadListAdapter adaptor, View downloadView, int position, QuestionModel model);
    }

    private Activity activity;

    public QuestionDownloadListAdapter(QuestionModel[] questions) {

        this.questions = new ArrayList<>(Arrays.asList(questions));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the base class type (0), so all rows share one layout.
        return super.getItemViewType(position);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_download, parent, false);
        return new MyViewHolder(v);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final QuestionModel model = questions.get(position);
        holder._tv_title.setText(model.getTitle());
        holder._tv_year.setText(model.getYear());

        // Stays null when building the request throws, and that null is then passed to the tap
        // handlers and the callback.
        DownloadRequest requestFile = null;
        try {
            requestFile = model.getRequestDownloadFile(holder._tv_title.getContext());
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        final DownloadRequest request = requestFile;

        if (model.getLink() != null && !model.getLink().isEmpty()) {
            // A row whose model has no link keeps the WebView left from an earlier bind.
            if (holder.webView != null) holder.webView.destroy();
            WebView myWebView = holder.webView = new WebView(holder._tv_title.getContext());


            myWebView.loadUrl(model.getLink());
            myWebView.getSettings().setJavaScriptEnabled(true);
        }


        // The font is read from assets on every bind, using the path held in the font_path string
        // resource.
        holder._btn_download.setTypeface(Typeface.createFromAsset(holder._btn_download.getContext().getAssets(), holder._btn_download.getContext().getString(R.string.font_path)));

        final DownloadCallback callback = new DownloadCallback(holder._btn_download, model, request);

        // A new store is made on each bind, and the tap listener below uses it to check again at
        // tap time.
        FavoritesStore favDb = new FavoritesStore(holder._tv_title.getContext());

        // Only exactly one record counts as stored, so zero records or more than one are treated
        // as not downloaded.
        boolean isExist = favDb.findDownload(model.getId()).size() == 1 ? true : false;

        if (!isExist) {

            // Progress 0 gives back the download label, which a row last bound to a stored one lost.
            holder._btn_download.setProgress(0);
            holder._btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Downloaded since the row was bound (DownloadCallback only relabels the
                    // button): bind it again, which gives the button its open listener, and take it.
                    if (favDb.findDownload(model.getId()).size() == 1) {
                        onBindViewHolder(holder, position);
                        holder._btn_download.performClick();
                        return;
                    }

                    if (RalraniaModel.isLogined(activity)) {
                        // The model id as a string serves as the download tag, so id 17 gives
                        // "17".
                        DownloadManager.getInstance().download(request, model.getId() + "", callback);
                    } else {
                        LoginDialog loginDialog = new LoginDialog(activity);
                        loginDialog.setOwnerActivity(activity);
                        loginDialog.show();
                    }

                }
            });

        } else {
            // A fixed label for the stored state, and progress 100 puts the button into its
            // finished state.
            holder._btn_download.setText("بازکردن");
            holder._btn_download.setProgress(100);
            holder._btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // The listener hears of the tap before the file is opened, and it is told
                        // even when opening fails.
                        listener.onDownload(QuestionDownloadListAdapter.this, v, position, model);
                    }

                    try {
                        model.openFile(holder._btn_download.getContext());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // If opening the stored file throws, the file is downloaded again with the
                        // same request and callback.
                        DownloadManager.getInstance().download(request, model.getId() + "", callback);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }


}
