/*
 * Named group holding LevelItem members, passed through a Parcel. groupId, groupName and members
 * are written and then read back in that order, with members rebuilt through LevelItem.CREATOR, so
 * writeToParcel and the Parcel constructor must change together.
 */
package ir.ralrania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Parcelable,Serializable {

    String groupId;

    String groupName;

    /**
     * getMembers returns this list itself, so a caller that modifies it changes the group; a null
     * list is written and read back as null.
     */
    ArrayList<LevelItem> members;

    public ArrayList<LevelItem> getMembers() {
        return members;
    }

    public String getGroupId() {
        return groupId;
    }


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMembers(ArrayList<LevelItem> members) {
        this.members = members;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Group() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeTypedList(this.members);
    }

    protected Group(Parcel in) {
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.members = in.createTypedArrayList(LevelItem.CREATOR);
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
