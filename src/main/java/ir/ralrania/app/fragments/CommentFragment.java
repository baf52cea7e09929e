/*
 * Lists the comments of the question shown by the host DetailActivity and lets a logged-in user
 * add, like or dislike one. onCreateView starts LoadCommentsTask with the question id. When that
 * task finishes, it shows one of three things: an error with a retry, an empty-state frame, or a
 * RecyclerView whose adapter listeners start LikeTask or DislikeTask. Each of these actions first
 * checks RalraniaModel.isLogined and otherwise falls back to a login prompt. The host activity
 * must be a DetailActivity, since getActivity() is cast to it.
 */
package ir.ralrania.app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ir.ralrania.app.R;
import ir.ralrania.app.activities.DetailActivity;
import ir.ralrania.app.adapters.CommentAdapter;
import ir.ralrania.app.dialog.LoginDialog;
import ir.ralrania.app.dialog.SendCommentDialog;
import ir.ralrania.app.lib.ProgressTask;
import ir.ralrania.app.model.CommentModel;
import ir.ralrania.app.model.RalraniaModel;

import java.util.ArrayList;
import java.util.Arrays;

public class CommentFragment extends Fragment {

    int count = 0;
    @BindView(R.id._rc_list)
    RecyclerView recyclerView;
    @BindView(R.id._fl_no_comment)
    FrameLayout _fl_no_comment;

    @BindView(R.id._li_progress)
    FrameLayout progressLayout;

    public CommentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        ButterKnife.bind(this, view);
        // fetchComments reads only params[0], the question id.
        new LoadCommentsTask(this, progressLayout).execute(((DetailActivity)getActivity()).getQuestion().getId(), 0);

        return view;
    }

    /**
     * Handles the floating new-comment button: logged-in users get a SendCommentDialog for the
     * current question, and everyone else gets the login prompt.
     */
    @OnClick(R.id._fbtn_new_comment)
    void floatButtonClick () {
        if (RalraniaModel.isLogined(getActivity())) {
            SendCommentDialog dialog = new SendCommentDialog(getActivity(), ((DetailActivity)getActivity()).getQuestion());
            dialog.setOwnerActivity(getActivity());
            dialog.show();
        } else {
            showLoginPrompt ();
        }
    }

    /**
     * Shows a short please-login toast, then opens LoginDialog, passing the activity both through
     * setActivity and as the owner.
     */
    private void showLoginPrompt () {
        Toast.makeText(getActivity(), R.string.please_login, Toast.LENGTH_SHORT).show();
        LoginDialog dialog = new LoginDialog(getActivity());
        dialog.setActivity(getActivity());
        dialog.setOwnerActivity(getActivity());
        dialog.show();
    }

    /**
     * Loads the comments in the background and renders the result on the UI thread; the view
     * handed to ProgressTask is the fragment's optional progressLayout.
     */
    private class LoadCommentsTask extends ProgressTask<Integer, Void, CommentModel []> {

        public LoadCommentsTask(Fragment fragment, View progressView) {
            super(fragment, progressView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the worker thread through doInBackground; showComments treats a null result as a
         * failure.
         */
        protected CommentModel [] fetchComments (Integer... params) {
            return new RalraniaModel.fromServer().getComment(params[0]);
        }
        protected void showComments (CommentModel [] comments) {
            // Calls ProgressTask's onPostExecute directly, because this class's own onPostExecute
            // delegates here and calling it would recurse.
            super.onPostExecute(comments);
            // A null result means the fetch failed: the error state is shown and a retry is
            // installed that starts a new task with the same question id.
            if (comments == null) {
                showError();
                setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new LoadCommentsTask(CommentFragment.this, progressLayout)
                                .execute(((DetailActivity) getActivity()).getQuestion().getId());
                    }
                });

            } else if (comments.length == 0) {
                // An empty array shows the no-comment frame and leaves the list untouched.
                _fl_no_comment.setVisibility(View.VISIBLE);
            } else {
                _fl_no_comment.setVisibility(View.GONE);
                // Arrays.asList returns a fixed-size view over the array, so it is copied into an
                // ArrayList and the adapter receives a resizable list.
                ArrayList<CommentModel> commentModels = new ArrayList<>(Arrays.asList(comments));
                // A new layout manager and a new adapter are set each time results arrive,
                // replacing any earlier ones.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                final CommentAdapter commentAdapter = new CommentAdapter(recyclerView, commentModels);
                recyclerView.setAdapter(commentAdapter);
                commentAdapter.setLoadMoreListener(new CommentAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                    }
                });

                commentAdapter.setLikeListener(new CommentAdapter.OnLikeListener() {
                    @Override
                    public void onLike(int pos, CommentModel commentModel) {
                        if (RalraniaModel.isLogined(getActivity())) {
                            // The comment id is turned into a String because LikeTask takes String
                            // parameters.
                            new LikeTask().execute("" + commentModel.getId());
                        } else {
                            showLoginPrompt();
                        }
                    }
                });
                commentAdapter.setDislikeListener(new CommentAdapter.OnDislikeListener() {
                    @Override
                    public void onDislike(int pos, CommentModel commentModel) {
                        if (RalraniaModel.isLogined(getActivity())) {
                            new DislikeTask().execute("" + commentModel.getId());
                        } else {
                            showLoginPrompt();
                        }
                    }
                });
            }
        }

        @Override
        protected CommentModel [] doInBackground(Integer... params) {
            return fetchComments(params);
        }

        @Override
        protected void onPostExecute(CommentModel [] comments) {
            showComments(comments);
        }

    }

    /**
     * Sends a like for one comment id and maps the server reply to a toast. A null reply gets the
     * try-again message; otherwise the status code is checked against OK, INVALID_TOKEN (which
     * shows the login prompt) and BEFORE_LIKE_OR_DISLIKE, and any other code gets a generic
     * try-again message.
     */
    private class LikeTask extends AsyncTask<String, Void, RalraniaModel> {
        protected RalraniaModel sendLike (String... params) {
            return new RalraniaModel.fromServer().like(getContext(), params[0]);
        }
        protected void showLikeResult (RalraniaModel ralraniaModel) {
            // This is AsyncTask's default onPostExecute, which does nothing; the override below
            // routes its result here.
            super.onPostExecute(ralraniaModel);
            if (ralraniaModel == null) {
                Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
            } else if (RalraniaModel.Status.OK.getCode() == ralraniaModel.getStatusCode()) {
                Toast.makeText(getActivity(), R.string.like_save, Toast.LENGTH_SHORT).show();
            } else if (RalraniaModel.Status.INVALID_TOKEN.getCode() == ralraniaModel.getStatusCode()) {
                showLoginPrompt();
            } else if (RalraniaModel.Status.BEFORE_LIKE_OR_DISLIKE.getCode() == ralraniaModel.getStatusCode()) {
                Toast.makeText(getActivity(), R.string.before_like_unlike, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.problem_tray_again, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected RalraniaModel doInBackground(String... params) {
            return sendLike(params);
        }

        @Override
        protected void onPostExecute(RalraniaModel ralraniaModel) {
            showLikeResult(ralraniaModel);
        }
    }

    /**
     * Mirrors LikeTask for dislikes, with the same status checks and the same like_save message on
     * OK.
     */
    private class DislikeTask extends AsyncTask<String, Void, RalraniaModel> {
        protected RalraniaModel sendDislike (String... params) {
            return new RalraniaModel.fromServer().dislike(getContext(), params[0]);
        }
        protected void showDislikeResult (RalraniaModel ralraniaModel) {
            super.onPostExecute(ralraniaModel);
            if (ralraniaModel == null) {
                Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
            } else if (RalraniaModel.Status.OK.getCode() == ralraniaModel.getStatusCode()) {
                Toast.makeText(getActivity(), R.string.like_save, Toast.LENGTH_SHORT).show();
            } else if (RalraniaModel.Status.INVALID_TOKEN.getCode() == ralraniaModel.getStatusCode()) {
                // Unlike showLoginPrompt, this dialog is shown without setActivity being called.
                Toast.makeText(getActivity(), R.string.please_login, Toast.LENGTH_SHORT).show();
                LoginDialog dialog = new LoginDialog(getActivity());
                dialog.setOwnerActivity(getActivity());
                dialog.show();
            } else if (RalraniaModel.Status.BEFORE_LIKE_OR_DISLIKE.getCode() == ralraniaModel.getStatusCode()) {
                Toast.makeText(getActivity(), R.string.before_like_unlike, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.problem_tray_again, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected RalraniaModel doInBackground(String... params) {
            return sendDislike(params);
        }

        @Override
        protected void onPostExecute(RalraniaModel ralraniaModel) {
            showDislikeResult(ralraniaModel);
        }
    }
}
