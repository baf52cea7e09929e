/*
 * Carries an author's name, resume text, phone, picture and two social handles as read-only
 * strings, and moves them between screens as a Parcelable.
 */
package ir.ralrania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The author of a question (Gson, QuestionModel.author). Sent to DetailActivity as the "author"
 * extra and shown by ResumeFragment.
 */
public class AuthorModel implements Parcelable {
    /**
     * No setters and no public constructor: values come only from JSON deserialization or from a
     * parcel.
     */
    private String name;
    private String resume;
    private String phone;
    private String pic;
    private String telegramId;
    private String instagramId;

    public String getName() {
        return name;
    }

    public String getResume() {
        return resume;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic() {
        return pic;
    }

    public String getTelegramId() {
        return telegramId;
    }

    public String getInstagramId() {
        return instagramId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings in the order the Parcel constructor reads them back; a change to one
     * list needs the same change to the other, or each later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(resume);
        dest.writeString(phone);
        dest.writeString(pic);
        dest.writeString(telegramId);
        dest.writeString(instagramId);
    }

    protected AuthorModel(Parcel in) {
        name = in.readString();
        resume = in.readString();
        phone = in.readString();
        pic = in.readString();
        telegramId = in.readString();
        instagramId = in.readString();
    }

    /**
     * Used by Android to rebuild the author from the extra.
     */
    public static final Creator<AuthorModel> CREATOR = new Creator<AuthorModel>() {
        @Override
        public AuthorModel createFromParcel(Parcel source) {
            return new AuthorModel(source);
        }

        @Override
        public AuthorModel[] newArray(int size) {
            return new AuthorModel[size];
        }
    };
}
