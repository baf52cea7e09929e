package ir.ralrania.app.model;

/**
 * One item of a legacy section (Gson, inside SectionModel.items). The id is kept as text because
 * the screens it opens read it back with getString.
 */
public class DarsModel {
    private String id;
    private String title;
    private String poster;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }
}
