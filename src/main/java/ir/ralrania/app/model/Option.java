/*
 * Id and label pair shown in a search dialog; getTitle returns the id, so the dialog works with
 * the id rather than the label.
 */
package ir.ralrania.app.model;

public class Option implements ir.mirrajabi.searchdialog.core.Searchable {
    String id;
    String label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getTitle() {
        return getId();
    }
}
