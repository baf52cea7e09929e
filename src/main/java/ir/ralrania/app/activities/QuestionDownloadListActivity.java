/*
 * Shows the downloadable files for a selection made on an earlier screen, identified by four
 * values in the launching intent. onCreate reads those values into ids and starts
 * QuestionDownloadTask, a ProgressTask tied to the _li_progress layout. The task fetches the list
 * from the server in the background, then on the main thread builds the RecyclerView adapter. Each
 * download reported by the adapter sends an analytics event. Any toolbar menu item closes the
 * screen.
 */
package ir.ralrania.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alirezaafkar.toolbar.Toolbar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ir.ralrania.app.Global;
import ir.ralrania.app.R;
import ir.ralrania.app.adapters.QuestionDownloadListAdapter;
import ir.ralrania.app.lib.ProgressTask;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.QuestionModel;

public class QuestionDownloadListActivity extends AppCompatActivity implements
        Toolbar.OnMenuItemClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id._li_progress)
    FrameLayout _li_progress;

    @BindView(R.id._rc_list)
    RecyclerView _rc_list;

    Integer[] ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_download_list);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        toolbar.setOnMenuItemClickListener(this);
        // s1 to s3 are stored as ints, but s4 is stored as a String and must be parsed; a
        // non-numeric s4 throws NumberFormatException before the task starts. The order of the
        // four values matches the parameter order of the server call.
        ids = new Integer[]{
                extras.getInt("s1"),
                extras.getInt("s2"),
                extras.getInt("s3"),
                Integer.parseInt(extras.getString("s4"))
        };
        // execute passes the Integer[] as the task's parameter array, so doInBackground receives
        // it unchanged.
        new QuestionDownloadTask(this, _li_progress)
                .execute(ids);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Runs on the task's background thread and reads indexes 0 to 3, so it needs all four ids.
     */
    protected RalraniaModel fetchQuestionDownloadList(Integer... integers) {
        return new RalraniaModel.fromServer().getQuestionDownloadList(integers[0], integers[1], integers[2], integers[3]);
    }

    private class QuestionDownloadTask extends ProgressTask {

        public QuestionDownloadTask(Activity activity, View layout) {
            super(activity, layout);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because the array given to execute is an Integer[].
            return fetchQuestionDownloadList((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The base class handles its own post-execute step first, and then the list is shown.
            super.onPostExecute(result);
            showResult((RalraniaModel) result);
        }

        protected void showResult(RalraniaModel result) {
            // A failed fetch leaves the list unset, with no error message or retry on this screen.
            if (result == null) return;
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(QuestionDownloadListActivity.this, LinearLayoutManager.VERTICAL, false);
            _rc_list.setLayoutManager(linearLayoutManager);
            QuestionDownloadListAdapter adapter = new QuestionDownloadListAdapter(result.getQuestion());
            adapter.setActivity(QuestionDownloadListActivity.this);
            adapter.setListener(new QuestionDownloadListAdapter.OnDownloadListener() {
                @Override
                public void onDownload(QuestionDownloadListAdapter adapter, View v, int position, QuestionModel question) {
                    // The event label joins the file's name and size, for example "FileName: a.pdf
                    // ,size: 2MB", and its value is the question's id.
                    Tracker t = ((Global) QuestionDownloadListActivity.this.getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Download")
                            .setAction("Question")
                            .setLabel(String.format("FileName: %s ,size: %s", question.getFileName(), question.getSize()))
                            .setValue(question.getId())
                            .build());
                }
            });
            _rc_list.setAdapter(adapter);
        }
    }
}
