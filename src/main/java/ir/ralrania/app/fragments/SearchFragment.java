/*
 * Shows a search box, runs the typed query against the server in the background when the
 * keyboard's search action fires, and lists the matching questions. onCreateView binds the views
 * and wires the editor listener. That listener starts a SearchTask, sends the keyword as an
 * analytics event and hides the keyboard. SearchTask fetches a RalraniaModel off the main thread,
 * and showResults picks one of three outcomes: an error with a retry, a question list whose items
 * open DetailActivity, or the empty message.
 */
package ir.ralrania.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;

import ir.ralrania.app.Global;
import ir.ralrania.app.R;
import ir.ralrania.app.activities.DetailActivity;
import ir.ralrania.app.adapters.QuestionAdapter;
import ir.ralrania.app.lib.ProgressTask;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.QuestionModel;

public class SearchFragment extends Fragment {
    String tag = "search";
    /**
     * Bound fields stay package-private because the generated SearchFragment_ViewBinding assigns
     * them directly; ButterKnife.bind must run before any of them is touched.
     */
    @BindView(R.id._sv_search)
    EditText _sv_search;
    @BindView(R.id._li_progress)
    FrameLayout _li_progress;
    @BindView(R.id._rc_search)
    RecyclerView _rc_search;
    @BindView(R.id._tv_empty)
    TextView _tv_empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);

        // Focusing the field and forcing the soft keyboard up lets the user type at once;
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as hideKeyboard does.
        _sv_search.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        _sv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action with non-empty text is handled here; any other action, or
                // blank text, returns false so the EditText keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().toString() != null && !v.getText().toString().isEmpty()) {

                    // Each search gets its own task instance, handed _li_progress as the progress
                    // view for ProgressTask.
                    SearchTask task = new SearchTask(getContext(), _li_progress);
                    task.execute(v.getText().toString());

                    ((Global)getActivity().getApplication())
                            .getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Search")
                                    .setAction("Keyword")
                                    .setLabel(_sv_search.getText().toString())
                                    .build());

                    // Hiding the keyboard after a submitted query uncovers the results list.
                    hideKeyboard();

                    // Returning true marks the search action as consumed.
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    private class SearchTask extends ProgressTask<String, Void, RalraniaModel> {
        public SearchTask(Context context, View li_progress) {
            super(context, li_progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RalraniaModel doInBackground(String... strings) {
            // Runs on the background thread; search returns null when the request or the JSON
            // parsing fails, and showResults turns that null into the error state.
            return new RalraniaModel.fromServer().search(strings[0]);
        }

        @Override
        protected void onPostExecute(RalraniaModel ralraniaModel) {
            showResults(ralraniaModel);
        }

        /**
         * Calls the ProgressTask onPostExecute first so its post-load handling still runs, since
         * onPostExecute here routes straight to this method.
         */
        protected void showResults(RalraniaModel ralraniaModel) {
            super.onPostExecute(ralraniaModel);
            if (ralraniaModel == null) {
                showError();
                // Retry reads the field again at click time, so an edited query is the one
                // searched, and it runs a fresh SearchTask rather than this one.
                setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchTask task = new SearchTask(SearchFragment.this.getContext(), _li_progress);
                        task.execute(_sv_search.getText().toString());
                    }
                });
            }
            else if (ralraniaModel.getQuestions() != null && ralraniaModel.getQuestions().length > 0) {
                _tv_empty.setVisibility(View.GONE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                _rc_search.setLayoutManager(layoutManager);
                QuestionAdapter adapter = new QuestionAdapter(ralraniaModel.getQuestions());
                adapter.setListener(new QuestionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(QuestionAdapter adapter, int position, QuestionModel model) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        // DetailActivity receives the whole question and its author under separate
                        // keys.
                        intent.putExtra("question", model);
                        intent.putExtra("author", model.getAuthor());
                        startActivity(intent);
                    }
                });
                _rc_search.setAdapter(adapter);
            } else {
                // The RecyclerView is not touched here, so its adapter still holds whatever
                // results it had before.
                _tv_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the keyboard opened in onCreateView, using the search field's window token.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_sv_search.getWindowToken(), 0);
    }
}
