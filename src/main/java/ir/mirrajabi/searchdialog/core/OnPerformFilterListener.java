package ir.mirrajabi.searchdialog.core;

/**
 * Listener that the filter in this package calls through its a() and b().
 */
public interface OnPerformFilterListener {

    void a();

    void b();

}
