/*
 * Shows a fixed array of QuestionModel entries as rows with title, author name and visit count. A
 * tap on a row's back view goes to one listener together with the row's position and model. The
 * array is kept as given, so getItemCount follows its length.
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
import ir.ralrania.app.model.QuestionModel;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.MyViewHolder> {


    public interface OnItemClickListener{

        void onItemClick(QuestionAdapter adapter, int position, QuestionModel model);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id._tv_title)
        TextView _tv_title;
        @BindView(R.id._tv_visit_count)
        TextView _tv_visit_count;
        @BindView(R.id._tv_profile_name)
        TextView _tv_profile_name;
        @BindView(R.id.back)
        View backView;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);




        }
    }

    /**
     * Kept as given: its length is the row count, and each index is a row position.
     */
    private QuestionModel[] questions;

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public QuestionAdapter(QuestionModel[] questions) {
        this.questions = questions;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final QuestionModel model = questions[position];
        holder._tv_title.setText(model.getTitle());
        // Every model must have a non-null author, because its name is read here.
        holder._tv_profile_name.setText(model.getAuthor().getName());
        // Appending an empty string turns the count into text for setText.
        holder._tv_visit_count.setText(model.getVisitcnt() + "");
        holder.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at tap time, so calling setListener after binding still takes
                // effect.
                if(listener != null){
                    listener.onItemClick(QuestionAdapter.this,position,model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.length;
    }
}
