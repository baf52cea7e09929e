/*
 * Callback whose single method a takes an ArrayList of results.
 */
package ir.mirrajabi.searchdialog.core;

import java.util.ArrayList;

public interface FilterResultListener<T> {

    void a(ArrayList<T> results);

}
