package ir.mirrajabi.searchdialog.b;

/**
 * Items of dialog b must implement this. d() returns each item's String.
 */
public interface f {

    String d();

}
