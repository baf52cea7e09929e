/*
 * Shows one section's categories. It reads sectionId, section2Id and an optional title from the
 * launching intent, loads the section list from the server for that id pair, and puts the list in
 * a spinner behind a placeholder entry. Choosing a real entry swaps a SectionItemFragment for that
 * category into the container. If sectionId is missing, only an error toast appears and nothing
 * loads; a failed load shows the ProgressTask error state with a retry that repeats the same
 * request.
 */
package ir.ralrania.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;
import ir.ralrania.app.adapters.SectionAdapter;
import ir.ralrania.app.fragments.SectionItemFragment;
import ir.ralrania.app.lib.ProgressTask;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.SectionModel;

public class SectionActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id._li_progress)
    FrameLayout _li_progress;
    int sectionId;
    /**
     * Held as a string and parsed to an int each time it is used: for the load, the retry and the
     * fragment.
     */
    String section2Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        ButterKnife.bind(this);
        // -1 is the default when there is no sectionId extra, and it blocks the load below.
        sectionId = getIntent().getExtras().getInt("sectionId", -1);
        section2Id = getIntent().getExtras().getString("section2Id");
        if (getIntent().getExtras().getString("title") != null) {
            toolbar.setTitle(getIntent().getExtras().getString("title"));
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                SectionActivity.this.finish();
                return true;
            }
        });
        if (sectionId != -1) {
            new LoadSectionTask(SectionActivity.this, _li_progress).execute(new Integer[]{sectionId, Integer.parseInt(section2Id)});
        } else {
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * No items are added; the true return only keeps the empty menu enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; other items go to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class LoadSectionTask extends ProgressTask {

        public LoadSectionTask(Activity activity, View view) {
            super(activity, view);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSection((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            populateSections((RalraniaModel) o);
        }

        protected void populateSections(final RalraniaModel model) {
            super.onPostExecute(model);
            if (model != null) {
                // Sized one larger than the server list to hold the placeholder at index 0, which
                // has a title but no other data.
                SectionModel[] sectionModel = new SectionModel[model.getSections().length + 1];
                SectionModel modelPlaceHolder = new SectionModel();
                modelPlaceHolder.setTitle("لطفا دسته بندی خود را انتخاب کنید..");
                sectionModel[0] = modelPlaceHolder;
                for (int i = 0; i < model.getSections().length; i++) {
                    sectionModel[i + 1] = model.getSections()[i];
                }
                SectionAdapter sectionAdapter =
                        new SectionAdapter(
                                SectionActivity.this,
                                sectionModel);
                spinner.setAdapter(sectionAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Position 0 is the placeholder entry
                        if (position != 0) {
                            // Spinner position p maps to server section p - 1, so position 2 opens
                            // the second section. The fragment receives the ids through
                            // newInstance and again through setIds, which reads them from the
                            // intent extras.
                            SectionItemFragment sectionItemFragment = SectionItemFragment.newInstance(sectionId, Integer.parseInt(section2Id));
                            sectionItemFragment.setData(model.getSections()[position - 1].getDars(), model.getSections()[position - 1]);
                            sectionItemFragment.setIds(getIntent().getExtras().getInt("sectionId", -1), Integer.parseInt(getIntent().getExtras().getString("section2Id")));
                            // replace leaves only this fragment in the container, so each new
                            // choice discards the previous one.
                            getSupportFragmentManager().beginTransaction().replace(R.id.container, sectionItemFragment).commit();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else {
                // Only a null reply takes this path.
                showError();
                setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new LoadSectionTask(SectionActivity.this, _li_progress)
                                .execute(new Integer[]{sectionId, Integer.parseInt(section2Id)});
                    }
                });
            }
        }

        /**
         * Passes sectionId and the parsed section2Id, in that order, to one server call.
         */
        protected RalraniaModel loadSection(Integer... integers) {
            return new RalraniaModel.fromServer().getSection(integers[0], integers[1]);
        }
    }
}
