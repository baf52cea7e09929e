package ir.ralrania.app.model;

/**
 * A lesson of the lessons chain (DarsActivity), filled from the reply's id, title, poster,
 * visitcnt, date, cat_id and cat_name.
 */
public class Lesson {
    private String id;
    private String title;
    private String poster;
    private String visitCount;
    private String date;
    private String categoryId;
    private String categoryName;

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

    public void setVisitCount(String visitCount) {
        this.visitCount = visitCount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
