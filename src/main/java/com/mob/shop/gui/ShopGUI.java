package com.mob.shop.gui;

import com.mob.MobSDK;
import com.mob.shop.gui.pages.ProductListPage;
import com.mob.shop.gui.themes.defaultt.DefaultTheme;
import com.mob.shop.gui.utils.PayUtils;

/**
 * The shop's screens.
 */
public class ShopGUI {

	/**
	 * Opens the shop on its product list; the callback pays and hears of login and logout.
	 */
	public static void showShopPage(Callback callback) {
		PayUtils.getInstance().setCallback(callback);
		new ProductListPage(new DefaultTheme()).show(MobSDK.getContext(), null);
	}
}
