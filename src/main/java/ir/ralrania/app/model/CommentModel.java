package ir.ralrania.app.model;

/**
 * One review of a question (Gson, the top-level array of the reviews reply:
 * id, name, pic, date, rank, text, like, unlike).
 */
public class CommentModel {
    private int id;
    private String name;
    private String pic;
    private String date;
    private float rank;
    private String text;
    private int like;
    private int unlike;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getDate() {
        return date;
    }

    public float getRank() {
        return rank;
    }

    public String getText() {
        return text;
    }

    public int getLike() {
        return like;
    }

    public int getUnlike() {
        return unlike;
    }
}
