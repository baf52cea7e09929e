/*
 * Feeds a RecyclerView with comment rows from a list in which a null entry stands for a loading
 * row. Non-null entries get their text, rating, like and dislike counts and an avatar loaded
 * through Glide. The like and dislike icons pass the row's position and model to listeners that
 * the caller sets. The constructor also attaches a scroll listener that compares the layout
 * manager's item count with the last visible position to decide when more items are wanted,
 * guarded by loadMoreRequested.
 */
package ir.ralrania.app.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import ir.ralrania.app.R;
import ir.ralrania.app.model.CommentModel;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for a comment row; getItemViewType returns it for every non-null list entry.
     */
    private final int typeComment = 0;
    /**
     * View type for a loading row, used wherever the list holds null.
     */
    private final int typeLoading = 1;
    private OnLoadMoreListener loadMoreListener;
    private ArrayList<CommentModel> comments;
    private boolean loadMoreRequested;
    /**
     * Number of rows before the end of the list at which the load-more threshold is reached.
     */
    private int prefetchDistance = 5;
    private int lastVisiblePosition, itemCount;
    private OnDislikeListener dislikeListener;
    private OnLikeListener likeListener;

    /**
     * The RecyclerView must already have a LinearLayoutManager, because it is cast here and reused
     * in every scroll callback. The list is held by reference, so entries the caller adds later
     * appear here once the adapter is notified.
     */
    public CommentAdapter(RecyclerView view, ArrayList comments) {
        this.comments = comments;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Example: with 20 items and the last visible row at position 15, the check 20 <=
                // 15 + 5 passes; with the last visible row at 14 it does not. While the flag is
                // true, later scroll events skip this branch.
                if (!loadMoreRequested && itemCount <= (lastVisiblePosition + prefetchDistance)) {
                    if (loadMoreListener != null) {

                    }
                    loadMoreRequested = true;
                }
            }
        });
    }

    public void setDislikeListener(OnDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    public void setLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CommentCardViewHolder) {
            // Rows are read by adapter position; the entry is non-null here because
            // getItemViewType sends null entries to the loading type.
            final CommentModel model = comments.get(position);
            CommentCardViewHolder viewHolder = (CommentCardViewHolder) holder;
            viewHolder._tv_comment.setText(model.getText());
            viewHolder._tv_date.setText(model.getDate());
            viewHolder._tv_name.setText(model.getName());
            // The counts are turned into strings by concatenation, because setText called with a
            // bare int would treat it as a string resource id.
            viewHolder._tv_dis_like.setText(model.getUnlike() + "");
            viewHolder._tv_like.setText(model.getLike() + "");
            viewHolder._ratingBar.setRating(model.getRank());
            // The click listeners capture position and model when the row is bound but read
            // likeListener and dislikeListener when clicked, so a listener set after binding still
            // receives clicks.
            viewHolder._img_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likeListener != null)
                        likeListener.onLike(position, model);
                }
            });
            viewHolder._img_dis_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dislikeListener != null)
                        dislikeListener.onDislike(position, model);
                }
            });
            // The avatar loads only when a picture exists. Its placeholder shows the first letter
            // of the name on a color derived from the name, so the name must not be empty or
            // charAt(0) throws.
            if (model.getPic() != null) {
                int color = com.amulyakhare.textdrawable.util.ColorGenerator.DEFAULT.getColor(model.getName());
                com.amulyakhare.textdrawable.TextDrawable drawable =
                        com.amulyakhare.textdrawable.TextDrawable.builder()
                                .beginConfig().withBorder(4).endConfig()
                                .buildRoundRect(
                                        model.getName().charAt(0) + "",
                                        color,
                                        10
                                );
                // Glide shows the letter tile while the picture loads, fades the picture in, crops
                // it to fill the view and caches it on disk.
                Glide.with(viewHolder._tv_comment.getContext()).load(model.getPic()).placeholder(drawable).crossFade().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(viewHolder._img_pic);
            }
        } else if (holder instanceof LoadingViewHolder) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Only the two known view types produce a holder; any other value returns null.
        if (viewType == typeComment) {
            View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            vh = new CommentCardViewHolder(inflated);
        } else if (viewType == typeLoading) {
            View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(inflated);
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        return comments.get(position) == null ? typeLoading : typeComment;
    }

    public interface OnDislikeListener {
        void onDislike(int position, CommentModel model);
    }

    public interface OnLikeListener {
        void onLike(int position, CommentModel model);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class CommentCardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id._tv_date)
        TextView _tv_date;
        @BindView(R.id._tv_name)
        TextView _tv_name;
        @BindView(R.id._ratingBar)
        RatingBar _ratingBar;
        @BindView(R.id._tv_comment)
        TextView _tv_comment;
        @BindView(R.id._tv_dis_like)
        TextView _tv_dis_like;
        @BindView(R.id._tv_like)
        TextView _tv_like;
        @BindView(R.id._img_dis_like)
        ImageView _img_dis_like;
        @BindView(R.id._img_like)
        ImageView _img_like;
        @BindView(R.id._img_pic)
        ImageView _img_pic;

        public CommentCardViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
