/*
 * Shows a two-column grid of chapters, loaded page by page from the URL in the intent extra
 * "FASLURL". onCreate binds the views, gives ChapterAdapter the shared chapters list and runs a
 * FaslLoadTask for the first page; scrolling and the refresh button run more tasks. A task parses
 * one page off the main thread, then appends it to chapters, refreshes the adapter and keeps the
 * next address in nextUrl. Errors are shown in the error layout only while chapters is still
 * empty.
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
import ir.ralrania.app.adapters.ChapterAdapter;
import ir.ralrania.app.model.Chapter;
import ir.ralrania.app.utils.BaseAsyncTask;
import ir.ralrania.app.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FaslActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ChapterAdapter chapterAdapter ;
    /**
     * The adapter reads this same list, so items added in onSuccess appear after
     * notifyDataSetChanged; its size also controls the spinner and error layout.
     */
    private ArrayList<Chapter> chapters = new ArrayList<>();
    private GridLayoutManager layoutManager ;
    /**
     * nextUrl starts as the text "null", which the scroll listener treats as no further page, the
     * same text a pagination value reads as when it holds null.
     */
    private String url , nextUrl = "null" ;
    private RelativeLayout errorLayout;
    private Button refreshButton;
    private TextView errorText;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasl);

        setupToolbar();

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout_fasl);
        refreshButton = (Button) findViewById(R.id.btn_error_refresh_fasl);
        errorText = (TextView) findViewById(R.id.txt_error_fasl);
        progressBar = (ProgressBar) findViewById(R.id.prg_loading_fasl);
        // Set visible here and hidden again by checkConnection at once if the first load cannot
        // start.
        progressBar.setVisibility(View.VISIBLE);


        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            url = extras.getString("FASLURL");
        }
        Log.i("URL is" , "url: "+url);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the first page, because the error layout with this button only appears
                // while no chapters are shown.
                if(checkConnection()){
                    new FaslActivity.FaslLoadTask(url).execute(new Void[0]);
                }
            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recycler_ac_fasl);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this , 2);
        recyclerView.setLayoutManager(layoutManager);

        chapterAdapter = new ChapterAdapter(chapters , FaslActivity.this , url , this );
        recyclerView.setAdapter(chapterAdapter);


        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // No request is made once the last page reported no next address.
                if(!nextUrl.equals("null")){
                    if(checkConnection()){
                        new FaslLoadTask(nextUrl).execute(new Void[0]);
                    }
                }
            }
        });

        // Runs last in onCreate, after every view checkConnection and the task touch has been
        // bound.
        if(checkConnection()){
            new FaslActivity.FaslLoadTask(url).execute(new Void[0]);
        }
    }

    /**
     * True when AppUtils reports a network; otherwise the spinner is hidden, and the offline
     * message is shown only if chapters is empty.
     */
    private boolean checkConnection() {
        boolean isValid = false;
        if(!AppUtils.isNetworkAvailable(FaslActivity.this)){
            if(chapters.size() ==0 ){
                errorText.setText("شما به اینترنت متصل نیستید . دوباره امتحان کنید !");
                errorLayout.setVisibility(View.VISIBLE);}
            progressBar.setVisibility(View.GONE);
        }
        else{
            isValid = true;
        }
        return isValid;
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_fasl_activity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("فصل ها");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                // Runs right after finish so the closing screen uses these animations.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private class FaslLoadTask extends BaseAsyncTask{
        /**
         * Each task keeps its own url, the first page or nextUrl at creation time, and parks the
         * parsed pagination value in nextPage until onSuccess.
         */
        String url , nextPage ;
        /**
         * Built in the background and copied into chapters only on the main thread in onSuccess.
         */
        private ArrayList<Chapter> loadedChapters = new ArrayList<>() ;
        public FaslLoadTask(String url){
            super(FaslActivity.this);
            this.url = url ;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return parseResponse((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner appears only for the first load.
            if(chapters.size() == 0) progressBar.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE); // hide the previous error while a new request runs
        }

        protected Integer parseResponse(Void... voids) {
            FormBody.Builder params = new FormBody.Builder();
            try {
                String response = sendRequest(url , params);
                Log.i("response is" , response);
                // A trimmed body of "failed" gives code 3 with no parsing.
                if("failed".equals(response.trim()))  return 3 ;
                else {
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.getJSONArray("data");
                    // Only id, title and poster are read per element; a missing one throws
                    // JSONException, giving 5.
                    for(int i=0 ; i<array.length() ; i++){
                        JSONObject obj =array.getJSONObject(i) ;

                        Chapter chapter = new Chapter() ;
                        chapter.setId(obj.getString("id")) ;
                        chapter.setTitle(obj.getString("title"));
                        chapter.setPoster(obj.getString("poster"));

                        loadedChapters.add(chapter) ;
                    }
                    nextPage = json.getString("pagination");

                    return 1 ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return 5;
            } catch (Exception e){
                e.printStackTrace();
                // Any other exception, including one from sendRequest, gives 3, the same code as a
                // "failed" body.
                return 3 ;
            }
        }

        @Override
        protected void onResult(Integer result) {
            // The spinner is hidden before the base class receives the code, whatever its value.
            progressBar.setVisibility(View.GONE);
            super.onResult(result);
        }

        @Override
        protected void onSuccess() {
            chapters.addAll(loadedChapters) ;
            chapterAdapter.notifyDataSetChanged();
            nextUrl = nextPage ;
            // Because the check follows the append, the "no chapters yet" message shows only when
            // nothing has ever loaded.
            if(chapters.size() ==0){
                errorText.setText("هنوز فصلی اضافه نشده .");
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onFailure() {
            super.onFailure();
            if(chapters.size() ==0){
                errorText.setText("دریافت اطلاعات با مشکل مواجه شد دوباره امتحان کنید !");
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
