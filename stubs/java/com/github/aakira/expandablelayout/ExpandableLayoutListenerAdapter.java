/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter (aakira
 * ExpandableLayout 1.6.0), which is not served here: an ExpandableLayoutListener that ignores every
 * call, for listeners that override a few.
 */
package com.github.aakira.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onPreOpen() {
    }

    @Override
    public void onPreClose() {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }
}
