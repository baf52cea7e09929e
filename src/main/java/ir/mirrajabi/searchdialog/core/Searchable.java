package ir.mirrajabi.searchdialog.core;

/**
 * Items of BaseSearchDialogCompat must implement this. d() returns each item's String.
 */
public interface Searchable {

    String d();

}
