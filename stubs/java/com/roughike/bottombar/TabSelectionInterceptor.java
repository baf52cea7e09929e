/*
 * Stand-in for com.roughike.bottombar.TabSelectionInterceptor of BottomBar 2.x (com.roughike:bottom-bar),
 * which is not served here: asked before a tapped tab is selected; true keeps the old tab.
 */
package com.roughike.bottombar;

public interface TabSelectionInterceptor {

    boolean shouldInterceptTabSelection(int oldTabId, int newTabId);
}
