/*
 * Describes a question parsed by Gson from a JSON array and ties it to its file on the device. The
 * download request, openFile and delete all find the file through getFile, which is the download
 * folder plus fileName, so a file is opened and deleted from the same place it was saved to. The
 * favourite mark is read and written through a new FavoritesStore on each call. Instances also
 * travel between screens as Parcelables, author included.
 */
package ir.ralrania.app.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.aspsine.multithreaddownload.DownloadRequest;
import com.google.gson.Gson;

import ir.ralrania.app.lib.storage.FavoritesStore;
import ir.ralrania.app.utils.BaseAsyncTask;

import org.json.JSONArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A question (Gson, RalraniaModel.questions and the lessons chain's question pages). Its file is
 * downloaded into the legacy download folder under its file name; the favourite and downloaded
 * marks live in FavoritesStore.
 */
public class QuestionModel implements Parcelable {
    private int id;
    private String title;
    private AuthorModel author;
    private String visitcnt;
    private String fileName;
    private String size;
    private String year;
    private String link;
    private String description;

    /**
     * Gson parses the whole array in one pass; the result is wrapped in an ArrayList so callers
     * can add or remove items, which the fixed-size Arrays.asList view does not allow.
     */
    public static List<QuestionModel> fromJsonArray(JSONArray array) {
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(array.toString(), QuestionModel[].class)));
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public AuthorModel getAuthor() {
        return author;
    }

    public String getVisitcnt() {
        return visitcnt;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSize() {
        return size;
    }

    public String getYear() {
        return year;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFave(Context context) {
        return new FavoritesStore(context).isFavorite(id);
    }

    public void setFave(AuthorModel author, Context context, boolean fave) {
        // The author is assigned before the store call because setFavorite receives this object
        // and so sees the author passed here.
        this.author = author;
        new FavoritesStore(context).setFavorite(this, fave);
    }

    /**
     * The file is served under its name (URL-encoded) below the legacy site's uploads folder.
     */
    public DownloadRequest getRequestDownloadFile(Context context) throws MalformedURLException, UnsupportedEncodingException {
        // URLEncoder does form encoding, which turns a space into +, and a + in a URL path is not
        // a space; the replace makes it %20. For example, "past exam.pdf" becomes past+exam.pdf
        // and then past%20exam.pdf. A literal + in the name is encoded as %2B, so the replace
        // leaves it alone.
        URL url = new URL("http://school.example/uploads/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        return new DownloadRequest.Builder()
                .setName(fileName)
                .setUri(url.toString())
                .setFolder(getFile(context).getParentFile())
                .build();
    }

    public void openFile(Context context) throws IOException {
        File file = getFile(context);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        // The authority is the package name plus .provider and must match a FileProvider that the
        // app declares for this folder. The read-grant flag lets the viewing app open the content
        // URI, and NEW_TASK allows the start from a context that is not an activity.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        // The MIME type comes from the text after the last dot, lower-cased, so Notes.PDF looks up
        // pdf; a name without a dot uses the whole name as the key.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase());
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void delete(Context context) {
        getFile(context).delete();
        new FavoritesStore(context).removeDownload(this);
    }

    private File getFile(Context context) {
        return new File(BaseAsyncTask.getDownloadDirectory(context, null), fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in the same order, and it loads author with
        // AuthorModel's class loader.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeParcelable(author, flags);
        dest.writeString(visitcnt);
        dest.writeString(fileName);
        dest.writeString(size);
        dest.writeString(year);
        dest.writeString(link);
        dest.writeString(description);
    }

    protected QuestionModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        author = in.readParcelable(AuthorModel.class.getClassLoader());
        visitcnt = in.readString();
        fileName = in.readString();
        size = in.readString();
        year = in.readString();
        link = in.readString();
        description = in.readString();
    }

    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel source) {
            return new QuestionModel(source);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            return new QuestionModel[size];
        }
    };
}
