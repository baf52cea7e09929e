/*
 * Robolectric tests follow a download end to end. The file is fetched from the detail screen's
 * button, saved, and opened in the PDF reader. It is then listed as a row in the downloads tab and
 * deleted there. Other tests check the download table's own rules directly. Those checks open a
 * DownloadDatabase on the application context through database() and close it after each use.
 * Their rows are built by row() in the shape of a stored finished download. rowOf walks the shown
 * view tree to find a list row by its title, and FavoritesTest reuses it. An empty address from
 * getDownloadAddress means no record is kept.
 */
package ir.ralrania.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.ralrania.app.activity.DetailViewPagerTabActivity;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.activity.PdfImi24Activity;
import ir.ralrania.app.model.NewsItem;
import ir.ralrania.app.model.Record;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.DownloadDatabase;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J6: download a file from the item detail, find it in the downloads tab, open and delete it; the download table's rules. */
public class DownloadTest extends AppTest {

    private static DownloadDatabase database() {
        // The database is opened before it is returned; each caller must close it.
        DownloadDatabase db = new DownloadDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        return db;
    }

    /** A finished download as DownloadNotificationListener stores it. */
    private static Record row(int itemId, String name, String category, String type) {
        // count holds the item id, first holds the file name with its extension, and middle holds
        // the saved path. For example, row(7, "Algebra test 1", "1", "pdf") stores first as
        // "Algebra test 1.pdf" and middle as "/save/Algebra test 1.pdf". That path is the address
        // the table returns.
        Record r = new Record();
        r.setCount(itemId);
        r.setFirst(name + "." + type);
        r.setCategoryId(category);
        r.setMiddle("/save/" + name + "." + type);
        r.setResourceName(name);
        r.setFileType(type);
        return r;
    }

    /** The shown list row (ItemAdapter's line) that holds the title. */
    static View rowOf(View v, String title) {
        // A hidden view hides its whole subtree, so the search stops there and hidden rows never
        // match.
        if (!v.isShown()) return null;
        // On a title match, parents are climbed to the first one whose id is btn_click_item. If
        // there is none, the search falls through: a TextView is not a ViewGroup, so it returns
        // null.
        if (v instanceof TextView && title.equals(((TextView) v).getText().toString()))
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.getId() == R.id.btn_click_item) return p;
        // The search goes depth-first over the children in order, and the first row found wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) v).getChildAt(i), title);
                if (row != null) return row;
            }
        return null;
    }

    private static List<String> titles(List<NewsItem> items) {
        List<String> out = new ArrayList<>();
        for (NewsItem i : items) out.add(i.getTitle());
        return out;
    }

    @Test
    public void downloadFromTheDetailThenOpenAndDeleteItInTheDownloadsTab() throws Exception {
        // The download is run as a logged-in user.
        logIn();
        ShadowStatFs.registerStats(AppUtils.getSaveDir(RuntimeEnvironment.getApplication()), 100, 100, 100); // the device has room
        MainActivity main = startApp();
        DetailViewPagerTabActivity detail = openDetail(main, "1", "1");
        Button button = detail.findViewById(R.id.btn_download);
        // Before any download, the button offers to start one.
        assertEquals(detail.getString(R.string.start_download), button.getText().toString());

        // The button's text changing to the open label is taken as the end of the download.
        button.performClick();
        assertNotNull("the download completes", await(() -> detail.getString(R.string.open_download).equals(button.getText().toString())));
        DownloadDatabase db = database();
        // The record is looked up by item id first and category second, both "1" here.
        String path = db.getDownloadAddress("1", "1");
        db.close();
        // The saved bytes are compared with a fresh read of the same URL.
        try (InputStream served = new URL("http://files.example/files/lesson.pdf").openStream()) {
            assertArrayEquals("the server's file is saved", served.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
        }
        // The server counted exactly one download of item 1.
        assertEquals("the download was counted", 1, server.row("items", "id", "1").get("downloads").getAsInt());

        // A second click on the same button now opens the file instead of downloading it.
        button.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(PdfImi24Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(path, open.getStringExtra("address"));
        // Robolectric only records the started intent, so a reader is built and set up from it
        // here.
        PdfImi24Activity reader = Robolectric.buildActivity(PdfImi24Activity.class, open).setup().get();
        assertFalse("the pdf opens", reader.isFinishing());
        // The test reads a seek bar max of 0 as a file with a single page.
        assertEquals("its one page is counted", 0, ((SeekBar) reader.findViewById(R.id.seek_bar_pages)).getMax());
        // The rendered page is the drawable of the first child ImageView in the reader's
        // container.
        Bitmap page = ((BitmapDrawable) ((ImageView) ((ViewGroup) reader.findViewById(R.id.pdf_view_imi24)).getChildAt(0)).getDrawable()).getBitmap();
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        // Any pixel with red below 100 counts as drawn text. A blank white page has red 255
        // everywhere and fails this check.
        assertTrue("its text is drawn", Arrays.stream(pixels).anyMatch(p -> Color.red(p) < 100));
        // Opening a valid file must leave it on disk, unlike the broken file in the next test.
        assertTrue("the file stays", new File(path).exists());

        main.getBottomBar().getTabWithId(R.id.tab_downloads).performClick();
        View screen = main.getWindow().getDecorView();
        assertNotNull("the downloads tab lists the file", await(() -> rowOf(screen, "Solving linear equations")));
        // tap must report true, meaning it found and tapped the title.
        assertTrue(tap(screen, "Solving linear equations"));
        Intent fromList = shadowOf(main).getNextStartedActivity();
        assertEquals("the row opens the saved file", path, fromList.getStringExtra("address"));

        // The delete button is taken from the row found by title, so it is that row that gets
        // deleted.
        rowOf(screen, "Solving linear equations").findViewById(R.id.btn_delete_file).performClick();
        assertTrue(tapInDialog(main.getString(R.string.delete_dialog_text)));
        assertNotNull("the row is gone", await(() -> rowOf(screen, "Solving linear equations") == null));
        assertFalse("the file is deleted", new File(path).exists());
        db = database();
        // An empty address means the record is gone along with the file.
        assertEquals("and so is its record", "", db.getDownloadAddress("1", "1"));
        db.close();
    }

    @Test
    public void aBrokenPdfIsDeletedWithItsRowAndTheUserAskedToDownloadItAgain() throws Exception {
        // A file that is not a PDF is placed in the save folder and given a row, as if it had been
        // downloaded.
        File broken = new File(AppUtils.getSaveDir(RuntimeEnvironment.getApplication()), "broken.pdf");
        Files.write(broken.toPath(), "not a pdf".getBytes());
        DownloadDatabase db = database();
        db.insertDownload(row(5, "broken", "1", "pdf"));
        db.close();
        // The extras give the path plus the item id and category under which the row was stored.
        PdfImi24Activity reader = Robolectric.buildActivity(PdfImi24Activity.class, new Intent().putExtra("address", broken.getPath())
                .putExtra("id", "5").putExtra(AppConstants.CATEGORY_ID_KEY, "1")).setup().get();
        // The reader finishes during setup instead of showing the file.
        assertTrue(reader.isFinishing());
        assertEquals(reader.getString(R.string.pdf_reader_not_work_plz_download_again_your_file), ShadowToast.getTextOfLatestToast());
        assertFalse(broken.exists());
        db = database();
        assertEquals("", db.getDownloadAddress("5", "1"));
        db.close();
    }

    @Test
    public void aDuplicateDownloadReplacesTheRowOnlyInItsOwnCategory() {
        DownloadDatabase db = database();
        // The first insert of item 7 in category 1 succeeds.
        assertTrue(db.insertDownload(row(7, "Algebra test 1", "1", "pdf")));
        assertTrue("the same item and category again replaces the row", db.insertDownload(row(7, "Algebra test 1 (new)", "1", "pdf")));
        // The same item id under category 2 returns false and leaves the existing row alone.
        assertFalse("the same id in another category is refused", db.insertDownload(row(7, "Other", "2", "pdf")));
        // After three inserts, only the replacement row remains.
        assertEquals(1, db.getAllDownloads().size());
        assertEquals("Algebra test 1 (new)", db.getAllDownloads().get(0).getResourceName());
        assertEquals("/save/Algebra test 1 (new).pdf", db.getDownloadAddress("7", "1"));
        // Category 2 has no record, so its address is empty.
        assertEquals("", db.getDownloadAddress("7", "2"));
        db.close();
    }

    @Test
    public void theDownloadsArePdfsOrTheRest() {
        DownloadDatabase db = database();
        db.insertDownload(row(1, "Solving linear equations", "1", "pdf"));
        db.insertDownload(row(11, "Reading: a classical ghazal", "3", "mp3"));
        db.insertDownload(row(17, "Active recall", "6", "mp4"));
        // The PDF type selects only the pdf row. The Video type gathers the rest, here the mp3 and
        // the mp4.
        assertEquals(java.util.Arrays.asList("Solving linear equations"), titles(db.getDownloadsByType(AppUtils.ContentType.PDF)));
        // Item 17 was inserted after item 11, so it comes first.
        assertEquals("newest first", java.util.Arrays.asList("Active recall", "Reading: a classical ghazal"),
                titles(db.getDownloadsByType(AppUtils.ContentType.Video)));
        db.close();
    }
}
