/*
 * Lists the saved favorite questions read from FavoritesStore, or shows an empty-state text when
 * there are none. The activity listens to its FavAdapter for clicks and deletes. A click opens
 * DetailActivity with the question and its author as extras. A delete re-reads the store and
 * rebuilds the list. Any toolbar menu item closes the screen.
 */
package ir.ralrania.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;
import ir.ralrania.app.adapters.FavAdapter;
import ir.ralrania.app.model.QuestionModel;

import java.util.ArrayList;

public class FavActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, FavAdapter.OnItemClickListener, FavAdapter.OnDeleteListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id._tv_empty)
    TextView _tv_empty;
    @BindView(R.id._rc_list)
    RecyclerView _rc_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        ButterKnife.bind(this);
        toolbar.setOnMenuItemClickListener(this);
        // Read fresh from the store on each create, so the list shows whatever is saved at that
        // moment.
        ArrayList<QuestionModel> questionList = new ir.ralrania.app.lib.storage.FavoritesStore(this).getFavorites();
        // With zero items no adapter is set, and only the empty text shows.
        if (questionList.size() == 0) {
            _tv_empty.setVisibility(View.VISIBLE);
        } else {
            _tv_empty.setVisibility(View.GONE);
            FavAdapter favAdapter = new FavAdapter(questionList);
            // The activity itself receives both item clicks and delete callbacks.
            favAdapter.setListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            _rc_list.setLayoutManager(layoutManager);
            _rc_list.setAdapter(favAdapter);
        }
    }

    @Override
    public void onItemClick(View itemView, FavAdapter adapter, int position, QuestionModel question) {
        Intent intent = new Intent(this, DetailActivity.class);
        // The keys "question" and "author" match the ones DetailActivity reads from its extras.
        intent.putExtra("question", question);
        intent.putExtra("author", question.getAuthor());
        startActivity(intent);
    }

    /**
     * Re-reads the store instead of editing the current adapter, so the list is rebuilt from
     * whatever the store holds when this runs.
     */
    @Override
    public void onDelete(View itemView, FavAdapter adapter, int position, QuestionModel question) {
        ArrayList<QuestionModel> questionList = new ir.ralrania.app.lib.storage.FavoritesStore(this).getFavorites();
        if (questionList.size() == 0) {
            _tv_empty.setVisibility(View.VISIBLE);
        } else {
            _tv_empty.setVisibility(View.GONE);
            // A new adapter and layout manager replace the old ones on each delete.
            FavAdapter favAdapter = new FavAdapter(questionList);
            favAdapter.setListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            _rc_list.setLayoutManager(layoutManager);
            _rc_list.setAdapter(favAdapter);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        finish();
        return true;
    }
}
