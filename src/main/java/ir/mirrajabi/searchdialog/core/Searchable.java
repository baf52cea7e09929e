package ir.mirrajabi.searchdialog.core;

/**
 * Items of BaseSearchDialogCompat must implement this. getTitle() returns each item's String.
 */
public interface Searchable {

    String getTitle();

}
