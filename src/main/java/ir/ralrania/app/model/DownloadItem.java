package ir.ralrania.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One tab of the downloads or favourites screen: its title is the tab name, its categories the
 * sub tabs. Nothing sets an id, so getId returns null.
 */
public class DownloadItem implements Serializable {

    private String id;
    private String title;
    private String type;
    private ArrayList<CategoryList> categories;

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCategories(ArrayList<CategoryList> categories) {
        this.categories = categories;
    }

    public ArrayList<CategoryList> getSubTab() {
        return categories;
    }
}
