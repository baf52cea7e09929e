package ir.mirrajabi.searchdialog.b;

import java.util.ArrayList;

/**
 * Receives a list of results. The dialog passes it to the filter it builds in getFilter.
 */
public interface c<T> {

    void a(ArrayList<T> results);

}
