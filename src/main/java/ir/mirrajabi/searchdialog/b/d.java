package ir.mirrajabi.searchdialog.b;

/**
 * Listener that the filter in this package calls through its a() and b().
 */
public interface d {

    void a();

    void b();

}
