/*
 * Shows the lessons of one section as a grid. onCreate reads the section id from the launching
 * intent and starts SectionLoadTask, which fetches the section in its background step. On return
 * the task either offers a retry or sets the toolbar title and fills the RecyclerView with a
 * DarsAdaptor whose column count comes from getSpanCount. Tapping a lesson opens SectionActivity
 * with the section id, a combined title and the lesson id.
 */
package ir.ralrania.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;
import ir.ralrania.app.adapters.DarsAdaptor;
import ir.ralrania.app.lib.ProgressTask;
import ir.ralrania.app.model.DarsModel;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.SectionModel;

public class GridActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Kept after onCreate so that a retry can reload the same section and the lesson click can
     * pass it on.
     */
    private int sectionId;
    @BindView(R.id._toolbar)
    Toolbar _toolbar;

    @BindView(R.id._li_progress)
    FrameLayout _li_progress;

    @BindView(R.id._rc_grid)
    RecyclerView _rc_grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        ButterKnife.bind(this);
        _toolbar.setOnMenuItemClickListener(this);
        // The section id arrives as an int under the extra key "s1".
        sectionId = getIntent().getExtras().getInt("s1");
        new SectionLoadTask(this, _li_progress).execute(sectionId);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every toolbar menu item closes the screen; the item itself is not inspected.
        finish();
        return true;
    }

    private class SectionLoadTask extends ProgressTask<Integer, Void, RalraniaModel> {

        public SectionLoadTask(Context context, View view) {
            super(context, view);
        }

        @Override
        protected RalraniaModel doInBackground(Integer... params) {
            return fetchSection(params);
        }

        protected RalraniaModel fetchSection( Integer... ids) {
            // Only the first id is used; onCreate and the retry each pass exactly one.
            return new RalraniaModel.fromServer().getSection(ids[0]);
        }

        @Override
        protected void onPostExecute(RalraniaModel model) {
            showSection(model);
        }

        protected void showSection(RalraniaModel model) {
            // The superclass's post-execute step runs before the result is examined.
            super.onPostExecute(model);

            if(model == null){
                showError();
                // The retry starts a fresh task with the stored sectionId rather than reusing this
                // one.
                setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SectionLoadTask(GridActivity.this,_li_progress).execute(sectionId);
                    }
                });
            }else {


                // Only the first section in the response is used, both for the title and for the
                // adapter.
                _toolbar.setTitle(model.getSections()[0].getSectionTitle());

                DarsAdaptor adaptor = new DarsAdaptor(model.getSections()[0].getDars(),model.getSections()[0],true);
                adaptor.setItemClickListener(new DarsAdaptor.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, DarsAdaptor adaptor,
                                            SectionModel section, DarsModel item, int position) {

                        Intent intent = new Intent(GridActivity.this, SectionActivity.class);
                        intent.putExtra("sectionId", sectionId);
                        // For section "A" and lesson "B" the title becomes "A » B"; the lesson id
                        // is sent as a string, so 42 becomes "42".
                        intent.putExtra("title", section.getSectionTitle()+" » "+item.getTitle());
                        intent.putExtra("section2Id", ""+item.getId());
                        startActivity(intent);


                    }
                });

                int spanCount = getSpanCount(getBaseContext());
                GridLayoutManager layoutManager = new GridLayoutManager(GridActivity.this,spanCount);
                _rc_grid.setLayoutManager(layoutManager);
                _rc_grid.setHasFixedSize(true);
                _rc_grid.setAdapter(adaptor);

            }
        }
    }

    /**
     * Fits one column per 130 dp of screen width, rounded down: 1080 px at density 3.0 is 360 dp,
     * and 360 / 130 = 2.77 gives 2 columns.
     */
    public static int getSpanCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        int spanCount = (int) (widthDp / 130);

        return spanCount;
    }
}
