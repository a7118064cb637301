package com.mob.shop.gui.base;

import android.view.View;

/**
 * Draws the shop's pages: gives each page its body.
 */
public abstract class Theme {

	public abstract View getPageBody(Page page);
}
