/*
 * Shows a list of comments passed in through the fragment arguments, in an observable recycler
 * whose scroll events go to the host activity. onCreate reads the comments, content id and content
 * type and fetches the analytics tracker. onCreateView then builds a CommentAdapter from those
 * values and from the page settings cached under the content id.
 */
package ir.ralrania.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.google.android.gms.analytics.Tracker;

import ir.ralrania.app.R;
import ir.ralrania.app.adapter.CommentAdapter;
import ir.ralrania.app.model.Comment;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.ApplicationRalraNia;

import java.util.ArrayList;

public class CommentFragment extends Fragment {
    ArrayList<Comment> comments;
    String contentId;
    String tabTitle = "";
    CommentAdapter commentAdapter;
    ObservableRecyclerView commentList;
    AppUtils.PageType commentSettings;
    String contentType = "";
    Tracker tracker = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_comment, container, false);
        final Activity activity = getActivity();
        commentList = (ObservableRecyclerView) rootView.findViewById(R.id.scroll);
        // Without an activity or context, the bare layout is returned and the list gets no
        // adapter.
        if (activity == null || getContext() == null)
            return rootView;
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        // Settings are looked up by the content id read in onCreate, so the arguments must carry
        // CATEGORY_ID_KEY for this lookup.
        commentSettings = AppUtils.getCachedPage(contentId, getContext());
        commentAdapter = new CommentAdapter(getContext(), comments, commentSettings, contentType, tracker);
        commentList.setAdapter(commentAdapter);

        // Lets the list hand touches to the activity's container view, which must exist in the
        // host layout.
        commentList.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.container));

        // Scroll callbacks are attached only when the activity implements the interface.
        if (activity instanceof ObservableScrollViewCallbacks) {
            commentList.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
        }
        commentList.setHasFixedSize(false);
        commentList.setLayoutManager(llm);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The comment list travels under ACCOUNT_KEY and the content type under ITEM_ID_KEY.
            comments = (ArrayList<Comment>) getArguments().getSerializable(AppConstants.ACCOUNT_KEY);
            contentId = getArguments().getString(AppConstants.CATEGORY_ID_KEY);
            contentType = getArguments().getString(AppConstants.ITEM_ID_KEY);
        }
        if (getActivity() != null)
            tracker = ((ApplicationRalraNia) getActivity().getApplication()).getTracker();
    }
}
