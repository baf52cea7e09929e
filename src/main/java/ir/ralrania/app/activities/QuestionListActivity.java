/*
 * Lists the questions for four ids taken from the launching intent, or opens one question's
 * details directly. When the intent has no extras, onCreate shows an error toast and fetches
 * nothing. Otherwise QuestionListTask fetches the list on a background thread, and showResult
 * handles each outcome. A null result shows an error with a retry. An empty array shows the empty
 * text. Without an "id" extra the list is shown, and tapping an item opens DetailActivity and logs
 * an analytics event. With an "id" extra, DetailActivity is opened for the matching question.
 */
package ir.ralrania.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alirezaafkar.toolbar.Toolbar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ir.ralrania.app.Global;
import ir.ralrania.app.R;
import ir.ralrania.app.adapters.QuestionAdapter;
import ir.ralrania.app.lib.ProgressTask;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.QuestionModel;

public class QuestionListActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    @BindView(R.id._toolbar)
    Toolbar toolbar;

    @BindView(R.id._li_progress)
    FrameLayout _li_progress;

    @BindView(R.id._rc_list)
    RecyclerView _rc_list;

    @BindView(R.id._tv_empty)
    TextView _tv_empty;

    /**
     * Kept in a field so the retry listener can run the same request again.
     */
    Integer[] ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        toolbar.setOnMenuItemClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // s4 arrives as a String and is parsed, so a non-numeric value throws before any task
            // starts.
            ids = new Integer[]{
                    bundle.getInt("s1"),
                    bundle.getInt("s2"),
                    bundle.getInt("s3"),
                    Integer.parseInt(bundle.getString("s4"))
            };
            new QuestionListTask(this, _li_progress)
                    .execute(ids);
        } else {
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Called from the task's background thread and reads indexes 0 to 3 of the ids.
     */
    protected RalraniaModel fetchQuestionList(Integer... integers) {
        return new RalraniaModel.fromServer()
                .getQuestionList(integers[0], integers[1], integers[2], integers[3]);
    }

    private class QuestionListTask extends ProgressTask {

        public QuestionListTask(Activity activity, View layout) {
            super(activity, layout);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was given the Integer[] ids.
            return fetchQuestionList((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            showResult((RalraniaModel) result);
        }

        protected void showResult(final RalraniaModel result) {
            if (result == null) {
                showError();
                // Retry builds a new task instance, because an AsyncTask can be executed only
                // once.
                setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new QuestionListTask(QuestionListActivity.this, _li_progress)
                                .execute(ids);
                    }
                });
                return;
            }
            // The empty case shows _tv_empty and sets no adapter on the list.
            if (result.getQuestion().length == 0) {
                _tv_empty.setVisibility(View.VISIBLE);
            } else {
                _tv_empty.setVisibility(View.GONE);
                // -1 is the default when no "id" extra exists, and it selects the normal list
                // mode. For example, an extra of 7 skips the list and opens the details of the
                // question whose id is 7.
                final int id = getIntent().getIntExtra("id", -1);
                if (id == -1) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(QuestionListActivity.this, LinearLayoutManager.VERTICAL, false);
                    _rc_list.setLayoutManager(linearLayoutManager);

                    QuestionAdapter adapter = new QuestionAdapter(result.getQuestion());
                    adapter.setListener(new QuestionAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(QuestionAdapter adapter, int position, QuestionModel question) {
                            Intent i = new Intent(QuestionListActivity.this, DetailActivity.class);
                            // The whole question goes in as an extra, and its author is passed
                            // separately under "author" for DetailActivity.
                            i.putExtra("question", question);
                            i.putExtra("author", question.getAuthor());
                            startActivity(i);
                            Tracker t = ((Global) QuestionListActivity.this.getApplication()).getTracker();
                            // The category, action and label are sent as written, with the
                            // question id as the event value.
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Download")
                                    .setAction("Curse")
                                    .setLabel(String.format("FileName: %s ,size: %s", question.getFileName(), question.getSize()))
                                    .setValue(question.getId())
                                    .build());
                        }
                    });
                    _rc_list.setAdapter(adapter);
                } else {
                    // A specific question was requested: open its details directly
                    for (QuestionModel model : result.getQuestion()) {
                        // Every question whose id matches starts DetailActivity. When none match,
                        // nothing opens and the list has no adapter.
                        if (model.getId() == id) {
                            Intent i = new Intent(QuestionListActivity.this, DetailActivity.class);
                            i.putExtra("question", model);
                            i.putExtra("author", model.getAuthor());
                            startActivity(i);
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Adds nothing beyond the base class's pre-execute step.
            super.onPreExecute();
        }
    }
}
