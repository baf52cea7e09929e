/*
 * Shows a list of news items loaded in the background, or an empty-state text when there are none;
 * tapping an item opens its link in WebViewActivity. onCreateView binds the views, starts
 * NewsLoadTask with NewsType.NEWS and sets the title. The task fetches through RalraniaModel, and
 * showResult fills the RecyclerView with a NewsAdviceAdapter. On failure the task shows an error
 * and sets a retry listener that starts a new task for the same type.
 */
package ir.ralrania.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ralrania.app.R;
import ir.ralrania.app.activities.WebViewActivity;
import ir.ralrania.app.adapters.NewsAdviceAdapter;
import ir.ralrania.app.lib.ProgressTask;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.NewsModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewsFragment extends Fragment {
    @BindView(R.id._tv_news)
    TextView _tv_news;
    @BindView(R.id._rc_list)
    RecyclerView _rc_list;
    @BindView(R.id._li_progress)
    FrameLayout _li_progress;
    @BindView(R.id._tv_title)
    TextView _tv_title;

    @BindView(R.id._sv_search)
    EditText _sv_search;

    /**
     * Hides the soft keyboard for the search box's window; onCreateView calls it once the views
     * are built.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_sv_search.getWindowToken(), 0);
    }

    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news_advice, container, false);
        ButterKnife.bind(this, view);

        // Both the first load and the retry from this listener show their progress in
        // _li_progress.
        NewsLoadTask newsLoadTask = new NewsLoadTask(this, _li_progress);
        newsLoadTask.execute(new NewsType[]{NewsFragment.NewsType.NEWS});
        newsLoadTask.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This retry always asks for NEWS and uses a new task each time.
                new NewsLoadTask(NewsFragment.this, NewsFragment.this._li_progress).execute(new NewsType[]{NewsType.NEWS});

            }
        });

        _tv_title.setText(R.string.news);
        hideKeyboard();

        return view;
    }

    /**
     * Chooses which list fetchItems asks for: NEWS calls getNews() and ADVICE calls getAdvice().
     */
    enum NewsType {
        NEWS,
        ADVICE
    }


    protected class NewsLoadTask extends ProgressTask {


        /**
         * Type of this task's fetch, stored so a retry after a failure asks for the same list.
         */
        NewsType newsType;

        public NewsLoadTask(Fragment fragment, View progressView) {
            super(fragment, progressView);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchItems((NewsType[]) params);
        }

        /**
         * Only the first param is read: execute(ADVICE) stores ADVICE and calls getAdvice(). An
         * empty array throws at params[0].
         */
        protected RalraniaModel fetchItems(NewsType... params) {
            newsType = params[0];
            if (params[0] == NewsType.NEWS) {
                return new RalraniaModel.fromServer().getNews();

            } else {
                return new RalraniaModel.fromServer().getAdvice();

            }
        }

        @Override
        protected void onPostExecute(Object ralraniaModel) {
            showResult((RalraniaModel) ralraniaModel);
        }

        protected void showResult(RalraniaModel ralraniaModel) {
            // The parent's onPostExecute runs before the result is checked.
            super.onPostExecute(ralraniaModel);
            if (ralraniaModel == null) {
                showError();
                // This retry listener is set after showError and starts a new task with the stored
                // newsType.
                setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new NewsLoadTask(NewsFragment.this, NewsFragment.this._li_progress).execute(new NewsType[]{newsType});

                    }
                });
            } else {

                // Items are read through getNews() whatever type was fetched. An empty array shows
                // _tv_news and leaves the list as it was.
                if (ralraniaModel.getNews().length == 0) {
                    _tv_news.setVisibility(View.VISIBLE);
                } else {
                    // The array is copied into an ArrayList, because the adapter is given a list.
                    ArrayList<NewsModel> newsModels = new ArrayList(Arrays.asList(ralraniaModel.getNews()));
                    _rc_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // The adapter receives the RecyclerView itself as well as the items.
                    NewsAdviceAdapter adapter = new NewsAdviceAdapter(_rc_list, newsModels);
                    _rc_list.setAdapter(adapter);
                    adapter.setLoadMoreListener(new NewsAdviceAdapter.LoadMoreListener() {

                    });
                    adapter.setOnItemClickListener(new NewsAdviceAdapter.OnItemClickListener() {


                        @Override
                        public void onItemClick(View view, NewsAdviceAdapter adapter, int position, final NewsModel newsModel) {

                            final Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            // The link is passed under WebViewActivity.linkKey, the key that
                            // activity defines.
                            intent.putExtra(WebViewActivity.linkKey, newsModel.getLink());
                            startActivity(intent);
                        }

                    });
                }


            }


        }


    }
}
