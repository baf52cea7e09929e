/*
 * Holds one comment: who wrote it, its text, rating, like and dislike counts and the author's
 * picture, passed between screens as a Parcelable or through Java serialization. Each count has
 * two setters that write the same field, so a value set under either name is read back by getLikes
 * or getDislikes. The parcel code writes all ten fields, those without getters too, in one order
 * that the Parcel constructor reads in the same order.
 */
package ir.ralrania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A comment of a detail reply. ItemAdapter fills it from like/unlike/rank/authorpic, CommentAdapter
 * reads and updates the same values as likes/dislikes/rating/image.
 */
public class Comment implements Parcelable, Serializable {

    private String id;
    private String userId;
    private String parentId;
    private String name;
    private float rank;
    private String text;
    private String date;
    /**
     * Counts stay strings, exactly as given to the setters; a caller needing a number must parse
     * them.
     */
    private String likes;
    private String dislikes;
    private String authorPic;

    /**
     * Every field starts null and rank at 0 until the setters run.
     */
    public Comment() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public float getRating() {
        return rank;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLike(String like) {
        this.likes = like;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getLikes() {
        return likes;
    }

    public void setUnlike(String unlike) {
        this.dislikes = unlike;
    }

    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public void setAuthorPic(String authorPic) {
        this.authorPic = authorPic;
    }

    public String getImageUrl() {
        return authorPic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same field order as the Parcel constructor; moving or dropping one entry on one side only
     * shifts each later value, e.g. without userId here, parentId would be read into userId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.parentId);
        dest.writeString(this.name);
        dest.writeFloat(this.rank);
        dest.writeString(this.text);
        dest.writeString(this.date);
        dest.writeString(this.likes);
        dest.writeString(this.dislikes);
        dest.writeString(this.authorPic);
    }

    protected Comment(Parcel in) {
        this.id = in.readString();
        this.userId = in.readString();
        this.parentId = in.readString();
        this.name = in.readString();
        this.rank = in.readFloat();
        this.text = in.readString();
        this.date = in.readString();
        this.likes = in.readString();
        this.dislikes = in.readString();
        this.authorPic = in.readString();
    }

    /**
     * Android rebuilds comments from a parcel through this field.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
