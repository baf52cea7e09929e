/*
 * Inflates the grid list layout and binds its RecyclerView; no layout manager, adapter or data are
 * set in this class, so any content must come from outside it.
 */
package ir.ralrania.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ralrania.app.R;

public class GridListFragment extends Fragment {
    @BindView(R.id._rc_list)
    RecyclerView recyclerView;


    public GridListFragment () {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_list, container, false);
        ButterKnife.bind(this, view);

        return view;
    }
}
