/*
 * Looks up the comment list, the empty-state frame and the progress frame in the inflated view,
 * wires the new-comment button to floatButtonClick, and undoes all of this on unbind.
 */
package ir.ralrania.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class CommentFragment_ViewBinding implements Unbinder {
  private CommentFragment target;

  private View newCommentButton;

  public CommentFragment_ViewBinding(final CommentFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so the
    // layout must contain both of these views.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id._rc_list, "field 'recyclerView'", RecyclerView.class);
    target._fl_no_comment = Utils.findRequiredViewAsType(source, R.id._fl_no_comment, "field '_fl_no_comment'", FrameLayout.class);
    // The progress frame is optional. A layout without _li_progress leaves progressLayout null
    // instead of throwing.
    target.progressLayout = Utils.findOptionalViewAsType(source, R.id._li_progress, "field 'progressLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id._fbtn_new_comment, "method 'floatButtonClick'");
    newCommentButton = view;
    // The debouncing listener drops repeat clicks that arrive before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.floatButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    CommentFragment target = this.target;
    // A second unbind throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target._fl_no_comment = null;
    target.progressLayout = null;

    // Removing the listener drops the button's reference back to the fragment.
    newCommentButton.setOnClickListener(null);
    newCommentButton = null;
  }
}
