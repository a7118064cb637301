package com.mob.shop.gui.base;

import com.mob.tools.FakeActivity;

/**
 * A screen of the shop, drawn by its theme.
 */
public class Page<P extends Page<P>> extends FakeActivity {

	private final Theme theme;

	public Page(Theme theme) {
		this.theme = theme;
	}

	public Theme getTheme() {
		return theme;
	}

	@Override
	public void onCreate() {
		activity.setContentView(theme.getPageBody(this));
	}
}
