/*
 * Titled group of rows of any element type; because the list is a wildcard, callers must know the
 * element type and cast when reading rows.
 */
package ir.ralrania.app.model;

import java.util.ArrayList;

public class Section {
    String title;

    private ArrayList<?> rows;

    public ArrayList<?> getRows() {
        return rows;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRows(ArrayList<?> rows) {
        this.rows = rows;
    }

    public String getTitle() {
        return title;
    }


}
