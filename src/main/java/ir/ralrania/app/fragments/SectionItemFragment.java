/*
 * Shows the DarsModel items of one section in a grid and opens a question list when one is tapped.
 * The caller hands over the items and section through setData and the two ids through setIds
 * before the view is created. onCreateView builds the grid and, when items are present, an adapter
 * whose click handler starts QuestionListActivity, or QuestionDownloadListActivity when firstId is
 * 9. Either activity receives the four ids as extras s1 to s4.
 */
package ir.ralrania.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ralrania.app.R;
import ir.ralrania.app.activities.GridActivity;
import ir.ralrania.app.activities.QuestionDownloadListActivity;
import ir.ralrania.app.activities.QuestionListActivity;
import ir.ralrania.app.adapters.DarsAdaptor;
import ir.ralrania.app.model.DarsModel;
import ir.ralrania.app.model.SectionModel;

public class SectionItemFragment extends Fragment {
    @BindView(R.id._rc_list)
    RecyclerView _rc_list;
    /**
     * dars and section live only in fields set by setData, not in the arguments Bundle, so they
     * must be set before onCreateView runs.
     */
    private DarsModel[] dars;
    private SectionModel section;
    /**
     * Set by setIds; newInstance writes its ids only to the arguments under "id" and "id2", which
     * this class does not read, so these stay 0 unless setIds is called.
     */
    private int firstId;
    private int secondId;

    public static SectionItemFragment newInstance(int firstId, int secondId){
        Bundle args = new Bundle();
        args.putInt("id",firstId);
        args.putInt("id2",secondId);
        SectionItemFragment fragment = new SectionItemFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public void setData(DarsModel[] models,SectionModel section){

        this.dars = models;
        this.section = section;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_section_item, container, false);
        ButterKnife.bind(this, view);

        // The column count comes from GridActivity.getSpanCount for the current context.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), GridActivity.getSpanCount(getContext()));
        _rc_list.setLayoutManager(gridLayoutManager);
        // With no items the grid keeps its layout manager but gets no adapter, so it shows
        // nothing.
        if (dars != null){
            DarsAdaptor adaptor = new DarsAdaptor(dars,section,true);
            adaptor.setItemClickListener(new DarsAdaptor.OnItemClickListener() {
                @Override
                public void onItemClick(View view, DarsAdaptor adaptor, SectionModel section, DarsModel dars, int position) {
                    // The section and dars parameters are the tapped item's, passed by the adapter
                    // and shadowing the fields; both branches send the same four extras and differ
                    // only in the activity started.
                    if (firstId != 9) {
                        Intent intent = new Intent(getActivity(), QuestionListActivity.class);
                        intent.putExtra("s1", SectionItemFragment.this.firstId);
                        intent.putExtra("s2", SectionItemFragment.this.secondId);
                        intent.putExtra("s3", section.getId());
                        intent.putExtra("s4", dars.getId());
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), QuestionDownloadListActivity.class);
                        intent.putExtra("s1", SectionItemFragment.this.firstId);
                        intent.putExtra("s2", SectionItemFragment.this.secondId);
                        intent.putExtra("s3", section.getId());
                        intent.putExtra("s4", dars.getId());
                        startActivity(intent);
                    }
                }
            });
            _rc_list.setAdapter(adaptor);
        }

        return view;
    }

    public void setIds(int firstId, int secondId) {
        this.firstId = firstId;
        this.secondId = secondId;
    }
}
