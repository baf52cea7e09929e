package ir.mirrajabi.searchdialog.core;

import android.widget.Filter;

/**
 * doBeforeFiltering() and doAfterFiltering() call the listener's methods of the same names. Both
 * do nothing when no listener is set.
 */
public abstract class BaseFilter<T> extends Filter {

    private OnPerformFilterListener onPerformFilterListener;

    public BaseFilter setOnPerformFilterListener(OnPerformFilterListener listener) {
        this.onPerformFilterListener = listener;
        return this;
    }

    public void doBeforeFiltering() {
        if (onPerformFilterListener != null) {
            onPerformFilterListener.doBeforeFiltering();
        }
    }

    public void doAfterFiltering() {
        if (onPerformFilterListener != null) {
            onPerformFilterListener.doAfterFiltering();
        }
    }

}
