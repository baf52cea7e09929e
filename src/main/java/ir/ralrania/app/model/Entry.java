/*
 * Key, value and label strings with an optional DestinationType kind and creator and updater
 * names, passed between components as a Parcelable. writeToParcel writes key, value, label, kind,
 * createdBy and updatedBy, and the Parcel constructor reads them in that same order. The kind
 * travels as its enum ordinal.
 */
package ir.ralrania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ir.ralrania.app.utils.AppUtils.DestinationType;

public class Entry implements Parcelable,Serializable {
    private String label;
    private String value;
    /**
     * key has no getter; it is only set and carried through the Parcel.
     */
    private String key;
    private String createdBy;
    private String updatedBy;

    private DestinationType kind;


    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setKind(DestinationType kind) {
        this.kind = kind;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public DestinationType getKind() {
        return kind;
    }

    public String getCreatedBy() {

        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Entry() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeString(this.label);
        // -1 marks a null kind, since valid ordinals start at 0.
        dest.writeInt(this.kind == null ? -1 : this.kind.ordinal());
        dest.writeString(this.createdBy);
        dest.writeString(this.updatedBy);
    }

    protected Entry(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.label = in.readString();
        int tmpType = in.readInt();
        // The ordinal indexes DestinationType.values(), so reordering or inserting enum constants
        // changes which kind an existing parcel decodes to.
        this.kind = tmpType == -1 ? null : DestinationType.values()[tmpType];
        this.createdBy = in.readString();
        this.updatedBy = in.readString();
    }

    public static final Parcelable.Creator<Entry> CREATOR = new Parcelable.Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel source) {
            return new Entry(source);
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };
}
