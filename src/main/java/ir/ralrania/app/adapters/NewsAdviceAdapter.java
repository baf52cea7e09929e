/*
 * Shows a list of NewsModel entries in which a null entry stands for a loading row and every other
 * entry becomes a card with title, date and visit count. getItemViewType picks the row kind from
 * the list, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only
 * cards. The list is the caller's own, so adding or removing a null in it changes which rows show
 * as loading once the adapter is notified.
 */
package ir.ralrania.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ralrania.app.R;
import ir.ralrania.app.model.NewsModel;

import java.util.ArrayList;

public class NewsAdviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set through setOnItemClickListener and read at tap time, so a listener set after binding
     * still receives taps.
     */
    OnItemClickListener onItemClickListener;


    public interface OnItemClickListener {
        void onItemClick(View view, NewsAdviceAdapter adaptor, int position, NewsModel model);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id._tv_title)
        TextView _tv_title;
        @BindView(R.id._tv_visit_count)
        TextView _tv_visit_count;
        @BindView(R.id._tv_date)
        TextView _tv_date;

        View rootView;

        public CardViewHolder(View view) {
            super(view);
            this.rootView = view;
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the loading row, which declares no bound views, so nothing is set on it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface LoadMoreListener {
    }

    private ArrayList<NewsModel> newsList;

    /**
     * View type codes: getItemViewType returns one of them and onCreateViewHolder branches on it.
     */
    private final int typeCard = 0;
    private final int typeLoading = 1;
    private LoadMoreListener loadMoreListener;
    private int loadMoreThreshold = 5;
    private RecyclerView recyclerView;


    public NewsAdviceAdapter(RecyclerView recyclerView, ArrayList<NewsModel> newsList) {
        this.recyclerView = recyclerView;
        this.newsList = newsList;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than these two codes, and getItemViewType yields
        // no other type.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == typeCard) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_advice, parent, false);
            viewHolder = new CardViewHolder(v);
        } else if (viewType == typeLoading) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof CardViewHolder) {


            // Only non-null entries reach this branch, because null entries get the loading type.
            final NewsModel model = newsList.get(position);
            final CardViewHolder cardHolder = (CardViewHolder) holder;
            cardHolder._tv_title.setText(model.getTitle());
            cardHolder._tv_date.setText(model.getDate());
            // Appending an empty string turns the count into a String for setText, so 42 becomes
            // "42".
            cardHolder._tv_visit_count.setText(model.getVisits() + "");
            cardHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // position is the index this row had when it was bound.
                        onItemClickListener.onItemClick(cardHolder.rootView, NewsAdviceAdapter.this, position, model);
                    }

                }
            });

        } else if (holder instanceof LoadingViewHolder) {

        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives typeLoading (1) and any other entry gives typeCard (0).
        return newsList.get(position) == null ? typeLoading : typeCard;
    }

    @Override
    public int getItemCount() {
        // Loading placeholders are counted too, because they are entries in the same list.
        return newsList.size();
    }

}
