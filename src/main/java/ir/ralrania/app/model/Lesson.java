package ir.ralrania.app.model;

/**
 * A lesson of the lessons chain (DarsActivity), filled from the reply's id, title, poster,
 * visitcnt, date, cat_id and cat_name.
 */
public class Lesson extends CategoryItem {
    private String visitCount;
    private String date;
    private String categoryId;
    private String categoryName;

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
