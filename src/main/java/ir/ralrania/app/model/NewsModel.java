/*
 * Holds one news item as filled in by Gson from the server's JSON; getLink exposes the mobileLink
 * field.
 */
package ir.ralrania.app.model;

public class NewsModel {
    private String date;
    private String mobileLink;
    private String title;
    private int visits;

    public String getLink() {
        return mobileLink;
    }

    public int getVisits() {
        return visits;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
