package ir.ralrania.app.model;

/**
 * A content category as stored in the download database (table category): the splash sets it
 * from the server's title and type, the database stores and reads it back as title_name and
 * cat_type, and the downloads screen shows the title as its name.
 */
public class Category {

    private int id;
    private String titleName;
    private String catType;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.titleName = title;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getName() {
        return titleName;
    }

    public void setType(String type) {
        this.catType = type;
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }

    public String getCatType() {
        return catType;
    }
}
