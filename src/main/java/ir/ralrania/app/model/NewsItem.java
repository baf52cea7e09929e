/*
 * Holds one list row as nine strings and carries it between screens as a Parcelable or a
 * Serializable. Several setters share one field, so when both of a pair are called, the later call
 * wins: setResourceName and setTitle both write title, and setFileType and setMeta both write
 * meta.
 */
package ir.ralrania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One row of the news, question, favourite and download lists that ItemAdapter shows. meta holds
 * the visits (getViewCount); setCatId and setCategoryId set the same category. A row read back
 * from the download table is shown like the one MainActivity.DownloadsTask builds from the same
 * columns: r_name as its title and type_f in the visits place.
 */
public class NewsItem implements Parcelable, Serializable {

    private String id;
    private String title;
    private String date;
    private String mobileLink;
    private String meta;
    private String categoryId;
    private String author;
    private String link;
    private String fileName;

    public NewsItem() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setResourceName(String resourceName) {
        this.title = resourceName;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    /**
     * Shares meta with setMeta, so getViewCount returns whichever of the two was set last; for a
     * row from the download table that is the file type.
     */
    public void setFileType(String fileType) {
        this.meta = fileType;
    }

    public String getViewCount() {
        return meta;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCatId(String catId) {
        this.categoryId = catId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine strings in a fixed order that the Parcel constructor mirrors line by line. A new
        // field must be added at the same place on both sides, or every later field shifts into
        // its neighbour. Null fields pass through, since writeString accepts null and readString
        // gives it back.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.date);
        dest.writeString(this.mobileLink);
        dest.writeString(this.meta);
        dest.writeString(this.categoryId);
        dest.writeString(this.author);
        dest.writeString(this.link);
        dest.writeString(this.fileName);
    }

    protected NewsItem(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.date = in.readString();
        this.mobileLink = in.readString();
        this.meta = in.readString();
        this.categoryId = in.readString();
        this.author = in.readString();
        this.link = in.readString();
        this.fileName = in.readString();
    }

    /**
     * Parcelable requires this public static field named CREATOR; it rebuilds rows through the
     * protected Parcel constructor and sizes arrays for lists of rows.
     */
    public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel source) {
            return new NewsItem(source);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };
}
