/*
 * Shows a two-column grid of categories loaded page by page from the URL in the launching intent's
 * SARBARGURL extra. onCreate builds the grid with a CategoryAdapter given the categories list,
 * then starts LoadCategoriesTask if the network is up; the scroll listener and the refresh button
 * start further tasks. Each task reads id, title and poster from every entry of the response's
 * data array off the UI thread. On success it appends them to categories, notifies the adapter and
 * keeps pagination as nextPageUrl for the next request. The error panel replaces the grid only
 * while no category has loaded.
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
import ir.ralrania.app.adapters.CategoryAdapter;
import ir.ralrania.app.model.CategoryItem;
import ir.ralrania.app.utils.BaseAsyncTask;
import ir.ralrania.app.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SarbargActivity extends AppCompatActivity
{
    private String categoryUrl;
    /**
     * All categories loaded so far. This list is passed to the adapter in onCreate, so later pages
     * are added to it and the adapter is notified rather than replaced.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private RelativeLayout errorLayout;
    private TextView errorText;
    private Button refreshButton;
    private ProgressBar loadingView;
    /**
     * Pagination text from the last successful response; the text null means there is no further
     * page.
     */
    private String nextPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sarbarg);

        setupToolbar();

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout_sarbarg);
        refreshButton = (Button) findViewById(R.id.btn_error_refresh_sarbarg);
        errorText = (TextView) findViewById(R.id.txt_error_sarbarg);
        loadingView = (ProgressBar) findViewById(R.id.prg_loading_sarbarg);
        loadingView.setVisibility(View.VISIBLE);

        Bundle b = getIntent().getExtras();
        if (b != null)
            categoryUrl = b.getString("SARBARGURL");

        Log.i("URL is", "url: " + categoryUrl);

        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Retries the first page, since the error panel holding this button only appears
                // while the grid is empty.
                if (hasConnection())
                    new LoadCategoriesTask(categoryUrl).execute(new Void[0]);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_ac_sarbarg);
        recyclerView.setHasFixedSize(true);
        // Two columns per row; EndlessScrollListener is given this grid manager to watch the
        // scroll.
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CategoryAdapter(this, categories, categoryUrl, this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount)
            {
                // getString renders a JSON null pagination as the text null, which stops paging at
                // the last page.
                if (!nextPageUrl.equals("null"))
                {
                    if (hasConnection())
                        new LoadCategoriesTask(nextPageUrl).execute(new Void[0]);
                }
            }
        });


        if (hasConnection())
            new LoadCategoriesTask(categoryUrl).execute(new Void[0]);

    }

    /**
     * Gate for every request: false means offline. The spinner is then hidden, and the offline
     * message is shown only when no category has loaded, so otherwise the grid stays visible.
     */
    private boolean hasConnection()
    {
        if (AppUtils.isNetworkAvailable(this))
        {
            return true;
        } else
        {
            if (categories.size() == 0)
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
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sarbarg_activity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("دسته بندی ها");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Closes the screen with a slide-out animation; break passes the item on to the
                // superclass, whose result is returned.
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadCategoriesTask extends BaseAsyncTask
    {
        /**
         * Holds only this task's page and shadows the activity's list; it is filled in the
         * background and merged in onSuccess.
         */
        private ArrayList<CategoryItem> categories = new ArrayList<>();
        String url;
        String pagination;

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Runs off the UI thread, so it only parses into task fields.
            return parseResponse((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Delivered on the UI thread; the Integer status from parseResponse goes to onResult.
            onResult((Integer) result);
        }

        public LoadCategoriesTask(String url)
        {
            super(SarbargActivity.this);
            this.url = url;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Later pages load with no spinner; only an empty grid shows the loading view.
            if (SarbargActivity.this.categories.size() == 0)
                loadingView.setVisibility(View.VISIBLE);

            errorLayout.setVisibility(View.GONE);

        }

        /**
         * Returns 1 on a full parse, 3 when the body is failed or the request throws anything
         * other than JSONException, and 5 when the JSON is malformed or an entry lacks a required
         * key.
         */
        protected Integer parseResponse(Void... voids)
        {
            FormBody.Builder params = new FormBody.Builder();

            try
            {
                String response = sendRequest(url, params);

                Log.i("response is", response);

                // Trimmed so surrounding whitespace or a trailing newline does not hide the
                // failure marker.
                if ("failed".equals(response.trim()))
                {
                    return 3;
                }
                else
                {
                    final JSONObject jsonResponse = new JSONObject(response);
                    JSONArray jsonArray = jsonResponse.getJSONArray("data");
                    // Entries are appended in array order. For example, a data array of 4 objects
                    // adds 4 CategoryItems, and a missing id, title or poster in any of them ends
                    // the parse with 5.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final CategoryItem category = new CategoryItem();
                        category.setId(jsonObject.getString("id"));
                        category.setTitle(jsonObject.getString("title"));
                        category.setPoster(jsonObject.getString("poster"));

                        categories.add(category);
                    }

                    // Read after the loop, so a response whose items parse but that lacks
                    // pagination still returns 5.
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
            // Hidden on every outcome, before the base class handles the status.
            loadingView.setVisibility(View.GONE);
            super.onResult(result);
        }

        @Override
        protected void onSuccess()
        {
            SarbargActivity.this.categories.addAll(categories);
            // Rebinds the grid over the grown list; for example, 10 items shown plus a page of 10
            // gives 20 items.
            adapter.notifyDataSetChanged();
            nextPageUrl = pagination;
            // An empty grid after success shows the no-categories message; an empty later page
            // changes nothing visible.
            if (SarbargActivity.this.categories.size() == 0)
            {
                errorText.setText("دسته بندی ای وجود ندارد.");
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onFailure()
        {
            super.onFailure();
            // Loaded categories stay visible after a failed later page; the error panel appears
            // only on an empty grid.
            if (SarbargActivity.this.categories.size() == 0)
            {
                errorText.setText("دریافت اطلاعات با مشکل مواجه شد دوباره امتحان کنید !");
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Lets Calligraphy apply its fonts to views inflated after this point.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
