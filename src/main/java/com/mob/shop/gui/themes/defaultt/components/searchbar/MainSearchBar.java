package com.mob.shop.gui.themes.defaultt.components.searchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The search bar on top of the product list; it stays hidden until showContent shows it.
 */
public class MainSearchBar extends LinearLayout {

    public MainSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        setVisibility(VISIBLE);
    }
}
