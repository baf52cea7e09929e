/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableLayout (aakira ExpandableLayout 1.6.0),
 * which is not served here: a layout that opens and closes its content.
 */
package com.github.aakira.expandablelayout;

public interface ExpandableLayout {

    /** Opens the layout if it is closed, closes it if it is open, with an animation. */
    void toggle();
}
