/*
 * Shows a paged list of questions fetched from the URL in the launching intent's QUESTIONURL
 * extra. onCreate wires the views, a refresh button and an endless-scroll listener, then starts
 * LoadQuestionsTask for the first page if the network is up. Each task sends an empty form body to
 * its URL off the UI thread and parses the data array and the pagination value. On success it
 * appends the page to questions, rebuilds the adapter and stores pagination in nextPageUrl, which
 * the scroll listener uses for the next request. hasConnection gates every request and shows the
 * error panel only while nothing has loaded yet.
 */
package ir.ralrania.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.FormBody;

import ir.ralrania.app.R;
import ir.ralrania.app.adapters.QuestionAdapter;
import ir.ralrania.app.model.QuestionModel;
import ir.ralrania.app.utils.BaseAsyncTask;
import ir.ralrania.app.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QuestionActivity extends AppCompatActivity
{
    private String questionUrl;
    /**
     * Every page loaded so far, in arrival order; its size decides between the full-screen and the
     * footer spinner, and whether an error replaces the list.
     */
    private ArrayList<QuestionModel> questions = new ArrayList<QuestionModel>();
    private RecyclerView recyclerView;
    private QuestionAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RelativeLayout errorLayout;
    private TextView errorText;
    private Button refreshButton;
    /**
     * loadingView covers an empty list; progressView is shown instead while later pages load, as
     * onPreExecute chooses.
     */
    private View loadingView;
    /**
     * Pagination text from the latest successful response; the literal text null marks that there
     * is no further page to request.
     */
    private String nextPageUrl;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        setupToolbar();
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout_question);
        refreshButton = (Button) findViewById(R.id.btn_error_refresh_question);
        errorText = (TextView) findViewById(R.id.txt_error_question);
        loadingView = findViewById(R.id.prg_loading_question);
        progressView = findViewById(R.id.progress);
        // Shown before any request is made; hasConnection hides it again when the device is
        // offline.
        loadingView.setVisibility(View.VISIBLE);

        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            questionUrl = b.getString("QUESTIONURL");
            Log.i("QUESTIONURL","is: "+questionUrl);
        }

        Log.i("URL is","url: " + questionUrl);

        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Retries from the original URL, not nextPageUrl, since the error panel holding
                // this button only appears while the list is empty.
                if (hasConnection())
                    new LoadQuestionsTask(questionUrl).execute(new Void[0]);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_ac_question);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QuestionAdapter(questions.toArray(new QuestionModel[0]));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount)
            {
                // A JSON null pagination is read by getString as the text null, so this comparison
                // stops requests after the last page.
                if (!nextPageUrl.equals("null"))
                {
                    if (hasConnection())
                    new LoadQuestionsTask(nextPageUrl).execute(new Void[0]);
                }
            }
        });


        if (hasConnection())
            new LoadQuestionsTask(questionUrl).execute(new Void[0]);

    }

    /**
     * Returns whether the network is available. When it is not, it hides the spinner and shows the
     * offline message only if nothing has loaded yet, so a failed check during scrolling leaves
     * the list visible.
     */
    private boolean hasConnection()
    {
        if (AppUtils.isNetworkAvailable(this))
        {
            return true;
        }
        else
        {
            if (questions.size() == 0)
            {
                errorText.setText("شما به اینترنت متصل نیستید . دوباره امتحان کنید !");
                errorLayout.setVisibility(View.VISIBLE);
            }
            loadingView.setVisibility(View.GONE);
            return false;
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_question_activity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("سوالات");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The transition is set before finish, and true is returned so the home press is
                // not passed on to the superclass.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadQuestionsTask extends BaseAsyncTask
    {
        /**
         * Shadows the activity's list and holds only this task's page. It is filled on the
         * background thread and merged on the UI thread in onSuccess, which is why outer
         * references say QuestionActivity.this.questions.
         */
        private List<QuestionModel> questions = new ArrayList<>();
        String url;
        String pagination;

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread, so parseResponse only fills task fields and never touches
            // views.
            return parseResponse((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Back on the UI thread, the Integer code from parseResponse is handed to onResult.
            onResult((Integer) result);
        }
        public LoadQuestionsTask(String url)
        {
            super(QuestionActivity.this);
            this.url = url;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // A non-empty list means a later page, so the small progress view is shown and the
            // list is kept; otherwise the full loading view is shown.
            if (QuestionActivity.this.questions.size() > 0)
            {
                progressView.setVisibility(View.VISIBLE);
            }
            else
            {
                loadingView.setVisibility(View.VISIBLE);
            }

            errorLayout.setVisibility(View.GONE);

        }

        /**
         * Returns a status code: 1 when data and pagination parse, 3 when the body is the word
         * failed or any non-JSON exception occurs, and 5 when the JSON is malformed or lacks data
         * or pagination.
         */
        protected Integer parseResponse(Void... voids)
        {
            FormBody.Builder params = new FormBody.Builder();

            try
            {
                String response = sendRequest(url, params);

                Log.i("response is", response);

                // trim lets a reply such as failed followed by a newline still count as a failure.
                if ("failed".equals(response.trim()))
                {
                    return 3;
                }
                else
                {
                    final JSONObject jsonResponse = new JSONObject(response);
                    JSONArray jsonArray = jsonResponse.getJSONArray("data");
                    // Replaces the empty task list with this page. pagination is read after it, so
                    // a missing pagination key yields 5 even though the page itself parsed.
                    questions = QuestionModel.fromJsonArray(jsonArray);

                    pagination = jsonResponse.getString("pagination");

                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return 5;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return 3;
            }
            return 1;
        }

        @Override
        protected void onResult(Integer result)
        {
            // Both spinners are hidden whatever the outcome, before the base class handles the
            // code.
            loadingView.setVisibility(View.GONE);

            progressView.setVisibility(View.GONE);

            super.onResult(result);
        }

        @Override
        protected void onSuccess()
        {
            QuestionActivity.this.questions.addAll(questions);
            // The adapter holds an array, so the grown list goes into a new one.
            adapter = new QuestionAdapter(QuestionActivity.this.questions.toArray(new QuestionModel[0]));
            // false keeps the existing item views for reuse instead of removing and recycling them
            // all.
            recyclerView.swapAdapter(adapter, false);
            nextPageUrl = pagination;
            // Only an empty first load shows the no-questions message; an empty later page leaves
            // the list as it is.
            if (QuestionActivity.this.questions.size() == 0)
            {
                errorText.setText("هنوز سوالی به این بخش اضافه نشده .");
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onFailure()
        {
            super.onFailure();
            // A failure after pages have loaded keeps them on screen; only an empty list is
            // replaced by the error panel.
            if (QuestionActivity.this.questions.size() == 0)
            {
                errorText.setText("دریافت اطلاعات با مشکل مواجه شد دوباره امتحان کنید !");
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated later by
        // setContentView.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // setAdapter resets the scroll position, so the first visible item is saved first and
        // scrolled back to afterward; for example, viewing item 15 returns the list to item 15.
        int lastFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        layoutManager.scrollToPosition(lastFirstVisiblePosition);
    }
}
