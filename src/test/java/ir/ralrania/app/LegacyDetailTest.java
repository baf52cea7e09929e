package ir.ralrania.app;

import static ir.ralrania.app.LegacyUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.SubmitProcessButton;
import com.google.gson.Gson;

import ir.ralrania.app.activities.DetailActivity;
import ir.ralrania.app.activities.FavActivity;
import ir.ralrania.app.activities.MainActivity;
import ir.ralrania.app.activities.QuestionDownloadListActivity;
import ir.ralrania.app.activities.ShowDownloadedFileActivity;
import ir.ralrania.app.dialog.LoginDialog;
import ir.ralrania.app.dialog.SendCommentDialog;
import ir.ralrania.app.fragments.ResumeFragment;
import ir.ralrania.app.lib.storage.FavoritesStore;
import ir.ralrania.app.model.AuthorModel;
import ir.ralrania.app.model.CommentModel;
import ir.ralrania.app.model.QuestionModel;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.utils.BaseAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older app's question detail (L3: description, download, reviews) and what it keeps on the device (L4). */
public class LegacyDetailTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static DetailActivity open(Intent intent) {
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** The comments tab, once it is in view and has loaded its reviews (none shows the placeholder). */
    private static RecyclerView comments(DetailActivity detail) throws InterruptedException {
        ViewPager pager = detail.findViewById(R.id.container);
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(0).select();
        return await(() -> {
            pager.computeScroll(); // what each drawn frame does on a device: the pager scrolls on
            RecyclerView list = pager.findViewById(R.id._rc_list);
            int[] at = new int[2];
            if (list != null) list.getLocationInWindow(at);
            return list != null && at[0] == 0 && (list.getChildCount() > 0 || pager.findViewById(R.id._fl_no_comment).isShown()) ? list : null;
        });
    }

    /**
     * FileProvider keeps the roots it found in a static map, which
     * outlives each test's folders; and on a device the app's external files lie inside the external storage, as
     * they do here once its root is set so.
     */
    @Before
    public void freshState() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).toPath().getParent().getParent().getParent().getParent());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** L3: the detail shows the question, its description page and its reviews. */
    @Test
    public void detailShowsDescriptionAndReviews() throws Exception {
        DetailActivity detail = open(detailOf(app, 1));
        assertEquals("Solving linear equations", ((TextView) detail.findViewById(R.id._tv_title)).getText().toString());
        assertEquals("http://files.example/page/1", shadowOf((WebView) detail.findViewById(R.id._web_description)).getLastLoadedUrl());
        assertTrue("the page and the download button show", detail.findViewById(R.id._web_description).isShown()
                && detail.findViewById(R.id._btn_download).isShown());
        assertNotNull(comments(detail));
        assertTrue(shown(detail).contains("Clear explanation, thank you."));
        assertTrue(shown(detail).contains("Sara Ahmadi"));
    }

    /** L3: the detail made again by the system (e.g. turned) still shows its question's description. */
    @Test
    public void aRecreatedDetailShowsTheDescription() throws Exception {
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, detailOf(app, 1)).setup();
        detail.recreate();
        assertEquals("http://files.example/page/1", shadowOf((WebView) detail.get().findViewById(R.id._web_description)).getLastLoadedUrl());
    }

    /** L3: a question without a link shows its text, and the download button under it. */
    @Test
    public void withoutALinkTheTextShows() throws Exception {
        QuestionModel q = new Gson().fromJson("{id: 2, title: 'Equations with fractions', description: 'Clear the fractions first.'}", QuestionModel.class);
        DetailActivity detail = open(new Intent(app, DetailActivity.class).putExtra("question", q).putExtra("author", q.getAuthor()));
        assertTrue(shown(detail).contains("Clear the fractions first."));
        assertTrue(detail.findViewById(R.id._btn_download).isShown());
        assertFalse(detail.findViewById(R.id._web_description).isShown());
    }

    /** L3: the author's phone asks for the call permission first, and places the call once it is granted. */
    @Test
    public void theAuthorsPhoneAsksForTheCallPermissionFirst() throws Exception {
        QuestionModel q = new Gson().fromJson("{id: 2, title: 'Equations with fractions'}", QuestionModel.class);
        AuthorModel author = new Gson().fromJson("{name: 'Reza Tavakoli', phone: '02155550000'}", AuthorModel.class);
        DetailActivity detail = open(new Intent(app, DetailActivity.class).putExtra("question", q).putExtra("author", author));
        ResumeFragment resume = new ResumeFragment();
        detail.getSupportFragmentManager().beginTransaction().add(android.R.id.content, resume).commitNow();
        click(resume.getView().findViewById(R.id._tv_phone));
        assertEquals("the permission is asked for, no call placed", "android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(detail).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02155550000", call.getDataString());
    }

    /** L3: a signed-in user downloads the question's file; the button then opens it and the store knows it. */
    @Test
    public void downloadKeepsTheFile() throws Exception {
        signIn(app);
        DetailActivity detail = open(detailOf(app, 1));
        TextView button = detail.findViewById(R.id._btn_download);
        assertTrue(button.getText().toString().startsWith(app.getString(R.string.download)));
        click(button);
        assertNotNull(await(() -> new FavoritesStore(app).findDownload(1).size() == 1));
        assertEquals("بازکردن", button.getText().toString());
        File file = new File(BaseAsyncTask.getDownloadDirectory(app, null), "lesson.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    /** L2: in a download list (section 9) the button of a question just downloaded opens its file. */
    @Test
    public void aDownloadListsButtonOpensTheFileItJustDownloaded() throws Exception {
        signIn(app);
        QuestionDownloadListActivity list = Robolectric.buildActivity(QuestionDownloadListActivity.class, new Intent()
                .putExtra("s1", 1).putExtra("s2", 11).putExtra("s3", 111).putExtra("s4", "1111")).setup().get();
        View row = await(() -> ((RecyclerView) list.findViewById(R.id._rc_list)).getChildAt(0));
        assertTrue(shown(row).contains("Practice set: linear equations"));
        TextView button = row.findViewById(R.id._btn_download);
        button.performClick();
        assertNotNull("downloaded", await(() -> "بازکردن".equals(button.getText().toString())));
        button.performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals("the button now opens the file", Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    /** L2: a download list's row shown again for a question not downloaded offers its download, not the last one's file. */
    @Test
    public void aReusedDownloadRowOffersTheDownload() throws Exception {
        new FavoritesStore(app).addDownload((QuestionModel) detailOf(app, 5).getParcelableExtra("question"));
        QuestionDownloadListActivity list = Robolectric.buildActivity(QuestionDownloadListActivity.class, new Intent()
                .putExtra("s1", 1).putExtra("s2", 11).putExtra("s3", 111).putExtra("s4", "1111")).setup().get();
        RecyclerView rows = list.findViewById(R.id._rc_list);
        RecyclerView.ViewHolder row = rows.getChildViewHolder(await(() -> rows.getChildAt(0)));
        SubmitProcessButton button = row.itemView.findViewById(R.id._btn_download);
        assertEquals("بازکردن", button.getText().toString());
        rows.getAdapter().bindViewHolder(row, 1);
        assertFalse(shown(row.itemView).contains("Practice set: linear equations"));
        assertEquals(app.getString(R.string.download), button.getText().toString());
        assertEquals(0, button.getProgress());
    }

    /** L3: without an account the download asks for a login and fetches nothing. */
    @Test
    public void downloadNeedsALogin() throws Exception {
        DetailActivity detail = open(detailOf(app, 5));
        click(detail.findViewById(R.id._btn_download));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new FavoritesStore(app).getDownloads().isEmpty());
        assertFalse(new File(BaseAsyncTask.getDownloadDirectory(app, null), "lesson.pdf").exists());
    }

    /** L3: a like is counted once; a second vote on the same review is refused with its message. */
    @Test
    public void aReviewIsLikedOnce() throws Exception {
        signIn(app);
        DetailActivity detail = open(detailOf(app, 1));
        RecyclerView list = comments(detail);
        View like = list.getChildAt(0).findViewById(R.id._img_like);
        touch(like);
        assertNotNull(await(() -> app.getString(R.string.like_save).equals(toast())));
        touch(like);
        assertNotNull(await(() -> app.getString(R.string.before_like_unlike).equals(toast())));
        CommentModel[] now = new RalraniaModel.fromServer().getComment(1);
        assertEquals(1, now[now.length - 1].getLike());
    }

    /** L3: without an account a vote asks for a login instead. */
    @Test
    public void aVoteNeedsALogin() throws Exception {
        DetailActivity detail = open(detailOf(app, 1));
        touch(comments(detail).getChildAt(0).findViewById(R.id._img_dis_like));
        assertEquals(app.getString(R.string.please_login), toast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    /** L3: a review is sent with its rating; one of three letters is refused before anything is sent. */
    @Test
    public void aReviewIsSent() throws Exception {
        signIn(app);
        DetailActivity detail = open(detailOf(app, 5));
        assertEquals("no reviews yet", 0, comments(detail).getChildCount());
        assertTrue(detail.findViewById(R.id._fl_no_comment).isShown());
        click(detail.findViewById(R.id._fbtn_new_comment));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SendCommentDialog);
        EditText text = dialog.findViewById(R.id._met_comment);
        text.setText("abc");
        click(dialog.findViewById(R.id._btn_send_comment));
        assertEquals(app.getString(R.string.incorrect), String.valueOf(text.getError()));

        text.setText("Twenty good exercises");
        ((RatingBar) dialog.findViewById(R.id._rb_rating)).setRating(4);
        click(dialog.findViewById(R.id._btn_send_comment));
        assertNotNull(await(() -> !dialog.isShowing()));
        assertEquals(app.getString(R.string.send_Comment_succes), toast());
        CommentModel[] reviews = new RalraniaModel.fromServer().getComment(5);
        assertEquals(1, reviews.length);
        assertEquals("Twenty good exercises", reviews[0].getText());
    }

    /** L3: the review dialog reports the result also when no screen was set as its owner. */
    @Test
    public void aReviewDialogWithoutOwnerReports() throws Exception {
        signIn(app);
        DetailActivity detail = open(detailOf(app, 3));
        SendCommentDialog dialog = new SendCommentDialog(detail, detail.getQuestion());
        dialog.show();
        ((EditText) dialog.findViewById(R.id._met_comment)).setText("Clear steps");
        click(dialog.findViewById(R.id._btn_send_comment));
        assertNotNull(await(() -> !dialog.isShowing()));
        assertEquals(app.getString(R.string.send_Comment_succes), toast());
    }

    /** L4: a question marked in the detail is listed among the favourites, opens from there, and leaves the list when removed. */
    @Test
    public void favouritesListOpenAndRemove() throws Exception {
        DetailActivity detail = open(detailOf(app, 2));
        click(detail.findViewById(R.id._tgb_fave));

        FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        Intent again = touchText(fav, "Equations with fractions");
        assertEquals(DetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, ((QuestionModel) again.getParcelableExtra("question")).getId());
        assertEquals("Maryam Karimi", ((ir.ralrania.app.model.AuthorModel) again.getParcelableExtra("author")).getName());

        touch(((RecyclerView) fav.findViewById(R.id._rc_list)).getChildAt(0).findViewById(R.id._img_delete));
        assertTrue(fav.findViewById(R.id._tv_empty).isShown());
        assertTrue(new FavoritesStore(app).getFavorites().isEmpty());
    }

    /** L4: the downloads tab lists the downloaded questions; one opens its file, and a confirmed delete removes it. */
    @Test
    public void downloadsOpenAndDelete() throws Exception {
        QuestionModel q = (QuestionModel) detailOf(app, 1).getParcelableExtra("question");
        File file = new File(BaseAsyncTask.getDownloadDirectory(app, null), q.getFileName());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4".getBytes("ISO-8859-1"));
        new FavoritesStore(app).addDownload(q);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            ((BottomNavigationView) main.get().findViewById(R.id._bottom_navigation)).setSelectedItemId(R.id.action_download);
            Intent view = touchText(main.get(), "Solving linear equations");
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertTrue(view.getData().toString().startsWith("content://ir.ralrania.app.provider/"));

            touch(((RecyclerView) main.get().findViewById(R.id._rc_list)).getChildAt(0).findViewById(R.id._img_delete));
            Dialog confirm = ShadowDialog.getLatestDialog();
            click(((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE));
            assertFalse(file.exists());
            assertTrue(new FavoritesStore(app).getDownloads().isEmpty());
        } finally {
            main.pause().stop().destroy();
        }
    }

    /** L4: the downloaded files screen lists the folder's files, leaving out unfinished ".temp" ones. */
    @Test
    public void downloadedFilesLeaveOutTempFiles() throws Exception {
        File dir = BaseAsyncTask.getDownloadDirectory(app, null);
        dir.mkdirs();
        Files.write(new File(dir, "lesson.pdf").toPath(), new byte[]{1});
        Files.write(new File(dir, "talk.mp3.TEMP").toPath(), new byte[]{1});
        ShowDownloadedFileActivity files = Robolectric.buildActivity(ShowDownloadedFileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(files).contains("lesson.pdf"));
        assertFalse(shown(files).contains("talk.mp3.TEMP"));
    }
}
