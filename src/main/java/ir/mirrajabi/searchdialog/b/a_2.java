package ir.mirrajabi.searchdialog.b;

import android.widget.Filter;

/**
 * a() calls the listener's b() and b() calls its a(). Both do nothing when no listener is set.
 */
public abstract class a_2<T> extends Filter {

    private d a;

    public a_2 a(d listener) {
        this.a = listener;
        return this;
    }

    public void a() {
        if (a != null) {
            a.b();
        }
    }

    public void b() {
        if (a != null) {
            a.a();
        }
    }

}
