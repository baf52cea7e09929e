/*
 * Named list of NewsItem entries that can be offered in a search dialog and passed through a
 * Parcel. writeToParcel writes id, label and items in that order, and the Parcel constructor reads
 * them back in the same order, so the two must change together. getTitle returns the id, not the
 * label.
 */
package ir.ralrania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryList implements Parcelable ,ir.mirrajabi.searchdialog.core.Searchable,Serializable {
    private String id;
    private String label;

    /**
     * Read back through NewsItem.CREATOR, and getItems hands out this list itself, so a caller
     * that changes it changes this object.
     */
    private ArrayList<NewsItem> items;

    public CategoryList() {
    }

    public String getLabel() {
        return label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItems(ArrayList<NewsItem> items) {
        this.items = items;
    }

    public ArrayList<NewsItem> getItems() {
        return items;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getTitle() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.label);
        dest.writeTypedList(this.items);
    }

    protected CategoryList(Parcel in) {
        this.id = in.readString();
        this.label = in.readString();
        this.items = in.createTypedArrayList(NewsItem.CREATOR);
    }

    public static final Parcelable.Creator<CategoryList> CREATOR = new Parcelable.Creator<CategoryList>() {
        @Override
        public CategoryList createFromParcel(Parcel source) {
            return new CategoryList(source);
        }

        @Override
        public CategoryList[] newArray(int size) {
            return new CategoryList[size];
        }
    };
}
