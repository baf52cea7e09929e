package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import ir.ralrania.app.R;

public class CommentAdapter$CommentCardViewHolder_ViewBinding implements Unbinder {
    private CommentAdapter.CommentCardViewHolder target;

    public CommentAdapter$CommentCardViewHolder_ViewBinding(CommentAdapter.CommentCardViewHolder target, View source) {
        this.target = target;

        target._tv_date = b_2.b(source, R.id._tv_date, "field '_tv_date'", TextView.class);
        target._tv_name = b_2.b(source, R.id._tv_name, "field '_tv_name'", TextView.class);
        target._ratingBar = b_2.b(source, R.id._ratingBar, "field '_ratingBar'", RatingBar.class);
        target._tv_comment = b_2.b(source, R.id._tv_comment, "field '_tv_comment'", TextView.class);
        target._tv_dis_like = b_2.b(source, R.id._tv_dis_like, "field '_tv_dis_like'", TextView.class);
        target._tv_like = b_2.b(source, R.id._tv_like, "field '_tv_like'", TextView.class);
        target._img_dis_like = b_2.b(source, R.id._img_dis_like, "field '_img_dis_like'", ImageView.class);
        target._img_like = b_2.b(source, R.id._img_like, "field '_img_like'", ImageView.class);
        target._img_pic = b_2.b(source, R.id._img_pic, "field '_img_pic'", ImageView.class);
    }

}
