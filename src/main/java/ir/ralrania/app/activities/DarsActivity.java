/*
 * Shows a two-column grid of lessons, fetched page by page from the URL in the intent extra
 * "DARSURL". onCreate binds the views, attaches LessonAdapter over the shared lessons list and
 * starts a DarsLoadTask for the first page, while the scroll listener and refresh button start
 * further tasks. Each task fetches and parses one page in the background, then on the main thread
 * appends it to lessons, notifies the adapter and stores the next page address in paginationUrl.
 * checkConnection gates every load, and the error layout is shown only while lessons is empty.
 */
package ir.ralrania.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.FormBody;

import ir.ralrania.app.R;
import ir.ralrania.app.adapters.LessonAdapter;
import ir.ralrania.app.model.Lesson;
import ir.ralrania.app.utils.BaseAsyncTask;
import ir.ralrania.app.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DarsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LessonAdapter lessonAdapter ;
    /**
     * Shared with the adapter by reference, so appending here and calling notifyDataSetChanged is
     * how new pages reach the grid; its size also decides whether the spinner and error layout
     * appear.
     */
    private ArrayList<Lesson> lessons = new ArrayList<>() ;
    GridLayoutManager layoutManager;
    private String url ;
    /**
     * Address of the next page; the literal text "null" means there is none, covering both the
     * state before the first load and a pagination value that reads as "null".
     */
    private String paginationUrl = "null" ;
    private RelativeLayout errorLayout;
    private Button refreshButton;
    private TextView errorText;
    private ProgressBar progressBar ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dars);

        setupToolbar();

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout_dars);
        refreshButton = (Button) findViewById(R.id.btn_error_refresh_dars);
        errorText = (TextView) findViewById(R.id.txt_error_dars);

        // Retries from the first page address rather than paginationUrl, since the error layout is
        // only shown while nothing has loaded.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkConnection()){
                    new DarsActivity.DarsLoadTask(url).execute(new Void[0]);
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            url = extras.getString("DARSURL");
        }
        Log.i("URL is" , "url: "+url);
        progressBar = (ProgressBar) findViewById(R.id.prg_loading_dars);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_ac_dars);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);

        lessonAdapter = new LessonAdapter(lessons,DarsActivity.this , url , this) ;
        recyclerView.setAdapter(lessonAdapter);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Stops paging once the last response gave no next address; with lessons already
                // non-empty, a failed connection check here only hides the spinner.
                if(!paginationUrl.equals("null")){
                    if(checkConnection()){
                        new DarsActivity.DarsLoadTask(paginationUrl).execute(new Void[0]);
                    }
                }
            }
        });
        // Placed after progressBar, errorText and errorLayout are bound, because checkConnection
        // writes to all three.
        if(checkConnection()){
            new DarsActivity.DarsLoadTask(url).execute(new Void[0]);
        }
    }

    /**
     * Returns true when AppUtils reports a network; otherwise it hides the spinner and shows the
     * offline message only if no lessons have been loaded yet.
     */
    private boolean checkConnection() {
        boolean isValid = false;
        if(!AppUtils.isNetworkAvailable(DarsActivity.this)){
            if(lessons.size()==0) {
                errorText.setText("شما به اینترنت متصل نیستید . دوباره امتحان کنید !");
                errorLayout.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
        else
            isValid = true;
        return isValid;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_dars_activity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("درس ها");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp) ;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.in_from_left , R.anim.out_to_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its custom fonts apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private class DarsLoadTask extends BaseAsyncTask {
        /**
         * This url shadows the activity's url, so each task keeps the address it was built with,
         * either the first page or paginationUrl; nextPage holds the parsed pagination value until
         * onSuccess copies it out.
         */
        String url , nextPage ;
        /**
         * Filled on the background thread and merged into lessons only in onSuccess, so the
         * adapter's list is changed on the main thread.
         */
        private ArrayList<Lesson> loadedLessons =new ArrayList<>() ;
        public DarsLoadTask( String url) {
            super(DarsActivity.this);
            this.url = url ;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because every call site passes execute(new Void[0]).
            return parseResponse((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first load shows the spinner; later pages load beneath the items already
            // shown.
            if(lessons.size() == 0) progressBar.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);// hide the previous error while a new request runs
        }

        protected Integer parseResponse(Void... voids) {
            FormBody.Builder params = new FormBody.Builder() ;
            try {
                String response = sendRequest(url, params) ;
                Log.i("response is" , response);
                // A body equal to "failed" after trimming returns 3 without being parsed.
                if("failed".equals(response.trim())) {return 3;}
                else {
                    JSONObject json = new JSONObject(response);
                    JSONArray array =json.getJSONArray("data");
                    // Each element of "data" becomes one Lesson; a missing key in any element
                    // throws JSONException and returns 5 before nextPage is set.
                    for(int i=0 ; i< array.length() ; i++){
                        JSONObject obj =array.getJSONObject(i) ;
                        Lesson lesson =new Lesson();
                        lesson.setId(obj.getString("id"));
                        lesson.setTitle(obj.getString("title"));
                        lesson.setPoster(obj.getString("poster"));
                        lesson.setVisitCount(obj.getString("visitcnt"));
                        lesson.setDate(obj.getString("date"));
                        lesson.setCategoryId(obj.getString("cat_id"));
                        lesson.setCategoryName(obj.getString("cat_name"));
                        loadedLessons.add(lesson) ;
                    }
                    nextPage = json.getString("pagination");
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return 5;
            } catch (Exception e){
                e.printStackTrace();
                // Result codes: 1 after a full parse, 5 for malformed or incomplete JSON, 3 for a
                // "failed" body or any other exception, including one from sendRequest.
                return 3;
            }
        }

        @Override
        protected void onResult(Integer result) {
            // The spinner is hidden for every result before the base class handles the code.
            progressBar.setVisibility(View.GONE);
            super.onResult(result);
        }

        // in success we just add the newly loaded lessons to ArrayList and also update the other values...
        @Override
        protected void onSuccess() {
            lessons.addAll(loadedLessons) ;
            lessonAdapter.notifyDataSetChanged();
            paginationUrl = nextPage ;
            // Checked after appending, so the empty message appears only when nothing at all has
            // loaded; an empty later page leaves the grid unchanged.
            if(lessons.size() == 0){
                errorText.setText("هنوز درسی اضافه نشده.");
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        // this should display a label or text to show something wrong happened ...
        @Override
        protected void onFailure() {
            super.onFailure();
            if(lessons.size() == 0){
                errorText.setText("دریافت اطلاعات با مشکل مواجه شد دوباره امتحان کنید !");
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
