/*
 * Holds one article as twenty plain fields filled through setters, so it can be passed between
 * screens either as a Parcelable or through Java serialization. The Parcelable path writes every
 * field, including the ones with no getter, in one fixed order and reads them back in that same
 * order, with CREATOR building the copy. Most fields are strings taken as given; rank is a float,
 * fav a primitive flag and tapsellFlag a boxed one that may be null, and each of these three uses
 * its own parcel call.
 */
package ir.ralrania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The article (or blog post) of a detail reply. ItemAdapter.fillArticle fills it under the JSON
 * names; DetailViewPagerTabActivity reads it under other names, so each getter below returns the
 * field of the setter that holds its value: link is the description page shown in WebInfoFragment
 * (getLastUpdate), sharelink the text to share (getLink), downloadlink the file (getFileUrl),
 * thumb the item's picture (getThumbnailUrl, getImageUrl: it falls back to a play icon).
 */
public class ArticleItem implements Parcelable, Serializable {

    private String id;
    private String title;
    private String year;
    private String link;
    private String shareLink;
    private String date;
    private String authorName;
    private String authorPic;
    private String fileName;
    private float rank;
    private String fileExtension;
    private boolean fav;
    private String advImage;
    private String advTime;
    /**
     * Boxed so it can hold null, which is also what a freshly built item holds.
     */
    private Boolean tapsellFlag;
    private String downloadLink;
    private String categoryId;
    private String fileSize;
    private String thumb;
    private String time;

    /**
     * Starts with every string and tapsellFlag null, rank at 0 and fav false until the setters are
     * called.
     */
    public ArticleItem() {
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

    public String getTitle() {
        return title;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLastUpdate() {
        return link;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getLink() {
        return shareLink;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthor() {
        return authorName;
    }

    public void setAuthorPic(String authorPic) {
        this.authorPic = authorPic;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public float getRating() {
        return rank;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileType() {
        return fileExtension;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public boolean isFavorite() {
        return fav;
    }

    public void setAdvImage(String advImage) {
        this.advImage = advImage;
    }

    public String getAdvImage() {
        return advImage;
    }

    public void setAdvTime(String advTime) {
        this.advTime = advTime;
    }

    public String getAdvTime() {
        return advTime;
    }

    public void setTapsellFlag(Boolean tapsellFlag) {
        this.tapsellFlag = tapsellFlag;
    }

    /**
     * Unboxes the stored Boolean, so setTapsellFlag must have stored true or false first; with the
     * field still null this call throws NullPointerException.
     */
    public boolean getTapsellFlag() {
        return tapsellFlag;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getFileUrl() {
        return downloadLink;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumbnailUrl() {
        return thumb;
    }

    /**
     * Reads the same thumb field as getThumbnailUrl, so one setThumb call changes both.
     */
    public String getImageUrl() {
        return thumb;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDuration() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel holds no field names, only values in sequence, so this order must match the Parcel
     * constructor line for line; adding, dropping or moving a field on one side alone shifts every
     * later value, e.g. leaving out year here would make the constructor read link into year and
     * shareLink into link.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.year);
        dest.writeString(this.link);
        dest.writeString(this.shareLink);
        dest.writeString(this.date);
        dest.writeString(this.authorName);
        dest.writeString(this.authorPic);
        dest.writeString(this.fileName);
        dest.writeFloat(this.rank);
        dest.writeString(this.fileExtension);
        // One byte, 1 for true and 0 for false; the reader treats any non-zero byte as true.
        dest.writeByte(this.fav ? (byte) 1 : (byte) 0);
        dest.writeString(this.advImage);
        dest.writeString(this.advTime);
        // writeValue stores a type tag with the value, so a null flag survives the round trip as
        // null.
        dest.writeValue(this.tapsellFlag);
        dest.writeString(this.downloadLink);
        dest.writeString(this.categoryId);
        dest.writeString(this.fileSize);
        dest.writeString(this.thumb);
        dest.writeString(this.time);
    }

    protected ArticleItem(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.year = in.readString();
        this.link = in.readString();
        this.shareLink = in.readString();
        this.date = in.readString();
        this.authorName = in.readString();
        this.authorPic = in.readString();
        this.fileName = in.readString();
        this.rank = in.readFloat();
        this.fileExtension = in.readString();
        this.fav = in.readByte() != 0;
        this.advImage = in.readString();
        this.advTime = in.readString();
        // readValue needs a class loader to rebuild the tagged value; the Boolean one serves
        // because only a Boolean or null was written.
        this.tapsellFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.downloadLink = in.readString();
        this.categoryId = in.readString();
        this.fileSize = in.readString();
        this.thumb = in.readString();
        this.time = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild items from a parcel; newArray
     * lets it make typed arrays when a list of items is unparcelled.
     */
    public static final Parcelable.Creator<ArticleItem> CREATOR = new Parcelable.Creator<ArticleItem>() {
        @Override
        public ArticleItem createFromParcel(Parcel source) {
            return new ArticleItem(source);
        }

        @Override
        public ArticleItem[] newArray(int size) {
            return new ArticleItem[size];
        }
    };
}
