/*
 * Fills the nine view fields of CommentAdapter.CommentCardViewHolder from an inflated comment row
 * and nulls them again on unbind. CommentCardViewHolder's constructor reaches this through
 * ButterKnife.bind, so the row layout must contain every listed id with the matching widget type.
 */
package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class CommentAdapter$CommentCardViewHolder_ViewBinding implements Unbinder {
    private CommentAdapter.CommentCardViewHolder target;

    public CommentAdapter$CommentCardViewHolder_ViewBinding(CommentAdapter.CommentCardViewHolder target, View source) {
        this.target = target;

        // Each lookup is independent of the others and throws, naming its field, if the id is
        // missing from source or belongs to another widget type.
        target._tv_date = Utils.findRequiredViewAsType(source, R.id._tv_date, "field '_tv_date'", TextView.class);
        target._tv_name = Utils.findRequiredViewAsType(source, R.id._tv_name, "field '_tv_name'", TextView.class);
        target._ratingBar = Utils.findRequiredViewAsType(source, R.id._ratingBar, "field '_ratingBar'", RatingBar.class);
        target._tv_comment = Utils.findRequiredViewAsType(source, R.id._tv_comment, "field '_tv_comment'", TextView.class);
        target._tv_dis_like = Utils.findRequiredViewAsType(source, R.id._tv_dis_like, "field '_tv_dis_like'", TextView.class);
        target._tv_like = Utils.findRequiredViewAsType(source, R.id._tv_like, "field '_tv_like'", TextView.class);
        target._img_dis_like = Utils.findRequiredViewAsType(source, R.id._img_dis_like, "field '_img_dis_like'", ImageView.class);
        target._img_like = Utils.findRequiredViewAsType(source, R.id._img_like, "field '_img_like'", ImageView.class);
        target._img_pic = Utils.findRequiredViewAsType(source, R.id._img_pic, "field '_img_pic'", ImageView.class);
    }

    @Override
    public void unbind() {
        CommentAdapter.CommentCardViewHolder target = this.target;
        // target is set to null before the fields are cleared, so a repeated call finds null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._tv_date = null;
        target._tv_name = null;
        target._ratingBar = null;
        target._tv_comment = null;
        target._tv_dis_like = null;
        target._tv_like = null;
        target._img_dis_like = null;
        target._img_like = null;
        target._img_pic = null;
    }
}
