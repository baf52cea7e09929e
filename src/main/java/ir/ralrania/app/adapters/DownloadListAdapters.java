/*
 * Lists downloaded QuestionModel entries, one row each with a title and a delete icon. Tapping a
 * row notifies the optional action listener and then asks the model to open its file. Tapping the
 * delete icon opens a confirmation dialog whose positive button removes the entry from the shared
 * list, has the model delete its file and refreshes the list. onCreateViewHolder and
 * onBindViewHolder hand their work to inflateViewHolder and bindViewHolder.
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

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.model.QuestionModel;

import java.io.IOException;
import java.util.List;

public class DownloadListAdapters extends RecyclerView.Adapter {
    List<QuestionModel> questions;
    private OnItemActionListener itemActionListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The raw adapter type passes the holder in untyped; every holder comes from
        // inflateViewHolder, so the cast holds.
        bindViewHolder((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void setItemActionListener(OnItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public DownloadListAdapters(List<QuestionModel> questions) {
        this.questions = questions;
    }

    public MyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        return new MyViewHolder(inflate);
    }

    public void bindViewHolder(final MyViewHolder holder, final int position) {
        final QuestionModel model = questions.get(position);
        holder.text1.setText(model.getTitle());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null)
                    itemActionListener.onItemAction(DownloadListAdapters.this, v, position, model);
                // The file is opened whether or not a listener is set; an IOException from
                // openFile is only printed, and the tap then has no further effect.
                try {
                    model.openFile(holder.text1.getContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        holder._img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the same font asset name for both of its typefaces, right-aligns
                // its content text and colors its two buttons. Nothing is removed unless the
                // positive button is pressed.
                new MaterialDialog.Builder(holder._img_delete.getContext()).typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf").content(R.string.delete_file).contentGravity(GravityEnum.END).positiveText(R.string.ok).positiveColorRes(R.color.colorAccept).negativeText(R.string.cancel).negativeColorRes(R.color.colorDeny).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                        // position is the value captured when the row was bound. The entry leaves
                        // the list before the model deletes its file, and the adapter is then
                        // notified twice.
                        questions.remove(position);
                        notifyItemRemoved(position);
                        model.delete(holder.text1.getContext());
                        notifyDataSetChanged();
                    }
                }).build().show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public interface OnItemActionListener {
        void onItemAction(DownloadListAdapters adapters, View v, int position, QuestionModel model);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id._tv_title)
        TextView text1;
        @BindView(R.id._img_delete)
        ImageView _img_delete;
        View root;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // root keeps the row view so that bindViewHolder can attach the open-file click to the
            // whole row.
            root = itemView;
        }
    }
}
