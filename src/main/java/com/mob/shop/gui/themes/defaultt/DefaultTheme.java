/*
 * Picks a page's body by the page's runtime class. The product list and the search page each get a
 * fresh adapter on every call.
 */
package com.mob.shop.gui.themes.defaultt;

import android.view.View;

import com.mob.shop.gui.base.Page;
import com.mob.shop.gui.base.Theme;
import com.mob.shop.gui.pages.ProductListPage;
import com.mob.shop.gui.pages.SearchOrderPage;

/**
 * The default theme; it draws the product list and the search page.
 */
public class DefaultTheme extends Theme {

	@Override
	public View getPageBody(Page page) {
		if (page instanceof ProductListPage) {
			return new ProductListPageAdapter().createBody((ProductListPage) page);
		} else if (page instanceof SearchOrderPage) {
			return new SearchOrderPageAdapter().createBody((SearchOrderPage) page);
		}
		// Any other page class fails here, so a new page type needs its own branch before this
		// theme can draw it.
		throw new IllegalArgumentException("The default theme has no body for " + page.getClass().getSimpleName());
	}
}
