/*
 * Stand-in for com.roughike.bottombar.BottomBarTab of BottomBar 2.x (com.roughike:bottom-bar), which
 * is not served here: one tab of a BottomBar (icon, title and a count badge). The badge is hidden
 * while the tab is selected, as upstream.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends LinearLayout {

    private static final float INACTIVE_ALPHA = 0.6f;

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;
    private int badgeCount;
    private boolean active;

    BottomBarTab(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setAlpha(INACTIVE_ALPHA);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        iconFrame.addView(iconView, new FrameLayout.LayoutParams(24 * dp, 24 * dp, Gravity.CENTER));
        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMinWidth(16 * dp);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(Color.RED);
        badgeBackground.setCornerRadius(8 * dp);
        badgeView.setBackgroundDrawable(badgeBackground);
        badgeView.setVisibility(GONE);
        iconFrame.addView(badgeView, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 16 * dp, Gravity.TOP | Gravity.END));
        addView(iconFrame, new LayoutParams(36 * dp, 28 * dp));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(1);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void setIconResId(int iconResId) {
        iconView.setImageResource(iconResId);
    }

    void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    void select() {
        active = true;
        // Only the alpha marks the selected tab here; upstream the tab also switches its icon and
        // title to the active colour.
        setAlpha(1f);
        badgeView.setVisibility(GONE);
    }

    void deselect() {
        active = false;
        setAlpha(INACTIVE_ALPHA);
        badgeView.setVisibility(badgeCount > 0 ? VISIBLE : GONE);
    }

    /**
     * Shows the count in the badge; a count of 0 or less removes it.
     */
    public void setBadgeCount(int count) {
        if (count <= 0) {
            removeBadge();
            return;
        }
        badgeCount = count;
        badgeView.setText(String.valueOf(count));
        // The badge always hides on the selected tab here; upstream this follows the bar's
        // badges-hide-when-active option, which is on by default.
        badgeView.setVisibility(active ? GONE : VISIBLE);
    }

    public void removeBadge() {
        badgeCount = 0;
        badgeView.setVisibility(View.GONE);
    }
}
