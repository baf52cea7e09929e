/*
 * Shows an array of SectionModel entries, each as a row with a title, a count badge, a horizontal
 * nested list of its DarsModel items and an optional image from getAdv. A section with fewer than
 * four items gets the item_section_card layout and a hidden more button. A section with four or
 * more gets item_section, and its more button reports to OnMoreClickListener. Taps on nested items
 * pass through a new DarsAdaptor on each bind to the listener set with setDarsListener. A tap on
 * the image opens its link.
 */
package ir.ralrania.app.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import ir.ralrania.app.R;
import ir.ralrania.app.model.DarsModel;
import ir.ralrania.app.model.SectionModel;

public class SectionAdaptor extends RecyclerView.Adapter<SectionAdaptor.MyViewHolder> {

    private SectionModel[] sections;

    public SectionAdaptor(SectionModel[] sections) {
        this.sections = sections;
    }

    private OnMoreClickListener listener;
    /**
     * Called on every nested item tap without a null check, so setDarsListener has to run before
     * any such tap.
     */
    private DarsAdaptor.OnItemClickListener darsListener;


    public void setDarsListener(DarsAdaptor.OnItemClickListener listener) {
        darsListener = listener;
    }

    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id._tv_title)
        TextView title;
        @BindView(R.id._tv_new_count)
        TextView _tv_new_count;
        @BindView(R.id._rc_list)
        RecyclerView recyclerView;
        @BindView(R.id._btn_more)
        Button btnMore;
        @BindView(R.id._img_tabligh)
        ImageView _img_tabligh;
        @BindView(R.id._v_line)
        View _v_line;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);


        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        // Type 1 (four or more items) uses item_section, and any other type uses
        // item_section_card.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
            holder = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_card, parent, false);
            holder = new MyViewHolder(v);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // A section with 3 items gives 0, and one with 4 gives 1.
        if (sections[position].getDars().length < 4) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final SectionModel section = sections[position];
        holder.title.setText(section.getSectionTitle());
        // A zero count hides the badge. A nonzero count sets the badge and makes it visible again,
        // since a recycled row may have hidden it.
        if (section.getNewCount() == 0) {
            holder._tv_new_count.setVisibility(View.GONE);
        } else {
            holder._tv_new_count.setText(section.getNewCount() + "");
            holder._tv_new_count.setVisibility(View.VISIBLE);
        }

        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (listener != null) {
                    listener.onMoreClick(v, section);
                }

            }
        });

        // Uses the same threshold as getItemViewType, and INVISIBLE keeps the button's space in
        // the layout.
        if (section.getDars().length < 4) {
            holder.btnMore.setVisibility(View.INVISIBLE);
        }

        // The final true reverses the layout, so the first item sits at the end side of the row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.btnMore.getContext(), LinearLayoutManager.HORIZONTAL, true);
        holder.recyclerView.setLayoutManager(layoutManager);

        // A new nested adapter is made on each bind, so a recycled row shows only this section's
        // items.
        DarsAdaptor adaptor = new DarsAdaptor(section.getDars(), section);
        adaptor.setItemClickListener(new DarsAdaptor.OnItemClickListener() {
            @Override
            public void onItemClick(View view, DarsAdaptor clickedAdaptor, SectionModel clickedSection, DarsModel dars, int position) {
                // Passes this row's section, not the clickedSection argument.
                darsListener.onItemClick(view, clickedAdaptor, section, dars, position);
            }
        });
        holder.recyclerView.setAdapter(adaptor);

        // Both branches set both views because rows are recycled: with an image the divider is
        // hidden, and without one the divider shows instead.
        if (section.getAdv() != null) {

            holder._img_tabligh.setVisibility(View.VISIBLE);
            holder._v_line.setVisibility(View.GONE);
            Glide.with(holder._img_tabligh.getContext())
                    .load(section.getAdv().getImageUrl()).crossFade().centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(holder._img_tabligh);

            holder._img_tabligh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // The link is read from the section's getAdv at tap time.
                        String url = section.getAdv().getLink();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        holder.btnMore.getContext().startActivity(i);

                    } catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();

                    }

                }
            });
        } else {
            holder._img_tabligh.setVisibility(View.GONE);
            holder._v_line.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return sections.length;
    }

    public interface OnMoreClickListener {
        void onMoreClick(View view, SectionModel section);
    }
}
