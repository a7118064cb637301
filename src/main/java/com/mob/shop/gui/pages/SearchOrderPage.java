/*
 * A Page subclass that only passes its Theme to Page.
 */
package com.mob.shop.gui.pages;

import com.mob.shop.gui.base.Page;
import com.mob.shop.gui.base.Theme;

public class SearchOrderPage extends Page<SearchOrderPage> {

	public SearchOrderPage(Theme theme) {
		super(theme);
	}
}
