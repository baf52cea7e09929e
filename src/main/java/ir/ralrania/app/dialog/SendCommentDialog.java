/*
 * Collects a text comment and a star rating for one QuestionModel and submits them off the main
 * thread. The send button checks the text length, then starts SendCommentTask with the comment,
 * the rating and the question id, all as strings. The task's background step calls sendComment on
 * RalraniaModel.fromServer(). Its completion step shows a toast and decides whether to close the
 * dialog. The progress container starts hidden and is handed to the task with the context.
 */
package ir.ralrania.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ir.ralrania.app.R;
import ir.ralrania.app.lib.ProgressTask;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.QuestionModel;

public class SendCommentDialog extends Dialog {
    @BindView(R.id._met_comment)
    EditText
    _met_comment;
    @BindView(R.id._li_progress)
    FrameLayout
    _li_progress;
    private QuestionModel question;
    @BindView(R.id._rb_rating)
    RatingBar
            _rb_rating;

    @OnClick(R.id._btn_send_comment)
    void _btn_send_commentClicked() {
        // The comment needs more than three characters: "abc" puts an error on the field, while
        // "abcd" is sent.
        if (_met_comment.getText().toString().length() > 3) {
            // The three strings arrive in submitComment as params[0..2]: the comment, the rating
            // as text (3.5 stars becomes "3.5") and the question id.
            new SendCommentTask(getContext(), _li_progress).execute(_met_comment.getText().toString(), "" + _rb_rating.getRating(), "" + question.getId());
        } else {
            _met_comment.setError(getContext().getString(R.string.incorrect));
        }
    }

    public SendCommentDialog(Context context, QuestionModel question) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_send_comment);
        ButterKnife.bind(this);
        this.question = question;
        // The progress container is hidden until the task takes it as its progress view.
        _li_progress.setVisibility(View.GONE);
    }


    private class SendCommentTask extends ProgressTask<String, Void, RalraniaModel> {

        @Override
        protected RalraniaModel doInBackground(String... params) {
            return submitComment(params);
        }


        @Override
        protected void onPostExecute(RalraniaModel model) {
            showResult(model);
        }

        protected void showResult(RalraniaModel model) {
            // ProgressTask's own onPostExecute runs before the result is handled.
            super.onPostExecute(model);
            // A null result and an OK status both close the dialog, with different toasts. Any
            // other status only shows a toast and leaves the dialog open, so the user can send
            // again.
            if (model == null) {
                Toast.makeText(SendCommentDialog.this.getContext(), R.string.problem_tray_again, Toast.LENGTH_SHORT).show();
                SendCommentDialog.this.dismiss();

            } else if (RalraniaModel.Status.OK.getCode() == model.getStatusCode()) {
                Toast.makeText(SendCommentDialog.this.getContext(), R.string.send_Comment_succes, Toast.LENGTH_SHORT).show();
                SendCommentDialog.this.dismiss();
            } else {
                Toast.makeText(SendCommentDialog.this.getContext(), R.string.problem_tray_again, Toast.LENGTH_SHORT).show();

            }
        }


        public SendCommentTask(Context context, View progress) {
            super(context, progress);
        }

        protected RalraniaModel submitComment(String... params) {

            // Argument order must match the order used in execute: comment, rating, question id.
            return new RalraniaModel.fromServer().sendComment(SendCommentDialog.this.getContext(), params[0], params[1], params[2]);

        }


    }
}
