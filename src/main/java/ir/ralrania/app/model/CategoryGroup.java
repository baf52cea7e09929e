/*
 * Labelled group of Option entries that a search dialog can list; getTitle gives the dialog the id
 * rather than the label, so the dialog works with the id.
 */
package ir.ralrania.app.model;

import java.util.ArrayList;

public class CategoryGroup implements ir.mirrajabi.searchdialog.core.Searchable {
    String  id;
    String label;

    ArrayList<Option> options;

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getTitle() {
        return getId();
    }
}
