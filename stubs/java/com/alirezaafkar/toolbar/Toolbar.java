/*
 * Stand-in for com.alirezaafkar.toolbar.Toolbar (alirezaafkar RtlToolbar up to 1.1.0), which is not
 * served here: the support Toolbar showing the menu named by the layout attribute app:optionsMenu.
 * Its Toolbar.OnMenuItemClickListener (boolean onMenuItemClick(MenuItem)) and setTitle,
 * setNavigationOnClickListener and setOnMenuItemClickListener are the support Toolbar's.
 */
package com.alirezaafkar.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ir.ralrania.app.R;

public class Toolbar extends android.support.v7.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RtlToolbar);
        int optionsMenu = ta.getResourceId(R.styleable.RtlToolbar_optionsMenu, 0);
        ta.recycle();
        if (optionsMenu != 0) {
            inflateMenu(optionsMenu);
        }
    }
}
