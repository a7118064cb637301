package com.mob.shop.gui.themes.defaultt.components;

import com.mob.shop.gui.themes.defaultt.components.imple.SelectManagerImpl;

/**
 * Unselects the other sort tabs when one is chosen; the price tab's config holds the two tabs that
 * a price sort unselects.
 */
public class AllProductTabSelectedConfig implements SelectManagerImpl {

    final NormalTextView newGood;
    final NormalTextView salesCounts;

    public AllProductTabSelectedConfig() {
        this(null, null);
    }

    public AllProductTabSelectedConfig(NormalTextView newGood, NormalTextView salesCounts) {
        this.newGood = newGood;
        this.salesCounts = salesCounts;
    }

    @Override
    public void changeNew(NormalTextView view, PricesTextView view1) {
        view.reset();
        view1.reset();
    }

    @Override
    public void changeSales(NormalTextView view, PricesTextView view1) {
        view.reset();
        view1.reset();
    }

    @Override
    public void changePrices(NormalTextView view, NormalTextView view1) {
        view.reset();
        view1.reset();
    }
}
