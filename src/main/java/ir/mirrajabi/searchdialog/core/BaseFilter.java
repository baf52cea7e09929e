package ir.mirrajabi.searchdialog.core;

import android.widget.Filter;

/**
 * a() calls the listener's b() and b() calls its a(). Both do nothing when no listener is set.
 */
public abstract class BaseFilter<T> extends Filter {

    private OnPerformFilterListener a;

    public BaseFilter a(OnPerformFilterListener listener) {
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
