/*
 * Holds four strings of an author's resume and carries them between screens as a Parcelable or a
 * Serializable; each getter returns exactly one field.
 */
package ir.ralrania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The author's resume of a detail reply. TeacherResumeFragment shows user_image as the author's
 * picture (getImageUrl), logo on the button that opens resume_link (getProfileImageUrl, getLink).
 */
public class ResumeItem implements Parcelable, Serializable {

    private String about;
    private String resumeLink;
    private String logo;
    private String userImage;

    public ResumeItem() {
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAbout() {
        return about;
    }

    public void setResumeLink(String resumeLink) {
        this.resumeLink = resumeLink;
    }

    public String getLink() {
        return resumeLink;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getProfileImageUrl() {
        return logo;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getImageUrl() {
        return userImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as about, resume link, logo, user image. The Parcel constructor must read them
        // in this order, because a Parcel holds no field names and a swap would, for example, show
        // the logo as the user's picture.
        dest.writeString(this.about);
        dest.writeString(this.resumeLink);
        dest.writeString(this.logo);
        dest.writeString(this.userImage);
    }

    protected ResumeItem(Parcel in) {
        this.about = in.readString();
        this.resumeLink = in.readString();
        this.logo = in.readString();
        this.userImage = in.readString();
    }

    /**
     * Rebuilds an item through the Parcel constructor; Parcelable requires this field to be
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<ResumeItem> CREATOR = new Parcelable.Creator<ResumeItem>() {
        @Override
        public ResumeItem createFromParcel(Parcel source) {
            return new ResumeItem(source);
        }

        @Override
        public ResumeItem[] newArray(int size) {
            return new ResumeItem[size];
        }
    };
}
