/*
 * A sort tab whose selected state and text color always change together. A click selects it, and
 * other tabs' clicks unselect it through reset.
 */
package com.mob.shop.gui.themes.defaultt.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mob.shop.gui.R;

/**
 * A sort tab: a tap selects it, reset unselects it.
 */
public class NormalTextView extends TextView {

    public NormalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every tab starts unselected, in the unselected color, as soon as it is created.
        reset();
    }

    @Override
    public boolean performClick() {
        // The tab is selected before super.performClick, so click listeners already see it
        // selected.
        select(true);
        return super.performClick();
    }

    public void reset() {
        select(false);
    }

    private void select(boolean selected) {
        setSelected(selected);
        setTextColor(getResources().getColor(selected ? R.color.select_tab : R.color.unselect_tab));
    }
}
