/*
 * Stand-in for com.roughike.bottombar.BottomBar of BottomBar 2.x (com.roughike:bottom-bar), which is
 * not served here. A row of tabs read from the XML resource named by the layout attribute
 * app:bb_tabXmlResource: <tabs><tab id="@+id/.." icon="@drawable/.." title=".."/></tabs>.
 * As upstream: the first tab starts selected, a tap asks the TabSelectionInterceptor first (selection
 * from code does not), the OnTabSelectListener hears each change of tab and, when set, the current tab.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ir.ralrania.app.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> tabs = new ArrayList<>();
    /**
     * The selected position is not saved with the view's state here, so a recreated bar starts
     * again at the first tab; upstream BottomBar saves and restores the selected tab.
     */
    private int currentTabPosition;
    private OnTabSelectListener onTabSelectListener;
    private TabSelectionInterceptor tabSelectionInterceptor;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXmlResource = ta.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        ta.recycle();
        if (tabXmlResource != 0) {
            setItems(tabXmlResource);
        }
    }

    private void setItems(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                final BottomBarTab tab = new BottomBarTab(getContext());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    int resId = parser.getAttributeResourceValue(i, 0);
                    // Only the id, icon and title attributes are read, and any other tab attribute
                    // is ignored; upstream the tab XML also sets per-tab colours and similar
                    // options.
                    if ("id".equals(name)) {
                        tab.setId(resId);
                    } else if ("icon".equals(name)) {
                        tab.setIconResId(resId);
                    } else if ("title".equals(name)) {
                        tab.setTitle(resId != 0 ? getContext().getString(resId) : parser.getAttributeValue(i));
                    }
                }
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick(tab);
                    }
                });
                tabs.add(tab);
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Could not read the BottomBar tabs", e);
        } finally {
            parser.close();
        }
        if (!tabs.isEmpty()) {
            tabs.get(currentTabPosition).select();
        }
    }

    private void handleClick(BottomBarTab newTab) {
        BottomBarTab oldTab = getCurrentTab();
        if (tabSelectionInterceptor != null
                && tabSelectionInterceptor.shouldInterceptTabSelection(oldTab.getId(), newTab.getId())) {
            return;
        }
        selectTabAtPosition(tabs.indexOf(newTab));
    }

    public void setDefaultTab(int defaultTabId) {
        selectTabWithId(defaultTabId);
    }

    /**
     * The listener is told the current tab at once, then each newly selected tab.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && getTabCount() > 0) {
            listener.onTabSelected(getCurrentTab().getId());
        }
    }

    public void setTabSelectionInterceptor(TabSelectionInterceptor interceptor) {
        tabSelectionInterceptor = interceptor;
    }

    public BottomBarTab getCurrentTab() {
        return tabs.get(currentTabPosition);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void selectTabWithId(int tabResId) {
        selectTabAtPosition(tabs.indexOf(getTabWithId(tabResId)));
    }

    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= tabs.size()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ". This BottomBar has " + tabs.size() + " tabs.");
        }
        getCurrentTab().deselect();
        tabs.get(position).select();
        boolean changed = position != currentTabPosition;
        currentTabPosition = position;
        // Selecting the tab that is already current notifies no one here; upstream such a
        // reselection goes to an OnTabReselectListener, which this stub does not offer.
        if (changed && onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabs.get(position).getId());
        }
    }

    public BottomBarTab getTabWithId(int tabId) {
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == tabId) {
                return tab;
            }
        }
        return null;
    }
}
