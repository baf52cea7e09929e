package ir.ralrania.app.model;

import java.io.Serializable;

/**
 * A course shown in a home section or a category list; its poster is the image shown.
 */
public class ContentItem implements Serializable {

    private String id;
    private String title;
    private String poster;
    private String date;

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

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getImageUrl() {
        return poster;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
