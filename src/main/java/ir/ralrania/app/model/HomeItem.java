package ir.ralrania.app.model;

import java.util.ArrayList;

/**
 * One section of the home feed: its id, title and unread count, its items and its ad banners
 * (the entries). newCount stays a String because it is shown with setText.
 */
public class HomeItem {

    private String sectionId;
    private String sectionTitle;
    private String newCount;
    private ArrayList<Entry> entries;
    private ArrayList<ContentItem> items;

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getId() {
        return sectionId;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getTitle() {
        return sectionTitle;
    }

    public void setNewCount(String newCount) {
        this.newCount = newCount;
    }

    public String getNewCount() {
        return newCount;
    }

    public void setEntries(ArrayList<Entry> entries) {
        this.entries = entries;
    }

    public ArrayList<Entry> getAdvertisements() {
        return entries;
    }

    public void setItems(ArrayList<ContentItem> items) {
        this.items = items;
    }

    public ArrayList<ContentItem> getItems() {
        return items;
    }
}
