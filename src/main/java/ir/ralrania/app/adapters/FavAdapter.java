/*
 * Shows a list of favourite QuestionModel items as rows, each with a title and a delete icon. The
 * adapter keeps the caller's own list, so deleting a row also removes the item from that list. One
 * object passed to setListener receives both row taps and deletions. A row tap reports the
 * holder's current position. A delete tap first notifies the RecyclerView, then calls setFave with
 * false, removes the item and tells the delete listener.
 */
package ir.ralrania.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ralrania.app.R;
import ir.ralrania.app.model.QuestionModel;

import java.util.List;

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.ViewHolder> {

    private List<QuestionModel> items;
    private OnItemClickListener itemClickListener;
    private OnDeleteListener deleteListener;

    /**
     * L must implement both interfaces, so one object fills both fields; passing null clears both.
     */
    public <L extends OnItemClickListener & OnDeleteListener> void setListener(L listener) {
        this.itemClickListener = listener;
        this.deleteListener = listener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row view, kept so the row tap listener can be attached to it.
         */
        View rootView;
        @BindView(android.R.id.text1)
        TextView text1;
        @BindView(R.id._img_delete)
        ImageView _img_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills text1 and _img_delete from the row layout, and throws if either required id is
            // missing.
            ButterKnife.bind(this, itemView);
            this.rootView = itemView;
        }
    }

    public FavAdapter(List<QuestionModel> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fave, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Both listeners are set again on every bind, which replaces the ones left by the row's
        // previous item.
        final QuestionModel model = items.get(position);

        holder.text1.setText(model.getTitle());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // getAdapterPosition gives the row's position now, not the one it was bound
                    // at, so the index stays right after rows above it are deleted.
                    itemClickListener.onItemClick(v, FavAdapter.this, holder.getAdapterPosition(), model);
                }
            }
        });
        holder._img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position goes stale once earlier items are removed
                int current = holder.getAdapterPosition();
                // A holder that is being removed reports NO_POSITION, for example on a second tap
                // while it animates out, and such a tap is ignored so that no other item gets
                // removed.
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                notifyItemRemoved(current);
                model.setFave(model.getAuthor(),holder.rootView.getContext(),false);
                items.remove(current);

                if (deleteListener != null) {
                    // current is the index the item had before removal, so deleting the third row
                    // passes 2.
                    deleteListener.onDelete(v, FavAdapter.this, current, model);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    public interface OnItemClickListener {

        void onItemClick(View view, FavAdapter adapter, int position, QuestionModel item);
    }
    public interface OnDeleteListener {

        void onDelete(View view, FavAdapter adapter, int position, QuestionModel item);
    }

}
