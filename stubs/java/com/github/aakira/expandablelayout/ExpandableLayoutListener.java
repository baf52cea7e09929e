/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableLayoutListener (aakira ExpandableLayout
 * 1.6.0), which is not served here: told about each open or close animation of an ExpandableLayout.
 */
package com.github.aakira.expandablelayout;

public interface ExpandableLayoutListener {

    void onAnimationStart();

    void onAnimationEnd();

    /** An open animation starts. */
    void onPreOpen();

    /** A close animation starts. */
    void onPreClose();

    void onOpened();

    void onClosed();
}
