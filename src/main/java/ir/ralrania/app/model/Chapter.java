package ir.ralrania.app.model;

/**
 * A chapter of the lessons chain (FaslActivity), filled from the reply's id, title and poster.
 */
public class Chapter {
    private String id;
    private String title;
    private String poster;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }
}
