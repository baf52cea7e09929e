/*
 * Lists the files in the app's download directory, newest first, skipping names ending in .temp.
 * onCreate reads the directory once from BaseAsyncTask.getDownloadDirectory and sorts the files by
 * last-modified time. It then wraps each name in a DownloadedFile and hands the list to a
 * DownloadedFileAdapter; the list is not refreshed while the screen stays open. If the directory
 * cannot be listed, a toast is shown and no list is attached.
 */
package ir.ralrania.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import ir.ralrania.app.R;
import ir.ralrania.app.adapters.DownloadedFileAdapter;
import ir.ralrania.app.model.DownloadedFile;
import ir.ralrania.app.utils.BaseAsyncTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShowDownloadedFileActivity extends AppCompatActivity
{
    /**
     * Filled once in onCreate; only the file name is stored for each entry.
     */
    private ArrayList<DownloadedFile> downloadedFiles = new ArrayList<DownloadedFile>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_downloaded_file);

        setupToolbar();

        File targetDirector = BaseAsyncTask.getDownloadDirectory(this, null);
        // Case-insensitive suffix test: a.temp and a.TEMP are both left out, while a.temp.mp3 is
        // kept.
        File[] files = targetDirector.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return !name.toLowerCase().endsWith(".temp");
            }
        });

        // listFiles returns null when the path is not a readable directory. A directory that
        // exists but is empty gives an empty array and an empty list, without the toast.
        if (files != null)
        {
            // newest files first
            Arrays.sort(files, new Comparator()
            {
                @Override
                public int compare(Object o1, Object o2)
                {

                    return compareByModified((File) o1, (File) o2);
                }

                public int compareByModified(File f1, File f2)
                {
                    // Equal times return 0, keeping the comparator consistent for Arrays.sort.
                    if (f1.lastModified() == f2.lastModified())
                        return 0;
                    // The larger time sorts first: a file modified at 200 against one at 100
                    // returns -1, so the newer file comes first.
                    return f1.lastModified() > f2.lastModified() ? -1 : 1;
                }
            });

            for (File file : files)
            {
                DownloadedFile downloadedFile = new DownloadedFile();
                downloadedFile.setName(file.getName());
                downloadedFiles.add(downloadedFile);
            }

            // The list is attached only when the directory was read; otherwise the RecyclerView
            // gets no adapter.
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_ac_show_downloaded_file);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new DownloadedFileAdapter(this, downloadedFiles));
        }
        else
        {
            Toast.makeText(ShowDownloadedFileActivity.this, "فایلی وجود ندارد ", Toast.LENGTH_SHORT).show();
        }

    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_show_file_activity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("دانلود ها");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Finishes with a slide-out transition; break lets the superclass handle the item
                // too, and its result is returned.
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the context so Calligraphy fonts apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
