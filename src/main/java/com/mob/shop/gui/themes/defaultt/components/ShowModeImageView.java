/*
 * A toggle between list and grid mode. Each click flips the mode, swaps the icon, and calls the
 * listener's method for the new mode.
 */
package com.mob.shop.gui.themes.defaultt.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mob.shop.gui.R;

/**
 * Switches the products between list and grid; it shows the mode that a tap switches to.
 */
public class ShowModeImageView extends ImageView {

    private ShowModeGridList showModeGridList;
    /**
     * Starts false (list mode); the icon from the layout stays until the first click.
     */
    private boolean grid;

    public ShowModeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowModeGridList(ShowModeGridList showModeGridList) {
        this.showModeGridList = showModeGridList;
    }

    @Override
    public boolean performClick() {
        // The first click switches to grid.
        grid = !grid;
        setImageResource(grid ? R.drawable.good_detail_list_show : R.drawable.good_detail_grid_show);
        // Without a listener the icon still toggles, but the products are not rearranged.
        if (showModeGridList != null) {
            if (grid) {
                showModeGridList.showGridView();
            } else {
                showModeGridList.showListView();
            }
        }
        return super.performClick();
    }

    public interface ShowModeGridList {
        void showGridView();

        void showListView();
    }
}
