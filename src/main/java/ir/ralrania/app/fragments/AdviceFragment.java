/*
 * Shows the advice news list: it inflates its own layout, starts a NewsLoadTask for
 * NewsType.ADVICE and sets the title, using _li_progress, _tv_title and hideKeyboard inherited
 * from NewsFragment.
 */
package ir.ralrania.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ralrania.app.R;

public class AdviceFragment extends NewsFragment {

    @BindView(R.id._sv_search)
    EditText _sv_search;

    public AdviceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_advice, container, false);
        ButterKnife.bind(this, view);

        final NewsLoadTask task = new NewsLoadTask(this, _li_progress);
        task.execute(new NewsType[]{NewsType.ADVICE});
        // Each retry builds a fresh task, because an AsyncTask instance can be executed only once.
        task.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NewsLoadTask(AdviceFragment.this, _li_progress)
                        .execute(new NewsType[]{NewsType.ADVICE});
            }
        });
        _tv_title.setText(R.string.advices);
        hideKeyboard();
        return view;
    }
}
