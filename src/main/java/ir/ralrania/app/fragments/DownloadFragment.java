/*
 * Lists the questions that FavoritesStore records as downloaded and opens a question's file when
 * its row is acted on. The list is read each time the view is created. The search field is used
 * here only to supply a window token for hiding the keyboard.
 */
package ir.ralrania.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ralrania.app.R;
import ir.ralrania.app.adapters.DownloadListAdapters;
import ir.ralrania.app.lib.storage.FavoritesStore;
import ir.ralrania.app.model.QuestionModel;

import java.io.IOException;
import java.util.List;

public class DownloadFragment extends Fragment {

    @BindView(R.id._rc_list)
    public RecyclerView _rc_list;

    @BindView(R.id._sv_search)
    EditText _sv_search;

    /**
     * Needs _sv_search to be bound, so it works only after ButterKnife.bind in onCreateView.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(_sv_search.getWindowToken(), 0);
    }

    public DownloadFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        ButterKnife.bind(this, view);

        hideKeyboard();

        List<QuestionModel> items = new FavoritesStore(getContext()).getDownloads();
        DownloadListAdapters downloadListAdapters = new DownloadListAdapters(items);
        downloadListAdapters.setItemActionListener(new DownloadListAdapters.OnItemActionListener() {
            @Override
            public void onItemAction(DownloadListAdapters adapter, View view, int position, QuestionModel item) {
                // If the file cannot be opened, the error is logged and a toast asks the user to
                // download it again.
                try {
                    item.openFile(getContext());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.please_download_again, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Setup RecyclerView
        _rc_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The layout manager is set first, because a RecyclerView without one lays out no rows.
        _rc_list.setAdapter(downloadListAdapters);

        return view;
    }
}
