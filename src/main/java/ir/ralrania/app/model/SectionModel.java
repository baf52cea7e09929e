/*
 * Holds one section as parsed by Gson, with its DarsModel items, a new-item count and a Tabligh
 * value. Its display title prefers the title field and falls back to the sectiontitle key.
 * toString returns that title, so anything that renders the object through toString shows the
 * section's name.
 */
package ir.ralrania.app.model;

import com.google.gson.annotations.SerializedName;
import com.mibenia.tablighat.Tabligh;

public class SectionModel {
    /**
     * sectionid and id are separate JSON fields, each with its own setter and getter.
     */
    private int sectionid;
    private int id;
    private String title;

    @SerializedName("sectiontitle")
    private String sectionTitle;
    private DarsModel[] items;
    private int newCount = 0;
    private Tabligh adv;

    public void setSectionid(int sectionid) {
        this.sectionid = sectionid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Tabligh getAdv() {
        return adv;
    }

    public int getId() {
        return id;
    }

    public int getNewCount() {
        return newCount;
    }

    public int getSectionid() {
        return sectionid;
    }

    public String getSectionTitle() {
        return title == null ? sectionTitle : title;
    }

    public DarsModel[] getDars() {
        return items;
    }

    @Override
    public String toString() {
        return getSectionTitle();
    }
}
