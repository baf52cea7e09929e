/*
 * Stand-in for com.roughike.bottombar.OnTabSelectListener of BottomBar 2.x (com.roughike:bottom-bar),
 * which is not served here: called with the id of the tab that became selected.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {

    void onTabSelected(int tabId);
}
