/*
 * Holds a chapter's id and title and carries them between screens, either as a Parcelable through
 * CREATOR and the Parcel constructor or as a Serializable; the title set by setTitle is what
 * getName returns.
 */
package ir.ralrania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A chapter inside a tab (Group) of a course; its title is the name shown.
 */
public class LevelItem implements Parcelable, Serializable {

    private String id;
    private String title;

    public LevelItem() {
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

    public String getName() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the two strings back in this same order, id then title;
        // swapping either side would swap the fields.
        dest.writeString(this.id);
        dest.writeString(this.title);
    }

    protected LevelItem(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<LevelItem> CREATOR = new Parcelable.Creator<LevelItem>() {
        @Override
        public LevelItem createFromParcel(Parcel source) {
            return new LevelItem(source);
        }

        @Override
        public LevelItem[] newArray(int size) {
            return new LevelItem[size];
        }
    };
}
