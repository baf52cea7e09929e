/*
 * Displays a PDF from a file path given in the launch intent, with a seek bar for moving between
 * pages. onCreate reads the path, an id and a title value from the extras, wires the seek bar,
 * then loadPdf opens the file in PDFView with this activity as the page-change, load and error
 * listener. loadComplete sizes the seek bar to the page count, page changes move the seek bar, and
 * releasing the seek bar jumps to its page. If the PDF fails to load, the file is deleted, its
 * download record is removed when that deletion succeeds, and the activity closes.
 */
package ir.ralrania.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import ir.ralrania.app.R;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.DownloadDatabase;

import java.io.File;

public class PdfImi24Activity extends AppCompatActivity implements OnErrorListener, OnLoadCompleteListener, OnPageChangeListener {

    PDFView pdfView ;
    SeekBar seekBar ;
    TextView pageLabel ;
    /**
     * Set once loading finishes and used as the total in the page label.
     */
    int pageCount = 0 ;
    String filePath = "" ;
    String fileId = "" , title ;

    private File getFile()  {
        return new File(filePath);
    }
    private void loadPdf() {

        File file = getFile();

        pdfView.fromFile(file)
                .onPageChange((OnPageChangeListener) this)
                .enableDoubletap(true)
                .enableSwipe(true)
                .onLoad((OnLoadCompleteListener) this)
                .onError((OnErrorListener) this)
                .enableAnnotationRendering(true)
                .load();

    }

    @Override
    public void loadComplete(int nbPages) {
        pageCount = nbPages;
        // Pages are zero-based, so a 10-page file gives the seek bar the range 0 to 9.
        seekBar.setMax(pageCount - 1);
        // Keeps the screen on while the document is shown.
        pdfView.setKeepScreenOn(true);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Moving the seek bar here also fires onProgressChanged, which updates the page label.
        seekBar.setProgress(page);
    }

    @Override
    public void onError(Throwable t) {
        File file = new File(filePath);
        // The download record, keyed by fileId and title, is removed only if the file itself was
        // deleted.
        if (file.delete()) {
            DownloadDatabase database = new DownloadDatabase(this);
            database.openDatabase();
            database.deleteDownload(fileId, title) ;
            database.close();
        }

        Toast.makeText(this, getString(R.string.pdf_reader_not_work_plz_download_again_your_file), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_imi24);

        pdfView = (PDFView) findViewById(R.id.pdf_view_imi24);
        seekBar = (SeekBar) findViewById(R.id.seek_bar_pages);
        pageLabel = (TextView) findViewById(R.id.tv_this_page);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filePath = extras.getString("address");
            fileId = extras.getString("id");
            // The title used for the download record comes from the CATEGORY_ID_KEY extra.
            title = extras.getString(AppConstants.CATEGORY_ID_KEY);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows a one-based page number, so progress 9 of a 10-page file shows
                // page 10.
                pageLabel.setText(String.format(getString(R.string.slash_for_pdf), progress + 1, pageCount));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Jumps only when the drag ends, without animation, so dragging updates just the
                // label.
                pdfView.jumpTo(seekBar.getProgress(), false);
            }
        });

       loadPdf();

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) { }
}
