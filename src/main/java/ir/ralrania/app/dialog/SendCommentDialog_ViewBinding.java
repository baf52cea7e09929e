/*
 * Connects a SendCommentDialog to its layout. The constructor assigns the comment field, the
 * progress container and the rating bar to the dialog and makes the send button call
 * _btn_send_commentClicked. unbind clears the three fields and removes the button's handler, and
 * it works only once. The dialog reads all three fields when the button is tapped, so they must be
 * bound before any click.
 */
package ir.ralrania.app.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class SendCommentDialog_ViewBinding implements Unbinder {
  private SendCommentDialog target;

  private View sendCommentView;

  public SendCommentDialog_ViewBinding(final SendCommentDialog target, View source) {
    this.target = target;

    View view;
    target._met_comment = Utils.findRequiredViewAsType(source, R.id._met_comment, "field '_met_comment'", EditText.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
    // If the layout lacks _rb_rating, construction throws here, and the two earlier fields stay
    // assigned.
    target._rb_rating = Utils.findRequiredViewAsType(source, R.id._rb_rating, "field '_rb_rating'", RatingBar.class);
    view = Utils.findRequiredView(source, R.id._btn_send_comment, "method '_btn_send_commentClicked'");
    sendCommentView = view;
    // The debounced listener drops a second tap that comes before the first is reset, which limits
    // duplicate submissions from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target._btn_send_commentClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SendCommentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._met_comment = null;
    target._li_progress = null;
    target._rb_rating = null;

    // The button is kept in sendCommentView only so its handler can be detached here; after unbind
    // a tap would otherwise reach a dialog whose fields are null.
    sendCommentView.setOnClickListener(null);
    sendCommentView = null;
  }
}
