package ir.mirrajabi.searchdialog.core;

/**
 * Listener that BaseFilter calls before and after filtering.
 */
public interface OnPerformFilterListener {

    void doAfterFiltering();

    void doBeforeFiltering();

}
