/*
 * Node with an id, a label and a list of Option children, usable in a search dialog; getTitle
 * returns the id, so the dialog works with the id and not the label.
 */
package ir.ralrania.app.model;

import java.util.ArrayList;

public class CategoryNode implements ir.mirrajabi.searchdialog.core.Searchable {
    String id;
    String label;
    ArrayList<Option> children;

    public ArrayList<Option> getChildren() {
        return children;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setChildren(ArrayList<Option> children) {
        this.children = children;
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
